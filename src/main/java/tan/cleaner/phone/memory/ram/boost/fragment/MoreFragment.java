/*
 * Shows a "more" menu with a notification count, the app lock status, a temperature readout and
 * the installed-app count, plus buttons that open feature screens, a mail app and the privacy
 * policy. onViewCreated binds the views through initViews before the first onResume, which runs
 * all four refreshes. The installed-app count is computed on a worker thread and returned to the
 * main thread through MoreHandler as message 2. EventBus is registered in onCreate and
 * unregistered in onDestroy; each CleanEvent posted in between refreshes the notification count on
 * the main thread.
 */
package tan.cleaner.phone.memory.ram.boost.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import de.greenrobot.event.EventBus;
import tan.cleaner.phone.memory.ram.boost.CleanApplication;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.activity.AboutActivity;
import tan.cleaner.phone.memory.ram.boost.activity.AppLockMainActivity;
import tan.cleaner.phone.memory.ram.boost.activity.AppManagerActivity;
import tan.cleaner.phone.memory.ram.boost.activity.LockerGuideStep1Activity;
import tan.cleaner.phone.memory.ram.boost.activity.NotificationCleanerGuideActivity;
import tan.cleaner.phone.memory.ram.boost.activity.NotificationCleanerListActivity;
import tan.cleaner.phone.memory.ram.boost.activity.PrivacyPolicyActivity;
import tan.cleaner.phone.memory.ram.boost.activity.cpucooler.CpuCoolerActivity;
import tan.cleaner.phone.memory.ram.boost.event.CleanEvent;
import tan.cleaner.phone.memory.ram.boost.model.bean.ProcessItem;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;
import tan.cleaner.phone.memory.ram.boost.util.BatteryUtils;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

/**
 * @desc a simple {@link Fragment} subclass.
 * Use the {@link MoreFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MoreFragment extends Fragment implements View.OnClickListener{
    private View mNotificationBtn;
    private View mAppLockBtn;
    private View mCpuCoolBtn;
    private View mAppCenterBtn;
    private View mSettingBtn;
    private View mAboutBtn;
    private View mFeedbackBtn;
    private TextView mNotificationCountText;
    private TextView mCpuValueText;
    private TextView mAppLockText;
    private TextView mAppCenterNumberText;
    private View mMoreAppsText;
    private View mAppsNumberLayout;
    private MoreHandler mHandler;
    private View mRootView;
    private View privacyPolicyButton;
    /**
     * This is the recipient of the mailto intent built in sendFeedbackEmail. Being static, it is
     * shared by all instances.
     */
    private static String feedbackEmail = "feedback@mail.example";

    private void openPrivacyPolicy() {
        Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
        startActivity(intent);
    }

    /**
     * The placeholder is reset, and any queued count is dropped, before each scan. A null or empty
     * scan result sends no message, so the placeholder stays visible.
     */
    private void scanInstalledApps() {
        mMoreAppsText.setVisibility(View.VISIBLE);
        mAppsNumberLayout.setVisibility(View.GONE);
        mHandler.removeMessages(2);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on a worker thread, so getActivity may already return null here if the
                // fragment has detached.
                List<ProcessItem> apps = AppUtils.scanAllApp(getActivity());
                if (apps != null && apps.size() > 0) {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.arg1 = apps.size();
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * With any locked packages, the status shows their number through a formatted string; with
     * none, it shows the default prompt. It does nothing while the fragment is detached.
     */
    private void updateAppLockStatus() {
        if (getActivity() != null) {
            ArrayList<String> pkgs = AppUtils2.getLockedApp(getActivity());
            if (!pkgs.isEmpty()) {
                mAppLockText.setText(getString(R.string.app_is_protected, pkgs.size()));
            } else {
                mAppLockText.setText(R.string.protect_your_privacy);
            }
        }
    }

    /**
     * Reads the stored time of the last CPU cooler run, which defaults to 0 when missing. If that
     * time is more than 30*60*1000 = 1800000 ms ago, the battery temperature from BatteryUtils is
     * shown, converted to Fahrenheit when the unit setting is not Celsius. Otherwise a random
     * value is shown: nextInt(10)+80 gives 80..89 °F, and nextInt(8)+26 gives 26..33 °C.
     */
    private void updateCpuTemperature() {
        Context context = getActivity();
        if (context != null) {
            final long lastCcAt = SharedPrefsProvider.getLocalStatShared(context).getLong(
                    "stat_last_cpu_cooler_temp",0);
            if (System.currentTimeMillis() - lastCcAt > 30 * 60 * 1000) {
                int temp = BatteryUtils.getBatteryTemp(getActivity());
                if (!AppUtils.isCelsius(getActivity())) {
                    mCpuValueText.setText(AppUtils.getFahrenheit(temp) + "\u00B0F");
                } else {
                    mCpuValueText.setText(temp + "\u00B0C");
                }
            } else {
                Random random = new Random();
                if (!AppUtils.isCelsius(getActivity())) {
                    mCpuValueText.setText((random.nextInt(10) + 80) + "\u00B0F");
                } else {
                    mCpuValueText.setText((random.nextInt(8) + 26) + "\u00B0C");
                }
            }
        }
    }

    /**
     * The count comes from the notification list held by the application singleton, so it is
     * shared with the rest of the app. A count of zero shows the lowercased clear-action text
     * instead of a number.
     */
    private void updateNotificationCount() {
        if (getActivity() != null) {
            int notificationCount = CleanApplication.getInstance().getNotificationList().size();
            if (notificationCount > 0) {
                mNotificationCountText.setText(getString(R.string.notifications,
                        String.valueOf(notificationCount)));
            } else {
                mNotificationCountText.setText(getString(R.string
                        .text_notification_action_clear).toLowerCase());
            }
        }
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public MoreFragment() {
    }

    /**
     * Attaches an empty argument Bundle; nothing in this class reads the arguments.
     */
    public static MoreFragment newInstance() {
        MoreFragment fragment = new MoreFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration starts in onCreate, before any view exists. onEventMainThread can touch
        // views, so it relies on initViews having bound mNotificationCountText by the time a
        // CleanEvent is posted.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in mRootView for the findViewById lookups in initViews.
        mRootView = inflater.inflate(R.layout.more_fragment, container, false);
        return mRootView;
    }

    private void initViews() {
        // This handler is created with no Looper argument on the main thread. It must exist before
        // onResume calls scanInstalledApps, which uses it straight away.
        mHandler = new MoreHandler(this);
        mAppLockText = mRootView.findViewById(R.id.tv_applock);
        mCpuValueText = mRootView.findViewById(R.id.tv_cpu_value);
        mNotificationCountText = mRootView.findViewById(R.id.tvNotificationCount);

        mNotificationBtn = mRootView.findViewById(R.id.notification_btn);
        mNotificationBtn.setOnClickListener(this);
        mAppLockBtn = mRootView.findViewById(R.id.app_lock_btn);
        mAppLockBtn.setOnClickListener(this);
        mCpuCoolBtn = mRootView.findViewById(R.id.cpu_cool_btn);
        mCpuCoolBtn.setOnClickListener(this);
        mAppCenterBtn = mRootView.findViewById(R.id.app_center_btn);
        mAppCenterBtn.setOnClickListener(this);
        mSettingBtn = mRootView.findViewById(R.id.setting_btn);
        mSettingBtn.setOnClickListener(this);
        mAboutBtn = mRootView.findViewById(R.id.about_btn);
        mAboutBtn.setOnClickListener(this);
        mFeedbackBtn = mRootView.findViewById(R.id.feedback_btn);
        mFeedbackBtn.setOnClickListener(this);
        privacyPolicyButton = mRootView.findViewById(R.id.privacy_policy_btn);
        privacyPolicyButton.setOnClickListener(this);
        mAppCenterNumberText = mRootView.findViewById(R.id.app_center_number);
        mMoreAppsText = mRootView.findViewById(R.id.more_apps_text);
        mAppsNumberLayout = mRootView.findViewById(R.id.apps_number_layout);
    }

    /** Opens a mail app to write the feedback email.
     **/
    private void sendFeedbackEmail() {
        // startActivity throws if no app can handle the mailto intent. Any Throwable is swallowed,
        // so in that case the click simply does nothing.
        try {
            Intent i =
                    new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps and pre-fills the
            // recipient.
            i.setData(Uri.parse("mailto:" + feedbackEmail));
            startActivity(i);
        } catch (Throwable e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.notification_btn:
                // Opens the notification list when notification access is enabled; otherwise it
                // opens the guide that leads the user to enable it.
                if (AppUtils.isNotificationEnabled(getActivity())) {
                    intent = new Intent(getActivity(), NotificationCleanerListActivity.class);
                } else {
                    intent = new Intent(getActivity(),NotificationCleanerGuideActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.app_lock_btn:
                // The stored "stat_lock_skip_guide" flag decides whether the app lock screen opens
                // directly or the locker guide starts at step 1. The flag defaults to false, so
                // the guide is shown until it is set.
                if (SharedPrefsProvider.getLocalStatShared(getActivity())
                        .getBoolean("stat_lock_skip_guide",false)) {
                    intent = new Intent(getActivity(), AppLockMainActivity.class);
                } else {
                    intent = new Intent(getActivity(), LockerGuideStep1Activity.class);
                }
                startActivity(intent);
                break;
            case R.id.cpu_cool_btn:
                intent = new Intent(getActivity(), CpuCoolerActivity.class);
                startActivity(intent);
                break;
            case R.id.app_center_btn:
                intent = new Intent(getActivity(), AppManagerActivity.class);
                startActivity(intent);
                break;
            // The settings button has a click listener but no action.
            case R.id.setting_btn:
                break;
            case R.id.about_btn:
                intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.feedback_btn:
                sendFeedbackEmail();
                break;
            case R.id.privacy_policy_btn:
                openPrivacyPolicy();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
    	// Unregisters only when registered, which pairs with the single register call in onCreate.
    	if (EventBus.getDefault().isRegistered(this)) {
    		EventBus.getDefault().unregister(this);
    	}
    	super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name, once for each
     * CleanEvent posted while the fragment is registered.
     */
    public void onEventMainThread(CleanEvent event) {
        updateNotificationCount();
    }

    @Override
    public void onResume() {
        // The app scan starts first on its own thread; the other three updates run synchronously
        // on the main thread while the scan proceeds.
        super.onResume();
        scanInstalledApps();
        updateCpuTemperature();
        updateAppLockStatus();
        updateNotificationCount();
    }

    /**
     * Being static, the handler holds no implicit reference to the fragment, and it keeps only a
     * WeakReference to it. Messages still queued after the fragment is collected are ignored.
     */
    public static final class MoreHandler extends Handler {
        private WeakReference<MoreFragment> moreRef;

        public MoreHandler(MoreFragment fragment) {
            moreRef = new WeakReference<MoreFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {


            MoreFragment fragment = moreRef.get();
            if (fragment == null) return;
            switch (msg.what) {
                case 1:
                    break;
                // Message 2 carries the installed-app count in arg1. It hides the placeholder
                // text, shows the number layout and sets the count; the other codes do nothing.
                case 2:
                    int arg1 = msg.arg1;
                    if (fragment.mAppCenterNumberText != null) {
                        fragment.mMoreAppsText.setVisibility(View.GONE);
                        fragment.mAppsNumberLayout.setVisibility(View.VISIBLE);
                        fragment.mAppCenterNumberText.setText("" + arg1);
                    }
                    break;
                case 3:
                    break;
                case 4:
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
