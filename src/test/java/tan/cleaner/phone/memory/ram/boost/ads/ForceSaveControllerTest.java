/*
 * Tests the force-save job with Robolectric. It opens the system app-details page for each package
 * in turn, moves to the next app on a timeout when settings never answer, and then reports finish
 * once and reorders the host activity to the front. The static getRunning() value is set while the
 * job runs and cleared when it ends, and a second finish() call does nothing.
 */
package tan.cleaner.phone.memory.ram.boost.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import tan.cleaner.phone.memory.ram.boost.model.bean.ResultItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForceSaveControllerTest {

    @Test
    public void withNoAnswerFromSettingsEachAppTimesOutAndTheJobStillFinishes() {
        // A bare Activity is enough as host, since the controller only starts intents from it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<ResultItem> items = new ArrayList<>();
        items.add(item("com.example.game"));
        items.add(item("com.example.chat"));
        // A one-element array so the anonymous listener can increment the count.
        final int[] finished = new int[1];
        ForceSaveController controller = new ForceSaveController(activity, items);
        // Only onFinish is overridden; EmptyForceSaveListener supplies the other callbacks.
        controller.setPowerSaverCallback(new ForceSaveController.EmptyForceSaveListener() {
            @Override
            public void onFinish() {
                finished[0]++;
            }
        });
        // init() comes before start(); start opens the first app's details at once.
        controller.init();
        controller.start();
        // While the job runs it is reachable through the static getRunning().
        assertSame(controller, ForceSaveController.getRunning());
        assertDetailsOpened(activity, "com.example.game");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        // 6 s of waiting plus a 0.5 s step, 6.5 s in all, moves the job from one app to the next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertDetailsOpened(activity, "com.example.chat");
        // One app is left, so finish has not been reported yet.
        assertEquals(0, finished[0]);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, finished[0]);
        // Ending the job clears the static reference.
        assertNull(ForceSaveController.getRunning());
        // The saver screen is brought back over the settings page.
        Intent back = shadowOf(activity).getNextStartedActivity();
        // Masked, so other flags on the intent do not matter; only the reorder bit is required.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Finishing again (the screen's onDestroy does) changes nothing.
        controller.finish();
        // Ten more seconds show that the repeated finish schedules no callback and no activity
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, finished[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Pops the next started intent, so each call checks a new one. For a package: URI, the
     * scheme-specific part is the package name.
     */
    private static void assertDetailsOpened(Activity activity, String packageName) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(packageName, intent.getData().getSchemeSpecificPart());
    }

    /**
     * Only packageName is filled in, the single field the controller is shown reading here.
     */
    private static ResultItem item(String packageName) {
        ResultItem item = new ResultItem();
        item.packageName = packageName;
        return item;
    }
}
