/*
 * Runs background work on one of two lazily created shared pools. The cached pool adds threads as
 * needed, so its tasks run in parallel. The single-thread pool runs its tasks one at a time, in
 * the order they were submitted. Callers get the one instance from getInstance and then use one of
 * three methods: execute fires off a Runnable, submit returns a Future, and runWithTimeout builds
 * on submit to block for a result. In the two-argument methods a boolean picks the pool, with true
 * meaning the cached one. If the chosen pool is shut down, the call only logs a warning, so submit
 * and runWithTimeout return null.
 */
package app.tests.vcard;

import androidx.annotation.Nullable;

import app.log.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 *
 * Used for simple parallel task executing.
 *
 */
public class TaskExecutor {

    private static final String LOG_TAG = "b";

    /**
     * Volatile so that a thread taking the unlocked fast path in getInstance sees a fully
     * constructed executor, not just a non-null reference.
     */
    private volatile static TaskExecutor instance = null;
    private ExecutorService cachedPool;
    private ExecutorService singleThreadPool;

    private TaskExecutor() {
        cachedPool = Executors.newCachedThreadPool();
        singleThreadPool = Executors.newSingleThreadExecutor();
    }

    public static TaskExecutor getInstance() {
        // Reading the volatile field once into a local keeps the common, already-created path to a
        // single read with no lock.
        TaskExecutor localInstance = TaskExecutor.instance;
        if (localInstance == null) {
            synchronized (TaskExecutor.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and taking the lock; without this, two
                // executors, each with its own pools, could be built.
                localInstance = TaskExecutor.instance;
                if (localInstance == null) {
                    TaskExecutor.instance = localInstance = new TaskExecutor();
                }
            }
        }

        return localInstance;
    }

    public void execute(Runnable runnable) {
        // Defaults to the cached pool, so the task may run in parallel with others.
        execute(runnable, true);
    }

    /**
     * The parameter shadows the field of the same name, which is why the pools below are reached
     * through this.
     */
    public void execute(Runnable runnable, boolean cachedPool) {
        if(cachedPool){
            if(!this.cachedPool.isShutdown()){
                this.cachedPool.execute(runnable);
            } else {
                Logger.warn(LOG_TAG, "ServiceExecutor UI Service was shutdown");
            }
        } else {
            if(!this.singleThreadPool.isShutdown()) {
                this.singleThreadPool.execute(runnable);
            } else {
                Logger.warn(LOG_TAG, "mExecutorServiceSingleThread UI Service was shutdown");
            }
        }
    }

    public @Nullable
    <T> T runWithTimeout(Callable<T> callable, boolean cachedPool, long timeout) throws TimeoutException{
        Future<T> future = submit(callable, cachedPool);

        if(future != null) {
            try {
                // Blocks the caller for at most timeout milliseconds; a callable that itself
                // returns null cannot be told apart from the failure cases below.
                return future.get(timeout, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e){
                // cancel(true) interrupts the task's thread so an overrun task stops holding it,
                // which matters most on the single-thread pool, where it would delay every queued
                // task.
                future.cancel(true);
                Logger.warn(LOG_TAG, "Task finished by timeout(" + timeout + ")");
                throw e;
            } catch (ExecutionException e){
                Logger.warn(LOG_TAG, "Task Timeout exception=" + e.getMessage());
            } catch (InterruptedException e){
                Logger.warn(LOG_TAG, "Task interrupted exception=" + e.getMessage());
            }
        }

        return null;
    }



    public @Nullable
    <T> Future<T> submit(Callable<T> callable, boolean cachedPool){
        if(cachedPool){
            if(!this.cachedPool.isShutdown()){
               return this.cachedPool.submit(callable);
            } else {
                Logger.warn(LOG_TAG, "ServiceExecutor UI Service was shutdown");
            }
        } else {
            if(!this.singleThreadPool.isShutdown()) {
               return this.singleThreadPool.submit(callable);
            } else {
                Logger.warn(LOG_TAG, "mExecutorServiceSingleThread UI Service was shutdown");
            }
        }

        // Reached only when the chosen pool is shut down.
        return null;
    }

}
