/*
 * Keeps a process-wide count of launch and lock events and shows both totals in one notification.
 * A single instance is created lazily with double-checked locking. recordLaunch and recordLock
 * each increment their counter under the instance lock and then republish both totals. reset drops
 * the instance, so the next getInstance call starts again from zero, and it cancels the
 * notification.
 */
package com.dravenex.secureline.ui.controller.manager;

import com.dravenex.secureline.ui.controller.manager.alert.NotificationHelper2;
import com.dravenex.sl2_bb.CTAppExtension;

public class AppCounter {

    private static volatile AppCounter instance = null;

    private int lockCount;

    private int launchCount;

    private AppCounter() {
    }

    public static AppCounter getInstance() {
        AppCounter i = instance;
        if (i == null) {
            synchronized (AppCounter.class) {
                // Read again inside the lock because another thread may have created the instance
                // between the first check and taking the lock.
                i = instance;
                if (i == null) {
                    i = new AppCounter();
                    instance = i;
                }
            }
        }
        return i;
    }

    public synchronized void incrementLockCount() {
        ++lockCount;
    }

    public synchronized void incrementLaunchCount() {
        ++launchCount;
    }

    public void recordLock() {
        incrementLockCount();
        publishCounts();
    }

    public void recordLaunch() {
        incrementLaunchCount();
        publishCounts();
    }

    public void publishCounts() {
        NotificationHelper2.showMissedBbEventsNotification(
                CTAppExtension.getAppContext(),
                launchCount,
                lockCount);
    }

    public void reset() {
        instance = null;
        NotificationHelper2.cancelMissedBbEventsNotification(CTAppExtension.getAppContext());
    }
}
