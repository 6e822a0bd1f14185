/*
 * Holds per-app data for the junk cleaner: process state, identifiers, version, size breakdown in
 * separate fields, usage and install times, icon path, rank and a permission map. It also has
 * package-private flags for scanning, selection, cleaning, whitelisting and timing. Its only
 * behavior is a shallow clone.
 */
package com.c.a.junk;

import com.lorvono.core.log.Logger;

import java.util.List;
import java.util.Map;

public class AppCacheInfo implements Cloneable {

    public String label = null;
    public String processName = null;
    public boolean isRunning = false;
    public boolean isSystem = false;

    public int pid = 0;
    public int uid = 0;
    public String packageName = "";
    public String versionName = "";
    public long cacheSize = 0;
    public long dataSize = 0;
    public long codeSize = 0;
    public long externalSize = 0;
    public long obbSize = 0;
    public long sdcardSize = 0;
    public boolean isForeground = false;
    public long lastUsed = 0;
    public long lastModified = 0;
    public long installTime = 0;
    public int versionCode = 0;
    public boolean enabled = false;
    public String iconPath = "";
    public int rank = 0;
    public Map<String, List<String>> permissions = null;

    boolean isHidden = false;
    boolean isDisabled = false;
    String cacheSizeText = "0";
    String dataSizeText = "0";
    String totalSizeText = "0";
    long cacheTotal = 0;
    long cacheDelta = 0;
    boolean isLocked = false;
    int group = 0;
    long startTime = 0;
    long endTime = 0;
    long durationMs = 0;

    boolean isScanned = false;
    boolean isSelected = false;
    boolean isCleaned = false;
    boolean isWhitelisted = false;
    boolean isRoot = false;

    @Override
    public AppCacheInfo clone() {
        try {
            return (AppCacheInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.error(e);
        }
        // Reached only after the catch branch logs the exception, so callers of clone must handle
        // a null result.
        return null;
    }
}
