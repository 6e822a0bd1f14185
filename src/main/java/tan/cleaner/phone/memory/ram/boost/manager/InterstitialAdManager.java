/*
 * Keeps a small cache of loaded full-screen video ads and shows them on request. The constructor
 * starts a load, and the listener adds each finished ad to both ttAds and allAds. Showing an ad
 * starts loading its replacement. showAd takes the first ad from one list and removes the same
 * object from the other, so the two lists stay in step. When nothing is cached, showAd starts a
 * load and returns false.
 */
package tan.cleaner.phone.memory.ram.boost.manager;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.model.ad.BaseAd;
import tan.cleaner.phone.memory.ram.boost.model.ad.FullScreenVideoAd;

public class InterstitialAdManager {
    private Context context = null;

    /**
     * Every cached ad in load order. Since only FullScreenVideoAd is ever added, it holds the same
     * ads as ttAds.
     */
    private List<BaseAd> allAds = null;
    private List<FullScreenVideoAd> ttAds = null;

    private static InterstitialAdManager instance;

    private InterstitialAdManager(Context context) {
        this.context = context;
        allAds = new ArrayList<>();
        ttAds = new ArrayList<>();
        loadAd();
    }

    private void loadTtAd() {
        // Loads only while the cache is empty. The list stays empty until loaded fires, so each
        // call made while a load is pending starts another load.
        if (ttAds.size() == 0) {
            BaseAd videoAd = new FullScreenVideoAd(context);
            videoAd.loadListener = adListener;
            videoAd.loadAd();
        }
    }

    BaseAd.AdLoadListener adListener = new BaseAd.AdLoadListener() {
        @Override
        public void loaded(BaseAd ad) {
            if (ad instanceof FullScreenVideoAd) {
                ttAds.add((FullScreenVideoAd) ad);
                allAds.add(ad);
            }
        }

        // Failures are ignored here. The next hasInterstitialAds or showAd call that finds the
        // cache empty starts another load.
        @Override
        public void loadFailed(BaseAd ad) {

        }

        // The shown ad was already taken out of both lists by showAd, so this refills the cache.
        @Override
        public void showedAd(BaseAd ad) {
            if (ad instanceof FullScreenVideoAd) {
                loadTtAd();
            }
        }
    };

    /**
     * Keeps the context from the first call. Later calls return the same instance and ignore their
     * argument.
     */
    public static InterstitialAdManager initInstance(Context context) {
        if (instance != null) return instance;
        instance = new InterstitialAdManager(context);
        return instance;
    }

    public boolean hasInterstitialAds() {
        // An empty cache returns false and also starts a load, so a caller that polls this sees an
        // ad on a later call.
        boolean has = allAds != null && allAds.size() > 0;
        if (!has) loadAd();
        return has;
    }

    public void loadAd() {
        loadTtAd();
    }

    public boolean showAd(Activity activity, BaseAd.AdType type, BaseAd.AdEventListener eventListener) {
        BaseAd ad = null;
        switch (type) {
            case OnlyTT:
                try {
                    // remove(0) on an empty list throws IndexOutOfBoundsException. It is swallowed
                    // here, so ad stays null and the code falls through to loadAd below.
                    ad = ttAds.remove(0);
                    allAds.remove(ad);
                } catch (Throwable e) {

                }
                break;
            case All:
                try {
                    ad = allAds.remove(0);
                    ttAds.remove(ad);
                } catch (Throwable e) {

                }
                break;
        }
        if (ad != null) {
            ad.eventListener = eventListener;
            // Full-screen video ads need the activity to show; other ad types use the no-argument
            // showAd.
            if (ad instanceof FullScreenVideoAd) {
                return ((FullScreenVideoAd) ad).showAd(activity);
            }
            return ad.showAd();
        }
        loadAd();
        return false;
    }

}
