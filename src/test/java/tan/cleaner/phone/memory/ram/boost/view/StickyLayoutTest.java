/*
 * Robolectric test that StickyLayout.open() collapses the header to height zero and reports the
 * state change on the main thread. A vertical layout gets a 400-pixel header and a 400-pixel
 * content view, found by the ids sticky_header and sticky_content. It is shown in an activity, and
 * the main looper is idled so both views are laid out before open runs. The test then keeps idling
 * the looper for up to 5 s until onStateChange is heard, so the result may arrive through posted
 * messages.
 */
package tan.cleaner.phone.memory.ram.boost.view;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tan.cleaner.phone.memory.ram.boost.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickyLayoutTest {

    @Test
    public void openCollapsesTheHeaderAndReportsTheStateOnTheUiThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickyLayout layout = new StickyLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        View header = new View(activity);
        header.setId(R.id.sticky_header);
        View content = new View(activity);
        content.setId(R.id.sticky_content);
        layout.addView(header, new LinearLayout.LayoutParams(100, 400));
        layout.addView(content, new LinearLayout.LayoutParams(100, 400));
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();

        // A thread-safe list because onStateChange may run on a thread other than the test's while
        // the loop below reads the list.
        List<Thread> threads = new CopyOnWriteArrayList<>();
        layout.setOnStickyLayoutListener(new StickyLayout.StickyListener() {
            @Override
            public void onStateChange(int state) {
                threads.add(Thread.currentThread());
            }

            @Override
            public boolean giveUpTouchEvent(MotionEvent event) {
                return false;
            }
        });
        layout.open();
        long end = System.currentTimeMillis() + 5000;
        // Each pass runs pending main-looper messages and then sleeps 10 ms. The loop ends at the
        // first state report or after 5000 ms, and the assertions below then fail if nothing came.
        while (threads.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one report, and on the main looper's thread. A second report or one from a
        // worker thread would fail here.
        assertEquals(List.of(Looper.getMainLooper().getThread()), threads);
        // The header started at 400 px, so a height of 0 shows it was fully collapsed.
        assertEquals(0, header.getLayoutParams().height);
        assertFalse(layout.isExpanded());
    }
}
