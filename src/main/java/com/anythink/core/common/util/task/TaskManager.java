package com.anythink.core.common.util.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the library's network and disk work on a background thread pool.
 */
public final class TaskManager {

    private static TaskManager instance;

    /**
     * A cached pool creates threads as needed and reuses idle ones, so a slow task never holds
     * back the tasks started after it.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private TaskManager() {
    }

    /**
     * Synchronized so that threads calling this at the same moment still create only one instance.
     */
    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }

        return instance;
    }

    public void run(Runnable runnable) {
        executor.execute(runnable);
    }
}
