/*
 * Shared base for scan jobs that find cache junk and publish it on the EventBus. Both subclasses
 * shown call super.run() first, which waits for the cleaning rules lock, then scan and report
 * items through sendScanItem. sendScanItem drops items once stopJob has set the stopped flag or
 * when the path matches the installed-cache ignore list. Every posted event carries the version
 * given to setVersion, and ignorePaths and searchPaths come from their setters before the job
 * runs.
 */
package com.lorvono.junk2;

import android.content.Context;
import android.text.TextUtils;

import com.android.apps.cleanrules.CleanRules;
import com.android.apps.cleanrules.Rulesio;
import com.android.apps.cleanrules.rule.CustomFolderRule;
import com.tallalia.resources.ResourceIds;
import com.lorvono.core.bus.EventBus;
import com.lorvono.core.event.ScanItemEvent;
import com.lorvono.core.event.ScanPathEvent;
import com.lorvono.junk.CleanerManager;
import com.c.a.junk.JunkBean;
import com.c.a.task.StartableTask;
import com.ixvoro.clean.util.AppUtils;
import com.ixvoro.clean.util.AppVersions;
import com.ixvoro.clean.util.PathPatterns;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseCacheScanJob extends StartableTask {
    protected int version;
    protected int jobCode;

    /**
     * Set by stopJob; read by sendScanItem, postScannedPath and the scan loops to stop early.
     */
    public AtomicBoolean stopped = new AtomicBoolean(false);
    public Context context;
    public Set<String> ignorePaths = new HashSet<String>();
    public List<String> searchPaths = new ArrayList<String>();

    /**
     * Installed packages keyed by package name, taken from CleanerManager; isAppInstalled checks
     * only the keys.
     */
    public final Map<String, String> installedApps;

    public BaseCacheScanJob(Context ctx) {
        context = ctx;
        jobCode = 0;
        installedApps = CleanerManager.getInstance(context).getInstalledAppMap();
    }

    /**
     * Builds a type-2 bean whose title is the app label put into the junk suffix string with
     * whitespace removed. The size argument only seeds the constructor and is replaced by the
     * measured size. A directory is reported only if its listing has at least one entry, a file
     * only if its size is above zero; an OutOfMemoryError while listing drops the item.
     */
    protected void addCacheJunkFile(File junkFile, String packageLabel,
            String packageName, String category, boolean isCache, boolean isPattern, long size) {
        String appName = "";
        // Falls back to the package's looked-up name, then to the literal "Application".
        if (TextUtils.isEmpty(packageLabel)) {
            packageLabel = AppVersions.getNameByPackage(context, packageName);
            if (TextUtils.isEmpty(packageLabel))
                packageLabel = "Application";
        }
        appName = String.format(context.getString(ResourceIds.string.junk_junk_suffix),
                AppUtils.filter(packageLabel).replaceAll("\\s*", ""));
        JunkBean bean = new JunkBean(2, null, size, packageName,
                isPattern ? 2 : 1, true, category, appName,
                junkFile.getAbsolutePath(), null);
        bean.itemType = 0;
        size = getFolderSize(junkFile);
        bean.size = size;
        if (junkFile.isDirectory()) {
            try {
                File[] junk = junkFile.listFiles();
                if (junk != null && junk.length > 0)
                    sendScanItem(bean);
            } catch (OutOfMemoryError oom) {
            }
        } else if (size > 0) {
            sendScanItem(bean);
        }
    }

    /**
     * Reports the match without any size or emptiness check, with the merged path patterns
     * attached and priority 2; rule.enabled picks 2 or 1 for the constructor argument.
     */
    protected void addCustomFolder(Set<String> pathPatterns, File junkFile, CustomFolderRule rule) {
        JunkBean bean = new JunkBean(10, null, 0, null,
                rule.enabled ? 2 : 1, true,
                null, rule.name, junkFile.getAbsolutePath(), null);

        bean.itemType = 4;
        bean.mergedPaths = pathPatterns;
        bean.size = getFolderSize(junkFile);
        bean.priority = 2;
        sendScanItem(bean);
    }


    /**
     * Files use length(); directories use the Rulesio size query, and any Throwable from it yields
     * 0, as does a null file.
     */
    protected long getFolderSize(File file) {
        long size = 0;
        if (file != null) {
            if (file.isFile())
                size = file.length();
            else {
                try {
                    size = Rulesio.getInstance().sizeofpath(file.getPath());
                } catch (Throwable th) {}
            }
        }
        return size;
    }

    /**
     * A value containing "+" lists alternatives: "a.b+c.d" counts as installed if either trimmed
     * part is a key of installedApps. Null or empty gives false.
     */
    protected boolean isAppInstalled(String pkg) {
        if (!TextUtils.isEmpty(pkg) && pkg.indexOf("+") != -1) {
            String packages[] = pkg.split("\\+");
            if (packages == null)
                return false;

            for (int i = 0; i < packages.length; i++) {
                if (!TextUtils.isEmpty(packages[i]) && installedApps.containsKey(packages[i].trim()))
                    return true;
            }
            return false;
        } else if (!TextUtils.isEmpty(pkg) && installedApps.containsKey(pkg))
            return true;
        else
            return false;

    }

    protected boolean isCommonRulePattern(String path) {
        return PathPatterns.isCommonPattern("com.[0-9a-f]{32}", path);
    }

    /**
     * A null listing or an OutOfMemoryError is treated as empty.
     */
    protected boolean isFolderEmpty(String folderPath) {
        File file = null;
        try {
            file = new File(folderPath);
            File[] files = file.listFiles();
            if (files == null || files.length == 0)
                return true;
            else
                return false;
        } catch (OutOfMemoryError e) {
        }
        return true;
    }

    /**
     * check if current scan item is in ignore list
     */
    protected boolean isIgnoreCache(String path) {
        if (path == null)
            return false;
        // Case-insensitive substring test: any ignore entry contained anywhere in the path hides
        // the item.
        List<String> ignores = CleanRules.getInstalledCacheIgnoreList();
        for (String ignore : ignores) {
            if (path.toLowerCase().contains(ignore.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * check if current scan item is in white list of exclude list
     */
    protected boolean isIgnorePath(String fullpath) {
        return isIgnorePath(fullpath, null);
    }

    /**
     * Without rules this is an exact lookup in ignorePaths. With rules, each pattern holding "<<<"
     * has that marker removed and is compiled as a regex; if it finds a match in the path derived
     * by getAppRootDirFromFullPath, the path is ignored when any ignorePaths entry also matches
     * that regex. Any exception gives false.
     */
    protected boolean isIgnorePath(String fullpath, List<CleanRules.CleanRule> allAppRules) {
        try {
            if (allAppRules == null) {
                if (ignorePaths != null && ignorePaths.contains(fullpath))
                    return true;
            } else {
                if (TextUtils.isEmpty(fullpath))
                    return false;
                
                String relativePath = AppVersions.getAppRootDirFromFullPath(searchPaths, fullpath);
                for (CleanRules.CleanRule rule : allAppRules) {
                    if (!TextUtils.isEmpty(rule.pathPattern) && rule.pathPattern.indexOf("<<<") >= 0) {
                        Pattern p = Pattern.compile(rule.pathPattern.replace("<<<", ""));
                        Matcher m = p.matcher(relativePath);

                        boolean isMatched = m.find();
                        if (isMatched) {
                            for (String ignorePath : ignorePaths) {
                                m = p.matcher(ignorePath);
                                if (m.find())
                                    return true;
                            }
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public int jobType() {
        return jobCode;
    }

    protected void postScanJobFinish() {
    }

    /**
     * Posts the path with this job's version unless the job has been stopped.
     */
    protected void postScannedPath(String path) {
        if (!stopped.get())
            EventBus.getDefault().post(new ScanPathEvent(path, version));
    }

    @Override
    public void run() {
        // Blocks until the CleanRules rules lock is free, so a scan never starts while that
        // lock is held.
        synchronized (CleanRules.getInstance().getRulesLock()) {
            //do nothing here
        }
    }

    protected void sendScanItem(JunkBean bean) {
        if (!stopped.get() && !isIgnoreCache(bean.path)) {
            EventBus.getDefault().post(new ScanItemEvent(bean, version));
        }
    }

    public void setIgnorePathInfo(Set<String> paths) {
        this.ignorePaths = paths;
    }

    public void setSearchPathList(List<String> searchPathList) {
        this.searchPaths = searchPathList;
    }

    public void setVersion(int v) {
        version = v;
    }

    /**
     * Asks Rulesio to stop a size query in progress; any Throwable is swallowed.
     */
    protected void stopAndRelease() {
        try {
            Rulesio.getInstance().stopsize();

        } catch (Throwable th) {}
    }

    /**
     * The flag is set before the size query is stopped, so items found from then on are no longer
     * posted.
     */
    public void stopJob() {
        stopped.set(true);
        stopAndRelease();
    }

}
