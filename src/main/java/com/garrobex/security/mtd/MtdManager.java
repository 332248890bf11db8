/*
 * Singleton that drives data collection from app and user lifecycle events. onAppStart refreshes
 * sensors, while onAppStop, onUserPresent and onThreatEvent each trigger a collection run. Each of
 * these entry points first replaces a null context with the application context. Construction
 * starts the notification initializer and obtains the policy config singleton.
 */
package com.garrobex.security.mtd;

import android.content.Context;

import com.garrobex.security.mtd.datacollection.DataCollectionManager;
import com.solmetro.gd.context.ApplicationContextHolder;
import com.solmetro.gd.driver.MtdPolicyConfig;
import com.solmetro.gd.driver.NotificationInitializer;
import com.solmetro.gd.logging.TraceLog;

class MtdManager extends MtdManagerBase {
    private static volatile MtdManager instance;
    private DataCollectionManager collector = null;

    private NotificationInitializer notifier = new NotificationInitializer();

    static {
        ThreatMode state = ThreatMode.DORMANT;
    }

    /// Public methods

    /**
     * Get singleton instance
     * @return Singleton instance
     */
    public static MtdManager obtainInstance() {
        // Double-checked locking: the volatile field makes a fully built instance visible to other
        // threads, and the second null check under the lock stops two threads from each creating
        // one.
        if (instance == null) {
            synchronized (MtdManager.class) {
                if (instance == null) {
                    instance = new MtdManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void onAppStart(Context context) {
        context = resolveContext(context);
        TraceLog.debug(new Throwable(), "MA", "" + context);

        DataCollectionManager.updateSensors(context);
    }

    @Override
    public void onAppStop(Context context) {
        context = resolveContext(context);
        TraceLog.debug(new Throwable(), "MA", "" + context);

        startDataCollection(context);
    }

    @Override
    public void onUserPresent(Context context) {
        context = resolveContext(context);
        TraceLog.debug(new Throwable(), "MA", "" + context);

        startDataCollection(context);
    }

    @Override
    public void onThreatEvent(Context context, ScanType scanType, ThreatMode threatMode) {
        context = resolveContext(context);
        TraceLog.debug(new Throwable(), "MA", "" + context);

        startDataCollection(context);
    }

    public void startDataCollection(Context context) {
        context = resolveContext(context);
        TraceLog.debug(new Throwable(), "MA", "" + context);

        // Collection is skipped when DataCollectionManager is not connected, and collector then
        // keeps whatever it held before.
        if (DataCollectionManager.isConnected()) {
            collector = DataCollectionManager.getInstance();
            collector.triggerCollection(context);
        }
    }

    /// Non public methods

    protected MtdManager() {
        super();
        notifier.start();

        // The result is discarded; the call is made only so the policy config singleton is
        // obtained at construction time.
        MtdPolicyConfig.getInstance();

        collector = null;
    }

    Context resolveContext(Context context) {
        // A null context becomes the application context; a non-null one is returned unchanged, so
        // resolving twice is harmless.
        return context == null ? ApplicationContextHolder.getInstance().getContext() : context;
    }
}
