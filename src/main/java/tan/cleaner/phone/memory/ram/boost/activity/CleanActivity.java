/*
 * Runs a junk scan and clean screen. On creation it checks storage permissions and starts a
 * JunkScanner scan, or replays the animation when a scan is already running, or jumps straight to
 * ResultActivity when all junk was already deleted. Scan progress arrives as EventBus events
 * handled on the main thread; when a finished scan is shown again, a timed Handler loop (message
 * 0) counts the displayed size up before the result list appears. Pressing clean passes the
 * checked items to JunkDeleter and starts a second Handler loop (message 1) that drops one row
 * every 500 ms and then opens ResultActivity with the summed size. The cleanFinished flag blocks
 * back navigation while that loop runs.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.c.a.junk.CheckableItem;
import com.c.a.junk.JunkBean;
import com.c.a.junk.JunkListModel;
import com.lorvono.junk.CleanerCallbacks;
import com.lorvono.junk.JunkCleanListener;
import com.lorvono.junk.JunkDeleter;
import com.lorvono.junk.JunkScanManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

import tan.cleaner.phone.memory.ram.boost.CleanApplication;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.ads.FeedAdManager;
import tan.cleaner.phone.memory.ram.boost.event.ProgressInfo;
import tan.cleaner.phone.memory.ram.boost.event.ScanStatus;
import tan.cleaner.phone.memory.ram.boost.event.FileItem;
import tan.cleaner.phone.memory.ram.boost.event.SizeInfo;
import tan.cleaner.phone.memory.ram.boost.manager.JunkScanner;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.util.ToastUtils;
import tan.cleaner.phone.memory.ram.boost.model.adapter.JunkAdapter;
import tan.cleaner.phone.memory.ram.boost.model.adapter.JunkCleanAdapter;
import tan.cleaner.phone.memory.ram.boost.model.bean.CheckState;
import tan.cleaner.phone.memory.ram.boost.view.BatteryItemAnimator;
import tan.cleaner.phone.memory.ram.boost.view.JunkAnimatorView;
import tan.cleaner.phone.memory.ram.boost.view.SubPinnedHeaderListView;

/**
 * 清理界面
 */
public class CleanActivity extends BaseActivity implements Handler.Callback, CleanerCallbacks, JunkCleanListener, EasyPermissions.PermissionCallbacks,
        JunkAdapter.OnCheckChangedListener {

    /**
     * Length in milliseconds of the replayed count-up; divided by tickInterval it gives 3000 / 150
     * = 20 steps, the divisor used for both the size step and the path step.
     */
    private final int maxTicks;
    private final int tickInterval;
    /**
     * Created in onCreate on the main thread with this activity as its callback, so handleMessage
     * runs on the UI thread for both loops.
     */
    private Handler handler;

    // 垃圾扫描结果列表
    private SubPinnedHeaderListView junkListView = null;
    // 垃圾列表组数据
    private List<JunkListModel> junkGroups = null;
    // 垃圾列表adapter
    private JunkAdapter junkAdapter = null;

    // 正在扫描控件
    private TextView scanText = null;

    // 扫描背景动画
    private JunkAnimatorView junkAnimatorView;

    // 扫描结束清理按钮
    private AppCompatButton cleanButton = null;
    // 清理列表
    private RecyclerView cleanRecyclerView = null;
    /**
     * Built fresh in startCleaning from the selected items; message 1 removes its first row on
     * each pass.
     */
    JunkCleanAdapter cleanAdapter = null;
    // 删除的文件size
    private long deletedSize;

    // 用户选择的待清理项
    private List<CheckableItem<JunkBean>> selectedItems;

    /**
     * Target size for the message-0 count-up, copied from JunkScanner when a ScanStatus event
     * reports a repeated scan.
     */
    private long totalSize;
    /**
     * Set true in onCreate and again when cleaning ends, set false on each clean step; while
     * false, both the back key and the back button are ignored.
     */
    private boolean cleanFinished;

    // 手机中安装的app列表
    private Map<String, String> installedAppNames = null;
    /**
     * Filled by loadInstalledApps with the same package names used as keys in installedAppNames.
     */
    private Set<String> installedPackageNames = null;
    private List<PackageInfo> installedPackages = null;

    // 关于白名单
    private List<String> whiteList = null;

    // loading view
    private View apkLoadingView;
    /**
     * One loading view and one complete view per scan category (apk, cache, residual, common); the
     * show*Complete methods swap each pair.
     */
    private View cacheLoadingView;
    private View residualLoadingView;
    private View commonLoadingView;

    // complete view
    private View apkCompleteView;
    private View cacheCompleteView;
    private View residualCompleteView;
    private View commonCompleteView;

    // scan data view
    private TextView totalSizeText;
    private TextView junkUnitText;

    // anim header
    private View topLayout;
    /**
     * Grows by the same amount topLayout shrinks in animateHeaderCollapse.
     */
    private View bottomLayout;

    // 扫描项目布局
    private View scanItemLayout;

    private View backButton;

    // 扫描路径list
    private List<String> scanPathList = new ArrayList<>();

    /**
     * Paints the status bar a light color and sets only the stable-layout flag, which replaces any
     * other system UI flags on the decor view.
     */
    private void initStatusBar() {
        setStatusBarUpperAPI21(Color.parseColor("#F6F9FC"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    // 点击分组展开、关闭
    private SubPinnedHeaderListView.ListSectionListener sectionListener = new SubPinnedHeaderListView.ListSectionListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int sectionNumber, int itemNumber, long itemId) {
        }

        @Override
        public void onSectionClick(AdapterView<?> adapterView, View view,
                                   int sectionNumber, long sectionId) {
            // sectionNumber indexes junkGroups directly, so the adapter's sections must stay in
            // the same order as that list.
            JunkListModel group = junkGroups.get(sectionNumber);
            if (group.getItems().size() > 0) {
                if (group.opened) {
                    group.close();
                } else {
                    group.open();
                }
            } else {
                // A group with no items is reset to unchecked and closed, and the method returns
                // without refreshing the adapter.
                group.setCheckType(CheckState.STATE_NONE);
                group.close();
                return;
            }
            junkAdapter.notifyDataSetChanged();
        }

        @Override
        public void onSubItemClick(AdapterView<?> adapterView, View view,
                                   int sectionNumber, int itemNumber, int subItemNumber, long subItemId) {
        }
    };

    /**
     * 更新界面总清理大小
     */
    private void updateTotalSizeText(long size) {
        // The unit and the number are written to separate views; updateJunkSizeText does the same
        // for SizeInfo events.
        junkUnitText.setText(AppUtils2.getUnitString(size));
        totalSizeText.setText(AppUtils2.formatSize(size));
    }

    /**
     * Size shown so far during the count-up; it only rises in whole steps and never reaches
     * totalSize until the final tick.
     */
    private long displayedSize = 0;

    /**
     * Milliseconds of count-up already played, raised by tickInterval on each message 0.
     */
    private int progressTicks = 0;

    /**
     * Fixes the count-up at 20 steps of 150 ms each.
     */
    public CleanActivity() {
        super();
        this.maxTicks = 3000;
        this.tickInterval = 150;
        this.pathIndex = 0;
    }

    /**
     * Index into scanPathList of the path shown on the current tick.
     */
    private int pathIndex;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Passes while progressTicks is 0, 150, …, 3000, which is 21 ticks, then the else
                // branch runs once at 3150.
                if (this.progressTicks <= this.maxTicks) {
                    progressTicks += tickInterval;
                    // Step is totalSize / 20 in whole bytes, and it is added only if the sum stays
                    // below the total. With totalSize 1,000,000 the step is 50,000 and the value
                    // stops at 950,000; the exact total is written only when the loop ends. Totals
                    // under 20 give a step of 0.
                    if (this.displayedSize + (this.totalSize / (this.maxTicks / this.tickInterval)) < this.totalSize) {
                        this.displayedSize += (this.totalSize / (this.maxTicks / this.tickInterval));
                    }

                    String path = "";
                    // Integer step of size / 20: with 45 paths it is 2, so pathIndex runs 2, 4, …;
                    // with fewer than 20 paths it stays 0 and the first path is shown on every
                    // tick.
                    this.pathIndex += (scanPathList.size() / (this.maxTicks / this.tickInterval));
                    if (this.pathIndex < scanPathList.size()) {
                        path = scanPathList.get(pathIndex);
                    }
                    updateTotalSizeText(this.displayedSize);
                    if (!path.isEmpty()) {
                        scanText.setText(path);
                    }
                    // Re-posts itself so the loop keeps ticking until the tick budget runs out.
                    this.handler.sendEmptyMessageDelayed(0, this.tickInterval);
                } else {
                    updateTotalSizeText(this.totalSize);
                    // Ends the replay by switching from the scanning layout to the result list.
                    showScanResult();
                }
                return true;
            case 1:

                // Each pass takes the first selected item, adds its size to deletedSize and
                // removes row 0 from cleanAdapter; the loop re-posts every 500 ms and ends only
                // once selectedItems is null or empty.
                if (this.selectedItems != null && this.selectedItems.size() > 0) {
                    cleanFinished = false;
                    this.deletedSize += this.selectedItems.get(0).getContent().size;
                    String path = this.selectedItems.get(0).getContent().path;
                    if (path != null && path != "") {
                        scanText.setText(path);
                    }
                    cleanAdapter.removeData(0);


                    handler.sendEmptyMessageDelayed(1, 500);
                } else {
                    // Cleaning is done: the summed deletedSize goes to ResultActivity with
                    // isDeleteAll false, and this screen closes.
                    cleanFinished = true;
                    Intent intent = new Intent(this, ResultActivity.class);
                    intent.putExtra("selectedSize", this.deletedSize);
                    intent.putExtra("isDeleteAll", false);
                    intent.putExtra("from", CleanActivity.class.getSimpleName());
                    startActivity(intent);
                    finish();
                }
                return true;
        }

        // Any other message code is left unhandled.
        return false;
    }

    private void bindViews() {
        topLayout = findViewById(R.id.rl_top);
        bottomLayout = findViewById(R.id.rl_bottom);
        junkAnimatorView = findViewById(R.id.junk_animator);
        scanItemLayout = findViewById(R.id.scan_item_layout);
        scanText = findViewById(R.id.scan_text);
        junkListView = findViewById(R.id.junk_list_view);
        cleanButton = findViewById(R.id.clean_button);

        apkLoadingView = findViewById(R.id.apk_loading_view);
        cacheLoadingView = findViewById(R.id.cache_loading_view);
        residualLoadingView = findViewById(R.id.residual_loading_view);
        commonLoadingView = findViewById(R.id.common_loading_view);

        apkCompleteView = findViewById(R.id.apk_complete_view);
        cacheCompleteView = findViewById(R.id.cache_complete_view);
        residualCompleteView = findViewById(R.id.residual_complete_view);
        commonCompleteView = findViewById(R.id.common_complete_view);

        totalSizeText = findViewById(R.id.total_size_text);
        junkUnitText = findViewById(R.id.junk_unit_text);
        cleanRecyclerView = findViewById(R.id.junk_clean_rv);
        backButton = findViewById(R.id.back);

        // 设置是否允许列表分组的title吸附在顶部
        junkListView.setPinHeaders(false);
        // Stays disabled until showScanResult and updateCleanButton find checked items.
        cleanButton.setEnabled(false);

        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the selection again at click time, so a null selection does nothing and an
                // empty one only shows a toast.
                selectedItems = junkAdapter.getSelectedModel();
                if (selectedItems != null) {
                    if (selectedItems.size() == 0) {
                        // 请至少选择一个清理项
                        ToastUtils.makeShortToast(CleanActivity.this,
                                getString(R.string.clean_selected_least_one));
                    } else {
                        startCleaning();
                        // Disabled right after cleaning starts so a second tap cannot start
                        // another clean.
                        cleanButton.setEnabled(false);
                    }
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen only when no clean is running.
                if (cleanFinished) {
                    finish();
                }
            }
        });
    }

    private void updateJunkSizeText(long size) {
        junkUnitText.setText(AppUtils2.getUnitString(size));
        totalSizeText.setText(AppUtils2.formatSize(size));
    }

    /**
     * 显示扫描结果
     */
    private void showScanResult() {
        // Can be reached from the end of the message-0 loop or from a ProgressInfo event that
        // reports the whole scan finished.
        junkAnimatorView.startIdle();
        animateHeaderCollapse();
        scanItemLayout.setVisibility(View.GONE);
        junkListView.setVisibility(View.VISIBLE);
        scanText.setText(getString(R.string.scan_completed));
        // Groups come from the shared JunkScanManager, not from this activity's state.
        junkGroups = JunkScanManager.getInstance(this).getJunkList();
        if (null != junkGroups) {
            for (JunkListModel group : junkGroups) {
                // Every group and every item starts checked, so by default the clean button offers
                // to remove everything found.
                group.setCheckType(CheckState.STATE_ALL);
                for (CheckableItem item : group.items) {
                    item.setCheckStatus(true);
                }
            }
            junkAdapter = new JunkAdapter(this, junkGroups);
            junkListView.setAdapter(junkAdapter);
            junkListView.setOnItemClickListener(sectionListener);
            junkAdapter.setOnCheckChangedListener(this);
            junkAdapter.setListView(junkListView);
            junkAdapter.notifyDataSetChanged();
        }
        // If junkGroups was null no adapter is created, and the button stays disabled with its
        // plain label.
        updateCleanButton();
        // 垃圾扫描完成后对clean进行初始化
    }

    /**
     * Holds a loaded feed ad for the result screen.
     */
    private FeedAdManager.EmptyFeedAdCallback adListener = new FeedAdManager.EmptyFeedAdCallback() {

        @Override
        public void onTTNative(TTFeedAd feedAd) {
            super.onTTNative(feedAd);
            // Drops the ad when the activity is finishing.
            if (CleanActivity.this == null
                    || CleanActivity.this.isFinishing()) {
                return;
            }
            CleanApplication application = (CleanApplication) getApplication();
            // The ad is cached in CleanApplication under ResultActivity's simple name.
            application.putAdCache(ResultActivity.class.getSimpleName(), feedAd);
        }
    };

    private void loadResultAd() {
        // Requests the ad for the "SAVE_RESULT" slot, with adListener receiving the loaded ad.
        FeedAdManager.AdRequest adRequest = new FeedAdManager.AdRequest(this, "SAVE_RESULT", true,
                adListener);
        FeedAdManager.initInstance(getApplication()).requestAd(adRequest);
    }

    private void showApkComplete() {
        apkLoadingView.setVisibility(View.GONE);
        apkCompleteView.setVisibility(View.VISIBLE);
    }

    private void showResidualComplete() {
        residualLoadingView.setVisibility(View.GONE);
        residualCompleteView.setVisibility(View.VISIBLE);
    }

    private void showCacheComplete() {
        cacheLoadingView.setVisibility(View.GONE);
        cacheCompleteView.setVisibility(View.VISIBLE);
    }

    private void showCommonComplete() {
        commonLoadingView.setVisibility(View.GONE);
        commonCompleteView.setVisibility(View.VISIBLE);
    }

    /**
     * true shows all four loading views and hides the complete views; false does the reverse.
     */
    private void setScanningViews(Boolean scanning) {
        apkLoadingView.setVisibility(scanning ? View.VISIBLE : View.GONE);
        cacheLoadingView.setVisibility(scanning ? View.VISIBLE : View.GONE);
        residualLoadingView.setVisibility(scanning ? View.VISIBLE : View.GONE);
        commonLoadingView.setVisibility(scanning ? View.VISIBLE : View.GONE);
        apkCompleteView.setVisibility(scanning ? View.GONE : View.VISIBLE);
        cacheCompleteView.setVisibility(scanning ? View.GONE : View.VISIBLE);
        residualCompleteView.setVisibility(scanning ? View.GONE : View.VISIBLE);
        commonCompleteView.setVisibility(scanning ? View.GONE : View.VISIBLE);
    }

    /**
     * 开始清理
     */
    private void startCleaning() {
        //开始准备清理,构建删除的实例
        selectedItems = junkAdapter.getSelectedModel();
        // The clean list is built from the same selection that message 1 walks.
        cleanAdapter = new JunkCleanAdapter(selectedItems, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        cleanRecyclerView.setAdapter(cleanAdapter);
        cleanRecyclerView.setLayoutManager(layoutManager);
        cleanRecyclerView.setItemAnimator(new BatteryItemAnimator());
        junkListView.setVisibility(View.GONE);
        cleanRecyclerView.setVisibility(View.VISIBLE);
        cleanButton.setVisibility(View.GONE);
        junkAnimatorView.startClean();
        // Posted with no delay, but it runs only after this method returns on the UI thread, so
        // the deletion loop below has already been issued when the first clean step runs.
        handler.sendEmptyMessageDelayed(1, 0);

        // Counts items across all groups, not bytes.
        // The last-clean time is stored only when every item was selected.
        int itemCount = 0;
        for (int i = 0; i < junkGroups.size(); i++) {
            itemCount += junkGroups.get(i).getItems().size();
        }

        if (selectedItems.size() == itemCount) {
            SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(CleanActivity.this);
            sp.edit().putLong("scan_junk_last_time", System.currentTimeMillis()).apply();
        }

        for (CheckableItem<JunkBean> child : selectedItems) {
            // Each checked item is passed to JunkDeleter with this activity as its listener,
            // removed from the result adapter, and its size added to JunkScanner's running deleted
            // total.
            JunkDeleter.getInstance(this).doJunkClean(child, child.getContent().fileCount, true, this);
            junkAdapter.cleanSelectedJunk(child);
            JunkScanner.getInstance(this).addDeleteSize(child.getContent().size);
        }
    }

    private void initData() {
        installedAppNames = new HashMap<String, String>();
        installedPackageNames = new HashSet<>();
        installedPackages = new ArrayList<PackageInfo>();
        loadInstalledApps();
    }

    /**
     * Collects only launcher apps that lack FLAG_SYSTEM, recording label, package name and
     * PackageInfo for each.
     */
    private void loadInstalledApps() {
        PackageManager packageManager = this.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> appList = packageManager.queryIntentActivities(mainIntent,
                0);
        for (int i = 0; i < appList.size(); i++) {
            ResolveInfo appInfo = appList.get(i);
            try {
                if (!isSysApp(this, appInfo.activityInfo.packageName)) {
                    PackageManager pManager = this.getPackageManager();
                    String packageName = appInfo.activityInfo.packageName;
                    String appName = appInfo.activityInfo.loadLabel(pManager)
                            .toString();
                    PackageInfo packageInfo = pManager.getPackageInfo(
                            appInfo.activityInfo.packageName, 0);
                    installedAppNames.put(packageName, appName);
                    installedPackageNames.add(packageName);
                    installedPackages.add(packageInfo);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                appList.remove(appInfo);
                i--;
            }
        }
    }

    private void checkPermissionsAndScan() {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};


        if (!EasyPermissions.hasPermissions(this, permissions)) {
            // The answer comes back through onRequestPermissionsResult, which EasyPermissions
            // routes to onPermissionsGranted or onPermissionsDenied; 10086 is the request code.
            EasyPermissions.requestPermissions(this, getString(R.string.file_access_permission1), 10086, permissions);
        } else {
            // Returns without scanning; onCreate then sends the user to ResultActivity.
            if (JunkScanner.getInstance(this).isDeleteAllJunks()) {
                return;
            }
            // Already have permission, do the thing
            if (!JunkScanner.getInstance(this).isInScaning()) {
                JunkScanner.getInstance(this).scanJunks();
            } else {
                // A scan already running is not restarted; only its animation is shown.
                startScanAnimation();
            }
        }
    }

    /**
     * 当界面有项目变化的时候，更新清理按钮
     */
    private void updateCleanButton() {
        // With no adapter yet (before results), the button stays disabled with the plain clean
        // label.
        if (junkAdapter != null) {
            selectedItems = junkAdapter.getSelectedModel();
            if (selectedItems == null || selectedItems.size() == 0) {
                cleanButton.setEnabled(false);
                cleanButton.setText(R.string.clean);
            } else {
                cleanButton.setEnabled(true);
                long cleanSize = 0;
                for (CheckableItem<JunkBean> child : selectedItems) {
                    cleanSize += child.getContent().size;
                }
                // The label appends the summed size of the checked items, as number then unit,
                // such as "(12.5MB)".
                cleanButton.setText(getString(R.string.clean) + " (" + AppUtils2.formatSize(cleanSize) + AppUtils2.getUnitString(cleanSize) + ")");
            }
        } else {
            cleanButton.setEnabled(false);
            cleanButton.setText(R.string.clean);
        }
    }

    /**
     * 开始扫描动画
     */
    private void startScanAnimation() {
        junkAnimatorView.startScan();
        cleanButton.setText(R.string.scan);
    }


    /**
     * 上层栏缩回动画
     */
    private void animateHeaderCollapse() {
        // Only LinearLayout params are resized; any other layout leaves the header unchanged.
        if (!(topLayout.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }
        final int topHeight = topLayout.getHeight();
        final int bottomHeight = bottomLayout.getHeight();
        // The top shrinks by the amount it exceeds 236 dp after AppUtils2.dpToPx; if top is 900 px
        // and that conversion gives 708 px, the target is 192 px. A result of zero or less skips
        // the animation.
        float target = topHeight - AppUtils2.dpToPx(CleanActivity.this, 236);
        if (target > 0) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, target);
            valueAnimator.setDuration(600);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentValue = (float) animation.getAnimatedValue();
                    ViewGroup.LayoutParams topParams = topLayout.getLayoutParams();
                    // Over 600 ms the top loses and the bottom gains the same amount, so their
                    // combined height does not change.
                    topParams.height = (int) (topHeight - currentValue);
                    topLayout.setLayoutParams(topParams);
                    ViewGroup.LayoutParams bottomParams = bottomLayout.getLayoutParams();
                    bottomParams.height = (int) (bottomHeight + currentValue);
                    bottomLayout.setLayoutParams(bottomParams);
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * 当清理完毕之后 删除文件清理
     *
     * @param junkId 项位置
     */
    @Override
    public void onJunkCleanItemEnd(int junkId) {
    }

    @Override
    public void run(Runnable call) {
        // Each queued call runs on a new thread.
        new Thread(call).start();
    }

    @Override
    public void schedule(long delay, final Runnable call) {
        // Waits on the main looper for the delay, then still runs the call on a new thread rather
        // than on the UI thread.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(call).start();
            }
        }, delay);
    }

    @Override
    public void scheduleInQueue(Runnable call) {
        new Thread(call).start();
    }

    @Override
    public void onJunkDeletePath(int junkId, String path) {
    }

    @Override
    public Bitmap getIconBitmap(String packageName) {
        // No icons are supplied.
        return null;
    }

    @Override
    public Map<String, String> getInstalledAppMap() {
        // Returns the map filled in initData; initData runs after checkPermissionsAndScan in
        // onCreate.
        return installedAppNames;
    }

    @Override
    public List<String> getWhiteList() {
        return whiteList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_clean);
        bindViews();
        // Created before registering for events and starting the scan, because ScanStatus events
        // send messages through this handler.
        this.handler = new Handler(this);
        // Registered before the scan starts so events posted by it reach this activity;
        // unregistered in onDestroy.
        de.greenrobot.event.EventBus.getDefault().register(this);
        checkPermissionsAndScan();
        setScanningViews(true);
        this.initData();
        // Set only after the scan call, so back navigation works until a clean step sets it false.
        cleanFinished = true;
        // When JunkScanner reports all junk deleted, the screen goes straight to ResultActivity
        // with the stored deleted size and isDeleteAll true, and no ad is requested.
        if (JunkScanner.getInstance(this).isDeleteAllJunks()) {
            Intent intent = new Intent(this, ResultActivity.class);
            intent.putExtra("selectedSize", JunkScanner.getInstance(this).getDeleteSize());
            intent.putExtra("isDeleteAll", true);
            intent.putExtra("from", CleanActivity.class.getSimpleName());
            startActivity(intent);
            finish();
        } else {
            loadResultAd();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so no further events reach this destroyed
        // activity.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        if (null != junkAnimatorView) {
            junkAnimatorView.destroy();
        }
    }

    public void onEventMainThread(SizeInfo sizeInfo) {
        updateJunkSizeText(sizeInfo.getSize());
    }

    /**
     * 刷新扫描进度，垃圾扫描结束后显示垃圾列表
     */
    public void onEventMainThread(ProgressInfo progressInfo) {
        // Types 1 to 4 each finish one category; the all-finish flag is read before the switch and
        // handled after it.
        boolean scanFinish = progressInfo.isAllFinish();
        switch (progressInfo.getType()) {
            case 1:
                showApkComplete();
                break;
            case 2:
                showCacheComplete();
                break;
            case 3:
                showResidualComplete();
                break;
            case 4:
                showCommonComplete();
                break;
        }
        if (scanFinish) {
            // Marks all four categories complete even if some per-type events never arrived.
            showCommonComplete();
            showResidualComplete();
            showApkComplete();
            showCacheComplete();
            // Passes this activity's path list to JunkScanManager; the list is the initial empty
            // one unless a ScanStatus event replaced it.
            JunkScanManager.getInstance(this).setScanPathList(scanPathList);
            showScanResult();
            updateTotalSizeText(JunkScanner.getInstance(this).getJunkSize());
        }
    }

    public void onEventMainThread(ScanStatus status) {

        // The scan animation starts for every status event, even when the method returns early.
        startScanAnimation();

        // While a scan is still running, results will come through ProgressInfo instead.
        if (JunkScanner.getInstance(this).isInScaning()) {
            return;
        }

        // A repeated scan replays results already held by JunkScanner through the timed message-0
        // loop; a first scan stops here and waits for ProgressInfo.
        if (!status.isFirstScan()) {
            this.totalSize = JunkScanner.getInstance(this).getJunkSize();
            this.scanPathList = JunkScanner.getInstance(this).getScanPathList();
            handler.sendEmptyMessage(0);
            return;
        }
    }

    @Override
    public void onBackPressed() {
        if (cleanFinished) {
            super.onBackPressed();
        }
    }

    public void onEventMainThread(FileItem fileItem) {
        String title = fileItem.getPath();
        // Shows the path of the file currently reported by the scan.
        if (title != null && title != "") {
            scanText.setText(title);
        }
    }

    @Override
    public void onCheckChanged(View v, JunkAdapter adapter, int groupPosition, int childPosition, boolean checkState) {
        // childPosition indexes the group's display items, so it must match what the adapter
        // shows.
        CheckableItem<JunkBean> listItem = junkGroups.get(groupPosition).getDisplayItems().get(childPosition);
        // Toggles the item and mirrors the change into the adapter, then recounts the button
        // label.
        if (listItem.checkStatus) {
            listItem.setCheckStatus(false);
            junkAdapter.uncheck(groupPosition, childPosition);
        } else {
            listItem.setCheckStatus(true);
            junkAdapter.check(groupPosition, childPosition);
        }
        junkAdapter.notifyDataSetChanged();
        updateCleanButton();
    }

    @Override
    public void onCheckTitleChanged(View v, JunkAdapter adapter, int groupPosition, int childPosition) {
        JunkListModel group = junkGroups.get(groupPosition);
        // Only a fully checked group becomes unchecked; a group that is unchecked or partly
        // checked becomes fully checked.
        if (group.checkType != CheckState.STATE_NONE && group.checkType != CheckState.STATE_NOT_ALL) {
            group.checkType = CheckState.STATE_NONE;
            junkAdapter.uncheck(groupPosition, childPosition);
        } else {
            group.checkType = CheckState.STATE_ALL;
            junkAdapter.check(groupPosition, childPosition);
        }
        junkAdapter.notifyDataSetChanged();
        updateCleanButton();
    }

    public boolean isSysApp(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo app = pm.getPackageInfo(packageName, 0);
        // Tests FLAG_SYSTEM; a missing package throws NameNotFoundException, which
        // loadInstalledApps catches.
        return (app.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes the result to onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Same branch as checkPermissionsAndScan, run once the user grants access.
        if (!JunkScanner.getInstance(this).isInScaning()) {
            JunkScanner.getInstance(this).scanJunks();
        } else {
            startScanAnimation();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Toast.makeText(this, R.string.file_access_permission, Toast.LENGTH_LONG).show();
        // Without storage access the screen closes and returns to MainActivity2, with CLEAR_TOP
        // removing activities above it.
        Intent intent = new Intent(this, MainActivity2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
