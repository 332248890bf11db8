package com.dravenex.sl2_bb;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/** Clears the process-wide singletons a new process would not have yet; call from @Before/@After. */
public final class FreshProcess {
    private static final String[][] FIELDS = {
            {"device.identity.AnalyticsTracker", "instance"},
            {"app.sync.timers.TimerManager", "instance"},
            {"com.dravenex.secureline.timer.ForegroundSyncManager", "instance"},
            {"app.voice.VoiceManager", "instance"},
            {"app.messaging.tasks.SyncManager", "syncing"},
            {"com.dravenex.sl2_bb.MainAppManager", "voiceStarted"},
            {"com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity", "syncStarted"},
    };

    private FreshProcess() {
    }

    public static void reset() {
        StartedVoice.stop();
        for (String[] f : FIELDS) {
            try {
                Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                if (field.getType() == AtomicBoolean.class) {
                    ((AtomicBoolean) field.get(null)).set(false);
                } else {
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
