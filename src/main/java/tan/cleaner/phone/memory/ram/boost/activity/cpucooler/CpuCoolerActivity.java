/*
 * The screen reads the temperature on creation and then starts RunningAppCleaner's scan.
 * scanListener builds the AppBean list and the CoolerAppAdapter from the scan result, and only
 * then shows the cool button. checkListener keeps the selected-count text and the expansion of
 * group 0 in step with the adapter. cool hands the ticked packages to the cleaner and posts
 * openResult on handler after COOLING_TIME. openResult is the only way out to the result screen;
 * it records a cooling run and finishes, and onDestroy drops a result still pending.
 */
package tan.cleaner.phone.memory.ram.boost.activity.cpucooler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.activity.BaseActivity;
import tan.cleaner.phone.memory.ram.boost.activity.ResultActivity;
import tan.cleaner.phone.memory.ram.boost.manager.RunningAppCleaner;
import tan.cleaner.phone.memory.ram.boost.model.adapter.cooler.CoolerAppAdapter;
import tan.cleaner.phone.memory.ram.boost.model.bean.AppBean;
import tan.cleaner.phone.memory.ram.boost.util.AppSorter;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils;
import tan.cleaner.phone.memory.ram.boost.util.BatteryUtils;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.view.FallingView;

/**
 * Shows the CPU temperature and the running apps that heat it, the battery-draining ones ticked.
 * Cooling kills the ticked apps' background processes under falling snow, then opens
 * ResultActivity. With no running apps it opens the result at once.
 */
public class CpuCoolerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * How long, in milliseconds, the snow falls before the result opens, so a cooling run always
     * lasts 4 seconds.
     */
    private static final long COOLING_TIME = 4000;

    private TextView tempText;
    private TextView selectedText;
    private ExpandableListView appListView;
    private View coolButton;
    private FallingView fallingView;
    private RunningAppCleaner cleaner;
    private CoolerAppAdapter adapter;
    private List<AppBean> apps = new ArrayList<>();
    /**
     * Set when cool starts and never cleared, because the screen finishes after cooling; onClick
     * checks it so a second tap cannot start a second run.
     */
    private boolean cooling;
    /**
     * Created with the activity on the main thread, so the delayed openResult runs on that thread;
     * onDestroy clears it.
     */
    private Handler handler = new Handler();

    private RunningAppCleaner.ScanListener scanListener = new RunningAppCleaner.ScanListener() {
        @Override
        public void onScanComplete(HashMap<String, String> runningApps) {
            // The scan may finish after the user has left, and building the list then would only
            // touch a closing screen.
            if (isFinishing()) {
                return;
            }
            if (runningApps.isEmpty()) {
                // Nothing to cool, so the result opens at once with cooling false and no time is
                // stored.
                openResult(false);
                return;
            }
            // Looks up the draining apps under the battery_draining_apps label; the contains check
            // below relies on AppBean's equals to match a running app against them.
            List<AppBean> drainingApps = AppSorter.willPowerConsumptionApp(CpuCoolerActivity.this).get(getString(R.string.battery_draining_apps));
            for (Map.Entry<String, String> entry : runningApps.entrySet()) {
                AppBean app = new AppBean();
                app.setPackageName(entry.getKey());
                // A running app with an empty label shows its package name instead.
                app.setAppName(TextUtils.isEmpty(entry.getValue()) ? entry.getKey() : entry.getValue());
                app.setChecked(drainingApps.contains(app));
                apps.add(app);
            }
            // Ticked apps first, then by name.
            Collections.sort(apps);
            adapter = new CoolerAppAdapter(CpuCoolerActivity.this, apps);
            adapter.setGroupClickListener(checkListener);
            appListView.setAdapter(adapter);
            // The adapter is used with a single group, index 0, which starts expanded.
            appListView.expandGroup(0);
            // Shows the initial count, which is the number of draining apps ticked above.
            showSelected(adapter.getCheckSize());
            // The button appears only now, once adapter exists for cool to use.
            coolButton.setVisibility(View.VISIBLE);
        }
    };

    private CoolerAppAdapter.CheckListener checkListener = new CoolerAppAdapter.CheckListener() {
        @Override
        public void onGroupClick() {
            // A tap on the group header toggles the list between expanded and collapsed.
            if (appListView.isGroupExpanded(0)) {
                appListView.collapseGroup(0);
            } else {
                appListView.expandGroup(0);
            }
        }

        @Override
        public void onCheckSize(int n) {
            // The adapter reports the new count after each tick change, so the text stays current.
            showSelected(n);
        }
    };

    private void initViews() {
        tempText = findViewById(R.id.tv_cpu_temp);
        selectedText = findViewById(R.id.tv_selected);
        appListView = findViewById(R.id.elv_apps);
        coolButton = findViewById(R.id.btn_cool);
        fallingView = findViewById(R.id.falling_view);
        coolButton.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // The figure shown as CPU temperature is the battery temperature.
        int temp = BatteryUtils.getBatteryTemp(this);
        if (AppUtils.isCelsius(this)) {
            // In Celsius the value is shown as read, for example 35 becomes "35°C"; otherwise
            // AppUtils converts it first.
            tempText.setText(temp + "\u00B0C");
        } else {
            tempText.setText(AppUtils.getFahrenheit(temp) + "\u00B0F");
        }
    }

    private void showSelected(int n) {
        // The count fills the app_are_selected format string.
        selectedText.setText(getString(R.string.app_are_selected, n));
    }

    private void cool() {
        // Cooling with nothing ticked is refused with a toast, and cooling stays false so the user
        // can tick apps and try again.
        if (adapter.getCheckSize() == 0) {
            Toast.makeText(this, R.string.least_one, Toast.LENGTH_LONG).show();
            return;
        }
        cooling = true;
        // Drops the unticked apps, so getCheckPkg then holds the ticked ones only.
        adapter.coolling();
        cleaner.closeApp(adapter.getCheckPkg());
        // The button is hidden while the snow falls, so it cannot be pressed during the run.
        coolButton.setVisibility(View.GONE);
        fallingView.setVisibility(View.VISIBLE);
        fallingView.start();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openResult(true);
            }
        }, COOLING_TIME);
    }

    /**
     * A cooling run stores its time under stat_last_cpu_cooler_temp, which MoreFragment reads to
     * show the cooled temperature for the next 30 minutes.
     */
    private void openResult(boolean cooled) {
        // Once finish has run, further calls return here, so the result screen is not started
        // twice.
        if (isFinishing()) {
            return;
        }
        if (cooled) {
            // Stores the current time in milliseconds, not a temperature, under this key.
            SharedPrefsProvider.getLocalStatShared(this).edit().putLong("stat_last_cpu_cooler_temp", System.currentTimeMillis()).apply();
        }
        Intent intent = new Intent(this, ResultActivity.class);
        // "from" and "cooling" tell ResultActivity which screen sent it and whether apps were
        // stopped.
        intent.putExtra("from", CpuCoolerActivity.class.getSimpleName());
        intent.putExtra("cooling", cooled);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_cool:
                // adapter is null until the scan completes, so taps before then do nothing, and
                // taps after cooling starts are ignored.
                if (adapter != null && !cooling) {
                    cool();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler);
        // The views must be found before the scan starts, since scanListener uses them when it
        // reports.
        initViews();
        cleaner = new RunningAppCleaner(this);
        cleaner.scanCooler(scanListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending openResult, so a screen closed during cooling does not open the
        // result afterwards.
        handler.removeCallbacksAndMessages(null);
        fallingView.onDestory();
    }
}
