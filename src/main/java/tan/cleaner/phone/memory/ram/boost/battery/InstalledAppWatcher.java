/*
 * Reminds the user about newly installed apps that have a launcher entry by opening
 * NewInstallAppRemindActivity with the package name. A single instance seeds a list with every
 * application installed when it is built. A receiver for package added and removed broadcasts
 * keeps that list current, and it acts only while the "clean_locker_setting_enable" preference is
 * true. An added package must have been first installed less than a day ago and be absent from the
 * list before the launcher query decides, so packages present at start never trigger a reminder.
 * getInstance builds and registers the watcher, and unregister detaches it.
 */
package tan.cleaner.phone.memory.ram.boost.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.activity.NewInstallAppRemindActivity;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

public class InstalledAppWatcher {
    private static InstalledAppWatcher instance;
    private Context context;

    /**
     * Field initializers run before this body, so installedPackages and packageReceiver already
     * exist when they are used here.
     */
    private InstalledAppWatcher(Context context) {
        this.context = context;
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            installedPackages.add(packageInfo.packageName);
        }
        registerPackageReceiver();
    }

    private List<String> installedPackages = new ArrayList<>();

    /**
     * Empty or unknown names count as old, so the receiver skips them. The limit is 86,400,000 ms.
     * A package installed two hours ago gives 7,200,000, which is not above the limit, so the
     * result is false.
     */
    private boolean isOlderThanOneDay(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        PackageManager pm = context.getPackageManager();
        try {
            long installTime = pm.getPackageInfo(packageName, 0).firstInstallTime;
            return System.currentTimeMillis() - installTime > 24 * 60 * 60 * 1000;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    // Only reports packages not seen before; the package is remembered either way
    private boolean isNewLauncherApp(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        // A known name never counts again. An update of a known package also arrives as
        // ACTION_PACKAGE_ADDED and stops here, while a name dropped by removePackage can count
        // again on reinstall.
        if (installedPackages.contains(pkgName)) {
            return false;
        }

        final PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // ACTION_MAIN with CATEGORY_LAUNCHER matches activities shown in the launcher; package
        // names are compared ignoring case.
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
        for (int i = 0; i < apps.size(); i++) {
            ResolveInfo resolveInfo = apps.get(i);
            if (resolveInfo.activityInfo.packageName.equalsIgnoreCase(pkgName)) {
                installedPackages.add(pkgName);
                return true;
            }
        }
        installedPackages.add(pkgName);
        return false;
    }

    private void removePackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (installedPackages.contains(packageName)) {
            installedPackages.remove(packageName);
        }
    }

    private void registerPackageReceiver() {
        IntentFilter pkgFilter = new IntentFilter();
        pkgFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" data URI, and a filter without a data scheme would
        // not match them.
        pkgFilter.addDataScheme("package");
        context.registerReceiver(packageReceiver, pkgFilter);
    }

    private void unregisterPackageReceiver() {
        try {
            // Exceptions, such as the one for a receiver that is not registered, are swallowed, so
            // a second unregister call does not throw.
            context.unregisterReceiver(packageReceiver);
        } catch (Exception e) {

        }
    }

    private PackageChangeReceiver packageReceiver = new PackageChangeReceiver();

    /**
     * Not synchronized; the first caller's context is kept until unregister clears the instance.
     */
    public static InstalledAppWatcher getInstance(Context context) {
        if (instance == null) {
            instance = new InstalledAppWatcher(context);
        }
        return instance;
    }

    /**
     * Removes the receiver and clears the singleton, so a later getInstance registers afresh.
     */
    public void unregister() {
        instance = null;
        unregisterPackageReceiver();
    }


    public class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(context);
                // With the preference off, which is its default, the receiver returns at once, so
                // removals are not tracked either.
                boolean isLockNew = sp.getBoolean("clean_locker_setting_enable", false);
                if (!isLockNew) {
                    return;
                }
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    String pkgName = intent.getDataString();
                    if (!TextUtils.isEmpty(pkgName)) {
                        // Data string has the form "package:<name>"
                        String[] parts = pkgName.split(":");
                        // For "package:com.example.app", index 1 holds "com.example.app".
                        pkgName = parts[1];
                        // The age check runs first, so a package older than a day is never added
                        // to the list.
                        if (!isOlderThanOneDay(pkgName)) {
                            if (isNewLauncherApp(pkgName)) {
                                Intent i = new Intent(context, NewInstallAppRemindActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.putExtra("new_package_name", pkgName);
                                context.startActivity(i);
                            }
                        }
                    }
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    if (!TextUtils.isEmpty(intent.getDataString())) {
                        String pkgName = intent.getDataString();
                        String[] parts = pkgName.split(":");
                        pkgName = parts[1];
                        removePackage(pkgName);
                    }
                }
            }
        }
    }
}
