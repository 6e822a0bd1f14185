/*
 * Collects an email address twice, checks it against a pattern and for equality, and saves it in
 * shared preferences when both checks pass. Validation runs when either field loses focus, and for
 * the second field also on every edit. The results are kept in emailValid and confirmValid, which
 * the OK handler reads. Clicking OK first clears focus so that pending validation runs. It then
 * either focuses the first field that failed, or saves, dismisses and calls OkListener.ok. The
 * close button dismisses without saving or notifying.
 */
package tan.cleaner.phone.memory.ram.boost.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

public class EmailLockDialog extends Dialog implements View.OnClickListener {

    private View closeButton;
    private View okButton;
    private EditText emailInput;
    private EditText confirmInput;
    private TextView emailWarning;
    private TextView confirmWarning;
    private Context context;
    private OkListener listener;
    /**
     * Set only by the first field's focus listener and read by the OK click.
     */
    private boolean emailValid = false;
    /**
     * Set by the second field's focus listener and text watcher. The first field's focus listener
     * clears it when the two texts differ.
     */
    private boolean confirmValid = false;
    private boolean confirmOnly = false;

    public EmailLockDialog(Context context, OkListener listener, boolean confirmOnly) {
        super(context, R.style.EMailDialog);
        this.context = context;
        this.listener = listener;
        this.confirmOnly = confirmOnly;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_btn_ok:
                // Clearing focus fires the focus-change listeners with hasFocus false, so the
                // flags checked below match the current text before they are read.
                emailInput.clearFocus();
                confirmInput.clearFocus();
                if (!emailValid) {
                    emailInput.requestFocus();
                } else if (!confirmValid) {
                    confirmInput.requestFocus();
                }
                if (emailValid && confirmValid) {
                    SharedPreferences sharedPreferences = SharedPrefsProvider.getLocalStatShared(context);
                    // Stores the second field's text under the key clean_locker_email. The checks
                    // that set confirmValid require this text to equal the first field's.
                    sharedPreferences.edit().putString("clean_locker_email", confirmInput.getText().toString()).apply();
                    // Dismisses before notifying the listener, so the listener runs with the
                    // dialog already closed.
                    dismiss();
                    listener.ok();
                }
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lock_email_prompt);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        emailInput = findViewById(R.id.dialog_edit_email);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailWarning = findViewById(R.id.dialog_edit_email_warning_content);
        confirmInput = findViewById(R.id.dialog_ok_edit_email);
        confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        confirmWarning = findViewById(R.id.dialog_ok_email_warning_content);
        int direction = getContext().getResources().getConfiguration().getLayoutDirection();
        // In right-to-left layouts, both fields also get right-to-left text direction.
        if (direction == View.LAYOUT_DIRECTION_RTL) {
            emailInput.setTextDirection(View.TEXT_DIRECTION_RTL);
            confirmInput.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        okButton = findViewById(R.id.dialog_btn_ok);
        okButton.setOnClickListener(this);

        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (emailInput.getText().length() > 0) {
                        String email = emailInput.getText().toString();
                        String pattern = "^[a-z0-9A-Z]([-|.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
                        if (email.matches(pattern)) {
                            emailWarning.setVisibility(View.INVISIBLE);
                            emailValid = true;
                        } else {
                            emailWarning.setVisibility(View.VISIBLE);
                            emailValid = false;
                        }
                    } else {
                        // An empty field is marked invalid, but its warning visibility is left as
                        // it was.
                        emailValid = false;
                    }
                    // A confirmation that no longer equals the first field has to be entered again.
                    if (!emailInput.getText().toString().equals(confirmInput.getText().toString())) {
                        confirmValid = false;
                    }
                }

            }
        });

        confirmInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // An empty second field clears confirmValid without showing a warning.
                    if (confirmInput.getText().length() > 0) {
                        // The warning here tracks only a mismatch with the first field; a match
                        // hides it before the pattern is tested.
                        if (emailInput.getText().toString().equals(confirmInput.getText().toString())) {
                            confirmWarning.setVisibility(View.INVISIBLE);
                            String pattern = "^[a-z0-9A-Z]([-|.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
                            if (confirmInput.getText().toString().matches(pattern)) {
                                confirmValid = true;
                            } else {
                                return;
                            }
                        } else {
                            confirmWarning.setVisibility(View.VISIBLE);
                            confirmValid = false;
                        }
                    } else {
                        confirmValid = false;
                    }
                }

            }
        });
        confirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on each edit, so typing a matching address sets confirmValid without
                // leaving the field. Unlike the focus listener, this watcher never shows the
                // warning; it only hides it.
                if (emailInput.getText().toString().equals(confirmInput.getText().toString())) {
                    confirmWarning.setVisibility(View.INVISIBLE);
                    String pattern = "^[a-z0-9A-Z]([-|.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
                    if (confirmInput.getText().toString().matches(pattern)) {
                        confirmValid = true;
                    } else {
                        return;
                    }
                } else {
                    confirmValid = false;
                }
            }
        });
    }

    /**
     * Called after a valid address has been saved and the dialog dismissed.
     */
    public interface OkListener {
        void ok();
    }
}
