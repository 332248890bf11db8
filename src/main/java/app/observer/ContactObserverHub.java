/*
 * Routes contact, member and standard-contact events from one process-wide hub to each registered
 * ProtocolHandler. onSuccess adds an object to the shared list and onFailure removes it. onEvent
 * picks one ProtocolHandler method per event string and calls it on every registered handler in
 * insertion order, after checking, in most cases, that param has that method's argument type. The
 * hub keeps its own list, so an object registered only with ConfigurationObserverHub receives
 * nothing from this one. Senders and listeners share one list only when they all go through
 * getInstance.
 */
package app.observer;

import app.chat.request.RemoveMembersRequest;
import app.contacts.model.ContactPhoneModel;
import app.contacts.model.ProfileModel;
import app.contacts.model.ResultWrapper;
import app.contacts.model.StandardContactsModel;
import app.contacts.model.SyncState;
import app.listener.ProtocolHandler;
import app.log.Logger;
import app.member.model.AttachmentResponse;
import app.member.model.ContactListResponse;
import app.member.model.ExportResponse;
import app.member.model.MembersResponse;
import app.member.model.ProfileData;
import app.member.model.StandardContactsResponse;
import app.member.model.StatusDetails;
import app.member.model.TimeRangeInfo;
import app.member.model.UserProfile;
import com.dravenex.secureline.core.api.interfaces.ApiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactObserverHub implements ApiCallback {
    /**
     * Success and failure constants come in pairs, matched by exact string equality in the switch
     * of onEvent. Each constant selects one handler method, except
     * CONTACT_PROFILE_RECEIVED_FAILURE, which also runs the avatar-received loop.
     */
    public static final String CONTACT_PROFILE_RECEIVED = "EVENT_CONTACT_PROFILE_RECEIVED";
    public static final String CONTACT_PROFILE_RECEIVED_FAILURE = "EVENT_CONTACT_PROFILE_RECEIVED_FAILURE";

    public static final String CONTACT_AVATAR_RECEIVED = "EVENT_CONTACT_AVATAR_RECEIVED";
    public static final String CONTACT_AVATAR_RECEIVED_FAILURE = "EVENT_CONTACT_AVATAR_RECEIVED_FAILURE";

    public static final String CONTACT_LIST_RECEIVED = "EVENT_CONTACT_LIST_RECEIVED";
    public static final String CONTACT_LIST_RECEIVED_FAILURE = "EVENT_CONTACT_LIST_RECEIVED_FAILURE";

    public static final String STANDARD_CONTACT_LIST_RECEIVED = "EVENT_STANDARD_CONTACT_LIST_RECEIVED";
    public static final String STANDARD_CONTACT_LIST_RECEIVED_FAILURE = "EVENT_STANDARD_CONTACT_LIST_RECEIVED_FAILURE";

    public static final String CONTACT_REMOVED = "EVENT_CONTACT_REMOVED";
    public static final String CONTACT_REMOVED_FAILURE = "EVENT_CONTACT_REMOVED_FAILURE";

    /**
     * Neither status event has a failure counterpart; each is handled by one case of its own.
     */
    public static final String CONTACT_AVATAR_DELETE_STATUS_UPDATED = "EVENT_CONTACT_AVATAR_DELETE_STATUS_UPDATED";

    public static final String CONTACT_STATUS_UPDATED = "EVENT_CONTACT_STATUS_UPDATED";

    public static final String CONTACT_DETAILS_RECEIVED = "EVENT_CONTACT_DETAILS_RECEIVED";
    public static final String CONTACT_DETAILS_RECEIVED_FAILURE = "EVENT_CONTACT_DETAILS_RECEIVED_FAILURE";

    public static final String MEMBER_LIST_RECEIVED = "EVENT_MEMBER_LIST_RECEIVED";
    public static final String MEMBER_LIST_RECEIVED_FAILURE = "EVENT_MEMBER_LIST_RECEIVED_FAILURE";

    public static final String MEMBER_CONTACT_ADDED = "EVENT_MEMBER_CONTACT_ADDED";
    public static final String MEMBER_CONTACT_ADDED_FAILURE = "EVENT_MEMBER_CONTACT_ADDED_FAILURE";

    public static final String STANDARD_CONTACT_ADDED = "EVENT_STANDARD_CONTACT_ADDED";
    public static final String STANDARD_CONTACT_ADDED_FAILURE = "EVENT_STANDARD_CONTACT_ADDED_FAILURE";

    public static final String STANDARD_CONTACT_REMOVED = "EVENT_STANDARD_CONTACT_REMOVED";
    public static final String STANDARD_CONTACT_REMOVED_FAILURE = "EVENT_STANDARD_CONTACT_REMOVED_FAILURE";

    public static final String STANDARD_CONTACT_PROFILE_UPDATED = "EVENT_STANDARD_CONTACT_PROFILE_UPDATED";
    public static final String STANDARD_CONTACT_PROFILE_UPDATED_FAILURE = "EVENT_STANDARD_CONTACT_PROFILE_UPDATED_FAILURE";

    public static final String STANDARD_CONTACT_PHONE_ADDED = "EVENT_STANDARD_CONTACT_PHONE_ADDED";
    public static final String STANDARD_CONTACT_PHONE_ADDED_FAILURE = "EVENT_STANDARD_CONTACT_PHONE_ADDED_FAILURE";

    public static final String STANDARD_CONTACT_AVATAR_UPDATED = "EVENT_STANDARD_CONTACT_AVATAR_UPDATED";
    public static final String STANDARD_CONTACT_AVATAR_UPDATED_FAILURE = "EVENT_STANDARD_CONTACT_AVATAR_UPDATED_FAILURE";

    public static final String STANDARD_CONTACT_AVATAR_DELETED = "EVENT_STANDARD_CONTACT_AVATAR_DELETED";
    public static final String STANDARD_CONTACT_AVATAR_DELETED_FAILURE = "EVENT_STANDARD_CONTACT_AVATAR_DELETED_FAILURE";

    public static final String STANDARD_CONTACT_PROFILE_RECEIVED = "EVENT_STANDARD_CONTACT_PROFILE_RECEIVED";
    public static final String STANDARD_CONTACT_PROFILE_RECEIVED_FAILURE = "EVENT_STANDARD_CONTACT_PROFILE_RECEIVED_FALIURE";

    /**
     * Tag handed to Logger.error when onEvent meets an event string that has no case.
     */
    private static final String TAG = "b";
    /**
     * Single shared hub, set by getInstance on its first call and reused by every later call.
     */
    public static ContactObserverHub instance = null;
    /**
     * Handlers are called in registration order. Entries are typed as Object because onSuccess
     * accepts anything. A registered object that is not a ProtocolHandler stays in the list but
     * never receives a call.
     */
    private List<Object> listeners = Collections.synchronizedList(new ArrayList<Object>());

    /**
     * Synchronized on the class, so the null check and the construction happen as one step.
     * Without it, two threads racing at startup could each build a hub and register listeners on
     * lists that the other never dispatches to.
     */
    public static synchronized ContactObserverHub getInstance() {
        if (instance == null) {
            instance = new ContactObserverHub();
        }
        return instance;
    }

    @Override
    public void onEvent(String event, String dispatchId, Object sender, Object param) {
        // Holding the list's own mutex blocks onSuccess and onFailure on other threads until every
        // handler has returned. The loops below walk a snapshot, so a handler that registers or
        // unregisters on this thread from inside its callback changes only the shared list.
        synchronized (listeners) {
            List<Object> listeners = new ArrayList<Object>(this.listeners);
            // A null event makes this String switch throw NullPointerException before any handler
            // runs. An unknown non-null event goes to default.
            switch (event) {
                // Guarded pattern used by most cases: the listener must be a ProtocolHandler and
                // param must be the method's argument type, otherwise the call is skipped without
                // notice. A null param fails every instanceof check, so in these cases it reaches
                // no handler.
                case CONTACT_PROFILE_RECEIVED:
                    for (Object listener : listeners) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof ProfileModel) {
                                ((ProtocolHandler) listener).readDetail((ProfileModel) param);
                            }
                        }
                    }
                    break;
                // Worked example of the fall-through: with a ProfileModel param, each handler
                // first gets readDetailInfo. The avatar loop then runs with the same param and
                // calls sendOptionsA only if that object also passes instanceof ResultWrapper. A
                // CONTACT_AVATAR_RECEIVED event enters at the avatar case and never calls
                // readDetailInfo.
                case CONTACT_PROFILE_RECEIVED_FAILURE:
                    for (Object listener : listeners) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof ProfileModel) {
                                ((ProtocolHandler) listener).readDetailInfo((ProfileModel) param);
                            }
                        }
                    }
                    // falls through to CONTACT_AVATAR_RECEIVED
                case CONTACT_AVATAR_RECEIVED:
                    for (Object listener : listeners
                    ) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof ResultWrapper) {
                                ((ProtocolHandler) listener).sendOptionsA((ResultWrapper) param);
                            }
                        }
                    }
                    break;
                case CONTACT_AVATAR_RECEIVED_FAILURE:
                    for (Object listener : listeners) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof ResultWrapper) {
                                ((ProtocolHandler) listener).sendOptionsB((ResultWrapper) param);
                            }
                        }
                    }
                    break;
                // These four list cases cast param with no instanceof check. A null param is
                // passed to each handler as null. A param of another type throws
                // ClassCastException at the first ProtocolHandler, which exits the synchronized
                // block, releases the lock, skips the rest of the snapshot and propagates to the
                // caller of onEvent.
                case CONTACT_LIST_RECEIVED:
                    for (Object listener : listeners) {
                        if (listener instanceof ProtocolHandler) {
                            ((ProtocolHandler) listener).sendHeader((ContactListResponse) param);
                        }
                    }
                    break;
                case CONTACT_LIST_RECEIVED_FAILURE:
                    for (Object listener : listeners) {
                        if (listener instanceof ProtocolHandler) {
                            ((ProtocolHandler) listener).readHeaderInfo((ContactListResponse) param);
                        }
                    }
                    break;
                case STANDARD_CONTACT_LIST_RECEIVED:
                    for (Object listener : listeners) {
                        if (listener instanceof ProtocolHandler) {
                            ((ProtocolHandler) listener).readRecord((StandardContactsModel) param);
                        }
                    }
                    break;
                case STANDARD_CONTACT_LIST_RECEIVED_FAILURE:
                    for (Object listener : listeners) {
                        if (listener instanceof ProtocolHandler) {
                            ((ProtocolHandler) listener).readRecordInfo((StandardContactsModel) param);
                        }
                    }
                    break;
                // Success and failure carry different types here. The removal delivers a
                // RemoveMembersRequest, while the failure case below expects a String, so a
                // failure reported with the request object reaches no handler.
                case CONTACT_REMOVED:
                    for (Object listener : listeners) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof RemoveMembersRequest) {
                                ((ProtocolHandler) listener).readFrame((RemoveMembersRequest) param);
                            }
                        }
                    }
                    break;
                case CONTACT_REMOVED_FAILURE:
                    for (Object listener : listeners) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof String) {
                                ((ProtocolHandler) listener).readKey((String) param);
                            }
                        }
                    }
                    break;
                // Status updates carry a SyncState and go to readSession. This event is not split
                // into success and failure.
                case CONTACT_STATUS_UPDATED:
                    for (Object listener : listeners) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof SyncState) {
                                ((ProtocolHandler) listener).readSession((SyncState) param);
                            }
                        }
                    }
                    break;
                // Uses ResultWrapper, the same argument type as the avatar-received pair, but
                // routes to readOptions instead of sendOptionsA or sendOptionsB. A handler
                // therefore tells these events apart by method, not by payload type.
                case CONTACT_AVATAR_DELETE_STATUS_UPDATED:
                    for (Object listener : listeners) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof ResultWrapper) {
                                ((ProtocolHandler) listener).readOptions((ResultWrapper) param);
                            }
                        }
                    }
                    break;
                // From here through the member-contact cases, each success and failure pair shares
                // one argument type and only the handler method differs; for example, the same
                // ProfileData goes to sendBody on success and to readBody on failure.
                case CONTACT_DETAILS_RECEIVED:
                    for (Object listener : listeners
                    ) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof ProfileData) {
                                ((ProtocolHandler) listener).sendBody((ProfileData) param);
                            }
                        }
                    }
                    break;
                case CONTACT_DETAILS_RECEIVED_FAILURE:
                    for (Object listener : listeners
                    ) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof ProfileData) {
                                ((ProtocolHandler) listener).readBody((ProfileData) param);
                            }
                        }
                    }
                    break;
                case MEMBER_LIST_RECEIVED:
                    for (Object listener : listeners
                    ) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof MembersResponse) {
                                ((ProtocolHandler) listener).readPeer((MembersResponse) param);
                            }
                        }
                    }
                    break;
                case MEMBER_LIST_RECEIVED_FAILURE:
                    for (Object listener : listeners
                    ) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof MembersResponse) {
                                ((ProtocolHandler) listener).readPeerInfo((MembersResponse) param);
                            }
                        }
                    }
                    break;
                // Member-contact add reports StatusDetails for both outcomes; a handler tells them
                // apart only by which method is called, readChannel or readChannelInfo.
                case MEMBER_CONTACT_ADDED:
                    for (Object listener : listeners
                    ) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof StatusDetails) {
                                ((ProtocolHandler) listener).readChannel((StatusDetails) param);
                            }
                        }
                    }
                    break;
                case MEMBER_CONTACT_ADDED_FAILURE:
                    for (Object listener : listeners
                    ) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof StatusDetails) {
                                ((ProtocolHandler) listener).readChannelInfo((StatusDetails) param);
                            }
                        }
                    }
                    break;
                case STANDARD_CONTACT_ADDED:
                    for (Object listener : listeners
                    ) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof StandardContactsResponse) {
                                ((ProtocolHandler) listener).readCursor((StandardContactsResponse) param);
                            }
                        }
                    }
                    break;
                // For the add, remove, profile-update, phone-add, avatar-update and avatar-delete
                // operations on standard contacts, each failure case takes a String while its
                // success case takes a response or model type. The two halves of a pair therefore
                // cannot be fed the same param.
                case STANDARD_CONTACT_ADDED_FAILURE:
                    for (Object listener : listeners
                    ) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof String) {
                                ((ProtocolHandler) listener).sendTitle((String) param);
                            }
                        }
                    }
                    break;
                case STANDARD_CONTACT_REMOVED:
                    for (Object listener : listeners
                    ) {
                        if (listener instanceof ProtocolHandler) {
                            // instanceof Long[] accepts an array of boxed Long values. A primitive
                            // long[] or a List of ids fails the check, and the removal notice
                            // reaches no handler. The cast passes the same array object on, so
                            // every handler sees one shared instance.
                            if (param instanceof Long[]) {
                                ((ProtocolHandler) listener).sendIds((Long[]) param);
                            }
                        }
                    }
                    break;
                case STANDARD_CONTACT_REMOVED_FAILURE:
                    for (Object listener : listeners
                    ) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof String) {
                                ((ProtocolHandler) listener).readName((String) param);
                            }
                        }
                    }
                    break;
                case STANDARD_CONTACT_PROFILE_UPDATED:
                    for (Object listener : listeners
                    ) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof ExportResponse) {
                                ((ProtocolHandler) listener).readResult((ExportResponse) param);
                            }
                        }
                    }
                    break;
                case STANDARD_CONTACT_PROFILE_UPDATED_FAILURE:
                    for (Object listener : listeners
                    ) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof String) {
                                ((ProtocolHandler) listener).readToken((String) param);
                            }
                        }
                    }
                    break;
                // The phone-add success carries a ContactPhoneModel, so a ProfileModel sent with
                // this event fails the check and reaches no handler.
                case STANDARD_CONTACT_PHONE_ADDED:
                    for (Object listener : listeners
                    ) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof ContactPhoneModel) {
                                ((ProtocolHandler) listener).readAccount((ContactPhoneModel) param);
                            }
                        }
                    }
                    break;
                case STANDARD_CONTACT_PHONE_ADDED_FAILURE:
                    for (Object listener : listeners
                    ) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof String) {
                                ((ProtocolHandler) listener).readMessage((String) param);
                            }
                        }
                    }
                    break;
                case STANDARD_CONTACT_AVATAR_UPDATED:
                    for (Object listener : listeners
                    ) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof AttachmentResponse) {
                                ((ProtocolHandler) listener).readTimestamp((AttachmentResponse) param);
                            }
                        }
                    }
                    break;
                case STANDARD_CONTACT_AVATAR_UPDATED_FAILURE:
                    for (Object listener : listeners
                    ) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof String) {
                                ((ProtocolHandler) listener).readValue((String) param);
                            }
                        }
                    }
                    break;
                case STANDARD_CONTACT_AVATAR_DELETED:
                    for (Object listener : listeners
                    ) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof TimeRangeInfo) {
                                ((ProtocolHandler) listener).readItem((TimeRangeInfo) param);
                            }
                        }
                    }
                    break;
                case STANDARD_CONTACT_AVATAR_DELETED_FAILURE:
                    for (Object listener : listeners
                    ) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof String) {
                                ((ProtocolHandler) listener).readLabel((String) param);
                            }
                        }
                    }
                    break;

                // Both the profile-received event and its failure carry a UserProfile, as the
                // details and member-list pairs above share one type.
                case STANDARD_CONTACT_PROFILE_RECEIVED:
                    for (Object listener : listeners
                    ) {
                        if (listener instanceof ProtocolHandler) {
                            if (param instanceof UserProfile) {
                                ((ProtocolHandler) listener).readStatusCode((UserProfile) param);
                            }
                        }
                    }
                    break;
                case STANDARD_CONTACT_PROFILE_RECEIVED_FAILURE:
                    for (Object listener : listeners
                    ) {
                        if (listener instanceof ProtocolHandler) {

                            if (param instanceof UserProfile) {
                                ((ProtocolHandler) listener).readStatus((UserProfile) param);
                            }
                        }
                    }
                    break;
                // The unknown event is only logged. No handler is called and nothing goes back to
                // the sender.
                default:
                    Logger.error(TAG, "DraveNexObserverContactCore notifyListeners: Unhandled Case event = "
                            + event);
                    break;

            }
        }


    }

    @Override
    public void onSuccess(Object reference) {
        if (listeners == null) {
            listeners = Collections.synchronizedList(new ArrayList<Object>());
        }
        // contains and add run under one mutex. Otherwise two threads adding the same object could
        // both see it absent and store it twice, and it would then receive every event twice.
        synchronized (listeners) {
            if (!listeners.contains(reference)) {
                listeners.add(reference);
            }
        }
    }

    @Override
    public void onFailure(Object reference) {
        synchronized (listeners) {
            if (listeners != null) {
                // This takes the lock that dispatch holds, so it waits for any onEvent in progress
                // on another thread. Once it returns, later events no longer reach the object.
                // Removing an unregistered object does nothing, and equals decides which entry
                // matches.
                if (listeners.contains(reference)) listeners.remove(reference);
            }
        }
    }
}
