package tan.cleaner.phone.memory.ram.boost.analytics.tracking;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper over the "server_setting_pref" SharedPreferences file, opened in private mode (0).
 */
public class PrefsStore {

    private static PrefsStore instance;
    private Context context;

    private PrefsStore(Context context) {
        this.context = context;
    }

    /**
     * The Context passed by the first caller is kept for the life of the process; later arguments
     * are ignored.
     */
    public static PrefsStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                instance = new PrefsStore(context);
            }
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean b) {
        return getServerSettingShared(context).getBoolean(key, b);
    }

    public int getInt(String key, int i) {
        return getServerSettingShared(context).getInt(key, i);
    }

    public long getLong(String key, long l) {
        return getServerSettingShared(context).getLong(key, l);
    }

    public synchronized SharedPreferences getServerSettingShared(Context context) {
        return context.getSharedPreferences("server_setting_pref", 0);
    }

    public String getString(String key, String s) {
        return getServerSettingShared(context).getString(key, s);
    }

    public boolean isHasKey(String key) {
        return getServerSettingShared(context).contains(key);
    }

    /**
     * commit() writes synchronously and blocks the caller until the file is written. The setters
     * below behave the same way.
     */
    public void setBoolean(String key, boolean b) {
        getServerSettingShared(context).edit().putBoolean(key, b).commit();
    }

    public void setInt(String key, int i) {
        getServerSettingShared(context).edit().putInt(key, i).commit();
    }

    public void setLong(String key, long l) {
        getServerSettingShared(context).edit().putLong(key, l).commit();
    }

    public void setString(String key, String val) {
        getServerSettingShared(context).edit().putString(key, val).commit();
    }
}
