package tan.cleaner.phone.memory.ram.boost.ads2;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import tan.cleaner.phone.memory.ram.boost.analytics.tracking.ServerConfigManager;
import tan.cleaner.phone.memory.ram.boost.analytics.tracking.StatsReporter;

/**
 * Holds the application context for the config and stats reporters and starts them. init runs in
 * the main process from CleanApplication.onCreate, on the main thread, where both reporters create
 * their Handlers.
 */
public class AdsManager {

    /**
     * This holds the application context, so keeping it static holds no activity. It is null until
     * init runs.
     */
    public static Context appContext;
    public static ServerParamListener serverParamListener;

    public interface ServerParamListener {
        void onServerParamChanged();
    }

    public static void init(Context context, ServerParamListener listener) {
        appContext = context.getApplicationContext();
        serverParamListener = listener;
        // This is called to create the instance here, on the main thread.
        ServerConfigManager.getInstance();
        StatsReporter.init();
        StatsReporter.onAppLaunch();
    }

    /**
     * Hands the channel the stats server returned to the attribution SDK.
     */
    public static void updateOtherSDK() {
        Map<String, Object> data = new HashMap<>();
        // The keys ch and sub_ch carry the channel and sub channel the stats server returned.
        data.put("ch", StatsReporter.getCh());
        data.put("sub_ch", StatsReporter.getSubCh());
        AppsFlyerLib.getInstance().setAdditionalData(data);
    }
}
