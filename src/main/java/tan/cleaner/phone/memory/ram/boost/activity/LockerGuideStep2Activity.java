/*
 * Runs the second app-lock guide step, where the user sets the unlock secret as a 3×3 pattern or a
 * 4-digit PIN, entered twice. The screen starts in pattern mode. switchToPin and switchToPattern
 * swap the visible input and set lockMode to 1 or 0. The first entry is kept in firstPin or
 * firstPattern, and the second is compared against it. On a match, finishGuide stores the mode, a
 * skip-guide flag and the secret in preferences, then opens AppLockMainActivity. The reset button
 * discards the first entry for the current mode. The activity also listens for USER_PRESENT
 * broadcasts and re-checks usage-access permission on each resume.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.util.PermissionUtil;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.view.lock.AppLockGuide2;
import tan.cleaner.phone.memory.ram.boost.view.lock.PasswordDotText;
import tan.cleaner.phone.memory.ram.boost.view.lock.PasswordView;
import tan.cleaner.phone.memory.ram.boost.view.lock.PatternView;

public class LockerGuideStep2Activity extends BaseActivity implements View.OnClickListener {

    private TextView nextButton;
    private TextView resetButton;
    private TextView changeToPatternButton;
    private TextView changeToPinButton;
    private LinearLayout pinLayout;
    private LinearLayout patternLayout;
    private LinearLayout introduceLayout;
    private View patternIntroAnimLayout;
    private TextView introduceText;

    private PasswordView passwordView;
    private PatternView patternView;
    private PasswordDotText passwordDotText;
    private AppLockGuide2 guideAnim;

    /**
     * An empty string means the first entry has not been taken yet; TextUtils.isEmpty on these
     * fields decides whether input is a first entry or a confirmation.
     */
    private String firstPin = "";
    private String firstPattern = "";

    /**
     * Refreshed on every resume from PermissionUtil.isAppUsageOpen, so it follows changes the user
     * made in system settings.
     */
    private boolean appUsageOpen = false;

    /**
     * 0 means pattern and 1 means PIN; it is saved under "locker_setting_locker_mode", the key
     * LockActivity reads to choose its input.
     */
    private int lockMode = 0;

    /**
     * Set true once an ACTION_USER_PRESENT broadcast arrives and never reset here.
     */
    private boolean userPresent = false;

    private SharedPreferences prefs = null;

    private BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                userPresent = true;
            }
        }
    };

    private void initViews() {
        nextButton = findViewById(R.id.next_button);
        resetButton = findViewById(R.id.reset_button);
        changeToPatternButton = findViewById(R.id.change_to_pattern_button);
        changeToPinButton = findViewById(R.id.change_to_pin_button);
        pinLayout = findViewById(R.id.input_pwd_layout);
        patternLayout = findViewById(R.id.input_pattern_layout);
        introduceLayout = findViewById(R.id.introduce_layout);
        patternIntroAnimLayout = findViewById(R.id.pattern_introduce_animation_layout);
        introduceText = findViewById(R.id.introduce_text);
        nextButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        changeToPinButton.setOnClickListener(this);
        changeToPatternButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        // Both inputs are inflated before switchToPattern, which uses patternView without a null
        // check and hides the PIN views.
        initPinView();
        initPatternView();
        switchToPattern();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarUpperAPI21(Color.parseColor("#F6F9FC"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.activity_lock_step2);
        initViews();
        // prefs is assigned here, before finishGuide can run, since finishGuide runs only after
        // user input once onCreate is done.
        prefs = SharedPrefsProvider.getLocalStatShared(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The receiver is registered dynamically at the highest priority for the user-present
        // broadcast, and onDestroy unregisters it.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(userPresentReceiver, filter);
        SharedPrefsProvider.getLocalStatShared(this).edit().putLong("stat_enter_applock_time", System.currentTimeMillis()).apply();
    }

    @Override
    protected void onDestroy() {
        if (guideAnim != null) {
            guideAnim.stopAnime();
        }
        try {
            // The call is wrapped so a failure to unregister cannot stop super.onDestroy.
            unregisterReceiver(userPresentReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        appUsageOpen = PermissionUtil.isAppUsageOpen(this);
    }

    private void initPatternView() {
        // attachToRoot true puts the layout inside patternLayout, so the pattern view is then
        // found within that container.
        LayoutInflater.from(this).inflate(R.layout.view_lock_pattern_applock_guide,
                patternLayout, true);
        patternView = patternLayout.findViewById(R.id.passwordPatternView);
        patternView.setPrefType(1);
        patternView.setTactileFeedbackEnabled(true);
        // Sets the grid to 3 cells per side.
        patternView.setSize(3);
        patternView.setVisibility(View.VISIBLE);
        patternView.setOnPatternListener(new PatternListener());
    }

    private void initPinView() {
        LayoutInflater.from(this).inflate(R.layout.view_lock_number_guide,
                pinLayout, true);
        passwordView = pinLayout.findViewById(R.id.passwordView);
        passwordView.setButtonTextColors(R.color.app_lock_guide_pattern);
        passwordView.setButtonBackgrounds(R.drawable.locker_number_background_guide);
        passwordDotText = pinLayout.findViewById(R.id.tv_password);
        passwordDotText.setPrefType(1);
        passwordDotText.setTextColor(getResources().getColor(R.color.app_lock_guide_pattern));
        passwordView.setTactileFeedbackEnabled(true);
        passwordView.setSwitchButtons(true);
        passwordView.setBackSpaceButtonBackground(R.drawable.ic_applock_del_guide);
        passwordView.setVisibility(View.VISIBLE);
        passwordView.setListener(new PasswordListener());
        passwordView.setPassword("");
        passwordDotText.setText("");
    }

    private void switchToPin() {
        if (patternView != null) {
            patternView.setVisibility(View.GONE);
        }
        passwordDotText.setVisibility(View.VISIBLE);
        passwordView.setVisibility(View.VISIBLE);
        passwordView.clearPassword();
        introduceText.setText(R.string.lock_set_unlock_pin);
        patternIntroAnimLayout.setVisibility(View.GONE);
        showPinButtons();
        // lockMode is updated last, after the PIN views are visible and cleared.
        lockMode = 1;
    }

    private void switchToPattern() {
        if (passwordDotText != null) {
            passwordDotText.setText("");
            passwordDotText.clearAnimation();
            passwordDotText.setVisibility(View.GONE);
        }
        if (passwordView != null) {
            passwordView.setVisibility(View.GONE);
        }
        patternView.setVisibility(View.VISIBLE);
        patternView.clearPattern();
        introduceText.setText(R.string.lock_set_unlock_pattern);
        patternIntroAnimLayout.setVisibility(View.VISIBLE);
        // The guide animation view is looked up and restarted on each switch to pattern mode;
        // onDestroy stops whichever instance was last assigned.
        guideAnim = findViewById(R.id.alg2);
        guideAnim.startAnima();
        showPatternButtons();
        lockMode = 0;
    }

    private void clearPinInput() {
        passwordView.clearPassword();
        passwordDotText.setText("");
    }

    private void onPinEntered() {
        String pin = passwordView.getPassword();
        // For example, a first entry of "1234" is stored, the input is cleared and the confirm
        // prompt is shown. A second "1234" completes the guide, while "1243" clears the input and
        // shows the mismatch text but keeps firstPin, so the user retries only the confirmation.
        if (TextUtils.isEmpty(firstPin)) {
            firstPin = pin;
            clearPinInput();
            showConfirmButtons();
            introduceText.setText(R.string.lock_password_confirm);
        } else {
            // 第二次设置密码，判断是否一致
            String secondPin = pin;
            if (firstPin.equals(secondPin)) {
                finishGuide(secondPin);
            } else {
                clearPinInput();
                introduceText.setText(R.string.lock_pin_not_match);
            }
        }
    }

    private void onPatternDrawn() {
        String detectedPattern = patternView.getPatternString();
        if (TextUtils.isEmpty(firstPattern)) {
            // A pattern string under 4 characters is rejected; the warning reverts to the set
            // prompt after 1000 ms, and firstPattern stays empty so the next draw counts as a
            // first entry again.
            if (detectedPattern.length() < 4) {
                introduceText.setText(R.string.lock_connect_4dots);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        introduceText.setText(R.string.lock_set_unlock_pattern);
                    }
                }, 1000);
            } else {
                firstPattern = detectedPattern;
                clearPattern();
                showConfirmButtons();
                introduceText.setText(R.string.lock_pattern_confirm);
            }
        } else {
            // 第二次设置密码，判断是否一致
            String secondPattern = detectedPattern;
            if (firstPattern.equals(secondPattern)) {
                finishGuide(secondPattern);
            } else {
                // On a mismatch only the drawing is cleared; firstPattern is kept, so the user
                // redraws just the confirmation.
                patternView.clearPattern();
                introduceText.setText(R.string.lock_pattern_not_match);
            }
        }
    }

    private void clearPattern() {
        patternView.clearPattern();
    }

    private void updatePinDisplay() {
        String input = passwordView.getPassword();
        // The display shows at most the first 4 characters; for example, input "12345" displays
        // "1234".
        if (input.length() > 4) {
            String firstFour = input.substring(0, 4);
            passwordDotText.setText(firstFour);
        } else {
            passwordDotText.setText(input);
        }
    }

    private void finishGuide(String password) {
        // apply writes asynchronously; the same mode value and secret are what LockActivity and
        // the lock views read later.
        prefs.edit()
                .putInt("locker_setting_locker_mode", lockMode)
                .putBoolean("stat_lock_skip_guide", true)
                .putString("locker_password", password)
                .apply();
        Intent intent = new Intent(this, AppLockMainActivity.class);
        // The "lock_guide" extra tells AppLockMainActivity it was opened at the end of the guide.
        intent.putExtra("lock_guide", true);
        startActivity(intent);
        // finish drops this step from the back stack once the secret is saved.
        finish();
    }

    /**
     * During confirmation only the reset button is visible, and the mode-switch buttons are
     * hidden.
     */
    private void showConfirmButtons() {
        resetButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        changeToPatternButton.setVisibility(View.GONE);
        changeToPinButton.setVisibility(View.GONE);
    }

    private void showPatternButtons() {
        resetButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        changeToPatternButton.setVisibility(View.GONE);
        changeToPinButton.setVisibility(View.VISIBLE);
    }

    private void showPinButtons() {
        resetButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        changeToPatternButton.setVisibility(View.VISIBLE);
        changeToPinButton.setVisibility(View.GONE);
    }

    /**
     * 密码输入回调
     */
    private class PasswordListener implements PasswordView.PasswordListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onNumberButton(String text) {
            // A non-empty argument refreshes the dots and sets the normal text colour, and an
            // argument of exactly 4 characters submits the PIN.
            if (text.length() > 0) {
                updatePinDisplay();
                passwordDotText.setTextColor(getResources()
                        .getColor(R.color.text_first_level_color));
            }
            if (text.length() == 4) {
                onPinEntered();
            }
        }

        @Override
        public void onOkButton() {

        }

        @Override
        public void onOkButtonLong() {

        }

        @Override
        public void onBackButton() {
            // Deleting one digit or all digits re-reads the password so the dots match the
            // remaining input.
            updatePinDisplay();
        }

        @Override
        public void onBackButtonLong() {
            updatePinDisplay();
        }
    }

    private class PatternListener implements PatternView.PatternListener {

        @Override
        public void onPatternStart() {
            introduceText.setText(R.string.lock_release_when_done);
        }

        @Override
        public void onPatternCellAdded() {

        }

        @Override
        public void onPatternDetected() {
            // The pattern is submitted when the user releases, running the same first-entry or
            // confirmation logic as the PIN path.
            onPatternDrawn();
        }

        @Override
        public void onPatternCleared() {

        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.back) {
            onBackPressed();
        } else if (vid == R.id.reset_button) {
            // Reset empties the stored first entry and re-enters the current mode, returning the
            // step to a first entry.
            if (lockMode == 0) {
                firstPattern = "";
                clearPattern();
                switchToPattern();
            } else if (lockMode == 1) {
                firstPin = "";
                clearPinInput();
                switchToPin();
            }
        } else if (vid == R.id.change_to_pin_button) {
            switchToPin();
        } else if (vid == R.id.change_to_pattern_button) {
            switchToPattern();
        }
    }
}
