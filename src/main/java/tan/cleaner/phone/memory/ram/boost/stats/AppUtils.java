/*
 * Collects device and app facts: Android ID, a display model string, OS release, package name,
 * version code and whether the calling process is the app's main process. Each is a plain static
 * lookup with no shared state.
 */
package tan.cleaner.phone.memory.ram.boost.stats;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

public class AppUtils {


    public static String getAndroidID(Context context) {
        // Reads the ANDROID_ID secure setting through the context's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取设备型号
     * @return 设备型号
     */
    public static String getDeviceModel() {
        String model = Build.MODEL;
        String startWith = Build.MANUFACTURER;
        // Falls back from manufacturer to brand to "UNKNOWN" only when the current value is an
        // empty string.
        if (startWith != null && startWith.isEmpty()) {
            startWith = Build.BRAND;
            if (startWith != null && startWith.isEmpty()) {
                startWith = "UNKNOWN";
            }
        }

        // Strips a leading manufacturer name from the model, case-insensitively, so it is not
        // repeated: manufacturer "Foo" with model "FOO_X1" matches "foo_", substring(4) leaves
        // "X1", and the result is "FOO X1"; model "X1" is kept and also gives "FOO X1".
        if (model.toLowerCase().startsWith(startWith.toLowerCase() + " ")
                || model.toLowerCase().startsWith(startWith.toLowerCase() + "_")
                || model.toLowerCase().startsWith(startWith.toLowerCase() + "-")) {
            model = model.substring(startWith.length() + 1);
        } else if (model.toLowerCase().startsWith(startWith.toLowerCase())) {
            model = model.substring(startWith.length());
        }
        return startWith.toUpperCase() + " " + model;
    }

    /**
     * 获取操作系统版本号
     * @return 版本号
     */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取应用Package名
     * @param context
     * @return 应用Package名
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 是否在主进程
     */
    public static boolean isMainProcess(Context context) {
        if (context == null){
            return false;
        }
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
        // A null process list counts as the main process; otherwise a process must match both the
        // package name and this pid, so a process named "pkg:extra" returns false.
        if (processInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                if (processInfo.processName.equals(context.getPackageName()) && processInfo.pid == pid) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    public static int pkgVersion(Context context) {

        int code = 0;
        try {
            // Stays 0 when the package lookup throws NameNotFoundException.
            code = context.getPackageManager().getPackageInfo(getPackageName(context), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }
}
