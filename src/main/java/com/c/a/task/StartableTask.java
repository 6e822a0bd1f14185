/*
 * Base class for background jobs: start hands the task to TaskRunner, and subclasses supply run
 * and can use the shared running flag.
 */
package com.c.a.task;

import com.lorvono.core.task.TaskRunner;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class StartableTask implements Runnable {
    protected AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Final, so every subclass is started the same way, through TaskRunner.
     */
    public final void start() {
        TaskRunner.run(this);
    }
}
