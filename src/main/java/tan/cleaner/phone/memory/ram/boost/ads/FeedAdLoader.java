/*
 * Loads one feed (native) ad from the ad SDK by walking a priority list of tier names, and binds a
 * loaded ad into a layout. Callers chain the setters, call startInit, then requestAd. startInit
 * sets canRequest, resets requestIndex and rebuilds priorityList. requestAd maps the tier at
 * requestIndex to a slot id and calls loadFeedAd, whose SDK error callback advances requestIndex
 * and calls requestAd again, so tiers are tried in order until one loads. The static
 * inflaterFeedTT and bindFeedAdView do not depend on loader state.
 */
package tan.cleaner.phone.memory.ram.boost.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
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
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.manager.AdSdkHelper;

/**
 * 信息流广告加载类
 * 信息流(原生广告)加载
 */
public class FeedAdLoader {

    /**
     * Used to create the SDK client, and checked in SDK callbacks so that results arriving after
     * the screen is finishing are dropped.
     */
    private Context context;
    private boolean canRequest;         //是否能请求广告

    /**
     * Holds the most recent successful load, which is also passed to the callback; reset clears
     * it.
     */
    private TTFeedAd feedAd;
    private TTBannerAd bannerAd;

    private FeedAdListener adCallback;

    /**
     * Tier names tried in order by requestIndex; startInit rebuilds it, so it stays null until
     * startInit has run with canRequest true.
     */
    private List<String> priorityList;
    private List<String> defaultPriorityList; //默认优先级列表

    /**
     * When false, loadFeedAd skips each tier without a network call, so a request walks to the end
     * of the list and stops without reporting onError.
     */
    private boolean hasTTNativeAd;    //是否有原生广告(头条)
    private boolean useFallback;

    /**
     * Position in priorityList of the tier being requested; only failures advance it, and reset
     * puts it back to 0.
     */
    private int requestIndex = 0;       //请求索引
    /**
     * startInit refuses to enable requests while this is empty, and getAdSlotId uses it to pick
     * the slot family.
     */
    private String adLocationId;            //广告位ID(必须)

    private TTAdNative ttAdNative;


    /**原生广告监听器*/
    public interface FeedAdListener {
        void onError();                     //加载失败(所有广告都加载失败了)
        void onTTNative(TTFeedAd ad);       //头条原生广告
    }

    /**
     * No-op listener for callers that must pass a listener but ignore the results.
     */
    public static class EmptyFeedAdListener implements FeedAdListener{
        @Override
        public void onError() {}

        @Override
        public void onTTNative(TTFeedAd ad) {}
    }

    public FeedAdLoader(Context context) {
        this.context = context;
    }

    /**反馈流(信息流)广告的广告Id*/
    private String getAdSlotId(String location, String name) {
        // The three splash locations are checked before the tier name. Only SPLASH_AD varies by
        // tier; the new-user and second splash locations return one id whatever the tier. Any
        // other location gets a feed id by tier, and an unrecognised tier falls through to the low
        // id. For example, ("HOME", "tt_mid") gives the feed mid id.
        if ("SPLASH_AD".equals(location)) {
            if ("tt_high".equals(name)) {
                return "YOUR_SPLASH_HIGH_CODE_ID";
            } else if ("tt_mid".equals(name)) {
                return "YOUR_SPLASH_MID_CODE_ID";
            } else {
                return "YOUR_SPLASH_LOW_CODE_ID";
            }
        } else if ("SPLASH_AD_NEW_USER".equals(location)) {
            return "YOUR_NEW_USER_CODE_ID";
        } else if ("SPLASH_AD_TWO".equals(location)) {
            return "YOUR_SPLASH_TWO_CODE_ID";
        } else if ("tt_high".equals(name)) {
            return "YOUR_FEED_HIGH_CODE_ID";
        } else if ("tt_mid".equals(name)) {
            return "YOUR_FEED_MID_CODE_ID";
        } else {
            return "YOUR_FEED_LOW_CODE_ID";
        }
    }

    private void initPriorityList() {
        // A freshly built list is always empty, so the fallback below always runs and the list
        // ends up as a copy of defaultPriorityList, or just ["tt_high"] when no defaults were set.
        try {
            priorityList = new ArrayList<>();
        } catch (Exception e) {}

        if (priorityList == null || priorityList.size() == 0) {
            priorityList = new ArrayList<>();
            if (defaultPriorityList != null && defaultPriorityList.size() > 0) {
                priorityList.addAll(defaultPriorityList);
            } else {
                priorityList.add("tt_high");
            }
        }
    }

    /**
     * Fills the layout from the ad and registers it with the SDK. The title, description, creative
     * button and icon views are used without null checks, so the layout must contain those ids.
     * The image and video views may be absent.
     */
    private static void bindFeedAdView(Activity context, TTFeedAd ttFeedAd, ViewGroup adContainer, View nativeAdLayout, TTNativeAd.AdInteractionListener adInteractionListener) {
        View adLogo = nativeAdLayout.findViewById(R.id.v_native_ad_logo);
        //添加ad logo
        if (adLogo instanceof ViewGroup && ttFeedAd.getAdLogoView() != null) {
            ((ViewGroup) adLogo).addView(ttFeedAd.getAdLogoView());
        }
        //添加关闭按钮
        ImageView cancelAd = nativeAdLayout.findViewById(R.id.img_native_dislike);
        // Runs before registration so that cancelAd already has its click listener when it is
        // handed to the SDK as the dislike view.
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
        // Image modes 5 and 15 take the video branch. Every other mode is shown as a static image
        // using the first entry of the image list.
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
                // Android throws when a view that already has a parent is added again, so an ad
                // view that is already attached elsewhere is left where it is.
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
        // Sets the creative button label from the interaction type: 2 and 3 show "view", 4 uses
        // the ad's own button text, 5 shows "call", and any other value hides the button.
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
     * Wires the close view to the SDK dislike dialog. Choosing a reason empties adContainer, which
     * removes the whole ad. If the SDK returns no dialog, clicks do nothing.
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

    private void loadFeedAd(String adSlotID) {
        // A tier is skipped without a network call when feed ads are disabled or the id is empty;
        // requestAd then moves to the next tier.
        if (!hasTTNativeAd || TextUtils.isEmpty(adSlotID)) {
            requestIndex++;
            requestAd();
            return;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adSlotID)
                .setAdCount(1)
                .build();
        getTTAdNative().loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                if (context == null) return;
                // Dropping the error here also stops the fallback chain, so the listener hears
                // nothing.
                if (context instanceof Activity && ((Activity) context).isFinishing()) return;
                requestIndex++;
                // Example: with ["tt_high", "tt_mid"], a high failure makes the index 1 and
                // retries; a mid failure makes it 2, and 2 is not less than 2, so onError fires.
                if (priorityList == null || requestIndex < priorityList.size()) {
                    requestAd();
                } else {
                    if (adCallback != null) adCallback.onError();
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // An empty or null result returns without retrying the next tier or calling the
                // listener.
                if (ads == null || ads.size() == 0 || ads.get(0) == null) return;
                if (context == null) return;
                feedAd = ads.get(0);
                if (adCallback != null) adCallback.onTTNative(feedAd);
            }
        });
    }

    /**
     * With attachToRoot set to true, inflate returns feedContainer itself, so the "layout" passed
     * to bindFeedAdView is the container holding the inflated children.
     */
    public final static void inflaterFeedTT(Activity context, ViewGroup feedContainer, TTFeedAd feedAd, int layoutId) {
        if (feedContainer == null || feedAd == null) return;

        feedContainer.setVisibility(View.VISIBLE);
        feedContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup nativeAdLayout = (ViewGroup) inflater.inflate(layoutId, feedContainer, true);

        bindFeedAdView(context, feedAd, feedContainer, nativeAdLayout, null);
    }

    /**
     * Created lazily on first use and then reused for every tier request.
     */
    public TTAdNative getTTAdNative() {
        if (ttAdNative == null) {
            ttAdNative = AdSdkHelper.get().createAdNative(context);
        }
        return ttAdNative;
    }

    public void requestAd() {
        // Before startInit, or when startInit found nothing to request, canRequest is false and
        // this returns at once.
        if (!canRequest) {
            return;
        }
        try {
            // Running past the end of the list stops silently. onError is only raised from the SDK
            // error callback.
            if (requestIndex >= priorityList.size()) {
                return;
            }

            String name = "none";
            try {
                name = priorityList.get(requestIndex);
            } catch (Exception e) {}

            String locationId;
            // Tier names match case-insensitively and are normalised to lower case; any other
            // name, including "none" when the lookup throws, ends the walk.
            if ("tt_high".equalsIgnoreCase(name)) {
                locationId = "tt_high";
            } else if ("tt_mid".equalsIgnoreCase(name)) {
                locationId = "tt_mid";
            } else if ("tt_low".equalsIgnoreCase(name)) {
                locationId = "tt_low";
            } else {
                // 广告轮询结束
                return;
            }
            // 构造参数，请求广告
            String adSlotId = getAdSlotId(adLocationId, locationId);
            loadFeedAd(adSlotId);
        } catch (Exception e) {
        }
    }

    /**
     * Also called by startInit, so a restarted loader begins again at the first tier.
     */
    public void reset() {
        requestIndex = 0;
        bannerAd = null;
        feedAd = null;
    }


    /**
     * Each setter returns this so the configuration can be chained before startInit.
     */
    public FeedAdLoader setAdCallback(FeedAdListener adCallback) {
        this.adCallback = adCallback;
        return this;
    }

    public FeedAdLoader setAdLocationId(String adLocationId) {
        this.adLocationId = adLocationId;
        return this;
    }

    public FeedAdLoader setDefaultPriorityList(List<String> defaultPriorityList) {
        this.defaultPriorityList = defaultPriorityList;
        return this;
    }

    public FeedAdLoader setHasTTNativeAd(boolean hasTTNativeAd) {
        this.hasTTNativeAd = hasTTNativeAd;
        return this;
    }

    public void startInit() {
        // Requests are only allowed when feed ads (or the fallback flag) are on and a location id
        // is set; the list and index are rebuilt only in that case.
        canRequest = hasTTNativeAd || useFallback;
        if (TextUtils.isEmpty(adLocationId)) canRequest = false;
        if (canRequest) {
            reset();
            initPriorityList();
        }
    }

}
