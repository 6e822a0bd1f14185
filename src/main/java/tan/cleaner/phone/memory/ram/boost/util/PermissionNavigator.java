package tan.cleaner.phone.memory.ram.boost.util;

import android.content.Context;
import android.content.Intent;

/**
 * Opens MIUI's per-app permission editor for this app; nothing happens where it is missing.
 */
public class PermissionNavigator {

    public static void toPermissionEditorActivity(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        // NEW_TASK lets a non-activity context start the editor.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Where no activity handles this action, startActivity throws, and the empty catch
            // swallows it.
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
