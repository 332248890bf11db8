/*
 * Runs the data-collection service under MTD policy control. Static helpers read MtdPolicyConfig
 * to decide whether the service should run, then start or stop it. The lifecycle overrides log and
 * hand intents to inherited DataCollectionService methods. Android calls onCreate before any start
 * command, so collection is initialised before handleStart runs. In-process clients get the
 * service object itself through LocalBinder.
 */
package com.garrobex.security.mtd;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.garrobex.security.mtd.datacollection.DataCollectionService;
import com.solmetro.gd.driver.MtdPolicyConfig;
import com.solmetro.gd.logging.TraceLog;
import com.solmetro.gd.policy.MtdPolicy;

public class MTDBackgroundService extends DataCollectionService
{
    /**
     * Lets components in the same process call service methods directly once bound via onBind.
     */
    public class LocalBinder extends Binder
    {
        public MTDBackgroundService getService()
        {
            return MTDBackgroundService.this;
        }
    }

    private final IBinder binder = new MTDBackgroundService.LocalBinder();

    public static Intent createIntent(Context context)
    {
        TraceLog.debug(new Throwable(), "MBS", "");
        return new Intent(context, MTDBackgroundService.class);
    }

    //start service if mtd enable, either data collection or apk scanning feature enabled and
    //container is currently unlocked.
    public static void startIfNeeded(Context context)
    {
        TraceLog.debug(new Throwable(), "MBS", "");
        MtdPolicyConfig policyConfig = MtdPolicyConfig.getInstance();
        MtdPolicy policy = policyConfig.currentPolicy();

        // All three must hold: MTD enabled, data collection or APK scanning enabled, and the
        // container unlocked. For example, a locked container skips the start even with both
        // features on.
        if(policyConfig.checkMtdEnabled()
                && (policy.isDataCollectionEnabled() || policy.isApkScanningEnabled())
                && !policyConfig.checkContainerLocked() )
        {
            try
            {
                // startService throws a RuntimeException such as IllegalStateException when
                // background starts are disallowed. It is caught and logged, so the service stays
                // stopped and the caller sees no error.
                context.startService(createIntent(context));
            }
            catch (RuntimeException e)
            {
                TraceLog.warn(new Throwable(), "MBS", "Cannot start service from background");
            }
        }
    }

    public static void stopIfNeeded(Context context)
    {
        TraceLog.debug(new Throwable(), "MBS", "");
        MtdPolicyConfig policyConfig = MtdPolicyConfig.getInstance();
        MtdPolicy policy = policyConfig.currentPolicy();

        // Uses the same three conditions as startIfNeeded. When they no longer hold, the stop is
        // sent.
        if(!(policyConfig.checkMtdEnabled()
                && (policy.isDataCollectionEnabled() || policy.isApkScanningEnabled())
                && !policyConfig.checkContainerLocked()))
        {
            // Stopping a service that is not running has no effect, so this may be called
            // repeatedly.
            context.stopService(MTDBackgroundService.createIntent(context));
        }
    }
    @Override
    public void onCreate()
    {
        super.onCreate();
        initDataCollection();
        TraceLog.debug(new Throwable(), "MBS", "");
    }

    @Override
    public void onDestroy()
    {
        TraceLog.debug(new Throwable(), "MBS", "");

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@NonNull Intent intent)
    {
        TraceLog.debug(new Throwable(), "MBS", "");
        processIntent(intent);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        TraceLog.debug(new Throwable(), "MBS", "");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        TraceLog.debug(new Throwable(), "MBS", "");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        TraceLog.debug(new Throwable(), "MBS", "");
        handleStart(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed. Such a restart
        // can deliver a null intent, which handleStart then receives.
        return Service.START_STICKY;
    }
}
