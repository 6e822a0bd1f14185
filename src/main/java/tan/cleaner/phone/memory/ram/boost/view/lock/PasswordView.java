/*
 * Builds the keypad in code as four equal-height rows of equal-width TextViews and keeps the typed
 * digits in password. A digit press appends its label and reports the new string through
 * onNumberButton, after onStart when the entry was empty; backspace drops one character, long
 * backspace clears the entry, and OK only notifies, so the listener reads the entry with
 * getPassword. setSwitchButtons swaps OK and backspace around the 0 key.
 */
package tan.cleaner.phone.memory.ram.boost.view.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tan.cleaner.phone.memory.ram.boost.R;

/**
 * Numeric keypad: rows 1-3, 4-6, 7-9 and a last row of OK, 0 and backspace (backspace first when
 * the buttons are switched). Every key press hands the whole entry so far to the listener.
 */
public class PasswordView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    public interface PasswordListener {
        void onStart();

        void onNumberButton(String password);

        void onOkButton();

        void onOkButtonLong();

        void onBackButton();

        void onBackButtonLong();
    }

    /**
     * Indexed by digit, so numberButtons[7] is the key labelled 7; onClick tells OK and backspace
     * apart by identity, not through this array.
     */
    private final TextView[] numberButtons = new TextView[10];
    private final TextView okButton;
    private final TextView backButton;
    /**
     * Kept so setSwitchButtons can reorder OK and backspace in it.
     */
    private final LinearLayout lastRow;
    private PasswordListener listener;
    private boolean tactileFeedback;
    private String password = "";

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int row = 0; row < 3; row++) {
            LinearLayout rowLayout = addRow();
            for (int column = 1; column <= 3; column++) {
                // Digits run left to right, top to bottom: row 2, column 1 gives 7.
                int number = row * 3 + column;
                numberButtons[number] = addButton(rowLayout, String.valueOf(number));
            }
        }
        // Built after the loop so it sits below 7-9, holding OK, 0 and backspace in that order
        // until setSwitchButtons changes it.
        lastRow = addRow();
        okButton = addButton(lastRow, context.getString(R.string.lock_key_ok));
        numberButtons[0] = addButton(lastRow, "0");
        backButton = addButton(lastRow, context.getString(R.string.lock_key_delete));
        // Styling comes after every key exists, because these setters walk numberButtons, okButton
        // and backButton and a null entry would throw.
        setButtonTextColors(R.color.text_white);
        setButtonBackgrounds(R.drawable.locker_number_background);
        setBackSpaceButtonBackground(R.drawable.ic_gf_back_shadow);
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        return row;
    }

    private TextView addButton(LinearLayout row, String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(24);
        button.setOnClickListener(this);
        button.setOnLongClickListener(this);
        // 6 dp on every side, e.g. 18 px at density 3; width 0 with weight 1 gives the three keys
        // of a row equal widths, as height 0 with weight 1 does for the rows.
        int margin = (int) (getResources().getDisplayMetrics().density * 6);
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        params.setMargins(margin, margin, margin, margin);
        row.addView(button, params);
        return button;
    }

    public void setButtonTextColors(int colorRes) {
        int color = getResources().getColor(colorRes);
        for (TextView button : numberButtons) {
            button.setTextColor(color);
        }
        okButton.setTextColor(color);
        backButton.setTextColor(color);
    }

    public void setButtonBackgrounds(int drawableRes) {
        for (TextView button : numberButtons) {
            button.setBackgroundResource(drawableRes);
        }
    }

    public void setBackSpaceButtonBackground(int drawableRes) {
        backButton.setBackgroundResource(drawableRes);
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    /**
     * Puts backspace on the left of the last row and OK on the right, or the other way round.
     */
    public void setSwitchButtons(boolean switchButtons) {
        lastRow.removeView(okButton);
        lastRow.removeView(backButton);
        // Both keys are re-added with copies of the 0 key's params, so they keep its weight and
        // margins; index 0 puts the first at the left and the plain add puts the second after 0.
        LayoutParams params = (LayoutParams) numberButtons[0].getLayoutParams();
        lastRow.addView(switchButtons ? backButton : okButton, 0, new LayoutParams(params));
        lastRow.addView(switchButtons ? okButton : backButton, new LayoutParams(params));
    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    public void setPassword(String password) {
        // Null is stored as an empty string so onClick can take its length and append to it.
        this.password = password == null ? "" : password;
    }

    public void clearPassword() {
        password = "";
    }

    public String getPassword() {
        return password;
    }

    @Override
    public void onClick(View v) {
        if (tactileFeedback) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (v == okButton) {
            if (listener != null) {
                listener.onOkButton();
            }
        } else if (v == backButton) {
            // Backspace on an empty entry leaves it empty but still calls onBackButton.
            if (password.length() > 0) {
                password = password.substring(0, password.length() - 1);
            }
            if (listener != null) {
                listener.onBackButton();
            }
        } else {
            if (password.length() == 0 && listener != null) {
                listener.onStart();
            }
            // Appends the pressed key's own label, so each digit key's text must be its digit.
            password = password + ((TextView) v).getText();
            if (listener != null) {
                listener.onNumberButton(password);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == okButton) {
            if (listener != null) {
                listener.onOkButtonLong();
            }
            return true;
        } else if (v == backButton) {
            password = "";
            if (listener != null) {
                listener.onBackButtonLong();
            }
            return true;
        }
        // Digit keys return false, so the long press is not consumed and releasing still counts as
        // a click.
        return false;
    }
}
