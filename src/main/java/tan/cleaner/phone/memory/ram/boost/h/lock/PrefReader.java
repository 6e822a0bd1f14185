package tan.cleaner.phone.memory.ram.boost.h.lock;

import android.content.Context;
import android.content.SharedPreferences;

import tan.cleaner.phone.memory.ram.boost.R;

public class PrefReader {

    private final Context context;
    private final SharedPreferences prefs;

    public PrefReader(Context context, int version) {
        this.context = context;
        String prefsName = "";
        switch (version) {
            case 1:
                prefsName = "com.mivamobi.locker.prefs.default";
                break;
            case 2:
                prefsName = "com.mivamobi.locker.prefs.message.security";
                break;
        }
        prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    private Boolean getBooleanOrNull(int keyResId) {
        final String key = context.getString(keyResId);
        return prefs.contains(key) ? prefs.getBoolean(key, false) : null;
    }

    Integer getIntOrNull(int resId) {
        try {
            return Integer.parseInt(getString(resId));
        } catch (Exception ex) {
            // Ignored
        }
        return null;
    }

    public boolean getBoolean(int stringResId, int defValueResId) {
        Boolean booleanOrNull = getBooleanOrNull(stringResId);
        return booleanOrNull != null ? booleanOrNull
                : context.getResources().getBoolean(defValueResId);
    }

    public String getCurrentLockType() {
        return getString(R.string.pref_key_lock_type, R.string.pref_def_lock_type);
    }

    public int getCurrentLockTypeInt() {
        String lockType = getCurrentLockType();
        if (lockType.equals(context.getString(R.string.pref_val_lock_type_password))) {
            return 1;
        }
        if (lockType.equals(context.getString(R.string.pref_val_lock_type_pattern))) {
            return 2;
        }

        return 2;
    }

    public boolean getDrawPathBoo() {
        return getBoolean(R.string.pref_key_draw_path_flag, R.bool.pref_def_draw_patt_path);
    }

    public String getString(int resId) {
        return prefs.getString(context.getString(resId), null);
    }


    public String getString(int keyResId, int defaultValResId) {
        final String key = context.getString(keyResId);
        return prefs.contains(key) ? prefs.getString(key, null) :
                context.getString(defaultValResId);
    }


    public Integer parseInt(int keyResId, int defaultValResId) {
        Integer integerOrNull = getIntOrNull(keyResId);
        return integerOrNull != null ? integerOrNull
                : Integer.parseInt(context.getString(defaultValResId));
    }


}
