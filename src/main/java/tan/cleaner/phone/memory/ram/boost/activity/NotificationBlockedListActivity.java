/*
 * Lets the user move installed apps between a blocked and an unblocked notification list. The
 * blocked set is kept in local stat preferences under "stat_block_notification_apps" as a JSON
 * object whose keys are package names. loadData must run before initViews, because the adapters
 * are built over the two lists it fills. loadData leaves the lists disjoint, and each listener
 * moves one ProcessItem across, rewrites the JSON and commits it. Two header tabs swap which
 * adapter the single ListView shows, starting on the blocked list.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.model.adapter.BlockedAppAdapter;
import tan.cleaner.phone.memory.ram.boost.model.adapter.UnblockedAppAdapter;
import tan.cleaner.phone.memory.ram.boost.model.bean.ProcessItem;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

public class NotificationBlockedListActivity extends BaseActivity {
    private View blockedLayout;
    private TextView blockedText;
    private View blockedTag;
    private View unblockedLayout;
    private TextView unblockedText;
    private View unblockedTag;
    private SharedPreferences prefs;
    private List<ProcessItem> allApps;
    private List<ProcessItem> blockedApps;
    private UnblockedAppAdapter allAppAdapter;
    private BlockedAppAdapter blockedAppAdapter;
    /**
     * Mirrors the stored preference string. Values are written as 0 and never read here; only the
     * presence of a key matters.
     */
    private JSONObject blockedJson;
    private ListView listView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_blocked);
        setStatusBarUpperAPI21(Color.parseColor("#5D63CF"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        loadData();
        initViews();
    }

    private void loadData() {
        prefs = SharedPrefsProvider.getLocalStatShared(this);
        allApps = AppUtils.scanAllApp(this);
        blockedApps = new ArrayList<>();
        String apps = SharedPrefsProvider.getLocalStatShared(this).getString(
                "stat_block_notification_apps", "");
        if (!TextUtils.isEmpty(apps)) {
            try {
                blockedJson = new JSONObject(apps);
                Iterator<String> keyItr = blockedJson.keys();
                while (keyItr.hasNext()) {
                    String packageName = keyItr.next();
                    // Each stored key is matched linearly against the scanned apps. Keys for
                    // packages that are no longer installed find no match, so they are not shown,
                    // but they stay in the JSON.
                    for (int i = 0; i < allApps.size(); i++) {
                        if (allApps.get(i).packageName.equals(packageName)) {
                            blockedApps.add(allApps.get(i));
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            blockedJson = new JSONObject();
        }
        // This removal works because blockedApps holds the very objects taken from allApps,
        // leaving only apps with no stored key. Example: scanned [a, b, c] with stored key b gives
        // blocked [b] and unblocked [a, c].
        allApps.removeAll(blockedApps);
    }

    private void initViews() {
        blockedLayout = findViewById(R.id.blocked_app_layout);
        blockedText = findViewById(R.id.blocked_app_text);
        blockedTag = findViewById(R.id.blocked_app_tag);
        unblockedLayout = findViewById(R.id.unblocked_app_layout);
        unblockedText = findViewById(R.id.unblocked_app_text);
        unblockedTag = findViewById(R.id.unblocked_app_tag);
        listView = findViewById(R.id.notification_app_list);


        blockedAppAdapter = new BlockedAppAdapter(this, blockedApps, onAppUnBlockedListener);
        allAppAdapter = new UnblockedAppAdapter(this, allApps, onAppBlockedListener);

        // The blocked list is the view shown first.
        listView.setAdapter(blockedAppAdapter);

        blockedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blockedText.setTextColor(getResources().getColor(R.color.main_color));
                blockedTag.setVisibility(View.VISIBLE);
                unblockedText.setTextColor(getResources().getColor(R.color.text_shadow));
                unblockedTag.setVisibility(View.INVISIBLE);
                listView.setAdapter(blockedAppAdapter);
                // Refreshing on a tab switch picks up changes made from the other tab, because
                // each listener only notifies the adapter of the list the item left.
                blockedAppAdapter.notifyDataSetChanged();
            }
        });
        unblockedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unblockedText.setTextColor(getResources().getColor(R.color.main_color));
                unblockedTag.setVisibility(View.VISIBLE);
                blockedText.setTextColor(getResources().getColor(R.color.text_shadow));
                blockedTag.setVisibility(View.INVISIBLE);
                listView.setAdapter(allAppAdapter);
                allAppAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.action_bar_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private UnblockedAppAdapter.OnAppBlockedListener onAppBlockedListener = new UnblockedAppAdapter.OnAppBlockedListener() {
        @Override
        public void onAppBlocked(ProcessItem item) {
            try {
                blockedApps.add(item);
                allApps.remove(item);
                // The presence of the key marks the package as blocked. commit writes
                // synchronously, so the change is stored before the screen can be left.
                blockedJson.put(item.packageName, 0);
                prefs.edit().putString("stat_block_notification_apps",
                        blockedJson.toString()).commit();
                allAppAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    private BlockedAppAdapter.OnAppUnBlockedListener onAppUnBlockedListener = new BlockedAppAdapter.OnAppUnBlockedListener() {
        @Override
        public void onAppUnBlocked(ProcessItem item) {
            try {
                blockedApps.remove(item);
                allApps.add(item);
                // Removing the key unblocks the package; if the key is absent, remove does
                // nothing.
                blockedJson.remove(item.packageName);
                prefs.edit().putString("stat_block_notification_apps",
                        blockedJson.toString()).commit();
                blockedAppAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // This always reports RESULT_CANCELED. The caller reacts to the request code returning and
        // does not look at this result.
        this.setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
