package tan.cleaner.phone.memory.ram.boost.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.model.bean.CleanItem;

/**
 * Builds the app lists of the app lock from the launchable apps (this app left out). Runs on the
 * caller's thread. System apps form category 4 (they ask for a recovery email before they are
 * locked) under a category 5 header; the others form category 2 under a category 3 header.
 */
public class AppListManager {
    /**
     * Header rows use category + 1: 5 above system apps and 3 above the others.
     */
    private static final int CATEGORY_SYSTEM = 4;
    private static final int CATEGORY_OTHER = 2;

    private Context context;

    public interface AppListCallback {
        void onLoadFinish(List<CleanItem> list);
    }

    public AppListManager(Context context) {
        this.context = context;
    }

    /**
     * One item per launchable package, sorted by category then name; system apps come marked.
     */
    private List<CleanItem> loadLaunchableApps() {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<CleanItem> apps = new ArrayList<>();
        // Several launcher activities can share a package; only the first one is kept.
        List<String> seen = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String pkg = info.activityInfo.packageName;
            if (pkg.equals(context.getPackageName()) || seen.contains(pkg)) {
                continue;
            }
            seen.add(pkg);
            boolean system = (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            String label = String.valueOf(info.activityInfo.applicationInfo.loadLabel(pm));
            apps.add(new CleanItem(label, pkg, system ? CATEGORY_SYSTEM : CATEGORY_OTHER));
            apps.get(apps.size() - 1).system = system;
        }
        Collections.sort(apps);
        return apps;
    }

    /**
     * Launchable apps; system apps have system set, which preselects them in the guide.
     */
    public void getApplockAppList(AppListCallback callback) {
        // Despite the callback, this is synchronous: the callback runs before the method returns.
        callback.onLoadFinish(loadLaunchableApps());
    }

    /**
     * Header rows followed by their apps; an app's system flag says whether it is locked.
     */
    public List<CleanItem> getAllElements(ArrayList<String> lockedPkgs) {
        List<CleanItem> elements = new ArrayList<>();
        // -1 matches no category, so the first app always opens a header.
        int category = -1;
        for (CleanItem app : loadLaunchableApps()) {
            if (app.category != category) {
                category = app.category;
                // Header text is chosen by category, and the header's own category is one above
                // its apps', e.g. 4 → 5.
                elements.add(new CleanItem(context.getString(category == CATEGORY_SYSTEM
                        ? R.string.lock_category_system : R.string.lock_category_other), category + 1));
            }
            // In this list, system is overwritten to mean locked. Only category still tells system
            // apps apart.
            app.system = lockedPkgs.contains(app.packageName);
            elements.add(app);
        }
        return elements;
    }
}
