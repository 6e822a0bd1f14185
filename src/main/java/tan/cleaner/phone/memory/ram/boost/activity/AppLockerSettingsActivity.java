/*
 * Lets the user pick the app locker's relock strategy and opens the screens for changing the
 * passcode and the locker email. The strategy is an int in local prefs, 0 for the screen-off
 * button and 1 for the screen-off-5-min button; each tap stores it, updates the two check icons
 * and posts SortItem on EventBus. While resumed, the activity is registered on EventBus and
 * redraws the icons from prefs whenever an AppItem event arrives.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.event.AppItem;
import tan.cleaner.phone.memory.ram.boost.event.SortItem;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

/**
 * app锁设置activity
 */
public class AppLockerSettingsActivity extends LockGateActivity implements View.OnClickListener {

    private void prepare(){
    }

    private ImageView screenOffIcon;
    private ImageView screenOff5MinIcon;

    private View screenOffView;
    private View screenOff5MinView;

    private View changePasscodeView;
    private View changeEmailView;

    /**
     * Any value other than 0 or 1 leaves both icons as they were.
     */
    private void updateStrategyIcons(int strategy) {
        switch (strategy) {
            case 0:
                screenOffIcon.setImageResource(R.drawable.all_select);
                screenOff5MinIcon.setImageResource(R.drawable.none_select);
                break;
            case 1:
                screenOffIcon.setImageResource(R.drawable.none_select);
                screenOff5MinIcon.setImageResource(R.drawable.all_select);
                break;
            default: break;
        }
    }

    private void initViews() {
        View backView = findViewById(R.id.locker_setting_title_back);
        backView.setOnClickListener(this);

        screenOffIcon = findViewById(R.id.locker_mode_1);
        screenOff5MinIcon = findViewById(R.id.locker_mode_2);

        screenOffView = findViewById(R.id.btn_screen_off);
        screenOffView.setOnClickListener(this);

        screenOff5MinView = findViewById(R.id.btn_screen_off_5min);
        screenOff5MinView.setOnClickListener(this);

        changePasscodeView = findViewById(R.id.btn_change_passcode);
        changePasscodeView.setOnClickListener(this);

        changeEmailView = findViewById(R.id.btn_change_email);
        changeEmailView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the passcode and email rows set an intent; it is started once after the switch,
        // while the other rows act in place.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.locker_setting_title_back:
                onBackPressed();
                break;
            case R.id.btn_screen_off:
                updateStrategyIcons(0);
                SharedPrefsProvider.getLocalStatShared(this).edit().putInt("clean_locker_setting_strategy", 0).apply();
                EventBus.getDefault().post(new SortItem());
                break;
            case R.id.btn_screen_off_5min:
                updateStrategyIcons(1);
                SharedPrefsProvider.getLocalStatShared(this).edit().putInt("clean_locker_setting_strategy", 1).apply();
                EventBus.getDefault().post(new SortItem());
                break;
            case R.id.btn_change_passcode:
                intent = new Intent(AppLockerSettingsActivity.this, ApplockModifyPasswordActivity.class);
                break;
            case R.id.btn_change_email:
                intent = new Intent(AppLockerSettingsActivity.this, AppLockerEmailActivity.class);
                break;
            default: break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepare();
        setContentView(R.layout.activity_app_locker_setting);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume(){
        super.onResume();
        // Registering here and unregistering in onPause limits event delivery to the time the
        // screen is in the foreground.
        EventBus.getDefault().register(this);
        // Reads the stored strategy each time the screen returns, defaulting to 0 when nothing is
        // saved.
        final int strategy = SharedPrefsProvider.getLocalStatShared(this).getInt("clean_locker_setting_strategy", 0);
        updateStrategyIcons(strategy);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The try block keeps a failing unregister from crashing onPause.
            EventBus.getDefault().unregister(this);
        } catch (final Exception e) {}
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, so the icons can be updated
     * directly.
     */
    public void onEventMainThread(AppItem event) {
        final int strategy = SharedPrefsProvider.getLocalStatShared(this).getInt("clean_locker_setting_strategy", 0);
        updateStrategyIcons(strategy);
    }

}
