/*
 * Robolectric tests of the main screen's two pager tabs, home on page 0 and more on page 1. Each
 * test builds MainActivity2 through main(), which drains the main looper so posted work has run,
 * and reaches a tab's view through tab(). Buttons are checked through click(), which presses a
 * view, reads the next started activity from the shadow and, when a target class is given, builds
 * that screen too. Tests seed state through shared preferences, installed packages, a file and a
 * broadcast, then read the results back from the tab's text views.
 */
package tan.cleaner.phone.memory.ram.boost.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Arrays;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.activity.AboutActivity;
import tan.cleaner.phone.memory.ram.boost.activity.MainActivity2;
import tan.cleaner.phone.memory.ram.boost.activity.NotificationCleanerGuideActivity;
import tan.cleaner.phone.memory.ram.boost.activity.PrivacyPolicyActivity;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tan.cleaner.phone.memory.ram.boost.BoostTestApps.install;
import static tan.cleaner.phone.memory.ram.boost.BoostTestApps.waitFor;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * The test application context, used by every test for preference writes, broadcasts and
     * resource lookups.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private MainActivity2 main() {
        // visible() attaches the window so the pager lays out its pages, and the idle that follows
        // runs work the screen posted while starting, so the tabs hold their first values before
        // any assertion.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private View tab(MainActivity2 main, int page) {
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        // Switching the page and then idling lets the pager attach that page's fragment before its
        // view is read.
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        // Relies on getItem returning the fragment the pager already attached; a fragment that was
        // never added has no view, and the later findViewById calls would throw
        // NullPointerException.
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
    }

    /** Clicks the view and returns the screen it started, which must build and show. */
    private Intent click(Activity host, View root, int id, Class<?> expected) {
        root.findViewById(id).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        // On failure the message names the clicked view by its resource entry name rather than its
        // raw id.
        assertNotNull("nothing started by " + app.getResources().getResourceEntryName(id), next);
        if (expected != null) {
            assertEquals(expected.getName(), next.getComponent().getClassName());
            // Building the started screen from the intent the button sent checks that it can be
            // created from it; a crash there fails the test.
            Robolectric.buildActivity(expected.asSubclass(Activity.class), next).setup();
            // forget what the opened screen itself started
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
        // Returned so a caller that passes null as the expected class can check the action and
        // data itself.
        return next;
    }

    private String text(View root, int id) {
        // Casts to TextView, so the id must name a text view or a ClassCastException fails the
        // test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void moreButtonsOpenTheirScreens() {
        // The home buttons, and the lock, cooler, app-manager and granted-notification buttons,
        // are followed by the tests of their jobs.
        MainActivity2 main = main();
        View more = tab(main, 1);
        click(main, more, R.id.notification_btn, NotificationCleanerGuideActivity.class);
        click(main, more, R.id.about_btn, AboutActivity.class);
        click(main, more, R.id.privacy_policy_btn, PrivacyPolicyActivity.class);
        // The feedback button opens no screen of this app, so no class is checked and the intent's
        // action and mail data are read instead.
        Intent mail = click(main, more, R.id.feedback_btn, null);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        // The settings button is expected to start nothing at all.
        more.findViewById(R.id.setting_btn).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void homeShowsBatteryLevelAndFallsBackWhenSizesAreUnreadable() {
        View home = tab(main(), 0);
        // Worked value: level 90 on scale 200 gives 90 / 200 = 45 %, the figure expected below, so
        // the tab shows the level against the scale and not the raw extra.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 200));
        // Two seconds of looper time let delayed updates of the home tab run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("45", text(home, R.id.tv_saver_des));
        // No storage figures: 0 %, and RAM that can't be read shows 68 %
        assertEquals("0", text(home, R.id.storage_text));
        assertEquals("68", text(home, R.id.boost_text));
    }

    @Test
    public void homeKeepsTheBatteryLevelForAQuarterHourAfterTheSaver() throws Exception {
        // A user app is installed so that a running-app scan would have something to report.
        install("com.example.user", "User", 0);
        // The saver time is stamped at the current moment, so the home tab is well inside the
        // quarter hour after the saver.
        SharedPrefsProvider.getLocalStatShared(app).edit().putLong("stat_battery_saver_time", System.currentTimeMillis()).commit();
        View home = tab(main(), 0);
        // Time for a running-app scan to report, which it must not.
        Thread.sleep(2000);
        // Runs whatever the scan posted back to the main thread before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // With the saver this recent, the battery description stays shown and the saver layout
        // stays hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_saver_des).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.saver_layout).getVisibility());
    }

    @Test
    public void moreShowsLockedAndInstalledAppCountsAndTheTemperatureInTheLocaleUnit() throws Exception {
        // Two saved package names are expected to appear as the count 2 in the app-lock line.
        AppUtils2.saveLockedApp(app, Arrays.asList("com.example.a", "com.example.b"));
        File sensor = new File(app.getFilesDir(), "cpu_temp");
        try (FileWriter writer = new FileWriter(sensor)) {
            writer.write("40000");
        }
        // Points the temperature reading at the file written above.
        SharedPrefsProvider.getLocalStatShared(app).edit().putString("key_temperature_cpu", sensor.getPath()).apply();
        install("com.example.user", "User", 0);
        // The app flagged FLAG_SYSTEM is left out of the app count checked below.
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);

        View more = tab(main(), 1);
        assertEquals(app.getString(R.string.app_is_protected, 2), text(more, R.id.tv_applock));
        // The notification line is expected to show the clear-action string in lower case.
        assertEquals(app.getString(R.string.text_notification_action_clear).toLowerCase(),
                text(more, R.id.tvNotificationCount));
        // The app count fills in later, so the test waits until its layout turns visible instead
        // of asserting at once.
        waitFor(() -> more.findViewById(R.id.apps_number_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, more.findViewById(R.id.more_apps_text).getVisibility());
        // this app and the user app; system apps don't count
        assertEquals("2", text(more, R.id.app_center_number));

        // Fahrenheit in the US locale, and the cooled reading, are in CpuCoolerActivityTest.
        RuntimeEnvironment.setQualifiers("de-rDE");
        // A new main screen is built after the qualifier change so the tab reads its resources in
        // the German locale; the file's 40000 is expected to show as 40 °C.
        assertEquals("40\u00B0C", text(tab(main(), 1), R.id.tv_cpu_value));
    }
}
