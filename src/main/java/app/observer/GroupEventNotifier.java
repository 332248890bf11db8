/*
 * Routes group and group-contact API results to every registered RecordCallback. Each event name
 * picks one callback method and one expected payload type. A listener is called only when it is a
 * RecordCallback and the data has that type, so a null or mismatched payload is dropped without a
 * log entry. Some branches unwrap the payload: group removal passes only its timestamp, and
 * contact removal passes the total and the id list separately. Registration through onSuccess and
 * removal through onFailure lock the same list that dispatch holds.
 */
package app.observer;

import app.group.GroupListResponse;
import app.group.GroupResponse;
import app.group.IdListResponse;
import app.group.LongListResponse;
import app.group.PagedItemsResponse;
import app.group.TimestampResponse;
import app.listener.RecordCallback;
import app.log.Logger;
import app.messages.response.GroupAssignment;
import com.dravenex.secureline.core.api.interfaces.ApiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupEventNotifier implements ApiCallback  {
    /**
     * The tag is the class's simple name, so error lines read "GroupEventNotifier".
     */
    private static final String TAG = GroupEventNotifier.class.getSimpleName();
    // shared instance, created on first use
    public static GroupEventNotifier instance = null;

    /**
     * Success and failure event names, used in pairs. Each is a case label in onEvent, so it must
     * stay a compile-time constant. A caller that passes any other text reaches no listener and
     * only gets the error log.
     */
    public static final String GROUP_ADD = "EVENT_GROUP_ADD";
    public static final String GROUP_ADD_FAILURE = "EVENT_GROUP_ADD_FAILURE";
    public static final String GROUP_LIST_RECEIVED = "EVENT_GROUP_LIST_RECEIVED";
    public static final String GROUP_LIST_RECEIVED_FAILURE = "EVENT_GROUP_LIST_RECEIVED_FAILURE";
    public static final String GROUP_REMOVED_RECEIVED = "EVENT_GROUP_REMOVED_RECEIVED";
    public static final String GROUP_REMOVED_RECEIVED_FAILURE = "EVENT_GROUP_REMOVED_RECEIVED_FAILURE";
    public static final String GROUP_CONTACT_LIST_RECEIVED = "EVENT_GROUP_CONTACT_LIST_RECEIVED";
    public static final String GROUP_CONTACT_LIST_RECEIVED_FAILURE = "EVENT_GROUP_CONTACT_LIST_RECEIVED_FAILURE";
    public static final String GROUP_CONTACT_ADDED = "EVENT_GROUP_CONTACT_ADDED";
    public static final String GROUP_CONTACT_ADDED_FAILURE = "EVENT_GROUP_CONTACT_ADDED_FAILURE";
    public static final String GROUP_CONTACT_REMOVED_RECEIVED = "EVENT_GROUP_CONTACT_REMOVED_RECEIVED";
    public static final String GROUP_CONTACT_REMOVED_RECEIVED_FAILURE = "EVENT_GROUP_CONTACT_REMOVED_RECEIVED_FAILURE";
    public static final String GROUP_DETAILS_UPDATED = "EVENT_GROUP_DETAILS_UPDATED";
    public static final String GROUP_DETAILS_UPDATE_FAILURE = "EVENT_GROUP_DETAILS_UPDATE_FAILURE";

    /**
     * Registered listeners in registration order. Its monitor is the lock for dispatch,
     * registration and removal, and onSuccess keeps out duplicates.
     */
    private List<Object> listeners = Collections.synchronizedList(new ArrayList<Object>());

    /** Returns the shared instance, creating it on first use */
    public static synchronized GroupEventNotifier getInstance() {
        // Being static synchronized, this method cannot build two notifiers when threads race on
        // their first call.
        if(instance == null) {
            instance = new GroupEventNotifier();
        }
        return instance;
    }

    /**
     * notifyListeners
     */
    @Override
    public void onEvent(final String event, final String tag, final Object eventData, final Object data) {
        // The lock is held for the whole dispatch, and the loops walk a copy of the list, so a
        // callback that registers or removes a listener does not disturb the current dispatch.
        synchronized (listeners) {
            // This local shadows the field, so the loops iterate the snapshot, not the live list.
            List<Object> listeners = new ArrayList<>(this.listeners);
            // The switch matches by String equals. A null event throws NullPointerException before
            // any dispatch.
            switch (event) {

                case GROUP_ADD:
                    for (Object listener : listeners) {
                        // The data test gives the same answer for every listener, so for one event
                        // either every RecordCallback is called or none is. For example, GROUP_ADD
                        // with a GroupListResponse as data calls nobody and logs nothing.
                        if (listener instanceof RecordCallback && data instanceof GroupResponse) {
                            ((RecordCallback) listener).onRecordUnselected((GroupResponse) data);
                        }
                    }
                    break;
                case GROUP_ADD_FAILURE:
                    for (Object listener : listeners) {
                        // A failed add still carries a GroupResponse, which goes to
                        // onRecordSelected rather than onRecordUnselected.
                        if (listener instanceof RecordCallback && data instanceof GroupResponse) {
                            ((RecordCallback) listener).onRecordSelected((GroupResponse) data);
                        }
                    }
                    break;
                case GROUP_LIST_RECEIVED:
                    for (Object listener : listeners) {
                        // Both list events expect a GroupListResponse. Success goes to
                        // onRecordUpdated, and failure below goes to onRecordChanged.
                        if (listener instanceof RecordCallback && data instanceof GroupListResponse) {
                            ((RecordCallback) listener).onRecordUpdated((GroupListResponse) data);
                        }
                    }
                    break;
                case GROUP_LIST_RECEIVED_FAILURE:
                    for (Object listener : listeners) {
                        if (listener instanceof RecordCallback && data instanceof GroupListResponse) {
                            ((RecordCallback) listener).onRecordChanged((GroupListResponse) data);
                        }
                    }
                    break;
                case GROUP_REMOVED_RECEIVED:
                    for (Object listener : listeners) {
                        // Only the timestamp is passed on, so onRecordCleared never sees the rest
                        // of the TimestampResponse. The failure branch below passes the whole
                        // object to onRecordMoved.
                        if (listener instanceof RecordCallback && data instanceof TimestampResponse) {
                            ((RecordCallback) listener).onRecordCleared(((TimestampResponse) data).getTimestamp());
                        }
                    }
                    break;
                case GROUP_REMOVED_RECEIVED_FAILURE:
                    for (Object listener : listeners) {
                        if (listener instanceof RecordCallback && data instanceof TimestampResponse) {
                            ((RecordCallback) listener).onRecordMoved((TimestampResponse) data);
                        }
                    }
                    break;
                case GROUP_CONTACT_LIST_RECEIVED:
                    for (Object listener : listeners) {
                        // A contact page arrives as a PagedItemsResponse and is passed whole to
                        // onRecordAdded.
                        if (listener instanceof RecordCallback && data instanceof PagedItemsResponse) {
                            ((RecordCallback) listener).onRecordAdded((PagedItemsResponse) data);
                        }
                    }
                    break;
                case GROUP_CONTACT_LIST_RECEIVED_FAILURE:
                    for (Object listener : listeners) {
                        // This branch accepts any ArrayList and passes it as a raw type, so its
                        // element type is not checked here. A List of another class, such as a
                        // LinkedList, fails the test and is dropped.
                        if (listener instanceof RecordCallback && data instanceof ArrayList) {
                            ((RecordCallback) listener).onRecordsLoaded((ArrayList) data);
                        }
                    }
                    break;
                case GROUP_CONTACT_ADDED:
                    for (Object listener : listeners) {
                        // A successful contact add expects a LongListResponse, which goes to
                        // onRecordDeleted.
                        if (listener instanceof RecordCallback && data instanceof LongListResponse) {
                            ((RecordCallback) listener).onRecordDeleted((LongListResponse) data);
                        }
                    }
                    break;
                case GROUP_CONTACT_ADDED_FAILURE:
                    for (Object listener : listeners) {
                        // The payload must be a String. A null payload fails instanceof, so no
                        // listener hears of the failure.
                        if (listener instanceof RecordCallback && data instanceof String) {
                            ((RecordCallback) listener).onRecordRenamed((String) data);
                        }
                    }
                    break;
                case GROUP_CONTACT_REMOVED_RECEIVED:
                    for (Object listener : listeners) {
                        // The IdListResponse is unpacked, so onIdsLoaded receives the total and
                        // the ids as separate arguments. Both getters are called again for each
                        // listener.
                        if (listener instanceof RecordCallback && data instanceof IdListResponse) {
                            ((RecordCallback) listener).onIdsLoaded(((IdListResponse) data).getTotal(),
                                    ((IdListResponse) data).getIds());
                        }
                    }
                    break;
                case GROUP_CONTACT_REMOVED_RECEIVED_FAILURE:
                    for (Object listener : listeners) {
                        // A contact-removal failure has the same IdListResponse shape, unpacked
                        // the same way, and goes to onIdsUpdated.
                        if (listener instanceof RecordCallback && data instanceof IdListResponse) {
                            ((RecordCallback) listener).onIdsUpdated(((IdListResponse) data).getTotal(),
                                    ((IdListResponse) data).getIds());
                        }
                    }
                    break;
                case GROUP_DETAILS_UPDATED:
                    for (Object listener : listeners) {
                        // A details update carries a GroupAssignment. Its failure below carries a
                        // String, as the contact-add failure does.
                        if (listener instanceof RecordCallback && data instanceof GroupAssignment) {
                            ((RecordCallback) listener).onSectionLoaded((GroupAssignment) data);
                        }
                    }
                    break;
                case GROUP_DETAILS_UPDATE_FAILURE:
                    for (Object listener : listeners) {
                        if (listener instanceof RecordCallback && data instanceof String) {
                            ((RecordCallback) listener).onRecordNamed((String) data);
                        }
                    }
                    break;
                // Unknown events are logged by name, and no listener is called.
                default:
                    // default case
                    Logger.error(TAG, "AcmeObserverGroupCore notifyListeners: Unhandled Case event = " + event);
                    break;
            }
        }
    }

    /** add listener */
    @Override
    public void onSuccess(Object object) {
        if(listeners == null) {
            listeners = Collections.synchronizedList(new ArrayList<Object>());
        }
        synchronized (listeners) {
            // Duplicates are rejected by equals, and the check and the add share one lock.
            // Registering an object twice still yields one call per dispatch.
            if(!listeners.contains(object)) {
                listeners.add(object);
            }
        }
    }

    /** remove listener */
    @Override
    public void onFailure(Object object) {
        synchronized (listeners) {
            // With at most one entry per object, a single remove is enough. An unregistered object
            // is ignored.
            if (listeners != null && listeners.contains(object)) {
                listeners.remove(object);
            }
        }
    }
}
