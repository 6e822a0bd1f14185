package tan.cleaner.phone.memory.ram.boost.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.AdTestSupport;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.util.MainPreferences;

@RunWith(RobolectricTestRunner.class)
public class ResultAdsTest {

    @After
    public void tearDown() {
        AdTestSupport.resetSingletons();
    }

    @Test
    public void boostResultShowsTheFeedAdAndReportsItsClick() {
        // A boost within two minutes of the last goes straight to the result screen.
        MainPreferences.getInstance().putLong("device_boost_last_time_long", System.currentTimeMillis() - 60 * 1000);
        DeviceBoostActivity boost = Robolectric.buildActivity(DeviceBoostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent resultIntent = shadowOf(boost).getNextStartedActivity();

        int reported = TTAdSdk.getReports().size();
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup adContainer = result.findViewById(R.id.layout_tt);
        // SAVE_RESULT with no server config: the first built-in feed id.
        assertEquals("YOUR_FEED_HIGH_CODE_ID",
                ((TextView) adContainer.findViewById(R.id.tv_native_ad_title)).getText().toString());
        assertEquals("view", ((TextView) adContainer.findViewById(R.id.btn_native_creative)).getText().toString());

        adContainer.findViewById(R.id.btn_native_creative).performClick();
        adContainer.findViewById(R.id.iv_native_image).performClick();
        List<String> reports = TTAdSdk.getReports();
        assertEquals(List.of("click YOUR_FEED_HIGH_CODE_ID", "click YOUR_FEED_HIGH_CODE_ID"),
                reports.subList(reports.size() - 2, reports.size()));
        assertTrue(reports.subList(reported, reports.size()).contains("show YOUR_FEED_HIGH_CODE_ID"));
    }

    @Test
    public void recommendScreenShowsTheAdCardAndTheInterstitialTheResultLoaded() {
        // The result screen loads both ads ahead for the recommend screen that follows it.
        Intent intent = new Intent().putExtra("from", DeviceBoostActivity.class.getSimpleName());
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        result.findViewById(R.id.done_btn).performClick();
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(ResultRecommendActivity.class.getName(), next.getComponent().getClassName());
        ResultRecommendActivity recommend = Robolectric.buildActivity(ResultRecommendActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TextView cardTitle = recommend.findViewById(R.id.ll_container).findViewById(R.id.tv_native_ad_title);
        assertEquals("YOUR_FEED_HIGH_CODE_ID", cardTitle.getText().toString());

        recommend.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        List<String> reports = TTAdSdk.getReports();
        assertEquals("show YOUR_AD_SLOT_ID_1", reports.get(reports.size() - 1));
        assertEquals(null, shadowOf(recommend).getNextStartedActivity());

        // Leaving waits for the interstitial to close.
        interstitial.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recommend.isFinishing());
        assertEquals(MainActivity2.class.getName(), shadowOf(recommend).getNextStartedActivity().getComponent().getClassName());
    }
}
