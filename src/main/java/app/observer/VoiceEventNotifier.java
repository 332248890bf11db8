/*
 * Receives string-keyed events from the core framework through the ApiCallback interface and
 * passes each one on to registered listener objects. A shared singleton holds a copy-on-write list
 * of listeners. onSuccess adds an object to that list and onFailure removes it, so registration
 * goes through those two callback methods. onEvent matches the event name against the constants
 * declared here, picks one listener method, and calls it on each registered ConnectionAdapter or
 * PresenceCallback, in most cases only when param has the expected type. Delivery runs on the
 * caller's thread, holds the list's lock for the whole loop, and visits listeners in registration
 * order.
 */
package app.observer;

import app.callhistory.VoiceServerCallRecords;
import app.calls.sip.CallSession;
import app.calls.sip.SipAccount;
import app.listener.ConnectionAdapter;
import app.listener.PresenceCallback;
import app.log.Logger;

import com.dravenex.secureline.core.api.interfaces.ApiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Notifies registered listeners (ConnectionAdapter, PresenceCallback) of events from the core framework
 */
public class VoiceEventNotifier implements ApiCallback {
    private static final String LOG_TAG = VoiceEventNotifier.class.getSimpleName();
    /**
     * Set only by getInstance. Because the field is public and starts out null, code that reads it
     * directly sees null until the first getInstance call has run.
     */
    public static VoiceEventNotifier instance;

    /**
     * The switch in onEvent compares these names with String.equals, so a sender must pass the
     * exact value. Any other string, including one that differs only in letter case, falls to the
     * default branch and is only logged.
     */
    public static final String ACCOUNT_REGISTRATION_NONE_EVENT = "EVENT_ACCOUNT_REGISTRATION_NONE";
    public static final String ACCOUNT_REGISTRATION_PROGRESS_EVENT = "EVENT_ACCOUNT_REGISTRATION_PROGRESS";
    public static final String ACCOUNT_REGISTRATION_OK_EVENT = "EVENT_ACCOUNT_REGISTRATION_OK";
    public static final String ACCOUNT_REGISTRATION_CLEARED_EVENT = "EVENT_ACCOUNT_REGISTRATION_CLEARED";
    public static final String ACCOUNT_REGISTRATION_FAILED_EVENT = "EVENT_ACCOUNT_REGISTRATION_FAILED";

    /**
     * Call-state events expect a CallSession in param. EARLY is delivered as onCallEarlyMedia and
     * REROUTED as onSessionPaused, so the listener method names do not match the event names one
     * to one.
     */
    public static final String CALLSTATE_OUTGOING_EVENT = "EVENT_CALLSTATE_OUTGOING";
    public static final String CALLSTATE_INCOMING_EVENT = "EVENT_CALLSTATE_INCOMING";
    public static final String CALLSTATE_CONNECTING_EVENT = "EVENT_CALLSTATE_CONNECTING";
    public static final String CALLSTATE_CONNECTED_EVENT = "EVENT_CALLSTATE_CONNECTED";
    public static final String CALLSTATE_EARLY_EVENT = "EVENT_CALLSTATE_EARLY";
    public static final String CALLSTATE_DISCONNECTED_EVENT = "EVENT_CALLSTATE_DISCONNECTED";
    public static final String CALLSTATE_DECLINED_EVENT = "EVENT_CALLSTATE_DECLINED";
    public static final String CALL_REROUTED_EVENT = "EVENT_CALL_REROUTED";

    public static final String BLUETOOTHSTATE_CONNECTED_EVENT = "EVENT_BLUETOOTHSTATE_CONNECTED";
    public static final String BLUETOOTHSTATE_DISCONNECTED_EVENT = "EVENT_BLUETOOTHSTATE_DISCONNECTED";

    /**
     * SIM events carry a SipAccount, as the registration events do, not a CallSession.
     */
    public static final String SIM_STATE_PROVISION_DELIVERED_EVENT = "EVENT_ACCOUNT_SIM_STATE_PROVISION_DELIVERED";
    public static final String SIM_STATE_PROVISION_NOTDELIVERED_EVENT = "EVENT_ACCOUNT_SIM_STATE_PROVISION_NOTDELIVERED";
    public static final String SIM_STATE_PROVISION_CALL_OK_EVENT = "EVENT_ACCOUNT_SIM_STATE_PROVISION_CALL_OK";
    public static final String SIM_STATE_PROVISION_CALL_COMPLETED_EVENT = "EVENT_ACCOUNT_SIM_STATE_PROVISION_CALL_COMPLETED";
    public static final String SIM_STATE_PROVISION_CALL_FAILED_EVENT = "EVENT_ACCOUNT_SIM_STATE_PROVISION_CALL_FAILED";
    public static final String SIM_STATE_PROFILE_DELIVERED_EVENT = "EVENT_ACCOUNT_SIM_STATE_PROFILE_DELIVERED";
    public static final String SIM_STATE_PROFILE_NOTDELIVERED_EVENT = "EVENT_ACCOUNT_SIM_STATE_PROFILE_NOTDELIVERED";

    /**
     * In onEvent, conference events are passed to ConnectionAdapter listeners without the param
     * type check that the other payload-carrying groups use.
     */
    public static final String CONFERENCE_WELCOME_EVENT = "EVENT_CONFERENCE_WELCOME";
    public static final String CONFERENCE_JOIN_EVENT = "EVENT_CONFERENCE_JOIN";
    public static final String CONFERENCE_LEFT_EVENT = "EVENT_CONFERENCE_LEFT";
    public static final String CONFERENCE_TALKING_EVENT = "EVENT_CONFERENCE_TALKING";
    public static final String CONFERENCE_MUTE_EVENT = "EVENT_CONFERENCE_MUTE";
    public static final String CONFERENCE_UNMUTE_EVENT = "EVENT_CONFERENCE_UNMUTE";
    public static final String CONFERENCE_JOINER_ANSWERED_EVENT = "EVENT_CONFERENCE_JOINER_ANSWERED";
    public static final String CONFERENCE_JOINER_NOT_ANSWERED_EVENT = "EVENT_CONFERENCE_JOINER_NOT_ANSWERED";

    /**
     * Both recorded-call events go only to PresenceCallback listeners and never to
     * ConnectionAdapter.
     */
    public static final String LIST_RECORDED_CALLS_SUCCESS_EVENT = "EVENT_LIST_RECORDED_CALLS_SUCCESS";
    public static final String LIST_RECORDED_CALLS_FAILURE_EVENT = "EVENT_LIST_RECORDED_CALLS_FAILURE";

    /**
     * Listeners are held as plain Object so that one list can carry both listener types. An object
     * that implements both interfaces receives both kinds of events. An object that implements
     * neither is stored but never called. Because the list is copy-on-write, a callback that
     * registers or removes a listener does not cause a ConcurrentModificationException.
     */
    private List<Object> listeners = new CopyOnWriteArrayList<Object>();


    /**
     * Synchronized on the class, so two threads racing on the first call still create a single
     * notifier. Later calls take the lock and return the same object.
     */
    public static synchronized VoiceEventNotifier getInstance() {
        if (instance == null) {
            instance = new VoiceEventNotifier();
        }
        return instance;
    }

    /**
     * The event name selects the listener method, and param is the payload handed to it. The
     * notifier keeps no state between events, so repeated or out-of-order events from the core
     * reach listeners exactly as sent.
     */
    @Override
    public void onEvent(String event, String message, Object sender, Object param) {
        // Each loop iterates over a snapshot of the list. While events are
        // delivered, other threads block in onFailure until every listener has returned. A
        // callback that calls onSuccess or onFailure on this same thread changes the list
        // mid-iteration, and the loop continues over the snapshot it started with.
        synchronized (listeners) {
            // A null event makes the String switch throw NullPointerException before any listener
            // is reached. The lock is released as the exception leaves the synchronized block.
            switch (event) {
                // Registration events pass the SipAccount through unchanged. For example, two OK
                // events for the same account produce two onRegistrationOk calls per
                // ConnectionAdapter, because nothing here remembers the previous state.
                case ACCOUNT_REGISTRATION_NONE_EVENT:
                    for (Object listener : listeners) {
                        // If param is null or not a SipAccount, the event is dropped without any
                        // log entry. The same rule applies to every registration and SIM case.
                        if (listener instanceof ConnectionAdapter && param instanceof SipAccount) {
                            ((ConnectionAdapter) listener).onRegistrationNone((SipAccount) param);
                        }
                    }
                    break;
                case ACCOUNT_REGISTRATION_PROGRESS_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter && param instanceof SipAccount) {
                            ((ConnectionAdapter) listener).onRegistrationProgress((SipAccount) param);                        }
                    }
                    break;
                case ACCOUNT_REGISTRATION_OK_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter && param instanceof SipAccount) {
                            ((ConnectionAdapter) listener).onRegistrationOk((SipAccount) param);
                        }
                    }
                    break;
                case ACCOUNT_REGISTRATION_CLEARED_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter && param instanceof SipAccount) {
                            ((ConnectionAdapter) listener).onRegistrationCleared((SipAccount) param);
                        }
                    }
                    break;
                case ACCOUNT_REGISTRATION_FAILED_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter && param instanceof SipAccount) {
                            ((ConnectionAdapter) listener).onRegistrationFailed((SipAccount) param);
                        }
                    }
                    break;
                // No try/catch surrounds the listener calls. An exception thrown by one listener
                // leaves onEvent at once, and the listeners after it in the list miss that event.
                // This holds for every case in the switch.
                case CALLSTATE_OUTGOING_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter && param instanceof CallSession) {
                            ((ConnectionAdapter) listener).onCallOutgoing((CallSession) param);
                        }
                    }
                    break;
                // Example: with listeners [A, a ConnectionAdapter, then B, a PresenceCallback] and
                // an incoming CallSession, A.onCallIncoming runs and B is skipped by the
                // instanceof test.
                case CALLSTATE_INCOMING_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter && param instanceof CallSession) {
                            ((ConnectionAdapter) listener).onCallIncoming((CallSession) param);
                        }
                    }
                    break;
                case CALLSTATE_CONNECTING_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter && param instanceof CallSession) {
                            ((ConnectionAdapter) listener).onCallConnecting((CallSession) param);
                        }
                    }
                    break;
                case CALLSTATE_CONNECTED_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter && param instanceof CallSession) {
                            ((ConnectionAdapter) listener).onCallConnected((CallSession) param);
                        }
                    }
                    break;
                case CALLSTATE_EARLY_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter && param instanceof CallSession) {
                            ((ConnectionAdapter) listener).onCallEarlyMedia((CallSession) param);
                        }
                    }
                    break;
                case CALLSTATE_DISCONNECTED_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter && param instanceof CallSession) {
                            ((ConnectionAdapter) listener).onCallDisconnected((CallSession) param);
                        }
                    }
                    break;
                case CALLSTATE_DECLINED_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter && param instanceof CallSession) {
                            ((ConnectionAdapter) listener).onCallDeclined((CallSession) param);
                        }
                    }
                    break;
                // A reroute reaches listeners through onSessionPaused, so a listener that needs to
                // notice reroutes must handle that method.
                case CALL_REROUTED_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter && param instanceof CallSession) {
                            ((ConnectionAdapter) listener).onSessionPaused((CallSession) param);
                        }
                    }
                    break;
                // Bluetooth events carry no payload, so param is not checked. Connected maps to
                // onReset and disconnected maps to onReady.
                case BLUETOOTHSTATE_CONNECTED_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter) {
                            ((ConnectionAdapter) listener).onReset();
                        }
                    }
                    break;
                case BLUETOOTHSTATE_DISCONNECTED_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter) {
                            ((ConnectionAdapter) listener).onReady();
                        }
                    }
                    break;
                case SIM_STATE_PROVISION_DELIVERED_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter && param instanceof SipAccount) {
                            ((ConnectionAdapter) listener).onSimProvisionDelivered((SipAccount) param);
                        }
                    }
                    break;
                case SIM_STATE_PROVISION_NOTDELIVERED_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter && param instanceof SipAccount) {
                            ((ConnectionAdapter) listener).onSimProvisionNotDelivered((SipAccount) param);
                        }
                    }
                    break;
                case SIM_STATE_PROVISION_CALL_OK_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter && param instanceof SipAccount) {
                            ((ConnectionAdapter) listener).onSimProvisionCallOk((SipAccount) param);
                        }
                    }
                    break;

                case SIM_STATE_PROVISION_CALL_COMPLETED_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter && param instanceof SipAccount) {
                            ((ConnectionAdapter) listener).onSimProvisionCallCompleted((SipAccount) param);
                        }
                    }
                    break;
                case SIM_STATE_PROVISION_CALL_FAILED_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter && param instanceof SipAccount) {
                            ((ConnectionAdapter) listener).onSimProvisionCallFailed((SipAccount) param);
                        }
                    }
                    break;
                case SIM_STATE_PROFILE_DELIVERED_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter && param instanceof SipAccount) {
                            ((ConnectionAdapter) listener).onSimProfileDelivered((SipAccount) param);
                        }
                    }
                    break;
                case SIM_STATE_PROFILE_NOTDELIVERED_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter && param instanceof SipAccount) {
                            ((ConnectionAdapter) listener).onSimProfileNotDelivered((SipAccount) param);
                        }
                    }
                    break;

                // list history API
                case LIST_RECORDED_CALLS_SUCCESS_EVENT:
                    // A successful listing hands its VoiceServerCallRecords to onPresenceOnline.
                    // Listeners that implement only ConnectionAdapter are skipped here.
                    for (Object listener : listeners) {
                        if (listener instanceof PresenceCallback && param instanceof VoiceServerCallRecords) {
                            ((PresenceCallback) listener).onPresenceOnline((VoiceServerCallRecords) param);
                        }
                    }
                    break;
                // The failure event also needs a VoiceServerCallRecords in param. If the sender
                // passes null or another type, no PresenceCallback is told of the failure, and
                // nothing is logged.
                case LIST_RECORDED_CALLS_FAILURE_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof PresenceCallback && param instanceof VoiceServerCallRecords) {
                            ((PresenceCallback) listener).onPresenceOffline((VoiceServerCallRecords) param);
                        }
                    }
                    break;

                //CONFERENCE API
                case CONFERENCE_WELCOME_EVENT:
                    // The cast has no instanceof check in front of it. A null param reaches
                    // onConferenceWelcome as null. A param of any other type throws
                    // ClassCastException at the first ConnectionAdapter in the list, and no
                    // listener receives the event. The same holds for each conference case below.
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter) {
                            ((ConnectionAdapter) listener).onConferenceWelcome((CallSession) param);
                        }
                    }
                    break;
                case CONFERENCE_JOIN_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter) {
                            ((ConnectionAdapter) listener).onConferenceJoin((CallSession) param);
                        }
                    }
                    break;
                case CONFERENCE_LEFT_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter) {
                            ((ConnectionAdapter) listener).onConferenceLeft((CallSession) param);
                        }
                    }
                    break;
                case CONFERENCE_TALKING_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter) {
                            ((ConnectionAdapter) listener).onConferenceTalking((CallSession) param);
                        }
                    }
                    break;
                // Mute is delivered as onSessionResumed, and unmute, in the next case, as
                // onSessionClosed. Conference mute handling therefore lives in those two listener
                // methods.
                case CONFERENCE_MUTE_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter) {
                            ((ConnectionAdapter) listener).onSessionResumed((CallSession) param);
                        }
                    }
                    break;
                case CONFERENCE_UNMUTE_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter) {
                            ((ConnectionAdapter) listener).onSessionClosed((CallSession) param);
                        }
                    }
                    break;
                // The joiner events use the same unchecked CallSession cast as the other
                // conference cases, so a sender must pass a CallSession or null.
                case CONFERENCE_JOINER_ANSWERED_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter) {
                            ((ConnectionAdapter) listener).onConferenceJoinerAnswered((CallSession) param);
                        }
                    }
                    break;
                case CONFERENCE_JOINER_NOT_ANSWERED_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof ConnectionAdapter) {
                            ((ConnectionAdapter) listener).onConferenceJoinerNotAnswered((CallSession) param);
                        }
                    }
                    break;

                // Reached only by names matching none of the constants above. No listener is
                // called, and this log line is the only record. The message, sender and param
                // values are not included in it.
                default:
                    Logger.error(LOG_TAG, "DraveNexObserverVoiceCore notifyListeners: Unhandled Case event = " + event);
                    break;
            }
        }

    }

    /**
     * Adds o to the listener list. contains uses equals, so an object that equals an already
     * registered one counts as a duplicate and is not added again. A null o is accepted and
     * stored, but it never passes an instanceof test, so it receives nothing.
     */
    @Override
    public void onSuccess(Object o) {
        if (listeners == null) {
            listeners = Collections.synchronizedList(new ArrayList<Object>());
        }
        // The check and the add run under the list's lock, so an object is registered once.
        synchronized (listeners) {
            if (!listeners.contains(o)) {
                listeners.add(o);
            }
        }
    }

    /**
     * Removes o from the listener list. Removing an object that was never added changes nothing.
     * Because removal takes the same lock as onEvent, once this method returns, no later onEvent
     * call can reach o.
     */
    @Override
    public void onFailure(Object o) {
        synchronized (listeners) {
            if (listeners != null && listeners.contains(o)) {
                // remove matches by equals and drops only the first match. onSuccess never adds a
                // duplicate, so one call is enough to fully unregister o.
                listeners.remove(o);
            }
        }
    }
}
