/*
 * Shows the result screen reached from one of four source screens (device boost, clean, CPU
 * cooler, battery saver), fills its texts from intent extras, then plays a timed animation that
 * ends by sliding in a bottom panel holding ad slots. onCreate finds the views, reads the source
 * tag from the "from" extra, lets applyResultForSource choose texts and store a timestamp for that
 * source, starts ad loading and increments the result counter. The animation is a chain driven by
 * end callbacks: doScaleAni, then alphaTo1, then one doCircleTranslate per bubble, then a single
 * bottom slide that sets animationDone. Leaving through the done button, or through back once
 * animationDone is set, opens ResultRecommendActivity when it reports a need and MainActivity2
 * otherwise.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.ArrayList;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.CleanApplication;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.ads.FeedAdManager;
import tan.cleaner.phone.memory.ram.boost.activity.cpucooler.CpuCoolerActivity;
import tan.cleaner.phone.memory.ram.boost.manager.InterstitialAdManager;
import tan.cleaner.phone.memory.ram.boost.rating.AppPrefs;
import tan.cleaner.phone.memory.ram.boost.rating.RatingDialogManager;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.model.bean.BubbleItem;
import tan.cleaner.phone.memory.ram.boost.view.DrawHookView;

/**
 * State shared across the chain: fromTag is set once in onCreate and read by both exit paths,
 * animationDone gates back navigation, and bottomAnimator is created at most once.
 */
public class ResultActivity extends BaseActivity {

    /**
     * The next* views mirror the primary title and content views; every branch of
     * applyResultForSource writes the same text, visibility and styling to both sets.
     */
    private View nextTitleLayout;
    private TextView nextContentText;
    private TextView nextTitleText1;
    private TextView nextTitleText2;

    private View titleLayout;
    private TextView contentText;
    private TextView titleText1;
    private TextView titleText2;

    /**
     * Fades to half opacity in doScaleAni and back to full in alphaTo1.
     */
    private DrawHookView checkView;
    private RelativeLayout finishLayout;

    /**
     * Twelve bubble views, kept GONE except while their translate animations run.
     */
    private View bubble1;
    private View bubble2;
    private View bubble3;
    private View bubble4;
    private View bubble5;
    private View bubble6;
    private View bubble7;
    private View bubble8;
    private View bubble9;
    private View bubble10;
    private View bubble11;
    private View bubble12;

    /**
     * bigCircle shrinks and is then removed; smallCircle starts GONE and takes its place.
     */
    private View bigCircle;
    private FrameLayout smallCircle;
    private View doneButton;

    /**
     * Filled once by initBubbles with twelve items in bubble1 to bubble12 order; alphaTo1 walks it
     * to start one translate per item.
     */
    private List<BubbleItem> bubbles = new ArrayList<>();

    private LinearLayout checkLayout;
    private View bottomLayout;
    /**
     * Default display height in pixels, used as the starting offset that keeps bottomLayout below
     * the visible area.
     */
    private int screenHeight;
    /**
     * Null until the first bubble animation ends; the null check in doCircleTranslate makes this
     * field both the slide animator and the guard that lets twelve end callbacks start only one
     * slide.
     */
    private ValueAnimator bottomAnimator;

    /**
     * Value of the "from" extra, or null when absent; compared against simple class names and
     * forwarded to ResultRecommendActivity.
     */
    private String fromTag;
    /**
     * Set only when the bottom slide ends; until then onBackPressed does nothing.
     */
    private boolean animationDone = false;
    /**
     * onBackPressed uses the default back handling only when this and animationDone are both true.
     */
    private boolean allowSuperBack = false;

    private void initViews() {
        nextTitleLayout = findViewById(R.id.ll_title_next);
        nextContentText = findViewById(R.id.tv_content_next);
        nextTitleText1 = findViewById(R.id.tv_title_1_next);
        nextTitleText2 = findViewById(R.id.tv_title_2_next);

        titleLayout = findViewById(R.id.ll_title);
        contentText = findViewById(R.id.tv_content);
        titleText1 = findViewById(R.id.tv_title_1);
        titleText2 = findViewById(R.id.tv_title_2);

        checkView = findViewById(R.id.re_img);
        finishLayout = findViewById(R.id.rl_finish_layout);

        bubble1 = findViewById(R.id.v1);
        bubble2 = findViewById(R.id.v2);
        bubble3 = findViewById(R.id.v3);
        bubble4 = findViewById(R.id.v4);
        bubble5 = findViewById(R.id.v5);
        bubble6 = findViewById(R.id.v6);
        bubble7 = findViewById(R.id.v7);
        bubble8 = findViewById(R.id.v8);
        bubble9 = findViewById(R.id.v9);
        bubble10 = findViewById(R.id.v10);
        bubble11 = findViewById(R.id.v11);
        bubble12 = findViewById(R.id.v12);

        bigCircle = findViewById(R.id.big_circle);
        smallCircle = findViewById(R.id.small_circle);
        // Hidden until doScaleAni ends and swaps it in for bigCircle.
        smallCircle.setVisibility(View.GONE);
        doneButton = findViewById(R.id.done_btn);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // finish() comes before startActivity, so this result screen is closed and does
                // not stay in the back stack under the next screen.
                finish();

                Intent intent;
                if (ResultRecommendActivity.isNeedRecommend(ResultActivity.this)) {
                    intent = new Intent(ResultActivity.this, ResultRecommendActivity.class);
                    // fromTag, possibly null, is passed on under the same "from" key.
                    intent.putExtra("from", fromTag);
                } else {
                    intent = new Intent(ResultActivity.this, MainActivity2.class);
                }
                startActivity(intent);
            }
        });
        checkLayout = findViewById(R.id.gou_layout);
        bottomLayout = findViewById(R.id.result_bottom_layout);
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Moving the panel down by the full screen height before making it visible keeps it out of
        // sight until bottomAnimator brings its translation back to 0.
        bottomLayout.setTranslationY(screenHeight);
        bottomLayout.setVisibility(View.VISIBLE);

        // Needs the twelve bubble views found above; it also hides them.
        initBubbles();

        // Posting with a 1500 ms delay starts the animation chain on the main thread well after
        // onCreate returns; nothing runs before that except the initial layout.
        checkLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                doScaleAni();
            }
        }, 1500);
    }

    /**
     * Branches on the tag against simple class names; each matched branch stores the current time
     * under its own key in the local stat prefs. The device boost branch and the zero-count
     * battery case fall through to the shared styling at the end, while the clean, CPU-cooler and
     * non-zero battery cases return early and skip it.
     */
    private void applyResultForSource(String from) {
        // The constant is on the left of equals, so a null tag fails every test and ends in the
        // final else.
        if (DeviceBoostActivity.class.getSimpleName().equals(from)) {
            SharedPrefsProvider.getLocalStatShared(this).edit().putLong("stat_memory_result_time", System.currentTimeMillis()).apply();

            // No figure is shown for this source: both title rows are hidden and only the content
            // line remains.
            titleLayout.setVisibility(View.GONE);
            nextTitleLayout.setVisibility(View.GONE);

            contentText.setText(R.string.optimized);
            nextContentText.setText(R.string.optimized);

        } else if (CleanActivity.class.getSimpleName().equals(from)) {
            SharedPrefsProvider.getLocalStatShared(this).edit().putLong("stat_junk_clean_time", System.currentTimeMillis()).apply();

            // Defaults stay 0 and false when there is no intent, so the title then shows the
            // formatted value for 0 with the clean_junks_cleaned text.
            long size = 0;
            boolean deleteAll = false;
            if (getIntent() != null) {
                size = getIntent().getLongExtra("selectedSize", 0);
                deleteAll = getIntent().getBooleanExtra("isDeleteAll", false);
            }
            // Both paths write the same size figure and unit; only the content string differs,
            // clean_perfect when isDeleteAll is true and clean_junks_cleaned otherwise.
            if (deleteAll) {
                titleText1.setText(AppUtils2.formatSize(size));
                titleText2.setText(AppUtils2.getUnitString(size));
                contentText.setText(R.string.clean_perfect);

                nextTitleText1.setText(AppUtils2.formatSize(size));
                nextTitleText2.setText(AppUtils2.getUnitString(size));
                nextContentText.setText(R.string.clean_perfect);
            } else {
                titleText1.setText(AppUtils2.formatSize(size));
                titleText2.setText(AppUtils2.getUnitString(size));
                contentText.setText(R.string.clean_junks_cleaned);

                nextTitleText1.setText(AppUtils2.formatSize(size));
                nextTitleText2.setText(AppUtils2.getUnitString(size));
                nextContentText.setText(R.string.clean_junks_cleaned);
            }
            // Only clean results bump this counter; the return then skips the shared styling, so
            // these views keep their inflated text size, colour and case.
            AppPrefs.setCleanTimes(this, AppPrefs.getCleanTimes(this) + 1);
            return;
        } else if (CpuCoolerActivity.class.getSimpleName().equals(from)) {
            SharedPrefsProvider.getLocalStatShared(this).edit().putLong("stat_cpu_cool_time", System.currentTimeMillis()).apply();

            titleLayout.setVisibility(View.GONE);
            nextTitleLayout.setVisibility(View.GONE);

            // Same size and colour as the shared styling, repeated here because this branch
            // returns before reaching it; all caps is applied only to the non-cooling text.
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
            nextContentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
            contentText.setTextColor(Color.parseColor("#040F32"));
            nextContentText.setTextColor(Color.parseColor("#040F32"));

            boolean cooling = false;
            if (getIntent() != null && getIntent().hasExtra("cooling")) {
                cooling = getIntent().getBooleanExtra("cooling", false);
            }

            if (cooling) {
                contentText.setText(R.string.text_head_cpu_cooling_result);
                nextContentText.setText(R.string.text_head_cpu_cooling_result);
            } else {
                contentText.setAllCaps(true);
                nextContentText.setAllCaps(true);
                contentText.setText(R.string.optimized);
                nextContentText.setText(R.string.optimized);
            }
            return;
        } else if (BatterySaverActivity.class.getSimpleName().equals(from)) {
            SharedPrefsProvider.getLocalStatShared(this).edit().putLong("stat_battery_saver_time", System.currentTimeMillis()).apply();
            int count = 0;
            // Without an intent the timestamp is already written, but the method returns before
            // any text is changed.
            if (getIntent() == null) return;
            if (getIntent().hasExtra("count")) {
                count = getIntent().getIntExtra("count", 0);
            }
            // A non-zero count, for example 5, shows "5" with the apps label and returns before
            // the shared styling; a count of 0 or a missing extra hides the title rows and falls
            // through to it.
            if (count != 0) {
                titleText1.setText(count + "");
                titleText2.setText(R.string.apps);
                contentText.setText(R.string.optimized);

                nextTitleText1.setText(count + "");
                nextTitleText2.setText(R.string.apps);
                nextContentText.setText(R.string.optimized);
                return;
            } else {
                titleLayout.setVisibility(View.GONE);
                contentText.setText(getString(R.string.optimized));

                nextTitleLayout.setVisibility(View.GONE);
                nextContentText.setText(getString(R.string.optimized));
            }
        } else {
            // Unknown or null source: no timestamp is written and no view changes.
            return;
        }

        // Reached only from the device boost branch and the zero-count battery case.
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        nextContentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        contentText.setTextColor(Color.parseColor("#040F32"));
        nextContentText.setTextColor(Color.parseColor("#040F32"));

        contentText.setAllCaps(true);
        nextContentText.setAllCaps(true);
    }

    /**
     * Leaves fromTag null when the intent or extra is missing; onCreate runs it before
     * applyResultForSource, which takes fromTag as its argument.
     */
    private void readFromIntent() {
        if (getIntent() == null)
            return;
        if (getIntent().hasExtra("from")) {
            fromTag = getIntent().getStringExtra("from");
        }
    }

    /**
     * Pairs each bubble view with a target translation. Each stored X and Y is the negation of
     * dpToPx of the given dp value, and doCircleTranslate uses them as absolute translation
     * targets, so bubble1, built from 70 and 70, heads left and up from its layout position.
     */
    private void initBubbles() {
        BubbleItem bubbleItem1 = new BubbleItem();
        bubbleItem1.setView(bubble1);
        bubbleItem1.setX(-AppUtils2.dpToPx(this, 70));
        bubbleItem1.setY(-AppUtils2.dpToPx(this, 70));

        BubbleItem bubbleItem2 = new BubbleItem();
        bubbleItem2.setView(bubble2);
        bubbleItem2.setX(-AppUtils2.dpToPx(this, 70));
        bubbleItem2.setY(-AppUtils2.dpToPx(this, 0));

        BubbleItem bubbleItem3 = new BubbleItem();
        bubbleItem3.setView(bubble3);
        bubbleItem3.setX(-AppUtils2.dpToPx(this, 70));
        bubbleItem3.setY(-AppUtils2.dpToPx(this, -70));

        BubbleItem bubbleItem4 = new BubbleItem();
        bubbleItem4.setView(bubble4);
        bubbleItem4.setX(-AppUtils2.dpToPx(this, 0));
        bubbleItem4.setY(-AppUtils2.dpToPx(this, 70));

        BubbleItem bubbleItem5 = new BubbleItem();
        bubbleItem5.setView(bubble5);
        bubbleItem5.setX(-AppUtils2.dpToPx(this, 0));
        bubbleItem5.setY(-AppUtils2.dpToPx(this, 70));

        BubbleItem bubbleItem6 = new BubbleItem();
        bubbleItem6.setView(bubble6);
        bubbleItem6.setX(-AppUtils2.dpToPx(this, -70));
        bubbleItem6.setY(-AppUtils2.dpToPx(this, 70));


        BubbleItem bubbleItem7 = new BubbleItem();
        bubbleItem7.setView(bubble7);
        bubbleItem7.setX(-AppUtils2.dpToPx(this, -70));
        bubbleItem7.setY(-AppUtils2.dpToPx(this, -70));

        BubbleItem bubbleItem8 = new BubbleItem();
        bubbleItem8.setView(bubble8);
        bubbleItem8.setX(-AppUtils2.dpToPx(this, -70));
        bubbleItem8.setY(-AppUtils2.dpToPx(this, 0));

        BubbleItem bubbleItem9 = new BubbleItem();
        bubbleItem9.setView(bubble9);
        bubbleItem9.setX(-AppUtils2.dpToPx(this, -70));
        bubbleItem9.setY(-AppUtils2.dpToPx(this, 70));

        BubbleItem bubbleItem10 = new BubbleItem();
        bubbleItem10.setView(bubble10);
        bubbleItem10.setX(-AppUtils2.dpToPx(this, 0));
        bubbleItem10.setY(-AppUtils2.dpToPx(this, -70));

        BubbleItem bubbleItem11 = new BubbleItem();
        bubbleItem11.setView(bubble11);
        bubbleItem11.setX(-AppUtils2.dpToPx(this, 0));
        bubbleItem11.setY(-AppUtils2.dpToPx(this, -70));

        BubbleItem bubbleItem12 = new BubbleItem();
        bubbleItem12.setView(bubble12);
        bubbleItem12.setX(-AppUtils2.dpToPx(this, 70));
        bubbleItem12.setY(-AppUtils2.dpToPx(this, -70));

        bubbles.add(bubbleItem1);
        bubbles.add(bubbleItem2);
        bubbles.add(bubbleItem3);
        bubbles.add(bubbleItem4);
        bubbles.add(bubbleItem5);
        bubbles.add(bubbleItem6);
        bubbles.add(bubbleItem7);
        bubbles.add(bubbleItem8);
        bubbles.add(bubbleItem9);
        bubbles.add(bubbleItem10);
        bubbles.add(bubbleItem11);
        bubbles.add(bubbleItem12);

        // Bubbles start GONE and are shown only when alphaTo1 ends.
        setBubblesVisible(false);
    }

    /**
     * Inflates the delivered feed ad into the layout_tt container with the tt_native_result_ad_v2
     * layout, then calls setAdCloseSize for the img_native_dislike view there under the
     * SAVE_RESULT slot.
     */
    private FeedAdManager.EmptyFeedAdCallback feedAdListener = new FeedAdManager.EmptyFeedAdCallback() {

        @Override
        public void onTTNative(TTFeedAd ad) {
            super.onTTNative(ad);
            // Once the activity is finishing, the ad is dropped so no views are touched after the
            // screen closes.
            if (ResultActivity.this == null || ResultActivity.this.isFinishing()) {
                return;
            }

            FeedAdManager.inflaterFeedTT(ResultActivity.this, findViewById(R.id.layout_tt), ad, R.layout.tt_native_result_ad_v2);
            FeedAdManager.setAdCloseSize(ResultActivity.this, findViewById(R.id.layout_tt), R.id.img_native_dislike, "SAVE_RESULT");
        }
    };

    /**
     * Does not display the ad; it stores it in the application's ad cache keyed by
     * ResultRecommendActivity's simple name.
     */
    private FeedAdManager.EmptyFeedAdCallback recommendAdListener = new FeedAdManager.EmptyFeedAdCallback() {

        @Override
        public void onTTNative(TTFeedAd ad) {
            super.onTTNative(ad);
            // Kept even when this screen is finishing, since it is meant for the next one.
            if (ResultActivity.this == null) {
                return;
            }

            ((CleanApplication)(ResultActivity.this.getApplication())).putAdCache(ResultRecommendActivity.class.getSimpleName(), ad);
        }
    };

    private void loadAds(){
        // The result slot checks the application cache under this class's simple name first; with
        // no entry it requests a SAVE_RESULT ad delivered to feedAdListener, otherwise it inflates
        // the cached object at once, and a cached object that is not a TTFeedAd leaves the slot
        // empty.
        Object cacheAd = ((CleanApplication)(getApplication())).getAdCache(ResultActivity.class.getSimpleName());
        if (cacheAd == null) {
            FeedAdManager.AdRequest adRequest = new FeedAdManager.AdRequest(this, "SAVE_RESULT", true, feedAdListener);
            FeedAdManager.initInstance(getApplication()).requestAd(adRequest);
        } else {
            if (cacheAd instanceof TTFeedAd) {
                FeedAdManager.inflaterFeedTT(ResultActivity.this, findViewById(R.id.layout_tt), (TTFeedAd) cacheAd, R.layout.tt_native_result_ad_v2);
                FeedAdManager.setAdCloseSize(ResultActivity.this, findViewById(R.id.layout_tt), R.id.img_native_dislike, "SAVE_RESULT");
            }
        }

        // Only when a recommendation screen will follow: a RESULT_AD feed ad is requested for
        // caching through recommendAdListener and an interstitial is loaded, both before the user
        // leaves.
        if (ResultRecommendActivity.isNeedRecommend(this)) {
            FeedAdManager.AdRequest adRequest = new FeedAdManager.AdRequest(this, "RESULT_AD", true, recommendAdListener);
            FeedAdManager.initInstance(getApplication()).requestAd(adRequest);
            InterstitialAdManager.initInstance(this).loadAd();
        }
    }

    /**
     * Second step of the chain: brings smallCircle and checkView from half to full opacity over
     * 500 ms, then on end shows every bubble and starts all twelve translates at the same moment.
     */
    public void alphaTo1() {
        AnimatorSet animatorSet1 = new AnimatorSet();
        ObjectAnimator alphaHalf1 = ObjectAnimator.ofFloat(smallCircle, "alpha", 0.5f, 1f);
        ObjectAnimator alphaHalf2 = ObjectAnimator.ofFloat(checkView, "alpha", 0.5f, 1f);

        animatorSet1.setDuration(500);
        animatorSet1.play(alphaHalf1).with(alphaHalf2);
        animatorSet1.start();
        // Adding the listener just after start() still catches the end event, because the set
        // finishes on a later frame.
        animatorSet1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setBubblesVisible(true);

                for (int i = 0; i < bubbles.size(); i++) {
                    doCircleTranslate(bubbles.get(i));
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Moves one bubble from its current translation to the item's stored X and Y over 750 ms while
     * fading it. Four alpha keyframes split the 750 ms into three 250 ms segments: fully opaque
     * until 250 ms, 0.5 at 500 ms, transparent at 750 ms.
     */
    public void doCircleTranslate(BubbleItem bubbleItem) {
        AnimatorSet animationSet = new AnimatorSet();
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(bubbleItem.getView(), "alpha", 1f, 1f, 0.5f, 0f);
        ObjectAnimator animX = ObjectAnimator.ofFloat(bubbleItem.getView(), "translationX", bubbleItem.getX());
        ObjectAnimator animY = ObjectAnimator.ofFloat(bubbleItem.getView(), "translationY", bubbleItem.getY());
        animationSet.play(alphaAnimation).with(animX).with(animY);
        animationSet.setDuration(750);
        animationSet.start();
        animationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs in each bubble's end callback, so all bubbles are hidden when the first set
                // ends; the later calls set the same visibility again.
                setBubblesVisible(false);

                // Only the first of the twelve end callbacks finds this null; the others see it
                // assigned and skip, so the panel slides in once.
                if (bottomAnimator == null) {
                    // Starts from the current offset, screenHeight set in initViews, and ends at
                    // 0, the panel's layout position.
                    bottomAnimator = ValueAnimator.ofFloat(bottomLayout.getTranslationY(), 0);
                    bottomAnimator.setDuration(600);
                    bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (Float) animation.getAnimatedValue();
                            // Stops moving the panel once the activity is finishing.
                            if (!isFinishing()) {
                                bottomLayout.setTranslationY(value);
                            }
                        }
                    });
                    bottomAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // The check area is removed as soon as the panel starts moving, not
                            // when it arrives.
                            checkLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Set before the finishing check, so back navigation is unlocked even
                            // when the rating dialog is not offered.
                            animationDone = true;
                            if (!isFinishing()) {

                                RatingDialogManager manager = RatingDialogManager.build();

                                // Offer the rating dialog on every third result screen
                                int times = AppPrefs.getResultTimes(ResultActivity.this);
                                // The count read here already includes the increment made in
                                // onCreate, so with consent given the dialog appears when the
                                // counter reads 1, 4, 7 and so on.
                                if (AppPrefs.getIsAgreeShowDialog(ResultActivity.this) && times % 3 == 1) {
                                    manager.showRateDialog(ResultActivity.this);
                                }
                            }
                        }
                    });
                    bottomAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * First step of the chain, started 1500 ms after initViews: over 1000 ms bigCircle shrinks to
     * half size and half opacity while checkView fades to 0.5. ObjectAnimator capitalizes the
     * property's first letter to find the setter, so "ScaleX" reaches setScaleX.
     */
    public void doScaleAni() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(bigCircle, "ScaleX", 1f, 0.5f);
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(bigCircle, "ScaleY", 1f, 0.5f);
        ObjectAnimator objectAnimatorScaleWhite = ObjectAnimator.ofFloat(bigCircle, "alpha", 1f, 0.5f);
        ObjectAnimator objectAnimatorScaleWhiteCheck = ObjectAnimator.ofFloat(checkView, "alpha", 1f, 0.5f);
        animatorSet
                .play(objectAnimatorScaleWhiteCheck)
                .with(objectAnimatorScaleX)
                .with(objectAnimatorScaleY)
                .with(objectAnimatorScaleWhite);
        animatorSet.setDuration(1000);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // bigCircle is replaced by smallCircle, which alphaTo1 then brings from 0.5 to
                // full opacity.
                bigCircle.setVisibility(View.GONE);
                smallCircle.setVisibility(View.VISIBLE);
                alphaTo1();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so hidden bubbles take no layout space.
     */
    public void setBubblesVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        bubble1.setVisibility(visibility);
        bubble2.setVisibility(visibility);
        bubble3.setVisibility(visibility);
        bubble4.setVisibility(visibility);
        bubble5.setVisibility(visibility);
        bubble6.setVisibility(visibility);
        bubble7.setVisibility(visibility);
        bubble8.setVisibility(visibility);
        bubble9.setVisibility(visibility);
        bubble10.setVisibility(visibility);
        bubble11.setVisibility(visibility);
        bubble12.setVisibility(visibility);
    }

    @Override
    public void onBackPressed() {
        // Before animationDone both branches do nothing, so back is ignored during the whole
        // animation chain.
        if (allowSuperBack && animationDone) {
            super.onBackPressed();
        } else {
            if (animationDone) {
                // Once the animation is done, back repeats the done button's navigation, passing
                // fromTag on when the recommendation screen is chosen.
                finish();

                Intent intent;
                if (ResultRecommendActivity.isNeedRecommend(ResultActivity.this)) {
                    intent = new Intent(ResultActivity.this, ResultRecommendActivity.class);
                    intent.putExtra("from", fromTag);
                } else {
                    intent = new Intent(ResultActivity.this, MainActivity2.class);
                }
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews must find the views before applyResultForSource writes to them,
        // and readFromIntent must set fromTag before it is passed there. The result counter is
        // raised last, yet the rating check at the end of the animation reads it later and sees
        // the new value.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        setStatusBarUpperAPI21(Color.parseColor("#F6F9FC"));
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR asks for dark status bar icons to suit the light bar
        // colour set just above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        initViews();
        readFromIntent();
        applyResultForSource(fromTag);
        loadAds();
        AppPrefs.setResultTimes(this, AppPrefs.getResultTimes(this) + 1);
    }
}
