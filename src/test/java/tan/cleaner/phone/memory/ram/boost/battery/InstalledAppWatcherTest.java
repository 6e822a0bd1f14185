/*
 * Exercises the package watcher in MainService: an ACTION_PACKAGE_ADDED broadcast for a freshly
 * installed app starts NewInstallAppRemindActivity with the package in "new_package_name". The
 * reminder's dialog OK button adds the app to the locked list, and the screen then finishes. Apps
 * present when the watcher started, apps first installed long ago, and any install while the lock
 * setting is off are all ignored. The watcher also keeps working after the service has been
 * destroyed and created again.
 */
package tan.cleaner.phone.memory.ram.boost.battery;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.activity.NewInstallAppRemindActivity;
import tan.cleaner.phone.memory.ram.boost.service.MainService;
import tan.cleaner.phone.memory.ram.boost.service.MonitorTestSupport;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppWatcherTest {
    private Application app;
    private ServiceController<MainService> controller;

    @Before
    public void setUp() {
        MonitorTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // The lock setting is turned on for every test, because with it off the watcher reports
        // nothing.
        SharedPrefsProvider.getLocalStatShared(app).edit().putBoolean("clean_locker_setting_enable", true).commit();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void newInstallOpensReminderThatLocksTheApp() {
        controller = Robolectric.buildService(MainService.class).create();
        // The last argument is the first-install time; using now makes this a new install rather
        // than an update.
        MonitorTestSupport.installApp("com.example.game", "Game", 10201, System.currentTimeMillis());
        added("com.example.game");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NewInstallAppRemindActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.game", started.getStringExtra("new_package_name"));
        NewInstallAppRemindActivity remind = Robolectric.buildActivity(NewInstallAppRemindActivity.class, started).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_ok_button).performClick();
        MonitorTestSupport.idle();
        assertTrue(AppUtils2.getLockedApp(app).contains("com.example.game"));
        // The reminder finishes only after a delay, so the clock is advanced one second before
        // checking.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(remind.isFinishing());
    }

    @Test
    public void knownOrOldAppsOrLockSettingOffReportNothing() {
        // Installed before the service starts, so the watcher already counts this app as known.
        MonitorTestSupport.installApp("com.example.known", "Known", 10202, System.currentTimeMillis());
        controller = Robolectric.buildService(MainService.class).create();
        // Present when the watcher started.
        added("com.example.known");
        // First installed two days ago: an update.
        MonitorTestSupport.installApp("com.example.old", "Old", 10203, System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        added("com.example.old");
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the lock setting off, nothing is reported.
        SharedPrefsProvider.getLocalStatShared(app).edit().putBoolean("clean_locker_setting_enable", false).commit();
        MonitorTestSupport.installApp("com.example.fresh", "Fresh", 10204, System.currentTimeMillis());
        added("com.example.fresh");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void restartedServiceStillReportsNewInstalls() {
        // A first service is created and destroyed, so the watcher has to register again with the
        // second one.
        Robolectric.buildService(MainService.class).create().destroy();
        controller = Robolectric.buildService(MainService.class).create();
        MonitorTestSupport.installApp("com.example.game", "Game", 10201, System.currentTimeMillis());
        added("com.example.game");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NewInstallAppRemindActivity.class.getName(), started.getComponent().getClassName());
    }

    private void added(String packageName) {
        // The package name travels in a "package:" URI, as in a real ACTION_PACKAGE_ADDED
        // broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        MonitorTestSupport.idle();
    }
}
