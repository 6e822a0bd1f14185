/*
 * Lists the installed apps that the battery saver may stop, and stores the packages the saver
 * stopped together with the time they were saved. getRunningAppData reads that record back through
 * getRecentSavedPackages, so apps stopped within the last 15 minutes stay out of the list. After
 * that the record is ignored until saveAppCacheToSharePre overwrites it.
 */
package tan.cleaner.phone.memory.ram.boost.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.model.bean.ResultItem;

/**
 * Lists the running apps the battery saver can stop, and keeps the apps it last stopped so they
 * are left out of the list for 15 minutes.
 */
public class AppCacheStore {
    /**
     * 15 minutes in milliseconds: 15 × 60 × 1000 = 900000.
     */
    private static final long CACHE_TIME = 15 * 60 * 1000;

    /**
     * Installed non-system apps that are not stopped, other than this app and the excluded ones.
     * Runs on a worker thread.
     */
    public static List<ResultItem> getRunningAppData(Context context, List<String> excluded) {
        List<String> saved = getRecentSavedPackages(context);
        PackageManager packageManager = context.getPackageManager();
        List<ResultItem> items = new ArrayList<>();
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            String packageName = info.packageName;
            // FLAG_STOPPED is set for an app that was force-stopped or has never been launched, so
            // such apps count as not running and are skipped.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (info.flags & ApplicationInfo.FLAG_STOPPED) != 0
                    || packageName.equals(context.getPackageName()) || excluded.contains(packageName) || saved.contains(packageName)) {
                continue;
            }
            ResultItem item = new ResultItem();
            item.packageName = packageName;
            item.appName = info.loadLabel(packageManager).toString();
            items.add(item);
        }
        return items;
    }

    /**
     * Replaces the previous record instead of adding to it; time is compared against the current
     * clock when the record is read.
     */
    public static void saveAppCacheToSharePre(Context context, long time, ArrayList<String> packages) {
        JSONArray jsonArray = new JSONArray();
        for (String packageName : packages) {
            jsonArray.put(packageName);
        }
        SharedPrefsProvider.getLocalStatShared(context).edit()
                .putLong("app_cache_save_time", time)
                .putString("app_cache_save_packages", jsonArray.toString())
                .apply();
    }

    private static List<String> getRecentSavedPackages(Context context) {
        List<String> packages = new ArrayList<>();
        SharedPreferences prefs = SharedPrefsProvider.getLocalStatShared(context);
        String json = prefs.getString("app_cache_save_packages", "");
        // Returns an empty list when nothing was saved or the save is older than CACHE_TIME; for
        // example, saved at 1000000 ms and read at 1900001 ms gives 900001 > 900000, so the record
        // is ignored.
        if (System.currentTimeMillis() - prefs.getLong("app_cache_save_time", 0) > CACHE_TIME || TextUtils.isEmpty(json)) {
            return packages;
        }
        // On malformed JSON the packages read before the error are kept and the rest are dropped.
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                packages.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
        }
        return packages;
    }
}
