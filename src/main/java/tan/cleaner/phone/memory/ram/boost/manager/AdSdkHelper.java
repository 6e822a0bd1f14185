/*
 * Initializes the TTAdSdk once per process and then hands out its ad manager. init must run before
 * get, because get throws until the initialized flag is set. Any later init call is ignored.
 */
package tan.cleaner.phone.memory.ram.boost.manager;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import tan.cleaner.phone.memory.ram.boost.R;

public class AdSdkHelper {
    /**
     * Set only after TTAdSdk.init returns, so an init that throws leaves it false and the next
     * init call tries again.
     */
    private static boolean initialized = false;

    private static void initSdk(Context context) {
        if (!initialized) {
            TTAdSdk.init(context, buildAdConfig(context));
            initialized = true;
        }
    }

    /**
     * Builds the config from the app label in resources, with texture view and multi-process
     * support on and the GDPR and COPPA flags both passed as 0.
     */
    private static TTAdConfig buildAdConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .appName(context.getString(R.string.app_name))
                .useTextureView(true)
                .setGDPR(0)
                .supportMultiProcess(true)
                .coppa(0)
                .build();
    }

    public static TTAdManager get() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        initSdk(context);
    }
}
