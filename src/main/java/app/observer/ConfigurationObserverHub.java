/*
 * Fans configuration and token-refresh events out to registered objects through one process-wide
 * hub. Objects join the shared list through onSuccess and leave it through onFailure. onEvent maps
 * each event string to one MessageListener callback and calls it on every registered object that
 * implements that interface, passing param cast to the matching type. Registration, removal and
 * dispatch all lock the same synchronized list, so a registration or removal on another thread
 * never runs in the middle of a dispatch. Callers reach the hub through getInstance.
 */
package app.observer;

import app.listener.MessageListener;
import app.log.Logger;
import app.member.AuthenticatedMember;
import com.dravenex.secureline.core.api.interfaces.ApiCallback;
import user.profile.config.PolicyConfig;
import user.profile.config.ProfileConfig;
import user.profile.config.SecurityConfig;
import user.profile.config.VoiceConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfigurationObserverHub implements ApiCallback {
    /**
     * Each pair names one success and one failure event. The switch in onEvent matches these
     * strings exactly and case-sensitively, so senders must pass these constants, not similar
     * text.
     */
    public static final String MESSAGING_CONFIGURATION_RECEIVED = "EVENT_MESSAGING_CONFIGURATION_RECEIVED";
    public static final String MESSAGING_CONFIGURATION_RECEIVED_FAILURE = "EVENT_MESSAGING_CONFIGURATION_RECEIVED_FAILURE";

    public static final String NOTIFICATION_CONFIGURATION_RECEIVED = "EVENT_NOTIFICATION_CONFIGURATION_RECEIVED";
    public static final String NOTIFICATION_CONFIGURATION_RECEIVED_FAILURE = "EVENT_NOTIFICATION_CONFIGURATION_RECEIVED_FAILURE";

    public static final String BACKOFFICE_CONFIGURATION_RECEIVED = "EVENT_BACKOFFICE_CONFIGURATION_RECEIVED";
    public static final String BACKOFFICE_CONFIGURATION_RECEIVED_FAILURE = "EVENT_BACKOFFICE_CONFIGURATION_RECEIVED_FAILURE";

    public static final String REFRESH_AUTHENTICATION_TOKEN = "EVENT_REFRESH_AUTHENTICATION_TOKEN";
    public static final String REFRESH_AUTHENTICATION_TOKEN_FAILED = "EVENT_REFRESH_AUTHENTICATION_TOKEN_FAILED";

    public static final String VOICE_CONFIGURATION_RECEIVED = "EVENT_VOICE_CONFIGURATION_RECEIVED";
    public static final String VOICE_CONFIGURATION_RECEIVED_FAILURE = "EVENT_VOICE_CONFIGURATION_RECEIVED_FAILURE";

    private static final String TAG = ConfigurationObserverHub.class.getSimpleName();
    /**
     * Holds the single hub that getInstance creates on its first call and returns on every later
     * call.
     */
    public static ConfigurationObserverHub instance = null;
    /**
     * Dispatch follows this list's insertion order. Entries are typed as Object because
     * registration accepts anything; onEvent filters them by type at dispatch time. The wrapper's
     * own monitor is the lock that every method here synchronizes on.
     */
    private List<Object> listeners = Collections.synchronizedList(new ArrayList<Object>());

    /**
     * The static synchronized modifier makes the null check and the construction one step, so two
     * threads calling at first use cannot build two hubs with separate listener lists.
     */
    public static synchronized ConfigurationObserverHub getInstance() {
        if (instance == null) {
            instance = new ConfigurationObserverHub();
        }
        return instance;
    }

    @Override
    public void onEvent(String event, String dispatchId, Object sender, Object param) {
        // Dispatch iterates over a copy of the list, taken under the list's own lock, which is the
        // mutex synchronizedList also uses for add and remove. A listener that registers or
        // unregisters from inside a callback changes only the live list, and the change takes
        // effect from the next event.
        synchronized (this.listeners) {
            final List<Object> listeners = new ArrayList<Object>(this.listeners);
            // A switch on a String compares with equals, so a null event throws
            // NullPointerException here, before any listener is called.
            switch (event) {
                case MESSAGING_CONFIGURATION_RECEIVED:
                    for (Object listener : listeners) {
                        if (listener instanceof MessageListener) {
                            // Non-MessageListener entries and params of another type are skipped
                            // without notice; for example, a VoiceConfig sent with this event
                            // reaches no one.
                            if (param instanceof ProfileConfig) {
                                ((MessageListener) listener).onEventResized((ProfileConfig) param);
                            }
                        }
                    }
                    break;
                case MESSAGING_CONFIGURATION_RECEIVED_FAILURE:
                    for (Object listener : listeners) {
                        if (listener instanceof MessageListener) {
                            if (param instanceof ProfileConfig) {
                                ((MessageListener) listener).onEventMoved((ProfileConfig) param);
                            }
                        }
                    }
                    break;
                case NOTIFICATION_CONFIGURATION_RECEIVED:
                    for (Object listener : listeners) {
                        if (listener instanceof MessageListener) {
                            if (param instanceof SecurityConfig) {
                                ((MessageListener) listener).onEventHidden((SecurityConfig) param);
                            }
                        }
                    }
                    break;
                case NOTIFICATION_CONFIGURATION_RECEIVED_FAILURE:
                    for (Object listener : listeners) {
                        if (listener instanceof MessageListener) {
                            if (param instanceof SecurityConfig) {
                                ((MessageListener) listener).onEventAdded((SecurityConfig) param);
                            }
                        }
                    }
                    break;
                case BACKOFFICE_CONFIGURATION_RECEIVED:
                    for (Object listener : listeners) {
                        if (listener instanceof MessageListener) {
                            if (param instanceof PolicyConfig) {
                                ((MessageListener) listener).onEventStarted((PolicyConfig) param);
                            }
                        }
                    }
                    break;
                case BACKOFFICE_CONFIGURATION_RECEIVED_FAILURE:
                    for (Object listener : listeners) {
                        if (listener instanceof MessageListener) {
                            if (param instanceof PolicyConfig) {
                                ((MessageListener) listener).onEventStopped((PolicyConfig) param);
                            }
                        }
                    }
                    break;
                // The four cases from here cast param with no instanceof check. A null param is
                // delivered as null. A param of another type throws ClassCastException at the
                // first MessageListener, which leaves the synchronized block, releases the lock
                // and skips the rest of the snapshot.
                case REFRESH_AUTHENTICATION_TOKEN:
                    for (Object listener : listeners) {
                        if (listener instanceof MessageListener) {
                            ((MessageListener) listener).onEventRemoved((AuthenticatedMember) param);
                        }
                    }
                    break;
                case REFRESH_AUTHENTICATION_TOKEN_FAILED:
                    for (Object listener : listeners) {
                        if (listener instanceof MessageListener) {
                            ((MessageListener) listener).onEventFocused((AuthenticatedMember) param);
                        }
                    }
                    break;
                case VOICE_CONFIGURATION_RECEIVED:
                    for (Object listener : listeners) {
                        if (listener instanceof MessageListener) {
                            ((MessageListener) listener).onEventChanged((VoiceConfig) param);
                        }
                    }
                    break;
                case VOICE_CONFIGURATION_RECEIVED_FAILURE:
                    for (Object listener : listeners) {
                        if (listener instanceof MessageListener) {
                            ((MessageListener) listener).onEventUpdated((VoiceConfig) param);
                        }
                    }
                    break;
                default:
                    // An unknown event reaches no listener; only this log entry records it.
                    Logger.error(TAG,
                            "DraveNexObserverConfigurationCore notifyListeners: Unhandled Case event = " + event);
                    break;
            }
        }
    }

    @Override
    public void onSuccess(Object reference) {
        if (listeners == null) {
            listeners = Collections.synchronizedList(new ArrayList<Object>());
        }
        synchronized (listeners) {
            // contains and add run under one lock, so registering the same object twice leaves one
            // entry and it still receives each event once. Matching uses equals.
            if (!listeners.contains(reference)) {
                listeners.add(reference);
            }
        }
    }

    @Override
    public void onFailure(Object reference) {
        synchronized (listeners) {
            if (listeners != null) {
                // Because this needs the lock that dispatch holds, it waits for any onEvent in
                // progress on another thread. Removing an object that was never registered does
                // nothing.
                if (listeners.contains(reference)) listeners.remove(reference);
            }
        }
    }


}
