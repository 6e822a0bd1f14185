/*
 * Lets the user set a new app-lock secret as either a pattern or a four-digit PIN, each entered
 * twice before it is stored. initViews inflates both input views into their containers and starts
 * in pattern mode, and the change buttons flip lockMode between 0 (pattern) and 1 (PIN) and swap
 * which view is visible. The two listener classes forward input events to onPinEntered and
 * onPatternEntered, which keep the first entry in firstPin or firstPattern and compare the second
 * against it. On a match, savePassword writes the mode and secret to the shared preferences and
 * shows the result view, whose button closes the activity.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.view.lock.PasswordDotText;
import tan.cleaner.phone.memory.ram.boost.view.lock.PasswordView;
import tan.cleaner.phone.memory.ram.boost.view.lock.PatternView;

/**
 * Modify password for app lock, support both pin and pattern.
 *
 */

public class ApplockModifyPasswordActivity extends LockGateActivity implements View.OnClickListener {

  private LinearLayout pinLayout;

  private PasswordView passwordView;
  private PasswordDotText passwordDotText;
  private TextView nextButton;
  private TextView resetButton;
  private TextView changeToPatternButton;
  private TextView changeToPinButton;

  private LinearLayout patternLayout;
  private PatternView patternView;
  private TextView introText;
  private LinearLayout introLayout;
  private View resultView;
  private View resultButton;
  /**
   * An empty string means the first entry is still awaited; once set, the next complete entry is
   * checked against it, and only the reset button empties these again.
   */
  private String firstPin = "";
  private String firstPattern = "";

  /**
   * 0 selects pattern mode and 1 selects PIN mode; savePassword stores this value, so it must
   * match the view on screen when the secret is confirmed.
   */
  private int lockMode = 0;

  private void initViews() {
    findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    nextButton = findViewById(R.id.next_button);
    resetButton = findViewById(R.id.reset_button);
    changeToPatternButton = findViewById(R.id.change_to_pattern_button);
    changeToPinButton = findViewById(R.id.change_to_pin_button);
    pinLayout = findViewById(R.id.input_pwd_layout);
    patternLayout = findViewById(R.id.input_pattern_layout);
    introLayout = findViewById(R.id.introduce_layout);
    introText = findViewById(R.id.introduce_text);
    resultView = findViewById(R.id.locker_result_view);
    resultView.setVisibility(View.GONE);
    resultButton = findViewById(R.id.btn_result);
    nextButton.setOnClickListener(this);
    resetButton.setOnClickListener(this);
    changeToPinButton.setOnClickListener(this);
    changeToPatternButton.setOnClickListener(this);

    // Both input views are built before switchToPatternMode runs, because that method uses
    // patternView without a null check.
    setupPinView();
    setupPatternView();
    // The screen opens in pattern mode with lockMode 0.
    switchToPatternMode();
  }

  private void savePassword(String password) {
    // commit writes synchronously, so the mode and secret are stored before the result view offers
    // to close the screen.
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("locker_setting_locker_mode", lockMode)
        .putString("locker_password", password)
        .commit();
    showResultView();
  }

  /**
   * Inflates the pattern layout into patternLayout and routes finished drawings to
   * PatternListener.
   */
  private void setupPatternView() {
    LayoutInflater inflater = LayoutInflater.from(this);
    inflater.inflate(R.layout.view_lock_pattern_applock_guide, patternLayout, true);
    patternView = patternLayout.findViewById(R.id.passwordPatternView);
    patternView.setPrefType(1);
    patternView.setTactileFeedbackEnabled(true);
    patternView.setSize(3);
    patternView.setVisibility(View.VISIBLE);
    patternView.setOnPatternListener(new PatternListener());
  }

  /**
   * Inflates the number pad layout into pinLayout, styles its keys and dot text, and starts with
   * empty input; PasswordListener receives each key press.
   */
  private void setupPinView() {
    LayoutInflater inflater = LayoutInflater.from(this);
    inflater.inflate(R.layout.view_lock_number_guide, pinLayout, true);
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

  /**
   * Hides the pattern view, shows the pad with empty input and sets lockMode to 1; firstPin is
   * left as it is, so callers that want a fresh entry clear it first.
   */
  private void switchToPinMode() {
    if (patternView != null) {
      patternView.setVisibility(View.GONE);
    }
    passwordDotText.setVisibility(View.VISIBLE);
    passwordView.setVisibility(View.VISIBLE);
    passwordView.clearPassword();
    introText.setText(R.string.lock_set_unlock_pin);
    showPinModeButtons();
    lockMode = 1;
  }

  /**
   * The null checks let this run even if the PIN views were never built; patternView has no such
   * guard.
   */
  private void switchToPatternMode() {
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
    introText.setText(R.string.lock_set_unlock_pattern);
    showPatternModeButtons();
    lockMode = 0;
  }

  private void clearPinInput() {
    passwordView.clearPassword();
    passwordDotText.setText("");
  }

  /**
   * Called once four digits are typed. On the first pass it stores the PIN, clears the pad and
   * asks for confirmation, hiding the mode switch buttons so the mode cannot change mid-entry. On
   * the second pass a match saves, while a mismatch clears the pad but keeps firstPin, so the user
   * retries only the confirmation: 1234 then 1243 shows the mismatch text and waits for 1234
   * again.
   */
  private void onPinEntered() {
    String pin = passwordView.getPassword();
    if (TextUtils.isEmpty(firstPin)) {
      firstPin = pin;
      clearPinInput();
      showResetButtons();
      introText.setText(R.string.lock_password_confirm);
    } else {
      if (firstPin.equals(pin)) {
        savePassword(pin);
      } else {
        clearPinInput();
        introText.setText(R.string.lock_pin_not_match);
      }
    }
  }

  private void onPatternEntered() {
    String pattern = patternView.getPatternString();
    if (TextUtils.isEmpty(firstPattern)) {
      // A first pattern shorter than four characters is rejected; the warning stays for 1000 ms,
      // then the normal prompt returns and the drawing is cleared, leaving firstPattern empty.
      if (pattern.length() < 4) {
        introText.setText(R.string.lock_connect_4dots);
        (new Handler()).postDelayed(new Runnable() {
          public void run() {
            introText.setText(R.string.lock_set_unlock_pattern);
            clearPattern();
          }
        }, 1000);
      } else {
        firstPattern = pattern;
        clearPattern();
        showResetButtons();
        introText.setText(R.string.lock_pattern_confirm);
      }
    } else {
      // The confirming pattern has no length check because it can only match a first pattern that
      // already passed that check.
      if (firstPattern.equals(pattern)) {
        savePassword(pattern);
      } else {
        clearPattern();
        introText.setText(R.string.lock_pattern_not_match);
      }
    }
  }

  private void clearPattern() {
    patternView.clearPattern();
  }

  /**
   * Shows at most the first four characters of the typed PIN, so 12345 displays as 1234.
   */
  private void updatePinDisplay() {
    String displyText = passwordView.getPassword();
    if (displyText.length() > 4) {
      displyText = displyText.substring(0, 4);
    }
    passwordDotText.setText(displyText);
  }

  private void showResultView() {
    resultView.setVisibility(View.VISIBLE);
    resultButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
  }

  /**
   * Once a first entry is held, only reset is offered, so the mode cannot be switched with a
   * half-set secret.
   */
  private void showResetButtons() {
    resetButton.setVisibility(View.VISIBLE);
    nextButton.setVisibility(View.GONE);
    changeToPatternButton.setVisibility(View.GONE);
    changeToPinButton.setVisibility(View.GONE);
  }

  private void showPatternModeButtons() {
    resetButton.setVisibility(View.GONE);
    nextButton.setVisibility(View.GONE);
    changeToPatternButton.setVisibility(View.GONE);
    changeToPinButton.setVisibility(View.VISIBLE);
  }

  private void showPinModeButtons() {
    resetButton.setVisibility(View.GONE);
    nextButton.setVisibility(View.GONE);
    changeToPatternButton.setVisibility(View.VISIBLE);
    changeToPinButton.setVisibility(View.GONE);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_applock_modify_password);

    prefs = SharedPrefsProvider.getLocalStatShared(this);
    initViews();
  }

  /**
   * Assigned in onCreate before initViews; savePassword relies on it being set.
   */
  private SharedPreferences prefs = null;

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  @Override protected void onResume() {
    super.onResume();

  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.change_to_pin_button:
        switchToPinMode();
        break;
      // In pattern mode this case has no break, so it falls through into the
      // change_to_pattern_button case, where switchToPatternMode clears the drawing and restores
      // the prompt and buttons. In PIN mode it clears firstPin and the pad, then re-enters PIN
      // mode to reset the prompt.
      case R.id.reset_button:
        if (lockMode == 0) {
          firstPattern = "";
          clearPattern();
        } else if (lockMode == 1) {
          firstPin = "";
          clearPinInput();
          switchToPinMode();
          break;
        } else {
          break;
        }
      case R.id.change_to_pattern_button:
        switchToPatternMode();
        break;
    }
  }

  private class PasswordListener implements PasswordView.PasswordListener {
    public void onStart() {
    }

    public void onOkButton() {
      // ok button
    }

    public void onOkButtonLong() {
      // ok button long click
    }

    /**
     * password is the pad's current input; the first key press switches the dots to the normal
     * text colour, and reaching exactly four characters submits the entry.
     */
    public void onNumberButton(String password) {
      if (password.length() > 0) {
        updatePinDisplay();
        passwordDotText.setTextColor(getResources().getColor(R.color.text_first_level_color));
      }
      if (password.length() == 4) {// all four digits entered
        onPinEntered();
      }
    }

    /**
     * Backspace only refreshes the dots, which updatePinDisplay rebuilds from the pad's current
     * input.
     */
    public void onBackButton() {
      updatePinDisplay();
    }

    public void onBackButtonLong() {
      updatePinDisplay();
    }
  }

  private class PatternListener implements PatternView.PatternListener {
    /**
     * Replaces any previous prompt, including a mismatch message, while the user draws.
     */
    public void onPatternStart() {
      introText.setText(R.string.lock_release_when_done);
    }

    public void onPatternCleared() {
    }

    public void onPatternCellAdded() {
    }

    /**
     * A finished drawing is handed to onPatternEntered for the length and match checks.
     */
    public void onPatternDetected() {
      onPatternEntered();
    }
  }
}
