/*
 * Describes one junk entry found by the cleaner: its type, size, owning package and app name,
 * icons, a path, and several path and key sets used by different entry kinds. The two full
 * constructors fill in the entry and also seed subItems with one checked JunkChild that mirrors
 * its label, size and path. As a result, each such entry starts with exactly one child row.
 * JunkChild is the nested row type and can carry its own list of sub-paths. match compares entries
 * by package name, and JunkListModel uses it to find an existing group for the same package.
 */
package com.c.a.junk;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tallalia.resources.ResourceIds;
import com.lorvono.junk.CleanerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class JunkBean {

    /**
     * Defaults to 1; the first constructor overwrites it with its argument, and the second sets it
     * to 1 explicitly.
     */
    public int junkType = 1;
    public int priority = 1;
    public long size;
    public int fileCount;
    public String title;
    public String packageName;
    public String appName;
    public Bitmap appIcon;
    public Drawable iconDrawable;
    public boolean fromCache;
    public String label;
    public int sortOrder;
    public boolean checked;
    public String subtitle = "";
    // 1: kept at the head of the list, 4: merges path sets of entries with the same app name
    public int itemType = 0;
    public boolean selectable = false;
    public String path;
    public boolean systemApp = false;
    public Set<String> packageSet;
    public Set<String> mergedPaths;
    public Set<String> keySet;
    public Set<String> tagSet;
    public Set<String> dirSet;
    public List<AppCacheInfo> appInfos;
    public List<ItemInfo> itemInfos;
    // path groups deleted by itemType: 2 pathSet, 5 cachePaths, 6 residuePaths, 7 sdcardPaths
    public Set<String> pathSet;
    public Set<String> cachePaths;
    public Set<String> residuePaths;
    public Set<String> sdcardPaths;
    public List<AppCacheInfo> cacheInfos;
    public int versionCode;
    public String versionName;

    public int source;
    public String summary = "";
    public boolean hasSubItems = false;
    public List<JunkChild> subItems = null;
    /**
     * Child row shown under a grouped entry; subPaths stays null until initList runs, so callers
     * must call initList before adding paths.
     */
    public static class JunkChild {
        public Bitmap icon;
        public String label;
        public long size;
        public boolean checked;
        public boolean pinned;
        public String path;
        public String description;
        public boolean hasSubItems = false;
        public String subtitle = "";
        public List<String> subPaths = null;

        /**
         * Replaces any existing list, so paths collected before a second call are dropped.
         */
        public void initList() {
            subPaths = new ArrayList<String>();
        }
    }

    /**
     * Sets only the type; subItems and all path sets stay null.
     */
    public JunkBean(int junkType) {
        this.junkType = junkType;
    }

    public JunkBean(
            int junkType,
            Bitmap appIcon,
            long totalSize,
            String packageName,
            int source,
            boolean fromCache,
            String label,
            String appName,
            String path, Bitmap fileIcon) {
        this.junkType = junkType;
        this.appIcon = appIcon;
        this.size = totalSize;
        this.packageName = packageName;
        this.source = source;
        this.fromCache = fromCache;
        this.label = label;
        // appName falls back to packageName when empty.
        this.appName = appName;
        this.checked = false;
        this.sortOrder = 0;
        this.path = path;
        // TextUtils.isEmpty treats null and "" alike, so either one yields the package name, which
        // may itself be null.
        if (TextUtils.isEmpty(this.appName)) {
            this.appName = this.packageName;
        }

        subItems = new ArrayList<JunkChild>();
        JunkChild child = new JunkChild();
        // The file icon goes only to the child row; the entry keeps appIcon separately.
        child.icon = fileIcon;
        child.label = label;
        child.size = totalSize;
        // The child starts checked even though the entry's own checked flag is false.
        child.checked = true;
        child.path = path;

        subItems.add(child);

    }


    public JunkBean(String packageName,
                    String appName,
                    long size,
                    boolean fromCache,
                    String packageLabel,
                    String path, Bitmap icon) {
        // This constructor always yields junk type 1 with source 2, because the caller passes no
        // type.
        this.junkType = 1;
        this.size = size;
        this.packageName = packageName;
        this.source = 2;
        this.fromCache = fromCache;
        this.label = packageLabel;
        this.appName = appName;
        this.checked = false;
        this.sortOrder = 0;
        this.path = path;

        // Example: appName "" with packageName "p" gives "p"; if both are empty, the localized
        // bad-file string from the cleaner's resources is used instead.
        if (TextUtils.isEmpty(this.appName)) {

            if (TextUtils.isEmpty(this.packageName)) {
                this.appName = CleanerManager.getInstance(null).loadStrRes(ResourceIds.StringIds.bad_file);
            } else {

                this.appName = this.packageName;
            }
        }

        subItems = new ArrayList<JunkChild>();
        JunkChild child = new JunkChild();
        child.icon = icon;
        child.label = packageLabel;
        child.size = size;
        child.checked = true;
        child.path = path;
        subItems.add(child);
    }


    @Override
    public String toString() {
        return "JunkListBean{" +
                "size=" + size +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", mJunkType=" + junkType +
                ", path='" + path + '\'' +

                '}';
    }

    public boolean match(JunkBean obj) {
        // Compares package names only. A null packageName on this entry throws
        // NullPointerException, while a null on obj just yields false.
        return this.packageName.equals(obj.packageName);
    }
}
