/*
 * Robolectric tests of the rating dialog opened from the About screen's rate-us item, checking
 * which star choices lead to the store page and how each outcome leaves the prompt flag kept in
 * AppPrefs. Every test opens the dialog through open() and reads the flag and started activities
 * from the About activity it kept.
 */
package tan.cleaner.phone.memory.ram.boost.rating;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.activity.AboutActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    /**
     * The screen that opened the dialog, used as the context for AppPrefs and as the shadow that
     * records started activities.
     */
    private Activity about;

    /** Opens the dialog the way the About screen does. */
    private RatingDialog open() {
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_rate_us).performClick();
        // The cast assumes the latest dialog shown is the RatingDialog that the click opened.
        return (RatingDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void fiveStarsLeadToTheStorePageAndEndThePrompt() {
        RatingDialog dialog = open();
        dialog.findViewById(R.id.rate_5).performClick();
        dialog.findViewById(R.id.ok_button).performClick();
        // Five stars do not close the dialog: it swaps the stars for the store layout and leaves
        // the prompt on until the store is opened.
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.gp_rate_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.star_layout).getVisibility());
        assertTrue(AppPrefs.getIsAgreeShowDialog(about));

        dialog.findViewById(R.id.now_button).performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store address is built from this app's package name.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + about.getPackageName()), store.getData());
        assertFalse(AppPrefs.getIsAgreeShowDialog(about));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fewerStarsTurnThePromptOffAndCancelKeepsIt() {
        RatingDialog dialog = open();
        // OK does nothing before a star is chosen
        dialog.findViewById(R.id.ok_button).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rate_4).performClick();
        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(AppPrefs.getIsAgreeShowDialog(about));
        assertNull(shadowOf(about).getNextStartedActivity());

        // The flag is switched back on so the second half starts from the same prompt state;
        // cancel after five stars must close the dialog and keep the prompt.
        AppPrefs.setAgreeShowDialog(about, true);
        dialog = open();
        dialog.findViewById(R.id.rate_5).performClick();
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AppPrefs.getIsAgreeShowDialog(about));
    }
}
