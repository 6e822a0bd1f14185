package tan.cleaner.phone.memory.ram.boost.utils.config;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import tan.cleaner.phone.memory.ram.boost.ads2.AdsManager;
import tan.cleaner.phone.memory.ram.boost.analytics.tracking.ServerConfigManager;

/**
 * Ad settings read from the server config string (JSON), of this shape. Before any config arrives,
 * or for a key it leaves out, the values shown apply (an ad id list is then empty):
 * {"native_ads":{"SAVE_RESULT":["id",..]}, "video_ads":{"SAVE_RESULT":["id",..]},
 * "close_size":{"OTHER_AD":24}, "quick_charging":true,
 * "external":{"cv":false,"fsc":false,"sc":[10,30,0],
 * "scenes":{"MCCC_F":{"enabled":true,"delay":2000,"percentage":50,"interval":30,"daily_limit":10,
 * "install_wait":0,"timeout":10000}}}}
 */
public class AdConfig {

    private static final int DEFAULT_CLOSE_SIZE = 24;

    /**
     * Parses the whole config string on every call. An empty or invalid string gives an empty
     * object, so every reader falls back to its default.
     */
    private static JSONObject config() {
        // Outside the main process the config manager has no context; the defaults apply there.
        String param = AdsManager.appContext == null ? "" : ServerConfigManager.getInstance().getParamString();
        try {
            return new JSONObject(param);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Returns a new list each time, empty when the config has none for the key, so callers may add
     * their own ids. isNative picks the feed ids, otherwise the full-screen video ids.
     */
    public static ArrayList<String> getAdList(String key, boolean isNative) {
        ArrayList<String> list = new ArrayList<>();
        JSONObject lists = config().optJSONObject(isNative ? "native_ads" : "video_ads");
        JSONArray ids = lists == null ? null : lists.optJSONArray(key);
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                // Values that are not strings are kept as their text; only empty strings are
                // dropped.
                String id = ids.optString(i);
                if (!TextUtils.isEmpty(id)) list.add(id);
            }
        }
        return list;
    }

    /** Size in dp of the close view of the ad shown for key. */
    public static int getCloseSize(String key) {
        JSONObject sizes = config().optJSONObject("close_size");
        // A string such as "30" is coerced to 30. A value that is not a number gives 24.
        return sizes == null ? DEFAULT_CLOSE_SIZE : sizes.optInt(key, DEFAULT_CLOSE_SIZE);
    }

    public static boolean isShowQuickCharging() {
        // Stays on unless the config sets it to false.
        return config().optBoolean("quick_charging", true);
    }

    public static ExternalSetting getExternalSetting() {
        // Returns a new setting on every call. With no "external" object, every field keeps its
        // class default.
        ExternalSetting setting = new ExternalSetting();
        JSONObject external = config().optJSONObject("external");
        if (external == null) return setting;
        setting.cvEnabled = external.optBoolean("cv", setting.cvEnabled);
        setting.fscEnabled = external.optBoolean("fsc", setting.fscEnabled);
        // sc is positional: daily limit, interval minutes, install wait minutes. A shorter array
        // keeps defaults for the rest; for example, [5] changes only the daily limit.
        JSONArray sc = external.optJSONArray("sc");
        if (sc != null) {
            setting.dailyLimit = sc.optInt(0, setting.dailyLimit);
            setting.intervalMinutes = sc.optInt(1, setting.intervalMinutes);
            setting.installWaitMinutes = sc.optInt(2, setting.installWaitMinutes);
        }
        JSONObject scenes = external.optJSONObject("scenes");
        // Only these seven scene names are read; any other key is ignored.
        if (scenes != null) {
            setting.mcccAConfig = slot(scenes.optJSONObject("MCCC_A"));
            setting.mcccBConfig = slot(scenes.optJSONObject("MCCC_B"));
            setting.mcccCConfig = slot(scenes.optJSONObject("MCCC_C"));
            setting.mcccDConfig = slot(scenes.optJSONObject("MCCC_D"));
            setting.mcccEConfig = slot(scenes.optJSONObject("MCCC_E"));
            setting.mcccFConfig = slot(scenes.optJSONObject("MCCC_F"));
            setting.mcccIConfig = slot(scenes.optJSONObject("MCCC_I"));
        }
        return setting;
    }

    /**
     * Null in gives null out, so an absent scene stays null. A present scene starts from the
     * AdSlotConfig defaults and takes each key it finds.
     */
    private static AdSlotConfig slot(JSONObject json) {
        if (json == null) return null;
        AdSlotConfig slot = new AdSlotConfig();
        slot.enabled = json.optBoolean("enabled", slot.enabled);
        slot.delay = json.optInt("delay", slot.delay);
        slot.percentage = json.optInt("percentage", slot.percentage);
        slot.intervalMinutes = json.optInt("interval", slot.intervalMinutes);
        slot.dailyLimit = json.optInt("daily_limit", slot.dailyLimit);
        slot.installWaitMinutes = json.optInt("install_wait", slot.installWaitMinutes);
        // timeout is read as a long; the other numbers are read as ints.
        slot.timeout = json.optLong("timeout", slot.timeout);
        return slot;
    }
}
