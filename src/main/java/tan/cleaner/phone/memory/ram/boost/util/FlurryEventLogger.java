package tan.cleaner.phone.memory.ram.boost.util;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Flurry events: which screen an interstitial was shown from, and which reminder notification
 * was sent.
 */
public class FlurryEventLogger {

    public static void flurryLaunchType(String type) {
        logEvent("launch_type", type);
    }

    public static void flurryNotificationType(String type) {
        logEvent("notification_type", type);
    }

    /**
     * Each event carries exactly one parameter, "type", holding the value given by the caller.
     */
    private static void logEvent(String event, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        FlurryAgent.logEvent(event, params);
    }
}
