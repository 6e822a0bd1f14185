/*
 * Runs a junk-file scan through the junk library and reports its progress on the EventBus.
 * scanJunks registers this object as the library's callbacks. It then either starts a scan or,
 * when the stored last scan time is recent, only posts a ScanStatus. The scan callbacks update
 * isScanning and scanPathList and post FileItem, ProgressInfo, SizeInfo and ScanStatus events. The
 * size getters read straight from the library's junk list. The class also gives the library the
 * installed launcher apps and the thread and timer helpers it asks for.
 */
package tan.cleaner.phone.memory.ram.boost.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Handler;

import com.lorvono.junk.CleanerCallbacks;
import com.lorvono.junk.CleanerManager;
import com.lorvono.junk.JunkScanManager;
import com.lorvono.junk.ScanListener;
import com.c.a.junk.CheckableItem;
import com.c.a.junk.JunkBean;
import com.c.a.junk.JunkListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tan.cleaner.phone.memory.ram.boost.event.FileItem;
import tan.cleaner.phone.memory.ram.boost.event.ProgressInfo;
import tan.cleaner.phone.memory.ram.boost.event.ScanStatus;
import tan.cleaner.phone.memory.ram.boost.event.SizeInfo;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

public class JunkScanner implements CleanerCallbacks, ScanListener {

    /**
     * Created once by getInstance and kept for the process, so scan state and scanPathList last
     * across screens.
     */
    private static JunkScanner instance;
    /**
     * Paths reported by onSucScanOnePath during the current scan. They are handed back to
     * JunkScanManager when the scan ends.
     */
    private List<String> scanPathList;
    private Context context;
    /**
     * Set by onScanStart, onJunkDataUpdate and scanJunks when it starts a scan. Cleared by
     * onScanEnd, or when scanJunks skips scanning.
     */
    private boolean isScanning;
    private List<PackageInfo> packageInfos;
    private Map<String, String> installedAppMap;
    private Set<String> packageNames;
    /**
     * True when scanJunks started a fresh scan, false when it skipped one because the last scan
     * was recent. The value is sent in ScanStatus.
     */
    private boolean firstScan;
    private boolean allJunksDeleted;
    /**
     * Running total built by addDeleteSize. Nothing in this class resets it.
     */
    private long deleteSize;

    /**
     * getSize maps each constant to a fixed index in the junk list: CacheSize 0, ApkSize 1,
     * ResidualSize 2, ADCacheSize 3.
     */
    public enum JunkType {
        CacheSize, ApkSize, ResidualSize, ADCacheSize,
    }

    private JunkScanner(Context context) {
        this.context = context;
        installedAppMap = new HashMap<>();
        packageNames = new HashSet<>();
        packageInfos = new ArrayList<>();
        firstScan = true;
        scanPathList = new ArrayList<>();
        isScanning = false;
        allJunksDeleted = false;
        loadInstalledApps();
    }

    /**
     * Fills installedAppMap, packageNames and packageInfos with the non-system apps that have a
     * launcher activity. An app with several launcher activities appears once in the map and the
     * set, but once per activity in packageInfos.
     */
    private void loadInstalledApps() {
        //获取所有app信息
        PackageManager pManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pManager.queryIntentActivities(mainIntent, 0);
        for (int i = 0; i < apps.size(); i++) {
            ResolveInfo resolveInfo = apps.get(i);
            try {
                // isSystemPackage throws NameNotFoundException for a package that can no longer be
                // found; the catch below drops that entry.
                if (!isSystemPackage(context, resolveInfo.activityInfo.packageName)) {
                    PackageManager packageManager = context.getPackageManager();
                    String packageName = resolveInfo.activityInfo.packageName;
                    String appName = resolveInfo.activityInfo.loadLabel(packageManager).toString();
                    PackageInfo packageInfo =  packageManager.getPackageInfo(resolveInfo.activityInfo.packageName, 0);
                    installedAppMap.put(packageName, appName);
                    packageNames.add(packageName);
                    packageInfos.add(packageInfo);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // After removing the entry, stepping i back keeps the loop on the element that
                // slid into this slot, so no element is skipped.
                apps.remove(resolveInfo);
                i--;
            }
        }
    }

    private boolean isSystemPackage(Context context, String pkgName)
            throws PackageManager.NameNotFoundException {
        return (context.getPackageManager().getPackageInfo(pkgName, 0).applicationInfo.flags &
                ApplicationInfo.FLAG_SYSTEM) != 0;
    }


    /**
     * Double-checked creation. The first caller's context is the one kept for good.
     */
    public static JunkScanner getInstance(Context context) {
        if (instance == null) {
            synchronized (JunkScanner.class) {
                if (instance == null) {
                    instance = new JunkScanner(context);
                }
            }
        }
        return instance;
    }

    public long getDeleteSize() {
        return deleteSize;
    }

    @Override
    public Bitmap getIconBitmap(String packageName) {
        return null;
    }

    @Override
    public Map<String, String> getInstalledAppMap() {
        return installedAppMap;
    }

    public List<JunkListModel> getJunkList() {
        return JunkScanManager.getInstance(context).getJunkList();
    }

    /**
     * Also writes each category's sum into its JunkSummary.totalSize. A total of 0 sets
     * allJunksDeleted; isDeleteAllJunks sets or clears it from a stored last clean time.
     */
    public long getJunkSize() {
        List<JunkListModel> junkList = JunkScanManager.getInstance(context).getJunkList();
        if (junkList == null) return 0;
        long total = 0;
        for (JunkListModel junkListModel : junkList) {
            long size = 0;
            for (CheckableItem<JunkBean> junkBeanCheckableItem : junkListModel.items) {
                size += junkBeanCheckableItem.getContent().size;
                total += junkBeanCheckableItem.getContent().size;
            }
            junkListModel.getContent().totalSize = size;
        }
        if (total == 0) {
            allJunksDeleted = true;
        }
        return total;
    }

    public List<String> getScanPathList () {
        return scanPathList;
    }

    /**
     * Sums the item sizes of the category at the type's index. Returns 0 when the list is null, is
     * too short, or holds null at that index. For example, with only three categories ADCacheSize
     * maps to index 3 and gives 0. Unlike getJunkSize, it writes no totalSize and leaves
     * allJunksDeleted alone.
     */
    public long getSize(JunkType type) {
        List<JunkListModel> junkList = JunkScanManager.getInstance(context).getJunkList();
        int location = 0;
        switch (type)
        {
            case CacheSize:
                location = 0;
                break;
            case ApkSize:
                location = 1;
                break;
            case ResidualSize:
                location = 2;
                break;
            case ADCacheSize:
                location = 3;
                break;
        }
        long size = 0;
        if (junkList == null) return size;
        if (location < junkList.size()) {
            JunkListModel model = junkList.get(location);
            if (model == null) return size;
            for (CheckableItem<JunkBean> item : model.items) {
                if (item != null) {
                    size += item.getContent().size;
                }
            }
        }
        return size;
    }

    @Override
    public List<String> getWhiteList() {
        return null;
    }

    public boolean isDeleteAllJunks() {
        SharedPreferences prefs = SharedPrefsProvider.getLocalStatShared(context);
        long lastScanTime = prefs.getLong("scan_junk_last_time", 0);
        long currentTime = System.currentTimeMillis();
        // With no stored time the flag keeps its value: false from the constructor, or true if
        // getJunkSize last found a total of 0.
        if (lastScanTime != 0) {
            // Integer division truncates to whole hours. For example, 5,400,000 ms (90 minutes)
            // gives 1, so "< 1" means under 60 minutes. After that hour the flag is cleared, so
            // the next scan runs again.
            long timeInterval = (currentTime - lastScanTime) / 1000 / 60 / 60;
            allJunksDeleted = timeInterval < 1;
        }
        return allJunksDeleted;
    }

    public boolean isInScaning() {
        return isScanning;
    }

    /**
     * Also sets isScanning, so data that arrives before onScanStart still reads as scanning. The
     * SizeInfo carries the library's running total.
     */
    @Override
    public void onJunkDataUpdate(int id, int sectionType) {
        long totalSize = JunkScanManager.getInstance(context).getTotalJunkSize();
        isScanning = true;
        de.greenrobot.event.EventBus.getDefault().post(new SizeInfo(totalSize));
    }

    @Override
    public void onScanEnd(int id) {
        isScanning = false;
        // Passes the collected paths back to the library. ProgressInfo(0, true) signals that the
        // whole scan is done, while onScanSectionEnd posts false.
        JunkScanManager.getInstance(context).setScanPathList(scanPathList);
        de.greenrobot.event.EventBus.getDefault().post(new ProgressInfo(0, true));
    }

    @Override
    public void onScanInterrupted(int id) {

    }

    @Override
    public void onScanSectionEnd(int id, int sectionType) {
        de.greenrobot.event.EventBus.getDefault().post(new ProgressInfo(sectionType, false));
    }

    @Override
    public void onScanStart(int id) {
        isScanning = true;
        de.greenrobot.event.EventBus.getDefault().post(new ScanStatus(firstScan));
    }

    @Override
    public void onSucScanOnePath(int id, String path) {
        // scanJunks clears the list when a new scan starts.
        scanPathList.add(path);
        de.greenrobot.event.EventBus.getDefault().post(new FileItem(path));
    }

    /**
     * run and scheduleInQueue each start a new thread per runnable, so queued work has no ordering
     * between items.
     */
    @Override
    public void run(Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * Registers this object as the library's callbacks before any scan starts, so the library's
     * thread and app-list requests land here.
     */
    public void scanJunks() {
        SharedPreferences prefs = SharedPrefsProvider.getLocalStatShared(context);
        CleanerManager.getInstance(context).setFunctionInterface(this);
        CleanerManager.getInstance(context).doInitWork(false);

        long lastScanTime = prefs.getLong("scan_junk_last_time", 0);
        long currentTime = System.currentTimeMillis();
        // This class only reads the stored time. Whole hours since then decide the outcome. For
        // example, 90 minutes gives 1, which is not above 1, so no scan runs. A rescan starts only
        // from 120 minutes, which gives 2.
        if (lastScanTime != 0) {
            long timeInterval = (currentTime - lastScanTime) / 1000 / 60 / 60;
            if (timeInterval > 1) {
                scanPathList.clear();
                JunkScanManager.getInstance(context).startScan(13, this);
                isScanning = true;
                firstScan = true;
                de.greenrobot.event.EventBus.getDefault().post(new ScanStatus(firstScan));
            } else {
                // No scan is started, so scanPathList and the library's junk list keep the results
                // of the earlier scan.
                firstScan = false;
                isScanning = false;
                de.greenrobot.event.EventBus.getDefault().post(new ScanStatus(firstScan));
            }
        } else {
            // With no stored time, such as on the first run, a scan always starts.
            scanPathList.clear();
            JunkScanManager.getInstance(context).startScan(13, this);
            isScanning = true;
            firstScan = true;
            de.greenrobot.event.EventBus.getDefault().post(new ScanStatus(firstScan));
        }
    }

    /**
     * Waits delay ms on the main looper, then runs the runnable on a new thread, so it never runs
     * on the main thread.
     */
    @Override
    public void schedule(long delay, final Runnable runnable) {
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(runnable).start();
            }
        }, delay);
    }

    @Override
    public void scheduleInQueue(Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * synchronized so that concurrent deletions add up without losing an update.
     */
    public synchronized void addDeleteSize(final long deleteSize) {
        this.deleteSize = deleteSize + this.deleteSize;
    }
}
