/*
 * Lets the user choose which apps' notifications are blocked. Each blocked app is stored as a key
 * (value 0) of a JSON object saved under "stat_block_notification_apps", and a master switch is
 * saved as the boolean "stat_block_notification_apps_all". Installed apps are split into two
 * lists, allApps for unblocked and blockedApps for blocked, and each list backs its own adapter.
 * The two listeners move an item between the lists, update the JSON, save it and refresh both
 * adapters. loadAppLists must run before initViews because the adapters are built from those
 * lists.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.model.adapter.BlockedAppAdapter;
import tan.cleaner.phone.memory.ram.boost.model.adapter.UnblockedAppAdapter;
import tan.cleaner.phone.memory.ram.boost.model.bean.ProcessItem;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

public class NotificationSettingsActivity extends BaseActivity implements View.OnClickListener {

    private List<ProcessItem> allApps;
    private List<ProcessItem> blockedApps;
    private UnblockedAppAdapter unblockedAdapter;
    private JSONObject blockedJson;
    private BlockedAppAdapter blockedAdapter;
    private SharedPreferences prefs;
    private boolean blockAll = true;
    private ImageView switchImage;
    private View blockAllView;

    /**
     * Moves a tapped app from the unblocked list to the blocked one and saves the JSON at once
     * with apply; JSON errors are only logged.
     */
    private UnblockedAppAdapter.OnAppBlockedListener appBlockListener = new UnblockedAppAdapter.OnAppBlockedListener() {
        @Override
        public void onAppBlocked(ProcessItem appItem) {
            try {
                blockedApps.add(appItem);
                allApps.remove(appItem);
                // Only the keys are read back in loadAppLists; the value 0 is never checked.
                blockedJson.put(appItem.packageName, 0);
                prefs.edit().putString("stat_block_notification_apps", blockedJson.toString()).apply();
                unblockedAdapter.notifyDataSetChanged();
                blockedAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BlockedAppAdapter.OnAppUnBlockedListener appUnblockListener = new BlockedAppAdapter.OnAppUnBlockedListener() {
        @Override
        public void onAppUnBlocked(ProcessItem appItem) {
            // Reverse of the block listener: the app returns to the unblocked list and its key is
            // removed before the JSON is saved again.
            try {
                blockedApps.remove(appItem);
                allApps.add(appItem);
                blockedJson.remove(appItem.packageName);
                prefs.edit().putString("stat_block_notification_apps", blockedJson.toString()).apply();
                blockedAdapter.notifyDataSetChanged();
                unblockedAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        setStatusBarUpperAPI21(Color.parseColor("#e4e3ea"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        loadAppLists();
        initViews();
    }

    private void loadAppLists() {
        prefs = SharedPrefsProvider.getLocalStatShared(this);
        // A missing flag counts as true, matching the default used by the notification list
        // screen.
        blockAll = prefs.getBoolean("stat_block_notification_apps_all", true);
        allApps = AppUtils.scanAllApp(this);
        blockedApps = new ArrayList<>();
        String prefsList = SharedPrefsProvider.getLocalStatShared(this).getString("stat_block_notification_apps", "");
        if (!TextUtils.isEmpty(prefsList)) {
            try {
                // Each stored package name is matched against the scanned apps, and only the first
                // match is taken. A key with no installed app, such as the empty key written when
                // the switch is turned off, adds nothing.
                blockedJson = new JSONObject(prefsList);
                Iterator<String> it = blockedJson.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    for (int i = 0; i < allApps.size(); i++) {
                        if (allApps.get(i).packageName.equals(key)) {
                            blockedApps.add(allApps.get(i));
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no saved value, starts an empty object so later put and remove calls have
            // something to edit.
            blockedJson = new JSONObject();
        }
        // The blocked entries are the same objects taken from allApps, so removeAll drops them and
        // each app then appears in only one list.
        allApps.removeAll(blockedApps);
    }

    private void initViews() {
        findViewById(R.id.rlSwitch).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        switchImage = findViewById(R.id.imgSwitch);
        blockAllView = findViewById(R.id.notificationBgEnable);
        // This view's clicks reach onClick, which has no case for its id, so they do nothing.
        blockAllView.setOnClickListener(this);

        ListView blockedListView = findViewById(R.id.listBlocked);
        ListView unblockedListView = findViewById(R.id.listUnBlocked);
        blockedAdapter = new BlockedAppAdapter(this, blockedApps, appUnblockListener);
        unblockedAdapter = new UnblockedAppAdapter(this, allApps, appBlockListener);
        blockedListView.setAdapter(blockedAdapter);
        unblockedListView.setAdapter(unblockedAdapter);

        // The switch image and the overlay view follow the saved flag: on hides the overlay and
        // off shows it.
        if (blockAll) {
            switchImage.setImageResource(R.drawable.notification_on);
            blockAllView.setVisibility(View.GONE);
        } else {
            switchImage.setImageResource(R.drawable.notification_off);
            blockAllView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlSwitch:
                // Turning the switch off unblocks every app: they move back to the other list and
                // only the empty key is saved, "{\"\":0}".
                if (blockAll) {
                    switchImage.setImageResource(R.drawable.notification_off);
                    blockAllView.setVisibility(View.VISIBLE);
                    allApps.addAll(blockedApps);
                    blockedApps.clear();
                    blockedAdapter.notifyDataSetChanged();
                    unblockedAdapter.notifyDataSetChanged();
                    try {
                        blockedJson = new JSONObject();
                        blockedJson.put("", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    prefs.edit().putString("stat_block_notification_apps", blockedJson.toString()).apply();
                } else {
                    // Turning the switch back on only changes the views and the flag; the blocked
                    // list stays empty until apps are blocked again one by one.
                    switchImage.setImageResource(R.drawable.notification_on);
                    blockAllView.setVisibility(View.GONE);
                }
                // Flipped after the branch because the branch tests the old value; the new value
                // is then saved.
                blockAll = !blockAll;
                prefs.edit().putBoolean("stat_block_notification_apps_all", blockAll).apply();
                break;
            case R.id.back_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED is returned on every exit; the list screen posts its ProcessEvent
        // whatever the result code is.
        setResult(RESULT_CANCELED);
        finish();

    }
}
