/*
 * Runs the first app-lock guide step, where the user picks which installed apps to lock. On
 * create, a background thread asks AppListManager for the candidate list. The load callback fills
 * appList, the same list the adapter holds, preselects system apps into selectedApps, and then
 * sends message 0 to uiHandler. uiHandler hides the loading view and attaches the header and
 * adapter to the list. The adapter's listener keeps selectedApps and the count text in step. The
 * start button saves the selection as a JSON array string and passes it to step 2.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.model.adapter.LockAppAdapter;
import tan.cleaner.phone.memory.ram.boost.model.bean.CleanItem;
import tan.cleaner.phone.memory.ram.boost.util.AppListManager;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.view.lock.LockGuideView;

public class LockerGuideStep1Activity extends BaseActivity implements View.OnClickListener {
    private View headerView = null;
    private View loadingView;
    private ListView appListView;
    private AppCompatButton startButton;
    private List<CleanItem> appList;
    private LockAppAdapter appAdapter;
    private LockGuideView guideView;
    private TextView descText;
    private List<String> selectedApps;
    /**
     * Toggling an app in the adapter adds or removes its package here; remove(Object) drops only
     * the first matching entry, and the count text is refreshed either way.
     */
    private LockAppAdapter.AppLockListener appSelectListener = new LockAppAdapter.AppLockListener() {

        @Override
        public void addApp(String pkg) {
            selectedApps.add(pkg);
            updateDesc1Text();
        }

        @Override
        public void removeApp(String pkg) {
            selectedApps.remove(pkg);
            updateDesc1Text();
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message code 0, sent once loading finishes, is handled.
            if (msg.what == 0) {
                try {
                    loadingView.setVisibility(View.GONE);
                    updateDesc1Text();
                    guideView.startAnima();
                    appAdapter.notifyDataSetChanged();
                    // The header is added before setAdapter, the order ListView required on older
                    // API levels.
                    appListView.addHeaderView(headerView);
                    appListView.setAdapter(appAdapter);
                    appListView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };
    public AppListManager.AppListCallback appLoadCallback = new AppListManager.AppListCallback() {
        @Override
        public void onLoadFinish(List<CleanItem> loadedApps) {
            // The loader fills the adapter's own list off the UI thread, so the items appear only
            // after notifyDataSetChanged runs via uiHandler.
            appList.addAll(loadedApps);
            // 选择系统应用
            for (int i = 0; i < loadedApps.size(); i++) {
                CleanItem info = loadedApps.get(i);
                // System apps start selected, so the button works without user picks whenever any
                // system app is listed.
                if (info.system) {
                    selectedApps.add(info.packageName);
                }
            }
            // Hands off to the UI thread, since views may not be touched from the loader thread.
            uiHandler.sendEmptyMessage(0);
        }
    };

    private void initAdapter() {
        headerView = LayoutInflater.from(this).inflate(R.layout.lock_guide_header_view, null);
        appAdapter = new LockAppAdapter(this, appList, appSelectListener);
    }

    public String getSelectedApp() {
        // Builds a JSON array in selection order, for example ["com.a","com.b"].
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < selectedApps.size(); i++) {
            jsonArray.put(selectedApps.get(i));
        }
        return jsonArray.toString();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.start_protect_button) {
            // At least one app must be selected; otherwise a toast asks for one and nothing is
            // saved.
            if (selectedApps.size() > 0) {
                String selectedApps = getSelectedApp();
                AppUtils2.saveLockedApp(this, selectedApps);
                Intent intent = new Intent(this, LockerGuideStep2Activity.class);
                intent.putExtra("selected_app", selectedApps);
                startActivity(intent);
                // finish removes this step, so pressing back in step 2 does not return here.
                finish();
            } else {
                Toast.makeText(this,getString(R.string.select_one), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarUpperAPI21(Color.parseColor("#F6F9FC"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.activity_applock_step1);
        loadingView = findViewById(R.id.v_loading);
        guideView = findViewById(R.id.alg_guide);
        guideView.setVisibility(View.VISIBLE);
        descText = findViewById(R.id.applock_guide_desc1);
        appListView = findViewById(R.id.protect_app_list);
        startButton = findViewById(R.id.start_protect_button);
        startButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        appList = new ArrayList<CleanItem>();
        selectedApps = new ArrayList<String>();
        initAdapter();
        initData();
        initAdapter();
        // Records the time the guide was entered under "stat_enter_applock_time"; step 2
        // overwrites the same key.
        SharedPrefsProvider.getLocalStatShared(this).edit().putLong("stat_enter_applock_time", System.currentTimeMillis()).apply();
    }

    @Override
    protected void onDestroy() {
        // The guide animation is stopped before the view is torn down.
        guideView.stopAnima();
        super.onDestroy();
    }

    public void initData() {
        // The app list loads on a new thread to keep the UI responsive; results come back only
        // through appLoadCallback.
        new Thread(new Runnable() {

            @Override
            public void run() {
                new AppListManager(LockerGuideStep1Activity.this).getApplockAppList(appLoadCallback);
            }
        }).start();
    }

    public void updateDesc1Text() {
        // The count is passed as a string into the formatted resource, e.g. "3" for three selected
        // apps.
        descText.setText(getString(R.string.locker_guide_step1_desc1, "" + selectedApps.size()));
    }
}
