package tan.cleaner.phone.memory.ram.boost.h.lock;

import android.content.Context;

import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

public class VibrateUtils {

    public static boolean getVibrateStatus(Context context) {
        return SharedPrefsProvider.getLocalStatShared(context).getBoolean("main_setting_unlock_vibration", false);
    }
}
