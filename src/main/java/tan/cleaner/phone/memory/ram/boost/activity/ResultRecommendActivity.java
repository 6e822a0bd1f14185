/*
 * Shows a result screen that recommends up to four other cleaner features as cards, plus an
 * optional feed ad, after one feature finishes. onCreate binds the views, then setupCards reads
 * the calling activity's name from the "from" extra. It hides the card for that feature and for
 * any feature used in the last three hours, and queues the remaining cards on ResultHandler with a
 * 400 ms stagger. When the stagger ends, message 1 sets cardsShown and inserts the ad if one is
 * already held; an ad that loads later goes in through the same message. Back navigation tries an
 * interstitial first and otherwise returns to MainActivity2.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.lang.ref.WeakReference;

import tan.cleaner.phone.memory.ram.boost.CleanApplication;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.ads.FeedAdManager;
import tan.cleaner.phone.memory.ram.boost.activity.cpucooler.CpuCoolerActivity;
import tan.cleaner.phone.memory.ram.boost.manager.InterstitialAdManager;
import tan.cleaner.phone.memory.ram.boost.model.ad.BaseAd;
import tan.cleaner.phone.memory.ram.boost.util.FlurryEventLogger;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

public class ResultRecommendActivity extends BaseActivity implements View.OnClickListener {
    private View backButton;
    private ViewGroup container;
    private ResultHandler handler;
    private LayoutTransition layoutTransition;
    /**
     * Simple class name of the activity that opened this screen, read from the "from" extra. It
     * decides which card is dropped and which launch type is logged on back.
     */
    private String sourceClass;
    /**
     * Each flag starts true in setupCards and is cleared either by a recent-use timestamp or by a
     * match with sourceClass.
     */
    private boolean showJunkCard, showBatteryCard, showCpuCard, showBoostCard;
    /**
     * Running offset in milliseconds for the staggered card inserts. It starts at 0 and grows by
     * 400 for each shown card, so its final value is when message 1 fires.
     */
    private long cardDelay;
    /**
     * Held as Object because it may come from the application's ad cache; only a TTFeedAd instance
     * is ever inserted into the layout.
     */
    private Object feedAd;
    /**
     * Set by message 1 once the card sequence ends; before that, a loaded ad is only stored.
     */
    private boolean cardsShown;
    /**
     * Used only when onBackPressed manages to show an interstitial. Closing that ad finishes this
     * screen and opens MainActivity2, the same target as the no-ad path.
     */
    BaseAd.AdEventListener adListener = new BaseAd.AdEventListener() {
        @Override
        public void clickAd(BaseAd baseAd) {
        }

        @Override
        public void closedAd(BaseAd baseAd) {
            ResultRecommendActivity.this.finish();
            ResultRecommendActivity.this.startActivity(new Intent(ResultRecommendActivity.this, MainActivity2.class));
        }

        @Override
        public void showedAd(BaseAd baseAd) {
        }
    };
    /**
     * The ad may arrive before or after the card sequence ends. It is stored in feedAd either way,
     * and cardsShown decides who inserts it.
     */
    private FeedAdManager.EmptyFeedAdCallback nativeAdCallback = new FeedAdManager.EmptyFeedAdCallback() {
        @Override
        public void onTTNative(TTFeedAd ttAd) {
            super.onTTNative(ttAd);
            // Drops the ad if the screen is already finishing, since nothing will display it.
            if (ResultRecommendActivity.this == null || ResultRecommendActivity.this.isFinishing()) {
                return;
            }
            feedAd = ttAd;
            // If the cards are done, message 1 inserts the ad now; otherwise the delayed message 1
            // queued by setupCards will find it in feedAd.
            if (cardsShown)
                handler.sendEmptyMessage(1);
        }
    };

    /**
     * Holds the activity through a WeakReference. handleMessage ignores any message once the
     * activity has been collected or is finishing.
     */
    private static class ResultHandler extends Handler {
        private WeakReference<ResultRecommendActivity> activityRef;

        public ResultHandler(ResultRecommendActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ResultRecommendActivity activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                if (msg.what == 1) {
                    activity.cardsShown = true;
                    if (activity.feedAd != null && activity.feedAd instanceof TTFeedAd) {
                        // Cards are always inserted at index 0, so index 1 places the ad just
                        // below the top card; with no cards it is simply appended. Example: with
                        // all four cards the order becomes junk, ad, battery, boost, cpu.
                        if (activity.container.getChildCount() >= 1) {
                            activity.container.addView(activity.createAdView((TTFeedAd)activity.feedAd), 1);
                        } else {
                            activity.container.addView(activity.createAdView((TTFeedAd)activity.feedAd));
                        }
                    }
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Inflates the ad wrapper using container only for layout params, without attaching it, and
     * fills its layout_tt child through FeedAdManager. If that child is missing, the empty wrapper
     * is returned.
     */
    private View createAdView(TTFeedAd feedAd) {
        View content = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_result_recommend_ad, container, false);
        ViewGroup ttContainer = content.findViewById(R.id.layout_tt);
        if (ttContainer != null) {
            FeedAdManager.inflaterFeedTT(this, ttContainer, feedAd, R.layout.tt_native_result_recommend_ad);
            FeedAdManager.setAdCloseSize(this, ttContainer, R.id.img_native_dislike, "RESULT_AD");
        }
        return content;
    }

    private void bindViews() {
        backButton = findViewById(R.id.back_btn);
        container = findViewById(R.id.ll_container);
        backButton.setOnClickListener(this);
    }

    private void setupWindow() {
        setStatusBarUpperAPI21(Color.parseColor("#F6F9FC"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * A cached ad, looked up by this class's simple name, is taken directly and inserted later by
     * message 1. Otherwise a request starts, and its callback stores the result whenever it
     * arrives.
     */
    private void requestFeedAd() {
        Object cacheAd = ((CleanApplication)getApplication()).getAdCache(ResultRecommendActivity.class.getSimpleName());
        if (cacheAd == null) {
            FeedAdManager.AdRequest adRequest = new FeedAdManager.AdRequest(this, "RESULT_AD", true, nativeAdCallback);
            FeedAdManager.initInstance(getApplication()).requestAd(adRequest);
        } else {
            feedAd = cacheAd;
        }
    }

    private void setupCards() {
        if (getIntent().hasExtra("from")) {
            sourceClass = getIntent().getStringExtra("from");
        }
        // Without a known source the screen leaves at once through the back path, and no cards or
        // message 1 are queued.
        if (TextUtils.isEmpty(sourceClass)) {
            onBackPressed();
            return;
        }
        // The handler must exist before requestFeedAd runs, since the ad callback sends through it.
        handler = new ResultHandler(this);
        layoutTransition = new LayoutTransition();
        layoutTransition.setDuration(400);
        container.setLayoutTransition(layoutTransition);
        // New children slide in from 800 px to the right, over the same 400 ms that the transition
        // itself uses.
        ObjectAnimator animIn = ObjectAnimator.ofFloat(null, "translationX", new float[]{800.0f, 0.0f}).setDuration(layoutTransition.getDuration(LayoutTransition.APPEARING));
        layoutTransition.setAnimator(LayoutTransition.APPEARING, animIn);
        showJunkCard = true;
        showBoostCard = true;
        showCpuCard = true;
        showBatteryCard = true;
        // Hide cards for features that were used within the last three hours
        long now = System.currentTimeMillis();
        // A missing timestamp defaults to 0, so a feature that was never used falls far outside
        // the window and its card stays. Math.abs also treats a stored time up to three hours in
        // the future as recent.
        if (Math.abs(now - SharedPrefsProvider.getLocalStatShared(this).getLong("stat_memory_result_time", 0)) <= 10800000) {
            showBoostCard = false;
        }
        if (Math.abs(now - SharedPrefsProvider.getLocalStatShared(this).getLong("stat_junk_clean_time", 0)) <= 10800000) {
            showJunkCard = false;
        }
        if (Math.abs(now - SharedPrefsProvider.getLocalStatShared(this).getLong("stat_cpu_cool_time", 0)) <= 10800000) {
            showCpuCard = false;
        }

        if (Math.abs(now - SharedPrefsProvider.getLocalStatShared(this).getLong("stat_battery_saver_time", 0)) <= 10800000) {
            showBatteryCard = false;
        }
        // The feature that just ran is always hidden, even when its timestamp is older than three
        // hours.
        if (CpuCoolerActivity.class.getSimpleName().equals(sourceClass)) {
            showCpuCard = false;
        } else if (DeviceBoostActivity.class.getSimpleName().equals(sourceClass)) {
            showBoostCard = false;
        } else if (BatterySaverActivity.class.getSimpleName().equals(sourceClass)) {
            showBatteryCard = false;
        } else if (CleanActivity.class.getSimpleName().equals(sourceClass)) {
            showJunkCard = false;
        }
        // The whole sequence starts 300 ms after setup. Each shown card is posted at the current
        // cardDelay, and then the offset grows by 400 ms to match the transition length. With all
        // four shown: cpu at 0, boost at 400, battery at 800, junk at 1200, and message 1 at 1600.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showCpuCard) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            container.addView(createCpuCard(), 0);
                        }
                    }, cardDelay);
                    cardDelay += 400;
                }
                if (showBoostCard) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            container.addView(createBoostCard(), 0);
                        }
                    }, cardDelay);
                    cardDelay += 400;
                }
                if (showBatteryCard) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            container.addView(createBatteryCard(), 0);
                        }
                    }, cardDelay);
                    cardDelay += 400;
                }
                if (showJunkCard) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            container.addView(createJunkCard(), 0);
                        }
                    }, cardDelay);
                    cardDelay += 400;
                }
                // Fires after the last card's slot. With no cards shown it fires at 0, and the ad,
                // if one is held, is appended to the empty container.
                handler.sendEmptyMessageDelayed(1, cardDelay);
            }
        }, 300);
    }

    /**
     * All four cards share one layout and differ only in text, image and target. A click finishes
     * this screen before opening the feature, so this screen does not stay on the back stack.
     */
    private View createJunkCard() {
        View content = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_result_recommend_card, container, false);
        ((TextView) content.findViewById(R.id.tv_content)).setText(R.string.warnings_clean_phone_content);
        ((ImageView) content.findViewById(R.id.iv_pic)).setImageResource(R.drawable.img_clean);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResultRecommendActivity.this.finish();
                ResultRecommendActivity.this.startActivity(new Intent(ResultRecommendActivity.this, CleanActivity.class));
            }
        });
        return content;
    }

    private View createBatteryCard() {
        View content = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_result_recommend_card, container, false);
        ((TextView) content.findViewById(R.id.tv_content)).setText(R.string.main_text_battery_save);
        ((ImageView) content.findViewById(R.id.iv_pic)).setImageResource(R.drawable.battery_left_img_icon);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResultRecommendActivity.this.finish();
                ResultRecommendActivity.this.startActivity(new Intent(ResultRecommendActivity.this, BatterySaverActivity.class));
            }
        });
        return content;
    }

    private View createCpuCard() {
        View content = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_result_recommend_card, container, false);
        ((TextView) content.findViewById(R.id.tv_content)).setText(R.string.warnings_cpu_cool_content);
        ((ImageView) content.findViewById(R.id.iv_pic)).setImageResource(R.drawable.cpu_color_img_icon);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResultRecommendActivity.this.finish();
                ResultRecommendActivity.this.startActivity(new Intent(ResultRecommendActivity.this, CpuCoolerActivity.class));
            }
        });
        return content;
    }

    private View createBoostCard() {
        View content = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_result_recommend_card, container, false);
        ((TextView) content.findViewById(R.id.tv_content)).setText(R.string.warnings_boost_phone_content);
        ((ImageView) content.findViewById(R.id.iv_pic)).setImageResource(R.drawable.img_boost);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResultRecommendActivity.this.finish();
                ResultRecommendActivity.this.startActivity(new Intent(ResultRecommendActivity.this, DeviceBoostActivity.class));
            }
        });
        return content;
    }

    /**
     * True when at least one of the four features was last used more than three hours ago, or
     * never. It does not consider the calling feature, which setupCards always hides.
     */
    public static final boolean isNeedRecommend(Context context) {
        long now = System.currentTimeMillis();
        if (Math.abs(now - SharedPrefsProvider.getLocalStatShared(context).getLong("stat_memory_result_time", 0)) > 10800000 ||
            Math.abs(now - SharedPrefsProvider.getLocalStatShared(context).getLong("stat_junk_clean_time", 0)) > 10800000 ||
            Math.abs(now - SharedPrefsProvider.getLocalStatShared(context).getLong("stat_cpu_cool_time", 0)) > 10800000 ||
            Math.abs(now - SharedPrefsProvider.getLocalStatShared(context).getLong("stat_battery_saver_time", 0)) > 10800000) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // When an interstitial is shown, this screen stays open, and adListener.closedAd later
        // finishes it and opens MainActivity2. If no ad is available or showAd returns false, that
        // happens at once.
        if (InterstitialAdManager.initInstance(this).hasInterstitialAds()) {
            if (InterstitialAdManager.initInstance(this).showAd(this, BaseAd.AdType.All, adListener)) {
                String launchType = null;
                // The launch type is logged only when the ad was actually shown and the source
                // matches one of the four features.
                if (CpuCoolerActivity.class.getSimpleName().equals(sourceClass)) {
                    launchType = "result_cpu_cooler_behind";
                } else if (DeviceBoostActivity.class.getSimpleName().equals(sourceClass)) {
                    launchType = "result_memory_boost_behind";
                } else if (BatterySaverActivity.class.getSimpleName().equals(sourceClass)) {
                    launchType = "result_battery_save_behind";
                } else if (CleanActivity.class.getSimpleName().equals(sourceClass)) {
                    launchType = "result_junk_clean_behind";
                }
                if (launchType != null) {
                    FlurryEventLogger.flurryLaunchType(launchType);
                }
            } else {
                finish();
                startActivity(new Intent(this, MainActivity2.class));
            }
        } else {
            finish();
            startActivity(new Intent(this, MainActivity2.class));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                onBackPressed();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_result_recommend);
        // commit writes the flag synchronously, before the rest of setup runs.
        SharedPrefsProvider.getLocalStatShared(this).edit().putBoolean("is_main_alert_dialog", true).commit();
        // Views must be bound before setupCards uses container, and setupCards must run before
        // requestFeedAd.
        bindViews();
        setupCards();
        requestFeedAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
