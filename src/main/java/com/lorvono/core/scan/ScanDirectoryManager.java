/*
 * Singleton holding the root directories to scan: mounted external storage, the data directory and
 * the download cache directory. Each is kept only if it exists, is a directory and is readable.
 * The list is built once, when the constructor runs inside getInstance.
 */
package com.lorvono.core.scan;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScanDirectoryManager {
    private static ScanDirectoryManager instance;
    private List<String> scanDirs = new ArrayList<String>();

    private ScanDirectoryManager() {
        refreshScanDirs();
    }
    
    /**
     * Returns the absolute path, or null when any check fails, so callers can skip it with
     * TextUtils.isEmpty.
     */
    private String validDirPath(File dirFile){
        if(dirFile != null && dirFile.exists() && dirFile.isDirectory() && dirFile.canRead())
            return dirFile.getAbsolutePath();
        else
            return null;
    }

    /**
     * Clears and refills under the list's own lock; an exception midway leaves whatever
     * directories were added before it.
     */
    private void refreshScanDirs() {
        synchronized (scanDirs) {
            scanDirs.clear();
            try {
                String tempPath = validDirPath(getExternalStorageDirectory());
                if(!TextUtils.isEmpty(tempPath))
                    scanDirs.add(tempPath);

                tempPath = validDirPath(Environment.getDataDirectory());
                if(!TextUtils.isEmpty(tempPath))
                    scanDirs.add(tempPath);

                tempPath = validDirPath(Environment.getDownloadCacheDirectory());
                if(!TextUtils.isEmpty(tempPath))
                    scanDirs.add(tempPath);
            } catch (Exception e) {}
        }

    }

    /**
     * Returns null unless the external storage state equals MEDIA_MOUNTED, and also when the query
     * throws.
     */
    public static File getExternalStorageDirectory() {
        File sdDir = null;
        try {
            String state = Environment.getExternalStorageState();
            if (!TextUtils.isEmpty(state) && state.equals(Environment.MEDIA_MOUNTED))
                sdDir = Environment.getExternalStorageDirectory();
        } catch (Throwable th) {}
        return sdDir;
    }

    public static ScanDirectoryManager getInstance() {
        synchronized (ScanDirectoryManager.class) {
            if (instance == null) {
                instance = new ScanDirectoryManager();
            }
            return instance;
        }
    }

    /**
     * Returns the same list object that refreshScanDirs fills.
     */
    public final List<String> getScanDirs() {
        synchronized (scanDirs) {
            return scanDirs;
        }
    }

}
