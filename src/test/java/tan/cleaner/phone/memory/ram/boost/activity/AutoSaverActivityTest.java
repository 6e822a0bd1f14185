package tan.cleaner.phone.memory.ram.boost.activity;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import tan.cleaner.phone.memory.ram.boost.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoSaverActivityTest {

    @Test
    public void optimizesForFiveSecondsThenOffersTheClose() {
        AutoSaverActivity saver = Robolectric.buildActivity(AutoSaverActivity.class).setup().get();
        View close = saver.findViewById(R.id.rlClose);
        close.performClick();
        assertEquals(saver.getString(R.string.optimizing_please_wait), ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("100%", ((TextView) saver.findViewById(R.id.tvPercent)).getText().toString());
        assertEquals(saver.getString(R.string.optimize_complete), ((TextView) saver.findViewById(R.id.tvPrompt)).getText().toString());
        assertEquals(View.VISIBLE, saver.findViewById(R.id.imgSuccessed).getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());
    }
}
