/*
 * Builds string parameter maps for three server calls: an activation report, a channel report and
 * a config request. The first two share device fields from AppUtils, channel values from
 * StatsReporter, the referrer stored under "key_refer" and the advertising ID; they differ in the
 * type value and the extra fields added. The config map uses an action key and its own names such
 * as os_ver and model_code.
 */
package tan.cleaner.phone.memory.ram.boost.stats;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import tan.cleaner.phone.memory.ram.boost.analytics.tracking.PrefsStore;
import tan.cleaner.phone.memory.ram.boost.analytics.tracking.StatsReporter;

public class RequestParams {

    public static Map<String, String> getActiveParam(Context context) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", "aid_sig_base");
        paramsMap.put("cid", "245");
        paramsMap.put("ch", StatsReporter.getCh());
        paramsMap.put("sub_ch", StatsReporter.getSubCh());
        paramsMap.put("aid", AppUtils.getAndroidID(context));
        paramsMap.put("ver", String.valueOf(AppUtils.pkgVersion(context)));
        paramsMap.put("osver", AppUtils.getOSVersion());
        try {
            // getAdvertisingIdInfo throws on the main thread or without Play services; in either
            // case, and when ad tracking is limited, gaid is an empty string rather than absent.
            AdvertisingIdUtil.AdvertisingIdInfo adInfo = AdvertisingIdUtil.getAdvertisingIdInfo(context);
            paramsMap.put("gaid",  adInfo.isLimitAdTrackingEnabled() ? "" : adInfo.getId());
        } catch (Exception e) {
            paramsMap.put("gaid", "");
        }
        paramsMap.put("model", AppUtils.getDeviceModel());
        // new_user is "1" only when a first launch time is recorded and falls on the current GMT+8
        // calendar day; a zero time means none recorded and gives "0".
        boolean newUser =  StatsReporter.getFirstLaunchTime() != 0 && TimeUtils.isSendToday(StatsReporter.getFirstLaunchTime());
        paramsMap.put("new_user", newUser ? "1" : "0");
        String referrer = PrefsStore.getInstance(context).getString("key_refer", "");
        paramsMap.put("referrer", referrer);
        paramsMap.put("return_ch", "1");

        return paramsMap;
    }

    public static Map<String, String> getChannelParam(Context context) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", "aid_sig_ch");
        paramsMap.put("cid", "245");
        paramsMap.put("ch", StatsReporter.getCh());
        paramsMap.put("sub_ch", StatsReporter.getSubCh());
        paramsMap.put("aid", AppUtils.getAndroidID(context));
        paramsMap.put("ver", String.valueOf(AppUtils.pkgVersion(context)));
        paramsMap.put("osver", AppUtils.getOSVersion());
        try {
            AdvertisingIdUtil.AdvertisingIdInfo adInfo = AdvertisingIdUtil.getAdvertisingIdInfo(context);
            paramsMap.put("gaid",  adInfo.isLimitAdTrackingEnabled() ? "" : adInfo.getId());
        } catch (Exception e) {
            paramsMap.put("gaid", "");
        }
        paramsMap.put("model", AppUtils.getDeviceModel());
        // nolog is "1" when no first launch time has been recorded, the same zero case that forces
        // new_user to "0".
        boolean nolog =  StatsReporter.getFirstLaunchTime() == 0;
        paramsMap.put("nolog", nolog ? "1" : "0");
        boolean newUser =  StatsReporter.getFirstLaunchTime() != 0 && TimeUtils.isSendToday(StatsReporter.getFirstLaunchTime());
        paramsMap.put("new_user", newUser ? "1" : "0");
        String referrer = PrefsStore.getInstance(context).getString("key_refer", "");
        paramsMap.put("referrer", referrer);
        paramsMap.put("return_ch", "1");

        String installSource = "";
        try {
            // Any exception while asking the package manager for the installer keeps the empty
            // default.
            installSource = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception exception) {
        }
        paramsMap.put("install_source", installSource);

        return paramsMap;
    }

    public static Map<String, String> getServerConfigParam(Context context) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("action", "get_config");
        paramsMap.put("cid", "245");
        paramsMap.put("ch", StatsReporter.getCh());
        paramsMap.put("sub_ch", StatsReporter.getSubCh());
        paramsMap.put("aid", AppUtils.getAndroidID(context));
        paramsMap.put("ver", String.valueOf(AppUtils.pkgVersion(context)));
        // Short, non-daylight display name of the device's default time zone.
        paramsMap.put("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        paramsMap.put("pkg_name", context.getPackageName());
        paramsMap.put("os_ver", AppUtils.getOSVersion());
        paramsMap.put("model_code", AppUtils.getDeviceModel());
        // Sent as the decimal string of whatever StatsReporter.getFirstServerTime returns.
        paramsMap.put("first_time", String.valueOf(StatsReporter.getFirstServerTime()));

        return paramsMap;
    }

}
