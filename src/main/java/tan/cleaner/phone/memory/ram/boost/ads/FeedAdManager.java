/*
 * Keeps one app-wide manager that requests feed ads from the ad SDK, trying the ids of an
 * AdRequest in order, and caches ads that arrive after their screen has gone. requestAd serves a
 * cached ad when the request allows it; otherwise it loads the id at request.index. The SDK
 * callbacks either deliver the ad, cache it, or advance the index and call requestAd again with
 * the same request object. Static helpers size the close button and inflate and bind a loaded ad,
 * like FeedAdLoader.
 */
package tan.cleaner.phone.memory.ram.boost.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.manager.AdSdkHelper;
import tan.cleaner.phone.memory.ram.boost.util.ExternalSettingsHolder.AdConfig;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;

public class FeedAdManager {

    private Context context;
    /**
     * Set once by initInstance and never replaced.
     */
    private static FeedAdManager instance;

    private TTAdNative adNative;
    /**
     * Ads loaded with nobody to show them are appended here; getCachedAd hands them out newest
     * first and drops entries older than three hours.
     */
    private ArrayList<CachedFeedAd> cachedAds;

    public interface FeedAdCallback {
        void onError();                     //加载失败(所有广告都加载失败了)
        void onTTNative(TTFeedAd ad);       //头条原生广告
    }

    public static class EmptyFeedAdCallback implements FeedAdCallback {
        @Override
        public void onError() {}

        @Override
        public void onTTNative(TTFeedAd ad) {}
    }

    /**缓存的广告*/
    public static class CachedFeedAd {
        /**
         * Wall-clock milliseconds at load time, used for the three-hour expiry in getCachedAd.
         */
        public long timestamp;
        public TTFeedAd ad;
    }

    /**
     * One request's state. The same object is passed through every retry, so index is shared
     * across the SDK callbacks.
     */
    public static class AdRequest {

        // 广告ID的集合
        private ArrayList<String> adIds;

        // 广告ID的索引
        private int index = 0;

        private String codeId;

        private boolean useCache;

        // 广告加载回调
        private FeedAdCallback callback;

        // 请求广告的Activity
        public Activity activity;

        public AdRequest(Activity activity, String codeId, boolean useCache, FeedAdCallback callback) {
            this.codeId = codeId;
            this.activity = activity;
            this.useCache = useCache;
            this.callback = callback;

            // The id list is fixed when the request is built; later config changes do not affect a
            // request already in progress.
            adIds = getAdIds(codeId);
        }
    }

    /**
     * The Flurry session starts here, so it starts only once, when the singleton is first built.
     */
    private FeedAdManager(Context context) {
        this.context = context;
        cachedAds = new ArrayList<>();
        FlurryAgent.onStartSession(context);
    }

    public static FeedAdManager initInstance(Application application) {
        // Only the first call creates the manager; it keeps the application context, not an
        // Activity, because it outlives screens.
        if (instance == null) instance = new FeedAdManager(application.getApplicationContext());
        return instance;
    }

    public TTAdNative getTTAdNative() {
        if (adNative == null) {
            adNative = AdSdkHelper.get().createAdNative(context);
        }
        return adNative;
    }

    public static ArrayList<String> getAdIds(String adCodeId) {
        // When the configured list for this code comes back empty, built-in ids are added.
        // SPLASH_AD gets three, the new-user and second splash codes get one each, and any other
        // code gets the three feed ids.
        ArrayList<String> adIds = AdConfig.getAdList(adCodeId, true);
        if (adIds.isEmpty()) {
            if ("SPLASH_AD".equals(adCodeId)) {
                adIds.add("YOUR_SPLASH_HIGH_CODE_ID");
                adIds.add("YOUR_SPLASH_MID_CODE_ID");
                adIds.add("YOUR_SPLASH_LOW_CODE_ID");
            } else if ("SPLASH_AD_NEW_USER".equals(adCodeId)) {
                adIds.add("YOUR_NEW_USER_CODE_ID");
            } else if ("SPLASH_AD_TWO".equals(adCodeId)) {
                adIds.add("YOUR_SPLASH_TWO_CODE_ID");
            } else {
                adIds.add("YOUR_FEED_HIGH_CODE_ID");
                adIds.add("YOUR_FEED_MID_CODE_ID");
                adIds.add("YOUR_FEED_LOW_CODE_ID");
            }
        }
        return adIds;
    }

    /**
     * Resizes the close view to a square whose side in dp comes from config for closeAdKey.
     * Nothing happens if the container, context or view is missing.
     */
    public static void setAdCloseSize(Context context, ViewGroup feedContainer, int closeAdId, String closeAdKey) {
        if (feedContainer == null) return;
        if (context == null) return;

        View close = feedContainer.findViewById(closeAdId);
        if (close == null) return;
        ViewGroup.LayoutParams lp = close.getLayoutParams();
        int closeSize = AdConfig.getCloseSize(closeAdKey);
        lp.width = AppUtils2.dpToPx(context, closeSize);
        lp.height = AppUtils2.dpToPx(context, closeSize);
        close.setLayoutParams(lp);
    }

    /**
     * Same binding as in FeedAdLoader. Title, description, creative button and icon must exist in
     * the layout, and a null listener is replaced with a no-op one.
     */
    private static void bindFeedAdView(Activity context, TTFeedAd ttFeedAd, ViewGroup adContainer, View nativeAdLayout, TTNativeAd.AdInteractionListener adInteractionListener) {
        View adLogo = nativeAdLayout.findViewById(R.id.v_native_ad_logo);
        //添加ad logo
        if (adLogo instanceof ViewGroup && ttFeedAd.getAdLogoView() != null) {
            ((ViewGroup) adLogo).addView(ttFeedAd.getAdLogoView());
        }
        //添加关闭按钮
        ImageView cancelAd = nativeAdLayout.findViewById(R.id.img_native_dislike);
        bindDislike(context, ttFeedAd, adContainer, cancelAd);

        //可点击的view
        List<View> clickView = new ArrayList<>();
        clickView.add(nativeAdLayout);
        //创意View
        Button interactiveView = nativeAdLayout.findViewById(R.id.btn_native_creative);

        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(interactiveView);

        TextView titleText = nativeAdLayout.findViewById(R.id.tv_native_ad_title);
        titleText.setText(ttFeedAd.getTitle());
        TextView descriptionText = nativeAdLayout.findViewById(R.id.tv_native_ad_desc);
        descriptionText.setText(ttFeedAd.getDescription());

        ArrayList<View> clickViewList = new ArrayList<>();
        // Image modes 5 and 15 are rendered as video; every other mode loads the first valid image
        // with Glide.
        if (ttFeedAd.getImageMode() == 5
                || ttFeedAd.getImageMode() == 15) {
            View ivView = nativeAdLayout.findViewById(R.id.iv_native_image);
            if (ivView != null) ivView.setVisibility(View.GONE);

            //视频样式
            ViewGroup flAdvideo = nativeAdLayout.findViewById(R.id.fl_video);
            if (flAdvideo != null) {
                flAdvideo.setVisibility(View.VISIBLE);
                //可点击view添加视频view
                clickViewList.add(flAdvideo);
                //开始渲染视频view
                View videoView = ttFeedAd.getAdView();
                // Re-adding a view that already has a parent throws in Android, so an
                // already-attached ad view is not moved.
                if (videoView != null && videoView.getParent() == null) {
                    flAdvideo.removeAllViews();
                    flAdvideo.addView(videoView);
                }
            }
        } else {
            //图片的样式
            ViewGroup flAdvideo = nativeAdLayout.findViewById(R.id.fl_video);
            if (flAdvideo != null) flAdvideo.setVisibility(View.GONE);

            ImageView imageView = nativeAdLayout.findViewById(R.id.iv_native_image);
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
                //可点击View添加图片View
                clickViewList.add(imageView);
                //加载第一张图片
                if (ttFeedAd.getImageList() != null && !ttFeedAd.getImageList().isEmpty()) {
                    TTImage image = ttFeedAd.getImageList().get(0);
                    if (image != null && image.isValid()) {
                        Glide.with(context).load(image.getImageUrl()).into(imageView);
                    }
                }
            }
        }
        //下载内容渲染到图标
        ImageView icon = nativeAdLayout.findViewById(R.id.iv_native_icon);
        TTImage iconImage = ttFeedAd.getIcon();
        if (iconImage != null && iconImage.isValid()) {
            Glide.with(context).load(iconImage.getImageUrl()).into(icon);
        }
        //register View for interaction.
        ttFeedAd.registerViewForInteraction((ViewGroup) nativeAdLayout, clickViewList, clickView, creativeViewList, cancelAd, adInteractionListener == null ? new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
            }
        } : adInteractionListener);

        int interactionType = ttFeedAd.getInteractionType();
        // Button label by interaction type: 2 or 3 shows "view", 4 shows the ad's button text, 5
        // shows "call", and anything else hides it.
        switch (interactionType) {
            case 2:
            case 3:
                interactiveView.setVisibility(View.VISIBLE);
                interactiveView.setText("view");
                break;
            case 4:
                interactiveView.setVisibility(View.VISIBLE);
                String buttonText = ttFeedAd.getButtonText();
                interactiveView.setText(buttonText);
                break;
            case 5:
                interactiveView.setVisibility(View.VISIBLE);
                interactiveView.setText("call");
                break;
            default:
                interactiveView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Clicking the close view opens the SDK dislike dialog; choosing a reason clears the whole ad
     * container.
     */
    private static void bindDislike(Activity context, TTNativeAd ad, ViewGroup adContainer, View dislikeView) {
        if (dislikeView != null) {
            TTAdDislike dislikeDialog = ad.getDislikeDialog(context);
            if (dislikeDialog != null) {
                dislikeDialog.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        //用户选择不喜欢原因后,移除广告展示
                        adContainer.removeAllViews();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
            dislikeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dislikeDialog != null) {
                        dislikeDialog.showDislikeDialog();
                    }
                }
            });
        }
    }

    /**
     * Scans from newest to oldest. It removes every expired entry, and removes and returns the
     * newest unexpired one. Math.abs also expires entries stamped in the future after a clock
     * change.
     */
    private CachedFeedAd getCachedAd() {
        CachedFeedAd keepCachedFeedAd = null;
        try {
            long now = System.currentTimeMillis();
            for (int i = cachedAds.size() - 1; i >= 0; i--) {
                CachedFeedAd cachedFeedAd = cachedAds.get(i);
                // 删除过期(3小时)的缓存
                if (Math.abs(now - cachedFeedAd.timestamp) >= 10800000L) {
                    cachedAds.remove(i);
                    continue;
                }
                if (keepCachedFeedAd == null) {
                    cachedAds.remove(i);
                    keepCachedFeedAd = cachedFeedAd;
                }
            }
            return keepCachedFeedAd;
        } catch (Exception e) {}
        return keepCachedFeedAd;
    }

    /**
     * 按广告ID顺序请求信息流广告
     */
    public void requestAd(AdRequest request) {

        // Any exception while building or sending the request is swallowed, and the callback is
        // not told.
        try {

            // Being past the end returns silently; onError is raised only from the SDK callbacks
            // below.
            if (request.index >= request.adIds.size()) {
                return;
            }

            // 使用缓存的数据
            if (request.useCache && request.callback != null) {
                CachedFeedAd ad = getCachedAd();
                if (ad != null && ad.ad != null) {
                    request.callback.onTTNative(ad.ad);
                    return;
                }
            }

            // 构造参数，请求广告
            String codeId = request.adIds.get(request.index);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setAdCount(1)
                    .build();

            getTTAdNative().loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int code, String message) {
                    if (context == null) return;
                    // With no activity, or a finishing one, the chain stops here without onError.
                    // A request built with a null activity therefore never retries after an error.
                    if (request.activity == null || request.activity.isFinishing()) return;

                    request.index++;

                    // Example: with three ids, a failure on index 2 makes index 3; 3 >= 3, so
                    // onError fires instead of another attempt.
                    if (request.adIds != null && request.index >= request.adIds.size()) {
                        if (request.callback != null) request.callback.onError();
                        return;
                    }

                    requestAd(request);
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> ads) {
                    if (context == null) return;
                    // Unlike FeedAdLoader, an empty result counts as a failure and advances to the
                    // next id.
                    if (ads == null || ads.size() == 0 || ads.get(0) == null) {

                        if (request.activity == null || request.activity.isFinishing()) {
                            return;
                        }

                        request.index++;

                        if (request.adIds != null && request.index >= request.adIds.size()) {
                            if (request.callback != null) request.callback.onError();
                            return;
                        }

                        requestAd(request);
                        return;
                    }

                    CachedFeedAd cachedAd;
                    // 有Activity就立即显示广告, 无则缓存广告
                    if (request.activity == null || request.activity.isFinishing()) {
                        cachedAd = new CachedFeedAd();
                    } else {
                        // 显示广告,并且不再处理其他的
                        TTFeedAd feedAd = ads.get(0);
                        // A live screen with a callback gets the ad directly; without a callback
                        // the ad is cached instead.
                        if (request.callback != null) {
                            request.callback.onTTNative(feedAd);
                            return;
                        }
                        cachedAd = new CachedFeedAd();
                    }

                    // 缓存对象
                    cachedAd.ad = ads.get(0);
                    cachedAd.timestamp = System.currentTimeMillis();
                    cachedAds.add(cachedAd);
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Binds without a caller listener; bindFeedAdView then registers a no-op one.
     */
    public final static void inflaterFeedTT(Activity context, ViewGroup feedContainer, TTFeedAd feedAd, int layoutId) {
        inflaterFeedTT(context, feedContainer, feedAd, layoutId, null);
    }

    public final static void inflaterFeedTT(Activity context, ViewGroup feedContainer, TTFeedAd feedAd, int layoutId, TTNativeAd.AdInteractionListener listener) {
        if (feedContainer == null || feedAd == null) return;

        feedContainer.setVisibility(View.VISIBLE);
        feedContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Because attachToRoot is true, inflate returns feedContainer itself, which is then bound
        // as the ad layout.
        ViewGroup nativeAdLayout = (ViewGroup) inflater.inflate(layoutId, feedContainer, true);

        bindFeedAdView(context, feedAd, feedContainer, nativeAdLayout, listener);
    }

}
