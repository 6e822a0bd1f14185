/*
 * Shows an interstitial limited to the TT type as soon as the activity is created, then finishes.
 * It never sets a layout, and its ad listener ignores every event.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.app.Activity;
import android.os.Bundle;

import tan.cleaner.phone.memory.ram.boost.manager.InterstitialAdManager;
import tan.cleaner.phone.memory.ram.boost.model.ad.BaseAd;
import tan.cleaner.phone.memory.ram.boost.util.FlurryEventLogger;

public class ShowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "external_" launch type is logged only when showAd reports that an ad was displayed.
        if (InterstitialAdManager.initInstance(this).showAd(this, BaseAd.AdType.OnlyTT, new BaseAd.AdEventListener() {
            @Override
            public void clickAd(BaseAd baseAd) {

            }

            @Override
            public void closedAd(BaseAd baseAd) {

            }

            @Override
            public void showedAd(BaseAd baseAd) {

            }
        })) {
            FlurryEventLogger.flurryLaunchType("external_");
        }
        finish();
    }
}
