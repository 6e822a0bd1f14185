/*
 * Runs a memory boost: it gathers running apps, kills their background processes and animates
 * their icons before opening ResultActivity. startBoost first checks canBoost, and if a boost ran
 * within the last two minutes it goes straight to the result. Below Android O, a worker thread
 * scans running processes and services through addBoostPackage, which filters and kills each
 * package and posts its icon to the main-thread handler. On O and later the list comes from
 * AppSorter's battery-draining apps, and no process is killed. Either way message 1 starts the
 * finish animation after about 12 seconds, and its chained animators end in openResult.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tan.cleaner.phone.memory.ram.boost.CleanApplication;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.ads.FeedAdManager;
import tan.cleaner.phone.memory.ram.boost.model.bean.AppBean;
import tan.cleaner.phone.memory.ram.boost.util.AppSorter;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils;
import tan.cleaner.phone.memory.ram.boost.util.MainPreferences;
import tan.cleaner.phone.memory.ram.boost.view.ScanBitmapView;
import tan.cleaner.phone.memory.ram.boost.view.StormView;

public class DeviceBoostActivity extends BaseActivity implements View.OnClickListener {
    private String tag = "DeviceBoostActivity";
    ScanBitmapView scanView;
    TextView appNumText;
    StormView stormView;
    ImageView ivStorm;
    ImageView ivBack;
    ImageView ivRunLoading;
    ImageView ivCleanLoading;
    LinearLayout llClean;
    List<String> whiteList;
    PackageManager packageManager;
    ActivityManager activityManager;
    /**
     * Packages accepted in this run, used for de-duplication and for the counter; the scan thread
     * writes it and showAppIcon reads it on the main thread.
     */
    List<String> boostPackages = new ArrayList<>();
    long randomAppCount;
    private ValueAnimator scanAnimator;
    private ValueAnimator finishAnimator;

    /**
     * Bound to the main looper, since the field is initialised while the activity is constructed.
     * Message 1 starts the finish animation, 3 carries a package name whose icon is added, and 2
     * opens the result without animating.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    DeviceBoostActivity.this.startFinishAnimation();
                    break;
                }
                case 3: {
                    String packageName = (String) msg.obj;
                    Drawable drawable = AppUtils.getNewAppIcon(DeviceBoostActivity.this, packageName);
                    showAppIcon(drawable);
                    break;
                }
                case 2: {
                    DeviceBoostActivity.this.openResult(false);
                    break;
                }

                default:
                    break;
            }

            return true;
        }
    });

    /**
     * Caches the ad under ResultActivity's simple name for the result screen to show.
     */
    private FeedAdManager.EmptyFeedAdCallback adListener = new FeedAdManager.EmptyFeedAdCallback() {
        @Override
        public void onTTNative(TTFeedAd ttFeedAd) {
            super.onTTNative(ttFeedAd);
            // Kept even when this screen is finishing, since it is meant for the result screen.
            if (DeviceBoostActivity.this == null) {
                return;
            }
            CleanApplication application = (CleanApplication)getApplication();
            application.putAdCache(ResultActivity.class.getSimpleName(), ttFeedAd);
        }

    };

    private void initViews() {
        scanView = findViewById(R.id.sbv_scan);
        // measure(0, 0) gives scanView a measured height before the first layout;
        // startFinishAnimation uses that height as the storm icon's travel distance.
        scanView.measure(0, 0);
        appNumText = findViewById(R.id.tv_app_num);
        stormView = findViewById(R.id.stormView);
        ivStorm = findViewById(R.id.iv_storm);
        ivBack = findViewById(R.id.iv_back);
        ivRunLoading = findViewById(R.id.iv_run_loading);
        ivCleanLoading = findViewById(R.id.iv_clean_loading);
        llClean = findViewById(R.id.ll_clean);
        ivBack.setOnClickListener(this);
        // Both loading icons spin until startFinishAnimation and its end listener clear them and
        // set the finish image.
        findViewById(R.id.iv_run_loading).startAnimation(AnimationUtils.loadAnimation(this, R.anim.item_loading));
        findViewById(R.id.iv_clean_loading).startAnimation(AnimationUtils.loadAnimation(this, R.anim.item_loading));
    }


    /**
     * Runs on the main thread through message 3; the counter shows the list size when the message
     * is handled, which may already include later packages.
     */
    private void showAppIcon(Drawable drawable) {
        appNumText.setText(boostPackages.size()+"");
        scanView.addIcon(AppUtils.drawableToBitmap(drawable));
    }


    /**
     * Drops empty names, process names with a colon (Android names secondary processes
     * package:suffix), whitelisted packages, names that are not installed packages, apps with an
     * empty label, and duplicates. Each package that passes is recorded, added to the storm view
     * and posted for its icon, and its background processes are killed.
     */
    private void addBoostPackage(String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return;
        }

        if (packageName.contains(":")) {
            return;
        }

        if(whiteList.contains(packageName)){
            return;
        }

        String label;
        ApplicationInfo info;
        try {
            // A name with no installed package behind it, such as a system process name, stops
            // here.
            info = packageManager.getApplicationInfo(packageName, 0);
            label = "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // A failed label load leaves the label empty, which drops the package at the next check.
        try {
            label = info.loadLabel(packageManager).toString();
        } catch (Exception e) {
        }

        if (label != null && label.length() > 0) {
            if (boostPackages.contains(packageName)) {
                return;
            }

            if (activityManager == null) {
                activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            }

            if (activityManager != null && packageName != null) {
                if (boostPackages == null) {
                    boostPackages = new ArrayList();
                }

                boostPackages.add(packageName);
                stormView.add(packageName);
                // Icon loading is sent to the main thread as message 3, because below Android O
                // this method runs on the scan thread.
                this.handler.obtainMessage(3, packageName).sendToTarget();

                try {
                    // Killing is best effort: an exception is logged, and the package stays
                    // counted and shown.
                    activityManager.killBackgroundProcesses(packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Returns early once finishing, so a second trigger (message 2 or an animation end) opens only
     * one result screen. It stamps the time that canBoost compares against, then replaces this
     * screen with ResultActivity with no transition animation.
     */
    private void openResult(boolean fromScan) {
        if (isFinishing()) {
            return;
        }
        MainPreferences.getInstance().putLong("device_boost_last_time_long", System.currentTimeMillis());

        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("from", DeviceBoostActivity.class.getSimpleName());
        startActivity(intent);
        finish();

        this.overridePendingTransition(0, 0);
    }

    private void startBoost() {
        whiteList = AppUtils.getBoostWhiteList(this);
        packageManager = getPackageManager();
        activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        if (!canBoost()) {
            // The 1 ms delay runs openResult from the handler after onCreate has returned, not
            // from inside it.
            handler.sendEmptyMessageDelayed(2, 1);
        } else {
            randomAppCount = new Random().nextInt(300) + 50;
            // From Android O on, icons come from the battery-draining group of AppSorter instead
            // of running processes, and the finish step gets a fixed 12-second delay.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                handler.sendEmptyMessageDelayed(1, 12000);
                List<AppBean> drainingApps = AppSorter.willPowerConsumptionApp(this).get(this.getString(R.string.battery_draining_apps));
                for (AppBean app : drainingApps) {
                    stormView.add(app.getPackageName());
                    Drawable icon = AppUtils.getNewAppIcon(this, app.getPackageName());
                    scanView.addIcon(AppUtils.drawableToNewBitmap(icon));
                }
            } else {
                startScanThread();
            }
        }
    }


    /**
     * Runs the blocking process and service queries off the main thread, then times message 1 so
     * the whole phase lasts at least 12 seconds. A 3-second scan waits another 9 seconds; a
     * 13-second scan sends it at once.
     */
    private void startScanThread() {
        new Thread() {
            public void run() {
                long currentTimeMillis = System.currentTimeMillis();
                collectRunningApps();
                long timeGap = System.currentTimeMillis() - currentTimeMillis;
                // 扫描至少持续 12 秒后再进入完成动画
                if (timeGap >= 12000) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessageDelayed(1, 12000 - timeGap);
                }
            }
        }.start();
    }

    /**
     * True when more than 120,000 ms have passed since the stored boost time. With nothing stored
     * the default of 0 makes it true; a boost stamped 90 seconds ago makes it false.
     */
    public static boolean canBoost() {
        return System.currentTimeMillis() - MainPreferences.getInstance().getLong("device_boost_last_time_long", 0) > 120000;
    }

    /**
     * Scans running processes first, then running services; addBoostPackage's duplicate check
     * counts a package found in both lists only once.
     */
    private void collectRunningApps() {
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

        int i;
        String packageName;
        for (i = 0; i < processes.size(); ++i) {
            packageName = (processes.get(i)).processName.toString();
            this.addBoostPackage(packageName);
        }

        // Integer.MAX_VALUE as the limit asks for every running service the platform reports.
        List services = this.activityManager.getRunningServices(Integer.MAX_VALUE);

        for (i = 0; i < services.size(); ++i) {
            packageName = ((ActivityManager.RunningServiceInfo) services.get(i)).service.getPackageName();
            this.addBoostPackage(packageName);
        }

    }


    private void startFinishAnimation() {
        // Below O with nothing found, the animations are skipped and the result opens; on O and
        // later it always animates.
        if (this.boostPackages.size() <= 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.handler.sendEmptyMessage(2);
        } else {
            this.scanView.setVisibility(View.INVISIBLE);
            this.ivStorm.setVisibility(View.VISIBLE);
            this.ivRunLoading.clearAnimation();
            this.ivRunLoading.setImageResource(R.drawable.ico_finish);
            this.llClean.setVisibility(View.VISIBLE);
            this.findViewById(R.id.line2).setVisibility(View.VISIBLE);
            // The rise distance is the scan view's measured height, for example 600 px moves the
            // storm icon to translationY -600 over 500 ms; it is built before scanAnimator starts
            // because scanAnimator's end listener starts it.
            this.finishAnimator = ObjectAnimator.ofFloat(this.ivStorm, "translationY", new float[]{0.0F, -this.scanView.getMeasuredHeight()});
            this.finishAnimator.setInterpolator(new LinearInterpolator());
            this.finishAnimator.setDuration(500L);
            this.finishAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                    DeviceBoostActivity.this.ivCleanLoading.clearAnimation();
                    DeviceBoostActivity.this.ivCleanLoading.setImageResource(R.drawable.ico_finish);
                    DeviceBoostActivity.this.openResult(true);
                }

                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {
                }
            });
            // A 4-second bob, 50 px down and back, that starts the storm view's own animation and
            // hands over to finishAnimator when it ends.
            this.scanAnimator = ObjectAnimator.ofFloat(this.ivStorm, "translationY", new float[]{0.0F, 50.0F, 0.0F});
            this.scanAnimator.setInterpolator(new LinearInterpolator());
            this.scanAnimator.setDuration(4000L);
            this.scanAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                    DeviceBoostActivity.this.stormView.starAnim();
                }

                public void onAnimationEnd(Animator animation) {
                    DeviceBoostActivity.this.finishAnimator.start();
                }

                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {
                }
            });
            this.scanAnimator.start();
        }
    }

    private void loadAd() {
        FeedAdManager.AdRequest mAdRequest = new FeedAdManager.AdRequest(this, "SAVE_RESULT", true, adListener);
        FeedAdManager.initInstance(this.getApplication()).requestAd(mAdRequest);
    }

    /**
     * Back is ignored for the whole boost, and the back icon calls this too, so the screen closes
     * only through openResult.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_boost);
        initViews();
        startBoost();
        loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued steps would otherwise run the finish animation and open the result page later.
        handler.removeCallbacksAndMessages(null);
        scanView.stopAnim();
        // Listeners go first, since cancel still calls onAnimationEnd, which starts the next step.
        if (scanAnimator != null && scanAnimator.isRunning()) {
            scanAnimator.removeAllListeners();
            scanAnimator.cancel();
        }
        if (finishAnimator != null && finishAnimator.isRunning()) {
            finishAnimator.removeAllListeners();
            finishAnimator.cancel();
        }
    }
}
