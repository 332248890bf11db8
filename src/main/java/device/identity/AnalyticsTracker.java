/*
 * Process-wide wrapper around the Firebase Analytics client. initialize builds the single instance
 * from a Context; after that, getInstance hands it out and the log and property methods forward to
 * Firebase. initialize must run once, before any getInstance call.
 */
package device.identity;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Analytics APIs
 */

public final class AnalyticsTracker {

    /**
     * Set once by initialize and never cleared; getInstance throws until then.
     */
    private static AnalyticsTracker instance = null;
    private FirebaseAnalytics analytics = null;

    private AnalyticsTracker(final Context context){
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static synchronized AnalyticsTracker getInstance() {
        if(instance == null){
            // Fails fast instead of returning null, so any caller that runs before initialize
            // stops here.
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return instance;
    }

    /**
     * Must run exactly once, before any getInstance call; a second call throws and the existing
     * tracker is kept.
     */
    public static synchronized void initialize(Context context){
        if(instance == null){
            instance = new AnalyticsTracker(context);

        } else {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }
    }

    public void logEvent(final String event, @NonNull final Bundle bundle) {
        analytics.logEvent(event,bundle);
    }

    public void logActionEvent(final String eventName,final String actionName, final String actionLabel){
        // Sends the action and label under the fixed keys "action" and "label". For example, event
        // "click" with action "save" and label "menu" gives one bundle holding both strings.
        final Bundle bundle = new Bundle();
        bundle.putString("action",actionName);
        bundle.putString("label",actionLabel);
        analytics.logEvent(eventName,bundle);
    }

    public void setUserProperty(final String prop, final int value){
        // Firebase user properties are strings, so the int is converted first; for example, 3 is
        // sent as "3".
        analytics.setUserProperty(prop, String.valueOf(value));
    }
}
