/*
 * Base voice service that runs posted tasks one at a time on its own HandlerThread through
 * SipExecutorHandler. Tasks are accepted only after onComplete sets the static voiceReady flag;
 * before that, postTask logs an error and drops them. onDestroy clears the flag and quits the
 * executor looper, so later postTask calls are dropped as well.
 */
package com.dravenex.secureline.executive.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import app.log.Logger;
import app.contacts.model2.LogSection;

import com.dravenex.secureline.core.api.interfaces.DraveNexCoreVoiceService;
import com.dravenex.secureline.core.api.interfaces.CompletionListener;

public class SipService extends DraveNexCoreVoiceService implements CompletionListener {
    protected SipExecutorHandler executor;
    /**
     * Static, so the flags are shared by every instance of this class and its subclasses, not held
     * per service.
     */
    protected static boolean voiceReady;
    protected static boolean sipActive;
 
    // LOGTAG
    private String logTag = SipService.class.getSimpleName();
    
    public class SipExecutorHandler extends Handler {
        public SipExecutorHandler() {
            // Each handler gets a fresh looper, so every construction starts a new background
            // thread.
            super(createLooper());
        }

        /**
         * Catching Throwable keeps one failing task from ending the executor thread; the failure
         * is only logged, and later tasks still run.
         */
        private void runSafely(Runnable task) {
            try {
                task.run();
            } catch (Throwable e) {
                try {

                    // handle execution error
                    Logger.debug(logTag, "Sip Service: run task failure: " + e.toString());
                } finally {
                }
            }
        }

        // post task
        public void enqueue(Runnable task) {
            // The task travels as the message's obj with what set to 0, and handleMessage
            // recognizes it by type.
            Message.obtain(this, 0, task).sendToTarget();
        }

        // handle task messages
        @Override
        public void handleMessage(Message msg) {
            Object obj = msg.obj;
            if (obj instanceof Runnable)
                runSafely((Runnable) obj);
            else {
                Logger.debug(logTag, "Sip Service: Can't handle: " + msg);
            }
        }
    }
 
    public SipService() {
        super();
    }

    /**
     * Starts the thread before returning its looper; getLooper waits until the thread has prepared
     * the looper.
     */
    private static Looper createLooper() {
        final HandlerThread thread = new HandlerThread("SipService.Executor");
        thread.start();
        return thread.getLooper();
    }

    /**
     * Creates the executor lazily when onCreate has not already done so.
     */
    private SipExecutorHandler getExecutor() {
        if (executor == null)
            executor = new SipExecutorHandler();
        return executor;
    }

    private Context context = null;

    @Override
    public void onComplete() {
        voiceReady = true;
    }

    //post a task
    @Override
    public void postTask(Runnable task) {
        if (isRunning())
            getExecutor().enqueue(task);
        else {
            Logger.logError(logTag, LogSection.Voice, "execute: Voice not ready");
        }
    }

    @Override
    public boolean isRunning() {
        return voiceReady;
    }
    
    /**
     * Replaces the executor on each call.
     */
    public void onCreate() {
        executor = new SipExecutorHandler();
    }

    /**
     * quitSafely lets messages that are already due run and drops those scheduled for later.
     */
    public synchronized void onDestroy() {
        voiceReady = false;
        if (executor != null)
            executor.getLooper().quitSafely();
        super.onDestroy();
    }

    //start
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId); // start
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    //binding
    public IBinder onBind(Intent intent) {
        return null;
    }

    //unbind
    public boolean onUnbind(Intent intent) {
        return true;
    }

    //rebind
    public void onRebind(Intent intent) {

    }
}
