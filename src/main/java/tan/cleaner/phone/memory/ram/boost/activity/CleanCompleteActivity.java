/*
 * Shows the outcome of a junk clean. A cleaning panel appears first, and after 1.5 seconds a
 * result panel slides up from below the screen over 600 ms. onCreate records the clean time and
 * fills both panels with the freed size, formatted by getAppSizeByFormat. It then cancels a
 * notification, starts ad loading and posts an ItemHolder on the event bus. Back presses and the
 * done button both wait for mAnimationDone. Both lead to ResultRecommendActivity when
 * isNeedRecommend allows it, and to MainActivity2 otherwise.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.ArrayList;

import tan.cleaner.phone.memory.ram.boost.CleanApplication;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.ads.FeedAdLoader;
import tan.cleaner.phone.memory.ram.boost.event.ItemHolder;
import tan.cleaner.phone.memory.ram.boost.model.bean.PositionKey;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

public class CleanCompleteActivity extends BaseActivity {
    /**
     * 执行清理任务时使用的界面
     */
    private View mCleanLayout;
    /**
     * 清理完成之后显示结果的界面
     */
    private View mCleanResultLayout;

    //清理进行中的文本
    private TextView mCleanTv;
    //清理完成后显示文本
    private TextView mDetailCleanTv;
    //清理完成界面警告布局
    private View mCleanResultWarningsLayout;
    //完成按钮
    private View mDoneBtn;
    //后退按钮
    private View mBackBtn;

    //屏幕高度
    private int mScreenHeight;

    /**
     * Set true only in the slide-up animator's onAnimationEnd; until then onBackPressed swallows
     * every back press.
     */
    private boolean mAnimationDone = false;
    /**
     * Read only in onBackPressed and not set to true anywhere in this class, so back, once
     * allowed, goes to the next screen instead of the default back behaviour.
     */
    private boolean mBackAllowed = false;
    //显示结果页面的标题信息
    private TextView mInfoTitle;
    //显示结果页面的详细信息
    private TextView mInfoDetail;

    /**
     * Created only when the application cache held nothing for this class; it fetches the ad shown
     * on this screen.
     */
    private FeedAdLoader mSaveResultLoader;
    /**
     * Created only when a recommendation screen will follow; it prefetches that screen's ad.
     */
    private FeedAdLoader mRecommendLoader;

    /**
     * Inflates a fetched ad into layout_tt using the result ad layout, and skips it once the
     * activity is finishing so a closing screen's views are not touched.
     */
    private FeedAdLoader.EmptyFeedAdListener mSaveResultListener = new FeedAdLoader.EmptyFeedAdListener() {
        @Override
        public void onTTNative(TTFeedAd ttFeedAd) {
            super.onTTNative(ttFeedAd);
            if (CleanCompleteActivity.this == null || isFinishing()) {
                return;
            }
            FeedAdLoader.inflaterFeedTT(CleanCompleteActivity.this, findViewById(R.id.layout_tt), ttFeedAd, R.layout.tt_native_result_ad );
        }

    };

    /**
     * Stores the fetched ad in the application cache, keyed by ResultRecommendActivity's simple
     * name, so that screen can pick it up.
     */
    private FeedAdLoader.EmptyFeedAdListener mResultListener = new FeedAdLoader.EmptyFeedAdListener() {
        @Override
        public void onTTNative(TTFeedAd ttFeedAd) {
            super.onTTNative(ttFeedAd);
            // Kept even when this screen is finishing, since it is meant for the next one.
            if (CleanCompleteActivity.this == null) {
                return;
            }
            CleanApplication application = (CleanApplication)getApplication();
            application.putAdCache(ResultRecommendActivity.class.getSimpleName(), ttFeedAd);
        }

    };

    /**
     * Binds views, wires both buttons and schedules the panel swap; it must run after
     * setContentView, since every lookup reads the inflated layout, and before onCreate sets any
     * texts.
     */
    private void initViews() {
        mCleanTv = findViewById(R.id.clean_tv);
        mDetailCleanTv = findViewById(R.id.detail_clean_tv);
        mCleanLayout = findViewById(R.id.clean_layout);
        mCleanResultLayout = findViewById(R.id.clean_result_layout);
        mCleanResultWarningsLayout = findViewById(R.id.clean_result_warnings_layout);
        mDoneBtn = findViewById(R.id.done_btn);
        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting the next screen takes this one off the back stack; the
                // routing below matches onBackPressed.
                finish();
                Intent intent;
                if (ResultRecommendActivity.isNeedRecommend(CleanCompleteActivity.this)) {
                    intent = new Intent(CleanCompleteActivity.this, ResultRecommendActivity.class);
                    // The "from" extra tells the next screen which feature has run.
                    intent.putExtra("from", CleanActivity.class.getSimpleName());
                } else {
                    intent = new Intent(CleanCompleteActivity.this, MainActivity2.class);
                }
                startActivity(intent);
            }
        });

        mBackBtn = findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mInfoTitle = findViewById(R.id.main_info_title);
        mInfoDetail = findViewById(R.id.main_info_detail);

        // Parking the result panel one screen height down keeps it off screen while visible, so
        // the animator can slide it in; on a 1920-pixel display it starts at translationY 1920 and
        // moves to 0.
        mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
        mCleanResultLayout.setTranslationY(mScreenHeight);
        mCleanResultLayout.setVisibility(View.VISIBLE);
        // The 1500 ms delay keeps the cleaning panel on screen before the swap begins.
        mCleanLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ValueAnimator va = ValueAnimator.ofFloat(mCleanResultLayout.getTranslationY(), 0);
                va.setDuration(600);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float)animation.getAnimatedValue();
                        // Stops moving the panel once the activity is finishing.
                        if (!isFinishing()) {
                            mCleanResultLayout.setTranslationY(value);
                        }
                    }
                });
                va.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mAnimationDone = true;
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Hides the cleaning panel as the slide begins, so only the result panel
                        // remains.
                        mCleanLayout.setVisibility(View.GONE);
                        mCleanResultLayout.setVisibility(View.VISIBLE);
                    }
                });
                va.start();
            }
        }, 1500);

    }

    /**
     * Reuses an object cached under this class's simple name when it is a feed ad, and requests a
     * new ad when nothing is cached; a cached object of any other type leads to neither.
     * Separately, it prefetches an ad for the recommendation screen when one will be shown.
     */
    private void loadAds() {
        CleanApplication application = (CleanApplication)getApplication();
        Object response = application.getAdCache(CleanCompleteActivity.class.getSimpleName());
        if (response == null) {
            ArrayList<String> adIdList = new ArrayList<>();
            adIdList.add("tt_high");
            adIdList.add("tt_mid");
            adIdList.add("tt_low");
            mSaveResultLoader = new FeedAdLoader(this);
            // Builder order: location id, native flag, the fallback priority list in the order
            // added, then the callback; startInit must come before requestAd.
            mSaveResultLoader.setAdLocationId("SAVE_RESULT").setHasTTNativeAd(true).setDefaultPriorityList(adIdList).setAdCallback(mSaveResultListener);
            mSaveResultLoader.startInit();
            mSaveResultLoader.requestAd();

        } else if (response instanceof TTFeedAd) {
            TTFeedAd ttFeedAd = (TTFeedAd)response;
            FeedAdLoader.inflaterFeedTT(CleanCompleteActivity.this, findViewById(R.id.layout_tt), ttFeedAd, R.layout.tt_native_result_ad );
        }

        if (ResultRecommendActivity.isNeedRecommend(this)) {
            ArrayList<String> recommendIds = new ArrayList<>();
            recommendIds.add("tt_high");
            recommendIds.add("tt_mid");
            recommendIds.add("tt_low");
            mRecommendLoader = new FeedAdLoader(this);
            mRecommendLoader.setAdLocationId("RESULT_AD").setHasTTNativeAd(true).setDefaultPriorityList(recommendIds).setAdCallback(mResultListener);
            mRecommendLoader.startInit();
            mRecommendLoader.requestAd();
        }

    }

    /**
     * Formats a byte count in whole units of 1024, rounding down. 1,572,864 gives 1 MB and 1,500
     * gives 1 KB. Exactly 1024 gives 1024 B, because each test is strictly greater than its bound.
     * Zero and negative counts print as raw bytes.
     */
    public String getAppSizeByFormat(long size){
        String countSize = null;

        if (size > 1024 * 1024 * 1024){
            int GB_Size = (int)(size/(1024*1024*1024));
            countSize = GB_Size + " GB";
        }else if(size > 1024 * 1024){
            int MB_Size = (int)(size/(1024*1024));
            countSize = MB_Size + " MB";
        }else if(size > 1024){
            int KB_Size = (int)(size / (1024));
            countSize = KB_Size + " KB";
        }else {
            countSize = Long.toString(size) + " B";
        }
        return countSize;
    }

    @Override
    public void onBackPressed() {
        // Before the slide-up ends neither branch acts, so back is ignored while the cleaning
        // panel shows.
        if (mBackAllowed && mAnimationDone){
            super.onBackPressed();
        }else {
            if (mAnimationDone) {
                finish();
                Intent intent;
                if (ResultRecommendActivity.isNeedRecommend(this)) {
                    intent = new Intent(this, ResultRecommendActivity.class);
                    intent.putExtra("from", CleanActivity.class.getSimpleName());
                } else {
                    intent = new Intent(this, MainActivity2.class);
                }
                startActivity(intent);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_complete);
        SharedPreferences sharedPreferences = SharedPrefsProvider.getLocalStatShared(this);
        // Records when this clean happened in the local stats preferences; apply writes the value
        // asynchronously.
        sharedPreferences.edit().putLong("stat_junk_clean_time", System.currentTimeMillis()).apply();
        initViews();
        Intent intent = getIntent();
        //获取本次清理了多少字节数据
        long selectedSize = intent.getLongExtra("selectedSize", 0l);
        // When everything was deleted both panels show fixed messages without the size; otherwise
        // the formatted size fills the string placeholders. Both panels always get the same pair
        // of texts.
        Boolean isDeleteAll = intent.getBooleanExtra("isDeleteAll", false);
        if (isDeleteAll) {
            //获取清理的大小并得到格式化后的结果
            String clearSize = getAppSizeByFormat(selectedSize);
            mCleanTv.setText(getString(R.string.clean_perfect));
            mDetailCleanTv.setText(getString(R.string.clean_junks_cleaned));
            mInfoTitle.setText(getString(R.string.clean_perfect));
            mInfoDetail.setText(getString(R.string.clean_junks_cleaned));
        } else {
            String clearSize = getAppSizeByFormat(selectedSize);
            mCleanTv.setText(getString(R.string.cleaned, clearSize));
            mDetailCleanTv.setText(getString(R.string.clean_successful_released, clearSize));
            mInfoTitle.setText(getString(R.string.cleaned, clearSize));
            mInfoDetail.setText(getString(R.string.clean_successful_released, clearSize));
        }

        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Removes the notification posted under this id, if one is showing.
        nm.cancel(10001);

        // Runs after initViews because the ad listener inflates into a view of this layout.
        loadAds();
        //通过事件总线通知清理已完成
        PositionKey key = new PositionKey();
        key.position = 1;
        ItemHolder itemHolder = new ItemHolder();
        itemHolder.info = key;
        de.greenrobot.event.EventBus.getDefault().post(itemHolder);
    }

}
