/*
 * Lets the user set the app locker's email address by typing it twice. Focus and text listeners
 * validate both fields and keep two flags; the OK button forces a final check, moves focus to the
 * first field that fails and, only when both pass, saves the confirmed address to local prefs and
 * closes.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

public class AppLockerEmailActivity extends LockGateActivity implements View.OnClickListener {

    private EditText emailEf;
    private EditText okEmailEf;
    private TextView emailWarn;
    private TextView okEmailWarn;
    private View btnOk;
    /**
     * Set only by the first field's focus listener; true when that field matches the address
     * pattern.
     */
    private boolean isEmailPass = false;
    /**
     * True when the confirmation equals the first field and matches the pattern; cleared whenever
     * the two differ.
     */
    private boolean isOkEmailPass = false;

    private void initViews() {
        View backView = findViewById(R.id.email_setting_title_back);
        backView.setOnClickListener(this);
        emailEf = findViewById(R.id.edit_email);
        emailEf.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailWarn = findViewById(R.id.edit_email_warning_content);
        okEmailEf = findViewById(R.id.ok_edit_email);
        okEmailEf.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        okEmailWarn = findViewById(R.id.ok_email_warning_content);
        btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        emailEf.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (emailEf.getText().length() > 0) {
                        if (emailEf.getText().toString().matches("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
                            emailWarn.setVisibility(View.INVISIBLE);
                            isEmailPass = true;
                        } else {
                            emailWarn.setVisibility(View.VISIBLE);
                            isEmailPass = false;
                        }
                    } else {
                        // An empty field fails without showing the warning.
                        isEmailPass = false;
                    }
                    // A confirmation that no longer equals the first field has to be entered again.
                    if (!emailEf.getText().toString().equals(okEmailEf.getText().toString())) {
                        isOkEmailPass = false;
                    }
                }
            }
        });
        okEmailEf.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (okEmailEf.getText().length() > 0) {
                        if (emailEf.getText().toString().equals(okEmailEf.getText().toString())) {
                            okEmailWarn.setVisibility(View.INVISIBLE);
                            if (okEmailEf.getText().toString().matches("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
                                isOkEmailPass = true;
                            }
                        } else {
                            okEmailWarn.setVisibility(View.VISIBLE);
                            isOkEmailPass = false;
                        }
                    } else {
                        isOkEmailPass = false;
                    }
                }
            }
        });
        okEmailEf.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every keystroke, so the mismatch warning hides as soon as both fields
                // match; only the focus listener shows it again.
                if (emailEf.getText().toString().equals(okEmailEf.getText().toString())) {
                    okEmailWarn.setVisibility(View.INVISIBLE);
                    if (okEmailEf.getText().toString().matches("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
                        isOkEmailPass = true;
                    }
                } else {
                    isOkEmailPass = false;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.email_setting_title_back:
                finish();
                break;
            case R.id.btn_ok:
                // Clearing focus fires the focus listener of whichever field holds it, so the
                // flags reflect the current text before they are read.
                emailEf.clearFocus();
                okEmailEf.clearFocus();
                if (!isEmailPass) {
                    emailEf.requestFocus();
                } else if (!isOkEmailPass) {
                    okEmailEf.requestFocus();
                }
                String emailStr = okEmailEf.getText().toString();
                if (isEmailPass && isOkEmailPass) {
                    // commit writes synchronously, so the address is stored before finish returns
                    // to the previous screen.
                    SharedPrefsProvider.getLocalStatShared(this).edit().putString("clean_locker_email", emailStr).commit();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_locker_email_setting);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
