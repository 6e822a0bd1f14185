/*
 * Shows the user's locked apps in a list and guides them through granting usage access. Each
 * onResume checks permissions and then reloads the list: startLoading shows a spinner and runs
 * loadRunnable on a single background thread, which fills allLockedApps and signals UiHandler,
 * which copies the data into displayedApps, the list bound to the adapter, and hides the spinner
 * on the main thread. While usage access is missing, a bottom popup dims the window and blocks
 * touches; once it is granted, the locker setting is switched on and SortItem and ItemHolder
 * events are posted on EventBus.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.event.ItemHolder;
import tan.cleaner.phone.memory.ram.boost.event.SortItem;
import tan.cleaner.phone.memory.ram.boost.model.adapter.LockAppAdapter2;
import tan.cleaner.phone.memory.ram.boost.model.bean.CleanItem;
import tan.cleaner.phone.memory.ram.boost.model.bean.PositionKey;
import tan.cleaner.phone.memory.ram.boost.util.AppListManager;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;
import tan.cleaner.phone.memory.ram.boost.util.PermissionUtil;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.view.RecyclerViewNoBugLinearLayoutManager;

public class AppLockMainActivity extends LockGateActivity implements View.OnClickListener {
    /**
     * Written on the background thread and read on the main thread; every access holds this list's
     * own monitor.
     */
    private ArrayList<CleanItem> allLockedApps = new ArrayList<>();
    /**
     * Touched only on the main thread, because the adapter reads it when notified.
     */
    private ArrayList<CleanItem> displayedApps = new ArrayList<>();

    private RelativeLayout loadingLayout;
    private RecyclerView recyclerView;
    private LockAppAdapter2 adapter;
    private UiHandler uiHandler;
    private AppListManager lockedAppLoader;
    private View missingPermissionCard;
    private View backView;
    private PopupWindow permissionPopup;
    private View usageLayout;
    private View usageGoLayout;
    private ImageView usageGoImage;
    private ImageView usageCompleteImage;
    private FrameLayout rootLayout;
    private View settingsView;

    /**
     * True from startLoading until UiHandler has pushed the loaded list into the adapter; volatile
     * so a read on any thread sees the latest value.
     */
    private volatile boolean isLoading = false;

    private ExecutorService executor;

    private void initViews() {
        settingsView = findViewById(R.id.rl_setting);
        rootLayout = findViewById(R.id.fl_root);
        backView = findViewById(R.id.ll_back);
        missingPermissionCard = findViewById(R.id.cv_note_missing_permissions);
        loadingLayout = findViewById(R.id.loading_ly);
        recyclerView = findViewById(R.id.recycler_app_lock_list);

        missingPermissionCard.setOnClickListener(this);
        backView.setOnClickListener(this);
        settingsView.setOnClickListener(this);

        adapter = new LockAppAdapter2(this, displayedApps);
        RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        uiHandler = new UiHandler(this);
        // A single-thread executor runs queued loads one after another, so two quick resumes never
        // fill allLockedApps at the same time.
        executor = Executors.newSingleThreadExecutor();
        lockedAppLoader = new AppListManager(this);
    }

    private void setLoadingVisible(boolean visible) {
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void recordEnterTime() {
        SharedPrefsProvider.getLocalStatShared(this).edit().putLong("stat_enter_applock_time", System.currentTimeMillis()).apply();
    }

    /**
     * Returns true if overlay permission is missing or, on Lollipop and later, usage access is
     * missing; older versions check only the overlay.
     */
    private boolean needsPermissionNotice() {
        boolean needsNotice = false;
        if (!PermissionUtil.allowAlertWindowPermission(this)) {
            needsNotice = true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!PermissionUtil.isAppUsageOpen(this)) {
                needsNotice = true;
            }
        }
        return needsNotice;
    }

    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // A load queued just before the activity started finishing is dropped without touching
            // the data.
            if (isFinishing()) {
                return;
            }

            // Runs on the executor thread; the adapter only sees displayedApps, which UiHandler
            // fills on the main thread. allLockedApps is shared with it, so both hold its lock.
            List<CleanItem> loaded = lockedAppLoader.getAllElements(AppUtils2.getLockedApp(AppLockMainActivity.this));
            synchronized (allLockedApps) {
                allLockedApps.clear();
                allLockedApps.addAll(loaded);
            }
            // Message 0 is the only case UiHandler acts on; it moves the result onto the main
            // thread.
            uiHandler.sendEmptyMessage(0);

        }
    };

    private void startLoading() {
        isLoading = true;
        setLoadingVisible(true);
        executor.execute(loadRunnable);
    }



    /**
     * Holds the activity through a WeakReference so a pending message does not keep a destroyed
     * activity in memory, and skips all work once the activity is finishing.
     */
    static class UiHandler extends Handler {

        private WeakReference<AppLockMainActivity> activityRef;

        UiHandler(AppLockMainActivity activity) {
            this.activityRef = new WeakReference<AppLockMainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (activityRef == null) {
                    return;
                }

                final AppLockMainActivity activity = activityRef.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                switch (msg.what) {
                    case 0: {
                        // Clearing before copying makes each load replace the list rather than
                        // append: 3 old items and 5 loaded gives 5, not 8.
                        activity.displayedApps.clear();
                        synchronized (activity.allLockedApps) {
                            activity.displayedApps.addAll(activity.allLockedApps);
                        }
                        // The whole list is redrawn because items may have been added, removed or
                        // reordered.
                        activity.adapter.notifyDataSetChanged();
                        activity.setLoadingVisible(false);
                        activity.isLoading = false;
                        break;
                    }


                    default:
                        super.handleMessage(msg);
                        break;
                }
            } catch (final Exception e) {
            }
        }

    }

    private void showPermissionPopup() {
        View popupView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_pop_permission_applock, null, false);

        // Full width and as tall as its content; setOutsideTouchable(false) below keeps outside
        // taps from dismissing it.
        permissionPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        permissionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                // Restores the full window alpha that showPopupAtLocation lowered to 0.5.
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 1.0f;
                getWindow().setAttributes(attributes);
            }
        });
        permissionPopup.setOutsideTouchable(false);
        permissionPopup.setFocusable(false);
        permissionPopup.setAnimationStyle(R.style.PopupWindowAnimation);
        popupView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Returning true swallows back presses that reach the popup content.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        usageGoLayout = popupView.findViewById(R.id.rl_usage_go);
        usageLayout = popupView.findViewById(R.id.ll_usage);
        usageGoImage = popupView.findViewById(R.id.iv_usage_go);
        usageCompleteImage = popupView.findViewById(R.id.iv_usage_complete);
        usageLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                startActivity(intent);
                // The guide activity starts 500 ms after the system usage-access screen, so it
                // opens on top of it.
                uiHandler.postDelayed(new Runnable() {
                    public void run() {
                        startActivity(new Intent(AppLockMainActivity.this, UsagePermissionGuideActivity.class));
                    }
                }, 500);
            }
        });

        showPopupAtLocation();
    }


    //检查整个过程中有没有对应的权限，判断整个引导过程是否完成了
    private void checkPermissionResult() {
        // Passes when usage access is granted or the device is older than Lollipop, where no usage
        // check applies.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || PermissionUtil.isAppUsageOpen(this))
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {


            // With no popup on screen the permission was already there, so the setting is switched
            // on only when the screen was opened with the lock_guide extra.
            if (this.permissionPopup == null || !this.permissionPopup.isShowing()) {
                if (this.getIntent().hasExtra("lock_guide")) {
                    SharedPrefsProvider.getLocalStatShared(AppLockMainActivity.this).edit().putBoolean("clean_locker_setting_enable", true).apply();

                    EventBus.getDefault().post(new SortItem());
                    PositionKey positionKey = new PositionKey();
                    positionKey.position = 6;

                    ItemHolder itemHolder = new ItemHolder();
                    itemHolder.info = positionKey;
                    EventBus.getDefault().post(itemHolder);
                }

            } else {
                // The popup was open, so access was granted during the guide: the row switches to
                // its completed look and loses its click handler before the popup is dismissed,
                // then the same setting and events as above are applied.
                this.usageGoLayout.setBackgroundColor(Color.parseColor("#00000000"));
                this.usageGoImage.setVisibility(View.GONE);
                this.usageCompleteImage.setVisibility(View.VISIBLE);
                usageLayout.setOnClickListener(null);
                permissionPopup.dismiss();
                SharedPrefsProvider.getLocalStatShared(AppLockMainActivity.this).edit().putBoolean("clean_locker_setting_enable", true).apply();


                EventBus.getDefault().post(new SortItem());
                PositionKey positionKey = new PositionKey();
                positionKey.position = 6;

                ItemHolder itemHolder = new ItemHolder();
                itemHolder.info = positionKey;
                EventBus.getDefault().post(itemHolder);

            }

        } else if (permissionPopup == null) {
            // Shown at most once per activity: a popup that exists but was dismissed is not shown
            // again.
            showPermissionPopup();

        }
    }

    private void showPopupAtLocation() {
        // Posting to rootLayout defers showing until the view is attached, since showAtLocation
        // needs the anchor's window.
        rootLayout.post(new Runnable() {
            public void run() {
                WindowManager.LayoutParams attributes = AppLockMainActivity.this.getWindow().getAttributes();
                attributes.alpha = 0.5f;
                getWindow().setAttributes(attributes);
                permissionPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (permissionPopup != null && permissionPopup.isShowing()) {
            // Returning false drops every touch while the popup is up, so the list and buttons
            // behind the dimmed window cannot be used.
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.rl_setting:
                this.startActivity(new Intent(AppLockMainActivity.this, AppLockerSettingsActivity.class));
                break;
            case R.id.cv_note_missing_permissions:
                startActivity(new Intent(AppLockMainActivity.this, MissingPermissionActivity.class));
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_app_lock_main);
        initViews();
        recordEnterTime();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the popup window from outliving the activity.
        if (permissionPopup != null && permissionPopup.isShowing()) {
            permissionPopup.dismiss();
        }
        if (executor != null && !executor.isShutdown()) {
            // shutdown lets a running load finish but accepts no new ones; the isFinishing checks
            // in loadRunnable and UiHandler keep it from touching views afterwards.
            executor.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the system settings screen re-checks usage
        // access and can complete the guide.
        checkPermissionResult();
        missingPermissionCard.setVisibility(needsPermissionNotice() ? View.VISIBLE : View.GONE);
        // Reloads on every resume so changes made on other screens show up in the list.
        startLoading();
    }


}
