/*
 * Fans conversation events out to registered listeners. onSuccess adds a listener, onFailure
 * removes it, and onEvent matches the event name against the constants below and calls the
 * matching SyncCallback method on each registered listener. Only listeners that implement
 * SyncCallback receive anything, and most cases check optParam's type before casting, so a payload
 * of the wrong type is silently dropped in those cases. All three methods share the listener list,
 * which is guarded by its own monitor, and dispatch runs over a copy taken while that monitor is
 * held. One process-wide instance is reached through getInstance, and onEvent never reads sid or
 * group_id.
 */
package app.observer;

import app.conversation2.ConversationCounters;
import app.conversation2.ConversationCreateModel;
import app.conversation2.ConversationDetailsModel;
import app.conversation2.ConversationItemModel;
import app.conversation2.ConversationsListModel;
import app.conversation2.ConversationUpdateDetailsModel;
import app.conversation2.GroupConversation;
import app.listener.SyncCallback;
import app.log.Logger;
import app.member.model.BaseResponse;
import app.messages.response.ConversationLeaveResponse;
import com.dravenex.secureline.core.api.interfaces.ApiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationEventNotifier  implements ApiCallback {

    /**
     * Event names compared by value against the eventName given to onEvent; most success names
     * have a matching _FAILURE name that reaches a separate listener method.
     */
    public static final String LIST_RECEIVED_EVENT = "EVENT_CONVERSATION_LIST_RECEIVED";
    public static final String LIST_RECEIVED_FAILURE_EVENT = "EVENT_CONVERSATION_LIST_RECEIVED_FAILURE";
    public static final String PARTICIPANTS_UPDATED_EVENT = "EVENT_CONVERSATION_PARTICIPANTS_UPDATED";
    public static final String DETAILS_UPDATED_AFTER_MSG_REMOVE_EVENT = "EVENT_CONVERSATION_DETAILS_UPDATED_AFTER_MSG_REMOVE";
    public static final String DETAILS_RECEIVED_BY_NEW_MSG_EVENT = "EVENT_CONVERSATION_DETAILS_RECEIVED_TRIGGERED_BY_NEW_MSG";
    public static final String DETAILS_RECEIVED_EVENT = "EVENT_CONVERSATION_DETAILS_RECEIVED";
    public static final String DETAILS_RECEIVED_FAILURE_EVENT = "EVENT_CONVERSATION_DETAILS_RECEIVED_FAILURE";
    public static final String DETAILS_UPDATED_EVENT = "EVENT_CONVERSATION_DETAILS_UPDATED";
    public static final String DETAILS_UPDATE_FAILURE_EVENT = "EVENT_CONVERSATION_DETAILS_UPDATE_FAILURE";
    public static final String CREATED_EVENT = "EVENT_CONVERSATION_CREATED";
    public static final String CREATED_FAILURE_EVENT = "EVENT_CONVERSATION_CREATED_FAILURE";
    public static final String REMOVED_EVENT = "EVENT_CONVERSATION_REMOVED";
    public static final String REMOVED_FAILURE_EVENT = "EVENT_CONVERSATION_REMOVED_FAILURE";
    public static final String LEAVE_EVENT = "EVENT_CONVERSATION_LEAVE";
    public static final String LEAVE_FAILURE_EVENT = "EVENT_CONVERSATION_LEAVE_FAILURE";
    public static final String CONTACT_ADDED_EVENT = "EVENT_CONVERSATION_CONTACT_ADDED";
    public static final String CONTACT_ADDED_FAILURE_EVENT = "EVENT_CONVERSATION_CONTACT_ADDED_FAILURE";
    public static final String CONTACT_REMOVED_EVENT = "EVENT_CONVERSATION_CONTACT_REMOVED";
    public static final String CONTACT_REMOVED_FAILURE_EVENT = "EVENT_CONVERSATION_CONTACT_REMOVED_FAILURE";
    public static final String ADMINS_UPDATED_EVENT = "EVENT_CONVERSATION_ADMINS_UPDATED";
    public static final String ADMINS_UPDATED_FAILURE_EVENT = "EVENT_CONVERSATION_ADMINS_UPDATED_FAILURE";
    public static final String STATUS_UPDATED_EVENT = "EVENT_CONVERSATION_STATUS_UPDATED";
    public static final String STATUS_UPDATE_FAILURE_EVENT = "EVENT_CONVERSATION_STATUS_UPDATE_FAILURE";
    public static final String DELETE_STATUS_UPDATED_EVENT = "EVENT_CONVERSATION_DELETE_STATUS_UPDATED";
    public static final String DELETE_STATUS_UPDATE_FAILURE_EVENT = "EVENT_CONVERSATION_DELETE_STATUS_UPDATE_FAILURE";
    /**
     * Tag passed to Logger.error when onEvent meets an event name it does not handle.
     */
    private static final String LOG_TAG = "c";
    /**
     * Created on the first getInstance call and returned unchanged afterwards.
     */
    public static ConversationEventNotifier INSTANCE;
    /**
     * Typed as Object so any callback kind can register. The synchronized wrapper guards single
     * calls, but the check-then-add and check-then-remove pairs and the copy in onEvent lock the
     * list object itself to stay consistent.
     */
    private List<Object> listeners = Collections.synchronizedList(new ArrayList<>());

    /**
     * Synchronized on the class so two threads making the first call cannot each construct an
     * instance; later calls only return the stored one.
     */
    public static synchronized ConversationEventNotifier getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new ConversationEventNotifier();
        }
        return INSTANCE;
    }


    /**
     * Dispatches one event by switching on eventName and casting optParam to that event's payload
     * type, calling listeners in registration order. Because the switch is on a String, a null
     * eventName throws NullPointerException before any listener runs; an unknown name is only
     * logged.
     */
    @Override
    public void onEvent(String eventName, String sid, Object group_id, Object optParam) {
        // The lock is held for the whole dispatch, so registrations from other threads wait until
        // every callback returns. A callback on this same thread can still register or unregister,
        // because Java monitors are reentrant.
        synchronized (listeners) {
            // Iterating this copy lets a callback add or remove listeners without a
            // ConcurrentModificationException; such changes take effect from the next event, not
            // this one.
            List<Object> listeners = new ArrayList<>(this.listeners);
            switch (eventName) {
                case CONTACT_ADDED_EVENT:
                    for (Object listener : listeners) {
                        // Two filters apply: the listener must be a SyncCallback, and the payload
                        // must pass the instanceof test. For example, a BaseResponse sent with
                        // CONTACT_ADDED_EVENT reaches no one, and neither does a null.
                        if (listener instanceof SyncCallback) {
                            if (optParam instanceof ConversationDetailsModel) {
                                ((SyncCallback) listener).onConversationContactAdded(((ConversationDetailsModel) optParam));
                            }
                        }
                    }
                    break;
                case CONTACT_ADDED_FAILURE_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof SyncCallback) {
                            // The failure payload for an added contact is a BaseResponse, unlike
                            // CONTACT_REMOVED_FAILURE_EVENT below, which expects a
                            // ConversationDetailsModel.
                            if (optParam instanceof BaseResponse) {
                                ((SyncCallback) listener).onConversationContactAddedFailure(((BaseResponse) optParam));
                            }
                        }
                    }
                    break;
                case CONTACT_REMOVED_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof SyncCallback) {
                            if (optParam instanceof ConversationDetailsModel) {
                                ((SyncCallback) listener).onConversationContactRemoved(((ConversationDetailsModel) optParam));
                            }
                        }
                    }
                    break;
                case CONTACT_REMOVED_FAILURE_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof SyncCallback) {
                            // Removal success and failure carry the same ConversationDetailsModel
                            // type, so only the event name tells a listener which outcome
                            // occurred.
                            if (optParam instanceof ConversationDetailsModel) {
                                ((SyncCallback) listener).onConversationContactRemovedFailure(((ConversationDetailsModel) optParam));
                            }
                        }
                    }
                    break;
                // Success and failure both carry a ConversationLeaveResponse. Success reads its
                // leave time and failure reads its error message; both pass its conversation id.
                case LEAVE_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof SyncCallback) {
                            if (optParam instanceof ConversationLeaveResponse) {
                                ConversationLeaveResponse conversationLeaveResponse = (ConversationLeaveResponse) optParam;
                                ((SyncCallback) listener).onConversationLeave(
                                        conversationLeaveResponse.getConversationId(),
                                        conversationLeaveResponse.getLeaveTime());
                            }
                        }
                    }
                    break;
                case LEAVE_FAILURE_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof SyncCallback) {
                            if (optParam instanceof ConversationLeaveResponse) {
                                ConversationLeaveResponse conversationLeaveResponse = (ConversationLeaveResponse) optParam;
                                ((SyncCallback) listener).onConversationLeaveFailure(
                                        conversationLeaveResponse.getConversationId(),
                                        conversationLeaveResponse.getErrorMessage());
                            }
                        }
                    }
                    break;
                case REMOVED_EVENT:
                    for (Object listener : listeners) {
                        // This cast has no type check. optParam must be a Long or null, and any
                        // other type throws ClassCastException out of onEvent at the first
                        // SyncCallback, so later listeners in the copy are not called.
                        if (listener instanceof SyncCallback) {
                            ((SyncCallback) listener).onConversationRemoved(((Long) optParam));
                        }
                    }
                    break;
                case REMOVED_FAILURE_EVENT:
                    for (Object listener : listeners) {
                        // Same unchecked Long cast as REMOVED_EVENT.
                        if (listener instanceof SyncCallback) {
                            ((SyncCallback) listener).onConversationRemovedFailure(((Long) optParam));
                        }
                    }
                    break;
                case CREATED_EVENT:
                    for (Object listener : listeners) {
                        // Only a ConversationCreateModel is forwarded; null or any other payload
                        // is ignored.
                        if (listener instanceof SyncCallback) {
                            if (optParam instanceof ConversationCreateModel) {
                                ((SyncCallback) listener).onConversationCreated((ConversationCreateModel) optParam);
                            }
                        }
                    }
                    break;
                case CREATED_FAILURE_EVENT:
                    for (Object listener : listeners) {
                        // Unlike CREATED_EVENT, this cast is not guarded. A null payload is passed
                        // through to each listener, while a payload of another type throws
                        // ClassCastException.
                        if (listener instanceof SyncCallback) {
                            ((SyncCallback) listener).onConversationCreatedFailure(((ConversationCreateModel) optParam));
                        }
                    }
                    break;
                case DETAILS_UPDATED_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof SyncCallback) {
                            if (optParam instanceof ConversationUpdateDetailsModel) {
                                ((SyncCallback) listener).onConversationDetailsUpdated(((ConversationUpdateDetailsModel) optParam));
                            }
                        }
                    }
                    break;
                case DETAILS_UPDATE_FAILURE_EVENT:
                    for (Object listener : listeners) {
                        // The failure payload is a plain String, cast without a check; null is
                        // passed on unchanged.
                        if (listener instanceof SyncCallback) {
                            ((SyncCallback) listener).onConversationDetailsUpdateFailure(((String) optParam));
                        }
                    }
                    break;
                case DETAILS_RECEIVED_EVENT:
                    if (listeners != null) {
                        for (Object listener : listeners) {
                            if (listener instanceof SyncCallback) {
                                // Details, details-failure and participant events carry a raw
                                // ArrayList whose element type is not checked here. A list that is
                                // not a java.util.ArrayList, such as one built by Arrays.asList or
                                // List.of, fails this test and is dropped.
                                if (optParam instanceof ArrayList) {
                                    ((SyncCallback) listener).onConversationDetailsReceived(((ArrayList) optParam));
                                }
                            }
                        }
                    }
                    break;
                case DETAILS_RECEIVED_FAILURE_EVENT:
                    if (listeners != null) {
                        for (Object listener : listeners) {
                            if (listener instanceof SyncCallback) {
                                if (optParam instanceof ArrayList) {
                                    ((SyncCallback) listener).onConversationDetailsReceivedFailure(((ArrayList) optParam));
                                }
                            }
                        }
                    }
                    break;
                case PARTICIPANTS_UPDATED_EVENT:
                    if (listeners != null) {
                        for (Object listener : listeners) {
                            if (listener instanceof SyncCallback) {
                                if (optParam instanceof ArrayList) {
                                    ((SyncCallback) listener)
                                            .onConversationParticipantsUpdated(((ArrayList) optParam));
                                }
                            }
                        }
                    }
                    break;
                case LIST_RECEIVED_EVENT:
                    if (listeners != null) {
                        for (Object listener : listeners) {
                            if (listener instanceof SyncCallback) {
                                // Success and failure both carry a ConversationsListModel, so the
                                // event name alone distinguishes them.
                                if (optParam instanceof ConversationsListModel) {
                                    ((SyncCallback) listener).onConversationListReceived(((ConversationsListModel) optParam));
                                }
                            }
                        }
                    }
                    break;
                case LIST_RECEIVED_FAILURE_EVENT:
                    if (listeners != null) {
                        for (Object listener : listeners) {
                            if (listener instanceof SyncCallback) {
                                if (optParam instanceof ConversationsListModel) {
                                    ((SyncCallback) listener).onConversationListReceivedFailure(((ConversationsListModel) optParam));
                                }
                            }
                        }
                    }
                    break;
                case STATUS_UPDATED_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof SyncCallback) {
                            // Status success expects a ConversationItemModel, while its failure
                            // counterpart below takes a String without checking.
                            if (optParam instanceof ConversationItemModel) {
                                ((SyncCallback) listener).onConversationStatusUpdated(((ConversationItemModel) optParam));
                            }
                        }
                    }
                    break;
                case STATUS_UPDATE_FAILURE_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof SyncCallback) {
                            ((SyncCallback) listener).onConversationStatusUpdateFailure(((String) optParam));
                        }
                    }
                    break;
                case DELETE_STATUS_UPDATED_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof SyncCallback) {
                            // Delete-status success and failure both take ConversationCounters;
                            // only the success case checks the type first.
                            if (optParam instanceof ConversationCounters) {
                                ((SyncCallback) listener)
                                        .onConversationDeleteStatusUpdated(((ConversationCounters) optParam));
                            }
                        }
                    }
                    break;
                case DELETE_STATUS_UPDATE_FAILURE_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof SyncCallback) {
                            ((SyncCallback) listener).onConversationDeleteStatusUpdateFailure(((ConversationCounters) optParam));
                        }
                    }
                    break;
                case DETAILS_UPDATED_AFTER_MSG_REMOVE_EVENT:
                    for (Object listener : listeners) {
                        // This and the next three cases cast without a type check. A null payload
                        // reaches every SyncCallback, while a payload of the wrong type throws
                        // ClassCastException as soon as the first SyncCallback listener is met.
                        if (listener instanceof SyncCallback) {
                            ((SyncCallback) listener)
                                    .onConversationDetailsUpdatedAfterMessageRemove(((ConversationDetailsModel) optParam));
                        }
                    }
                    break;

                case DETAILS_RECEIVED_BY_NEW_MSG_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof SyncCallback) {
                            ((SyncCallback) listener).onConversationDetailsReceivedByNewMessage(((ConversationDetailsModel) optParam));
                        }
                    }
                    break;

                case ADMINS_UPDATED_EVENT:
                    for (Object listener : listeners) {
                        // Admin updates and their failures both carry a GroupConversation.
                        if (listener instanceof SyncCallback) {
                            ((SyncCallback) listener).onConversationAdminsUpdated(((GroupConversation) optParam));
                        }
                    }
                    break;

                case ADMINS_UPDATED_FAILURE_EVENT:
                    for (Object listener : listeners) {
                        if (listener instanceof SyncCallback) {
                            ((SyncCallback) listener)
                                    .onConversationAdminsUpdatedFailure(((GroupConversation) optParam));
                        }
                    }
                    break;

                default:
                    // An unknown name reaches no listener; the event is only logged under LOG_TAG.
                    Logger.error(LOG_TAG,
                            "DraveNexObserverConversationCore notifyListeners: Unhandled Case event = " +
                                    eventName);
                    break;
            }
        }
    }

    // Registers the listener once
    @Override
    public void onSuccess(Object listener) {
        if (listeners == null) {
            listeners = Collections.synchronizedList(new ArrayList<>());
        }
        // Locking makes the contains-then-add pair atomic with respect to other registrations and
        // to the copy taken in onEvent.
        synchronized (listeners) {
            // contains compares with equals, so registering the same listener twice leaves one
            // entry, and it is notified once per event.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

    }

    // Unregisters the listener
    @Override
    public void onFailure(Object listener) {
        // Locked for the same reason as registration. Removing a listener that was never added
        // leaves the list unchanged.
        synchronized (listeners) {
            if (listeners != null) {
                if (listeners.contains(listener)) {
                    // remove(Object) drops the first equal entry; since onSuccess never adds a
                    // duplicate, this removes the listener entirely.
                    listeners.remove(listener);
                }
            }
        }
    }
}
