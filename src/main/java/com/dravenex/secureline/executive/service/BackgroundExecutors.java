package com.dravenex.secureline.executive.service;

import app.messaging.tasks.TaskDispatcher;
import app.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Five background pools. The shutdown task nulls each field, and the next submit recreates that
 * pool unless TaskDispatcher.shutdown is set.
 */
public class BackgroundExecutors extends ExecutorShutdownHelper {
    private static final String TAG = "i";

    private static BackgroundExecutors instance;
    /**
     * Caching, image and avatar pools run two tasks at a time. Both file loaders run one task at a
     * time, in submission order.
     */
    private ExecutorService mCachingExecutor = Executors.newFixedThreadPool(2);
    private ExecutorService mImageLoaderExecutor = Executors.newFixedThreadPool(2);
    private ExecutorService mFileLoaderExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService mAvatarLoaderExecutor = Executors.newFixedThreadPool(2);
    private ExecutorService mFileLoaderImmediateExecutor = Executors.newSingleThreadExecutor();;

    private BackgroundExecutors() {
    }

    /**
     * Get BackgroundExecutors object instance
     *
     * @return instance of {@link BackgroundExecutors}
     */
    public static BackgroundExecutors getInstance() {

        if (instance == null) {
            instance = new BackgroundExecutors();
        }

        return instance;
    }

    /**
     * Get shut down task
     *
     * @return shutdownTask
     */
    @Override
    public Runnable getShutdownTask() {
        // The steps run in a fixed order. First take snapshots, then call shutdown() so no pool
        // accepts tasks, then null the fields, and only then hand the snapshots to
        // shutdownExecutor.
        return new Runnable() {
            @Override
            public void run() {
                ExecutorService cachingExecutor, imageLoaderExecutor, fileLoaderExecutor,
                        fileLoaderImmediateExecutor, avatarLoaderExecutor;
                synchronized (BackgroundExecutors.this) {
                cachingExecutor = mCachingExecutor;
                imageLoaderExecutor = mImageLoaderExecutor;
                fileLoaderExecutor = mFileLoaderExecutor;
                fileLoaderImmediateExecutor = mFileLoaderImmediateExecutor;
                avatarLoaderExecutor = mAvatarLoaderExecutor;

                if (mCachingExecutor != null) {
                    mCachingExecutor.shutdown();
                }

                if (mImageLoaderExecutor != null) {
                    mImageLoaderExecutor.shutdown();
                }

                if (mFileLoaderExecutor != null) {
                    mFileLoaderExecutor.shutdown();
                }

                if (mFileLoaderImmediateExecutor != null) {
                    mFileLoaderImmediateExecutor.shutdown();
                }

                if (mAvatarLoaderExecutor != null) {
                    mAvatarLoaderExecutor.shutdown();
                }

                // Nulled before shutdownExecutor is called, so a later submit builds a fresh pool
                // instead of reaching a pool that is shutting down.
                mCachingExecutor = null;
                mImageLoaderExecutor = null;
                mFileLoaderExecutor = null;
                mFileLoaderImmediateExecutor = null;
                mAvatarLoaderExecutor = null;
                }

                // Uses the local snapshots because the fields are null by now.
                shutdownExecutor(cachingExecutor, "mCachingExecutor", TAG);
                shutdownExecutor(imageLoaderExecutor, "mImageLoaderExecutor", TAG);
                shutdownExecutor(fileLoaderExecutor, "mFileLoaderExecutor", TAG);
                shutdownExecutor(fileLoaderImmediateExecutor, "mFileLoaderImmediateExecutor", TAG);
                shutdownExecutor(avatarLoaderExecutor, "mAvatarLoaderExecutor", TAG);

                Logger.debug(TAG, "All executors are terminated");
            }
        };
    }

    /**
     * Submit a runnable task which loads avatar images to the queue of executor
     *
     * @param run task to execute
     */
    public synchronized void executeAvatarLoader(Runnable run) {

        // While TaskDispatcher.shutdown is set, the task is silently dropped, not queued for
        // later.
        if (TaskDispatcher.shutdown) {
            return;
        }

        // The pool is recreated with the same size the field was first given.
        if (mAvatarLoaderExecutor == null)  {
            mAvatarLoaderExecutor = Executors.newFixedThreadPool(2);
        }
        mAvatarLoaderExecutor.execute(run);
    }

    /**
     * Submit a runnable task which do the data caching to the queue of executor
     *
     * @param run task to execute
     */
    public synchronized void executeCaching(Runnable run) {

        if (TaskDispatcher.shutdown) {
            return;
        }

        if (mCachingExecutor == null) {
            mCachingExecutor = Executors.newFixedThreadPool(2);
        }

        mCachingExecutor.execute(run);
    }

    /**
     * Submit a runnable task which loads files from storage to the queue of executor
     *
     * @param run task to execute
     */
    public synchronized void executeFileLoader(Runnable run) {

        if (TaskDispatcher.shutdown) {
            return;
        }

        // A single thread keeps regular file loads strictly sequential.
        if (mFileLoaderExecutor == null) {
            mFileLoaderExecutor = Executors.newSingleThreadExecutor();
        }

        mFileLoaderExecutor.execute(run);
    }


    /**
     * Submit a runnable task which loads files from storage to the queue of a separate executor
     *
     * @param run task to execute
     */
    public synchronized void executeFileLoaderImmediate(Runnable run){

        if (TaskDispatcher.shutdown) {
            return;
        }

        // Kept apart from mFileLoaderExecutor so an immediate load does not wait behind queued
        // regular loads.
        if (mFileLoaderImmediateExecutor == null) {
            mFileLoaderImmediateExecutor = Executors.newSingleThreadExecutor();
        }

        mFileLoaderImmediateExecutor.execute(run);
    }

    /**
     * Submit a runnable task which loads images from storage to the queue of executor
     *
     * @param run task to execute
     */
    public synchronized void executeImageLoader(Runnable run) {

        if (TaskDispatcher.shutdown) {
            return;
        }

        if (mImageLoaderExecutor == null)  {
            mImageLoaderExecutor = Executors.newFixedThreadPool(2);
        }

        mImageLoaderExecutor.execute(run);
    }
}
