/*
 * Scans shared storage for three kinds of junk: folders left by apps that are gone, known cache
 * subfolders inside each app's Android/data folder, and empty folders, log files and temp files.
 * run drives the stages in order. First scanUninstallResidual matches saved uninstall records
 * against cachesMap rules and resolves residualMap path patterns under every search root. Then
 * scanCommonRuleCache checks fixed subfolder names per package, and scanForEmptyFolder walks the
 * roots with a depth and time limit. Both rule maps come in through their setters before run, and
 * run creates the three result sets just before the walk that clears and fills them. Findings go
 * out through sendScanItem or addCacheJunkFile, and scanning checks stopped at many points and
 * returns early once it is set.
 */
package com.lorvono.junk2;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.android.apps.cleanrules.Rulesio;
import com.android.apps.cleanrules.rule.CustomFolderRule;
import com.android.apps.cleanrules.CleanRules.CleanRule;
import com.android.apps.cleanrules.model.ResidualRule;
import com.tallalia.resources.ResourceIds;
import com.lorvono.core.bus.EventDispatcher;
import com.lorvono.core.event.JobFinishedEvent;
import com.lorvono.junk.CleanerManager;
import com.lorvono.core.model.JunkItem;
import com.ixvoro.clean.util.AppVersions;
import com.ixvoro.clean.util.IgnoreFolders;
import com.ixvoro.clean.util.PathPatterns;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Depends on members inherited from BaseCacheScanJob: stopped, searchPaths, installedApps,
 * context, version and the helpers isIgnorePath, isAppInstalled, isFolderEmpty, getFolderSize,
 * postScannedPath, sendScanItem, addCacheJunkFile and addCustomFolder.
 */
public class ResidualScanner extends BaseCacheScanJob {
    /**
     * Paths of childless folders found by the empty-folder walk. It is null until run creates it,
     * and scanForEmptyFolder calls clear() on it, so that method needs run to have set it first.
     */
    Set<String> emptyFolders;
    /**
     * Absolute paths ending in .log, gathered by scanInfoFolderForEmpty and totaled by file length
     * in reportLogFiles.
     */
    Set<String> logFiles;
    /**
     * Absolute paths ending in .temp or .tmp, gathered by scanInfoFolderForEmpty and totaled in
     * reportTempFiles.
     */
    Set<String> tempFiles;
    /**
     * Package name mapped to its clean rules. It starts empty and is replaced by setCachesMap.
     * scanUninstallResidual reads it for saved uninstalled apps, and isSizeSafe treats an empty
     * map as no restriction.
     */
    private Map<String, List<CleanRule>> cachesMap = new HashMap();
    /**
     * Wall-clock milliseconds taken when scanForEmptyFolder starts. scanInfoFolderForEmpty stops
     * descending once more than 30000 ms have passed since this moment.
     */
    long scanStartTime = 0;
    /**
     * Recreated for each matching folder in scanCommonRuleCache just before collectFiles fills it,
     * then passed to addCustomFolder. It is null until the first such folder is found.
     */
    Set<String> fileList;
    /**
     * Keys are paths relative to a search root, possibly holding >>> or <<< markers, each mapped
     * to the rules of apps that may own that path. It starts empty and is replaced by
     * setResidualMap.
     */
    Map<String, List<ResidualRule>> residualMap = new HashMap();

    public ResidualScanner(Context context) {
        super(context);
        // jobCode is passed unchanged in the JobFinishedEvent that postScanJobFinish posts.
        this.jobCode = 4;
    }

    /**
     * Works in two passes. The first pass takes saved uninstall records whose package is absent
     * from installedApps and applies that package's cachesMap rules. The second pass resolves
     * every residualMap key under each search root and reports the matches unless a rule's app is
     * still installed. An exception in the first pass skips straight to the second pass. In the
     * second pass exceptions are caught per key, so one bad key ends only its own remaining roots.
     */
    private void scanUninstallResidual() {
        Map<String, String> savedUninstallMap = new HashMap();
        String savedUninstallInfo;
        String packageName;
        String appName;
        if (this.stopped.get()) {
            return;
        }

        try {
            // The setting holds a JSON array of objects with packageName and appName strings. When
            // the setting is absent, getString returns the default "initial", and parsing is
            // skipped for that value and for an empty one, leaving no saved records.
            savedUninstallInfo = CleanerManager.getInstance(this.context).getGlobalSettingPreference().getString("uninstall_residual_Cache", "initial");
            if (!(TextUtils.isEmpty(savedUninstallInfo) || savedUninstallInfo.equals("initial"))) {
                JSONArray appsArray = new JSONArray(savedUninstallInfo);
                // getJSONObject or getString throws on a missing field, and that throw abandons
                // the whole first pass, including any entries after the bad one.
                for (int i = 0; i < appsArray.length(); i++) {
                    JSONObject appEntry = appsArray.getJSONObject(i);
                    packageName = appEntry.getString("packageName");
                    appName = appEntry.getString("appName");
                    // Only packages missing from installedApps are kept. A repeated packageName
                    // overwrites the earlier appName, so each package is scanned once.
                    if (!this.installedApps.containsKey(packageName)) {
                        savedUninstallMap.put(packageName, appName);
                    }
                }
            }

            for (String pkg : savedUninstallMap.keySet()) {
                if (this.stopped.get()) {
                    return;
                }
                if (!TextUtils.isEmpty(pkg)) {
                    // The map is keyed by the untrimmed name. A name with surrounding spaces is
                    // trimmed here and then finds no value under the trimmed form, so it is
                    // skipped.
                    packageName = pkg.trim();
                    if (savedUninstallMap.get(packageName) != null) {
                        appName = savedUninstallMap.get(packageName);
                        if (this.cachesMap.containsKey(packageName)) {
                            List<CleanRule> rules = this.cachesMap.get(packageName);
                            for (CleanRule rule : rules) {
                                boolean ignore = false;
                                // The rule is dropped entirely when its pattern appended to any
                                // one search root is an ignored path.
                                for (String rootDir : this.searchPaths) {
                                    if (isIgnorePath(rootDir + rule.pathPattern)) {
                                        ignore = true;
                                        break;
                                    }
                                }
                                if (!ignore) {
                                    // A cacheFlag 0 rule is joined to each root as a plain path.
                                    // Other types go to scanForResidualByReg, which does nothing
                                    // unless the path holds "/<<<".
                                    if (rule.cacheFlag == 0) {
                                        postScannedPath(rule.pathPattern);
                                        for (String rootDir : this.searchPaths) {
                                            // rule.pathPattern is appended to rootDir with no separator
                                            // added.
                                            File file = new File(rootDir + rule.pathPattern);
                                            // getFolderSize is called even for a missing path, but
                                            // its result is used only when the file exists.
                                            long fileSize = getFolderSize(file);
                                            if (file.exists()) {
                                                // Each root where the joined path exists yields its
                                                // own item, so one rule can report several folders
                                                // on devices with several roots.
                                                addResidualItem(file, packageName, appName, fileSize);
                                            }
                                        }
                                    } else {
                                        boolean isIgnore = false;
                                        for (String rootDir : this.searchPaths) {
                                            // This check uses the isIgnorePath overload that also
                                            // receives the package's whole rule list, unlike the
                                            // plain check a few lines up.
                                            if (isIgnorePath(rootDir + rule.pathPattern, this.cachesMap.get(packageName))) {
                                                isIgnore = true;
                                                break;
                                            }
                                        }
                                        if (!isIgnore) {
                                            try {
                                                // An exception from one wildcard rule is printed,
                                                // and the loop moves on to the next rule of the same
                                                // package.
                                                scanForResidualByReg(rule, packageName, appName);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Second pass over residualMap. Each key is trimmed before lookup, so a key with
        // surrounding spaces finds no list unless another key equals its trimmed form.
        for (String residual : this.residualMap.keySet()) {
            if (this.stopped.get()) {
                return;
            }
            if (!TextUtils.isEmpty(residual)) {
                packageName = residual.trim();
                if (this.residualMap.get(packageName) != null) {
                    boolean ignore = false;
                    for (String rootDir : this.searchPaths) {
                        // Here the key is appended to the root with no separator, while the
                        // scanning path below inserts File.separator between them.
                        if (isIgnorePath(rootDir + packageName)) {
                            ignore = true;
                            break;
                        }
                    }
                    if (!ignore) {
                        boolean isInstalled = false;
                        for (ResidualRule rule : this.residualMap.get(packageName)) {
                            // A key with at most one >>> tests each rule in turn. The path counts
                            // as owned when the rule's package is installed or its app name is
                            // among installedApps values. A key with two or more >>> breaks on the
                            // first rule, so it is never treated as owned here; ownership is
                            // instead checked for each matched folder below.
                            if (packageName.indexOf(">>>") == -1 || packageName.lastIndexOf(">>>") == packageName.indexOf(">>>")) {
                                if (isAppInstalled(rule.packageName)) {
                                    isInstalled = true;
                                    break;
                                }
                                // The condition reads: appName is not empty and isKnownAppName
                                // accepts it. The name is passed trimmed and lowercased, so only
                                // installedApps values stored in exactly that form match.
                                if (!(TextUtils.isEmpty(rule.appName) || !isKnownAppName(rule.appName.trim().toLowerCase()))) {
                                    isInstalled = true;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (!isInstalled) {
                            try {
                                for (String rootDir : this.searchPaths) {
                                    String path = rootDir + File.separator + packageName;
                                    List<String> filesToCheck = new ArrayList();
                                    // more than one ">>>" marks a regex over the sibling folders of the rule path
                                    if (path.indexOf(">>>") != -1 && packageName.lastIndexOf(">>>") != packageName.indexOf(">>>")) {
                                        // appRootDir is the path before the first >>>, pathRegex
                                        // is the whole path with every >>> removed, and the folder
                                        // listed is appRootDir cut just after its last separator.
                                        // For root /sdcard and key data/pre>>>[0-9]+>>>:
                                        // appRootDir is /sdcard/data/pre, the regex is
                                        // /sdcard/data/pre[0-9]+, and /sdcard/data/ is listed.
                                        // Root and key text enter the regex unescaped, so their
                                        // metacharacters act as regex syntax.
                                        String appInstallDir = path.substring(path.indexOf(">>>")).replace(">>>", "");
                                        String appRootDir = path.substring(0, path.indexOf(">>>"));
                                        String pathRegex = path.replace(">>>", "");
                                        if ((File.separator + packageName).split("/") == null) {
                                            continue;
                                        }
                                        File cacheDir = new File(appRootDir.substring(0, appRootDir.lastIndexOf(File.separator) + 1));
                                        try {
                                            File[] children = cacheDir.listFiles();
                                            if (children == null || children.length == 0) {
                                                continue;
                                            }
                                            for (File file : children) {
                                                if (this.stopped.get()) {
                                                    return;
                                                }
                                                if (!(file == null || !file.exists())) {
                                                    // The regex is compiled again for each child and
                                                    // searched with find, so it may match anywhere
                                                    // inside the child's absolute path rather than the
                                                    // whole path.
                                                    Pattern pattern = Pattern.compile(pathRegex);
                                                    AppVersions.getAppRootDirFromFullPath(this.searchPaths, file.getAbsolutePath());
                                                    if (pattern.matcher(file.getAbsolutePath()).find()) {
                                                        // The text after appRootDir is taken as the owner's
                                                        // package name. In the example above, child
                                                        // /sdcard/data/pre42 gives 42, and only children for
                                                        // which isAppInstalled returns false become
                                                        // candidates.
                                                        appInstallDir = file.getAbsolutePath().substring(appRootDir.length());
                                                        if (!isAppInstalled(appInstallDir)) {
                                                            filesToCheck.add(file.getAbsolutePath());
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (OutOfMemoryError e) {
                                            continue;
                                        }
                                        if (filesToCheck.size() > 0) {
                                            for (String residualPath : filesToCheck) {
                                                File residualFile = new File(residualPath);
                                                if (residualFile.exists()) {
                                                    // postScannedPath receives the pattern path for this
                                                    // root, not the matched folder's path.
                                                    postScannedPath(path);
                                                    long size = getFolderSize(residualFile);
                                                    // Each match is reported with its relative owner
                                                    // name as the package and a fixed string resource as
                                                    // the label, ignoring the rules' own names.
                                                    addResidualItem(residualFile, residualPath.substring(appRootDir.length()), this.context.getResources().getString(ResourceIds.StringIds.junk_mobisystems_residual_files), size);
                                                }
                                            }
                                        }
                                    } else {
                                        // "<<<" marks the path segment that matches any child folder
                                        if (path.indexOf("<<<") != -1) {
                                            // The <<< marker must follow a '/'. If it does not,
                                            // indexOf returns -1, substring throws, and the catch
                                            // around the root loop ends scanning for this key on
                                            // all remaining roots.
                                            String appRootDir = path.substring(0, path.indexOf("/<<<"));
                                            // The key is prefixed with File.separator but split on
                                            // '/', so the array starts with an empty element that
                                            // the builders below skip.
                                            String[] appPaths = (File.separator + packageName).split("/");
                                            if (appPaths == null) {
                                                continue;
                                            }
                                            File appRootFile = new File(appRootDir);
                                            try {
                                                File[] files = appRootFile.listFiles();
                                                if (files == null || files.length == 0) {
                                                    continue;
                                                }
                                                for (File file : files) {
                                                    if (this.stopped.get()) {
                                                        return;
                                                    }
                                                    if (!(file == null || !file.exists())) {
                                                        // The prefix regex is searched in installPath, which
                                                        // AppVersions derives from the child's absolute path
                                                        // and search roots, not in the raw path.
                                                        String installPath = AppVersions.getAppRootDirFromFullPath(this.searchPaths, file.getAbsolutePath());
                                                        StringBuilder sb = new StringBuilder();
                                                        // Segments are appended up to and including the
                                                        // first one that starts with <<<. Removing the
                                                        // marker then leaves a regex for the path down to
                                                        // the wildcard folder.
                                                        for (int i = 0; i < appPaths.length; i++) {
                                                            if (this.stopped.get()) {
                                                                return;
                                                            }
                                                            if (!TextUtils.isEmpty(appPaths[i])) {
                                                                sb.append("/" + appPaths[i]);
                                                            }
                                                            if (appPaths[i].startsWith("<<<")) {
                                                                break;
                                                            }
                                                        }
                                                        if (Pattern.compile(sb.toString().replace("<<<", "")).matcher(installPath).find()) {
                                                            sb = new StringBuilder();
                                                            String[] paths = new String[appPaths.length];
                                                            for (int i = 0; i < appPaths.length; i++) {
                                                                if (this.stopped.get()) {
                                                                    return;
                                                                }
                                                                if (TextUtils.isEmpty(appPaths[i]) || !appPaths[i].startsWith("<<<")) {
                                                                    paths[i] = appPaths[i];
                                                                } else {
                                                                    paths[i] = file.getName();
                                                                }
                                                            }
                                                            for (String segment : paths) {
                                                                if (!TextUtils.isEmpty(segment)) {
                                                                    sb.append("/" + segment);
                                                                }
                                                            }
                                                            // The candidate may not exist. The existence check
                                                            // happens when the collected list is reported below.
                                                            filesToCheck.add(rootDir + sb.toString());
                                                        }
                                                    }
                                                }
                                            } catch (OutOfMemoryError e) {
                                                continue;
                                            }
                                        }
                                        // Each existing candidate is reported with the package and
                                        // app name of the first non-null rule, and hasInstalledApp
                                        // can still suppress it. The continue after the loop skips
                                        // the literal-path check for this root.
                                        if (filesToCheck.size() > 0) {
                                            for (String residualPath : filesToCheck) {
                                                File residualFile = new File(residualPath);
                                                if (residualFile.exists()) {
                                                    postScannedPath(path);
                                                    long size = getFolderSize(residualFile);
                                                    for (ResidualRule rule : this.residualMap.get(packageName)) {
                                                        if (rule == null) {
                                                            continue;
                                                        }
                                                        // hasInstalledApp receives the key, not the matched
                                                        // folder, so it gives the same answer for every
                                                        // candidate of this key.
                                                        if (!hasInstalledApp(packageName)) {
                                                            addResidualItem(residualFile, rule.packageName, rule.appName, size);
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                            continue;
                                        }
                                        // Reached when nothing was collected. The key, with any
                                        // markers still in it, is then checked as a literal path
                                        // under this root. A <<< folder whose listing was empty or
                                        // unreadable has already moved on to the next root and
                                        // never gets here.
                                        File residualFile = new File(path);
                                        if (residualFile.exists()) {
                                            postScannedPath(path);
                                            long size = getFolderSize(residualFile);
                                            for (ResidualRule rule : this.residualMap.get(packageName)) {
                                                if (rule == null) {
                                                    continue;
                                                }
                                                if (!hasInstalledApp(packageName)) {
                                                    addResidualItem(residualFile, rule.packageName, rule.appName, size);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Depth-first walk that adds every file, and each directory after its contents, to fileList. A
     * missing path adds nothing. A stop request returns at entry and leaves a partial list. If
     * listing throws OutOfMemoryError, that directory itself is not added.
     */
    private void collectFiles(File parentFile) {
        if (this.stopped.get()) {
            return;
        }
        if (parentFile.exists()) {
            if (parentFile.isFile()) {
                this.fileList.add(parentFile.getAbsolutePath());
                return;
            }
            try {
                File[] files = parentFile.listFiles();
                if (!(files == null || files.length <= 0)) {
                    for (int i = 0; i < files.length; i++) {
                        collectFiles(files[i]);
                    }
                }
                this.fileList.add(parentFile.getAbsolutePath());
            } catch (OutOfMemoryError e) {
            }
        }
    }

    private void addResidualItem(File file, String packageName, String label, long size) {
        // Wraps the file's path, its size, the package and the label in a JunkItem and hands it to
        // sendScanItem. The label fills both name fields, and the remaining constructor values are
        // fixed.
        sendScanItem(new JunkItem(5, null, size, packageName, 2, true, label, label, file.getPath(), null));
    }

    /**
     * Sends one grouped item for all empty folders. pathSet holds this same set, which
     * scanForEmptyFolder clears when it starts.
     */
    private void reportEmptyFolders(Set<String> list) {
        long size = 0;
        JunkItem item = new JunkItem(10, null, 0, null, 2, true, null, null, null, null);
        item.itemType = 2;
        item.pathSet = list;
        item.appName = this.context.getResources().getString(ResourceIds.StringIds.junk_empty_folder);
        // The size is the sum of getFolderSize over the listed folders that still exist. Folders
        // removed since the walk add nothing but stay in the set.
        for (String path : list) {
            File currentFile = new File(path);
            if (currentFile.exists()) {
                size += getFolderSize(currentFile);
            }
        }
        item.size = size;
        item.priority = 2;
        sendScanItem(item);
    }

    /**
     * Only searchingStr is lowercased before searching it for str, so str must already be
     * lowercase. The single call passes a lowercase literal as str and the path as searchingStr.
     */
    private boolean containsIgnoreCase(String str, String searchingStr) {
        return searchingStr.toLowerCase().indexOf(str) != -1;
    }

    /**
     * Returns true when some residualMap key that PathPatterns.isChildDir relates to
     * cacheFolderPath has a rule whose package isAppInstalled reports as present. Every key is
     * visited, so the cost grows with the map. Exceptions are printed and give false.
     */
    private boolean hasInstalledApp(String cacheFolderPath) {
        try {
            for (String appDir : this.residualMap.keySet()) {
                if (PathPatterns.isChildDir(cacheFolderPath, appDir)) {
                    for (ResidualRule residualRule : this.residualMap.get(appDir)) {
                        if (isAppInstalled(residualRule.packageName)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false when the whole cache folder should be left alone. That happens for one
     * hard-coded package, or when a cachesMap rule whose pattern contains unityCachePath (ignoring
     * case) points at an existing directory whose Rulesio size exceeds 4096. The empty-map check
     * runs first, so with no rules even the hard-coded package passes.
     */
    private boolean isSizeSafe(String packageName, String unityCachePath, String rootDir) {
        if (this.cachesMap.size() == 0) {
            return true;
        }
        if (packageName.toLowerCase().equals("com.ea.game.simcitymobile_row")) {
            return false;
        }
        if (this.cachesMap.containsKey(packageName)) {
            List<CleanRule> pathsList = this.cachesMap.get(packageName);
            for (CleanRule rule : pathsList) {
                String path = rule.pathPattern;
                if (path.toLowerCase().contains(unityCachePath.toLowerCase())) {
                    // Root and rule pattern are joined with no separator. Example: pattern
                    // /Android/data/com.x/cache/data contains android/data/com.x/cache, so root +
                    // that pattern is measured.
                    File file = new File(rootDir + path);
                    if (file.exists() && file.isDirectory()) {
                        long shaderSize;
                        try {
                            // Any Throwable from the size read counts as size 0, which lets the
                            // check pass.
                            shaderSize = Rulesio.getInstance().sizeofpath(file.getAbsolutePath());
                        } catch (Throwable t) {
                            shaderSize = 0;
                        }
                        if (shaderSize > 4096) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns true when the folder matches appPattern and was reported, so the caller skips every
     * other check for it. An installed owner gets a cache item labeled cacheLabel; otherwise a
     * residual item labeled residualLabel is sent. Any exception yields false.
     */
    private boolean scanCommonPatternFolder(String packName, String cacheFolder, String appPattern, String cacheLabel, String residualLabel) {
        try {
            if (PathPatterns.isCommonPattern(appPattern, packName)) {
                File cacheFile = new File(cacheFolder + File.separator + packName);
                // Only a non-empty directory that is not ignored counts. Anything else returns
                // false so the caller runs its regular checks on the folder.
                if (cacheFile.exists() && cacheFile.isDirectory() && !isFolderEmpty(cacheFile.getAbsolutePath()) && !isIgnorePath(cacheFile.getAbsolutePath())) {
                    // strip the "-ext" suffix to get the game's package name
                    String tencentGamePackName = packName.substring(0, packName.length() - 4);
                    // Ownership is checked with installedApps.containsKey rather than
                    // isAppInstalled. substring drops the last four characters whatever they are,
                    // so a 20-character name keeps its first 16.
                    if (this.installedApps.containsKey(tencentGamePackName)) {
                        addCacheJunkFile(cacheFile, "", tencentGamePackName, cacheLabel, false, true, 0);
                    } else {
                        postScannedPath(cacheFile.getAbsolutePath());
                        addResidualItem(cacheFile, residualLabel, residualLabel, getFolderSize(cacheFile));
                    }
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Totals File.length() of each path that still exists. Paths gone since the walk add nothing
     * but stay in cachePaths.
     */
    private void reportLogFiles(Set<String> list) {
        long size = 0;
        JunkItem item = new JunkItem(10, null, 0, null, 2, true, null, null, null, null);
        item.itemType = 5;
        item.cachePaths = list;
        item.appName = this.context.getResources().getString(ResourceIds.StringIds.junk_logFiles);
        for (String path : list) {
            File currentFile = new File(path);
            if (currentFile.exists()) {
                // These entries are files, so each contributes its own length instead of a
                // recursive folder size.
                size += currentFile.length();
            }
        }
        item.size = size;
        item.priority = 2;
        sendScanItem(item);
    }

    private boolean isKnownAppName(String appName) {
        // containsValue compares against every installedApps value with an exact, case-sensitive
        // match.
        return !TextUtils.isEmpty(appName) && this.installedApps.containsValue(appName);
    }

    /**
     * Unlike the other grouped reports, nothing is sent when the list is null or empty, or when
     * the folders in it that still exist total zero.
     */
    private void reportUnityFolders(Set<String> list) {
        if (list != null && list.size() != 0) {
            long size = 0;
            JunkItem item = new JunkItem(10, null, 0, null, 2, true, null, null, null, null);
            item.itemType = 2;
            item.pathSet = list;
            item.appName = this.context.getResources().getString(ResourceIds.StringIds.junk_unity_3d_folder);
            for (String path : list) {
                File currentFile = new File(path);
                if (currentFile.exists()) {
                    size += getFolderSize(currentFile);
                }
            }
            item.size = size;
            item.priority = 2;
            if (size > 0) {
                sendScanItem(item);
            }
        }
    }

    private boolean isTabTaleApp(String packName) {
        // PathPatterns.isCommonPattern tests the name against the fixed prefix regex.
        // scanCommonRuleCache uses this to decide whether to check two extra files/ subfolders.
        return PathPatterns.isCommonPattern("com.tabtale(.*)", packName);
    }

    /**
     * Groups whole cache folders of installed apps, totaling the folder size of each listed path
     * that exists.
     */
    private void reportSystemCache(Set<String> list) {
        long size = 0;
        JunkItem item = new JunkItem(2, null, 0, null, 2, true, null, null, null, null);
        item.itemType = 7;
        item.sdcardPaths = list;
        item.appName = this.context.getResources().getString(ResourceIds.StringIds.junk_system_cache);
        for (String path : list) {
            File currentFile = new File(path);
            if (currentFile.exists()) {
                size += getFolderSize(currentFile);
            }
        }
        item.size = size;
        item.priority = 2;
        sendScanItem(item);
    }

    private void reportTempFiles(Set<String> list) {
        // The set object itself goes into residuePaths, and the size is the sum of the lengths of
        // the listed files that still exist.
        JunkItem item = new JunkItem(10, null, 0, null, 2, true, null, null, null, null);
        item.itemType = 6;
        item.residuePaths = list;
        item.appName = this.context.getResources().getString(ResourceIds.StringIds.junk_tempFiles);
        long size = 0;
        for (String path : list) {
            File currentFile = new File(path);
            if (currentFile.exists()) {
                size += currentFile.length();
            }
        }
        item.size = size;
        item.priority = 2;
        sendScanItem(item);
    }

    /**
     * Counts the path pieces left after removing the first search root found in the path. Because
     * of the leading separator, the root itself gives 1 and root/a/b gives 3. A path under no root
     * keeps its full length, so /x/y gives 3. A null or missing file, or any exception, gives 0.
     */
    protected int getScanEmptyFolderLayer(File file) {
        int layer = 0;
        if (file != null) {
            try {
                if (file.exists()) {
                    String path = file.getAbsolutePath();
                    if (this.searchPaths != null) {
                        for (String searchPath : this.searchPaths) {
                            // indexOf is used rather than startsWith, so the root's length is cut
                            // from the front wherever the root text occurs.
                            if (path.indexOf(searchPath) != -1) {
                                path = path.substring(searchPath.length());
                                break;
                            }
                        }
                    }
                    // split takes a regex; with '/' as the separator this is a plain split, and
                    // trailing empty pieces are dropped.
                    String[] paths = path.split(File.separator);
                    if (paths != null) {
                        layer = paths.length;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return layer;
    }

    @Override
    protected void postScanJobFinish() {
        // Posts on the default dispatcher with this job's code and the inherited version.
        EventDispatcher.getDefault().post(new JobFinishedEvent(this.jobCode, this.version));
    }

    @Override
    public void run() {
        // super.run() comes first. The uninstall and common-rule stages run outside any catch
        // here, while the empty-folder stage is wrapped so that its failure still reaches
        // postScanJobFinish.
        super.run();
        scanUninstallResidual();
        scanCommonRuleCache();
        try {
            // The sets are created fresh just before scanForEmptyFolder. It clears and fills them,
            // and the report methods put these same objects into the items they send.
            this.emptyFolders = new HashSet();
            this.logFiles = new HashSet();
            this.tempFiles = new HashSet();
            scanForEmptyFolder();
        } catch (Exception e) {
        }
        postScanJobFinish();
    }

    /**
     * For each search root, treats every folder directly under Android/data as a package name.
     * Matched cache subfolders of installed packages go to addCacheJunkFile one by one. For absent
     * packages they gather in unityFolderList, and installed apps' whole cache folders gather in
     * systemCacheList. Each list is sent once as a grouped item after all roots. For most checked
     * subfolders, an ignored path ends the remaining checks for that package through continue.
     */
    protected void scanCommonRuleCache() {
        Set<String> unityFolderList = new HashSet();
        Set<String> systemCacheList = new HashSet();
        for (String rootDir : this.searchPaths) {
            // File.separator comes before the literal "Android/data", which has '/' inside it.
            String cacheDir = rootDir + File.separator + "Android/data";
            File androidDataDir = new File(cacheDir);
            if (!androidDataDir.exists()) {
                continue;
            }
            File[] cacheFolders;
            try {
                cacheFolders = androidDataDir.listFiles();
            } catch (OutOfMemoryError e) {
                continue;
            }
            // an empty or unreadable Android/data moves on to the next root
            if (cacheFolders == null || cacheFolders.length == 0) {
                continue;
            }
            for (File file : cacheFolders) {
                if (this.stopped.get()) {
                    return;
                }
                if (file == null || !file.exists()) {
                    continue;
                }
                String packName = file.getName();
                // The two -ext patterns are tried in order. An empty name, or either pattern
                // reporting the folder, skips every other check for it.
                if (TextUtils.isEmpty(packName)
                        || scanCommonPatternFolder(packName, cacheDir, "^com.tencent(.*)-ext", this.context.getString(ResourceIds.StringIds.junk_tencent_game_cache), this.context.getString(ResourceIds.StringIds.junk_tencent_game_residual))
                        || scanCommonPatternFolder(packName, cacheDir, "com.qqgame(.*)-ext", this.context.getString(ResourceIds.StringIds.junk_tencent_game_cache), this.context.getString(ResourceIds.StringIds.junk_qq_game_residual))) {
                    continue;
                }
                // A folder that matches the common-rule pattern and whose package is absent is
                // walked into a fresh fileList and handed to addCustomFolder. The checks below
                // still run for the same folder.
                if (isCommonRulePattern(packName) && !isAppInstalled(packName)) {
                    File commonRuleDir = new File(cacheDir + File.separator + packName);
                    if (commonRuleDir.exists()) {
                        if (isIgnorePath(commonRuleDir.getAbsolutePath())) {
                            continue;
                        }
                        if (!isFolderEmpty(commonRuleDir.getAbsolutePath())) {
                            this.fileList = new HashSet();
                            postScannedPath(packName);
                            collectFiles(commonRuleDir);
                            addCustomFolder(this.fileList, commonRuleDir, new CustomFolderRule(commonRuleDir.getAbsolutePath(), this.context.getString(ResourceIds.StringIds.junk_useless_game_cache)));
                        }
                    }
                }
                // isNoOtherCache starts as whether the shader cache folder is empty, or true when
                // that folder is absent. Each later cache subfolder that exists with content sets
                // it false, which keeps the whole cache folder from being taken below.
                boolean isNoOtherCache;
                File unityShaderCache = new File(cacheDir + File.separator + packName + "/cache/UnityShaderCache");
                if (unityShaderCache.exists()) {
                    if (isIgnorePath(unityShaderCache.getAbsolutePath())) {
                        continue;
                    }
                    isNoOtherCache = isFolderEmpty(unityShaderCache.getAbsolutePath());
                    // Installed owners get a per-app item, and otherwise the path joins the
                    // grouped list. The same split repeats for each fixed subfolder below.
                    if (isAppInstalled(packName)) {
                        addCacheJunkFile(unityShaderCache, "", packName, this.context.getString(ResourceIds.StringIds.junk_cache_name), false, true, 0);
                    } else {
                        unityFolderList.add(unityShaderCache.getAbsolutePath());
                    }
                } else {
                    isNoOtherCache = true;
                }
                // An image directory under cache/__chartboost counts as other cache content when
                // it is not empty.
                File chartBoostFile = new File(cacheDir + File.separator + packName + "/cache/__chartboost/CBImagesDirectory");
                if (chartBoostFile.exists()) {
                    if (isIgnorePath(chartBoostFile.getAbsolutePath())) {
                        continue;
                    }
                    if (!isFolderEmpty(chartBoostFile.getAbsolutePath())) {
                        isNoOtherCache = false;
                    }
                    if (isAppInstalled(packName)) {
                        addCacheJunkFile(chartBoostFile, "", packName, this.context.getString(ResourceIds.StringIds.junk_image_cache_name), false, true, 0);
                    } else {
                        unityFolderList.add(chartBoostFile.getAbsolutePath());
                    }
                }
                // The video directory beside it follows the same rule, reusing the same variable.
                chartBoostFile = new File(cacheDir + File.separator + packName + "/cache/__chartboost/CBVideoDirectory");
                if (chartBoostFile.exists()) {
                    if (isIgnorePath(chartBoostFile.getAbsolutePath())) {
                        continue;
                    }
                    if (!isFolderEmpty(chartBoostFile.getAbsolutePath())) {
                        isNoOtherCache = false;
                    }
                    if (isAppInstalled(packName)) {
                        addCacheJunkFile(chartBoostFile, "", packName, this.context.getString(ResourceIds.StringIds.junk_video_cache_name), false, true, 0);
                    } else {
                        unityFolderList.add(chartBoostFile.getAbsolutePath());
                    }
                }
                File uilFile = new File(cacheDir + File.separator + packName + "/cache/uil-images");
                if (uilFile.exists()) {
                    if (isIgnorePath(uilFile.getAbsolutePath())) {
                        continue;
                    }
                    if (!isFolderEmpty(uilFile.getAbsolutePath())) {
                        isNoOtherCache = false;
                    }
                    if (isAppInstalled(packName)) {
                        addCacheJunkFile(uilFile, "", packName, this.context.getString(ResourceIds.StringIds.junk_image_cache_name), false, true, 0);
                    } else {
                        unityFolderList.add(uilFile.getAbsolutePath());
                    }
                }
                File qmiPluginsFile = new File(cacheDir + File.separator + packName + "/cache/qmi-plugins");
                if (qmiPluginsFile.exists()) {
                    if (isIgnorePath(qmiPluginsFile.getAbsolutePath())) {
                        continue;
                    }
                    if (!isFolderEmpty(qmiPluginsFile.getAbsolutePath())) {
                        isNoOtherCache = false;
                    }
                    if (isAppInstalled(packName)) {
                        addCacheJunkFile(qmiPluginsFile, "", packName, this.context.getString(ResourceIds.StringIds.junk_cache_name), false, true, 0);
                    } else {
                        unityFolderList.add(qmiPluginsFile.getAbsolutePath());
                    }
                }
                File vungleFile = new File(cacheDir + File.separator + packName + "/cache/.vungle");
                if (vungleFile.exists()) {
                    if (isIgnorePath(vungleFile.getAbsolutePath())) {
                        continue;
                    }
                    if (!isFolderEmpty(vungleFile.getAbsolutePath())) {
                        isNoOtherCache = false;
                    }
                    if (isAppInstalled(packName)) {
                        addCacheJunkFile(vungleFile, "", packName, this.context.getString(ResourceIds.StringIds.junk_cache_name), false, true, 0);
                    } else {
                        unityFolderList.add(vungleFile.getAbsolutePath());
                    }
                }
                File vCacheFile = new File(cacheDir + File.separator + packName + "/cache/.VungleCacheDir");
                if (vCacheFile.exists()) {
                    if (isIgnorePath(vCacheFile.getAbsolutePath())) {
                        continue;
                    }
                    if (!isFolderEmpty(vCacheFile.getAbsolutePath())) {
                        isNoOtherCache = false;
                    }
                    if (isAppInstalled(packName)) {
                        addCacheJunkFile(vCacheFile, "", packName, this.context.getString(ResourceIds.StringIds.junk_cache_name), false, true, 0);
                    } else {
                        unityFolderList.add(vCacheFile.getAbsolutePath());
                    }
                }
                // the whole cache folder only counts when no known sub-cache holds data
                if (isNoOtherCache && isSizeSafe(packName, "Android/data" + File.separator + packName + "/cache", rootDir)) {
                    File cacheFile = new File(cacheDir + File.separator + packName + "/cache");
                    if (cacheFile.exists()) {
                        if (isIgnorePath(cacheFile.getAbsolutePath())) {
                            continue;
                        }
                        // When SDK_INT is above 22, an installed app's cache goes to
                        // systemCacheList unless its package is in
                        // PathPatterns.getUndeleteSystemCache. At 22 or below only an absent app's
                        // cache is taken, into the grouped list.
                        if (Build.VERSION.SDK_INT > 22) {
                            if (isAppInstalled(packName)) {
                                if (!PathPatterns.getUndeleteSystemCache().contains(packName)) {
                                    systemCacheList.add(cacheFile.getAbsolutePath());
                                }
                            } else {
                                unityFolderList.add(cacheFile.getAbsolutePath());
                            }
                        } else if (!isAppInstalled(packName)) {
                            unityFolderList.add(cacheFile.getAbsolutePath());
                        }
                    }
                }
                boolean hasFilesCache;
                // For packages matching the common cache pattern, a non-empty files folder sets
                // hasFilesCache. That suppresses the narrower files/ subfolder checks below, which
                // would fall inside it. An empty files folder is still reported but leaves those
                // checks on.
                if (PathPatterns.isCommonCachePattern(packName)) {
                    File filesFile = new File(cacheDir + File.separator + packName + "/files");
                    if (filesFile.exists()) {
                        if (isIgnorePath(filesFile.getAbsolutePath())) {
                            continue;
                        }
                        hasFilesCache = !isFolderEmpty(filesFile.getAbsolutePath());
                        if (isAppInstalled(packName)) {
                            addCacheJunkFile(filesFile, "", packName, this.context.getString(ResourceIds.StringIds.junk_cache_name), false, true, 0);
                        } else {
                            unityFolderList.add(filesFile.getAbsolutePath());
                        }
                    } else {
                        hasFilesCache = false;
                    }
                } else {
                    hasFilesCache = false;
                }
                if (!hasFilesCache) {
                    // The repository and bundle folders under files/ are checked only for packages
                    // that pass the fixed-prefix test.
                    if (isTabTaleApp(packName)) {
                        File tabTaleRepositoryFile = new File(cacheDir + File.separator + packName + "/files/repository");
                        if (tabTaleRepositoryFile.exists()) {
                            if (isIgnorePath(tabTaleRepositoryFile.getAbsolutePath())) {
                                continue;
                            }
                            if (isAppInstalled(packName)) {
                                addCacheJunkFile(tabTaleRepositoryFile, "", packName, this.context.getString(ResourceIds.StringIds.junk_cache_name), false, true, 0);
                            } else {
                                unityFolderList.add(tabTaleRepositoryFile.getAbsolutePath());
                            }
                        }
                        tabTaleRepositoryFile = new File(cacheDir + File.separator + packName + "/files/bundle");
                        if (tabTaleRepositoryFile.exists()) {
                            if (isIgnorePath(tabTaleRepositoryFile.getAbsolutePath())) {
                                continue;
                            }
                            if (isAppInstalled(packName)) {
                                addCacheJunkFile(tabTaleRepositoryFile, "", packName, this.context.getString(ResourceIds.StringIds.junk_cache_name), false, true, 0);
                            } else {
                                unityFolderList.add(tabTaleRepositoryFile.getAbsolutePath());
                            }
                        }
                    }
                    File filesShaderFile = new File(cacheDir + File.separator + packName + "/files/shader");
                    if (filesShaderFile.exists()) {
                        if (isIgnorePath(filesShaderFile.getAbsolutePath())) {
                            continue;
                        }
                        if (isAppInstalled(packName)) {
                            addCacheJunkFile(filesShaderFile, "", packName, this.context.getString(ResourceIds.StringIds.junk_game_cache), false, true, 0);
                        } else {
                            unityFolderList.add(filesShaderFile.getAbsolutePath());
                        }
                    }
                    File yumeAndroidFile = new File(cacheDir + File.separator + packName + "/files/yume_android_sdk");
                    if (yumeAndroidFile.exists()) {
                        if (isIgnorePath(yumeAndroidFile.getAbsolutePath())) {
                            continue;
                        }
                        if (isAppInstalled(packName)) {
                            addCacheJunkFile(yumeAndroidFile, "", packName, this.context.getString(ResourceIds.StringIds.junk_cache_name), false, true, 0);
                        } else {
                            unityFolderList.add(yumeAndroidFile.getAbsolutePath());
                        }
                    }
                    File filesVungleFile = new File(cacheDir + File.separator + packName + "/files/.vungle");
                    if (filesVungleFile.exists()) {
                        if (isIgnorePath(filesVungleFile.getAbsolutePath())) {
                            continue;
                        }
                        if (isAppInstalled(packName)) {
                            addCacheJunkFile(filesVungleFile, "", packName, this.context.getString(ResourceIds.StringIds.junk_cache_name), false, true, 0);
                        } else {
                            unityFolderList.add(filesVungleFile.getAbsolutePath());
                        }
                    }
                    File unityCacheFile = new File(cacheDir + File.separator + packName + "/files/unitycache/temp");
                    if (unityCacheFile.exists()) {
                        if (isIgnorePath(unityCacheFile.getAbsolutePath())) {
                            continue;
                        }
                        if (isAppInstalled(packName)) {
                            addCacheJunkFile(unityCacheFile, "", packName, this.context.getString(ResourceIds.StringIds.junk_cache_name), false, true, 0);
                        } else {
                            unityFolderList.add(unityCacheFile.getAbsolutePath());
                        }
                    }
                    File alFile = new File(cacheDir + File.separator + packName + "/files/al");
                    if (alFile.exists()) {
                        // never report this app's own folder
                        if (packName != null) {
                            try {
                                if (packName.equalsIgnoreCase(this.context.getPackageName())) {
                                    continue;
                                }
                            } catch (Exception ex) {
                            }
                        }
                        // Reached only for other packages. For this app's own folder the continue
                        // above also skips the testdata and debug checks.
                        if (isIgnorePath(alFile.getAbsolutePath())) {
                            continue;
                        }
                        if (isAppInstalled(packName)) {
                            addCacheJunkFile(alFile, "", packName, this.context.getString(ResourceIds.StringIds.junk_image_cache_name), false, true, 0);
                        } else {
                            unityFolderList.add(alFile.getAbsolutePath());
                        }
                    }
                    File miPushFile = new File(cacheDir + File.separator + packName + "/files/MiPushLog");
                    if (miPushFile.exists()) {
                        if (isIgnorePath(miPushFile.getAbsolutePath())) {
                            continue;
                        }
                        if (isAppInstalled(packName)) {
                            addCacheJunkFile(miPushFile, "", packName, this.context.getString(ResourceIds.StringIds.junk_mi_log_cache), false, true, 0);
                        } else {
                            unityFolderList.add(miPushFile.getAbsolutePath());
                        }
                    }
                    // A non-empty files/cache for packages matching this second PathPatterns test
                    // sets hasFilesCache, so the two nested files/cache paths after it are
                    // skipped.
                    if (PathPatterns.isMobiCommonCachePattern(packName)) {
                        File mobiCommonCacheFile = new File(cacheDir + File.separator + packName + "/files/cache");
                        if (mobiCommonCacheFile.exists()) {
                            if (isIgnorePath(mobiCommonCacheFile.getAbsolutePath())) {
                                continue;
                            }
                            if (!isFolderEmpty(mobiCommonCacheFile.getAbsolutePath())) {
                                hasFilesCache = true;
                            }
                            if (isAppInstalled(packName)) {
                                addCacheJunkFile(mobiCommonCacheFile, "", packName, this.context.getString(ResourceIds.StringIds.junk_cache_name), false, true, 0);
                            } else {
                                unityFolderList.add(mobiCommonCacheFile.getAbsolutePath());
                            }
                        }
                    }
                    File fcachesFile = new File(cacheDir + File.separator + packName + "/files/cache/.fcaches");
                    // This nested path is taken only when neither the whole files folder nor
                    // files/cache was found with content.
                    if (fcachesFile.exists() && !hasFilesCache) {
                        if (isIgnorePath(fcachesFile.getAbsolutePath())) {
                            continue;
                        }
                        if (isAppInstalled(packName)) {
                            addCacheJunkFile(fcachesFile, "", packName, this.context.getString(ResourceIds.StringIds.junk_cache_name), false, true, 0);
                        } else {
                            unityFolderList.add(fcachesFile.getAbsolutePath());
                        }
                    }
                    File chartboostImagesFile = new File(cacheDir + File.separator + packName + "/files/cache/__chartboost/images");
                    if (chartboostImagesFile.exists() && !hasFilesCache) {
                        if (isIgnorePath(chartboostImagesFile.getAbsolutePath())) {
                            continue;
                        }
                        if (isAppInstalled(packName)) {
                            addCacheJunkFile(chartboostImagesFile, "", packName, this.context.getString(ResourceIds.StringIds.junk_image_cache_name), false, true, 0);
                        } else {
                            unityFolderList.add(chartboostImagesFile.getAbsolutePath());
                        }
                    }
                }
                // testdata and debug are checked for every package, whatever hasFilesCache holds.
                File testDataFile = new File(cacheDir + File.separator + packName + "/testdata");
                if (testDataFile.exists()) {
                    if (isIgnorePath(testDataFile.getAbsolutePath())) {
                        continue;
                    }
                    if (isAppInstalled(packName)) {
                        addCacheJunkFile(testDataFile, "", packName, this.context.getString(ResourceIds.StringIds.junk_test_data_cache), false, true, 0);
                    } else {
                        unityFolderList.add(testDataFile.getAbsolutePath());
                    }
                }
                File debugFile = new File(cacheDir + File.separator + packName + "/debug");
                // An ignored debug folder is only skipped; unlike the checks above, it does not
                // end the package.
                if (debugFile.exists() && !isIgnorePath(debugFile.getAbsolutePath())) {
                    if (isAppInstalled(packName)) {
                        addCacheJunkFile(debugFile, "", packName, this.context.getString(ResourceIds.StringIds.junk_debug_cache), false, true, 0);
                    } else {
                        unityFolderList.add(debugFile.getAbsolutePath());
                    }
                }
            }
        }
        // The grouped items are sent only after every root has been scanned, and only when
        // non-empty. A stop request returns earlier, so nothing gathered for the groups is sent.
        if (unityFolderList.size() > 0) {
            reportUnityFolders(unityFolderList);
        }
        if (systemCacheList.size() > 0) {
            reportSystemCache(systemCacheList);
        }
    }

    /**
     * Starts the time budget and empties the three sets. It then scans the external storage
     * directory plus every search path, and the set drops duplicates. A start folder that is
     * empty-named, ignored, not a directory, or whose path contains android/data in any case is
     * skipped. Each non-empty result set is reported once at the end.
     */
    protected void scanForEmptyFolder() {
        this.scanStartTime = System.currentTimeMillis();
        this.emptyFolders.clear();
        this.logFiles.clear();
        this.tempFiles.clear();
        Set<String> folders = new HashSet();
        folders.add(Environment.getExternalStorageDirectory().getPath());
        if (this.searchPaths != null) {
            for (String searchPath : this.searchPaths) {
                folders.add(searchPath);
            }
        }
        for (String path : folders) {
            if (this.stopped.get()) {
                return;
            }
            if (!TextUtils.isEmpty(path) && !isIgnorePath(path) && path.toLowerCase().indexOf("android/data") == -1) {
                File dir = new File(path);
                if (!dir.exists() || !dir.isDirectory()) {
                    continue;
                }
                try {
                    // A null listing, as for an unreadable folder, counts as empty, so the start
                    // folder itself is recorded as an empty folder.
                    if (dir.listFiles() != null && dir.listFiles().length != 0) {
                        scanInfoFolderForEmpty(dir);
                        continue;
                    }
                    postScannedPath(path);
                    this.emptyFolders.add(path);
                } catch (OutOfMemoryError e) {
                }
            }
        }
        if (this.emptyFolders.size() > 0) {
            reportEmptyFolders(this.emptyFolders);
        }
        if (this.logFiles.size() > 0) {
            reportLogFiles(this.logFiles);
        }
        if (this.tempFiles.size() > 0) {
            reportTempFiles(this.tempFiles);
        }
    }

    protected void scanForResidualByReg(CleanRule rule, String packageName, String appName) {
        String path;
        if (this.stopped.get()) {
            return;
        }
        String wildcardPath = rule.pathPattern;
        if (wildcardPath.indexOf("/<<<") == -1) {
            return;
        }
        String appPrefix = wildcardPath.substring(0, wildcardPath.indexOf("/<<<"));
        // When the pattern starts with '/', splitting on '/' gives an empty first element, which
        // the builders below skip.
        String[] appPaths = wildcardPath.split("/");
        if (appPaths == null) {
            return;
        }
        for (String rootDir : this.searchPaths) {
            if (this.stopped.get()) {
                return;
            }
            // Root and prefix are joined with no separator, so a pattern without a leading '/'
            // fuses with the root's last segment.
            path = rootDir + appPrefix;
            File dir = new File(path);
            if (dir.exists()) {
                File[] appDirs;
                try {
                    appDirs = dir.listFiles();
                } catch (OutOfMemoryError e) {
                    continue;
                }
                // An empty, unreadable or missing folder moves on to the next root.
                if (appDirs == null || appDirs.length == 0) {
                    continue;
                }
                for (File appDir : appDirs) {
                    if (this.stopped.get()) {
                        return;
                    }
                    if (appDir != null && appDir.exists()) {
                        // The regex prefix is searched in the folder name AppVersions derives from
                        // the child's path, not in the raw absolute path.
                        String appRootDir = AppVersions.getAppRootDirFromFullPath(this.searchPaths, appDir.getAbsolutePath());
                        StringBuilder sb = new StringBuilder();
                        // Segments are appended up to and including the first one that starts with
                        // <<<. Later segments stay out of the match.
                        for (int i = 0; i < appPaths.length; i++) {
                            if (this.stopped.get()) {
                                return;
                            }
                            if (!TextUtils.isEmpty(appPaths[i])) {
                                sb.append("/" + appPaths[i]);
                            }
                            if (appPaths[i].startsWith("<<<")) {
                                break;
                            }
                        }
                        if (Pattern.compile(sb.toString().replace("<<<", "")).matcher(appRootDir).find()) {
                            sb = new StringBuilder();
                            String[] resolvedPaths = new String[appPaths.length];
                            // Every segment starting with <<< becomes this child's name, and the
                            // other segments are copied unchanged.
                            for (int i = 0; i < appPaths.length; i++) {
                                if (this.stopped.get()) {
                                    return;
                                }
                                if (TextUtils.isEmpty(appPaths[i]) || !appPaths[i].startsWith("<<<")) {
                                    resolvedPaths[i] = appPaths[i];
                                } else {
                                    resolvedPaths[i] = appDir.getName();
                                }
                            }
                            for (String segment : resolvedPaths) {
                                if (!TextUtils.isEmpty(segment)) {
                                    sb.append("/" + segment);
                                }
                            }
                            File fullPath = new File(rootDir + sb.toString());
                            if (fullPath.exists()) {
                                // Each existing resolved path gives one item per root, carrying
                                // the caller's package and app name.
                                addResidualItem(fullPath, packageName, appName, getFolderSize(fullPath));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Recursive walk. Files ending in .log or in .temp/.tmp go to logFiles or tempFiles. A
     * directory at layer 1 to 6 that has no entries is recorded as empty unless it is ignored,
     * lies in android/data, or contains an IgnoreFolders entry. Directories outside that layer
     * range are not entered. A stop request, or passing 30000 ms since scanStartTime, ends the
     * walk and leaves partial results for reporting.
     */
    protected void scanInfoFolderForEmpty(File src) {
        if (this.stopped.get()) {
            return;
        }
        // The time is measured from scanStartTime, so the budget covers the whole walk rather than
        // a single call.
        if (System.currentTimeMillis() - this.scanStartTime > 30000) {
            return;
        }
        if (src != null && src.exists()) {
            if (!src.isDirectory()) {
                // The suffix tests are case-sensitive on the full path, so a file ending in .LOG
                // is not collected.
                if (src.getAbsolutePath().endsWith(".log")) {
                    this.logFiles.add(src.getAbsolutePath());
                } else if (src.getAbsolutePath().endsWith(".temp") || src.getAbsolutePath().endsWith(".tmp")) {
                    this.tempFiles.add(src.getAbsolutePath());
                }
            } else if (getScanEmptyFolderLayer(src) != 0 && getScanEmptyFolderLayer(src) <= 6) {
                File[] fileList = null;
                boolean listFailed = true;
                try {
                    fileList = src.listFiles();
                    listFailed = false;
                } catch (OutOfMemoryError e) {
                }
                // If listing threw OutOfMemoryError, the directory is neither recorded nor
                // entered.
                if (!listFailed) {
                    try {
                        // A null listing counts as empty here, the same as a folder with no
                        // entries. Only leaf folders are recorded: a folder holding nothing but
                        // empty subfolders is not.
                        if (fileList == null || fileList.length == 0) {
                            for (String aPath : IgnoreFolders.getIgnoreFolderList()) {
                                // IgnoreFolders entries match as case-insensitive substrings
                                // anywhere in the path, and a match leaves the folder out.
                                if (src.getAbsolutePath().toLowerCase().contains(aPath.toLowerCase())) {
                                    return;
                                }
                            }
                            if (!isIgnorePath(src.getAbsolutePath()) && !containsIgnoreCase("android/data", src.getAbsolutePath())) {
                                postScannedPath(src.getAbsolutePath());
                                this.emptyFolders.add(src.getAbsolutePath());
                                return;
                            }
                            return;
                        }
                        for (File child : fileList) {
                            if (this.stopped.get()) {
                                return;
                            }
                            if (System.currentTimeMillis() - this.scanStartTime > 30000) {
                                return;
                            }
                            try {
                                // The '.' and '..' entries are skipped. An exception from one
                                // child's walk is printed and stops the rest of this directory.
                                if (!(child == null || !child.exists() || child.getName().equals(".") || child.getName().equals(".."))) {
                                    scanInfoFolderForEmpty(child);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                return;
                            }
                        }
                    } catch (OutOfMemoryError e) {
                    }
                }
            }
        }
    }

    public void setCachesMap(Map<String, List<CleanRule>> cachesMap) {
        // Stores the given map itself. Call it before run so the uninstall stage and isSizeSafe
        // see the rules.
        this.cachesMap = cachesMap;
    }

    public void setResidualMap(Map<String, List<ResidualRule>> residualMap) {
        // Stores the given map itself. Keys must be paths relative to a search root, in the form
        // scanUninstallResidual expects.
        this.residualMap = residualMap;
    }
}
