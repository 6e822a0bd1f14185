/*
 * Robolectric tests of the device boost flow: the rocket button on the main screen, the timed scan
 * and storm in the boost screen, and the hand-off to the result screen. Further cases cover the
 * two-minute cooldown, where the boost jumps straight to the result and its feed ad, and a boost
 * screen destroyed before its end. Time is moved on by idling the main looper for set durations.
 * The last boost time lives in the process-wide MainPreferences, so each test sets it first, and
 * ad singletons are reset after each test.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.AdTestSupport;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.util.MainPreferences;
import tan.cleaner.phone.memory.ram.boost.view.StormView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tan.cleaner.phone.memory.ram.boost.BoostTestApps.install;

@RunWith(RobolectricTestRunner.class)
public class DeviceBoostActivityTest {

    @After
    public void tearDown() {
        // Resets the ad singletons so ads loaded in one test do not reach the next.
        AdTestSupport.resetSingletons();
    }

    @Test
    public void rocketButtonBoostsTheRunningAppsAndEndsOnTheResult() throws Exception {
        // MainPreferences is a process-wide singleton, so another test's boost time may linger.
        MainPreferences.getInstance().putLong("device_boost_last_time_long", 0);
        // Two ordinary apps and one flagged FLAG_SYSTEM; the storm later holds only the two
        // ordinary package names, so the system app must be left out.
        install("com.example.game", "Game", 0);
        install("com.example.chat", "Chat", 0);
        install("com.example.system", "System", android.content.pm.ApplicationInfo.FLAG_SYSTEM);
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Runs the main screen's posted work before the click, so the button is ready.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rocket_btn).performClick();
        // The rocket click is expected to start the boost screen, and that same intent is used to
        // build it so any extras carry over.
        Intent boostIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceBoostActivity.class.getName(), boostIntent.getComponent().getClassName());

        // Taken before the boost starts, so the saved last-boost time can be checked as not
        // earlier than this.
        long start = System.currentTimeMillis();
        DeviceBoostActivity boost = Robolectric.buildActivity(DeviceBoostActivity.class, boostIntent).setup().get();
        // On API 26+ the storm gathers the battery-draining apps from AppSorter.
        assertEquals(new HashSet<>(Arrays.asList("com.example.game", "com.example.chat")), new HashSet<>(stormNames(boost)));

        // At least 12 s of scan, then the 4 s storm and the 0.5 s finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // Added to the 12 s above this makes 16.6 s, 0.1 s past the 12 s scan, 4 s storm and 0.5 s
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
        Intent resultIntent = shadowOf(boost).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        // The result screen is told which feature sent it, as the "from" extra.
        assertEquals("DeviceBoostActivity", resultIntent.getStringExtra("from"));
        assertTrue(boost.isFinishing());
        // A finished boost writes its time, which starts the two-minute window used by the next
        // test.
        assertTrue(MainPreferences.getInstance().getLong("device_boost_last_time_long", 0) >= start);

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();
        assertEquals(result.getString(R.string.optimized), ((TextView) result.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void aSecondBoostWithinTwoMinutesGoesStraightToTheResultWithItsFeedAd() {
        // A boost 60 s ago is inside the two-minute window, so this boost should skip the scan.
        MainPreferences.getInstance().putLong("device_boost_last_time_long", System.currentTimeMillis() - 60 * 1000);
        DeviceBoostActivity boost = Robolectric.buildActivity(DeviceBoostActivity.class).setup().get();
        // 10 ms of looper time is enough, because the shortcut starts the result at once rather
        // than after the animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

        Intent resultIntent = shadowOf(boost).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        // The storm never received any names, so no scan ran.
        assertTrue(stormNames(boost).isEmpty());

        // The report count before the result screen exists; only reports added after this point
        // are searched for the show event.
        int reported = TTAdSdk.getReports().size();
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup adContainer = result.findViewById(R.id.layout_tt);
        // SAVE_RESULT with no server config: the first built-in feed id.
        assertEquals("YOUR_FEED_HIGH_CODE_ID",
                ((TextView) adContainer.findViewById(R.id.tv_native_ad_title)).getText().toString());
        // The creative button is labelled "view" by the feed ad binding.
        assertEquals("view", ((TextView) adContainer.findViewById(R.id.btn_native_creative)).getText().toString());

        // Both the button and the image are clickable ad areas, and each click is reported against
        // the same feed id.
        adContainer.findViewById(R.id.btn_native_creative).performClick();
        adContainer.findViewById(R.id.iv_native_image).performClick();
        List<String> reports = TTAdSdk.getReports();
        assertEquals(List.of("click YOUR_FEED_HIGH_CODE_ID", "click YOUR_FEED_HIGH_CODE_ID"),
                reports.subList(reports.size() - 2, reports.size()));
        // Searching only the new reports keeps a show logged by an earlier test from passing this
        // check.
        assertTrue(reports.subList(reported, reports.size()).contains("show YOUR_FEED_HIGH_CODE_ID"));
    }

    @Test
    public void aBoostDestroyedBeforeItsEndOpensNoResult() {
        // A zero last-boost time forces the full scan and storm path.
        MainPreferences.getInstance().putLong("device_boost_last_time_long", 0);
        // Frames come on the looper's clock, so the animations take their real time; 10 a second
        // are enough here.
        ShadowChoreographer.setPaused(true);
        // With frames paused and spaced 100 ms apart, the animations move only as the looper clock
        // advances.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
        // Destroyed, as on a configuration change, before the 12 s finish step and during the storm.
        for (long destroyAt : new long[]{5000, 13000}) {
            // A new boost screen for each pass; 5000 ms falls inside the 12 s scan and 13000 ms
            // inside the 4 s storm.
            ActivityController<DeviceBoostActivity> boost = Robolectric.buildActivity(DeviceBoostActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(destroyAt));
            // Runs the lifecycle down to destroy, as a real teardown would.
            boost.pause().stop().destroy();
            // 12 s more covers any step still due: from 5 s the full run would end at 16.5 s, 11.5
            // s later, and from 13 s it would end 3.5 s later.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
            assertNull(shadowOf(boost.get()).getNextStartedActivity());
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> stormNames(DeviceBoostActivity boost) {
        try {
            Field names = StormView.class.getDeclaredField("names");
            names.setAccessible(true);
            return (List<String>) names.get(boost.findViewById(R.id.stormView));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
