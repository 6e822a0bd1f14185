/*
 * Shows the completion screen after battery saving. gouLayout is shown for 1.5 seconds, then the
 * bottom panel slides up from below the screen over 600 ms and gouLayout is hidden. On creation
 * the screen records the time in local stats, cancels notification 10002, and posts an ItemHolder
 * with position 2 on EventBus. An ad is shown from the application cache if one is stored under
 * this class's name, otherwise it is requested. When the recommend screen will follow, a second ad
 * is prefetched into the cache for it.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.ArrayList;

import tan.cleaner.phone.memory.ram.boost.CleanApplication;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.ads.FeedAdLoader;
import tan.cleaner.phone.memory.ram.boost.event.ItemHolder;
import tan.cleaner.phone.memory.ram.boost.model.bean.PositionKey;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

public class BatterySaverResultActivity extends BaseActivity implements View.OnClickListener {

    private View backButton;
    private TextView descView;
    private LinearLayout gouLayout;
    private View bottomLayout;
    private int screenHeight;
    /**
     * Becomes true only when the slide-up ends, and it gates Back, including the back button,
     * which calls onBackPressed.
     */
    private boolean animationDone = false;

    private FeedAdLoader adLoader;
    private FeedAdLoader recommendAdLoader;

    /**
     * Inflates a loaded ad into layout_tt with the result ad layout, unless this activity is
     * finishing.
     */
    private FeedAdLoader.EmptyFeedAdListener adCallback = new FeedAdLoader.EmptyFeedAdListener() {
        @Override
        public void onTTNative(TTFeedAd ttFeedAd) {
            super.onTTNative(ttFeedAd);
            if (BatterySaverResultActivity.this == null || isFinishing()) {
                return;
            }
            FeedAdLoader.inflaterFeedTT(BatterySaverResultActivity.this, findViewById(R.id.layout_tt), ttFeedAd, R.layout.tt_native_result_ad);
        }
    };

    /**
     * Stores the loaded ad in the application cache under ResultRecommendActivity's name, for that
     * screen to use.
     */
    private FeedAdLoader.EmptyFeedAdListener recommendCallback = new FeedAdLoader.EmptyFeedAdListener() {

        @Override
        public void onTTNative(TTFeedAd ttFeedAd) {
            super.onTTNative(ttFeedAd);
            if (BatterySaverResultActivity.this == null || isFinishing()) {
                return;
            }
            ((CleanApplication) BatterySaverResultActivity.this.getApplication()).putAdCache(ResultRecommendActivity.class.getSimpleName(), ttFeedAd);
        }
    };

    private void initViews() {
        descView = findViewById(R.id.boost_complete_desc);
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        gouLayout = findViewById(R.id.gou_layout);
        bottomLayout = findViewById(R.id.boost_result_bottom_layout);
        // The panel starts moved down by the full display height, below the visible area, and is
        // made visible only after that offset is set.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        bottomLayout.setTranslationY(screenHeight);
        bottomLayout.setVisibility(View.VISIBLE);
        // After 1500 ms, the panel animates from its offset to 0. Starting the animation hides
        // gouLayout, and ending it enables Back. Updates stop once the activity is finishing.
        gouLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ValueAnimator animator = ValueAnimator.ofFloat(bottomLayout.getTranslationY(), 0f);
                animator.setDuration(600);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float value = (float) valueAnimator.getAnimatedValue();
                        if (!isFinishing()) {
                            bottomLayout.setTranslationY(value);
                        }
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animationDone = true;
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        gouLayout.setVisibility(View.GONE);
                    }
                });
                animator.start();
            }
        }, 1500);
    }

    private void loadAds() {
        // A cached ad is used only if it is a TTFeedAd; a cached object of any other type leaves
        // the ad slot empty without making a request.
        Object adCache = ((CleanApplication) getApplication()).getAdCache(BatterySaverResultActivity.class.getSimpleName());
        if (adCache == null) {
            // The three entries are passed as the loader's default priority list.
            ArrayList<String> defaultList = new ArrayList<>();
            defaultList.add("tt_high");
            defaultList.add("tt_mid");
            defaultList.add("tt_low");
            adLoader = new FeedAdLoader(this);
            adLoader.setAdLocationId("SAVE_RESULT")
                    .setHasTTNativeAd(true)
                    .setDefaultPriorityList(defaultList)
                    .setAdCallback(adCallback);
            adLoader.startInit();
            adLoader.requestAd();
        } else {
            if (adCache instanceof TTFeedAd) {
                FeedAdLoader.inflaterFeedTT(this, findViewById(R.id.layout_tt), (TTFeedAd) adCache, R.layout.tt_native_result_ad);
            }
        }
        // The second loader runs only when the recommend screen will be opened, matching the
        // choice made in onBackPressed.
        if (ResultRecommendActivity.isNeedRecommend(this)) {
            ArrayList<String> defaultList = new ArrayList<>();
            defaultList.add("tt_high");
            defaultList.add("tt_mid");
            defaultList.add("tt_low");
            recommendAdLoader = new FeedAdLoader(this);
            recommendAdLoader.setAdLocationId("RESULT_AD")
                    .setHasTTNativeAd(true)
                    .setDefaultPriorityList(defaultList)
                    .setAdCallback(recommendCallback);
            recommendAdLoader.startInit();
            recommendAdLoader.requestAd();
        }
    }

    private void showResultText() {
        // Without a "count" extra, the text from the layout stays. A count of 0 shows the
        // "optimized" text; any other count, for example 3, fills the success text.
        if (getIntent().hasExtra("count")) {
            int count = getIntent().getIntExtra("count", 1);
            if (count == 0) {
                descView.setText(getString(R.string.optimized));
            } else {
                descView.setText(getString(R.string.saver_success_des, count));
            }
        }
    }

    private void initStatusBar() {
        setStatusBarUpperAPI21(Color.parseColor("#5D63CF"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until the slide-up finishes. After that it finishes this screen and
        // opens either the recommend screen, tagged with BatterySaverActivity as the source, or
        // MainActivity2.
        if (animationDone) {
            finish();
            Intent intent;
            if (ResultRecommendActivity.isNeedRecommend(this)) {
                intent = new Intent(this, ResultRecommendActivity.class);
                intent.putExtra("from", BatterySaverActivity.class.getSimpleName());
            } else {
                intent = new Intent(this, MainActivity2.class);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour is set before setContentView. The stat time is overwritten on
        // every creation of this screen.
        initStatusBar();
        setContentView(R.layout.activity_battery_saver_result);
        SharedPrefsProvider.getLocalStatShared(this).edit()
                .putLong("stat_battery_saver_time", System.currentTimeMillis())
                .apply();
        initViews();
        showResultText();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(10002);
        loadAds();
        PositionKey positionKey = new PositionKey();
        positionKey.position = 2;
        ItemHolder holder = new ItemHolder();
        holder.info = positionKey;
        de.greenrobot.event.EventBus.getDefault().post(holder);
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
