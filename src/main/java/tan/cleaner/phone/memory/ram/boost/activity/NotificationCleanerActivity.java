/*
 * Shows the notifications held in the application-wide list from CleanApplication, or a permission
 * guide while notification-listener access is off. The same List object is shared with the
 * application object and the adapter. Every change here therefore clears or refills it in place,
 * and updateUi then refreshes the count header and the adapter. Access is requested through the
 * system notification-listener settings screen. A ScanEvent closes that screen and switches to the
 * list, while onResume covers the user returning by hand. EventBus registration runs from onCreate
 * to onDestroy.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import tan.cleaner.phone.memory.ram.boost.CleanApplication;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.event.CleanEvent;
import tan.cleaner.phone.memory.ram.boost.event.ItemHolder;
import tan.cleaner.phone.memory.ram.boost.event.ProcessEvent;
import tan.cleaner.phone.memory.ram.boost.event.ScanEvent;
import tan.cleaner.phone.memory.ram.boost.model.adapter.NotificationAdapter;
import tan.cleaner.phone.memory.ram.boost.model.bean.PositionKey;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.view.NotificationCloseBoxGuideView;

public class NotificationCleanerActivity extends BaseActivity {

    /**
     * Request codes for the settings screen and the blocked-list screen. The settings code also
     * lets finishActivity close that screen later.
     */
    private static int REQUEST_CODE_SETTINGS = 1003;
    private static int REQUEST_CODE_BLOCKED_LIST = 1004;
    private View guideLayout;
    private View mainListLayout;
    private NotificationCloseBoxGuideView guideView;
    private Button cleanButton;
    private ListView listView;
    private NotificationAdapter adapter;
    private View headView;
    private List<StatusBarNotification> notifications;
    private TextView countText;
    private Button clearButton;
    private View settingLayout;
    /**
     * Set when the user is sent to the settings screen, so onResume posts the access event only
     * after that trip and not on earlier resumes.
     */
    private boolean waitingForPermission;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_cleaner);
        setStatusBarUpperAPI21(Color.parseColor("#5D63CF"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        notifications = CleanApplication.getInstance().getNotificationList();
        initViews();

        SharedPrefsProvider.getLocalStatShared(this).edit().putBoolean("is_main_alert_dialog", true).commit();
        SharedPrefsProvider.getLocalStatShared(this).edit().putLong("stat_notification_clean_time", System.currentTimeMillis()).apply();

        // Registered only after initViews, so the event handlers find countText and adapter
        // already created.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        guideLayout = findViewById(R.id.notification_guide_layout);
        mainListLayout = findViewById(R.id.main_list_layout);
        guideView = findViewById(R.id.notification_guide_view);
        guideView.startGuideAnimation();
        cleanButton = findViewById(R.id.clean_button);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitingForPermission = true;
                Intent i = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivityForResult(i, REQUEST_CODE_SETTINGS);
            }
        });
        settingLayout = findViewById(R.id.rl_setting);
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(NotificationCleanerActivity.this, NotificationBlockedListActivity.class);
                startActivityForResult(i, REQUEST_CODE_BLOCKED_LIST);
            }
        });
        // Inflated with no parent and added with addHeaderView before setAdapter, an order that
        // older Android versions require for header views.
        headView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_head_notification, null);
        countText = headView.findViewById(R.id.tv_count);
        countText.setText(String.valueOf(notifications.size()));
        listView = findViewById(R.id.notification_list);
        listView.addHeaderView(headView);
        adapter = new NotificationAdapter(this, notifications, adapterListener);
        listView.setAdapter(adapter);
        clearButton = findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the shared list in place empties it for every holder of the same
                // reference. An ItemHolder carrying position 5 is then posted for subscribers.
                notifications.clear();
                updateUi();
                PositionKey positionKey = new PositionKey();
                positionKey.position = 5;
                ItemHolder itemHolder = new ItemHolder();
                itemHolder.info = positionKey;
                EventBus.getDefault().post(itemHolder);
            }
        });

        // When access is already granted, the guide is skipped and the list is shown directly.
        // Otherwise the guide stays until showNotification is called.
        if (AppUtils.isNotificationEnabled(this)) {
            showNotification();
        }
    }

    public void showNotification() {
        settingLayout.setVisibility(View.VISIBLE);
        guideLayout.setVisibility(View.GONE);
        mainListLayout.setVisibility(View.VISIBLE);
    }

    private NotificationAdapter.OnNotificationOpenListener adapterListener = new NotificationAdapter.OnNotificationOpenListener() {
        @Override
        public void openNotification(int position) {
            // The position indexes notifications directly, so it must be the adapter's own item
            // position, not a ListView position shifted by the header.
            StatusBarNotification sbn = notifications.get(position);
            try {
                // Any failure here, including a missing contentIntent or a cancelled
                // PendingIntent, falls back to launching the app by its package name.
                sbn.getNotification().contentIntent.send();
            } catch (Exception e) {
                AppUtils.startAppWithPackageName(NotificationCleanerActivity.this, sbn.getPackageName());
            }
            // Drops every notification from the opened app's package, keeps clones of the rest,
            // and refills the shared list in place. Example: opening A1 from [A1, B1, A2] leaves
            // [B1].
            List<StatusBarNotification> newNotifications = new ArrayList<>();
            for (int i = 0; i < notifications.size(); i++) {
                if (!notifications.get(i).getPackageName().equals(sbn.getPackageName())) {
                    newNotifications.add(notifications.get(i).clone());
                }
            }
            notifications.clear();
            notifications.addAll(newNotifications);
            updateUi();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (waitingForPermission && AppUtils.isNotificationEnabled(NotificationCleanerActivity.this)) {
            PositionKey positionKey = new PositionKey();
            positionKey.position = 4;
            ItemHolder itemHolder = new ItemHolder();
            itemHolder.info = positionKey;
            EventBus.getDefault().post(itemHolder);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the blocked-list screen posts ProcessEvent, whatever its result code.
        if (REQUEST_CODE_BLOCKED_LIST == requestCode) {
            EventBus.getDefault().post(new ProcessEvent());
        }
    }

    /**
     * EventBus delivers this on the main thread. It closes the settings screen opened with
     * REQUEST_CODE_SETTINGS, switches from the guide to the list, refreshes it, and posts the same
     * position-4 ItemHolder as onResume.
     */
    public void onEventMainThread(ScanEvent event) {
        finishActivity(REQUEST_CODE_SETTINGS);
        showNotification();
        updateUi();
        PositionKey positionKey = new PositionKey();
        positionKey.position = 4;
        ItemHolder itemHolder = new ItemHolder();
        itemHolder.info = positionKey;
        EventBus.getDefault().post(itemHolder);
    }

    public void onEventMainThread(CleanEvent event) {
        updateUi();
    }

    public void updateUi() {
        // The null checks keep this from failing if it is called before the header and adapter
        // exist.
        if (countText != null) {
            countText.setText(String.valueOf(notifications.size()));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
