/*
 * Lists the user-installed apps with their storage sizes, sorts them by name or size, and opens
 * the system uninstall screen for each one the user selects. onCreate builds the views and
 * handler, then startLoading fills apps on a background thread and posts MSG_LOAD_DONE so
 * MessageHandler builds the adapter on the main thread. Sizes arrive later: on API 26+ executor
 * tasks compute them and a one-second MSG_CHECK_SIZE poll refreshes the list once all are done;
 * below that, callbacks fill sizeResults for MSG_SIZE_UPDATE. On API 26+ loading waits for usage
 * access, which a blocking popup requests and onResume rechecks.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.model.adapter.AppListAdapter;
import tan.cleaner.phone.memory.ram.boost.model.bean.ProcessItem;
import tan.cleaner.phone.memory.ram.boost.util.AppSizeHelper;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils;
import tan.cleaner.phone.memory.ram.boost.util.PermissionUtil;

public class AppManagerActivity extends BaseActivity implements View.OnClickListener {

    private View backButton;
    private RelativeLayout rootLayout;
    private View uninstallLayout;
    private View loadingLayout;
    private ListView appListView;
    private TextView sortNameText;
    private TextView sortSizeText;
    private View sortNameLayout;
    private View sortSizeLayout;
    private AppListAdapter adapter;
    /**
     * Shared by the loader thread, the size tasks, the adapter and the removal receiver; the
     * adapter wraps this same list, so in-place sorts and edits show after notifyDataSetChanged.
     */
    private List<ProcessItem> apps = new ArrayList<>();
    /**
     * Read by the comparator in sortApps and by the handler to decide whether to re-sort after
     * sizes change.
     */
    private Boolean sortBySize = false;
    private MessageHandler handler;
    private PackageRemovedReceiver receiver;
    /**
     * Message codes for MessageHandler; each one selects a branch in handleMessage.
     */
    private static int MSG_LOAD_DONE = 1;
    private static int MSG_SIZE_UPDATE = 2;
    private static int MSG_CHECK_SIZE = 3;
    /**
     * Runs one size task per app on API 26+, sized to the processor count in onCreate.
     */
    private ExecutorService executor;
    /**
     * Set in onDestroy and polled by the loader loops so they stop adding apps or starting size
     * work once the activity is gone.
     */
    private boolean destroyed = false;
    /**
     * Pre-26 size results, one per callback; MSG_SIZE_UPDATE only applies them once their count
     * equals the app count.
     */
    private List<ProcessItem> sizeResults = new ArrayList<>();
    /**
     * Package names of finished API 26+ size tasks; only its size is compared against apps to tell
     * when every task is done.
     */
    private Vector<String> calculatedPackages = new Vector<>();
    private PopupWindow usagePermissionPopup;
    private View usageGoLayout;
    private View usageLayout;
    private ImageView usageGoIcon, usageCompleteIcon;

    /**
     * Builds a list entry for one app with size 0 and nothing selected. Below API 26 the icon is
     * cast to BitmapDrawable, so any other drawable type throws here and loadApps skips that app.
     * The pid field holds the app's uid, which the size query later uses.
     */
    private ProcessItem createAppBean(Context context, ApplicationInfo ai) {
        PackageManager pm = context.getPackageManager();
        ProcessItem pi = new ProcessItem();
        pi.packageName = ai.packageName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pi.icon = AppUtils.getAppIcon(pm, ai.packageName);
        } else {
            pi.icon = ((BitmapDrawable) ai.loadIcon(pm)).getBitmap();
        }
        pi.name = ai.loadLabel(pm).toString();
        pi.selected = false;
        pi.memorySize = 0;
        pi.pid = ai.uid;
        return pi;
    }

    /**
     * Runs on the loader thread. It fills apps with user apps, sorts them by name, then starts the
     * size work for the current API level and returns without waiting for it.
     */
    private void loadApps(final Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ApplicationInfo> ais = pm.getInstalledApplications(0);
        // Walks backwards so that removing a failing entry at i does not shift the entries still
        // to be visited.
        for (int i = ais.size() - 1; i >= 0; i--) {
            if (destroyed) {
                return;
            }
            ApplicationInfo ai = ais.get(i);
            try {
                //过滤系统应用
                if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        || (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                        || context.getPackageName().equals(ai.packageName)) {
                    continue;
                }
                // Also drops any app whose uid falls below the first application uid, even when
                // its flags mark it as a user app.
                if (ai.uid < Process.FIRST_APPLICATION_UID) {
                    continue;
                }
                ProcessItem info = createAppBean(context, ai);
                apps.add(info);
            } catch (Exception e) {
                ais.remove(i);
            }
        }
        // sortBySize was reset to false in startLoading, so this is a name sort; size sorts happen
        // later, once the sizes are in.
        sortApps();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            calculatedPackages.clear();
            final ArrayList<UUID> uuidList = AppSizeHelper.getUuidList(context);
            final StorageStatsManager storageManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            // Starts the poll before any task is queued; the poll keeps rescheduling itself until
            // the adapter exists and every task has reported.
            handler.sendEmptyMessageDelayed(MSG_CHECK_SIZE, 1000);
            for (int i = 0; i < apps.size(); i++) {
                if (destroyed) {
                    return;
                }
                final ProcessItem item = apps.get(i);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Sums cache, data and app bytes over every storage volume UUID. A volume
                        // that throws adds nothing, so a package missing on a volume just
                        // contributes zero from there.
                        for (UUID uuid : uuidList) {
                            try {
                                StorageStats appStorageStats = AppSizeHelper.getAppSizeO(storageManager, uuid, item.pid);
                                item.memorySize += appStorageStats.getCacheBytes()
                                        + appStorageStats.getDataBytes()
                                        + appStorageStats.getAppBytes();
                            } catch (Exception e) {

                            }
                        }
                        // Added even when every volume failed, so the count still reaches the app
                        // count and the poll can finish.
                        calculatedPackages.add(item.packageName);
                    }
                });
            }
        } else {
            // Sizes come back through callbacks, in any order. MSG_SIZE_UPDATE copies each to the
            // app with the same package.
            sizeResults.clear();
            for (int i = 0; i < apps.size(); i++) {
                if (destroyed) {
                    return;
                }
                final ProcessItem item = apps.get(i);
                // The callback is set on the shared helper before each query. Every result becomes
                // a new ProcessItem keyed by package name and is not written to the list entry
                // directly.
                AppSizeHelper.getInstance().setSizeCallback(new AppSizeHelper.SizeCallback() {
                    @Override
                    public void backData(long cache, long dataSize, long codeSize, String packageName) {
                        ProcessItem sizeResult = new ProcessItem();
                        sizeResult.packageName = packageName;
                        sizeResult.memorySize = cache + dataSize + codeSize;
                        sizeResults.add(sizeResult);
                        handler.sendEmptyMessage(MSG_SIZE_UPDATE);
                    }
                }).queryPackageSize(this, item.packageName);
            }
        }
    }

    /**
     * Holds the activity weakly so that queued or delayed messages do not keep a destroyed
     * activity in memory. Every branch runs on the thread that created the handler, which is the
     * main thread from initViews.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<AppManagerActivity> activityRef;

        public MessageHandler(AppManagerActivity activity) {
            super();
            activityRef = new WeakReference<AppManagerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppManagerActivity activity = activityRef.get();
            // Messages that arrive after finish, for example from a loader that exits early, are
            // dropped here.
            if (activity == null || activity.isFinishing()) return;
            if (msg.what == MSG_LOAD_DONE) {
                activity.loadingLayout.setVisibility(View.GONE);
                // Builds the adapter over the live apps list. On API 26+ the adapter is put in
                // calculation mode until MSG_CHECK_SIZE finds every size done.
                activity.adapter = new AppListAdapter(activity, activity.apps);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.adapter.setCalculation(true);
                }
                activity.appListView.setAdapter(activity.adapter);
            } else if (msg.what == MSG_SIZE_UPDATE) {
                // Waits for the full set. With 40 apps, the first 39 messages return here, and the
                // 40th copies all 40 sizes at once.
                if (activity.sizeResults.size() != activity.apps.size()) {
                    return;
                }
                for (int i = 0; i < activity.apps.size(); i++) {
                    for (ProcessItem result : activity.sizeResults) {
                        if (activity.apps.get(i).packageName.equals(result.packageName)) {
                            activity.apps.get(i).memorySize = result.memorySize;
                        }
                    }
                }
                if (activity.sortBySize) {
                    activity.sortApps();
                }
                // Sizes can all arrive before MSG_LOAD_DONE has built the adapter; then the values
                // are stored but the refresh is skipped, and the adapter shows them when it is
                // created.
                if (activity.adapter == null) return;
            } else if (msg.what == MSG_CHECK_SIZE) {
                // keep polling until the list is shown and all sizes are calculated
                if (activity.adapter == null || activity.loadingLayout.getVisibility() != View.GONE
                        || activity.calculatedPackages.size() < activity.apps.size()) {
                    sendEmptyMessageDelayed(MSG_CHECK_SIZE, 1000);
                    return;
                }
                // All sizes are final here, so calculation mode ends and a size sort is redone
                // with the real values.
                activity.adapter.setCalculation(false);
                if (activity.sortBySize) {
                    activity.sortApps();
                }
            } else {
                return;
            }
            // Shared final refresh for the three handled message types.
            activity.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the spinner on the calling thread, then resets the sort to name order and loads off
     * the main thread.
     */
    private void startLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                sortBySize = false;
                loadAppData();
            }
        }).start();
    }

    /**
     * Must run before startLoading, since the handler created here is used by the loader and the
     * size work. The name sort starts highlighted to match sortBySize being false.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.fl_root);
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        uninstallLayout = findViewById(R.id.uninstall_layout);
        uninstallLayout.setOnClickListener(this);
        loadingLayout = findViewById(R.id.ll_loading);
        appListView = findViewById(R.id.app_list);
        sortNameText = findViewById(R.id.sort_name);
        sortSizeText = findViewById(R.id.sort_size);
        sortNameLayout = findViewById(R.id.sort_name_layout);
        sortSizeLayout = findViewById(R.id.sort_size_layout);
        sortNameLayout.setOnClickListener(this);
        sortSizeLayout.setOnClickListener(this);
        sortNameText.setTextColor(getResources().getColor(R.color.white));
        sortNameText.setBackground(getResources().getDrawable(R.drawable.arc_app_manager_title_btn_bg));
        sortSizeText.setTextColor(getResources().getColor(R.color.app_manager_text_70_44));
        sortSizeText.setBackground(null);

        handler = new MessageHandler(this);
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The click position indexes apps directly because the adapter wraps the same list
                // in the same order.
                apps.get(position).selected = !apps.get(position).selected;
                adapter.notifyDataSetChanged();
                updateUninstallButton();
            }
        });
        // Registered here and unregistered in onDestroy, so the two stay paired for the activity's
        // lifetime.
        receiver = new PackageRemovedReceiver();
        registerPackageReceiver();
    }

    /**
     * Swaps the highlight between the two sort labels, then re-sorts; the list refreshes only
     * after the adapter exists.
     */
    private void updateSortUi() {
        if (sortBySize) {
            sortNameText.setTextColor(getResources().getColor(R.color.app_manager_text_70_44));
            sortNameText.setBackground(null);
            sortSizeText.setTextColor(getResources().getColor(R.color.white));
            sortSizeText.setBackground(getResources().getDrawable(R.drawable.arc_app_manager_title_btn_bg));
        } else {
            sortNameText.setTextColor(getResources().getColor(R.color.white));
            sortNameText.setBackground(getResources().getDrawable(R.drawable.arc_app_manager_title_btn_bg));
            sortSizeText.setTextColor(getResources().getColor(R.color.app_manager_text_70_44));
            sortSizeText.setBackground(null);
        }
        sortApps();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The uninstall button takes the active background when one or more apps are selected and the
     * unselected background otherwise.
     */
    private void updateUninstallButton() {
        int selectedCount = 0;
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).selected) {
                selectedCount++;
            }
        }
        if (selectedCount > 0) {
            uninstallLayout.setBackground(getResources().getDrawable(R.drawable.arc_app_manager_uninstall_btn_bg));
        } else {
            uninstallLayout.setBackground(getResources().getDrawable(R.drawable.arc_app_manager_un_select_uninstall_btn_bg));
        }
    }

    /**
     * With the package data scheme, the broadcast's data URI carries the removed package name.
     */
    private void registerPackageReceiver() {
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        registerReceiver(receiver, packageFilter);
    }

    /**
     * The MSG_LOAD_DONE message is sent after loadApps returns, which on API 26+ can be before the
     * size tasks have finished.
     */
    private void loadAppData() {
        apps.clear();
        loadApps(this);
        handler.sendEmptyMessage(MSG_LOAD_DONE);
    }

    /**
     * Size order is largest first: with sizes 10 and 30, ad2 minus ad1 is 20, so compare returns 1
     * and the 30 entry goes first. Name order uses an English collator.
     */
    private void sortApps() {
        Collections.sort(apps, new Comparator<ProcessItem>() {
            @Override
            public int compare(ProcessItem ad1, ProcessItem ad2) {
                if (sortBySize) {
                    if (ad2.memorySize - ad1.memorySize > 0) {
                        return 1;
                    }
                    if (ad2.memorySize - ad1.memorySize == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else {
                    return Collator.getInstance(Locale.ENGLISH).compare(ad1.name, ad2.name);
                }
            }
        });
    }


    /**
     * Keeps the list in step with uninstalls started from this screen or anywhere else.
     */
    public class PackageRemovedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Until the adapter exists the loader thread is still filling apps, so it is left alone.
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED) && adapter != null) {
                // For a package URI the scheme-specific part is the bare package name.
                String packageName = intent.getData().getSchemeSpecificPart();
                for (int i = 0; i < apps.size(); i++) {
                    ProcessItem appBean = apps.get(i);
                    if (appBean.packageName.equals(packageName)) {
                        // Only the first match is removed; the button state is then recomputed,
                        // since the removed app may have been selected.
                        apps.remove(i);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                updateUninstallButton();
            }
        }
    }

    /**
     * Builds the bottom usage-access prompt and shows it. Dismissing it restores full window
     * brightness, and the back key is consumed so the popup cannot be closed that way.
     */
    private void createPermissionPopup() {
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.layout_pop_permission_applock, null, false);
        usagePermissionPopup = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        usagePermissionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        usagePermissionPopup.setOutsideTouchable(false);
        usagePermissionPopup.setFocusable(false);
        usagePermissionPopup.setAnimationStyle(R.style.PopupWindowAnimation);
        popupView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        usageGoLayout = popupView.findViewById(R.id.rl_usage_go);
        usageLayout = popupView.findViewById(R.id.ll_usage);
        usageGoIcon = popupView.findViewById(R.id.iv_usage_go);
        usageCompleteIcon = popupView.findViewById(R.id.iv_usage_complete);

        usageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system usage access screen, then 500 ms later starts the guide
                // activity on top of it.
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                startActivity(intent);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(AppManagerActivity.this, UsagePermissionGuideActivity.class));
                    }
                }, 500);
            }
        });
        // Called only from checkUsagePermission when the popup is still null, so the popup is
        // built and shown once.
        showPermissionPopup();
    }

    /**
     * When access is still missing, the popup is created on the first call only. When access is
     * granted while the popup is showing, the popup switches to its completed look, stops taking
     * clicks, closes, and starts loading. If access was already granted in onCreate the popup is
     * null, so loading does not start twice.
     */
    private void checkUsagePermission() {
        if (!PermissionUtil.isAppUsageOpen(this)) {
            if (usagePermissionPopup == null) {
                createPermissionPopup();
            }
            return;
        }
        if (usagePermissionPopup != null && usagePermissionPopup.isShowing()) {
            usageGoLayout.setBackgroundColor(Color.parseColor("#00000000"));
            usageGoIcon.setVisibility(View.GONE);
            usageCompleteIcon.setVisibility(View.VISIBLE);
            usageLayout.setOnClickListener(null);
            usagePermissionPopup.dismiss();
            startLoading();
        }
    }

    private void showPermissionPopup() {
        // Posted to the root layout so the popup is shown after the view has been attached, with
        // the window dimmed to half alpha behind it.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.5f;
                getWindow().setAttributes(lp);
                usagePermissionPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            }
        });

    }

    /**
     * Opens the system delete screen for one package. NEW_TASK lets any context start it, and any
     * exception is ignored, so a failed launch has no visible effect.
     */
    public static void uninstallApp(Context context, String packageName) {
        try {
            Uri packageURI = Uri.fromParts("package", packageName, null);
            if (packageURI != null) {
                Intent uninstallIntent =
                        new Intent(Intent.ACTION_DELETE, packageURI);
                uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(uninstallIntent);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the popup shows, touches are not dispatched to the activity's views, so the list
        // cannot be used until access is granted.
        if (usagePermissionPopup != null && usagePermissionPopup.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.sort_name_layout:
                sortBySize = false;
                updateSortUi();
                break;
            case R.id.sort_size_layout:
                sortBySize = true;
                updateSortUi();
                break;
            case R.id.uninstall_layout:
                // Starts one uninstall screen for each selected app; the receiver removes each
                // entry only when its removal is broadcast.
                for (int i = 0; i < apps.size(); i++) {
                    if (apps.get(i).selected) {
                        uninstallApp(this, apps.get(i).packageName);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appmanager_layout);
        setStatusBarUpperAPI21(Color.parseColor("#FFFFFF"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Threads for the API 26+ size tasks, one per available processor.
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        initViews();
        // On API 26+ loading starts here only if usage access is already granted; otherwise
        // onResume shows the prompt and starts loading after access is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (PermissionUtil.isAppUsageOpen(this)) {
                startLoading();
            }
        } else {
            startLoading();
        }
    }

    @Override
    protected void onDestroy() {
        // Set first so the loader thread stops at its next check, before pending messages are
        // cleared.
        destroyed = true;
        handler.removeMessages(MSG_LOAD_DONE);
        handler.removeMessages(MSG_SIZE_UPDATE);
        handler.removeMessages(MSG_CHECK_SIZE);
        if (executor != null && !executor.isShutdown()) {
            // shutdown accepts no new tasks but lets tasks already queued run to completion.
            executor.shutdown();
        }
        if (usagePermissionPopup != null && usagePermissionPopup.isShowing()) {
            usagePermissionPopup.dismiss();
        }
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the permission state is rechecked after the user returns from
        // the settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkUsagePermission();
        }
    }
}
