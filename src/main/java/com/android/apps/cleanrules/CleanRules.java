/*
 * Loads the cleaning rules from one JSON asset into a single shared instance and hands them to
 * scanners through getters. loadRules parses five arrays: cache rules grouped by package, residual
 * owners grouped by folder path, custom folders keyed by path, and two plain string lists. It
 * builds every collection fresh and swaps the fields in only at the end, all inside rulesLock.
 * Scanners can synchronize on the same lock object to avoid reading during a reload. A getter
 * returns the collection held at that moment, so a reference taken before a reload keeps the old
 * rules.
 */
package com.android.apps.cleanrules;

import android.content.Context;

import com.android.apps.cleanrules.model.ResidualRule;
import com.android.apps.cleanrules.rule.CustomFolderRule;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The clean rules, read from the asset cleanrules.json. Until the first load every getter returns
 * an empty collection.
 */
public class CleanRules {

    /**
     * Asset name passed to readAsset; the file must hold the arrays caches, residuals,
     * customFolders, apkScanPaths and cacheIgnore.
     */
    private static final String RULES_ASSET = "cleanrules.json";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final CleanRules instance = new CleanRules();

    /**
     * Static, unlike the other rule collections, yet loadRules replaces it under the instance's
     * lock.
     */
    private static List<String> installedCacheIgnoreList = new ArrayList<String>();

    /**
     * Exposed through getRulesLock so that code outside this class can hold the same monitor as
     * loadRules.
     */
    private final Object rulesLock = new Object();

    /**
     * Keyed by CustomFolderRule.path; a later JSON entry with the same path replaces the earlier
     * one.
     */
    private Map<String, CustomFolderRule> customFolder = new HashMap<String, CustomFolderRule>();
    /**
     * Package name to its cache rules, in the order the JSON lists them.
     */
    private Map<String, List<CleanRule>> cachesMap = new HashMap<String, List<CleanRule>>();
    /**
     * Keyed by folder path, not by package: one folder can list several owners.
     */
    private Map<String, List<ResidualRule>> residualMap = new HashMap<String, List<ResidualRule>>();
    private List<String> apkScanPathConstantList = new ArrayList<String>();

    /**
     * A cache rule of one package. pathPattern is relative to a storage root and starts with "/".
     * cacheFlag 0 means a literal path; otherwise one segment starts with "<<<" followed by a regex
     * matched against the child folder names there. pathFlag 1 marks a preselected item.
     */
    public static class CleanRule {
        public String pathPattern;
        public String appName;
        public String packageName;
        public String category;
        public int cacheFlag;
        public int pathFlag;
    }

    public static CleanRules getInstance() {
        return instance;
    }

    public static List<String> getInstalledCacheIgnoreList() {
        return installedCacheIgnoreList;
    }

    public Object getRulesLock() {
        return rulesLock;
    }

    public Map<String, CustomFolderRule> getCustomFolder() {
        return customFolder;
    }

    public Map<String, List<CleanRule>> getCachesMap() {
        return cachesMap;
    }

    public Map<String, List<ResidualRule>> getResidualMap() {
        return residualMap;
    }

    public List<String> getApkScanPathConstantList() {
        return apkScanPathConstantList;
    }

    /**
     * Reads the rules asset into fresh collections while holding the lock, so scans that wait on
     * the lock start with the complete rules.
     */
    public void loadRules(Context context) throws Exception {
        synchronized (rulesLock) {
            // getString and getJSONArray throw on a missing key, which aborts the load before any
            // field is replaced.
            JSONObject rules = new JSONObject(readAsset(context, RULES_ASSET));

            Map<String, List<CleanRule>> caches = new HashMap<String, List<CleanRule>>();
            JSONArray array = rules.getJSONArray("caches");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                CleanRule rule = new CleanRule();
                rule.packageName = o.getString("packageName");
                // optString and optInt fill in "" and 0 for absent keys, so a rule without
                // cacheFlag is treated as a literal path and is not preselected.
                rule.appName = o.optString("appName");
                rule.category = o.optString("category");
                rule.pathPattern = o.getString("path");
                rule.cacheFlag = o.optInt("cacheFlag");
                rule.pathFlag = o.optInt("pathFlag");
                // Creates the list on the first rule of a package; later rules of that package are
                // appended to it.
                if (!caches.containsKey(rule.packageName)) {
                    caches.put(rule.packageName, new ArrayList<CleanRule>());
                }
                caches.get(rule.packageName).add(rule);
            }

            Map<String, List<ResidualRule>> residuals = new HashMap<String, List<ResidualRule>>();
            array = rules.getJSONArray("residuals");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                ResidualRule rule = new ResidualRule();
                rule.packageName = o.getString("packageName");
                rule.appName = o.optString("appName");
                String path = o.getString("path");
                // For example, two entries with path "/foo" end up as a two-element list under
                // "/foo".
                if (!residuals.containsKey(path)) {
                    residuals.put(path, new ArrayList<ResidualRule>());
                }
                residuals.get(path).add(rule);
            }

            Map<String, CustomFolderRule> folders = new HashMap<String, CustomFolderRule>();
            array = rules.getJSONArray("customFolders");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                CustomFolderRule rule = new CustomFolderRule(o.getString("path"), o.getString("name"));
                // optBoolean defaults to false, so a folder is neither preselected nor limited to
                // db files unless the JSON says so.
                rule.enabled = o.optBoolean("enabled");
                rule.dbFilesOnly = o.optBoolean("dbFilesOnly");
                folders.put(rule.path, rule);
            }

            // Every parse step above has finished at this point, so a failure there leaves the
            // previous rules untouched.
            cachesMap = caches;
            residualMap = residuals;
            customFolder = folders;
            apkScanPathConstantList = toList(rules.getJSONArray("apkScanPaths"));
            installedCacheIgnoreList = toList(rules.getJSONArray("cacheIgnore"));
        }
    }

    /**
     * Each element must be a string; array.getString throws otherwise, and an empty array gives an
     * empty list.
     */
    private static List<String> toList(JSONArray array) throws Exception {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * Reads the whole stream before decoding, so a multi-byte UTF-8 character split across two
     * 4096-byte reads still decodes correctly.
     */
    private static String readAsset(Context context, String name) throws Exception {
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 only at end of stream; a short read just writes fewer bytes.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // In finally so the asset stream is closed even when reading or decoding throws.
            in.close();
        }
    }
}
