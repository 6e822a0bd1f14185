package tan.cleaner.phone.memory.ram.boost.view.lock.style;

import android.content.Context;

import tan.cleaner.phone.memory.ram.boost.R;

/**
 * The style for lock views.
 */
public abstract class LockStyle {
	/**
	 * The icon in the normal status.
	 */
	public int getNormalIcon(Context context) {
		return R.drawable.pattern_button_untouched_white_shadow;
	}

	/**
	 * The error icon.
	 */
	public int getErrorIcon(Context context) {
		return R.drawable.indicator_code_lock_point_area_red_holo;
	}

	/**
	 * The icon in the selected status.
	 */
	public int getSelectIcon(Context context) {
		return R.drawable.pattern_btn_touched_white_shadow;
	}
	
	/**
	 * Returns a color resource id, not an ARGB value, so callers must resolve it before painting.
	 */
	public int getNormalLine(Context context) {
		return R.color.text_white;
	}
	
	/**
	 * Defaults to the same color resource as the line.
	 */
	public int getPasswordTextColor(Context context) {
		return R.color.text_white;
	}
	
	public int getPasswordBackSpaceDrawable(Context context) {
		return R.drawable.ic_gf_back_shadow;
	}
	
	public int getPasswordBgIcon(Context context) {
		return R.drawable.locker_number_background;
	}
}
