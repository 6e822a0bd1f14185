package com.lorvono.junk;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

/**
 * Host hooks that CleanerManager forwards to. Nothing is required to be set, and every caller
 * tolerates its absence.
 */
public interface CleanerCallbacks {

    Bitmap getIconBitmap(String packageName);

    Map<String, String> getInstalledAppMap();

    List<String> getWhiteList();

    /**
     * Dispatch the runnable.
     * @param r the runnable.
     */
    void run(Runnable r);

    /**
     * Dispatch the runnable with the specific delay.
     * @param delay the delay time.
     * @param r the runnable.
     */
    void schedule(long delay, Runnable r);

    /**
     * Dispatch the runnable to a queue.
     * @param r the runnable.
     */
    void scheduleInQueue(Runnable r);

}
