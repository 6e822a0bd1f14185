/*
 * Shows the privacy policy page in a WebView, with a title and a progress bar. Back first steps
 * through the WebView's history, while the title back control closes the screen at once. Tapped
 * mailto links become a send intent with the address, subject, CC and body. Any other link loads
 * inside the same WebView.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import tan.cleaner.phone.memory.ram.boost.R;

public class PrivacyPolicyActivity extends BaseActivity {

    private WebView webView = null;
    ProgressBar progressBar;

    @Override
    public void onBackPressed() {
        // Goes back through pages opened inside the WebView before leaving the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.pb);
        progressBar.setMax(100);

        webView.setWebViewClient(new PolicyWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        // Any exception from enabling JavaScript is ignored, and the page still loads.
        try {
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
        }
        TextView titleText = findViewById(R.id.txt_title);
        titleText.setText(getResources().getString(R.string.privacy_policy));
        webView.loadUrl("https://www.phone-booster.example/policy.html");

        findViewById(R.id.tv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private class PolicyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Returning true stops the WebView from handling the link itself, so this method either
         * sends it to a mail app or loads it with loadUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setProgress(0);
            if (url.startsWith("mailto:")) {
                MailTo mailTo = MailTo.parse(url);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                // EXTRA_CC is set to null when the link has no CC, rather than to an array holding
                // null.
                intent.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? null : new String[]{mailTo.getCc()});
                intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                startActivity(intent);
                // Reloads the current page after the mail app is started, because the mailto link
                // was not loaded.
                view.reload();

            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // Resets the bar to 0 once loading reaches 100, so a finished page shows an empty bar.
            if (newProgress == 100) {
                progressBar.setProgress(0);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
