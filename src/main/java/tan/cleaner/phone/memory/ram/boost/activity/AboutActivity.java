/*
 * Builds the About screen: it shows the app version and an underlined privacy-policy link, and
 * sends every tap through one click handler. Checking for updates opens the store listing,
 * feedback opens an email composer, the policy link opens the in-app policy screen, the rate row
 * shows the rating dialog and the action bar acts as back.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.rating.RatingDialogManager;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private View checkUpdateView; //升级
    private View feedbackView; //获取反馈
    private View rateUsView; //打分
    private TextView copyrightText; //条款
    private TextView versionText;
    private static String feedbackEmail = "feedback@mail.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

    private void initViews() {
        checkUpdateView = findViewById(R.id.about_check_update);
        feedbackView = findViewById(R.id.about_feedback);
        copyrightText = findViewById(R.id.copyright_text2);
        checkUpdateView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        copyrightText.setOnClickListener(this);
        // Passing the string through Html.fromHtml inside u tags renders it underlined, so it
        // reads as a link.
        copyrightText.setText(Html.fromHtml("<u>" + getResources().getString(R.string.privacy_policy) + "</u>"));
        rateUsView = findViewById(R.id.about_rate_us);
        rateUsView.setOnClickListener(this);
        findViewById(R.id.action_bar_layout).setOnClickListener(this);

        versionText = findViewById(R.id.version);

        // The version string resource takes the version name as its format argument, so the shown
        // text is that resource filled with whatever AppUtils.getVerName returns.
        versionText.setText(getResources().getString(R.string.version, AppUtils.getVerName(this)));

    }

    /**
     * 打开当前app的市场界面
     */
    private void openMarketPage() {
        // The market URI plus this app's package name is pinned to the Play Store app; any
        // exception, for example when no app can handle the intent, is swallowed, so the tap then
        // does nothing.
        final String market_prefix = "market://details?id=";
        String appPackage = getPackageName();
        try {
            if (!TextUtils.isEmpty(appPackage)) {
                Uri uri = Uri.parse(market_prefix + appPackage);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception exp) {
        }
    }


    /**
     * 发送获取反馈
     */
    private void sendFeedbackEmail() {
        try {
            // ACTION_SENDTO with a mailto URI limits the handlers to email apps; a failure to
            // start one is ignored.
            Intent email = new Intent(Intent.ACTION_SENDTO);
            email.setData(Uri.parse("mailto:"+feedbackEmail));
            startActivity(email);
        } catch (Throwable ignored) {
        }

    }

    /**
     * 打开隐私条款界面
     */
    private void openPrivacyPolicy() {
        startActivity(new Intent(this, PrivacyPolicyActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_check_update:
                openMarketPage();

                break;
            case R.id.about_feedback:
                sendFeedbackEmail();
                break;
            case R.id.copyright_text2:
                openPrivacyPolicy();
                break;
            case R.id.action_bar_layout:
                // Tapping anywhere on the action bar behaves like the system back button.
                onBackPressed();
                break;
            case R.id.about_rate_us:
                RatingDialogManager.build().showRateDialog(this);
                break;
            default:
                break;
        }
    }
}
