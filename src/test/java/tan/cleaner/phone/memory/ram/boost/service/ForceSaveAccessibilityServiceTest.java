/*
 * Robolectric tests of ForceSaveAccessibilityService: its static isEnabled check against the
 * secure setting that lists enabled accessibility services, and how it reacts to a window change.
 * The second test shows the service acts only while a ForceSaveController job is running, and what
 * it does when the force-stop button in the active window is disabled.
 */
package tan.cleaner.phone.memory.ram.boost.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import tan.cleaner.phone.memory.ram.boost.ads.ForceSaveController;
import tan.cleaner.phone.memory.ram.boost.model.bean.ResultItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForceSaveAccessibilityServiceTest {

    @Test
    public void isEnabledOnlyWhenThisServiceIsInTheEnabledList() {
        Context context = RuntimeEnvironment.getApplication();
        String other = "com.example.reader/com.example.reader.ReaderService";
        // Only another service is listed, so the check must not pass merely because the setting is
        // non-empty.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, other);
        assertFalse(ForceSaveAccessibilityService.isEnabled(context));

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                other + ":" + context.getPackageName() + "/" + ForceSaveAccessibilityService.class.getName());
        assertTrue(ForceSaveAccessibilityService.isEnabled(context));
    }

    @Test
    public void actsOnlyDuringAJobAndPassesOverAnAppThatIsAlreadyStopped() {
        ForceSaveAccessibilityService service = Robolectric.setupService(ForceSaveAccessibilityService.class);
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        // The window's single child carries the force-stop text and is disabled, as for an app
        // that is already stopped.
        AccessibilityNodeInfo forceStop = AccessibilityNodeInfo.obtain();
        forceStop.setText("Force stop");
        forceStop.setEnabled(false);
        shadowOf(root).addChild(forceStop);
        shadowOf(service).setRootInActiveWindow(root);

        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        // No job has started yet, so the event must lead to no global action.
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResultItem item = new ResultItem();
        item.packageName = "com.example.game";
        // The job covers a single package.
        ForceSaveController controller = new ForceSaveController(activity, new ArrayList<>(Collections.singletonList(item)));
        controller.init();
        // init and then start put the controller into a running job, which the next event is
        // expected to act on.
        controller.start();

        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        // A greyed-out button is not pressed: the service goes back and the job moves on.
        assertTrue(shadowOf(forceStop).getPerformedActions().isEmpty());
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
        // With its only package passed over, the controller has no current package left.
        assertEquals(null, controller.getCurrentPackage());
        // Ends the job started above.
        controller.finish();
    }
}
