/*
 * Lazily creates one shared wrapper around the private "main_preferences" file, opened from the
 * application object so callers need no context, and stores long values in it.
 */
package tan.cleaner.phone.memory.ram.boost.util;

import android.content.Context;
import android.content.SharedPreferences;

import tan.cleaner.phone.memory.ram.boost.CleanApplication;

/**
 * The app's main settings file, reached without a context through the application.
 */
public class MainPreferences {

    private static MainPreferences instance;
    private final SharedPreferences preferences;

    private MainPreferences(Context context) {
        preferences = context.getSharedPreferences("main_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls still create a single instance; the first call needs
     * CleanApplication.getInstance() to already return a context.
     */
    public static synchronized MainPreferences getInstance() {
        if (instance == null) {
            instance = new MainPreferences(CleanApplication.getInstance());
        }
        return instance;
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }
}
