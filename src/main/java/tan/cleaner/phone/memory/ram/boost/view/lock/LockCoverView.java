/*
 * Builds and runs a full-screen lock cover that asks for a four-digit PIN or a pattern and reports
 * the outcome to a LockViewListener. The constructor inflates the cover layout, wires its clicks
 * and back-key handling, and registers a local broadcast receiver, which release() later
 * unregisters. updateStyleKit() must run before showPatternView() or showPasswordView(), because
 * both read styleKit. Each of those inflates its input view into lionLockView on the first call
 * and reuses it afterwards. Both verify paths compare the input with the "locker_password"
 * preference. On a match they call unLock; otherwise they show a toast and call onErrorPass. The
 * settings menu offers password recovery by email, which posts an EmailResultEvent through
 * EventBus, and a lock-timing picker that saves its choice to preferences and posts a SortItem.
 */
package tan.cleaner.phone.memory.ram.boost.view.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.greenrobot.event.EventBus;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.event.SortItem;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;
import tan.cleaner.phone.memory.ram.boost.util.PasswordRecovery;
import tan.cleaner.phone.memory.ram.boost.util.PermissionUtil;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.h.lock.VibrateUtils;
import tan.cleaner.phone.memory.ram.boost.view.lock.style.LockStyle;
import tan.cleaner.phone.memory.ram.boost.view.lock.style.alpha.AlphaLockStyle;
import tan.cleaner.phone.memory.ram.boost.view.lock.style.beta.BetaLockStyle;

/**
 * The class is the click listener for every control wired in initCoverView and the key listener of
 * the cover view, so onClick dispatches by view id.
 */
public class LockCoverView implements View.OnClickListener, View.OnKeyListener {
    private LinearLayout lionLockView;
    private View coverView;
    private View rootLayout;
    private View topContent;
    private TextView toastText;
    private View settingLayout;
    private View sendEmailLayout;
    private View errorPasswordLayout;
    private TextView textError;

    private Context context;
    private SharedPreferences prefs;
    private LockViewListener lockViewListener;
    private Handler handler;
    /**
     * Both fade animations are shared and reused, and every caller sets a 200 ms duration before
     * starting one.
     */
    private AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
    private AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);

    private View strategyLayout;
    private View lockStrategyLayout;

    private BackActionListener backAction;

    /**
     * Holds the stream id that SoundPool.play returns in loadCompleteListener; stopAlarmSound
     * treats 0 as "nothing playing".
     */
    private int streamId;
    private int soundResId;
    private SoundPool soundPool;

    private Bitmap bitmap;
    private TextView textErrorTime;
    /**
     * While this is true, onKey returns true for the volume keys, so those presses are consumed.
     */
    private volatile boolean errorProtect;//是否是保护中
    private PasswordView passwordView;
    private PasswordDotText passwordDotText;
    private PatternView patternView;
    /**
     * Stays null until updateStyleKit runs, and both show*View methods dereference it.
     */
    private LockStyle styleKit;

    public LockCoverView(Context context) {
        this.context = context;
        // This preference file supplies the stored password, the recovery email and the locker
        // mode read throughout the class.
        prefs = SharedPrefsProvider.getLocalStatShared(this.context);
        // A Handler built with no argument binds to the constructing thread's looper, and
        // clearPatternTask is posted to it, so the constructor should run on the UI thread.
        handler = new Handler();
        initCoverView();
    }

    public View getLockerMainView() {
        return coverView;
    }

    private void initCoverView() {
        if (coverView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so getLockerMainView returns a detached view that its
            // owner has to attach.
            coverView = inflater.inflate(R.layout.layout_app_lock_cover_view, null);
            coverView.setFitsSystemWindows(false);
            // Focusable in touch mode, together with requestFocus below, so the cover view holds
            // focus and onKey receives the back key.
            coverView.setFocusableInTouchMode(true);
            rootLayout = coverView.findViewById(R.id.rl_root);
            lionLockView = coverView.findViewById(R.id.lock_lionlockview);
            coverView.findViewById(R.id.layout_app_lock_cover_more).setOnClickListener(this);
            coverView.findViewById(R.id.layout_retrieve).setOnClickListener(this);
            coverView.setOnClickListener(this);
            sendEmailLayout = coverView.findViewById(R.id.send_email_layout);

            strategyLayout = coverView.findViewById(R.id.change_lock_strategy_layout);
            strategyLayout.setOnClickListener(this);
            lockStrategyLayout = coverView.findViewById(R.id.ll_lock_strategy);
            lockStrategyLayout.setOnClickListener(this);
            coverView.findViewById(R.id.ll_change_lock_strategy).setOnClickListener(this);
            // Lets the layout draw under the status bar; setFitsSystemWindows(false) above keeps
            // it from adding inset padding.
            coverView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            topContent = coverView.findViewById(R.id.ll_top_content);
            toastText = coverView.findViewById(R.id.toast_email_addr_not_setup);
            settingLayout = coverView.findViewById(R.id.ll_setting);

            errorPasswordLayout = coverView.findViewById(R.id.layout_error_password);
            textErrorTime = coverView.findViewById(R.id.tv_error_protect_time);
            // The top banner appears only when overlay permission is missing, and only then is it
            // made clickable.
            boolean hasOverlayPermission = PermissionUtil.allowAlertWindowPermission(context);
            if (hasOverlayPermission) {
                topContent.setVisibility(View.GONE);
            } else {
                topContent.setVisibility(View.VISIBLE);
                topContent.setOnClickListener(this);
            }
            coverView.requestFocus();
            coverView.setOnKeyListener(this);
        }
        // Registered on each call, outside the inflation guard; release() is the matching
        // unregister.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("lock_out_call");
        intentFilter.addAction("lock_coming_call");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    /**
     * Field initializers run before the constructor body, so this receiver already exists when
     * initCoverView registers it; the same holds for clearPatternTask and loadCompleteListener.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("lock_out_call".equals(intent.getAction())) {

            } else if ("lock_coming_call".equals(intent.getAction())) {

            }
        }
    };

    /**
     * Takes the current digits from passwordView and compares them with the stored password. On a
     * mismatch it shows a toast, clears the typed digits and notifies the listener.
     */
    private void verifyPassword(boolean isForce) {
        String inputPass = passwordView.getPassword();
        String password = prefs.getString("locker_password", "");
        if (inputPass.equals(password)) {
            if (lockViewListener != null) {
                lockViewListener.unLock();
            }
        } else {
            showCustomToast(R.string.lock_invalid_password);
            passwordView.clearPassword();
            if (lockViewListener != null) {
                lockViewListener.onErrorPass();
            }
        }
    }

    /**
     * Caps what the dot field shows at four characters; for example, a buffer "12345" is displayed
     * as "1234".
     */
    private void updatePasswordDots() {
        String text = passwordView.getPassword();
        if (text.length() > 4) {
            text = text.substring(0, 4);
        }
        passwordDotText.setText(text);
    }

    /**
     * Runs when PatternView reports a finished pattern. The null check means a missing pattern
     * string counts as wrong.
     */
    private void verifyPattern() {
        //检查pattern
        String patternInput = patternView.getPatternString();
        String pattern = prefs.getString("locker_password", "");
        if (patternInput != null && patternInput.equals(pattern)) {
            if (lockViewListener != null) {
                lockViewListener.unLock();
            }
        } else {

            // Shows the wrong state right away and clears it 1500 ms later, unless onPatternStart
            // cancels the clear because a new attempt has begun.
            patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            patternView.invalidate();
            handler.postDelayed(clearPatternTask, 1500);
            showCustomToast(R.string.lock_invalid_pattern);
            if (lockViewListener != null) {
                lockViewListener.onErrorPass();
            }
        }
    }

    private Runnable clearPatternTask = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    /**
     * Switches the email panel to its in-progress state; updateRetrieveEmailView later replaces
     * the spinner with a result icon.
     */
    private void showEmailSending() {
        sendEmailLayout.setVisibility(View.VISIBLE);
        sendEmailLayout.findViewById(R.id.send_email_pb).setVisibility(View.VISIBLE);
        sendEmailLayout.findViewById(R.id.result_email_image1).setVisibility(View.GONE);
        sendEmailLayout.findViewById(R.id.result_email_image2).setVisibility(View.GONE);
        TextView textView = sendEmailLayout.findViewById(R.id.tv_send_email_status);
        textView.setText(R.string.lock_email_sending);
    }

    /**
     * Does the upload on a new thread so the UI thread is not blocked. The result goes back as an
     * EmailResultEvent, with status 0 for success and 1 for failure, posted from that worker
     * thread.
     */
    private void sendLockEmail() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String email = prefs.getString("clean_locker_email", "");
                int type = prefs.getInt("locker_setting_locker_mode", 0);
                // Maps locker mode 0 to type 2 and any other mode to 1; for example, mode 1 is
                // sent as 1.
                type = (type == 0 ? 2 : 1);
                String pass = prefs.getString("locker_password", "");
                if (PasswordRecovery.uploadLockEmail(context, email, pass, type)) {
                    EmailResultEvent event = new EmailResultEvent();
                    event.status = 0;
                    EventBus.getDefault().post(event);
                } else {
                    EmailResultEvent event = new EmailResultEvent();
                    event.status = 1;
                    EventBus.getDefault().post(event);
                }
            }
        }).start();
    }

    /**
     * Closes the menu first. It then sends only when an email address is saved; otherwise it shows
     * a hint toast.
     */
    private void retrieveByEmail() {
        if (settingLayout.getVisibility() == View.VISIBLE) {
            fadeOutAnimation.setDuration(200);
            settingLayout.startAnimation(fadeOutAnimation);
            settingLayout.setVisibility(View.GONE);
        }
        String email = prefs.getString("clean_locker_email", "");
        if (!TextUtils.isEmpty(email)) {
            showEmailSending();
            sendLockEmail();
        } else {
            showCustomToast(R.string.lock_setting_email_tips);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case that opens something also closes the settings menu with the shared 200 ms
        // fade.
        switch (v.getId()) {
            case R.id.layout_retrieve:
                retrieveByEmail();
                if (settingLayout.getVisibility() == View.VISIBLE) {
                    fadeOutAnimation.setDuration(200);
                    settingLayout.startAnimation(fadeOutAnimation);
                    settingLayout.setVisibility(View.GONE);
                }
                break;
            // The menu button toggles the settings menu, fading it in when gone and out when
            // visible.
            case R.id.layout_app_lock_cover_more:
                if (settingLayout.getVisibility() == View.GONE) {
                    fadeInAnimation.setDuration(200);
                    settingLayout.startAnimation(fadeInAnimation);
                    settingLayout.setVisibility(View.VISIBLE);
                } else {
                    fadeOutAnimation.setDuration(200);
                    settingLayout.startAnimation(fadeOutAnimation);
                    settingLayout.setVisibility(View.GONE);
                }
                break;
            // Checks permission again at tap time, in case it was granted meanwhile. This branch
            // calls lockViewListener without a null check, so a listener must be set before the
            // banner is shown.
            case R.id.ll_top_content:
                if (!PermissionUtil.allowAlertWindowPermission(context)) {
                    lockViewListener.hide();
                    PermissionUtil.openAppPremissionActivity(context);
                } else {
                    topContent.setVisibility(View.GONE);
                }
                break;
            // A click on the strategy overlay itself dismisses it; its rows and buttons get their
            // own listener in initStrategyView.
            case R.id.change_lock_strategy_layout:
                if (strategyLayout != null) {
                    strategyLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_change_lock_strategy:
                // Reloads the picker from preferences on every open, so an earlier unconfirmed
                // choice is dropped.
                strategyLayout.setVisibility(View.VISIBLE);
                initStrategyView();
                if (settingLayout.getVisibility() == View.VISIBLE) {
                    fadeOutAnimation.setDuration(200);
                    settingLayout.startAnimation(fadeOutAnimation);
                    settingLayout.setVisibility(View.GONE);
                }
                break;
            // Covers the cover view and ll_lock_strategy, so any tap there just closes an open
            // menu.
            default:
                if (settingLayout.getVisibility() == View.VISIBLE) {
                    fadeOutAnimation.setDuration(200);
                    settingLayout.startAnimation(fadeOutAnimation);
                    settingLayout.setVisibility(View.GONE);
                }
                break;
        }
    }


    /**
     * Back closes the top layer first: the email status panel, then the settings menu, then
     * backAction, or the home screen when no backAction is set.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // One back press sends a down and an up event; only the up acts.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (sendEmailLayout != null && sendEmailLayout.getVisibility() == View.VISIBLE) {
                sendEmailLayout.setVisibility(View.GONE);
            } else if (settingLayout.getVisibility() == View.VISIBLE) {
                fadeOutAnimation.setDuration(200);
                settingLayout.startAnimation(fadeOutAnimation);
                settingLayout.setVisibility(View.GONE);
            } else {
                if (backAction != null) {
                    backAction.onBackAction();
                } else {
                    // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, and
                    // starting an activity from a non-Activity context requires it.
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(home);
                }
            }
        }
        // Back is never consumed here, since it is not a volume key. A volume key is consumed only
        // during error protection; for example, errorProtect true with KEYCODE_VOLUME_UP returns
        // true.
        return errorProtect && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    /**
     * Exceptions from unregistering are swallowed, so a second call does not throw. The bitmap is
     * recycled only if it is set and not already recycled.
     */
    public void release() {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception e) {

        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Casts the layout background to AnimationDrawable. If it is some other drawable, the
     * ClassCastException is swallowed and only the visibility change has taken effect.
     */
    public void controlErrorProtectView(boolean show) {
        try {
            if (show) {
                errorPasswordLayout.setVisibility(View.VISIBLE);
                AnimationDrawable anim = (AnimationDrawable) errorPasswordLayout.getBackground();
                if (anim != null) {
                    anim.setEnterFadeDuration(500);
                    anim.setExitFadeDuration(500);
                    // Starts the animation only if it is idle, so repeated show calls do not
                    // restart it from the first frame.
                    if (!anim.isRunning()) {
                        anim.start();
                    }
                }
            } else {
                errorPasswordLayout.setVisibility(View.GONE);
                AnimationDrawable anim = (AnimationDrawable) errorPasswordLayout.getBackground();
                if (anim != null && anim.isRunning()) {
                    anim.stop();
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Each step has its own try, so a failure in one still lets the later steps run.
     */
    public void resetView() {
        try {
            stopAlarmSound();
        } catch (Exception e) {

        }
        try {
            AnimationDrawable anim = (AnimationDrawable) errorPasswordLayout.getBackground();
            if (anim != null && anim.isRunning()) {
                anim.stop();
            }
        } catch (Exception e) {

        }
        try {
            if (settingLayout.getVisibility() == View.VISIBLE) {
                fadeOutAnimation.setDuration(200);
                settingLayout.startAnimation(fadeOutAnimation);
                settingLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    public void setErrorProtect(boolean errorProtect) {
        this.errorProtect = errorProtect;
    }

    /**
     * Converts the number to its decimal string before formatting; for example, 30 becomes "30" in
     * the resource text.
     */
    public void setErrorProtectTime(int errorProtectTime) {
        try {
            textErrorTime
                    .setText(context.getString(R.string.lock_error_password_try_again_des, errorProtectTime + ""));
        } catch (Exception e) {
        }
    }

    public void setOnLockViewListener(LockViewListener listener) {
        this.lockViewListener = listener;
    }

    /**
     * Resolves the string resource and hands the text to the String overload.
     */
    public void showCustomToast(int msgId) {
        String text = context.getResources().getString(msgId);
        showCustomToast(text);
    }

    /**
     * Fades in over 150 ms, waits 3000 ms, then fades out over 150 ms. Null or empty text is
     * ignored and leaves the toast unchanged.
     */
    public void showCustomToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            toastText.setText(text);
            toastText.animate().alpha(1).setDuration(150).setStartDelay(0)
                    .setInterpolator(new DecelerateInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            toastText.animate().alpha(0).setStartDelay(3000).setDuration(150)
                                    .setInterpolator(new AccelerateInterpolator()).start();
                        }
                    }).start();
        }
    }

    /**
     * Connects PatternView callbacks to the pending clear task and to verifyPattern.
     */
    private class PatternListener implements PatternView.PatternListener {

        @Override
        public void onPatternStart() {
            // Cancels a wrong-pattern clear that is still pending, so it cannot erase the new
            // pattern being drawn.
            if (handler != null) {
                handler.removeCallbacks(clearPatternTask);
            }
        }

        @Override
        public void onPatternCleared() {

        }

        @Override
        public void onPatternCellAdded() {

        }

        @Override
        public void onPatternDetected() {
            verifyPattern();
        }
    }

    /**
     * Connects keypad callbacks to the dot display and to verifyPassword.
     */
    private class PasswordListener implements PasswordView.PasswordListener {

        @Override
        public void onOkButtonLong() {
            //忽略
        }

        @Override
        public void onNumberButton(String number) {
            if (number.length() > 0) {
                // The dots switch from their initial dim color to the primary text color once
                // there is any input.
                passwordDotText.setTextColor(context.getResources().getColor(R.color.text_first_level_color));
            }
            // Verification runs at exactly four characters, before the dots are redrawn. After a
            // wrong PIN the buffer is already cleared, so the dots redraw empty.
            if (number.length() == 4) {
                verifyPassword(true);
            }
            updatePasswordDots();
        }

        @Override
        public void onBackButton() {
            updatePasswordDots();
        }

        @Override
        public void onBackButtonLong() {
            updatePasswordDots();
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onOkButton() {
            //忽略
        }
    }

    /**
     * Carries the recovery result: 0 for success, 1 for failure, as set in sendLockEmail.
     */
    public static class EmailResultEvent {
        public int status = 0;
    }

    /**
     * The callbacks are unLock on a match, onErrorPass on a mismatch, and hide just before the
     * permission screen opens.
     */
    public interface LockViewListener {

        void unLock();

        void onErrorPass();

        void hide();
    }



    public void startRequestAd() {

    }



    /**
     * Pauses the stream only if loadCompleteListener has started one; any exception is swallowed.
     */
    public void stopAlarmSound() {
        try {
            if (streamId != 0 && soundPool != null) {
                soundPool.pause(streamId);
            }
        } catch (Exception e) {
        }
    }

    public void stopRequestAd() {

    }

    /**
     * Mode 1 selects AlphaLockStyle and any other value selects BetaLockStyle. The same preference
     * decides the type sent with the recovery email.
     */
    public void updateStyleKit() {
        SharedPreferences preferences = SharedPrefsProvider.getLocalStatShared(context);
        int kitId = preferences.getInt("locker_setting_locker_mode", 0);
        styleKit = (kitId == 1) ? new AlphaLockStyle() : new BetaLockStyle();
    }

    /**
     * Refreshes only the banner's visibility. The click listener is attached only in
     * initCoverView.
     */
    public void updateTopGuideContent() {
        boolean hasOverlayPermission = PermissionUtil.allowAlertWindowPermission(context);
        if (hasOverlayPermission) {
            topContent.setVisibility(View.GONE);
        } else {
            topContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plays soundResId at full volume on both channels, with priority 1, loop -1 (repeat until
     * stopped) and rate 1. It stores the stream id for stopAlarmSound.
     */
    private SoundPool.OnLoadCompleteListener loadCompleteListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            streamId = soundPool.play(soundResId, 1, 1, 1, -1, 1);
        }
    };



    /**
     * Hides the PIN views and clears their dots so no digits linger when the mode switches.
     */
    public void showPatternView() {
        if (passwordDotText != null) {
            passwordDotText.setText("");
            passwordDotText.clearAnimation();
            passwordDotText.setVisibility(View.GONE);
        }
        if (passwordView != null) {
            passwordView.setVisibility(View.GONE);
        }
        // Inflates into lionLockView and attaches on the first call only; setSize(3) gives the
        // pattern grid three cells per side.
        if (patternView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.view_lock_pattern_applock, lionLockView, true);

            patternView = lionLockView.findViewById(R.id.passwordPatternView);
            patternView.setPrefType(1);
            patternView.setSize(3);
            patternView.setVisibility(View.VISIBLE);
            patternView.setOnPatternListener(new PatternListener());
            patternView.clearPattern();
        }
        // Style, icons and vibration are reapplied on every call, so a new styleKit or vibration
        // setting takes effect.
        patternView.setTactileFeedbackEnabled(VibrateUtils.getVibrateStatus(context));
        patternView.setmUntouchedIconRes(styleKit.getNormalIcon(context));
        patternView.setmTouchedIconRes(styleKit.getSelectIcon(context));
        patternView.setmBitmapCircleRedRes(styleKit.getErrorIcon(context));
        // When "show_pattern" is false, the line color is set to translucent, which hides the
        // drawn trail.
        patternView.setmLineColorRes((SharedPrefsProvider.getLocalStatShared(context).getBoolean("show_pattern", true) ? styleKit.getNormalLine(context) : R.color.translucent));
        patternView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示密码输入部分
     */
    public void showPasswordView() {
        // Hides the pattern grid so only one input mode is visible at a time.
        if (patternView != null) {
            patternView.setVisibility(View.GONE);
        }
        // Inflates into lionLockView and attaches on the first call only; the password buffer and
        // dot text start empty.
        if (passwordView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.view_lock_number, lionLockView, true);
            passwordView = lionLockView.findViewById(R.id.passwordView);
            passwordDotText = lionLockView.findViewById(R.id.tv_password);
            passwordDotText.setPrefType(1);
            passwordDotText.setTextColor(context.getResources().getColor(R.color.text_level20));
            passwordView.setSwitchButtons(true);
            passwordView.setVisibility(View.VISIBLE);
            passwordView.setListener(new PasswordListener());
            passwordView.setPassword("");
            passwordDotText.setText("");
            passwordDotText.setVisibility(View.VISIBLE);
            passwordView.clearPassword();
        }
        // Colors, backgrounds and vibration are reapplied on every call, so style changes take
        // effect on later calls.
        passwordView.setButtonTextColors(styleKit.getPasswordTextColor(context));
        passwordView.setButtonBackgrounds(styleKit.getPasswordBgIcon(context));
        passwordView.setBackSpaceButtonBackground(styleKit.getPasswordBackSpaceDrawable(context));
        passwordView.setTactileFeedbackEnabled(VibrateUtils.getVibrateStatus(context));
        passwordView.setVisibility(View.VISIBLE);
        passwordDotText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the icon and name of the given package and clears any entered input.
     */
    public void updateLockView(String packageName) {
        //更新app info
        Drawable drawable = AppUtils2.getPackageIcon(context, packageName);
        //应用名称
        String name = AppUtils2.getNameByPackage(context, packageName);
        // Falls back to the platform default app icon when no icon can be loaded for the package.
        if (drawable != null) {
            ((ImageView) coverView.findViewById(R.id.iv_app_icon_bottom)).setImageDrawable(drawable);
        } else {
            ((ImageView) coverView.findViewById(R.id.iv_app_icon_bottom)).setImageResource(android.R.drawable.sym_def_app_icon);
        }
        // Falls back to the raw package name when no label is found.
        if (!TextUtils.isEmpty(name)) {
            ((TextView) coverView.findViewById(R.id.tv_app_name_bottom)).setText(name);
        } else {
            ((TextView) coverView.findViewById(R.id.tv_app_name_bottom)).setText(packageName);
        }

        // Each input view is null-checked, because only the modes shown so far have been inflated.
        if (passwordDotText != null) {
            passwordDotText.setText("");
            passwordDotText.clearAnimation();
        }
        if (passwordView != null) {
            passwordView.clearPassword();
        }
        if (patternView != null) {
            patternView.clearPattern();
        }
    }

    /**
     * Turns a status from an EmailResultEvent into the result UI, and hides the panel 3 seconds
     * later.
     */
    public void updateRetrieveEmailView(int status) {
        TextView textView = sendEmailLayout.findViewById(R.id.tv_send_email_status);
        String email = SharedPrefsProvider.getLocalStatShared(context).getString("clean_locker_email", "");
        try {
            sendEmailLayout.findViewById(R.id.send_email_pb).setVisibility(View.GONE);
            switch (status) {
                case 0:
                    sendEmailLayout.findViewById(R.id.result_email_image1).setVisibility(View.VISIBLE);
                    sendEmailLayout.findViewById(R.id.result_email_image2).setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(email)) {
                        // Masks a local part longer than two characters: the first two characters,
                        // six asterisks, then the text after '@'. For example, local part "abcd"
                        // and domain "host" give "ab******host". Shorter local parts are shown as
                        // they are.
                        String[] strs = email.split("@");
                        // An email without '@' has no strs[1]. The resulting
                        // ArrayIndexOutOfBoundsException is caught below and shows the failure
                        // state.
                        if (strs[0].length() > 2) {
                            StringBuffer stringBuffer = new StringBuffer().append(email.substring(0, 2)).append("******")
                                    .append(strs[1]);
                            email = String.format(context.getResources().getString(R.string.lock_send_email_ok), stringBuffer.toString());
                        } else {
                            email = String.format(context.getResources().getString(R.string.lock_send_email_ok), email);
                        }
                        // Html.fromHtml renders any markup in the formatted success string.
                        textView.setText(Html.fromHtml(email));
                    }
                    break;
                case 1:
                    sendEmailLayout.findViewById(R.id.result_email_image1).setVisibility(View.GONE);
                    sendEmailLayout.findViewById(R.id.result_email_image2).setVisibility(View.VISIBLE);
                    textView.setText(R.string.lock_send_email_fail);
                    break;
            }
            // This Handler binds to the calling thread's looper, so the method must run on a
            // looper thread such as the UI thread. Any status other than 0 or 1 only hides the
            // spinner before this delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendEmailLayout.setVisibility(View.GONE);
                }
            }, 3 * 1000);
        } catch (Exception e) {
            sendEmailLayout.findViewById(R.id.result_email_image1).setVisibility(View.GONE);
            sendEmailLayout.findViewById(R.id.result_email_image2).setVisibility(View.VISIBLE);
            textView.setText(R.string.lock_send_email_fail);
        }
    }

    /**
     * Marks the saved timing option and wires a listener that holds an unconfirmed choice.
     * Confirming saves the choice and announces it; cancelling discards it. A saved value outside
     * 0 to 4 leaves all icons unchanged.
     */
    private void initStrategyView() {
        final ImageView iv_after_screen_off = strategyLayout.findViewById(R.id.iv_after_screen_off);
        final ImageView iv_immediately = strategyLayout.findViewById(R.id.iv_immediately);
        final ImageView iv_30_sec = strategyLayout.findViewById(R.id.iv_30_sec);
        final ImageView iv_1_min = strategyLayout.findViewById(R.id.iv_1_min);
        final ImageView iv_5_min = strategyLayout.findViewById(R.id.iv_5_min);
        SharedPreferences preferences = SharedPrefsProvider.getLocalStatShared(context);
        int strategy = preferences.getInt("clean_locker_setting_strategy", 0);
        // 0: after screen off, 1: 5 min, 2: 1 min, 3: 30 sec, 4: immediately
        switch (strategy) {
            case 0:
                iv_after_screen_off.setImageResource(R.drawable.all_select);
                iv_immediately.setImageResource(R.drawable.none_select);
                iv_30_sec.setImageResource(R.drawable.none_select);
                iv_1_min.setImageResource(R.drawable.none_select);
                iv_5_min.setImageResource(R.drawable.none_select);
                break;
            case 2:
                iv_after_screen_off.setImageResource(R.drawable.none_select);
                iv_immediately.setImageResource(R.drawable.none_select);
                iv_30_sec.setImageResource(R.drawable.none_select);
                iv_1_min.setImageResource(R.drawable.all_select);
                iv_5_min.setImageResource(R.drawable.none_select);
                break;
            case 3:
                iv_after_screen_off.setImageResource(R.drawable.none_select);
                iv_immediately.setImageResource(R.drawable.none_select);
                iv_30_sec.setImageResource(R.drawable.all_select);
                iv_1_min.setImageResource(R.drawable.none_select);
                iv_5_min.setImageResource(R.drawable.none_select);
                break;
            case 1:
                iv_after_screen_off.setImageResource(R.drawable.none_select);
                iv_immediately.setImageResource(R.drawable.none_select);
                iv_30_sec.setImageResource(R.drawable.none_select);
                iv_1_min.setImageResource(R.drawable.none_select);
                iv_5_min.setImageResource(R.drawable.all_select);
                break;
            case 4:
                iv_after_screen_off.setImageResource(R.drawable.none_select);
                iv_immediately.setImageResource(R.drawable.all_select);
                iv_30_sec.setImageResource(R.drawable.none_select);
                iv_1_min.setImageResource(R.drawable.none_select);
                iv_5_min.setImageResource(R.drawable.none_select);
                break;
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            // Read when the listener is created, so every opening of the picker starts from the
            // saved value.
            int currentStrategy = SharedPrefsProvider.getLocalStatShared(context).getInt("clean_locker_setting_strategy", 0);

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_after_screen_off:
                        currentStrategy = 0;
                        iv_after_screen_off.setImageResource(R.drawable.all_select);
                        iv_immediately.setImageResource(R.drawable.none_select);
                        iv_30_sec.setImageResource(R.drawable.none_select);
                        iv_1_min.setImageResource(R.drawable.none_select);
                        iv_5_min.setImageResource(R.drawable.none_select);
                        break;
                    case R.id.ll_immediately:
                        currentStrategy = 4;
                        iv_after_screen_off.setImageResource(R.drawable.none_select);
                        iv_immediately.setImageResource(R.drawable.all_select);
                        iv_30_sec.setImageResource(R.drawable.none_select);
                        iv_1_min.setImageResource(R.drawable.none_select);
                        iv_5_min.setImageResource(R.drawable.none_select);
                        break;
                    case R.id.ll_30_sec:
                        currentStrategy = 3;
                        iv_after_screen_off.setImageResource(R.drawable.none_select);
                        iv_immediately.setImageResource(R.drawable.none_select);
                        iv_30_sec.setImageResource(R.drawable.all_select);
                        iv_1_min.setImageResource(R.drawable.none_select);
                        iv_5_min.setImageResource(R.drawable.none_select);
                        break;
                    case R.id.ll_1_min:
                        currentStrategy = 2;
                        iv_after_screen_off.setImageResource(R.drawable.none_select);
                        iv_immediately.setImageResource(R.drawable.none_select);
                        iv_30_sec.setImageResource(R.drawable.none_select);
                        iv_1_min.setImageResource(R.drawable.all_select);
                        iv_5_min.setImageResource(R.drawable.none_select);
                        break;
                    case R.id.ll_5_min:
                        currentStrategy = 1;
                        iv_after_screen_off.setImageResource(R.drawable.none_select);
                        iv_immediately.setImageResource(R.drawable.none_select);
                        iv_30_sec.setImageResource(R.drawable.none_select);
                        iv_1_min.setImageResource(R.drawable.none_select);
                        iv_5_min.setImageResource(R.drawable.all_select);
                        break;
                    case R.id.tv_dialog_positive:
                        SharedPreferences preferences = SharedPrefsProvider.getLocalStatShared(context);
                        // commit() writes synchronously before the overlay closes and the event is
                        // posted.
                        preferences.edit()
                                .putInt("clean_locker_setting_strategy",
                                        currentStrategy).commit();
                        strategyLayout.setVisibility(View.GONE);

                        // SortItem.position carries the chosen strategy code, using the numbering
                        // in the comment above the first switch.
                        SortItem item = new SortItem();
                        item.position = currentStrategy;
                        EventBus.getDefault().post(item);
                        break;
                    case R.id.tv_dialog_negative:
                        strategyLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        };
        strategyLayout.findViewById(R.id.tv_dialog_negative).setOnClickListener(onClickListener);
        strategyLayout.findViewById(R.id.tv_dialog_positive).setOnClickListener(onClickListener);
        strategyLayout.findViewById(R.id.ll_after_screen_off).setOnClickListener(onClickListener);
        strategyLayout.findViewById(R.id.ll_immediately).setOnClickListener(onClickListener);
        strategyLayout.findViewById(R.id.ll_30_sec).setOnClickListener(onClickListener);
        strategyLayout.findViewById(R.id.ll_1_min).setOnClickListener(onClickListener);
        strategyLayout.findViewById(R.id.ll_5_min).setOnClickListener(onClickListener);
    }


    /**
     * The try also absorbs failures from strategyLayout, which is looked up in initCoverView.
     */
    public void hideStrategySelectView() {
        try {
            if (strategyLayout.getVisibility() == View.VISIBLE) {
                strategyLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    public interface BackActionListener {
        void onBackAction();
    }

    /**
     * With no listener set, back on the bare cover opens the home screen.
     */
    public void setOnBackAction(BackActionListener listener) {
        this.backAction = listener;
    }
}
