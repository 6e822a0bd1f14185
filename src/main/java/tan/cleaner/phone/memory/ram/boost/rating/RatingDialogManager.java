/*
 * Holds one shared instance, returned by build, that shows the rating dialog over an activity. The
 * dialog cannot be dismissed by back presses or outside taps, only by its own buttons.
 */
package tan.cleaner.phone.memory.ram.boost.rating;

import android.app.Activity;
import android.app.Dialog;

public class RatingDialogManager {

	private int minLaunches = 10;

	private int minDays = 10;

	private int remindIntervalDays = 3;

	private int minRating = 1; 
	
	private final static RatingDialogManager instance = new RatingDialogManager();

	private RatingCallback callback;

	private int lastRating = -1;

	private boolean showDialog = true;
	
	private boolean ratedFromDialog = false;
	
	private RatingDialogManager() {}
	
	public static RatingDialogManager build() {
		return instance;
	}

	public void showRateDialog(Activity activity) {
		Dialog rateDialog = RatingDialogFactory.createDialog(activity, showDialog, callback);
		rateDialog.setCancelable(false);
		rateDialog.setCanceledOnTouchOutside(false);
		// Showing over a finishing activity can fail for lack of a window; any remaining show
		// failure is caught and logged.
		if (!activity.isFinishing()) {
			try {
				rateDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	

}
