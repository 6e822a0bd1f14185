/*
 * Lazily created single instance that keeps the Context of its first getInstance call and forwards
 * each lookup of the installed-app map to CleanerManager.
 */
package com.lorvono.junk;

import android.content.Context;

import java.util.Map;

/**
 * Installed apps as the host reports them through CleanerManager: package name to label.
 */
public class InstalledAppManager {

    private static InstalledAppManager instance;

    private final Context context;

    private InstalledAppManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context of any
     * later call is ignored.
     */
    public static synchronized InstalledAppManager getInstance(Context context) {
        if (instance == null) {
            instance = new InstalledAppManager(context);
        }
        return instance;
    }

    /**
     * Not cached here, so each call gets whatever CleanerManager returns at that moment.
     */
    public Map<String, String> getInstalledAppMap() {
        return CleanerManager.getInstance(context).getInstalledAppMap();
    }
}
