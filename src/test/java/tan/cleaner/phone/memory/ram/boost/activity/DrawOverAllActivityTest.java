/*
 * Tests the overlay-permission pass-through screen. Without the permission it opens the system
 * overlay settings, stays open, and finishes once it resumes on the way back. With the permission
 * it forwards straight to the page named in "to_page" with FLAG_ACTIVITY_CLEAR_TOP and finishes.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawOverAllActivityTest {

    @Test
    public void asksForTheOverlayThenOpensTheRequestedPageOnReturn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawOverAllActivity.class)
                .putExtra("to_page", "missing_permission_activity");
        // setup() runs create, start and resume, so the settings request has already been made
        // when the activity is returned.
        ActivityController<DrawOverAllActivity> controller = Robolectric.buildActivity(DrawOverAllActivity.class, intent).setup();
        DrawOverAllActivity activity = controller.get();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        // The screen must stay open while settings are showing so it can react to the return.
        assertFalse(activity.isFinishing());

        // Coming back from settings closes the pass-through screen.
        controller.pause().resume();
        assertTrue(activity.isFinishing());

        // Grants the permission for the rest of this test; a fresh instance with the same intent
        // then takes the granted branch.
        ShadowSettings.setCanDrawOverlays(true);
        DrawOverAllActivity granted = Robolectric.buildActivity(DrawOverAllActivity.class, intent).setup().get();
        Intent next = shadowOf(granted).getNextStartedActivity();
        assertEquals(MissingPermissionActivity.class.getName(), next.getComponent().getClassName());
        // Compared with equals, so no flag other than FLAG_ACTIVITY_CLEAR_TOP may be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertTrue(granted.isFinishing());
    }
}
