package tan.cleaner.phone.memory.ram.boost;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tan.cleaner.phone.memory.ram.boost.ads.AdCache;
import tan.cleaner.phone.memory.ram.boost.ads.FeedAdManager;
import tan.cleaner.phone.memory.ram.boost.ads2.AdsManager;
import tan.cleaner.phone.memory.ram.boost.h.ads.AdManager;
import tan.cleaner.phone.memory.ram.boost.manager.AdSdkHelper;

public class CleanApplication extends Application {
    /**
     * volatile makes a value written on one thread visible to reads on other threads.
     */
    private volatile boolean unlocked = false;
    private AdCache adCacheManager;

    private static CleanApplication instance;

    private List<StatusBarNotification> notificationList;
    /**
     * This returns null until putAdCache has created the cache.
     */
    public Object getAdCache(String tag) {
        if (null == adCacheManager) return null;
        return adCacheManager.getCacheAd(tag);
    }

    public static CleanApplication getInstance() {
        return instance;
    }

    public List<StatusBarNotification> getNotificationList() {
        return notificationList;
    }

    /**
     * This returns null for a null context or when no running process has this pid.
     */
    public String getProcessName(Context cxt) {
        if (cxt == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == android.os.Process.myPid()) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public boolean isUnLockedSelf() {
        return unlocked;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {

            }

            @Override
            public void onConversionDataFail(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };

        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, this);
        AppsFlyerLib.getInstance().start(this);

        CalligraphyConfig calligraphyConfig = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/avenir_medium.otf")
                .setFontAttrId(R.attr.fontPath)
                .build();
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(calligraphyConfig))
                .build());
        // instance is assigned only after the tracking and font setup above, so getInstance()
        // returns null to any code those calls run.
        instance = this;
        String processName = getProcessName(this);
        // Only the main process, whose name equals the package name, runs this setup. In other
        // processes notificationList stays null.
        if (getPackageName().equals(processName)) {
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .build(this, "YOUR_FLURRY_API_KEY");
            AdsManager.init(this, new AdsManager.ServerParamListener() {
                @Override
                public void onServerParamChanged() {

                }
            });
            AdSdkHelper.init(this);
            FeedAdManager.initInstance(this);
            notificationList = new ArrayList<>();
        }

        // From API 28 (P), processes cannot share one WebView data directory, so processes other
        // than the main one get their own suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!"tan.cleaner.phone.memory.ram.boost".equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // This init runs in every process, not only the main one.
        AdManager.getInstance().init(this);
    }

    public void putAdCache(String tag, Object ad) {
        // The cache is created lazily on the first put.
        if (null == adCacheManager)
            adCacheManager = new AdCache(this);
        adCacheManager.putCacheAd(tag, ad);
    }

    public void setUnLockedSelf(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
