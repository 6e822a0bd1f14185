/*
 * Plays a five-second optimizing animation and then a completion state, while a native feed ad and
 * an interstitial ad load alongside it. startOptimizing chains three ValueAnimators: the fan
 * rotates and shrinks together, and when the rotation ends the success image scales in and
 * optimizeDone becomes true. Both close controls check optimizeDone and, until it is set, only
 * show a wait toast. onBackPressed offers the interstitial once through backAdShown, and its
 * closedAd callback finishes the activity; onResume takes the same back path after a feed ad
 * click.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.ads.FeedAdManager;
import tan.cleaner.phone.memory.ram.boost.manager.InterstitialAdManager;
import tan.cleaner.phone.memory.ram.boost.model.ad.BaseAd;
import tan.cleaner.phone.memory.ram.boost.util.ToastUtils;

/**
 * Auto save function.
 *
 */
public class AutoSaverActivity extends BaseActivity {

  private View fanLayout;
  private ImageView successImage;
  private TextView percentText;
  private TextView promptText;
  private View closeLayout;
  /**
   * Set when the rotation ends; it gates both close controls.
   */
  private boolean optimizeDone = false;
  /**
   * Set by either feed ad click callback, so onResume leaves the screen when the user returns.
   */
  private boolean adClicked = false;
  /**
   * Limits the interstitial attempt to the first back press, whether or not an ad was available
   * then.
   */
  private boolean backAdShown;

  /**
   * Shows the loaded feed ad unless the activity is already finishing, since the ad can arrive
   * after the user has left.
   */
  private FeedAdManager.EmptyFeedAdCallback feedAdListener = new FeedAdManager.EmptyFeedAdCallback() {
    @Override public void onTTNative(TTFeedAd ttFeedAd) {
      super.onTTNative(ttFeedAd);
      if(AutoSaverActivity.this != null && !AutoSaverActivity.this.isFinishing()){
        showFeedAd(ttFeedAd);
      }
    }
  };

  private TTNativeAd.AdInteractionListener adInteractionListener = new TTNativeAd.AdInteractionListener() {
    @Override public void onAdClicked(View view, TTNativeAd ttNativeAd) {
      adClicked = true;
    }

    @Override public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
      adClicked = true;
    }

    @Override public void onAdShow(TTNativeAd ttNativeAd) {

    }
  };

  BaseAd.AdEventListener adEventListener = new BaseAd.AdEventListener() {
    @Override public void showedAd(BaseAd ad) {

    }

    @Override public void clickAd(BaseAd ad) {

    }

    // Closing the interstitial finishes the activity, completing the back press that onBackPressed
    // intercepted.
    @Override public void closedAd(BaseAd ad) {
      AutoSaverActivity.this.finish();
    }
  };

  private void startOptimizing() {
    fanLayout = findViewById(R.id.rlFan);
    closeLayout = findViewById(R.id.rlClose);
    closeLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (optimizeDone) {
          onBackPressed();
        }  else {
          ToastUtils.makeShortToast(AutoSaverActivity.this, R.string.optimizing_please_wait);
        }
      }
    });
    successImage = findViewById(R.id.imgSuccessed);
    percentText = findViewById(R.id.tvPercent);
    promptText = findViewById(R.id.tvPrompt);
    // 0 to 3600 degrees is ten full turns over 5000 ms.
    final ValueAnimator rotateAnimator = ValueAnimator.ofFloat(0, 3600);
    final int duration = 5000;
    rotateAnimator.setDuration(duration);
    rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      public void onAnimationUpdate(ValueAnimator animation) {
        float angle = (Float) animation.getAnimatedValue();
        // Maps the angle to a percentage, so 1800 degrees gives 100 * 1800 / 3600 = 50%; the cap
        // keeps the text at 100% at most.
        int value = (int) (100 * angle / 3600f);
        if (value > 100) value = 100;
        percentText.setText(value + "%");
        fanLayout.setRotation(angle);
      }
    });
    final ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(1, 0);
    shrinkAnimator.setDuration(duration);
    shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      public void onAnimationUpdate(ValueAnimator animation) {
        float scaleValue = (Float) animation.getAnimatedValue();
        fanLayout.setScaleX(scaleValue);
        fanLayout.setScaleY(scaleValue);
      }
    });
    final ValueAnimator successScaleAnimator = ValueAnimator.ofFloat(0, 1);
    successScaleAnimator.setDuration(300);
    successScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      public void onAnimationUpdate(ValueAnimator animation) {
        float scaleValue = (Float) animation.getAnimatedValue();
        successImage.setScaleX(scaleValue);
        successImage.setScaleY(scaleValue);
      }
    });
    rotateAnimator.addListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animation) {
        // Started here so the shrink from full size to zero runs over the same 5000 ms as the
        // spin.
        shrinkAnimator.start();
      }

      @Override public void onAnimationEnd(Animator animation) {
        fanLayout.setVisibility(View.GONE);
        successImage.setVisibility(View.VISIBLE);
        successScaleAnimator.start();
        // The completion text appears 200 ms after the success image starts its 300 ms scale-in.
        promptText.postDelayed(new Runnable() {
          public void run() {
            promptText.setText(R.string.optimize_complete);
          }
        }, 200);
        optimizeDone = true;
      }

      @Override public void onAnimationCancel(Animator animation) {
      }

      @Override public void onAnimationRepeat(Animator animation) {
      }
    });
    rotateAnimator.start();

    // The close button appears after 6000 ms, one second after the 5000 ms spin would end.
    closeLayout.postDelayed(new Runnable() {
      @Override public void run() {
        if (closeLayout != null) {
          closeLayout.setVisibility(View.VISIBLE);
        }
      }
    }, 1000 * 6);
  }

  /**
   * Fills layout_tt with the ad using the auto-save layout and gives the ad's close icon the same
   * rule as the screen's close button.
   */
  private void showFeedAd(TTFeedAd ttFeedAd) {
    ViewGroup adParentView = findViewById(R.id.layout_tt);
    if (adParentView != null) {
      FeedAdManager.inflaterFeedTT(this, adParentView, ttFeedAd, R.layout.tt_native_ad_auto_save, adInteractionListener);
      FeedAdManager.setAdCloseSize(this, adParentView, R.id.ic_close, "AUTO_SAVING");
      View close = adParentView.findViewById(R.id.ic_close);
      if(close != null){
        close.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (optimizeDone) {
              onBackPressed();
            }  else {
              ToastUtils.makeShortToast(AutoSaverActivity.this, R.string.optimizing_please_wait);
            }
          }
        });
      }
    }
  }

  private void loadFeedAd() {
    FeedAdManager.AdRequest request = new FeedAdManager.AdRequest(this, "AUTO_SAVING", true, feedAdListener);

    FeedAdManager.initInstance(getApplication()).requestAd(request);
  }

  @Override public void onBackPressed() {
    // Only the first press can be replaced by the interstitial, whose close callback then finishes
    // the activity. Any later press, or a first press with no ad loaded, falls through to the
    // default back handling.
    if(!backAdShown){
      backAdShown = true;
      if(InterstitialAdManager.initInstance(this).hasInterstitialAds()){
        InterstitialAdManager.initInstance(this).showAd(this, BaseAd.AdType.All, adEventListener);
        return;
      }
    }
    super.onBackPressed();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStatusBarUpperAPI21(Color.parseColor("#CC000000"));
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    setContentView(R.layout.activity_auto_saver);
    startOptimizing();

    loadFeedAd();
    // The interstitial is requested at start so one can be ready by the time onBackPressed checks
    // hasInterstitialAds.
    InterstitialAdManager.initInstance(this).loadAd();
  }

  @Override protected void onResume() {
    super.onResume();
    // After a feed ad click sends the user away, returning to this screen runs the back path,
    // which may show the interstitial.
    if(adClicked) {
      onBackPressed();
    }
  }
}
