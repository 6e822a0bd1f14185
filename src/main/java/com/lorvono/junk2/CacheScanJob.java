/*
 * Scans installed apps' cache folders using per-package cleaning rules from setCachesMap, then
 * posts a JobFinishedEvent with job code 2. For each installed package with rules, a rule whose
 * cacheFlag is 0 names a fixed folder checked under every search root. Any other rule holds a
 * "<<<" placeholder segment that scanForCacheByReg expands by listing the parent directory. Found
 * folders go out through sendScanItem.
 */
package com.lorvono.junk2;

import android.content.Context;
import android.text.TextUtils;

import com.android.apps.cleanrules.CleanRules;
import com.android.apps.cleanrules.CleanRules.CleanRule;
import com.tallalia.resources.ResourceIds;
import com.lorvono.core.bus.EventBus;
import com.lorvono.core.event.JobFinishedEvent;
import com.c.a.junk.JunkBean;
import com.ixvoro.clean.util.AppUtils;
import com.ixvoro.clean.util.AppVersions;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheScanJob extends BaseCacheScanJob {

    /**
     * Package name to its rules; while it stays empty, no package is scanned.
     */
    private Map<String, List<CleanRules.CleanRule>> cachesMap = new HashMap<String, List<CleanRule>>();

    public CacheScanJob(Context ctx) {
        super(ctx);
        jobCode = 2;
    }

    /**
     * Same flow as addCacheJunkFile, except the constructor flag comes from isCache, the rule's
     * pattern becomes the subtitle and the item is marked as having sub-items.
     */
    private void addPathCacheJunk(File junkFile, String packageLabel, String packageName,
            String category, String pattern, boolean isCache, long size) {
        String appName = "";
        if (TextUtils.isEmpty(packageLabel)) {
            packageLabel = AppVersions.getNameByPackage(context, packageName);
            if (TextUtils.isEmpty(packageLabel))
                packageLabel = "Application";
        }
        appName = String.format(context.getString(ResourceIds.string.junk_junk_suffix),
                AppUtils.filter(packageLabel).replaceAll("\\s*", ""));
        JunkBean bean = new JunkBean(2, null, size, packageName,
                isCache ? 2 : 1, true, category, appName,
                junkFile.getAbsolutePath(), null);
        bean.itemType = 0;
        bean.subtitle = pattern;
        bean.hasSubItems = true;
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

    @Override
    protected void postScanJobFinish() {
        super.postScanJobFinish();
        EventBus.getDefault().post(new JobFinishedEvent(jobCode, version));
    }

    /**
     * Waits for the rules lock via super.run(), scans, then posts the finish event even if stopJob
     * ended the scan early.
     */
    @Override
    public void run() {
        super.run();
        scanForCacheJunk();
        postScanJobFinish();
    }

    /**
     * Example: pattern "/Android/data/com.x/<<<[0-9a-f]+/cache". The part before "/<<<" gives the
     * parent "/Android/data/com.x", listed under each search root. For each child, segments up to
     * the first placeholder form the regex "/Android/data/com.x/[0-9a-f]+", searched with find()
     * in the path getAppRootDirFromFullPath derives for the child. On a match, the placeholder is
     * replaced by the child's name, giving root + "/Android/data/com.x/ab12/cache", reported only
     * if it exists.
     */
    protected void scanForCacheByReg(CleanRule rule) {
        if (stopped.get())
            return;
        String pathBeforeVar = rule.pathPattern;
        String pat;

        File rootFile;
        String rootPath;
        // Only patterns with a "/<<<" segment are handled; others produce nothing.
        if (pathBeforeVar.indexOf("/<<<") != -1) {
            pathBeforeVar = pathBeforeVar.substring(0, rule.pathPattern.indexOf("/<<<"));
            pat = rule.pathPattern;
            String segments[] = pat.split("/");
            if (segments == null)
                return;
            for (String root : searchPaths) {
                if (stopped.get())
                    return;
                rootPath = root + pathBeforeVar;
                rootFile = new File(rootPath);

                if (!rootFile.exists())
                    continue;
                File[] files = null;
                try {
                    files = rootFile.listFiles();
                } catch (OutOfMemoryError e) {
                    continue;
                }
                if (files == null || files.length == 0)
                    continue;

                for (File child : files) {
                    if (stopped.get())
                        return;
                    if (child == null || !child.exists())
                        continue;
                    String relativePath = AppVersions.getAppRootDirFromFullPath(searchPaths,
                            child.getAbsolutePath());
                    StringBuilder pathBuilder = new StringBuilder();
                    for (int i = 0; i < segments.length; i++) {
                        if (stopped.get())
                            return;
                        if (!TextUtils.isEmpty(segments[i]))
                            pathBuilder.append("/" + segments[i]);
                        if (segments[i].startsWith("<<<"))
                            break;
                    }
                    Pattern p = Pattern.compile(pathBuilder.toString().replace("<<<", ""));
                    Matcher m = p.matcher(relativePath);

                    boolean isMatched = m.find();
                    if (isMatched) {
                        pathBuilder = new StringBuilder();
                        String finalPath[] = new String[segments.length];

                        for (int i = 0; i < segments.length; i++) {
                            if (stopped.get())
                                return;
                            // Every segment starting with "<<<" is replaced by the same child
                            // name.
                            if (!TextUtils.isEmpty(segments[i]) && segments[i].startsWith("<<<"))
                                finalPath[i] = child.getName();
                            else
                                finalPath[i] = segments[i];
                        }
                        for (String segment : finalPath) {
                            if (!TextUtils.isEmpty(segment))
                                pathBuilder.append("/" + segment);
                        }
                        File junkFile = new File(root + pathBuilder.toString());
                        if (junkFile.exists()) {
                            addPathCacheJunk(junkFile, rule.appName, rule.packageName,
                                    rule.category, rule.pathPattern, 1 == rule.pathFlag, 0L);
                        }
                    }
                }
            }
        }

    }

    /**
     * Holds the installedApps lock for the whole pass. Keys are trimmed before lookup, so a key
     * with surrounding spaces is skipped unless its trimmed form is also a key.
     */
    protected void scanForCacheJunk() {
        synchronized (installedApps) {
            for (String pkg : installedApps.keySet()) {
                if (stopped.get())
                    return;
                if (TextUtils.isEmpty(pkg))
                    continue;
                pkg = pkg.trim();
                if (installedApps.get(pkg) == null)
                    continue;
                if (!cachesMap.containsKey(pkg))
                    continue;
                boolean isIgnoreFolder = false;

                List<CleanRule> rules = cachesMap.get(pkg);
                for (final CleanRule rule : rules) {
                    isIgnoreFolder = false;
                    for (String root : searchPaths) {
                        // A rule is skipped when any root plus its pattern appears exactly in
                        // ignorePaths.
                        if (isIgnorePath(root + rule.pathPattern)) {
                            isIgnoreFolder = true;
                            break;
                        }
                    }
                    if (isIgnoreFolder) {
                        continue;
                    }

                    // cacheFlag 0 means the pattern is a literal path: it is announced through
                    // postScannedPath, then each existing root plus pattern is reported.
                    if (rule.cacheFlag == 0) {
                        postScannedPath(rule.pathPattern);

                        File junkFile = null;

                        for (String root : searchPaths) {
                            junkFile = new File(root + rule.pathPattern);
                            if (!junkFile.exists())
                                continue;
                            addCacheJunkFile(junkFile,
                                    AppVersions.getNameByPackage(context, rule.packageName),
                                    rule.packageName, rule.category, 1 == rule.cacheFlag,
                                    1 == rule.pathFlag, 0L);
                        }

                    } else {
                        // Placeholder rules get a second ignore check against all of this
                        // package's rule patterns; an exception during expansion is printed and
                        // the loop moves to the next rule.
                        isIgnoreFolder = false;
                        for (String root : searchPaths) {
                            if (isIgnorePath(root + rule.pathPattern, cachesMap.get(pkg))) {
                                isIgnoreFolder = true;
                                break;
                            }
                        }
                        if (isIgnoreFolder) {
                            continue;
                        }

                        try {
                            scanForCacheByReg(rule);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }

    }

    public void setCachesMap(Map<String, List<CleanRule>> cachesMap) {
        this.cachesMap = cachesMap;
    }
}
