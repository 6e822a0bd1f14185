/*
 * Checks and requests the draw-over-other-apps permission across API levels and vendor ROMs. It
 * also answers related questions about usage access, the lock screen, the network and an app's
 * settings page. From API 23 both the check and the request use the platform overlay settings.
 * Earlier, allowAlertWindowPermission routes through isMiui, then isEMUI or checkIsHuaweiRom,
 * ending in an app-ops check made by reflection, and any other ROM counts as allowed.
 * openAppPremissionActivity makes a similar split to open the matching settings screen, falling
 * back to the app's details page, and ROM detection rereads /system/build.prop on each call.
 */
package tan.cleaner.phone.memory.ram.boost.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class PermissionUtil {
    /**
     * Returns the app-ops mode for the overlay op, found by reflection on checkOp with the calling
     * uid and this package. Any failure gives -1, which never equals MODE_ALLOWED.
     */
    private static int getOverlayOpMode(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // Op 24 is the system alert window op
                Object systemService = context.getSystemService(Context.APP_OPS_SERVICE);
                return ((Integer) systemService.getClass().getMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class}).invoke(systemService, new Object[]{24, Binder.getCallingUid(), context.getPackageName()})).intValue();
            } catch (Throwable e) {
            }
        } else {
            // Below KitKat there is no app-ops service. A fixed package at the top of the task
            // stack gives -1; otherwise one bit of the application flags decides between -1 and 0.
            // An empty task list throws here, and isAppOpAllowed turns that into false.
            List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
            if ("ahorrador.doctor.bateria.power.saver".equalsIgnoreCase(runningTasks.get(0).topActivity.getPackageName())) {
                return -1;
            }
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                return (applicationInfo == null || (applicationInfo.flags & 134217728) != 0) ? -1 : 0;
            } catch (Throwable e) {
            }
        }
        return -1;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean isOpAllowed(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                return ((Integer) AppOpsManager.class.getDeclaredMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class}).invoke(appOpsManager, new Object[]{op, Binder.getCallingUid(), context.getPackageName()})).intValue() == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Entry point for the overlay check; the vendor ROM path runs only below API 23.
     */
    public static boolean allowAlertWindowPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return checkOverlayPermission(context);
        }
        return Settings.canDrawOverlays(context);
    }

    private static boolean isAppOpAllowed(Context context) {
        try {
            return getOverlayOpMode(context) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The order of checks matters. A ROM detected by isMiui is judged only by its popup op, even
     * if it also matches the other tests. A ROM matching none of the tests is assumed to allow
     * overlays.
     */
    private static boolean checkOverlayPermission(Context context) {
        if (isMiui()) {
            return isMiuiPopupAllowed(context);
        }
        if (!isEMUI() && !checkIsHuaweiRom()) {
            return true;
        }
        return checkHuaWeiFloatWindowPermission(context);
    }

    /**
     * Asks app ops about op 24; before KitKat the permission counts as granted.
     */
    public static boolean checkHuaWeiFloatWindowPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return isOpAllowed(context, 24);
        }
        return true;
    }

    /**
     * Case-sensitive substring test on Build.MANUFACTURER.
     */
    public static boolean checkIsHuaweiRom() {
        return Build.MANUFACTURER.contains("HUAWEI");
    }

    /**
     * Returns the integer property "ro.build.version.sdk" from the system build.prop as a double,
     * for openHuaWeiFloatingWindow's comparisons. A missing property or any read or parse error
     * gives 0.
     */
    public static double getEMUIVersion() {
        int version;
        try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            Properties properties = new Properties();
            properties.load(in);
            String property = properties.getProperty("ro.build.version.sdk");
            if (TextUtils.isEmpty(property)) {
                version = 0;
            } else {
                version = Integer.parseInt(property);
            }
            return version;
        } catch (Exception e) {
            return 0.0d;
        }
    }

    /**
     * True when some activity can handle the usage access settings intent, meaning the screen
     * exists on this device.
     */
    public static boolean hasAppUsageOption(Context context) {
        return context.getApplicationContext().getPackageManager().queryIntentActivities(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isAppUsageOpen(Context context) {
        if (hasAppUsageOption(context)) {
            long currentTimeMillis = System.currentTimeMillis();
            List<UsageStats> queryUsageStats = ((UsageStatsManager) context.getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE)).queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, currentTimeMillis);
            if (queryUsageStats != null && !queryUsageStats.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans /system/build.prop line by line and stops at the first line containing either marker.
     * An unreadable file is logged and gives false.
     */
    public static boolean isEMUI() {
        boolean found = false;
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(new File("/system/build.prop")));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                } else if (readLine.contains("ro.build.version.emui") || readLine.contains("ro.product.manufacturer=HUAWEI")) {
                    found = true;
                    break;
                }
            }
            bufferedReader.close();
            return found;
        } catch (Exception e) {
            e.printStackTrace();
            return found;
        }
    }

    /**
     * inKeyguardRestrictedInputMode is true while the keyguard is showing. A missing service gives
     * false, and so does any exception.
     */
    public static boolean isInLockScreen(Context context) {
        boolean locked = false;
        try {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode()) {
                locked = true;
            }
            return locked;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when the keyguard is protected by a PIN, pattern or password, or by a locked SIM.
     */
    @SuppressLint({"NewApi"})
    public static boolean isKeyguardSecure(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure();
    }

    /**
     * Lowercases each build.prop line before looking for the version-name key. The reader is
     * closed on both the found and end-of-file paths, and an IOException gives false.
     */
    public static boolean isMiui() {
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(new File("/system/build.prop")));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    bufferedReader.close();
                    return false;
                } else if (readLine.toLowerCase().contains("ro.miui.ui.version.name")) {
                    bufferedReader.close();
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rereads build.prop through isMiui, then requires the overlay app-op mode to be MODE_ALLOWED.
     */
    public static boolean isMiuiPopupAllowed(Context context) {
        return isMiui() && isAppOpAllowed(context);
    }

    /**
     * A null context or no active network gives false. Otherwise the answer comes from
     * isAvailable, which reports whether a connection is possible rather than established.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo activeNetworkInfo;
        if (context == null || (activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()) == null) {
            return false;
        }
        return activeNetworkInfo.isAvailable();
    }

    /**
     * From API 23, the overlay settings page for this package opens only while the permission is
     * missing. Earlier versions test isEMUI before isMiui, the reverse of checkOverlayPermission,
     * so a ROM matching both goes to the floating-window screen. Any other ROM lands on the app
     * details page.
     */
    public static void openAppPremissionActivity(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if (isEMUI()) {
            openHuaWeiFloatingWindow(context, getEMUIVersion());
        } else if (isMiui()) {
            PermissionNavigator.toPermissionEditorActivity(context);
        } else {
            showInstalledAppDetails(context, context.getPackageName(), 0);
        }
    }

    /**
     * Chooses an explicit vendor activity from the value returned by getEMUIVersion. Above 19
     * opens the add-view monitor screen (22, for example), exactly 19 opens the notification
     * manager screen, and below 19 nothing opens. An exception from a missing activity is
     * swallowed.
     */
    public static void openHuaWeiFloatingWindow(Context context, double emuiVersion) {
        ComponentName componentName = null;
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            if (emuiVersion > 19.0d) {
                componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
            } else if (emuiVersion == 19.0d) {
                componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
            }
            if (componentName != null) {
                intent.setComponent(componentName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the system settings page for packageName. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
     * context start it.
     */
    public static boolean showInstalledAppDetails(Context context, String packageName, int i) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int sdkInt = Build.VERSION.SDK_INT;
        // From Gingerbread, the standard details action with a package: URI is used. Older
        // releases target the settings component directly, passing the package under "pkg" on
        // Froyo and under the longer key otherwise.
        if (sdkInt >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", packageName, null));
        } else {
            String extraKey = "com.android.settings.ApplicationPkgName";
            if (sdkInt == Build.VERSION_CODES.FROYO) {
                extraKey = "pkg";
            }
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(extraKey, packageName);
        }
        // A finishing Activity returns false without launching; any other context launches.
        if (context == null || context instanceof Activity && ((Activity) context).isFinishing()) {
            return false;
        }
        // Launch failures, such as no matching activity, are logged and reported as false.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
