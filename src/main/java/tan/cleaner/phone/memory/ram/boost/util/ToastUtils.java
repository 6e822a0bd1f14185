/*
 * Shows a short toast from a string or a string resource id, or a long one from a string; each
 * call builds and shows a new toast at once.
 */
package tan.cleaner.phone.memory.ram.boost.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void makeShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void makeShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void makeLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
