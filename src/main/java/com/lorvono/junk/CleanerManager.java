/*
 * Central singleton that connects the junk-cleaning modules and passes through services supplied
 * by the host. doInitWork does its work only on the first call for the instance. When asked, it
 * loads the cleaning rules on a background task, then creates the JunkScanManager and JunkDeleter
 * singletons with this context, and last binds a main-looper Handler. Icon, installed-app,
 * whitelist and dispatch calls go to the CleanerCallbacks given to setFunctionInterface. With none
 * set, the getters return null or a new empty collection and the dispatch calls drop the runnable.
 */
package com.lorvono.junk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.android.apps.cleanrules.CleanRules;
import com.lorvono.junk.task.TaskRunner;
import com.ixvoro.clean.util.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CleanerManager {

    private static CleanerManager instance;

    private Context context;

    private Handler mainHandler;

    private String cleanerKey = "cleaner";
    private String ruleKey = "rule";
    private String cleanKey = "clean";

    private CleanerCallbacks functionInterface;

    /**
     * Set by the first doInitWork call so that later calls return early.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private AtomicBoolean busy = new AtomicBoolean(false);

    private CleanerManager(Context context) {
        this.context = context;
    }

    private void initMainHandler() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    private void initModules(boolean hasupdate) {
        if(hasupdate) {
            TaskRunner.run(new Runnable() {
                @Override
                public void run() {
                    // Any Throwable from rule loading is printed and swallowed, so the background
                    // task ends quietly and the other modules still start.
                    try {
                        CleanRules.getInstance().loadRules(context);
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }
            });
        }

        JunkScanManager.getInstance(context);
        // JunkDeleter keeps the context from its first getInstance call, so creating it here binds
        // it to this manager's context.
        JunkDeleter.getInstance(context);

    }

    /**
     * Lazily created with a double check under the class lock; the context from the first call is
     * kept and later arguments are ignored.
     */
    public static CleanerManager getInstance(Context context) {
        if(instance == null) {
            synchronized (CleanerManager.class) {
                if(instance == null) {
                    instance = new CleanerManager(context);
                }
            }
        }

        return instance;
    }

    public void doInitWork(boolean hasupdate) {
        if(initialized.get()) {
            return;
        }

        initialized.set(true);

        initModules(hasupdate);
        initMainHandler();
    }

    public SharedPreferences getGlobalSettingPreference() {
        return context.getSharedPreferences(AppConstants.preferencesName, Context.MODE_PRIVATE);
    }

    public Bitmap getIconBitmap(String packageName) {
        if (functionInterface != null) {
            return functionInterface.getIconBitmap(packageName);
        } else {
            return null;
        }
    }

    public Map<String, String> getInstalledAppMap() {
        if (functionInterface != null) {
            return functionInterface.getInstalledAppMap();
        } else {
            return new HashMap<>();
        }
    }

    public List<String> getWhiteList() {
        if(functionInterface != null) {
            return functionInterface.getWhiteList();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns an empty string when no context is held.
     */
    public String loadStrRes(int id) {
        if (context == null) {
            return "";
        }
        return context.getResources().getString(id);
    }

    public void run(Runnable r) {
        if (functionInterface != null) {
            functionInterface.run(r);
        }
    }

    /**
     * mainHandler is only assigned in doInitWork, so this method and scheduleTaskOnUiThread need
     * initialization first; a null runnable is ignored.
     */
    public void runTaskOnUiThread(Runnable r) {
        if (r == null) {
            return;
        }

        mainHandler.post(r);
    }

    public void schedule(long delay, Runnable r) {
        if (functionInterface != null) {
            functionInterface.schedule(delay, r);
        }
    }

    public void scheduleInQueue(Runnable r) {
        if (functionInterface != null) {
            functionInterface.scheduleInQueue(r);
        }
    }

    public void scheduleTaskOnUiThread(long delay, Runnable r) {
        if (r == null) {
            return;
        }

        mainHandler.postDelayed(r, delay);
    }

    /**
     * Passing null brings back the fallback results: null icon, empty collections and dropped
     * runnables.
     */
    public void setFunctionInterface(CleanerCallbacks callbacks) {
        functionInterface = callbacks;
    }

}
