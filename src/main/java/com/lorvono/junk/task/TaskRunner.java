package com.lorvono.junk.task;

import com.lorvono.junk.CleanerManager;

/**
 * The engine's TaskRunner plus a delayed post to the UI thread.
 */
public class TaskRunner extends com.lorvono.core.task.TaskRunner {

    /**
     * Inherits run, runOnUiThread, scheduleInQueue and schedule, so this class serves all five.
     */
    public static void scheduleTaskOnUiThread(long delay, Runnable r) {
        CleanerManager.getInstance(null).scheduleTaskOnUiThread(delay, r);
    }
}
