package tan.cleaner.phone.memory.ram.boost.h.lock;

import android.content.Context;

import java.io.Serializable;

import tan.cleaner.phone.memory.ram.boost.R;

public class PasswordConfig implements Serializable {

    public final String orientationKey;
    public final String lockMessage;
    public final Boolean showMessage;
    public boolean patternStealth;
    public final String password;
    public final String pattern;
    public final int hideMillis;
    public final int showMillis;
    public final int hideAnimType;
    public final int showAnimType;
    public final String background;
    public final boolean hideError;
    public int lockType;
    public int patternSize;
    public boolean enabled = true;
    private boolean useDefaults = true;
    public final boolean switchButtons;

    public PasswordConfig(Context context, int version) {
        PrefReader pref = new PrefReader(context, version);

        lockType = pref.getCurrentLockTypeInt();
        orientationKey = pref.getString(R.string.pref_key_orientation);

        showMessage = false;
        lockMessage = pref.getString(R.string.pref_key_lock_message);
        if (useDefaults) {
            background = pref.getString(R.string.pref_key_background, R.string.pref_def_background);
            showAnimType = parseAnimType(context, pref.getString(R.string.pref_key_anim_show_type, R.string.pref_def_anim_show_type), true);
            showMillis = pref.parseInt(R.string.pref_key_anim_show_millis, R.string.pref_def_anim_show_millis);
            hideAnimType = parseAnimType(context, pref.getString(R.string.pref_key_anim_hide_type, R.string.pref_def_anim_hide_type), false);
            hideMillis = pref.parseInt(R.string.pref_key_anim_hide_millis, R.string.pref_def_anim_hide_millis);
        } else {
            background = context.getString(R.string.pref_def_background);
            showAnimType = parseAnimType(context, context.getString(R.string.pref_def_anim_show_type), true);
            showMillis = Integer.parseInt(context.getString(R.string.pref_def_anim_show_millis));
            hideAnimType = parseAnimType(context, context.getString(R.string.pref_def_anim_hide_type), false);
            hideMillis = Integer.parseInt(context.getString(R.string.pref_def_anim_hide_millis));
        }
        password = pref.getString(R.string.pref_key_password);
        switchButtons = pref.getBoolean(R.string.pref_key_switch_buttons, R.bool.pref_def_switch_buttons);
        pattern = pref.getString(R.string.pref_key_pattern);
        patternStealth = pref.getBoolean(R.string.pref_key_pattern_stealth, R.bool.pref_def_pattern_stealth);
        hideError = pref.getBoolean(R.string.pref_key_pattern_hide_error, R.bool.pref_def_pattern_error_stealth);
        patternSize = pref.parseInt(R.string.pref_key_pattern_size, R.string.pref_def_pattern_size);
    }

    private static int parseAnimType(Context context, String animName, boolean isShow) {
        return 0;
    }
}
