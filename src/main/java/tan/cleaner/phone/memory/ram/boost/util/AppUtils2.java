package tan.cleaner.phone.memory.ram.boost.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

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

import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

/**
 * Static helpers for hashing, unit conversion, date checks, package lookups and the locked app
 * list kept in preferences.
 */
public class AppUtils2 {
    public static String MD5Encode(String source) {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            // Each digest byte becomes two lowercase hex digits, zero-padded below 0x10, giving 32
            // characters. getBytes uses the platform default charset. Null is returned only if MD5
            // is unavailable.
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

    public static float dpToPx(Context context, float dp) {
        // The float overload adds 0.5 without truncating, so 10 dp at density 2.75 gives 28.0
        // rather than 27.5.
        return (context.getResources().getDisplayMetrics().density * dp) + 0.5f;
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds positive results to nearest: 10 dp at density 2.75
        // gives 27.5 + 0.5, cast to 28.
        return (int) ((context.getResources().getDisplayMetrics().density * ((float) dp)) + 0.5f);
    }

    public static String formatSize(long bytes) {
        if (bytes == 0) {
            return "0";
        }
        // Locale.ENGLISH keeps '.' as the decimal separator, which the indexOf check below relies
        // on.
        NumberFormat instance = DecimalFormat.getInstance(Locale.ENGLISH);
        DecimalFormat decimalFormat = new DecimalFormat("###.00");
        if (instance instanceof DecimalFormat) {
            decimalFormat = (DecimalFormat) instance;
            decimalFormat.applyPattern("###.00");
        }
        int i = 3;
        float f = (float) bytes;
        // Thresholds are 1024^3, 1024^2 and 1024, the same as in getUnitString, so number and unit
        // agree. Values below 1024 stay in bytes.
        if (f >= 1.07374182E9f) {
            f /= 1.07374182E9f;
        } else if (f >= 1048576.0f) {
            f /= 1048576.0f;
        } else if (f >= 1024.0f) {
            f /= 1024.0f;
        }
        // Examples: 1536 bytes gives 1.5 and "1.50". 500 bytes gives "500.00", which is cut to
        // "500". 12.34 MB is cut to "12.3". A value under 1 has no leading zero, such as ".50".
        String format = decimalFormat.format((double) f);
        // Keep at most four characters, or three when the integer part has three digits
        if (3 != format.indexOf('.')) {
            i = format.length() < 4 ? format.length() : 4;
        }
        return format.substring(0, i);
    }

    public static int getDayInYear(long millis) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(millis);
        return instance.get(6);
    }

    public static int getDaysInterval(long first, long second) {
        // Division comes before abs and truncates toward zero, so 36 hours apart counts as 1 day.
        // Argument order does not matter.
        return (int) Math.abs((first - second) / 86400000);
    }

    public static int getHour() {
        return Calendar.getInstance().get(11);
    }

    public static String getLauncherPackageName(Context context) {
        if (context == null) {
            return null;
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        ResolveInfo resolveActivity = context.getPackageManager().resolveActivity(intent, 0);
        if (resolveActivity == null) {
            return null;
        }
        ActivityInfo activityInfo = resolveActivity.activityInfo;
        // With several home apps and no default, resolution returns the system chooser from the
        // "android" package. That case is reported as null, not as a launcher.
        if (activityInfo == null || activityInfo.packageName.equals("android")) {
            return null;
        }
        return resolveActivity.activityInfo.packageName;
    }

    public static ArrayList<String> getLockedApp(Context context) {
        ArrayList<String> arrayList = new ArrayList<String>();
        // Never returns null. Malformed JSON is swallowed, keeping whatever entries were read
        // before the failure.
        String string = SharedPrefsProvider.getLocalStatShared(context).getString("clean_locker_setting_locked_apps", "");
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONArray jSONArray = new JSONArray(string);
                for (int i = 0; i < jSONArray.length(); i++) {
                    arrayList.add(jSONArray.getString(i));
                }
            } catch (Exception e) {
            }
        }
        return arrayList;
    }

    public static String getNameByPackage(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 8192);
            if (applicationInfo == null) {
                return null;
            }
            return applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static Drawable getPackageIcon(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 8192);
            if (applicationInfo == null) {
                return null;
            }
            return applicationInfo.loadIcon(packageManager);
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getTimeHMString(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date(millis));
    }

    public static int getTodayDayInYear() {
        // This uses GMT+8 while getDayInYear uses the default zone, so the two can differ by one
        // near midnight.
        Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        instance.setTimeInMillis(System.currentTimeMillis());
        return instance.get(6);
    }

    public static String getUnitString(long bytes) {
        float f = (float) bytes;
        // Zero and negative sizes report "KB", consistent with the "0KB" of valueToDiskSize.
        return f >= 1.07374182E9f ? "GB" : f >= 1048576.0f ? "MB" : f >= 1024.0f ? "KB" : f > 0.0f ? "B" : "KB";
    }

    public static boolean isSameData(Long first, Long second) {
        try {
            Calendar instance = Calendar.getInstance();
            Calendar instance2 = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            // Both values go through a seconds-precision pattern in the default zone, which drops
            // milliseconds. A null argument throws and yields false.
            String format = simpleDateFormat.format(first);
            String format2 = simpleDateFormat2.format(second);
            Date parse = simpleDateFormat.parse(format);
            Date parse2 = simpleDateFormat2.parse(format2);
            instance.setTime(parse);
            instance2.setTime(parse2);
            return isSameDay(instance, instance2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isSameDay(Calendar calendar, Calendar calendar2) {
        // Era, year and day of year must all match. A null on either side gives false.
        return calendar != null && calendar2 != null && calendar.get(0) == calendar2.get(0) && calendar.get(1) == calendar2.get(1) && calendar.get(6) == calendar2.get(6);
    }

    public static final void saveLockedApp(Context context, String json) {
        try {
            // The string is stored without validation; getLockedApp later drops whatever fails to
            // parse.
            SharedPrefsProvider.getLocalStatShared(context).edit().putString("clean_locker_setting_locked_apps", json).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void saveLockedApp(Context context, List<String> list) {
        try {
            JSONArray jSONArray = new JSONArray();
            for (String packageName : list) {
                jSONArray.put(packageName);
            }
            SharedPrefsProvider.getLocalStatShared(context).edit().putString("clean_locker_setting_locked_apps", jSONArray.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String valueToDiskSize(long bytes) {
        if (bytes == 0) {
            return "0KB";
        }
        // Both helpers share thresholds, so 1536 gives "1.50KB".
        return formatSize(bytes) + getUnitString(bytes);
    }
}
