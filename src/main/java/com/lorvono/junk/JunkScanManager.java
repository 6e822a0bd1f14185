/*
 * Runs a junk-file scan as a singleton. startScan builds scan jobs from flag bits, tags them with
 * a new session number and registers them by job type. The default EventBus then delivers each
 * found item and each job's end back to this object. Found items are sorted into the groups of
 * junkList and added to totalJunkSize and to a per-section size, and the listener is told through
 * runnables posted with TaskRunner.runOnUiThread. Item and finish events carrying an older session
 * number are dropped, so a new scan only has to bump the session and stop the old jobs.
 */
package com.lorvono.junk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.android.apps.cleanrules.CleanRules;
import com.tallalia.resources.ResourceIds;
import com.lorvono.core.bus.EventBus;
import com.lorvono.core.event.JobFinishedEvent;
import com.lorvono.core.event.ScanItemEvent;
import com.lorvono.core.event.ScanPathEvent;
import com.lorvono.core.log.Logger;
import com.c.a.junk.AppCacheInfo;
import com.c.a.junk.CheckableItem;
import com.c.a.junk.JunkBean;
import com.c.a.junk.JunkItem;
import com.c.a.junk.JunkListModel;
import com.c.a.junk.JunkPackageGroup;
import com.c.a.junk.JunkPathItem;
import com.c.a.junk.JunkSummary;
import com.lorvono.junk2.BaseCacheScanJob;
import com.lorvono.junk2.CacheScanJob;
import com.lorvono.junk2.JunkScanner;
import com.lorvono.junk2.ResidualScanner;
import com.lorvono.junk2.RunningAppScanJob;
import com.lorvono.core.task.TaskRunner;
import com.lorvono.core.util.StorageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subscribes to the default EventBus from construction until finalize, so the onEvent methods
 * below are how scan jobs report back.
 */
public class JunkScanManager {
    private static JunkScanManager instance;
    private static Context appContext;
    /**
     * Bumped by each beforeScanStart; events and queued runnables compare against it to tell the
     * current scan from a superseded one.
     */
    private static int scanSession = 0;
    private Set<String> leftScanPaths;
    private List<String> scanPathList;
    private ScanListener scanListener;
    private long lastScanTime = 0L;
    /**
     * Rebuilt per scan by createJunkList with groups at indices 0 to 3; while null, addItem and
     * addToJunkList add nothing and return false.
     */
    private List<JunkListModel> junkList = null;
    private final Object junkListLock = new Object();
    private SparseBooleanArray sectionFlags = new SparseBooleanArray();
    /**
     * Running byte totals per section id, seeded for ids 1 to 4 by initSectionSizes and zeroed,
     * not removed, at each scan start.
     */
    private SparseArray<Long> sectionSizes = new SparseArray<>();
    private final Object sectionSizesLock = new Object();
    private long totalJunkSize = 0;
    /**
     * Jobs of the current scan keyed by jobType(); an entry is removed when its finish event
     * arrives, and an empty table after a removal ends the scan. Guarded by jobsLock.
     */
    private SparseArray<BaseCacheScanJob> activeJobs = new SparseArray<>();
    private final Object jobsLock = new Object();
    /**
     * Per-section flag that makes notifySectionEnd fire at most once per section per scan.
     */
    private SparseBooleanArray sectionEnded = new SparseBooleanArray();
    /**
     * Set when startScan is called and cleared only when the last job of that same session
     * finishes.
     */
    private AtomicBoolean scanning = new AtomicBoolean(false);
    private Map<String, String> customFolderMap = null;
    private Set<String> ignoredPathSet = null;
    private List<PackageInfo> installedPackages = null;
    private List<String> searchPaths = null;

    /**
     * Registers on the bus before seeding the section tables; getInstance runs this once.
     */
    private JunkScanManager() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        this.initialize();
    }

    // Maps an item's junk type to the index of its group in the junk list.
    private int toListIndex(CheckableItem<JunkBean> item) {
        // Example: an APK item (type 5) goes to index 2 and an ad-cache item (type 10) to index 3;
        // types 2, 3 and any unlisted type fall into index 0.
        switch(item.getContent().junkType) {
            case 1:
                return 1;
            case 2:
            case 3:
            default:
                return 0;
            case 4:
                return 4;
            case 5:
                return 2;
            case 10:
                return 3;
        }
    }

    /**
     * Wraps one app's cache entry as a pinned child row carrying its data size, for a system-cache
     * package group.
     */
    private JunkBean.JunkChild buildChildContent(AppCacheInfo cacheInfo) {
        JunkBean.JunkChild child = new JunkBean.JunkChild();
        child.pinned = true;
        child.size = cacheInfo.dataSize;
        child.label = cacheInfo.packageName;
        child.description = cacheInfo.label;
        return child;
    }

    /**
     * Posts onScanSectionEnd only the first time a section ends in a scan; the flag is set even
     * with no listener, so a listener installed later never hears that end. The runnable reads
     * scanSession when it runs, not when posted.
     */
    private void notifySectionEnd(final int sectionType) {
        if(!this.sectionEnded.get(sectionType)) {
            if(this.scanListener != null) {
                TaskRunner.runOnUiThread(new Runnable() {
                    public void run() {
                        JunkScanManager.this.scanListener.onScanSectionEnd(JunkScanManager.scanSession, sectionType);
                    }
                });
            }

            this.sectionEnded.put(sectionType, true);
        }

    }

    /**
     * Overwrites the section's total; callers that accumulate go through addSectionSize.
     */
    private void putSectionSize(int sectionType, long size) {
        synchronized(this.sectionSizesLock) {
            this.sectionSizes.put(sectionType, size);
        }
    }

    /**
     * For type-1 items the row starts checked only when the bean came from the cache rules, and
     * its size counts toward the total and section 1 only if a group accepted the row.
     */
    private void addPathJunk(JunkBean bean) {
        JunkItem junkItem = new JunkItem();
        junkItem.setContent(bean);
        junkItem.setCheckStatus(bean.fromCache);
        if(this.addItem(junkItem)) {
            this.totalJunkSize += bean.size;
            this.addSectionSize(1, bean.size);
        }

    }

    /**
     * Inserts at a given position in the item's group instead of appending; returns false and adds
     * nothing when the list is null or has no group at that index.
     */
    private boolean addToJunkList(CheckableItem item, int position) {
        int index = this.toListIndex(item);
        synchronized(this.junkListLock) {
            if(this.junkList != null && this.junkList.size() > index) {
                this.junkList.get(index).add(item, position);
                return true;
            } else {
                return false;
            }
        }
    }

    // Tells whether the path lies in the Android/data folder of an installed app.
    private boolean isInstalledAppDataPath(String path) {
        boolean found = false;
        // A failure anywhere in the loop is swallowed and the method returns whatever was found
        // before it.
        try {
            Iterator<String> iterator = StorageUtils.getSearchPathList(appContext).iterator();
            found = false;
            while(iterator.hasNext()) {
                // Example: with search root /storage/emulated/0, the path
                // /storage/emulated/0/Android/data/com.example/cache leaves com.example/cache,
                // whose first segment com.example is looked up in the installed-app map.
                String dataRoot = iterator.next() + "/Android/data/";
                if(path.startsWith(dataRoot) && path.length() > dataRoot.length()) {
                    String relativePath = path.substring(dataRoot.length());
                    // A path naming the package folder itself has no slash left, so the whole
                    // remainder is taken as the package name.
                    if(relativePath.indexOf("/") == -1) {
                        if(!InstalledAppManager.getInstance(appContext).getInstalledAppMap().containsKey(relativePath)) {
                            // Not installed: go on checking the other search roots rather than
                            // stopping.
                            continue;
                        }
                    } else {
                        String packageName = relativePath.substring(0, relativePath.indexOf("/"));
                        if(!InstalledAppManager.getInstance(appContext).getInstalledAppMap().containsKey(packageName)) {
                            continue;
                        }
                    }
                    found = true;
                }
            }
        } catch (Exception e) {
        }
        return found;
    }

    /**
     * Converts the junk type to its section id before posting; the listener is checked again
     * inside the runnable because a scan end can clear it before the runnable runs.
     */
    private void notifyJunkUpdate(int junkType) {
        final int sectionType = this.toSectionType(junkType);
        if(this.scanListener != null) {
            TaskRunner.runOnUiThread(new Runnable() {
                public void run() {
                    if(JunkScanManager.this.scanListener != null) {
                        JunkScanManager.this.scanListener.onJunkDataUpdate(JunkScanManager.scanSession, sectionType);
                    }
                }
            });
        }
    }

    private void handleJunkItem(JunkBean bean) {
        this.addPathJunk(bean);
        this.notifyJunkUpdate(bean.junkType);
    }

    /**
     * Read, add, write: section 3 at 1000 bytes plus a 250-byte APK becomes 1250.
     */
    private void addSectionSize(int sectionType, long size) {
        this.putSectionSize(sectionType, this.getSectionJunkSize(sectionType) + size);
    }

    /**
     * Appends to the item's group, sending package groups through the group-typed add overload.
     * The return value tells callers whether a group took the item, which decides whether its size
     * is counted.
     */
    private boolean addItem(CheckableItem item) {
        int index = this.toListIndex(item);
        synchronized(this.junkListLock) {
            if(this.junkList != null && this.junkList.size() > index) {
                if(item.getClass() == JunkPackageGroup.class) {
                    this.junkList.get(index).add((JunkPackageGroup) item);
                } else {
                    this.junkList.get(index).add(item);
                }

                return true;
            } else {
                return false;
            }
        }
    }

    // Maps a junk type to the section id reported to the listener.
    private int toSectionType(int junkType) {
        // Example: a residual item (type 4) is reported as section 5, the same section whose size
        // addResidualItem raises.
        switch(junkType) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            default:
                return 0;
            case 4:
                return 5;
            case 5:
                return 3;
            case 10:
                return 4;
        }
    }

    /**
     * Seeds the per-section tables once at construction; the junk list itself is built per scan.
     */
    private void initialize() {
        this.initSectionFlags();
        this.initSectionSizes();
        this.initSectionEnded();
    }

    /**
     * Acts only on beans from the cache rules. Priority-2 beans become a single checked row,
     * others a package group; either way the size is added to the total and to section 2, even
     * when no group took the row.
     */
    private void addCacheEntry(JunkBean bean) {
        if(bean.fromCache) {
            CheckableItem item;
            if(bean.priority == 2) {
                JunkItem junkItem = new JunkItem();
                junkItem.setContent(bean);
                junkItem.setCheckStatus(true);
                // Without a list nothing is inserted here, yet the size is still counted below.
                if(this.junkList != null && this.junkList.size() > 0) {
                    // System cache rows (item types 1 and 7) go to the top of group 0 and
                    // custom-scan rows (type 41) right after them: appended if group 0 is empty,
                    // at position 1 if its first row is a system cache row, else at position 0.
                    // Other item types are appended.
                    if(bean.itemType != 1 && bean.itemType != 7) {
                        if(bean.itemType != 41) {
                            this.addItem(junkItem);
                        } else if(this.junkList.get(0).getItems().size() == 0) {
                            // Both the package name and the app name are replaced by the same
                            // localized title.
                            bean.packageName = appContext.getString(ResourceIds.StringIds.junk_customscan_title);
                            bean.appName = appContext.getString(ResourceIds.StringIds.junk_customscan_title);
                            this.addItem(junkItem);
                        } else if(this.junkList.get(0).getItems().get(0).getContent().itemType == 1 || this.junkList.get(0).getItems().get(0).getContent().itemType == 7) {
                            bean.packageName = appContext.getString(ResourceIds.StringIds.junk_customscan_title);
                            bean.appName = appContext.getString(ResourceIds.StringIds.junk_customscan_title);
                            this.addToJunkList(junkItem, 1);
                        } else {
                            bean.packageName = appContext.getString(ResourceIds.StringIds.junk_customscan_title);
                            bean.appName = appContext.getString(ResourceIds.StringIds.junk_customscan_title);
                            this.addToJunkList(junkItem, 0);
                        }
                    } else {
                        bean.packageName = appContext.getString(ResourceIds.StringIds.junk_system_cache);
                        bean.appName = appContext.getString(ResourceIds.StringIds.junk_system_cache);
                        this.addToJunkList(junkItem, 0);
                    }
                }

                item = junkItem;
            } else {
                JunkPackageGroup group = new JunkPackageGroup();
                item = group;
                // A system cache group gets one child row per app cache entry of the bean; other
                // groups get no children here.
                if(bean.itemType == 1) {
                    bean.appName = appContext.getString(ResourceIds.StringIds.junk_system_cache);
                    bean.packageName = appContext.getString(ResourceIds.StringIds.junk_system_cache);
                    Iterator<AppCacheInfo> iterator = bean.cacheInfos.iterator();

                    while(iterator.hasNext()) {
                        AppCacheInfo cacheInfo = iterator.next();
                        group.add(this.buildChildContent(cacheInfo));
                    }
                }

                group.setContent(bean);
                group.setCheckStatus(true);
                this.addItem(item);
            }

            this.totalJunkSize += bean.size;
            this.addSectionSize(2, bean.size);
        }

    }

    private void initSectionFlags() {
        this.sectionFlags.put(1, false);
        this.sectionFlags.put(2, false);
        this.sectionFlags.put(5, false);
        this.sectionFlags.put(3, false);
        this.sectionFlags.put(4, false);
    }

    private void handleCacheItem(JunkBean bean) {
        this.addCacheEntry(bean);
        this.notifyJunkUpdate(bean.junkType);
    }

    private void initSectionSizes() {
        synchronized(this.sectionSizesLock) {
            this.sectionSizes.put(1, 0L);
            this.sectionSizes.put(2, 0L);
            this.sectionSizes.put(3, 0L);
            this.sectionSizes.put(4, 0L);
        }
    }

    /**
     * Merges by package: every row in group 4 with the bean's package name gets the bean's size,
     * and the group summary's total then rises too. Only when none matched is a new row inserted,
     * at the top if selectable, else at the end. The whole step runs only when the list has a
     * group at index 4.
     */
    private void addResidualItem(JunkBean bean) {
        if(bean.fromCache) {
            JunkItem junkItem = new JunkItem();
            junkItem.setContent(bean);
            junkItem.setCheckStatus(true);
            if(this.junkList != null && this.junkList.size() > 4) {
                boolean merged = false;
                List<CheckableItem<JunkBean>> items = this.junkList.get(4).items;

                for (CheckableItem<JunkBean> existing : items) {
                    if (existing.getContent().packageName.equals(bean.packageName)) {
                        existing.getContent().size += bean.size;
                        merged = true;
                    }
                }

                if (!merged) {
                    if (junkItem.getContent().selectable) {
                        this.addToJunkList(junkItem, 0);
                    } else {
                        this.addItem(junkItem);
                    }
                } else {
                    this.junkList.get(4).getContent().totalSize += bean.size;
                }

                this.totalJunkSize += bean.size;
                this.addSectionSize(5, bean.size);
            }
        }

    }

    private void handleResidualItem(JunkBean bean) {
        this.addResidualItem(bean);
        this.notifyJunkUpdate(bean.junkType);
    }

    /**
     * Zeroes every key already present, so each section keeps its slot but starts the new scan at
     * zero.
     */
    private void resetSectionSizes() {
        synchronized(this.sectionSizesLock) {
            for(int i = 0; i < this.sectionSizes.size(); ++i) {
                int key = this.sectionSizes.keyAt(i);
                this.sectionSizes.put(key, 0L);
            }
        }

    }

    /**
     * Turns an APK into a single-path row; its size counts toward the total and section 3 only if
     * a group took the row. Unlike the cache, residual and ad handlers, there is no fromCache
     * check.
     */
    private void addApkItem(JunkBean bean) {
        JunkPathItem pathItem = new JunkPathItem();
        pathItem.setContent(bean);
        pathItem.setCheckStatus(true);
        pathItem.getPathList().add(bean.path);
        if(this.addItem(pathItem)) {
            this.totalJunkSize += bean.size;
            this.addSectionSize(3, bean.size);
        }

    }

    private void handleApkItem(JunkBean bean) {
        this.addApkItem(bean);
        this.notifyJunkUpdate(bean.junkType);
    }

    private void initJunkList() {
        this.createJunkList();
    }

    /**
     * Replaces the list rather than clearing it, so a caller still holding the old list keeps the
     * previous scan's items. Each of the four groups starts open, checked, with check type 2 and a
     * zero total, and its summary's count field holds a string resource id.
     */
    private void createJunkList() {
        synchronized(this.junkListLock) {
            this.junkList = new ArrayList();
            JunkListModel listModel = new JunkListModel();
            JunkSummary summary = new JunkSummary();
            summary.count = ResourceIds.StringIds.junk_cache_junk;
            summary.totalSize = 0L;
            listModel.setContent(summary);
            listModel.setCheckStatus(true);
            listModel.setCheckType(2);
            listModel.open();
            this.junkList.add(0, listModel);
            listModel = new JunkListModel();
            summary = new JunkSummary();
            summary.count = ResourceIds.StringIds.junk_obsolete_apks;
            summary.totalSize = 0L;
            listModel.setContent(summary);
            listModel.setCheckStatus(true);
            listModel.setCheckType(2);
            listModel.open();
            this.junkList.add(1, listModel);
            listModel = new JunkListModel();
            summary = new JunkSummary();
            summary.count = ResourceIds.StringIds.junk_redisual_junk_files;
            summary.totalSize = 0L;
            listModel.setContent(summary);
            listModel.setCheckStatus(true);
            listModel.setCheckType(2);
            listModel.open();
            this.junkList.add(2, listModel);
            listModel = new JunkListModel();
            summary = new JunkSummary();
            summary.count = ResourceIds.StringIds.junk_ad_cache;
            summary.totalSize = 0L;
            listModel.setContent(summary);
            listModel.setCheckStatus(true);
            listModel.setCheckType(2);
            listModel.open();
            this.junkList.add(3, listModel);
        }

    }

    private void handleAdCacheItem(JunkBean bean) {
        this.addAdCacheItem(bean);
        this.notifyJunkUpdate(bean.junkType);
    }

    private void initSectionEnded() {
        synchronized(this.sectionEnded) {
            this.sectionEnded.put(1, false);
            this.sectionEnded.put(2, false);
            this.sectionEnded.put(5, false);
            this.sectionEnded.put(3, false);
            this.sectionEnded.put(4, false);
        }
    }

    /**
     * Only priority-2 beans get a row, but every cache-rule bean of this type counts toward the
     * total and section 4.
     */
    private void addAdCacheItem(JunkBean bean) {
        if(bean.fromCache) {
            if(bean.priority == 2) {
                JunkItem junkItem = new JunkItem();
                junkItem.setContent(bean);
                junkItem.setCheckStatus(true);
                this.addItem(junkItem);
            }

            this.totalJunkSize += bean.size;
            this.addSectionSize(4, bean.size);
        }

    }

    /**
     * Clears every section end flag so the new scan can report each end again.
     */
    private void resetSectionEnded() {
        synchronized(this.sectionEnded) {
            for(int i = 0; i < this.sectionEnded.size(); ++i) {
                int key = this.sectionEnded.keyAt(i);
                this.sectionEnded.put(key, false);
            }
        }

    }

    /**
     * Derives section ends from which job types are still running: section 1 ends with job 1,
     * section 5 with job 3, sections 3 and 4 once jobs 1 and 4 are both gone, and section 2 once
     * jobs 1, 2 and 4 are. Example: if only job 2 remains, sections 1, 3, 4 and 5 are reported and
     * section 2 waits. Repeat calls are harmless because notifySectionEnd fires once per section.
     */
    private void checkSectionsComplete() {
        synchronized(this.jobsLock) {
            if(this.activeJobs.get(1) == null) {
                this.notifySectionEnd(1);
            }

            if(this.activeJobs.get(3) == null) {
                this.notifySectionEnd(5);
            }

            if(this.activeJobs.get(1) == null && this.activeJobs.get(4) == null) {
                this.notifySectionEnd(3);
                this.notifySectionEnd(4);
            }

            if(this.activeJobs.get(1) == null && this.activeJobs.get(2) == null && this.activeJobs.get(4) == null) {
                this.notifySectionEnd(2);
                return;
            }

        }
    }

    /**
     * Double-checked creation; the context is stored only on the first call, and any context
     * passed later is ignored.
     */
    public static JunkScanManager getInstance(Context context) {
        if(instance == null) {
            synchronized(JunkScanManager.class) {
                if(instance == null) {
                    appContext = context;
                    instance = new JunkScanManager();
                }
            }
        }

        return instance;
    }

    /**
     * Posts onScanStart for the new session; startScan calls it after every job has been started.
     */
    public void afterScanStart() {
        if(this.scanListener != null) {
            TaskRunner.runOnUiThread(new Runnable() {
                public void run() {
                    JunkScanManager.this.scanListener.onScanStart(JunkScanManager.scanSession);
                }
            });
        }

        Logger.d("junk_clean_jar", "afterScanStart");
    }

    /**
     * Bumping scanSession first makes every later event from the old jobs fail the version check.
     * onScanInterrupted goes directly, not posted, to the listener still installed (in startScan
     * that is the previous scan's) with the new session number. The old jobs still in activeJobs
     * are then stopped; startScan clears the table afterwards.
     */
    public void beforeScanStart() {
        ++scanSession;
        Logger.d("junk_clean_jar", "beforeScanStart: " + scanSession);
        this.totalJunkSize = 0L;
        this.resetSectionSizes();
        this.initJunkList();
        this.resetSectionEnded();
        if(this.scanListener != null) {
            this.scanListener.onScanInterrupted(scanSession);
        }

        for(int i = 0; i < this.activeJobs.size(); ++i) {
            this.activeJobs.get(this.activeJobs.keyAt(i)).stopJob();
        }

    }

    /**
     * Unregisters from the bus when the instance is collected.
     */
    protected void finalize() {
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    /**
     * Returns the live list, not a copy; a new scan replaces it.
     */
    public List<JunkListModel> getJunkList() {
        return this.junkList;
    }

    public Set<String> getLeftScanPathList() {
        return this.leftScanPaths;
    }

    /**
     * Unboxes the stored Long, so the section id is expected to have been seeded by
     * initSectionSizes.
     */
    public long getSectionJunkSize(int sectionType) {
        return this.sectionSizes.get(sectionType);
    }

    public long getTotalJunkSize() {
        return this.totalJunkSize;
    }

    /**
     * Events from another session or for a job type not in the table are ignored, so a repeated
     * finish event counts only once. Removing the last job posts onScanEnd and then drops the
     * listener and clears the scanning flag.
     */
    public void onEventAsync(JobFinishedEvent event) {
        if(event.version == scanSession) {
            synchronized(this.jobsLock) {
                if(this.activeJobs.get(event.jobType) != null) {
                    this.activeJobs.remove(event.jobType);
                    this.checkSectionsComplete();
                    if(this.activeJobs.size() == 0 && this.scanListener != null) {
                        // Captured so the runnable can tell whether another scan started before it
                        // ran.
                        final int finishedSession = scanSession;
                        TaskRunner.runOnUiThread(new Runnable() {
                            public void run() {
                                if(finishedSession == JunkScanManager.scanSession && JunkScanManager.this.scanListener != null) {
                                    JunkScanManager.this.scanListener.onScanEnd(JunkScanManager.scanSession);
                                }

                                // A newer scan may have started before this runnable ran. Only
                                // then are the end, the listener and the scanning flag left
                                // alone, so the new scan keeps its listener.
                                if(finishedSession == JunkScanManager.scanSession) {
                                    JunkScanManager.this.scanListener = null;
                                    JunkScanManager.this.scanning.set(false);
                                }

                            }
                        });
                    }
                }

            }
        }
    }

    /**
     * Routes a found item to its handler by junk type; items from other sessions and of types 3, 6
     * to 9 or unlisted types are dropped.
     */
    public void onEventAsync(ScanItemEvent event) {
        if(event.version == scanSession) {
            JunkBean message = event.getMessage();
            switch(message.junkType) {
                case 1:
                    this.handleJunkItem(message);
                    break;
                case 2:
                    this.handleCacheItem(message);
                    break;
                case 3:
                case 6:
                case 7:
                case 8:
                case 9:
                default:
                    break;
                case 4:
                    this.handleResidualItem(message);
                    break;
                case 5:
                    // APK items whose path lies in an installed app's Android/data folder are
                    // skipped with no update notice.
                    if(event.getMessage().path != null && this.isInstalledAppDataPath(event.getMessage().path)) {
                        return;
                    }

                    this.handleApkItem(message);
                    break;
                case 10:
                    this.handleAdCacheItem(message);
            }
        }
    }

    /**
     * Forwards each scanned path to the listener with no session check.
     */
    public void onEventMainThread(ScanPathEvent event) {
        if(this.scanListener != null) {
            this.scanListener.onSucScanOnePath(scanSession, event.path);
        }

    }

    public void setScanPathList(List<String> pathList) {
        this.scanPathList = pathList;
    }

    /**
     * Runs on the TaskRunner queue: rules are loaded, then one job is built per set flag bit, 1 a
     * JunkScanner, 4 a CacheScanJob, 8 a ResidualScanner and 16 a RunningAppScanJob. Example:
     * flags 13 (1 + 4 + 8) yield three jobs and none for running apps.
     */
    public void startScan(final int scanFlags, final ScanListener listener) {
        this.scanning.set(true);
        TaskRunner.scheduleInQueue(new Runnable() {
            public void run() {
                Logger.d("junk_clean_jar", "startScan begin");

                try {
                    // A failure to load rules is only printed; the scan goes on with whatever
                    // rules CleanRules then returns.
                    CleanRules.getInstance().loadRules(JunkScanManager.appContext);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                List searchPathList = StorageUtils.getSearchPathList(JunkScanManager.appContext);
                Map customFolders = CleanRules.getInstance().getCustomFolder();
                // The same root-dir and ignore-path sets are handed to every job that takes them,
                // so those jobs share them.
                HashSet rootDirInfo = new HashSet();
                HashSet ignorePaths = new HashSet();
                Map cachesMap = CleanRules.getInstance().getCachesMap();
                Map residualMap = CleanRules.getInstance().getResidualMap();
                ArrayList<BaseCacheScanJob> jobs = new ArrayList<>();
                if((scanFlags & 1) > 0) {
                    JunkScanner junkScanner = new JunkScanner(JunkScanManager.appContext);
                    junkScanner.setRootDirInfo(rootDirInfo);
                    junkScanner.setSearchPathList(searchPathList);
                    junkScanner.setCustomFolderMap(customFolders);
                    junkScanner.setIgnorePathInfo(ignorePaths);
                    jobs.add(junkScanner);
                }

                CacheScanJob cacheScanJob;
                if((scanFlags & 4) > 0) {
                    cacheScanJob = new CacheScanJob(JunkScanManager.appContext);
                    cacheScanJob.setSearchPathList(searchPathList);
                    cacheScanJob.setIgnorePathInfo(ignorePaths);
                    cacheScanJob.setCachesMap(cachesMap);
                    jobs.add(cacheScanJob);
                }

                if((scanFlags & 8) > 0) {
                    ResidualScanner residualScanner = new ResidualScanner(JunkScanManager.appContext);
                    residualScanner.setSearchPathList(searchPathList);
                    residualScanner.setIgnorePathInfo(ignorePaths);
                    residualScanner.setCachesMap(cachesMap);
                    residualScanner.setResidualMap(residualMap);
                    jobs.add(residualScanner);
                }

                if((scanFlags & 16) > 0) {
                    RunningAppScanJob runningAppScanJob = new RunningAppScanJob(JunkScanManager.appContext);
                    jobs.add(runningAppScanJob);
                }

                // A finish event also takes jobsLock, so it cannot see a half-built job table
                // while the old scan is torn down and the new jobs are registered. The teardown
                // comes before the new listener is installed, so the interruption reaches the old
                // listener.
                synchronized(JunkScanManager.this.jobsLock) {
                    JunkScanManager.this.beforeScanStart();
                    JunkScanManager.this.scanListener = listener;
                    JunkScanManager.this.activeJobs.clear();
                    Iterator<BaseCacheScanJob> iterator = jobs.iterator();

                    while(iterator.hasNext()) {
                        BaseCacheScanJob job = iterator.next();
                        JunkScanManager.this.activeJobs.put(job.jobType(), job);
                        // Each job is tagged with the new session before it starts.
                        job.setVersion(JunkScanManager.scanSession);
                        job.start();
                    }

                    JunkScanManager.this.afterScanStart();
                }

                Logger.d("junk_clean_jar", "startScan end");
            }
        });
    }
}
