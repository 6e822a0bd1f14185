package tan.cleaner.phone.memory.ram.boost.rating;

import android.content.Context;
import android.content.SharedPreferences;

import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

/**
 * The rating prompt's counters and flags, kept in the app's stat preferences.
 */
public class AppPrefs {

    /**
     * Every key below carries the rate_ prefix and lives in the shared stat preferences.
     */
    private static SharedPreferences prefs(Context context) {
        return SharedPrefsProvider.getLocalStatShared(context);
    }

    public static int getCleanTimes(Context context) {
        return prefs(context).getInt("rate_clean_times", 0);
    }

    public static void setCleanTimes(Context context, int times) {
        // apply writes to disk asynchronously, but a read in this process right after already sees
        // the new value.
        prefs(context).edit().putInt("rate_clean_times", times).apply();
    }

    public static int getResultTimes(Context context) {
        return prefs(context).getInt("rate_result_times", 0);
    }

    public static void setResultTimes(Context context, int times) {
        prefs(context).edit().putInt("rate_result_times", times).apply();
    }

    /**
     * Whether the rating prompt may still be shown; true until the user rates or declines.
     */
    public static boolean getIsAgreeShowDialog(Context context) {
        return prefs(context).getBoolean("rate_agree_show_dialog", true);
    }

    public static void setAgreeShowDialog(Context context, boolean agree) {
        prefs(context).edit().putBoolean("rate_agree_show_dialog", agree).apply();
    }

    /**
     * Records when the user last put the prompt off.
     */
    public static void setRemindInterval(Context context) {
        // Wall-clock milliseconds since the epoch, so changing the device clock moves this value.
        prefs(context).edit().putLong("rate_remind_interval", System.currentTimeMillis()).apply();
    }

    /**
     * Records the day of the year the user last put the prompt off.
     */
    public static void setRemindDay(Context context) {
        // Only the day of the year is stored, with no year, so the value repeats every year.
        prefs(context).edit().putInt("rate_remind_day", AppUtils2.getTodayDayInYear()).apply();
    }
}
