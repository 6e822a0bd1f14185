/*
 * Robolectric tests for the battery saver's force-stop flow. The tests grant overlay permission
 * and enable this app's accessibility service through settings. The first test opens the saver
 * from the main screen and saves three apps while acting as the settings app for the service. For
 * each app it shows an enabled force stop button, then the confirm button, then the greyed page,
 * and checks the clicks, one back action per app and the result screen. The other tests check the
 * toast when nothing is ticked, and the permission sheet that dims the window until both grants
 * and whose job ends with the screen.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.ads.ForceSaveController;
import tan.cleaner.phone.memory.ram.boost.service.ForceSaveAccessibilityService;
import tan.cleaner.phone.memory.ram.boost.util.AppCacheStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tan.cleaner.phone.memory.ram.boost.BoostTestApps.install;
import static tan.cleaner.phone.memory.ram.boost.BoostTestApps.waitFor;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void saveForceStopsTheTickedAppsThroughTheServiceAndShowsTheCount() throws Exception {
        install("com.example.game", "Game", 0);
        install("com.example.chat", "Chat", 0);
        install("com.example.maps", "Maps", 0);
        // Both grants the saver needs: drawing over other apps, and this app's service named in
        // ENABLED_ACCESSIBILITY_SERVICES in the package/class form that setting uses.
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                context.getPackageName() + "/" + ForceSaveAccessibilityService.class.getName());
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Runs the main screen's posted work before its battery button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.battery_save_btn).performClick();
        Intent saverIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(BatterySaverActivity.class.getName(), saverIntent.getComponent().getClassName());

        BatterySaverActivity saver = openList(saverIntent);
        // All three apps are listed; since all three end up stopped with no tick changed, each
        // starts ticked.
        assertEquals("3", text(saver, R.id.tv_app_count));
        saver.findViewById(R.id.ll_save).performClick();

        // The test drives this service directly; events reach it only through showWindow.
        ForceSaveAccessibilityService service = Robolectric.setupService(ForceSaveAccessibilityService.class);
        Set<String> stopped = new HashSet<>();
        // One pass per app: the saver opens that app's details page, and the service clicks force
        // stop and then the dialog's button1. The stop order is not asserted, so package names are
        // gathered into a set.
        for (int i = 0; i < 3; i++) {
            Intent details = shadowOf(saver).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
            // For a package: URI the scheme-specific part is the package name.
            stopped.add(details.getData().getSchemeSpecificPart());
            AccessibilityNodeInfo forceStop = showWindow(service, "com.android.settings:id/force_stop_button", true);
            // Exactly one click on the enabled button, nothing else.
            assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(forceStop).getPerformedActions());
            AccessibilityNodeInfo confirm = showWindow(service, "android:id/button1", true);
            assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(confirm).getPerformedActions());
            // The stopped app's page, its button now greyed, is active until the next page opens.
            showWindow(service, "com.android.settings:id/force_stop_button", false);
            // Gives the saver looper time to open the next app's details page, which the next pass
            // reads first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(new HashSet<>(Arrays.asList("com.example.game", "com.example.chat", "com.example.maps")), stopped);
        // One global back action for each of the three stopped apps.
        assertEquals(Collections.nCopies(3, AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());

        // Other started activities may come before the result screen, so nextResult skips them.
        Intent resultIntent = nextResult(saver);
        // from names the feature that produced the count; the result screen shows count as its
        // title.
        assertEquals("BatterySaverActivity", resultIntent.getStringExtra("from"));
        assertEquals(3, resultIntent.getIntExtra("count", 0));
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();
        assertEquals("3", text(result, R.id.tv_title_1));
        // The stopped packages are remembered, so the next scan leaves them out.
        assertTrue(AppCacheStore.getRunningAppData(context, new ArrayList<String>()).isEmpty());
    }

    @Test
    public void withNoAppTickedSaveOnlyAsksForOne() throws Exception {
        install("com.example.game", "Game", 0);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                context.getPackageName() + "/" + ForceSaveAccessibilityService.class.getName());
        BatterySaverActivity saver = openList(new Intent(context, BatterySaverActivity.class));
        RecyclerView list = saver.findViewById(R.id.rv);
        // Taps the right part of the only row, unticking it so the selection reads 0.
        list.getChildAt(0).findViewById(R.id.rl_right).performClick();
        assertEquals(saver.getString(R.string.app_are_selected, 0), text(saver, R.id.tv_selected));

        saver.findViewById(R.id.ll_save).performClick();
        assertEquals(saver.getString(R.string.least_one), ShadowToast.getTextOfLatestToast());
        // Save with nothing ticked only shows the toast; no details page is started.
        assertNull(shadowOf(saver).getNextStartedActivity());
    }

    @Test
    public void missingPermissionsOpenTheSheetAndSavingGoesOnOnceBothAreGranted() throws Exception {
        install("com.example.game", "Game", 0);
        // The controller is kept so the test can later pause, resume and destroy this screen.
        org.robolectric.android.controller.ActivityController<BatterySaverActivity> controller =
                Robolectric.buildActivity(BatterySaverActivity.class).setup();
        BatterySaverActivity saver = controller.get();
        waitFor(() -> saver.findViewById(R.id.battery_scan_content).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No permission is set yet, so save opens the sheet, seen as the window alpha dropping to
        // 0.5, and starts no details page.
        saver.findViewById(R.id.ll_save).performClick();
        assertEquals(0.5f, saver.getWindow().getAttributes().alpha, 0f);
        assertNull(shadowOf(saver).getNextStartedActivity());

        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                context.getPackageName() + "/" + ForceSaveAccessibilityService.class.getName());
        // Resuming after both grants restores alpha to 1 and goes on with the saved app straight
        // away.
        controller.pause().resume();
        assertEquals(1f, saver.getWindow().getAttributes().alpha, 0f);
        Intent details = shadowOf(saver).getNextStartedActivity();
        assertEquals("com.example.game", details.getData().getSchemeSpecificPart());
        // Closing the screen ends the job it started.
        controller.pause().stop().destroy();
        assertNull(ForceSaveController.getRunning());
    }

    /**
     * Builds the saver from the intent, waits for the scan content to show, then gives one more
     * second of looper time before requiring the list content to be visible.
     */
    private static BatterySaverActivity openList(Intent intent) throws Exception {
        BatterySaverActivity saver = Robolectric.buildActivity(BatterySaverActivity.class, intent).setup().get();
        waitFor(() -> saver.findViewById(R.id.battery_scan_content).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, saver.findViewById(R.id.ll_content).getVisibility());
        return saver;
    }

    /** Shows the service a settings window holding one button with the given id. */
    private static AccessibilityNodeInfo showWindow(ForceSaveAccessibilityService service, String buttonId, boolean enabled) {
        // A fresh root each call replaces the active window, so the service sees only the one
        // button.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setViewIdResourceName(buttonId);
        button.setEnabled(enabled);
        shadowOf(root).addChild(button);
        shadowOf(service).setRootInActiveWindow(root);
        // The window-state-changed event is what makes the service inspect the window just set.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        // Returned so the caller can read the actions performed on it.
        return button;
    }

    /**
     * Takes started activities in order until one targets ResultActivity; those skipped are kept
     * only for the failure message, and any started after it stay queued.
     */
    private static Intent nextResult(BatterySaverActivity saver) {
        List<String> seen = new ArrayList<>();
        for (Intent intent = shadowOf(saver).getNextStartedActivity(); intent != null; intent = shadowOf(saver).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(ResultActivity.class.getName())) {
                return intent;
            }
            seen.add(String.valueOf(intent));
        }
        throw new AssertionError("no result screen; started " + seen);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
