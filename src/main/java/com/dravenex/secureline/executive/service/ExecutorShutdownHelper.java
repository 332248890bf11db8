/*
 * Offers subclasses a bounded wait for an executor to finish, escalating to shutdownNow when the
 * first wait runs out, and logs the result under the caller's tag.
 */
package com.dravenex.secureline.executive.service;

import app.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

abstract class ExecutorShutdownHelper {
    abstract Runnable getShutdownTask();

    /**
     * Waits up to 60 seconds; if the executor is still running, shutdownNow interrupts its tasks
     * and waits up to 60 more, so the calling thread can block for about two minutes. A null
     * executor is logged as terminated, and an interrupt during either wait is logged and ends the
     * method.
     */
    protected final void shutdownExecutor(ExecutorService executor,
                                          String objectName, String logTag) {

        try {
            if (executor != null && !executor.awaitTermination(60, TimeUnit.SECONDS)) {
                executor.shutdownNow();
                if (!executor.awaitTermination(60, TimeUnit.SECONDS)) {
                    Logger.debug(logTag, objectName + " wasn't terminated");
                } else {
                    Logger.debug(logTag, objectName + " terminated");
                }
            } else {
                Logger.debug(logTag, objectName + " terminated");
            }
        } catch (InterruptedException e) {
            Logger.errorWithException(logTag, "Shutdown " + objectName + " Exception", e);
        }
    }

}
