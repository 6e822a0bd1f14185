package tan.cleaner.phone.memory.ram.boost.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.model.bean.AppBean;
import tan.cleaner.phone.memory.ram.boost.model.bean.ResultItem;

/**
 * Sorts the running apps into groups by their effect on the battery, keyed by the group's title.
 */
public class AppSorter {

    /**
     * The running apps off the battery white list, all checked and sorted by name, under
     * R.string.battery_draining_apps. The list is empty, never null, when none run.
     */
    public static Map<String, List<AppBean>> willPowerConsumptionApp(Context context) {
        List<AppBean> drainingApps = new ArrayList<>();
        // Leaves out this app, the launcher and any app stopped in the last 15 minutes.
        for (ResultItem item : AppCacheStore.getRunningAppData(context, AppUtils.getBatteryWhiteList(context))) {
            AppBean app = new AppBean();
            app.setPackageName(item.packageName);
            app.setAppName(item.appName);
            // Every app starts checked.
            app.setChecked(true);
            drainingApps.add(app);
        }
        Collections.sort(drainingApps);
        // Holds a single group for now, although the map allows other titles.
        Map<String, List<AppBean>> groups = new HashMap<>();
        groups.put(context.getString(R.string.battery_draining_apps), drainingApps);
        return groups;
    }
}
