package tan.cleaner.phone.memory.ram.boost.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one private preferences file that holds the app's stat, lock and setting keys.
 */
public class SharedPrefsProvider {

    private static final String LOCAL_STAT_FILE = "local_stat";

    public static SharedPreferences getLocalStatShared(Context context) {
        // Every caller uses this one name and mode, so they all share the same file.
        return context.getApplicationContext().getSharedPreferences(LOCAL_STAT_FILE, Context.MODE_PRIVATE);
    }
}
