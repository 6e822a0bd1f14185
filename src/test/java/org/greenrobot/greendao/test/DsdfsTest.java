/*
 * Robolectric tests of the Dsdfs scene page. Running the scene is expected to start Dsdfs, which
 * shows a native feed ad with a close view and a close button. Clicking the ad counts one click.
 * Closing the page either finishes quietly or, when the ad was not clicked and an interstitial is
 * loaded, opens ShowActivity. The last test covers a page created before the framework is marked
 * ready.
 */
package org.greenrobot.greendao.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.greenrobot.greendao.R;
import org.greenrobot.greendao.async.AppManager;
import org.greenrobot.greendao.async.c;
import org.greenrobot.greendao.database.a_2;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.AdTestSupport;
import tan.cleaner.phone.memory.ram.boost.activity.ShowActivity;
import tan.cleaner.phone.memory.ram.boost.manager.InterstitialAdManager;

@RunWith(RobolectricTestRunner.class)
public class DsdfsTest {

    @After
    public void tearDown() {
        // Clears static fields of the ad and reporting classes so the next test starts them fresh.
        AdTestSupport.resetSingletons();
    }

    @Test
    public void aSceneShowsTheAppsAdOnItsPageAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // The scene must run and start an activity; that intent then builds the page, as the
        // system would.
        assertTrue(c.getInstance().runScene(a_2.MCCC_F));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Dsdfs.class.getName(), intent.getComponent().getClassName());

        Dsdfs page = Robolectric.buildActivity(Dsdfs.class, intent).setup().get();
        // Three seconds of looper time let delayed work run before the ad views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View ad = page.findViewById(R.id.ll_scene_ad);
        assertEquals("YOUR_FEED_HIGH_CODE_ID", ((TextView) ad.findViewById(R.id.tv_native_ad_title)).getText().toString());
        // The close view is sized from the OTHER_AD setting (24 dp by default).
        float density = page.getResources().getDisplayMetrics().density;
        // 24 dp in pixels, rounded as the app would: 24 at density 1.0, 48 at 2.0.
        assertEquals(Math.round(24 * density), ad.findViewById(R.id.ic_close).getLayoutParams().width);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ssf_gfdgs_dfg).getVisibility());

        // Reading the count before and after checks a step of one, not a fixed total.
        int clicks = c.getInstance().getAdClicks();
        ad.findViewById(R.id.btn_native_creative).performClick();
        assertEquals(clicks + 1, c.getInstance().getAdClicks());

        // Closing after a click shows no interstitial.
        page.findViewById(R.id.ssf_gfdgs_dfg).performClick();
        // Runs what the close posted before the page and the started activities are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void closingAPageWhoseAdWasNotClickedShowsALoadedInterstitial() {
        Application app = RuntimeEnvironment.getApplication();
        // Set up here, unlike in the first test, so an interstitial is available when the page
        // closes without a click.
        InterstitialAdManager.initInstance(app);
        assertTrue(c.getInstance().runScene(a_2.MCCC_F));
        Dsdfs page = Robolectric.buildActivity(Dsdfs.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        page.findViewById(R.id.ssf_gfdgs_dfg).performClick();
        assertTrue(page.isFinishing());

        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), show.getComponent().getClassName());
        ShowActivity showActivity = Robolectric.buildActivity(ShowActivity.class, show).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> reports = TTAdSdk.getReports();
        // Only the last report is checked: the show call of the interstitial.
        assertEquals("show YOUR_AD_SLOT_ID_1", reports.get(reports.size() - 1));
        assertTrue(showActivity.isFinishing());
    }

    @Test
    public void aPageOpenedBeforeTheFrameworkIsReadyClosesItself() {
        // inited is looked up on AppManager and set on the object c.getInstance() returns, the
        // same one the scene calls use.
        ReflectionHelpers.setField(AppManager.class, c.getInstance(), "inited", false);
        try {
            // Built without an intent and only created, not fully set up.
            Dsdfs page = Robolectric.buildActivity(Dsdfs.class).create().get();
            // The system fails the start of an activity whose onCreate skipped the base class's.
            assertTrue(ReflectionHelpers.<Boolean>getField(page, "mCalled"));
            assertTrue(page.isFinishing());
        } finally {
            // Restored in finally, because AdTestSupport's reset does not cover this object and
            // later tests need it ready.
            ReflectionHelpers.setField(AppManager.class, c.getInstance(), "inited", true);
        }
    }
}
