/*
 * Fans out file-related API results to registered listeners. A caller gets the single notifier
 * from getInstance and registers objects through onSuccess. Each onEvent call then turns a file
 * event name into one method call on every registered GroupCallback. Listeners live in one
 * synchronized list, and dispatch, registration and removal all lock that same list, so they never
 * interleave on it. Objects that are not GroupCallback instances can be registered but are skipped
 * during dispatch.
 */
package app.observer;

import app.file.FileConversationWithFiles;
import app.file.FileConversationWithRecipients;
import app.file.SendFileResponse;
import app.listener.GroupCallback;
import app.log.Logger;
import com.dravenex.secureline.core.api.interfaces.ApiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileEventNotifier implements ApiCallback {
    /**
     * Log tag, used only when onEvent meets an event name it does not handle.
     */
    private static final String TAG = "e";
    // shared instance, created on first use
    public static FileEventNotifier instance;

    /**
     * Event names that onEvent's switch matches by equals. They must stay compile-time constants
     * to serve as case labels. "EVENT_FILE_SENT_SUCCESS" reaches the FILE_SENT_SUCCESS branch,
     * while any other spelling falls through to the default log.
     */
    public static final String FILE_GET_LIST_SUCCESS = "EVENT_FILE_GET_LIST_SUCCESS";
    public static final String FILE_GET_LIST_FAILURE = "EVENT_FILE_GET_LIST_FAILURE";
    public static final String FILE_GET_DETAILS_RECIEVED_SUCCESS = "EVENT_FILE_GET_DETAILS_RECIEVED_SUCCESS";
    public static final String FILE_GET_DETAILS_RECIEVED_FAILURE = "EVENT_FILE_GET_DETAILS_RECIEVED_FAILURE";
    public static final String FILE_SENT_SUCCESS = "EVENT_FILE_SENT_SUCCESS";
    public static final String FILE_SENT_FAILURE = "EVENT_FILE_SENT_FAILURE";

    /**
     * Registered listeners in registration order, which is also the order of dispatch. The
     * wrapper's own monitor is the lock every method here takes, and onSuccess keeps each object
     * to a single entry.
     */
    private List<Object> listeners = Collections.synchronizedList(new ArrayList<>());

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static synchronized FileEventNotifier getInstance() {
        // The static synchronized method stops two threads on their first call from both seeing
        // null and building two notifiers.
        if(instance == null) {
            instance = new FileEventNotifier();
        }
        return instance;
    }

    /**
     * notifyListeners
     */
    @Override
    public void onEvent(final String event, final String tag, final Object eventData, final Object result) {
        // The lock is held for the whole dispatch, and the loops walk a copy of the list.
        // A listener that calls onSuccess or onFailure from inside its callback runs on the same
        // thread and changes only the registered list, not the copy being walked.
        synchronized (this.listeners) {
            // This local shadows the field, so each loop below reads the snapshot and not the live
            // list.
            List<Object> listeners = new ArrayList<>(this.listeners);
            // A String switch compares with equals, so a null event throws NullPointerException
            // here before any listener is called.
            switch (event) {

                case FILE_GET_LIST_SUCCESS:
                    // get file list
                    for (Object listener : listeners) {
                        // The result is cast without a type check. A null result reaches
                        // onRoleUpdated as is, but a result of another type throws
                        // ClassCastException at the first GroupCallback, and the later listeners
                        // in the snapshot get no call.
                        if (listener instanceof GroupCallback) {
                            ((GroupCallback) listener).onRoleUpdated((FileConversationWithFiles) result);
                        }
                    }
                    break;

                // A failure report carries the same FileConversationWithFiles type as a success
                // and goes to onRoleChanged instead.
                case FILE_GET_LIST_FAILURE:
                    // get file list failure
                    for (Object listener : listeners) {
                        if (listener instanceof GroupCallback) {
                            ((GroupCallback) listener).onRoleChanged((FileConversationWithFiles) result);
                        }
                    }
                    break;

                // Details events cast the result to FileConversationWithRecipients. Success goes
                // to onGroupJoined, and failure below goes to onGroupLeft.
                case FILE_GET_DETAILS_RECIEVED_SUCCESS:
                    // get details of file
                    for (Object listener : listeners) {
                        if (listener instanceof GroupCallback) {
                            ((GroupCallback) listener).onGroupJoined((FileConversationWithRecipients) result);
                        }
                    }
                    break;

                case FILE_GET_DETAILS_RECIEVED_FAILURE:
                    // getdetails failure
                    for (Object listener : listeners) {
                        if (listener instanceof GroupCallback) {
                            ((GroupCallback) listener).onGroupLeft((FileConversationWithRecipients) result);
                        }
                    }
                    break;

                // Send events cast the result to SendFileResponse. Success goes to
                // onMemberRemoved, and failure below goes to onMemberAdded.
                case FILE_SENT_SUCCESS:
                    // file send success
                    for (Object listener : listeners) {
                        if (listener instanceof GroupCallback) {
                            ((GroupCallback) listener).onMemberRemoved((SendFileResponse) result);
                        }
                    }
                    break;

                case FILE_SENT_FAILURE:
                    // file send failure
                    for (Object listener : listeners) {
                        if (listener instanceof GroupCallback) {
                            ((GroupCallback) listener).onMemberAdded((SendFileResponse) result);
                        }
                    }
                    break;
                // An unknown event reaches no listener and is only logged with its name.
                default:
                    // default case
                    Logger.error(TAG, "AcmeObserverFileCore notifyListeners: Unhandled Case event = " + event);
                    break;
            }
        }
    }

    /**
     * add listener
     */
    @Override
    public void onSuccess(Object object) {
        if(listeners == null) {
            listeners = Collections.synchronizedList(new ArrayList<>());
        }
        synchronized (listeners) {
            // contains uses equals, so registering the same object twice leaves one entry and one
            // call per dispatch. The check and the add happen under one lock, so no other thread
            // can add that object between the two steps.
            if(!listeners.contains(object)) {
                listeners.add(object);
            }
        }
    }

    /**
     * remove listener
     */
    @Override
    public void onFailure(Object object) {
        synchronized (listeners) {
            // onSuccess allows only one entry per object, so one remove takes it out. Removing an
            // object that was never registered changes nothing.
            if (listeners != null && listeners.contains(object)) {
                listeners.remove(object);
            }
        }
    }
}
