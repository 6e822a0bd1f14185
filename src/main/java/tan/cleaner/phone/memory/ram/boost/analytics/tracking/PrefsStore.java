/*
 * Wraps the private preferences file "server_setting_pref" in one process-wide instance with typed
 * getters and setters for strings, numbers and flags. Every call reopens the file through
 * getServerSettingShared, using the Context kept from the first getInstance call. Setters write
 * with commit, so each returns only after the value is persisted.
 */
package tan.cleaner.phone.memory.ram.boost.analytics.tracking;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private static PrefsStore instance;
    private Context context;

    private PrefsStore(Context context) {
        this.context = context;
    }

    /**
     * Once an instance exists, later Context arguments are ignored and the first one is kept.
     */
    public static PrefsStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                instance = new PrefsStore(context);
            }
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getServerSettingShared(context).getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return getServerSettingShared(context).getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return getServerSettingShared(context).getLong(key, defValue);
    }

    /**
     * Uses its own Context parameter; the other members pass the stored field.
     */
    public synchronized SharedPreferences getServerSettingShared(Context context) {
        return context.getSharedPreferences("server_setting_pref", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return getServerSettingShared(context).getString(key, defValue);
    }

    public boolean isHasKey(String key) {
        return getServerSettingShared(context).contains(key);
    }

    public void setBoolean(String key, boolean value) {
        // commit writes on the calling thread, so a later read anywhere in this process sees the
        // value at once.
        getServerSettingShared(context).edit().putBoolean(key, value).commit();
    }

    public void setInt(String key, int value) {
        getServerSettingShared(context).edit().putInt(key, value).commit();
    }

    public void setLong(String key, long value) {
        getServerSettingShared(context).edit().putLong(key, value).commit();
    }

    public void setString(String key, String value) {
        getServerSettingShared(context).edit().putString(key, value).commit();
    }
}
