package com.dravenex.secureline.executive.service;

import app.messaging.tasks.TaskDispatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manages all different type of executor services
 *
 */
public class ExecutorManager {

    /**
     * Lazily created on first call; getInstance is not synchronized.
     */
    private static ExecutorManager instance;

    private ExecutorService mCachedExecutor = Executors.newCachedThreadPool();

    private ExecutorManager() {
    }

    /**
     * get ExecutorManager instance
     *
     * @return instance of this class
     */
    public static ExecutorManager getInstance() {

        if (instance == null) {
            instance = new ExecutorManager();
        }

        return instance;
    }

    /**
     * resume All executors.
     */
    public void resume() {
        // Clearing the flag lets BackgroundExecutors accept new tasks again, since its submit
        // methods check it first.
        TaskDispatcher.shutdown = false;
    }

    /**
     * Shuts down all the executors
     */
    public void shutdown() {

        // Set before the shutdown tasks are queued so BackgroundExecutors drops new submits while
        // its pools wind down.
        TaskDispatcher.shutdown = true;
        // Both shutdown tasks run on the cached pool, so this call returns without waiting for any
        // pool to terminate.
        mCachedExecutor.execute(SessionExecutors.getInstance().getShutdownTask());
        mCachedExecutor.execute(BackgroundExecutors.getInstance().getShutdownTask());
    }
}
