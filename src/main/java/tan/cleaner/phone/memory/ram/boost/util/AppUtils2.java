/*
 * Static helpers for hashing, pixel conversion, size and date formatting, package lookups and the
 * locked-app list. valueToDiskSize joins the number from formatSize to the unit from
 * getUnitString. Both use the same 1024-based thresholds, so the number and the unit always agree.
 * The locked-app list is a JSON array of package names kept under one preference key in the store
 * returned by SharedPrefsProvider. Either saveLockedApp overload writes it, and getLockedApp reads
 * it back.
 */
package tan.cleaner.phone.memory.ram.boost.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;

public class AppUtils2 {
    /**
     * Returns the lowercase hex MD5 of source's bytes in the platform default charset, 32
     * characters long. Each byte is masked to 0–255, and a single hex digit gets a leading zero,
     * so 0x0a becomes "0a". Returns null only if the runtime lacks MD5; a null source throws.
     */
    public static String MD5Encode(String source) {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : MessageDigest.getInstance("MD5").digest(source.getBytes())) {
                String hex = Integer.toHexString(b & 255);
                if (hex.length() == 1) {
                    stringBuffer.append(0);
                }
                stringBuffer.append(hex);
            }
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds 0.5 like the int overload but keeps the fraction, so the result sits half a pixel above
     * the exact product.
     */
    public static float dpToPx(Context context, float dp) {
        return (context.getResources().getDisplayMetrics().density * dp) + 0.5f;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 2.75, 10dp is 27.5
     * and becomes 28.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    /**
     * Returns only the number part of a size; getUnitString supplies the matching unit. The
     * English locale keeps '.' as the decimal separator, which the indexOf check below depends on.
     */
    public static String formatSize(long bytes) {
        if (bytes == 0) {
            return "0";
        }
        NumberFormat numberFormat = DecimalFormat.getInstance(Locale.ENGLISH);
        DecimalFormat decimalFormat = new DecimalFormat("###.00");
        if (numberFormat instanceof DecimalFormat) {
            decimalFormat = (DecimalFormat) numberFormat;
            decimalFormat.applyPattern("###.00");
        }
        // The thresholds step by 1024; below 1024 the raw byte count is formatted as is.
        int length = 3;
        float size = bytes;
        if (size >= 1.07374182E9f) {
            size /= 1.07374182E9f;
        } else if (size >= 1048576.0f) {
            size /= 1048576.0f;
        } else if (size >= 1024.0f) {
            size /= 1024.0f;
        }
        // The pattern always prints two decimals. For example, 20992 bytes is 20.5 KB, formatted
        // as "20.50" and cut to "20.5". 150 MB gives "150.00", whose '.' at index 3 leaves "150".
        String formatted = decimalFormat.format(size);
        // Keep at most four characters, or three when the integer part has three digits
        if (3 != formatted.indexOf('.')) {
            length = formatted.length() < 4 ? formatted.length() : 4;
        }
        return formatted.substring(0, length);
    }

    /**
     * Uses the device's default time zone, so the same instant can fall on a different day here
     * than in getTodayDayInYear.
     */
    public static int getDayInYear(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The division truncates before the absolute value is taken, so only whole days count:
     * instants 36 hours apart give 1, and 23 hours apart give 0.
     */
    public static int getDaysInterval(long first, long second) {
        return (int) Math.abs((first - second) / DateUtils.DAY_IN_MILLIS);
    }

    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Asks the package manager which activity handles the home intent. Returns null for a null
     * context, for no match, or for a match in the framework package "android", which resolution
     * yields when no default home app is set.
     */
    public static String getLauncherPackageName(Context context) {
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo == null) {
            return null;
        }
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        if (activityInfo == null || activityInfo.packageName.equals("android")) {
            return null;
        }
        return resolveInfo.activityInfo.packageName;
    }

    /**
     * Parses the JSON array written by saveLockedApp. A missing or empty value gives an empty
     * list. A parse failure is swallowed, keeping any entries added before it.
     */
    public static ArrayList<String> getLockedApp(Context context) {
        ArrayList<String> lockedApps = new ArrayList<String>();
        String json = SharedPrefsProvider.getLocalStatShared(context).getString("clean_locker_setting_locked_apps", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    lockedApps.add(jsonArray.getString(i));
                }
            } catch (Exception e) {
            }
        }
        return lockedApps;
    }

    /**
     * MATCH_UNINSTALLED_PACKAGES lets packages that were removed but kept their data still
     * resolve. An empty name, an unknown package or any exception yields null.
     */
    public static String getNameByPackage(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            if (applicationInfo == null) {
                return null;
            }
            return applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same lookup as getNameByPackage, but catches any Throwable, so errors raised while loading
     * the icon also give null.
     */
    public static Drawable getPackageIcon(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            if (applicationInfo == null) {
                return null;
            }
            return applicationInfo.loadIcon(packageManager);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Formats in 24-hour "HH:mm" in the default time zone; the English locale keeps the digits
     * Western.
     */
    public static String getTimeHMString(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * Computes the day of year in the fixed GMT+8 zone rather than the device zone, so near
     * midnight it can differ from getDayInYear(System.currentTimeMillis()).
     */
    public static int getTodayDayInYear() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Picks the unit that matches formatSize's divisor. Counts of 1–1023 give "B", while zero and
     * negative counts fall through to "KB".
     */
    public static String getUnitString(long bytes) {
        float size = bytes;
        return size >= 1.07374182E9f ? "GB" : size >= 1048576.0f ? "MB" : size >= 1024.0f ? "KB" : size > 0.0f ? "B" : "KB";
    }

    /**
     * Formats each instant to second precision in the default zone and parses it back before
     * comparing calendar days. A null argument makes format throw, which ends in false.
     */
    public static boolean isSameDate(Long first, Long second) {
        try {
            Calendar firstCalendar = Calendar.getInstance();
            Calendar secondCalendar = Calendar.getInstance();
            SimpleDateFormat firstFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            SimpleDateFormat secondFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            String firstText = firstFormat.format(first);
            String secondText = secondFormat.format(second);
            Date firstDate = firstFormat.parse(firstText);
            Date secondDate = secondFormat.parse(secondText);
            firstCalendar.setTime(firstDate);
            secondCalendar.setTime(secondDate);
            return isSameDay(firstCalendar, secondCalendar);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Two calendars match only when era, year and day of year are all equal; a null calendar gives
     * false.
     */
    public static boolean isSameDay(Calendar calendar, Calendar calendar2) {
        return calendar != null && calendar2 != null && calendar.get(Calendar.ERA) == calendar2.get(Calendar.ERA) && calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Stores the text as given without checking that it is a JSON array; getLockedApp treats
     * unparsable text as no locked apps.
     */
    public static final void saveLockedApp(Context context, String json) {
        try {
            SharedPrefsProvider.getLocalStatShared(context).edit().putString("clean_locker_setting_locked_apps", json).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the list as a JSON array of strings under the key getLockedApp reads. apply
     * writes asynchronously, and a null list throws and is only logged.
     */
    public static final void saveLockedApp(Context context, List<String> list) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (String packageName : list) {
                jsonArray.put(packageName);
            }
            SharedPrefsProvider.getLocalStatShared(context).edit().putString("clean_locker_setting_locked_apps", jsonArray.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero maps to "0KB" here, while formatSize alone would give "0". Otherwise, for example,
     * 20992 becomes "20.5KB".
     */
    public static String valueToDiskSize(long bytes) {
        if (bytes == 0) {
            return "0KB";
        }
        return formatSize(bytes) + getUnitString(bytes);
    }
}
