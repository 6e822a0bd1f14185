/*
 * Loads a full-screen video ad by trying each configured slot id in turn, and shows it at most
 * once per successful load. loadAd requests the slot at retryIndex. The load callback then either
 * advances the index and calls loadAd again on error, or stores the ad, clears shown and reports
 * loaded. showAd(Activity) plays the stored ad. The interaction callback sets shown when the ad
 * appears and forwards show, click and close events to the listeners.
 */
package tan.cleaner.phone.memory.ram.boost.model.ad;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTInteractionAd;

import tan.cleaner.phone.memory.ram.boost.manager.AdSdkHelper;
import tan.cleaner.phone.memory.ram.boost.utils.config.AdConfig;

public class FullScreenVideoAd extends  BaseAd{

    private TTFullScreenVideoAd fullScreenAd = null;
    private boolean shown = false;
    public FullScreenVideoAd(Context context){
        this.context = context;
        initAdList();
    }
    /**
     * The fallback adds to the list returned by AdConfig.getAdList in place, so that list must
     * accept add.
     */
    public void initAdList(){
        adIds = AdConfig.getAdList("SAVE_RESULT", false);
        // Fall back to the built-in slot ids when no configured list is available
        if(adIds.isEmpty()){
            adIds.add("YOUR_AD_SLOT_ID_1");
            adIds.add("YOUR_AD_SLOT_ID_2");
            adIds.add("YOUR_AD_SLOT_ID_3");
        }
    }
    @Override
    public void loadAd() {
        // Once retryIndex passes the last id, loadFailed is reported instead of another request.
        // For example, with three ids, errors on indexes 0, 1 and 2 leave retryIndex at 3 and end
        // here. retryIndex is not reset, so a later loadAd on this instance fails at once.
        if(retryIndex < adIds.size()) {
            String adId = adIds.get(retryIndex);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(adId)
                    .isExpressAd(false)
                    .setOrientation(TTAdConstant.VERTICAL)
                    .build();
            // The result arrives asynchronously through loadCallback, so loadListener must be set
            // before this call to hear about it.
            AdSdkHelper.get().createAdNative(context).loadFullScreenVideoAd(adSlot, loadCallback);
        }else{
            if(loadListener != null){
                loadListener.loadFailed(this);
            }
        }
    }

    TTAdNative.FullScreenVideoAdListener loadCallback = new TTAdNative.FullScreenVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            // Try the next slot id in the list
            retryIndex++;
            loadAd();
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
            // The interaction listener is attached before the ad is stored so that show, click and
            // close events reach interactionCallback; shown is cleared so the new ad can be shown
            // once.
            ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(interactionCallback);
            fullScreenAd = ttFullScreenVideoAd;
            shown = false;
            if(loadListener != null){
                loadListener.loaded(FullScreenVideoAd.this);
            }
        }

        @Override
        public void onFullScreenVideoCached() {
        }
    };
    TTFullScreenVideoAd.FullScreenVideoAdInteractionListener interactionCallback = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
        @Override
        public void onAdShow() {
            // Because shown is set here rather than in showAd, showAd refuses to replay an ad that
            // has already been displayed.
            shown = true;
            if(loadListener != null){
                loadListener.showedAd(FullScreenVideoAd.this);
            }
            if(eventListener != null){
                eventListener.showedAd(FullScreenVideoAd.this);
            }
        }

        @Override
        public void onAdVideoBarClick() {
            if(eventListener != null){
                eventListener.clickAd(FullScreenVideoAd.this);
            }
        }

        @Override
        public void onAdClose() {
            if(eventListener != null){
                eventListener.closedAd(FullScreenVideoAd.this);
            }
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onSkippedVideo() {
        }
    };

    @Override
    public boolean showAd() {
        return  false;
    }

    TTInteractionAd.AdInteractionListener interactionAdListener = new TTInteractionAd.AdInteractionListener() {
        @Override
        public void onAdDismiss() {
            if(eventListener != null){
                eventListener.closedAd(FullScreenVideoAd.this);
            }
        }

        @Override
        public void onAdClicked() {

        }

        @Override
        public void onAdShow() {
            shown = true;
            if(loadListener != null){
                loadListener.showedAd(FullScreenVideoAd.this);
            }
        }
    };

    @Override
    public boolean showAd(Activity activity) {
        // Returns false before a load has succeeded and after the loaded ad was shown once.
        if(fullScreenAd != null && !shown){
            fullScreenAd.showFullScreenVideoAd(activity);
            return true;
        }
        return false;
    }
}
