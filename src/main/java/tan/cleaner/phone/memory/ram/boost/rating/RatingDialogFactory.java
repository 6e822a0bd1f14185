/*
 * Creates a RatingDialog, passing showdialog as its ratingAllowed flag; the callback is not passed
 * on.
 */
package tan.cleaner.phone.memory.ram.boost.rating;

import android.app.Dialog;
import android.content.Context;

final class RatingDialogFactory {

    static Dialog createDialog(Context context, boolean showdialog, RatingCallback callback) {
        return new RatingDialog(context, showdialog);
    }

}
