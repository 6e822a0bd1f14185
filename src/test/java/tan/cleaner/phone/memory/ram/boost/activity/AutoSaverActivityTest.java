/*
 * Robolectric test that runs the auto saver over sixty 100 ms looper steps, checks the finished
 * state, then leaves through the close button, dismissing an interstitial dialog first if one is
 * showing.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import tan.cleaner.phone.memory.ram.boost.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoSaverActivityTest {

    @Test
    public void optimizesThenItsCloseButtonLeaves() {
        AutoSaverActivity saver = Robolectric.buildActivity(AutoSaverActivity.class).setup().get();
        View close = saver.findViewById(R.id.rlClose);
        // The close button stays hidden until optimizing ends.
        assertEquals(View.GONE, close.getVisibility());

        // 60 steps of 100 ms move the looper clock 6 s, enough for the progress to reach 100%.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("100%", ((TextView) saver.findViewById(R.id.tvPercent)).getText().toString());
        assertEquals(saver.getString(R.string.optimize_complete), ((TextView) saver.findViewById(R.id.tvPrompt)).getText().toString());
        assertEquals(View.VISIBLE, saver.findViewById(R.id.imgSuccessed).getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        // The first close may show the preloaded interstitial; the screen ends when it closes.
        Dialog ad = ShadowDialog.getLatestDialog();
        // Dismissing and idling lets the dialog's close handling run; if no dialog is showing, the
        // click alone must finish the screen.
        if (ad != null && ad.isShowing()) {
            ad.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(saver.isFinishing());
    }
}
