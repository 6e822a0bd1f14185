/*
 * Lists running apps, lets the user pick which ones to stop, and passes the picked apps to
 * ForceSaveController once both the overlay permission and the accessibility service are granted.
 * A background thread fills appList and posts message 1 to ActivityHandler. That message starts a
 * count-up animation, and when the animation ends the list is revealed with every item selected.
 * If no apps are found, the thread instead posts message 2 after 3 seconds. Tapping save either
 * opens a permission popup or starts the controller; the controller's onFinish posts message 2,
 * which stores the saved packages and opens ResultActivity. selectedCount is shared by the adapter
 * callback, the end of the animation and the result intent.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.CleanApplication;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.ads.FeedAdManager;
import tan.cleaner.phone.memory.ram.boost.ads.ForceSaveController;
import tan.cleaner.phone.memory.ram.boost.model.adapter.BatterySaveAdapter;
import tan.cleaner.phone.memory.ram.boost.model.bean.ResultItem;
import tan.cleaner.phone.memory.ram.boost.service.ForceSaveAccessibilityService;
import tan.cleaner.phone.memory.ram.boost.util.AppCacheStore;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils;
import tan.cleaner.phone.memory.ram.boost.util.PermissionUtil;
import tan.cleaner.phone.memory.ram.boost.view.ScanBitmapView;

public class BatterySaverActivity extends BaseActivity implements View.OnClickListener {

    private View backView;
    private TextView appCountView;
    private TextView selectedView;
    private RecyclerView recyclerView;
    private View saveView;
    private View loadingView;
    private View contentView;
    private FrameLayout rootLayout;
    /**
     * Built on the first save tap that finds a permission missing, then reused. Whether it is
     * non-null and showing decides how touches, Back and onResume behave.
     */
    private PopupWindow permissionPopup;
    private View drawGoView;
    private View drawTopView;
    private ImageView drawGoIcon;
    private ImageView drawCompleteIcon;

    private View accGoView;
    private View accView;
    private ImageView accGoIcon;
    private ImageView accCompleteIcon;

    /**
     * Set only when save runs with both permissions granted. It is told to finish in onDestroy.
     */
    private ForceSaveController powerSaverTask;

    /**
     * Created in loadRunningApps before the worker thread starts, so the thread and the
     * accessibility row's click handler always have a handler to post to.
     */
    private ActivityHandler handler;

    private ArrayList<ResultItem> appList;
    private BatterySaveAdapter appAdapter;

    /**
     * Running count of checked rows. It is reset to appList.size() when the list is revealed and
     * then moves by one per toggle; for example, 5 apps with two unchecked gives 3. It is sent to
     * the result screen as "count".
     */
    private int selectedCount;

    /**
     * Rebuilt on every save tap and read by the handler on message 2. It stays null when save was
     * never tapped, as on the no-apps path, so nothing is persisted in that case.
     */
    private ArrayList<String> savedPackages;

    private View scanContentView;
    private ScanBitmapView scanBitmapView;
    private TextView scanNumberView;

    /**
     * The count is updated by plus or minus one instead of being recounted from appList, so it
     * stays correct only if the adapter reports each real checkbox change exactly once.
     */
    private BatterySaveAdapter.ItemClickListener adapterCallback = new BatterySaveAdapter.ItemClickListener() {
        @Override
        public void clickAction(boolean isChecked) {
            if (isChecked) {
                selectedCount = selectedCount + 1;
            } else {
                selectedCount = selectedCount - 1;
            }
            selectedView.setText(getString(R.string.app_are_selected, selectedCount));
        }
    };

    private ForceSaveController.EmptyForceSaveListener powerSaverCallback = new ForceSaveController.EmptyForceSaveListener() {

        @Override
        public void onFinish() {
            super.onFinish();
            // Message 2 leads to the result screen once the controller reports that it has
            // finished.
            handler.sendEmptyMessage(2);
        }
    };

    /**
     * A fetched ad is stored in the application-level cache under ResultActivity's simple name,
     * for that screen to pick up, unless this activity is finishing.
     */
    private FeedAdManager.EmptyFeedAdCallback adCallback = new FeedAdManager.EmptyFeedAdCallback() {

        @Override
        public void onTTNative(TTFeedAd ttFeedAd) {
            super.onTTNative(ttFeedAd);
            if (BatterySaverActivity.this == null || isFinishing()) {
                return;
            }
            ((CleanApplication) BatterySaverActivity.this.getApplication()).putAdCache(ResultActivity.class.getSimpleName(), ttFeedAd);
        }

    };

    /**
     * The adapter holds appList itself, so rows the loader adds stay unseen until
     * notifyDataSetChanged runs at the end of the count-up animation.
     */
    private void initViews() {
        View loadingImage = findViewById(R.id.iv_battery_run_loading);
        loadingImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.item_loading));
        scanNumberView = findViewById(R.id.battery_scan_number);
        scanBitmapView = findViewById(R.id.battery_scan);
        scanContentView = findViewById(R.id.battery_scan_content);
        rootLayout = findViewById(R.id.fl_root);
        contentView = findViewById(R.id.ll_content);
        loadingView = findViewById(R.id.v_loading);
        backView = findViewById(R.id.ll_back);
        appCountView = findViewById(R.id.tv_app_count);
        selectedView = findViewById(R.id.tv_selected);
        recyclerView = findViewById(R.id.rv);
        saveView = findViewById(R.id.ll_save);

        backView.setOnClickListener(this);
        saveView.setOnClickListener(this);

        appList = new ArrayList<>();
        appAdapter = new BatterySaveAdapter(appList, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(appAdapter);
        appAdapter.setCallback(adapterCallback);
    }

    /**
     * Counts the label up from 0 to number. The end listener, not the loader thread, is what swaps
     * the loading view for the list.
     */
    private void animateNumber(final TextView view, int number) {
        ValueAnimator animator = ValueAnimator.ofInt(0, number);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                view.setText("" + value);
            }
        });
        // Integer math gives number × 500 ms; for example, 6 apps animate for 3000 ms and 0 apps
        // for 0 ms.
        animator.setDuration(((number * 1000) / 2));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                // The adapter is refreshed here because the loader thread changed appList without
                // notifying it.
                appAdapter.notifyDataSetChanged();
                appCountView.setText(appList.size() + "");
                // Every item was marked selected by the loader, so the selection count starts at
                // the full list size.
                selectedCount = appList.size();
                selectedView.setText(getString(R.string.app_are_selected, selectedCount));
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    private void prepare() {

    }

    private void loadAd() {
        // Requests a feed ad for the "SAVE_RESULT" location through the shared FeedAdManager
        // instance; the result arrives through adCallback.
        FeedAdManager.AdRequest request = new FeedAdManager.AdRequest(this, "SAVE_RESULT", true, adCallback);
        FeedAdManager.initInstance(getApplication()).requestAd(request);
    }

    private void loadRunningApps() {
        // The handler must exist before the thread below can post to it, and the loading view
        // stays up until message 1 has been handled.
        handler = new ActivityHandler(this);
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The white list and the aegis list are merged into one list, which is passed to
                // getRunningAppData.
                List<String> normalWhite = AppUtils.getBatteryWhiteList(BatterySaverActivity.this);
                normalWhite.addAll(AppUtils.getBatteryAegisList(BatterySaverActivity.this));
                appList.addAll(AppCacheStore.getRunningAppData(BatterySaverActivity.this, normalWhite));
                // Every app found starts out checked. Message 1 starts the count-up. With no apps
                // found, message 2 follows after 3000 ms, with selectedCount 0 and savedPackages
                // null.
                if (appList.size() > 0) {
                    for (ResultItem item : appList) {
                        item.selected = true;
                    }
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessageDelayed(2, 3000);
                }
            }
        }).start();
    }

    /**
     * Builds a focusable, full-screen popup with one row for the overlay permission and one for
     * the accessibility service. Each row's click opens the matching settings screen.
     */
    private void showPermissionPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View permissionView = inflater.inflate(R.layout.layout_pop_permission, null, false);
        permissionPopup = new PopupWindow(permissionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Restores the full window alpha that showPopup lowered, however the popup gets closed.
        permissionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        permissionPopup.setAnimationStyle(R.style.PopupWindowAnimation);
        ColorDrawable drawable = new ColorDrawable(0);
        permissionPopup.setBackgroundDrawable(drawable);
        // Back presses delivered to the popup view are consumed here and do not reach the popup.
        permissionView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        drawGoView = permissionView.findViewById(R.id.rl_draw_go);
        drawTopView = permissionView.findViewById(R.id.ll_draw_top);
        drawGoIcon = permissionView.findViewById(R.id.iv_draw_go);
        drawCompleteIcon = permissionView.findViewById(R.id.iv_draw_complete);
        accGoView = permissionView.findViewById(R.id.rl_acc_go);
        accView = permissionView.findViewById(R.id.ll_acc);
        accGoIcon = permissionView.findViewById(R.id.iv_acc_go);
        accCompleteIcon = permissionView.findViewById(R.id.iv_acc_complete);
        drawTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionUtil.openAppPremissionActivity(BatterySaverActivity.this);
            }
        });
        accView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForceSaveAccessibilityService.showAccessibilitySettings(BatterySaverActivity.this);
                // The guide activity is started 500 ms after the accessibility settings screen, so
                // it is launched after that screen.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(BatterySaverActivity.this, AccessibilityPermissionGuideActivity.class));
                    }
                }, 500);
            }
        });
        // Rows whose permission is already granted are hidden, so the popup shows only what is
        // missing.
        if (PermissionUtil.allowAlertWindowPermission(this)) {
            drawTopView.setVisibility(View.GONE);
        }
        if (ForceSaveAccessibilityService.isEnabled(getApplicationContext())) {
            accView.setVisibility(View.GONE);
        }
        showPopup();
    }

    /**
     * Runs when the user comes back from settings. A visible row whose permission is now granted
     * switches to its done icon and loses its click handler. When both permissions are granted,
     * the popup closes and performClick replays the save, which now passes the permission check.
     */
    private void updatePopupState() {
        if (permissionPopup == null || !permissionPopup.isShowing()) {
            return;
        }

        if (accView != null && accView.getVisibility() == View.VISIBLE) {
            if (ForceSaveAccessibilityService.isEnabled(getApplicationContext())) {
                accGoView.setBackgroundColor(Color.parseColor("#00000000"));
                accGoIcon.setVisibility(View.GONE);
                accCompleteIcon.setVisibility(View.VISIBLE);
                accView.setOnClickListener(null);
            }
        }

        if (drawTopView != null && drawTopView.getVisibility() == View.VISIBLE) {
            if (PermissionUtil.allowAlertWindowPermission(this)) {
                drawGoView.setBackgroundColor(Color.parseColor("#00000000"));
                drawGoIcon.setVisibility(View.GONE);
                drawCompleteIcon.setVisibility(View.VISIBLE);
                drawTopView.setOnClickListener(null);
            }
        }

        if (ForceSaveAccessibilityService.isEnabled(getApplicationContext()) && PermissionUtil.allowAlertWindowPermission(this)) {
            permissionPopup.dismiss();
            saveView.performClick();
        }
    }

    private void showPopup() {
        // Dims the activity window to half alpha behind the popup, which is anchored at the bottom
        // of rootLayout.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        permissionPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the popup is showing, touches on the activity are dropped without being
        // dispatched.
        if (permissionPopup != null && permissionPopup.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // A showing popup is closed first; only otherwise does Back leave the activity.
        if (permissionPopup != null && permissionPopup.isShowing()) {
            permissionPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_save:
                // Collects the checked items together with their package names, and rebuilds
                // savedPackages each time.
                ArrayList<ResultItem> runningItems = new ArrayList<>();
                savedPackages = new ArrayList<>();
                for (ResultItem item : appList) {
                    if (item.selected) {
                        runningItems.add(item);
                        savedPackages.add(item.packageName);
                    }
                }
                if (runningItems.size() > 0) {
                    // If either permission is missing, the save stops here. The popup is built on
                    // first use, or shown again and refreshed on later taps, and updatePopupState
                    // replays the save once both permissions are granted.
                    if (!ForceSaveAccessibilityService.isEnabled(getApplicationContext()) || !PermissionUtil.allowAlertWindowPermission(this)) {
                        if (permissionPopup == null) {
                            showPermissionPopup();
                        } else {
                            showPopup();
                            updatePopupState();
                        }
                        return;
                    }
                    // A new controller is built for every save, holding only the checked items.
                    powerSaverTask = new ForceSaveController(this, runningItems);
                    powerSaverTask.setPowerSaverCallback(powerSaverCallback);
                    powerSaverTask.init();
                    powerSaverTask.start();
                } else {
                    // Shown when every row is unchecked; nothing is saved.
                    Toast.makeText(this, R.string.least_one, Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views, and loadRunningApps needs the
        // views and appList that initViews creates.
        super.onCreate(savedInstanceState);
        prepare();
        setContentView(R.layout.activity_battery_save);
        initViews();
        loadRunningApps();
        loadAd();
    }

    @Override
    protected void onDestroy() {
        // Stops a running controller and closes a showing popup before the activity's window goes
        // away.
        if (powerSaverTask != null) {
            powerSaverTask.finish();
        }
        if (permissionPopup != null && permissionPopup.isShowing()) {
            permissionPopup.dismiss();
        }
        super.onDestroy();
        scanBitmapView.stopAnim();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permissionPopup != null && permissionPopup.isShowing()) {
            // After the user returns from a settings screen, the rows are refreshed if at least
            // one permission is now granted.
            if (ForceSaveAccessibilityService.isEnabled(getApplicationContext()) || PermissionUtil.allowAlertWindowPermission(this)) {
                updatePopupState();
            }
        }
    }

    /**
     * Holds the activity only weakly, so pending messages, such as the one delayed by 3 seconds,
     * do not keep it alive. Messages that arrive after the activity is finishing are ignored.
     */
    private final static class ActivityHandler extends Handler {

        private WeakReference<BatterySaverActivity> activityRef;

        public ActivityHandler(BatterySaverActivity activity) {
            this.activityRef = new WeakReference<BatterySaverActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final BatterySaverActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (msg.what == 1) {
                // scan finished: animate the found app count
                activity.scanContentView.setVisibility(View.VISIBLE);
                activity.animateNumber(activity.scanNumberView, activity.appList.size());
            } else if (msg.what == 2) {
                // saving finished (or nothing to save): open the result screen
                if (activity.savedPackages != null && activity.savedPackages.size() > 0) {
                    // The package list is stored with the current time only when a save actually
                    // selected apps.
                    AppCacheStore.saveAppCacheToSharePre(activity, System.currentTimeMillis(), activity.savedPackages);
                }
                // The activity finishes before ResultActivity opens, and the intent carries the
                // source class name and selectedCount.
                activity.finish();
                Intent resultIntent = new Intent(activity, ResultActivity.class);
                resultIntent.putExtra("from", BatterySaverActivity.class.getSimpleName());
                resultIntent.putExtra("count", activity.selectedCount);
                activity.startActivity(resultIntent);
            }
            super.handleMessage(msg);
        }
    }
}
