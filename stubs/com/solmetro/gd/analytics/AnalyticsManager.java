// Stands in for the container SDK's internal analytics event manager behind the crash flush and upload tasks (its accessors keep the names the tasks call).
package com.solmetro.gd.analytics;

import android.util.Log;

import com.solmetro.gd.events.AnalyticsEvent;
import com.solmetro.gd.network.RequestInfo;
import com.solmetro.gd.network.ResponseHandler2;

import java.io.File;
import java.util.ArrayDeque;

public class AnalyticsManager {
    final Class logTag = AnalyticsManager.class;
    final CrashFileStore crashFileStore = new CrashFileStore();

    /** The native crash file; there is no native crash handler here, so there is none. */
    static class CrashFileStore {
        File getCrashFile() {
            return null;
        }
    }

    /** Stores a batch of events of the given type. */
    static void access$4900(AnalyticsManager manager, String type, ArrayDeque<AnalyticsEvent> events) {
        for (AnalyticsEvent event : events) {
            Log.d("AnalyticsManager", type + " event " + event.toJson());
        }
    }

    /** Called once the crash flush is done. */
    static void access$3400(AnalyticsManager manager) {
        Log.d("AnalyticsManager", "crash flush done");
    }

    /** Start time of the session with this label; no session start is recorded here, so -1. */
    static long access$4000(AnalyticsManager manager, String label) {
        return -1;
    }

    /** Hands a successful upload response to the next handler. */
    static void access$4800(AnalyticsManager manager, String response, ResponseHandler2 next, ResponseHandler2 forwarder,
                            RequestInfo requestInfo, boolean retry) {
        if (next != null) {
            next.onResult(true, 200, response);
        }
    }
}
