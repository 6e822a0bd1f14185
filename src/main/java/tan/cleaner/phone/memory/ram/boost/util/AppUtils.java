package tan.cleaner.phone.memory.ram.boost.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tan.cleaner.phone.memory.ram.boost.model.bean.ProcessItem;

/**
 * Static helpers shared by the screens: sizes, app icons, the lists of packages the boost and the
 * saver leave alone, the temperature unit, notification access and the installed-app scan.
 */
public class AppUtils {

    public static int dpToPx(Context context, int dp) {
        return AppUtils2.dpToPx(context, dp);
    }

    public static Drawable getPackageIcon(Context context, String packageName) {
        return AppUtils2.getPackageIcon(context, packageName);
    }

    /**
     * The app's icon drawn into a bitmap (adaptive icons are not BitmapDrawables), or null when
     * the package is not installed.
     */
    public static Bitmap getAppIcon(PackageManager packageManager, String packageName) {
        try {
            // A package that is not installed throws, and that is returned as null.
            return drawableToNewBitmap(packageManager.getApplicationIcon(packageName));
        } catch (Exception e) {
            return null;
        }
    }

    public static Drawable getNewAppIcon(Context context, String packageName) {
        return AppUtils2.getPackageIcon(context, packageName);
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable is drawn into a new one.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // The bitmap is shared with the drawable, not a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return drawableToNewBitmap(drawable);
    }

    /**
     * Draws the drawable into a new ARGB bitmap of its intrinsic size (1 px when it has none).
     */
    public static Bitmap drawableToNewBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Intrinsic size is -1 for drawables such as plain colours, and createBitmap rejects sizes
        // below 1, so -1 x -1 becomes 1 x 1.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Packages the battery saver never stops: this app and the home launcher. A new list each
     * call, so callers may add to it.
     */
    public static List<String> getBatteryWhiteList(Context context) {
        List<String> list = new ArrayList<String>();
        list.add(context.getPackageName());
        // Null when no default launcher resolves; the list then holds only this app.
        String launcher = AppUtils2.getLauncherPackageName(context);
        if (launcher != null) {
            list.add(launcher);
        }
        return list;
    }

    /**
     * Packages protected because the phone needs them while in use: the enabled input methods.
     */
    public static List<String> getBatteryAegisList(Context context) {
        List<String> list = new ArrayList<String>();
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
                // Several input methods can share a package, so each package is listed once.
                if (!list.contains(info.getPackageName())) {
                    list.add(info.getPackageName());
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    public static List<String> getBoostWhiteList(Context context) {
        // getBatteryWhiteList returns a fresh list, so adding to it leaves other callers' lists
        // untouched.
        List<String> list = getBatteryWhiteList(context);
        list.addAll(getBatteryAegisList(context));
        return list;
    }

    /**
     * Celsius everywhere but in the United States.
     */
    public static boolean isCelsius(Context context) {
        // Only the country of the configuration locale is checked; "US" selects Fahrenheit.
        return !Locale.US.getCountry().equals(context.getResources().getConfiguration().locale.getCountry());
    }

    public static int getFahrenheit(int celsius) {
        // Integer arithmetic truncates: 37 °C gives 333 / 5 = 66, plus 32 = 98, not 98.6.
        return celsius * 9 / 5 + 32;
    }

    /**
     * True when the user has given this app notification access (its listener is enabled).
     */
    public static boolean isNotificationEnabled(Context context) {
        // Checks by package rather than by listener class, so any enabled listener of this app
        // counts.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static void startAppWithPackageName(Context context, String packageName) {
        try {
            // Null for packages with no launcher activity, in which case nothing starts.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The installed apps that are not system apps, with package name, label and icon.
     */
    public static List<ProcessItem> scanAllApp(Context context) {
        List<ProcessItem> list = new ArrayList<ProcessItem>();
        if (context == null) {
            return list;
        }
        PackageManager pm = context.getPackageManager();
        // Unlike the running-app list, this one includes stopped apps and this app itself.
        for (ApplicationInfo ai : pm.getInstalledApplications(0)) {
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            ProcessItem item = new ProcessItem();
            item.packageName = ai.packageName;
            item.name = ai.loadLabel(pm).toString();
            // Every icon is held as a bitmap in memory, so the cost grows with the number of apps.
            item.icon = drawableToBitmap(ai.loadIcon(pm));
            list.add(item);
        }
        return list;
    }

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Returns an empty string when the version can't be read.
            return "";
        }
    }

    public static long getInstallTimeByPackageName(Context context, String packageName, PackageManager packageManager) {
        try {
            return packageManager.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (Exception e) {
            // Returns 0 when the package isn't installed.
            return 0;
        }
    }

    /**
     * Whether closing a scene page shows a loaded interstitial.
     */
    public static boolean isLoadInterstitialWhenClose() {
        return true;
    }
}
