package com.dravenex.secureline.executive.service;

import androidx.annotation.NonNull;

import app.messaging.tasks.TaskDispatcher;
import app.net.http2.TrustStore;
import app.log.Logger;

import com.dravenex.sl2_bb.CTAppExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Per-session pools, plus the conversation ids of queued send tasks. Unlike BackgroundExecutors,
 * submits here do not check TaskDispatcher.shutdown.
 */
public class SessionExecutors extends ExecutorShutdownHelper {

    private static final String TAG = "j";

    /**
     * Synchronized list: submitting threads add to it, the shutdown task clears it, and
     * getPendingItems copies it.
     */
    private List<String> pendingItems = Collections.synchronizedList(new ArrayList<>());
    private static SessionExecutors instance;
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService mAvatarsExecutor = Executors.newSingleThreadExecutor();
    /**
     * A fixed pool of one thread, so immediate tasks run one at a time in order.
     */
    private ExecutorService mImmediateExecutor = Executors.newFixedThreadPool(1);
    private ExecutorService mRefreshTokenExecutor = Executors.newSingleThreadExecutor();

    private SessionExecutors() {
    }

    /**
     * Starts session certificate validation task.
     * Checks if trust store needs a refresh, if it needs to refresh it executes update task.
     * @param executor ExecutorService can be single executor or immediate executor
     */
    private void startSessionTask(ExecutorService executor) {
        // Runs only when the trust store needs a refresh. The update task is queued on the same
        // one-thread executor before the caller's task, so that task runs after the update.
        if (TrustStore.getInstance().needsRefresh(CTAppExtension.getAppContext())) {
            TrustStore.getInstance().setDirty(true);
            executor.execute(TrustStore.createUpdateTask());
        }
    }

    /**
     * Get SessionExecutors object instance
     *
     * @return instance of {@link SessionExecutors}
     */
    public static SessionExecutors getInstance() {

        if (instance == null) {
            instance = new SessionExecutors();
        }

        return instance;
    }

    /**
     * Get shutdown task
     *
     * @return shutdown task
     */
    @Override
    public Runnable getShutdownTask() {
        // Same order as the background shutdown task: snapshot, shutdown(), null the fields, then
        // shutdownExecutor on the snapshots.
        return new Runnable() {
            @Override
            public void run() {
                ExecutorService executor, avatarsExecutor, immediateExecutor, refreshTokenExecutor;
                synchronized (SessionExecutors.this) {
                executor = mExecutor;
                avatarsExecutor = mAvatarsExecutor;
                immediateExecutor = mImmediateExecutor;
                refreshTokenExecutor = mRefreshTokenExecutor;

                if (mExecutor != null) {
                    mExecutor.shutdown();
                }

                if (mAvatarsExecutor != null) {
                    mAvatarsExecutor.shutdown();
                }

                if (mImmediateExecutor != null) {
                    mImmediateExecutor.shutdown();
                }

                if (mRefreshTokenExecutor != null) {
                    mRefreshTokenExecutor.shutdown();
                }

                mExecutor = null;
                mAvatarsExecutor = null;
                mImmediateExecutor = null;
                mRefreshTokenExecutor = null;
                }

                shutdownExecutor(executor, "mExecutor", TAG);
                shutdownExecutor(avatarsExecutor, "mAvatarsExecutor", TAG);
                shutdownExecutor(immediateExecutor, "mImmediateExecutor", TAG);
                shutdownExecutor(refreshTokenExecutor, "mRefreshTokenExecutor", TAG);

                Logger.debug(TAG, "All executors are terminated");

                // Pending ids are dropped and TaskDispatcher.shutdown is cleared, which reopens
                // BackgroundExecutors. When ExecutorManager starts both shutdown tasks, they run
                // concurrently, with no ordering between them.
                pendingItems.clear();
                TaskDispatcher.shutdown = false;
            }
        };
    }

    /**
     * Add pending item
     *
     * @param converId convocation Id of thread
     */
    public void addPendingItem(String converId) {
        pendingItems.add(converId);
    }

    /**
     * Submit a runnable task to the queue of executor
     *
     * @param run task to execute
     */
    public synchronized void executeInSession(Runnable run) {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        // Any trust-store update goes on the queue ahead of run, on the same thread.
        startSessionTask(mExecutor);
        mExecutor.execute(run);
    }

    /**
     * Submit a runnable task which loads avatar images to the queue of executor
     *
     * @param run task to execute
     */
    public synchronized void executeAvatar(Runnable run) {
        if (mAvatarsExecutor == null) {
            mAvatarsExecutor = Executors.newSingleThreadExecutor();
        }
        mAvatarsExecutor.execute(run);
    }

    /**
     * Submit a runnable task which sends SL message to the queue of the immediate executor
     *  and records its conversation id as pending
     *
     * @param run task to execute
     */
    public synchronized void executeAndRecord(TaskDispatcher.SendMessageTask run) {
        if (mImmediateExecutor == null) {
            mImmediateExecutor = Executors.newFixedThreadPool(1);
        }
        startSessionTask(mImmediateExecutor);
        // The id is recorded only if execute accepted the task. On rejection neither the task nor
        // its id is kept, and the caller is not told.
        try {
            mImmediateExecutor.execute(run);
            addPendingItem(run.getConversationId());
        } catch (RejectedExecutionException ignored) {
            // ignored
        }
    }

    /**
     * Submit a runnable task to the queue of the immediate executor
     *
     * @param run task to execute
     */
    public synchronized void executeImmediate(Runnable run) {
        if (mImmediateExecutor == null) {
            mImmediateExecutor = Executors.newFixedThreadPool(1);
        }
        startSessionTask(mImmediateExecutor);
        // Unlike executeAndRecord, a RejectedExecutionException here reaches the caller.
        mImmediateExecutor.execute(run);
    }

    public synchronized void executeRefreshToken(Runnable run) {
        // Token refresh has its own thread, so it never waits behind session or immediate tasks.
        if (mRefreshTokenExecutor == null) {
            mRefreshTokenExecutor = Executors.newSingleThreadExecutor();
        }
        mRefreshTokenExecutor.execute(run);
    }

    /**
     * Get and return a list of pending items
     *  Lock the pending items list, before getting a copy using 'synchronized'
     * @return mPendingItems
     */
    @NonNull
    public List<String> getPendingItems() {
        List<String> mPendingItems = new ArrayList<>();
        // The copy is taken under the list's own lock, so a concurrent add or clear cannot
        // interleave. Callers get a snapshot they may iterate freely.
        synchronized (pendingItems) {
            mPendingItems = new ArrayList<>(pendingItems);
        }
        return mPendingItems;
    }

    /**
     * Remove pending item
     */
    public void removePendingItem(String convocationID) {
        // Removes only the first matching id. An id added twice needs two removals.
        pendingItems.remove(convocationID);
    }
}
