package com.lorvono.core.task;

import com.lorvono.junk.CleanerManager;

/**
 * Dispatches the engine's work through CleanerManager: background work goes to its callbacks, UI
 * work to its main-thread Handler, which exists only after doInitWork.
 */
public class TaskRunner {

    public static void run(Runnable r) {
        // None of these calls gives CleanerManager a Context; they all pass null.
        CleanerManager.getInstance(null).run(r);
    }

    public static void runOnUiThread(Runnable r) {
        CleanerManager.getInstance(null).runTaskOnUiThread(r);
    }

    public static void scheduleInQueue(Runnable r) {
        CleanerManager.getInstance(null).scheduleInQueue(r);
    }

    public static void schedule(long delay, Runnable r) {
        CleanerManager.getInstance(null).schedule(delay, r);
    }
}
