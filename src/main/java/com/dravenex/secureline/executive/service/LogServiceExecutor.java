package com.dravenex.secureline.executive.service;

import app.log.Logger;
import app.contacts.model2.LogSection;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogServiceExecutor {

    private static final String TAG = "g";

    private static LogServiceExecutor instance;
    private ExecutorService executor;

    private LogServiceExecutor() {
        executor = Executors.newCachedThreadPool();
    }

    /**
     * Synchronized so concurrent first calls create only one instance and one pool.
     */
    public static synchronized LogServiceExecutor getInstance() {
        if (instance == null) {
            instance = new LogServiceExecutor();
        }

        return instance;
    }

    public void execute(Runnable task) {
        // A task submitted after the pool is shut down is dropped with a warning instead of
        // throwing RejectedExecutionException.
        if (!executor.isShutdown()) {
            executor.execute(task);
        } else {
            Logger.logWarning(TAG, LogSection.Network, "ServiceExecutor Log Service was shutdown");
        }
    }

}
