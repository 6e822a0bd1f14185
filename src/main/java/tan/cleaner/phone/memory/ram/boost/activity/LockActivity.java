/*
 * Shows a full-screen lock cover over a locked app, whose package name arrives in the "pkg" intent
 * extra, and closes once the user unlocks. A LockCoverView is built into the content frame. Each
 * resume posts an ItemInfo event for the package, picks PIN or pattern input from the stored lock
 * mode, and refreshes the view. The view's listener decides the outcome: unlocking posts an
 * AppItem event and finishes. Repeated wrong entries start a 10-second countdown animator that
 * blocks entry, and the resumed flag keeps its callbacks from touching the view while the activity
 * is paused.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import de.greenrobot.event.EventBus;
import tan.cleaner.phone.memory.ram.boost.CleanApplication;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.event.AppItem;
import tan.cleaner.phone.memory.ram.boost.event.ItemInfo;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.view.lock.LockCoverView;

public class LockActivity extends BaseActivity {
    public ActivityHandler handler;
    private LockCoverView lockView;
    private String lockedPackage;
    private FrameLayout contentLayout;
    /**
     * True only between onResume and onPause; every animator callback checks it before touching
     * lockView, and it is volatile so every thread reads the current value.
     */
    private volatile boolean resumed;
    /**
     * Counts wrong entries since the last success; reset to 0 on unlock and when the countdown
     * ends or is cancelled, so each lockout needs the full threshold again.
     */
    private int errorCount;
    /**
     * True while the countdown runs; onResume reads it to restore the protect overlay after the
     * activity was paused mid-countdown.
     */
    private volatile boolean inErrorProtect;
    /**
     * Created on the first time the threshold is reached and then reused for later lockouts.
     */
    private ValueAnimator errorProtectAnimator;

    private LockCoverView.LockViewListener lockListener = new LockCoverView.LockViewListener() {
        @Override
        public void hide() {
            finish();
        }

        @Override
        public void unLock() {
            errorCount = 0;
            // 当前应用已解锁，发送消息标记为解锁状态
            AppItem appItem = new AppItem();
            appItem.title = lockedPackage;
            EventBus.getDefault().post(appItem);
            // When the locked package is this app itself, the application object also records that
            // it has been unlocked.
            if (getPackageName().equals(lockedPackage)) {
                ((CleanApplication) getApplication()).setUnLockedSelf(true);
            }
            finish();
        }

        @Override
        public void onErrorPass() {
            errorCount++;
            // The threshold comes from the "alarm_enter_times" preference and defaults to 5, so by
            // default the fifth wrong entry in a row starts the countdown.
            int errorTimes = SharedPrefsProvider.getLocalStatShared(LockActivity.this).getInt("alarm_enter_times", 5);
            if (errorCount >= errorTimes) {
                if (errorProtectAnimator == null) {
                    // The animator counts 10 down to 0 linearly over 10,000 ms, so its value is
                    // the seconds remaining; for example, 4 s in, the value is 6.
                    errorProtectAnimator = ValueAnimator.ofInt(10, 0);
                    errorProtectAnimator.setInterpolator(new LinearInterpolator());
                    errorProtectAnimator.setDuration(10 * 1000);
                    errorProtectAnimator.addUpdateListener(errorProtectUpdateListener);
                    errorProtectAnimator.addListener(errorProtectAnimatorListener);
                }
                // Errors made during a countdown still reach this point because errorCount is not
                // reset until the end; the isStarted check keeps them from restarting or
                // lengthening the countdown.
                if (!errorProtectAnimator.isStarted()) {
                    errorProtectAnimator.start();
                }
            }
        }
    };

    private AnimatorListenerAdapter errorProtectAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // The flag is set even when paused, so the overlay can be shown on the next resume.
            inErrorProtect = true;
            if (resumed && lockView != null) {
                lockView.controlErrorProtectView(inErrorProtect);
                lockView.setErrorProtect(inErrorProtect);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            inErrorProtect = false;
            errorCount = 0;
            if (resumed && lockView != null) {
                lockView.controlErrorProtectView(inErrorProtect);
                // The alarm sound is stopped only when resumed.
                lockView.stopAlarmSound();
                lockView.setErrorProtect(inErrorProtect);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            inErrorProtect = false;
            errorCount = 0;
            if (resumed && lockView != null) {
                lockView.controlErrorProtectView(inErrorProtect);
                lockView.stopAlarmSound();
                lockView.setErrorProtect(inErrorProtect);
            }
        }
    };

    private ValueAnimator.AnimatorUpdateListener errorProtectUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // ofInt makes getAnimatedValue an Integer, so the cast unboxes the remaining seconds
            // for the label.
            if (inErrorProtect && resumed && lockView != null) {
                int remainingSeconds = (int) animation.getAnimatedValue();
                lockView.setErrorProtectTime(remainingSeconds);
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent; if the new intent lacks "pkg",
        // the previous package stays locked.
        setIntent(intent);
        if (getIntent().hasExtra("pkg")) {
            lockedPackage = getIntent().getStringExtra("pkg");
        }
    }

    /**
     * The empty override swallows the back key, so it cannot dismiss the lock cover.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The handler holds the activity only through a WeakReference, so a queued message does not
     * keep it reachable.
     */
    public static class ActivityHandler extends Handler {
        private WeakReference<LockActivity> activityRef;

        ActivityHandler(LockActivity activity) {
            activityRef = new WeakReference<LockActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        if (getIntent().hasExtra("pkg")) {
            lockedPackage = getIntent().getStringExtra("pkg");
        }
        initViews();
        // This registers onEventMainThread for EmailResultEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        contentLayout = findViewById(R.id.fr_content);
        // init lock view
        lockView = new LockCoverView(this);
        lockView.setOnLockViewListener(lockListener);
        contentLayout.addView(lockView.getLockerMainView());
        handler = new ActivityHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        resumed = true;
        // 发送消息，标记为锁屏状态
        ItemInfo itemInfo = new ItemInfo();
        itemInfo.label = lockedPackage;
        EventBus.getDefault().post(itemInfo);
        lockView.updateStyleKit();
        lockView.updateTopGuideContent();

        // Mode 1 shows PIN entry and 0 shows pattern entry; any other value leaves whichever input
        // the view already had.
        int lockMode = SharedPrefsProvider.getLocalStatShared(LockActivity.this).getInt("locker_setting_locker_mode", 0);
        if (1 == lockMode) {
            lockView.showPasswordView();
        } else if (lockMode == 0) {
            lockView.showPatternView();
        }
        lockView.updateLockView(lockedPackage);
        // This is posted to the view's queue so it runs after the current layout, re-showing the
        // protect overlay if a countdown began earlier.
        lockView.getLockerMainView().post(new Runnable() {
            @Override
            public void run() {
                lockView.controlErrorProtectView(inErrorProtect);
            }
        });
        // 设置返回按钮的操作
        if (lockedPackage != null && !TextUtils.isEmpty(lockedPackage) && lockedPackage.equals(getPackageName())) {
            lockView.setOnBackAction(new LockCoverView.BackActionListener() {
                @Override
                public void onBackAction() {
                    finish();
                    Intent intent = new Intent(LockActivity.this, MainActivity2.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        } else {
            lockView.setOnBackAction(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared before resetView so animator updates stop writing into the view
        // being reset.
        resumed = false;
        // 清空界面数据
        lockView.resetView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions from unregistering and releasing are swallowed so onDestroy always completes.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
        try {
            lockView.release();
        } catch (Exception e) {
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Calling this right after super.finish applies the fade to the closing transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * EventBus delivers EmailResultEvent here on the main thread, and its status is forwarded to
     * the retrieve-email view.
     */
    public void onEventMainThread(LockCoverView.EmailResultEvent event) {
        lockView.updateRetrieveEmailView(event.status);
    }
}
