/*
 * Exercises the app locker run by MainService with two fake apps, where only the gallery is on the
 * locked list and the stored password is "0125". Usage access is granted so the locker can tell
 * which package is in front; bringToFront and switchTo move the foreground, and the locker answers
 * by starting LockActivity with the package in its "pkg" extra. The tests draw patterns on
 * PatternView to unlock, and then check how the relock strategy stored by
 * AppLockerSettingsActivity decides whether coming back to the gallery locks it again. Each opened
 * activity is recorded and taken down in tearDown together with the service.
 */
package tan.cleaner.phone.memory.ram.boost.battery;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.CleanApplication;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.activity.AppLockerSettingsActivity;
import tan.cleaner.phone.memory.ram.boost.activity.LockActivity;
import tan.cleaner.phone.memory.ram.boost.service.MainService;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.view.lock.PatternView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tan.cleaner.phone.memory.ram.boost.view.lock.LockTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class AppLockerTest {
    private static final String GALLERY = "com.example.gallery";
    private static final String NOTES = "com.example.notes";

    /**
     * Every activity opened through open() is kept here so tearDown can pause, stop and destroy
     * it.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private ServiceController<MainService> service;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        resetSingletons();
        app = (Application) app();
        installApp(GALLERY, "Gallery", true);
        installApp(NOTES, "Notes", false);
        grantUsageAccess();
        prefs = SharedPrefsProvider.getLocalStatShared(app);
        // commit() rather than apply() writes the settings before the service reads them; the
        // locked list is a JSON array holding only the gallery.
        prefs.edit().putBoolean("clean_locker_setting_enable", true)
                .putString("clean_locker_setting_locked_apps", "[\"" + GALLERY + "\"]")
                .putInt("locker_setting_locker_mode", 0).putString("locker_password", "0125").commit();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }

    private <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs the activity through its visible lifecycle, and idle() then drains the work
        // it posted, so callers get a fully shown screen.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Waits for the locker to start the lock screen and opens it. */
    private LockActivity awaitLockScreen(String pkg) throws Exception {
        // Peeking first avoids consuming the intent until the wait is over; getNextStartedActivity
        // then takes it off the queue, so later null checks see only newer starts.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(pkg, intent.getStringExtra("pkg"));
        return open(LockActivity.class, intent);
    }

    /** Brings the package to the front and waits until the locker has seen it. */
    private void switchTo(String pkg) throws Exception {
        bringToFront(pkg);
        // Waiting on the locker's last focus package ensures the switch has been processed before
        // the test goes on.
        waitFor(() -> pkg.equals(AppLocker.initInstance(app).getLastFocusPackage()));
        idle();
    }

    /**
     * Screen off followed by user present ends one screen session and starts the next, which is
     * what the relock strategies are measured against.
     */
    private void screenOffAndOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
    }

    @Test
    public void aLockedAppInFrontIsCoveredUntilTheRightPatternIsDrawn() throws Exception {
        bringToFront(GALLERY);
        service = Robolectric.buildService(MainService.class).create();
        LockActivity lock = awaitLockScreen(GALLERY);
        assertEquals("Gallery", text(lock.getWindow().getDecorView(), R.id.tv_app_name_bottom));
        PatternView pattern = lock.findViewById(R.id.passwordPatternView);

        // This path differs from "0125" in its last point, so the screen stays open and shows the
        // invalid-pattern text.
        draw(pattern, 0, 1, 2, 4);
        assertFalse(lock.isFinishing());
        assertEquals(app.getString(R.string.lock_invalid_pattern), text(lock.getWindow().getDecorView(), R.id.toast_email_addr_not_setup));

        // The drawn points 0, 1, 2, 5 match the stored "0125", so the lock screen finishes.
        draw(pattern, 0, 1, 2, 5);
        assertTrue(lock.isFinishing());

        // unlocked for this screen session: going away and back shows the app with a note
        switchTo(NOTES);
        switchTo(GALLERY);
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(app.getString(R.string.app_locker_setting_screen_off), ShadowToast.getTextOfLatestToast());
        assertFalse(((CleanApplication) app).isUnLockedSelf());
    }

    @Test
    public void theRelockSettingIsStoredAndDecidesWhenTheAppLocksAgain() throws Exception {
        bringToFront(GALLERY);
        service = Robolectric.buildService(MainService.class).create();
        // The gallery is unlocked first, so each later check starts from the unlocked state.
        draw((PatternView) awaitLockScreen(GALLERY).findViewById(R.id.passwordPatternView), 0, 1, 2, 5);

        ((CleanApplication) app).setUnLockedSelf(true);
        AppLockerSettingsActivity settings = open(AppLockerSettingsActivity.class, new Intent(app, AppLockerSettingsActivity.class));
        settings.findViewById(R.id.btn_screen_off_5min).performClick();
        idle();
        // The 5-minute button stores strategy 1, and the screen-off button further down stores 0.
        assertEquals(1, prefs.getInt("clean_locker_setting_strategy", -1));

        // 5 minutes: a new screen session within them leaves the app open
        screenOffAndOn();
        switchTo(NOTES);
        switchTo(GALLERY);
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(app.getString(R.string.app_locker_setting_screen_off_for_time, "5" + app.getString(R.string.minute)),
                ShadowToast.getTextOfLatestToast());

        // after screen off: a new screen session locks it again
        settings.findViewById(R.id.btn_screen_off).performClick();
        idle();
        assertEquals(0, prefs.getInt("clean_locker_setting_strategy", -1));
        screenOffAndOn();
        // With strategy 0, returning after a new screen session starts the lock screen again.
        bringToFront(GALLERY);
        awaitLockScreen(GALLERY);
    }
}
