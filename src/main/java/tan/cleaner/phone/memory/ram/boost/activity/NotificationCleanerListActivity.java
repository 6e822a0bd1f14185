/*
 * Lists the status-bar notifications held in the application-wide list and lets the user open one
 * or clear them all. The list object from CleanApplication is the same one handed to
 * NotificationAdapter, so every change here edits it in place and then calls updateUi to refresh
 * the adapter and the clear button. The activity is registered on EventBus from onCreate to
 * onDestroy: ScanEvent and CleanEvent refresh the list, and ItemHolder events are posted with
 * PositionKey 4 or 5. The settings screen opened from the settings row is started for a result,
 * and any return from it posts a ProcessEvent.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import tan.cleaner.phone.memory.ram.boost.util.ToastUtils;

public class NotificationCleanerListActivity extends BaseActivity {

    /**
     * Matched in onActivityResult so that only returns from the settings screen opened by the
     * settings row post a ProcessEvent.
     */
    private static int REQUEST_CODE_SETTINGS=1004;
    private Button clearButton;
    private NotificationAdapter adapter;
    private List<StatusBarNotification> notifications;
    private NotificationAdapter.OnNotificationOpenListener notificationListener = new NotificationAdapter.OnNotificationOpenListener() {
        @Override
        public void openNotification(int position) {
            // The position indexes this activity's list, which is the same list the adapter was
            // built with.
            StatusBarNotification sbn = notifications.get(position);
            // If the content intent cannot be sent (for example it is null or was cancelled), the
            // catch launches the notification's app by package name instead.
            try {
                sbn.getNotification().contentIntent.send();
            } catch (Exception e) {
                AppUtils.startAppWithPackageName(NotificationCleanerListActivity.this, sbn.getPackageName());
            }
            // Rebuilds the list without every entry from the opened notification's package, not
            // just the tapped row: for [a, b, a, c] opening an "a" entry leaves [b, c].
            List<StatusBarNotification> temp = new ArrayList<>();
            for (int i = 0; i < notifications.size(); i++)
                if (!notifications.get(i).getPackageName().equals(sbn.getPackageName()))
                    temp.add(notifications.get(i).clone());

            // Clear and addAll keep the same list object, which is shared with CleanApplication
            // and the adapter; assigning temp to the field would leave both holding the old
            // entries.
            notifications.clear();
            notifications.addAll(temp);
            updateUi();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_cleaner_list);
        EventBus.getDefault().register(this);
        setStatusBarUpperAPI21(Color.parseColor("#e4e3ea"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // The list is taken from the application rather than copied, so removals here change what
        // other screens see.
        notifications = CleanApplication.getInstance().getNotificationList();

        initViews();

        // open the settings while no blocked app has been chosen yet
        String blockedJson = SharedPrefsProvider.getLocalStatShared(this).getString("stat_block_notification_apps", "");
        // The last check matches the value the settings switch stores when it is turned off, so
        // that case also opens the settings. The screen is started without a request code, so its
        // return posts no ProcessEvent.
        if (TextUtils.isEmpty(blockedJson) || blockedJson.equals("") || blockedJson.equals("{\"\":0}")) {
            Intent intent = new Intent(this, NotificationSettingsActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    public void onEventMainThread(ScanEvent event) {
        // Closes any activity this one started with request code 1003 before the refreshed list is
        // shown.
        finishActivity(1003);
        updateUi();
        PositionKey positionKey = new PositionKey();
        positionKey.position = 4;
        ItemHolder holder = new ItemHolder();
        holder.info = positionKey;
        EventBus.getDefault().post(holder);
    }

    public void onEventMainThread(CleanEvent event) {
        updateUi();
    }

    /**
     * Does nothing until initViews has created the adapter. When the block-all flag is false the
     * shared list is emptied, so the screen shows only the empty view; a missing flag counts as
     * true.
     */
    public void updateUi() {
        if (adapter != null) {
            boolean blockAll = SharedPrefsProvider.getLocalStatShared(this).getBoolean("stat_block_notification_apps_all", true);
            if (!blockAll && notifications != null)
                notifications.clear();

            adapter.notifyDataSetChanged();
            // The button is hidden whenever the adapter has no rows, for example after a clear-all
            // or after the block-all flag empties the list.
            clearButton.setVisibility(((adapter != null) && (adapter.getCount() > 0)) ? View.VISIBLE : View.GONE);
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; the settings screen always returns RESULT_CANCELED from its
        // back handling.
        if(REQUEST_CODE_SETTINGS==requestCode){
            EventBus.getDefault().post(new ProcessEvent());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The position-4 ItemHolder is posted on each resume, but only while notification access
        // is enabled.
        if (AppUtils.isNotificationEnabled(this)) {
            PositionKey positionKey = new PositionKey();
            positionKey.position = 4;
            ItemHolder holder = new ItemHolder();
            holder.info = positionKey;
            EventBus.getDefault().post(holder);
        }
    }



    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.rl_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotificationCleanerListActivity.this, NotificationSettingsActivity.class);
                startActivityForResult(intent,REQUEST_CODE_SETTINGS);
            }
        });

        ListView listView = findViewById(R.id.notification_list);
        // The empty view must be attached before the adapter is set so an empty list shows it from
        // the start.
        addEmptyView(listView);
        adapter = new NotificationAdapter(this, notifications, notificationListener);
        listView.setAdapter(adapter);

        clearButton = findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the shared list, refreshes the screen, posts an ItemHolder with position
                // 5 and shows the completion toast.
                notifications.clear();
                updateUi();

                PositionKey positionKey = new PositionKey();
                positionKey.position = 5;
                ItemHolder holder = new ItemHolder();
                holder.info = positionKey;
                EventBus.getDefault().post(holder);

                ToastUtils.makeShortToast(NotificationCleanerListActivity.this, R.string.optimize_complete);
            }
        });
        // Sets the first visibility here because updateUi only runs later, on events or after list
        // changes.
        clearButton.setVisibility(((adapter != null) && (adapter.getCount() > 0)) ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the empty-list placeholder in code (image above text) and adds it to the list's
     * parent, since ListView.setEmptyView only toggles visibility and needs a view already in the
     * layout. The top margin of 15 is in pixels.
     */
    private void addEmptyView(ListView listView) {
        LinearLayout emptyLayout = new LinearLayout(this);
        emptyLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyLayout.setGravity(Gravity.CENTER);
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView emptyImage = new ImageView(this);
        emptyImage.setImageResource(R.drawable.notification_clean_img_blue);
        emptyImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyLayout.addView(emptyImage);
        TextView text = new TextView(this);
        text.setText(R.string.no_notification);
        text.setTextColor(getResources().getColor(R.color.app_theme_color));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0, 15, 0, 0);
        text.setLayoutParams(textParams);
        emptyLayout.addView(text);
        ((ViewGroup) listView.getParent()).addView(emptyLayout);
        listView.setEmptyView(emptyLayout);
    }
}
