/*
 * Routes scheduled-message events, each named by one of the string constants below, to every
 * registered listener that implements MediaCallback. onSuccess adds a listener to a synchronized
 * list and onFailure removes it. onEvent copies the list under its lock and, per event name, calls
 * one MediaCallback method on each matching listener. The fourth argument, error, is the payload,
 * and source and eventObject are not read. getInstance hands out one lazily created shared
 * instance.
 */
package app.observer;

import app.listener.MediaCallback;
import app.log.Logger;
import app.scheduling.ScheduledCall;
import app.scheduling.ScheduledContact;
import app.scheduling.ScheduledMessageEntry;
import app.scheduling.ScheduledMessageInfo;
import app.scheduling.ScheduledMessageList;
import app.scheduling.ScheduledMessageReceipt;
import app.scheduling.ScheduledRecipient;

import com.dravenex.secureline.core.api.interfaces.ApiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScheduledMessagesEventNotifier implements ApiCallback {

    private static final String LOG_TAG = ScheduledMessagesEventNotifier.class.getSimpleName();

    public static ScheduledMessagesEventNotifier instance = null;

    /**
     * Listeners in registration order, without duplicates; only MediaCallback instances are
     * called. The list is also the lock for registration and dispatch.
     */
    private List<Object> observers = Collections.synchronizedList(new ArrayList<>());

    /**
     * Lazily creates the shared instance; the class-level lock makes concurrent first calls return
     * the same object.
     */
    public static synchronized ScheduledMessagesEventNotifier getInstance() {

        if (instance == null) {
            instance = new ScheduledMessagesEventNotifier();
        }

        return instance;
    }

    /**
     * Event names matched by String equality in onEvent; unknown names are only logged.
     */
    public static final String LIST_SCHEDULED_MESSAGES_SUCCESS_EVENT = "EVENT_LIST_SCHEDULED_MESSAGES_SUCCESS";
    public static final String LIST_SCHEDULED_MESSAGES_FAILURE_EVENT = "EVENT_LIST_SCHEDULED_MESSAGES_FAILURE";
    public static final String GET_SCHEDULED_MESSAGE_DETAILS_SUCCESS_EVENT = "EVENT_GET_SCHEDULED_MESSAGE_DETAILS_SUCCESS";
    public static final String GET_SCHEDULED_MESSAGE_DETAILS_FAILURE_EVENT = "EVENT_GET_SCHEDULED_MESSAGE_DETAILS_FAILURE";
    public static final String ADD_SCHEDULED_MESSAGE_SUCCESS_EVENT = "EVENT_ADD_SCHEDULED_MESSAGE_SUCCESS";
    public static final String ADD_SCHEDULED_MESSAGE_FAILURE_EVENT = "EVENT_ADD_SCHEDULED_MESSAGE_FAILURE";
    public static final String UPDATE_SCHEDULED_MESSAGE_SUCCESS_EVENT = "EVENT_UPDATE_SCHEDULED_MESSAGE_SUCCESS";

    public static final String UPDATE_SCHEDULED_MESSAGE_FAILURE_EVENT = "EVENT_UPDATE_SCHEDULED_MESSAGE_FAILURE";
    public static final String ENABLE_SCHEDULED_MESSAGE_SUCCESS_EVENT = "EVENT_ENABLE_SCHEDULED_MESSAGE_SUCCESS";

    public static final String ENABLE_SCHEDULED_MESSAGE_FAILURE_EVENT = "EVENT_ENABLE_SCHEDULED_MESSAGE_FAILURE";
    public static final String DISABLE_SCHEDULED_MESSAGE_SUCCESS_EVENT = "EVENT_DISABLE_SCHEDULED_MESSAGE_SUCCESS";

    public static final String DISABLE_SCHEDULED_MESSAGE_FAILURE_EVENT = "EVENT_DISABLE_SCHEDULED_MESSAGE_FAILURE";
    public static final String DELETE_SCHEDULED_MESSAGE_SUCCESS_EVENT = "EVENT_DELETE_SCHEDULED_MESSAGE_SUCCESS";
    public static final String DELETE_SCHEDULED_MESSAGE_FAILURE_EVENT = "EVENT_DELETE_SCHEDULED_MESSAGE_FAILURE";

    /**
     * Dispatches one event. The first ten branches call back only when error has the expected
     * type. For example, LIST_SCHEDULED_MESSAGES_SUCCESS_EVENT with a ScheduledMessageList reaches
     * onMediaStored on each MediaCallback, but with a null payload it reaches none. Callbacks run
     * under the list lock, so registration from other threads waits for them to finish.
     */
    @Override
    public void onEvent(String eventName, String source, Object eventObject, Object error) {

        // The loop runs under the list lock over a copy of the list, so a callback that adds or
        // removes a listener from within this call does not disturb the current dispatch.
        synchronized (observers) {
            List<Object> observers = new ArrayList<>(this.observers);
            switch (eventName) {
                // Both listing branches require a ScheduledMessageList, so the event name alone
                // picks onMediaStored or onMediaShared.
                case LIST_SCHEDULED_MESSAGES_SUCCESS_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof MediaCallback
                                && error instanceof ScheduledMessageList)
                            ((MediaCallback) observer).onMediaStored((ScheduledMessageList) error);
                    break;

                case LIST_SCHEDULED_MESSAGES_FAILURE_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof MediaCallback
                                && error instanceof ScheduledMessageList)
                            ((MediaCallback) observer).onMediaShared((ScheduledMessageList) error);
                    break;

                // The details branches need a ScheduledMessageInfo, the add branches a
                // ScheduledMessageEntry, the update branches a ScheduledMessageReceipt and the
                // enable branches a ScheduledRecipient. A payload of the wrong type is dropped
                // silently.
                case GET_SCHEDULED_MESSAGE_DETAILS_SUCCESS_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof MediaCallback
                                && error instanceof ScheduledMessageInfo)
                            ((MediaCallback) observer).onMediaRemoved((ScheduledMessageInfo) error);
                    break;

                case GET_SCHEDULED_MESSAGE_DETAILS_FAILURE_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof MediaCallback
                                && error instanceof ScheduledMessageInfo)
                            ((MediaCallback) observer).onMediaAdded((ScheduledMessageInfo) error);
                    break;

                case ADD_SCHEDULED_MESSAGE_SUCCESS_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof MediaCallback
                                && error instanceof ScheduledMessageEntry)
                            ((MediaCallback) observer).onMediaCleared((ScheduledMessageEntry) error);
                    break;

                case ADD_SCHEDULED_MESSAGE_FAILURE_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof MediaCallback
                                && error instanceof ScheduledMessageEntry)
                            ((MediaCallback) observer).onMediaUnshared((ScheduledMessageEntry) error);
                    break;


                case UPDATE_SCHEDULED_MESSAGE_SUCCESS_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof MediaCallback
                                && error instanceof ScheduledMessageReceipt)
                            ((MediaCallback) observer).onMediaMuted((ScheduledMessageReceipt) error);
                    break;

                case UPDATE_SCHEDULED_MESSAGE_FAILURE_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof MediaCallback
                                && error instanceof ScheduledMessageReceipt)
                            ((MediaCallback) observer).onMediaPaused((ScheduledMessageReceipt) error);
                    break;

                case ENABLE_SCHEDULED_MESSAGE_SUCCESS_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof MediaCallback
                                && error instanceof ScheduledRecipient)
                            ((MediaCallback) observer).onMediaSeeked((ScheduledRecipient) error);
                    break;

                case ENABLE_SCHEDULED_MESSAGE_FAILURE_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof MediaCallback
                                && error instanceof ScheduledRecipient)
                            ((MediaCallback) observer).onMediaRenamed((ScheduledRecipient) error);
                    break;

                // From here on the branches check only the listener type. A null payload is passed
                // on as null. A payload that is not a ScheduledContact, or not a ScheduledCall in
                // the delete branches, throws ClassCastException at the first MediaCallback and
                // stops the dispatch.
                case DISABLE_SCHEDULED_MESSAGE_SUCCESS_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof MediaCallback)
                            ((MediaCallback) observer).onMediaPlayed((ScheduledContact) error);
                    break;

                case DISABLE_SCHEDULED_MESSAGE_FAILURE_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof MediaCallback)
                            ((MediaCallback) observer).onMediaResumed((ScheduledContact) error);
                    break;

                // Both delete branches cast the payload to ScheduledCall, and a listener tells
                // them apart only by whether onMediaStopped or onMediaSaved is called.
                case DELETE_SCHEDULED_MESSAGE_SUCCESS_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof MediaCallback)
                            ((MediaCallback) observer).onMediaStopped((ScheduledCall) error);
                    break;

                case DELETE_SCHEDULED_MESSAGE_FAILURE_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof MediaCallback)
                            ((MediaCallback) observer).onMediaSaved((ScheduledCall) error);
                    break;

                // Unmatched event names reach no listener and are logged as errors with the name
                // appended.
                default:
                    Logger.error(LOG_TAG, "DraveNexObserverScheduledMessagesCore notifyListeners: Unhandled Case event = " + eventName);
            }
        }
    }

    /**
     * Registers a listener at most once per equal object. The null check avoids synchronizing on a
     * null field, which would throw NullPointerException.
     */
    @Override
    public void onSuccess(Object Listener) {
        if (observers == null) {
            observers = Collections.synchronizedList(new ArrayList<>());
        }
        synchronized (observers) {
            // The check and the add happen under one lock, so two threads registering the same
            // object cannot both store it.
            if (!observers.contains(Listener)) {
                observers.add(Listener);
            }
        }
    }

    /**
     * Unregisters a listener, and unknown objects are ignored. Because it waits on the same lock
     * as onEvent, a removal from another thread takes effect only after any dispatch in progress
     * ends.
     */
    @Override
    public void onFailure(Object Listener) {

        synchronized (observers) {
            if (observers != null && observers.contains(Listener)) {
                observers.remove(Listener);
            }
        }
    }

}
