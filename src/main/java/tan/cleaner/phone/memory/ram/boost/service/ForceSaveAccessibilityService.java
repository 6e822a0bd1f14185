/*
 * Drives the system app details page for the package that the running ForceSaveController is
 * working on. It presses Force stop, then the confirm button of the dialog that follows, goes
 * back, and tells the controller that the app is stopped. pressedPackage carries state from one
 * event to the next: until a press, events run the first step, and after a press, later events
 * look for the confirm button. isEnabled and showAccessibilitySettings let callers check for the
 * service and send the user to turn it on.
 */
package tan.cleaner.phone.memory.ram.boost.service;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import tan.cleaner.phone.memory.ram.boost.ads.ForceSaveController;

/**
 * While a ForceSaveController runs, presses "Force stop" on the app details page it opened, then
 * the dialog's confirm button, goes back and reports the app as stopped.
 */
public class ForceSaveAccessibilityService extends AccessibilityService {
    /**
     * The button's id differs between Settings layouts, so each id is tried in order before
     * falling back to matching the visible text.
     */
    private static final String[] FORCE_STOP_IDS = {"com.android.settings:id/force_stop_button",
            "com.android.settings:id/right_button"};
    private static final String FORCE_STOP_TEXT = "force stop";
    private static final String CONFIRM_ID = "android:id/button1";

    /**
     * The package whose "Force stop" was pressed and awaits confirmation.
     */
    private String pressedPackage;

    /**
     * The setting is a colon-separated list of flattened component names; an empty or missing
     * value means the service is off.
     */
    public static boolean isEnabled(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        ComponentName self = new ComponentName(context, ForceSaveAccessibilityService.class);
        for (String service : services.split(":")) {
            if (self.equals(ComponentName.unflattenFromString(service))) {
                return true;
            }
        }
        return false;
    }

    public static void showAccessibilitySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        ForceSaveController controller = ForceSaveController.getRunning();
        String packageName = controller == null ? null : controller.getCurrentPackage();
        if (packageName == null) {
            return;
        }
        // The active window's root is preferred; the event's source node is used when the window
        // cannot be read.
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            root = event.getSource();
        }
        if (root == null) {
            return;
        }
        // For a package not yet pressed, look for Force stop; for the package just pressed, wait
        // for the dialog's confirm button instead.
        if (!packageName.equals(pressedPackage)) {
            AccessibilityNodeInfo forceStop = findForceStop(root);
            if (forceStop == null) {
                return;
            }
            if (forceStop.isEnabled()) {
                forceStop.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                pressedPackage = packageName;
                return;
            }
            // A disabled button means the app is already stopped.
        } else {
            AccessibilityNodeInfo confirm = findNode(root, CONFIRM_ID, null);
            if (confirm == null) {
                return;
            }
            confirm.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        }
        // Both finished paths end here, either after confirming or when Force stop was disabled;
        // clearing pressedPackage lets the next package start again at the first step.
        pressedPackage = null;
        performGlobalAction(GLOBAL_ACTION_BACK);
        controller.onForceStopped();
    }

    private AccessibilityNodeInfo findForceStop(AccessibilityNodeInfo root) {
        for (String id : FORCE_STOP_IDS) {
            AccessibilityNodeInfo node = findNode(root, id, null);
            if (node != null) {
                return node;
            }
        }
        return findNode(root, null, FORCE_STOP_TEXT);
    }

    /**
     * Depth-first search for a node with the view id (if given) and the text (if given, any case).
     */
    private AccessibilityNodeInfo findNode(AccessibilityNodeInfo node, String id, String text) {
        if (node == null) {
            return null;
        }
        // A null id or text matches anything, so passing only an id finds by id and passing only
        // text finds by trimmed text in any case, for example "Force Stop " matches "force stop".
        boolean idMatches = id == null || id.equals(node.getViewIdResourceName());
        boolean textMatches = text == null || (node.getText() != null && text.equalsIgnoreCase(node.getText().toString().trim()));
        if (idMatches && textMatches) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findNode(node.getChild(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void onInterrupt() {
    }
}
