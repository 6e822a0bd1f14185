/*
 * Checks the About screen and the privacy policy page by clicking their views and inspecting the
 * intents Robolectric records. Each getNextStartedActivity call takes the next recorded intent in
 * order, so every click is followed by exactly one read. The privacy test calls the WebView's
 * client directly, once for a mailto link and once for an ordinary page.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tan.cleaner.phone.memory.ram.boost.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsTheVersionAndItsLinksFireTheirIntents() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version label is built from a fixed prefix and the app's version name, which is
        // expected to be "1.0" here.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

        about.findViewById(R.id.about_check_update).performClick();
        Intent market = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link is keyed by the package name that is running, so it stays correct under
        // a different application id.
        assertEquals(Uri.parse("market://details?id=" + about.getPackageName()), market.getData());
        // Setting the package limits the intent to the Play Store app rather than offering a
        // chooser.
        assertEquals("com.android.vending", market.getPackage());

        about.findViewById(R.id.about_feedback).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The feedback link opens a compose intent for a fixed mailto address and carries no
        // extras.
        assertEquals("mailto:feedback@mail.example", mail.getDataString());

        about.findViewById(R.id.copyright_text2).performClick();
        Intent policy = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());

        // Rate us: RatingDialogTest opens the dialog from this screen.
        about.findViewById(R.id.action_bar_layout).performClick();
        // A tap on the action bar area closes the screen.
        assertTrue(about.isFinishing());
    }

    @Test
    public void privacyPageLoadsInTheWebViewAndHandsMailLinksToAMailApp() {
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        // The policy page loads into the WebView as soon as the activity is set up, with no click
        // needed.
        assertEquals("https://www.phone-booster.example/policy.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(page.getString(R.string.privacy_policy),
                ((TextView) page.findViewById(R.id.txt_title)).getText().toString());

        // A mailto link is turned into an ACTION_SEND intent: the address goes into EXTRA_EMAIL
        // and the subject query parameter goes into EXTRA_SUBJECT.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "mailto:privacy@mail.example?subject=Data");
        Intent send = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"privacy@mail.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Data", send.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.phone-booster.example/terms.html");
        // Any link that is not mailto stays in the same WebView and becomes its last loaded URL.
        assertEquals("https://www.phone-booster.example/terms.html", shadowOf(webView).getLastLoadedUrl());

        page.findViewById(R.id.tv_title_back).performClick();
        assertTrue(page.isFinishing());
    }
}
