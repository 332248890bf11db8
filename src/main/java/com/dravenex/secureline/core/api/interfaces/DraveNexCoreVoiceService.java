/*
 * Abstract Android Service base that exposes a running check and a way to post Runnable tasks.
 */
package com.dravenex.secureline.core.api.interfaces;

import android.app.Service;

public abstract class DraveNexCoreVoiceService extends Service {

    public abstract boolean isRunning();

    public abstract void postTask(Runnable runnable);
}
