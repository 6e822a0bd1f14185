package tan.cleaner.phone.memory.ram.boost.h.ads;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import org.greenrobot.greendao.indentityscope.a_2;

import tan.cleaner.phone.memory.ram.boost.CleanApplication;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.ads.FeedAdManager;
import tan.cleaner.phone.memory.ram.boost.activity.ShowActivity;
import tan.cleaner.phone.memory.ram.boost.utils.config.AdConfig;
import tan.cleaner.phone.memory.ram.boost.manager.InterstitialAdManager;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;

public class AdPresenter {

    private FeedAdManager.EmptyFeedAdCallback feedListener = new FeedAdManager.EmptyFeedAdCallback() {
        @Override
        public void onTTNative(TTFeedAd ad) {
            super.onTTNative(ad);
            FeedAdManager.inflaterFeedTT(activity, adContainer, ad, R.layout.tt_native_other_ad, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    if (clickListener != null) {
                        clickListener.onAdClicked();
                    }
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    if (clickListener != null) {
                        clickListener.onAdClicked();
                    }
                }

                @Override
                public void onAdShow(TTNativeAd ad) {

                }
            });
            if (adContainer != null) {
                View vClose = adContainer.findViewById(R.id.ic_close);
                if (vClose != null) {
                    int closeSize = AdConfig.getCloseSize("OTHER_AD");
                    ViewGroup.LayoutParams layoutParams = vClose.getLayoutParams();
                    layoutParams.width = AppUtils2.dpToPx(activity, closeSize);
                    layoutParams.height = AppUtils2.dpToPx(activity, closeSize);
                    vClose.setLayoutParams(layoutParams);
                    vClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    });
                }
            }
        }
    };

    private int retryCount = 0;


    private CleanApplication app;
    private AdClickListener clickListener;
    private LinearLayout adContainer;
    public Activity activity;
    public View adView;
    public boolean adClicked = false;
    public boolean released = false;

    public AdPresenter(CleanApplication app, LinearLayout container, AdClickListener listener) {
        this.app = app;
        this.adContainer = container;
        this.clickListener = listener;
    }


    public void getPriorityAd() {
        FeedAdManager.AdRequest adRequest = new FeedAdManager.AdRequest(activity, "OTHER_AD", true, feedListener);
        FeedAdManager.initInstance(activity.getApplication()).requestAd(adRequest);
    }


    public void release(a_2 target) {

        this.released = true;
        if (target != null) {
            switch (target) {
                case CTTT_B:
                case CTTT_C: {
                    if (!adClicked) {
                        showInterstitialAd();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    public void showInterstitialAd() {
        if (AppUtils.isLoadInterstitialWhenClose() && InterstitialAdManager.initInstance(app).hasInterstitialAds()) {
            Intent intent = new Intent(CleanApplication.getInstance(), ShowActivity.class);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
            CleanApplication.getInstance().startActivity(intent);
        }
    }


    public interface AdClickListener {
        void onAdClicked();
    }
}
