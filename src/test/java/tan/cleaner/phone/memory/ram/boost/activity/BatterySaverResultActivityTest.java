/*
 * Robolectric test that starts the battery saver result screen with a count of 4 and checks its
 * description. After three seconds of looper time, back must open the recommend screen marked as
 * coming from the battery saver.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import tan.cleaner.phone.memory.ram.boost.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverResultActivityTest {

    @Test
    public void showsTheCountAndRecommendsAsTheBatterySaver() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatterySaverResultActivity.class).putExtra("count", 4);
        BatterySaverResultActivity result = Robolectric.buildActivity(BatterySaverResultActivity.class, intent).setup().get();
        // The description is saver_success_des formatted with the count extra, 4 here.
        assertEquals(result.getString(R.string.saver_success_des, 4), ((TextView) result.findViewById(R.id.boost_complete_desc)).getText().toString());

        // Looper time moves 3 s before back is pressed; the recommend screen is expected only
        // after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        result.onBackPressed();
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(ResultRecommendActivity.class.getName(), next.getComponent().getClassName());
        // The recommend screen knows the saver by this name: no saver card, and its launch type.
        assertEquals("BatterySaverActivity", next.getStringExtra("from"));
    }
}
