/*
 * Robolectric tests of the result screen and what follows it. They check the headline taken from
 * the launch extras, that back is blocked while the animations run, and the done path into the
 * recommend screen. On that screen they check its feature cards and feed ad, and that the
 * interstitial must close before it returns to the main screen. Further tests cover the timing of
 * the bubble and panel animations and how often the rating dialog appears. Ad singletons are reset
 * after each test because the result screen preloads ads that the next screen uses.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.AdTestSupport;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.rating.RatingDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    @After
    public void tearDown() {
        // Clears the ad singletons so preloaded ads from one test do not serve the next.
        AdTestSupport.resetSingletons();
    }

    @Test
    public void doneLeadsToCardsForTheOtherFeaturesAndBackToMain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("from", "BatterySaverActivity").putExtra("count", 3);
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        assertEquals("3", ((TextView) result.findViewById(R.id.tv_title_1)).getText().toString());
        assertEquals(result.getString(R.string.apps), ((TextView) result.findViewById(R.id.tv_title_2)).getText().toString());
        // Back is ignored until the check-mark, bubbles and panel animations are over.
        result.onBackPressed();
        // Back during the animations starts nothing.
        assertNull(shadowOf(result).getNextStartedActivity());

        // The result screen loads both ads ahead for the recommend screen that follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds of looper time let the animations end and the ads finish loading before done
        // is clicked.
        result.findViewById(R.id.done_btn).performClick();
        Intent recommendIntent = shadowOf(result).getNextStartedActivity();
        assertEquals(ResultRecommendActivity.class.getName(), recommendIntent.getComponent().getClassName());
        // The source feature is passed on, so the recommend screen can leave its own card out.
        assertEquals("BatterySaverActivity", recommendIntent.getStringExtra("from"));

        ResultRecommendActivity recommend = Robolectric.buildActivity(ResultRecommendActivity.class, recommendIntent).setup().get();
        // Five seconds let the recommend screen fill its list and bind the feed ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ViewGroup container = recommend.findViewById(R.id.ll_container);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Only rows that contain iv_pic count as feature cards; the ad row and any other rows
            // are skipped.
            if (container.getChildAt(i).findViewById(R.id.iv_pic) != null) {
                cards.add(((TextView) container.getChildAt(i).findViewById(R.id.tv_content)).getText().toString());
            }
        }
        // Junk, boost and CPU, the last added on top: the saver that just ran gets no card.
        assertEquals(Arrays.asList(recommend.getString(R.string.warnings_clean_phone_content),
                recommend.getString(R.string.warnings_boost_phone_content),
                recommend.getString(R.string.warnings_cpu_cool_content)), cards);
        // findViewById searches the whole container, so the ad title is found in whichever row
        // holds it.
        TextView adTitle = container.findViewById(R.id.tv_native_ad_title);
        assertEquals("YOUR_FEED_HIGH_CODE_ID", adTitle.getText().toString());

        // Leaving shows the interstitial the result screen prefetched and waits for it to close.
        recommend.findViewById(R.id.back_btn).performClick();
        // Lets the back click's posted work run so the interstitial dialog gets shown.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        List<String> reports = TTAdSdk.getReports();
        // The newest report must be the interstitial show, with an id different from the feed
        // ad's.
        assertEquals("show YOUR_AD_SLOT_ID_1", reports.get(reports.size() - 1));
        // Nothing is started while the interstitial is still open.
        assertNull(shadowOf(recommend).getNextStartedActivity());
        interstitial.dismiss();
        // Closing the ad runs the screen's close handling: it finishes and opens the main screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recommend.isFinishing());
        assertEquals(MainActivity2.class.getName(), shadowOf(recommend).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bubblesAndPanelFollowTheCheckMarkOnlyOnceItHasShrunk() {
        // Frames come on the looper's clock, so the animations take their real time.
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("from", "DeviceBoostActivity");
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        // v1 stands for the bubbles; its visibility is sampled as the clock advances.
        View bubble = result.findViewById(R.id.v1);
        // The bubbles fly once, and only after the big circle has shrunk and made way for the small one.
        int flights = 0;
        // Sixty samples 100 ms apart over 6 s. A flight is counted only when the bubble goes from
        // hidden to visible, so a bubble that showed twice would count two.
        for (int ms = 0; ms < 6000; ms += 100) {
            boolean wasVisible = bubble.getVisibility() == View.VISIBLE;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (!wasVisible && bubble.getVisibility() == View.VISIBLE) {
                flights++;
                // At the moment the bubbles appear, the big circle must already be gone.
                assertEquals(View.GONE, result.findViewById(R.id.big_circle).getVisibility());
            }
        }
        assertEquals(1, flights);
        // After 6 s the check-mark layout is hidden and the bottom panel has slid to its resting
        // offset of 0.
        assertEquals(View.GONE, result.findViewById(R.id.gou_layout).getVisibility());
        assertEquals(0f, result.findViewById(R.id.result_bottom_layout).getTranslationY(), 0f);
    }

    @Test
    public void ratingIsOfferedOnTheFirstResultAndEveryThirdAfter() {
        List<Boolean> offered = new ArrayList<>();
        // Four result screens in a row, all from the device boost, so the rating counter advances
        // once per screen.
        for (int i = 0; i < 4; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("from", "DeviceBoostActivity");
            Robolectric.buildActivity(ResultActivity.class, intent).setup();
            // Five seconds give the rating dialog time to appear if it is going to.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog may be one already dismissed in an earlier pass; isShowing is then
            // false, so that pass counts as not offered.
            offered.add(dialog instanceof RatingDialog && dialog.isShowing());
            // Nothing may have been shown yet, so the latest dialog can be null.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        // Offered on the 1st and 4th screens: the first result, then every third one after it.
        assertEquals(Arrays.asList(true, false, false, true), offered);
    }
}
