/*
 * Drives the clean-complete screen with Robolectric, from a launch intent carrying a cleaned size
 * to its done button. It checks the size text, the clean timestamp saved in the local stat prefs,
 * that back does nothing while the animation runs, and that done opens the recommend screen and
 * finishes.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

import static com.lorvono.junk.JunkTestSupport.runUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CleanCompleteActivityTest {

    @Test
    public void showsTheCleanedSizeThenSlidesInTheResultAndDoneMovesOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CleanCompleteActivity.class)
                .putExtra("selectedSize", 3L * 1024 * 1024 + 5).putExtra("isDeleteAll", false);
        CleanCompleteActivity complete = Robolectric.buildActivity(CleanCompleteActivity.class, intent).setup().visible().get();

        assertEquals("3 MB cleaned", ((TextView) complete.findViewById(R.id.clean_tv)).getText().toString());
        assertEquals("Successfully released 3 MB", ((TextView) complete.findViewById(R.id.main_info_detail)).getText().toString());
        // The screen stores a clean time when it opens; anything above the default 0 shows the
        // write happened.
        assertTrue(SharedPrefsProvider.getLocalStatShared(app).getLong("stat_junk_clean_time", 0) > 0);

        complete.onBackPressed();
        // Back is swallowed before the result panel is in place, so no activity is started.
        assertNull(shadowOf(complete).getNextStartedActivity());
        // Polls until the clean layout is gone and the result layout sits at translation 0, which
        // means the slide-in animation has ended.
        runUntil("result slid in", () -> complete.findViewById(R.id.clean_layout).getVisibility() == View.GONE
                && complete.findViewById(R.id.clean_result_layout).getTranslationY() == 0);

        complete.findViewById(R.id.done_btn).performClick();
        Intent next = shadowOf(complete).getNextStartedActivity();
        // Done must both open the recommend screen and finish this one.
        assertEquals(ResultRecommendActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(complete.isFinishing());
    }
}
