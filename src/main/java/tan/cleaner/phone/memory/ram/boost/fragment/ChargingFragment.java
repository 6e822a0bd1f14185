/*
 * Shows a charging screen with battery percentage, an estimate of time to full or time left on
 * battery, a clock and a feed ad. onCreate registers one receiver for battery-changed and
 * minute-tick broadcasts on the host activity, onCreateView inflates the layout, binds views and
 * requests the ad, and onDestroy unregisters and stops the animations. Each battery broadcast
 * recomputes the percentage and stores the charging flag and plug type in fields; updateChargeTime
 * then reads those fields to pick a branch that writes the hour and minute text and starts or
 * stops the light-point and shadow animations. The receiver writes to views bound in initViews, so
 * it relies on onCreateView having run before a broadcast is handled.
 */
package tan.cleaner.phone.memory.ram.boost.fragment;

import android.animation.ObjectAnimator;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.ads.FeedAdManager;
import tan.cleaner.phone.memory.ram.boost.activity.MonitorActivity;
import tan.cleaner.phone.memory.ram.boost.event.AdClickEvent;
import tan.cleaner.phone.memory.ram.boost.view.LightPointView;
import tan.cleaner.phone.memory.ram.boost.view.UnLockCircleBarView;

public class ChargingFragment extends Fragment {

    private TextView energyText; // 电池电量数值
    private LightPointView lightPointView;
    private UnLockCircleBarView unlockCircleBar; // 电池电量
    private TextView timeText;  // 时间
    private TextView dateText;  // 日期
    private View lightningShadow;  // 闪电虚拟
    private ImageView chargePointImg;    // 充电时闪烁的点
    private ProgressBar batteryProgress;  // 电池进度条
    private TextView chargingText;  // 正在充电
    private TextView hourText;  // 时
    private TextView minuteText;  // 分
    private TextView fullChargedText;  // 充电完成时间
    private TextView percentText;

    /**
     * Created lazily on the first startShadowAnimation call and reused afterwards.
     */
    private ObjectAnimator shadowAnimator;
    private RelativeLayout adContainer;
    /**
     * Only onTTNative is overridden: it inflates the returned feed ad into adContainer with the
     * quick-charge layout, wires the click callbacks, then sets up the close button under the same
     * QUICK_CHARGING key that loadAd requests with.
     */
    private FeedAdManager.EmptyFeedAdCallback adListener = new FeedAdManager.EmptyFeedAdCallback() {

        @Override
        public void onTTNative(TTFeedAd ttFeedAd) {
            super.onTTNative(ttFeedAd);
            FeedAdManager.inflaterFeedTT(getActivity(), adContainer, ttFeedAd, R.layout.tt_native_quick_charge_ad, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                    // Both click callbacks post AdClickEvent only when the host is
                    // MonitorActivity, and any exception is swallowed so an ad click cannot crash
                    // the screen.
                    try {
                        if (getActivity() != null && getActivity() instanceof MonitorActivity) {
                            de.greenrobot.event.EventBus.getDefault().post(new AdClickEvent());
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                    try {
                        if (getActivity() != null && getActivity() instanceof MonitorActivity) {
                            de.greenrobot.event.EventBus.getDefault().post(new AdClickEvent());
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onAdShow(TTNativeAd ttNativeAd) {

                }
            });
            FeedAdManager.setAdCloseSize(getContext(), adContainer, R.id.img_native_dislike, "QUICK_CHARGING");
        }
    };

    /**
     * Set from the plug extra: 0 for AC, 1 for USB or wireless; any other value leaves the
     * previous type in place. It selects the 150- or 240-minute full-charge estimate.
     */
    private int chargeType = 0;  // 充电类型(USB OR AC)

    private int batteryEnergy = 0; // 电池容量
    private int batteryLevel = 0; // 电池电量

    /**
     * Recomputed on every battery broadcast and read only inside that handler.
     */
    private boolean charging = false;

    private Animation blinkAnimation;

    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving after the host is gone or finishing are dropped so no view or
            // activity method is touched.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);

                // Converts the raw level to a 0 to 100 percentage with integer division, for
                // example level 45 on scale 50 gives 90.
                batteryLevel = level * 100 / scale;

                // 剩余电量
                energyText.setText(batteryLevel + "");
                // 剩余电量百分比

                percentText.setText(batteryLevel + "%");
                batteryProgress.setProgress(batteryLevel);
                unlockCircleBar.setProgress(batteryLevel);
                lightPointView.setProgress(batteryLevel);
                // 当前电池容量
                batteryEnergy = (int) getBatteryCapacity(getActivity().getApplication());
                batteryEnergy = batteryEnergy * batteryLevel / 100;
                batteryEnergy = batteryEnergy / 10 * 10;

                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

                // Only BATTERY_STATUS_CHARGING counts as charging, so a full or unknown status is
                // treated as not charging.
                if (BatteryManager.BATTERY_STATUS_CHARGING != status) {
                    charging = false;
                } else {
                    charging = true;
                }
                // 充电类型(USB OR AC)
                int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // A missing plug extra forces charging to false whatever the status said.
                if (chargePlug != -1) {
                    switch (chargePlug) {
                        case BatteryManager.BATTERY_PLUGGED_AC: // 充电器
                            chargeType = 0;
                            break;

                        case BatteryManager.BATTERY_PLUGGED_USB: // USB 充电
                            chargeType = 1;
                            break;

                        case BatteryManager.BATTERY_PLUGGED_WIRELESS: // 无线充电
                            chargeType = 1;
                            break;
                    }
                } else {
                    charging = false;
                }

                // While charging, below 80% takes branch 0, 80 to 99 takes branch 1, and 100 falls
                // back to the time-left display used when not charging.
                if (charging) {

                    // 计算充电完成的小时和分钟
                    if (batteryLevel < 80) {
                        updateChargeTime(0);
                    } else if (batteryLevel < 100) {
                        updateChargeTime(1);
                    } else {
                        updateChargeTime(-1);
                    }

                    chargingText.setVisibility(View.VISIBLE);
                    // The blink is reattached and restarted on every charging broadcast and
                    // cancelled as soon as charging stops.
                    chargePointImg.setAnimation(blinkAnimation);
                    chargePointImg.setVisibility(View.VISIBLE);
                    blinkAnimation.start();
                } else {
                    updateChargeTime(-1);
                    chargingText.setVisibility(View.INVISIBLE);
                    chargePointImg.setVisibility(View.GONE);
                    blinkAnimation.cancel();
                }
            } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                // The minute tick refreshes the clock text without any timer of its own.
                updateClock();
            }
        }
    };
    private View rootView;

    /**
     * Builds a QUICK_CHARGING request that reports to adListener and submits it through the
     * manager initialised with the application; this needs an attached activity.
     */
    private void loadAd() {

        FeedAdManager.AdRequest adRequest = new FeedAdManager.AdRequest(getActivity(), "QUICK_CHARGING", true, adListener);

        FeedAdManager.initInstance(getActivity().getApplication()).requestAd(adRequest);
    }
    /**
     * Keeps repeated charging broadcasts from restarting the shadow animator; only
     * stopShadowAnimation clears it.
     */
    private boolean animating = false;
    private void startShadowAnimation() {

        if (animating)
            return;
        animating = true;
        if (shadowAnimator == null) {
            // Alpha pulses 1.0, 0.2, 1.0 over 2400 ms and repeats until cancelled.
            shadowAnimator = ObjectAnimator.ofFloat(lightningShadow, "alpha", 1.0f, 0.2f, 1.0f);
            shadowAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            shadowAnimator.setDuration(2400);
        }

        lightningShadow.setVisibility(View.VISIBLE);

        shadowAnimator.start();
    }

    /**
     * Null checks let this run from onDestroy even if the views were never bound.
     */
    private void stopShadowAnimation() {
        if (lightningShadow != null)
            lightningShadow.setVisibility(View.INVISIBLE);
        if (shadowAnimator != null && shadowAnimator.isRunning())
            shadowAnimator.cancel();

        animating = false;
    }

    /**
     * 更新充电结束时间
     *
     * @param status 充电状态
     */
    private void updateChargeTime(int status) {

        // Status -1 shows time left on battery, 0 and 1 show time until full, and any other value
        // changes nothing. When the fragment is detached, getActivity() is null and the resulting
        // exception is caught and printed.
        try {

            switch (status) {
                case -1: // 未充电或已充满:显示剩余可用时间
                    fullChargedText.setText(R.string.full_charged_title2_new);
                    long dischargeTimePerPercent = getDisChargingTimeForOnePercent(getActivity().getApplication());
                    // Example: a capacity of 3300 falls under 4500, so 36 hours gives 1,296,000 ms
                    // per percent; at 50% that is 64,800,000 ms, shown as 18 and 01 because
                    // getHourMinuteByTime adds one minute.
                    long disChargeTime = dischargeTimePerPercent * batteryLevel;

                    long[] disChargeTimeHM = getHourMinuteByTime(disChargeTime);

                    // Values below ten get a leading zero so both fields show two digits.
                    hourText.setText(disChargeTimeHM[0] < 10 ? ("0" + disChargeTimeHM[0]) : ("" + disChargeTimeHM[0]));
                    minuteText.setText(disChargeTimeHM[1] < 10 ? ("0" + disChargeTimeHM[1]) : ("" + disChargeTimeHM[1]));

                    if (lightPointView != null)
                        lightPointView.stopLightPoint();

                    if (lightningShadow != null)
                        stopShadowAnimation();
                    break;
                case 0:  // 正在充电
                    fullChargedText.setText(R.string.full_charged_title1_new);
                    long chargingTimePerPercent;
                    if (chargeType == 0) {  // 交流充电
                        chargingTimePerPercent = getChargingTimeForOnePercent(true);
                    } else {
                        chargingTimePerPercent = getChargingTimeForOnePercent(false);
                    }

                    // AC example at 60%: 150 minutes gives 90,000 ms per percent, and 40 remaining
                    // percent gives 3,600,000 ms, shown as 01 and 01.
                    long chargingTime = chargingTimePerPercent * (100 - batteryLevel);

                    long[] chargingTimeHM = getHourMinuteByTime(chargingTime);

                    hourText.setText(chargingTimeHM[0] < 10 ? ("0" + chargingTimeHM[0]) : ("" + chargingTimeHM[0]));
                    if (chargingTimeHM[1] < 10) {
                        if (batteryLevel == 100) {
                            minuteText.setText("15");
                        } else {
                            minuteText.setText("0" + chargingTimeHM[1]);
                        }

                    } else {
                        minuteText.setText("" + chargingTimeHM[1]);
                    }

                    if (lightPointView != null)
                        lightPointView.startLightPoint();
                    if (lightningShadow != null)
                        startShadowAnimation();
                    break;
                // Same estimate as branch 0 with plain zero padding. USB example at 90%: 144,000
                // ms per percent times 10 is 1,440,000 ms, shown as 00 and 25.
                case 1: // 正在充电,电量80%以上
                    fullChargedText.setText(R.string.full_charged_title1_new);
                    long chargingTimePerPercent2;
                    if (chargeType == 0) {  // 交流充电
                        chargingTimePerPercent2 = getChargingTimeForOnePercent(true);
                    } else {
                        chargingTimePerPercent2 = getChargingTimeForOnePercent(false);
                    }

                    long chargingTime2 = chargingTimePerPercent2 * (100 - batteryLevel);

                    long[] chargingTimeHM2 = getHourMinuteByTime(chargingTime2);

                    hourText.setText(chargingTimeHM2[0] < 10 ? ("0" + chargingTimeHM2[0]) : ("" + chargingTimeHM2[0]));
                    minuteText.setText(chargingTimeHM2[1] < 10 ? ("0" + chargingTimeHM2[1]) : ("" + chargingTimeHM2[1]));

                    if (lightPointView != null)
                        lightPointView.startLightPoint();
                    if (lightningShadow != null)
                        startShadowAnimation();
                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the battery.capacity value from the hidden PowerProfile class by reflection. If
     * construction fails, powerProfile stays null, so the invoke also throws and is caught; either
     * failure returns 0.
     */
    public static double getBatteryCapacity(Context context) {
        double batteryCapacity = 0d;
        Object powerProfile = null;
        try {
            powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            batteryCapacity = (double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", java.lang.String.class)
                    .invoke(powerProfile, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return batteryCapacity;
    }

    /**
     * Assumes a full charge takes 150 minutes on AC and 240 otherwise, returned per percent:
     * 90,000 ms or 144,000 ms.
     */
    public static long getChargingTimeForOnePercent(boolean acCharging) {

        long fullChargeTime = 0;

        if (acCharging) {
            fullChargeTime = 60 * 1000L * 150;  // 交流充电100%时间
        } else {
            fullChargeTime = 60 * 1000L * 240;  // USB充电100%时间
        }

        return fullChargeTime / 100;
    }

    /**
     * Picks a full-discharge time of 26, 36 or 60 hours using capacity thresholds of 3000 and
     * 4500, so a failed read of 0 lands in the 26-hour tier. Per percent that is 936,000,
     * 1,296,000 or 2,160,000 ms.
     */
    public static long getDisChargingTimeForOnePercent(Application application) {
        long fullDischargeTime = 0;

        double batteryCapacity = getBatteryCapacity(application);

        if (batteryCapacity < 3000) {
            fullDischargeTime = 60 * 1000L * 26 * 60;  // 3000毫安以下手机放电时间:26 * 60
        } else if (batteryCapacity < 4500) {
            fullDischargeTime = 60 * 1000L * 36 * 60;  // 中等手机放电时间:36 * 60
        } else {
            fullDischargeTime = 60 * 1000L * 60 * 60;  // 大容量手机放电时间:60 * 60
        }

        return fullDischargeTime / 100;
    }


    /**
     * Splits milliseconds into whole hours and leftover minutes, then adds one to the minutes. So
     * 0 ms gives [0, 1], and 3,540,000 ms gives [0, 60] rather than rolling into the hour.
     */
    public static long[] getHourMinuteByTime(long timeMillis) {

        long[] hourMinute = new long[2];

        // 小时
        long hours = timeMillis / (60 * 60 * 1000L);
        hourMinute[0] = hours;

        // 分钟
        long minutes = timeMillis % (60 * 60 * 1000L) / (60 * 1000L);
        hourMinute[1] = minutes + 1;

        return hourMinute;
    }

    /**
     * The English locale keeps month and weekday names independent of the device language. A new
     * formatter is built on each call.
     */
    public static String getTimeString(long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);

        return sdf.format(new Date(time));
    }

    /**
     * Must run after rootView is inflated, because every lookup goes through it.
     */
    private void initViews() {
        adContainer = rootView.findViewById(R.id.ad_container);

        lightningShadow = rootView.findViewById(R.id.img_lightning_shadow);
        lightPointView = rootView.findViewById(R.id.lpv);

        batteryProgress = rootView.findViewById(R.id.batter_charge_pb);
        percentText = rootView.findViewById(R.id.tv_battery_percent);

        hourText = rootView.findViewById(R.id.text_full_charged_hour);
        minuteText = rootView.findViewById(R.id.text_full_charged_minute);
        fullChargedText = rootView.findViewById(R.id.full_charged_text);

        // Shows N/A until the first battery broadcast supplies an estimate.
        hourText.setText("N/A");
        minuteText.setText("N/A");

        timeText = rootView.findViewById(R.id.tv_time);
        dateText = rootView.findViewById(R.id.tv_date);

        chargingText = rootView.findViewById(R.id.tv_charging);
        chargePointImg = rootView.findViewById(R.id.charge_point_img);

        energyText = rootView.findViewById(R.id.tv_energy);
        unlockCircleBar = rootView.findViewById(R.id.unlock_circle_bar);
        // Fades from fully visible to invisible in 500 ms and reverses forever, which produces the
        // blink.
        blinkAnimation = new AlphaAnimation(1, 0);
        blinkAnimation.setDuration(500);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);

        // Fills the clock at once instead of waiting up to a minute for the first tick.
        updateClock();

    }


    /**
     * Shows 24-hour hours and minutes, plus month/day with an abbreviated weekday.
     */
    private void updateClock() {
        timeText.setText(getTimeString(System.currentTimeMillis(), "HH:mm"));
        dateText.setText(getTimeString(System.currentTimeMillis(), "MM/dd EE"));
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor.
     */
    public ChargingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        // ACTION_BATTERY_CHANGED is sticky, so the current state is delivered right after
        // registration. ACTION_TIME_TICK is only received by receivers registered at runtime like
        // this one.
        getActivity().registerReceiver(batteryReceiver, filter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Not attached here, because the fragment manager adds the returned view to the container.
        rootView = inflater.inflate(R.layout.fragment_battery_charge, container, false);

        initViews();
        // Runs after initViews because the ad callback fills adContainer.
        loadAd();
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            try {
                // Wrapped because unregistering a receiver that is not registered throws.
                getActivity().unregisterReceiver(batteryReceiver);
            } catch (Exception e) {

            }
        }
        blinkAnimation.cancel();
        stopShadowAnimation();
        super.onDestroy();
    }
}
