/*
 * Dispatches message API results (send, delivery, opening, listing, status refresh, details and
 * deletion) to registered ConversationCallback listeners. Each event name selects one callback
 * method. Most branches call it only when the result has the expected type. Two branches differ:
 * the list-failure branch casts without checking, and the status-refresh failure ignores the
 * result entirely. Dispatch, registration through onSuccess and removal through onFailure share
 * one lock on the listener list.
 */
package app.observer;

import app.chat.request.UpdateIpMessageStatusRequest;
import app.listener.ConversationCallback;
import app.log.Logger;
import app.messages.response.ConversationMessagesResponse;
import app.messages.response.MessageListResponseHandler;
import app.messages.response.MessageSendResponseHandler;
import app.messages.response.ReceiptResponse;
import com.dravenex.secureline.core.api.interfaces.ApiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageEventNotifier implements ApiCallback {
    /**
     * Log tag, used only when onEvent meets an unhandled event name.
     */
    private static final String TAG = "h";
    // shared instance, created on first use
    public static MessageEventNotifier instance;

    /**
     * Case labels for onEvent, so they must stay compile-time constants. Delivery, opening and
     * deletion have no failure event, while the other four come in success and failure pairs.
     */
    public static final String MESSAGE_SENT = "EVENT_MESSAGE_SENT";
    public static final String MESSAGE_SENT_FAILURE = "EVENT_MESSAGE_SENT_FAILURE";
    public static final String MESSAGE_DELIVERED = "EVENT_MESSAGE_DELIVERED";
    public static final String MESSAGE_OPENED = "EVENT_MESSAGE_OPENED";
    public static final String MESSAGES_LIST_RECEIVED = "EVENT_MESSAGES_LIST_RECEIVED";
    public static final String MESSAGES_LIST_RECEIVED_FAILURE = "EVENT_MESSAGES_LIST_RECEIVED_FAILURE";
    public static final String MESSAGE_STATUS_REFRESHED = "EVENT_MESSAGE_STATUS_REFRESHED";
    public static final String MESSAGE_STATUS_REFRESHED_FAILURE = "EVENT_MESSAGE_STATUS_REFRESHED_FAILURE";
    public static final String MESSAGE_DETAILS_RECEIVED = "EVENT_MESSAGE_DETAILS_RECEIVED";
    public static final String MESSAGE_DETAILS_RECEIVED_FAILURE = "EVENT_MESSAGE_DETAILS_RECEIVED_FAILURE";
    public static final String MESSAGE_DELETED = "EVENT_MESSAGE_DELETED";

    /**
     * Registered listeners in registration order. Its monitor guards dispatch, registration and
     * removal alike.
     */
    private List<Object> listeners = Collections.synchronizedList(new ArrayList<>());

    /** static call for this object */
    public static synchronized MessageEventNotifier getInstance() {
        // Static synchronized, so concurrent first calls still produce a single notifier.
        if(instance == null) {
            instance = new MessageEventNotifier();
        }
        return instance;
    }

    /** notifyListeners */
    @Override
    public void onEvent(final String event, final String tag, final Object eventData, final Object result) {
        // The lock is held for the whole dispatch. The loops run over a copy of the list, so a
        // callback that registers or removes a listener does not disturb the current dispatch.
        synchronized (listeners) {
            final List<Object> listeners = new ArrayList<>(this.listeners);
            // The switch compares Strings with equals, and a null event throws
            // NullPointerException before any listener runs.
            switch (event) {
                case MESSAGE_SENT:
                    // message sent success
                    for (Object listener : listeners) {
                        // Sent and failed-send results both must be a MessageSendResponseHandler.
                        // Success goes to onConversationUnpinned, and failure below goes to
                        // onConversationPinned.
                        if (listener instanceof ConversationCallback && result instanceof MessageSendResponseHandler) {
                            ((ConversationCallback) listener).onConversationUnpinned((MessageSendResponseHandler) result);
                        }
                    }
                    break;
                case MESSAGE_SENT_FAILURE:
                    // message sent failure
                    for (Object listener : listeners) {
                        if (listener instanceof ConversationCallback && result instanceof MessageSendResponseHandler) {
                            ((ConversationCallback) listener).onConversationPinned((MessageSendResponseHandler) result);
                        }
                    }
                    break;
                case MESSAGE_DELIVERED:
                    // message delivered
                    for (Object listener : listeners) {
                        // Delivery and opening both carry a ConversationCallback.Timing. Delivery
                        // goes to onTimingUpdated, and opening below goes to onTimingRecorded.
                        if (listener instanceof ConversationCallback && result instanceof ConversationCallback.Timing) {
                            ((ConversationCallback) listener).onTimingUpdated((ConversationCallback.Timing) result);
                        }
                    }
                    break;
                case MESSAGE_OPENED:
                    // message opened
                    for (Object listener : listeners) {
                        if (listener instanceof ConversationCallback && result instanceof ConversationCallback.Timing) {
                            ((ConversationCallback) listener).onTimingRecorded((ConversationCallback.Timing) result);
                        }
                    }
                    break;
                case MESSAGES_LIST_RECEIVED:
                    // message list success
                    for (Object listener : listeners) {
                        // A list result must be a MessageListResponseHandler. Otherwise no
                        // listener is called.
                        if (listener instanceof ConversationCallback && result instanceof MessageListResponseHandler) {
                            ((ConversationCallback) listener).onConversationLoaded((MessageListResponseHandler) result);
                        }
                    }
                    break;
                case MESSAGES_LIST_RECEIVED_FAILURE:
                    // message list failure
                    for (Object listener : listeners) {
                        // This branch has no type test. A null result reaches
                        // onConversationUpdated, but a result of another type throws
                        // ClassCastException at the first listener, and the remaining listeners
                        // get no call.
                        if (listener instanceof ConversationCallback) {
                            ((ConversationCallback) listener).onConversationUpdated((MessageListResponseHandler) result);
                        }
                    }
                    break;
                case MESSAGE_STATUS_REFRESHED:
                    // message refresh success
                    for (Object listener : listeners) {
                        // A refresh success expects an UpdateIpMessageStatusRequest object and
                        // passes it unchanged to onConversationClosed.
                        if (listener instanceof ConversationCallback && result instanceof UpdateIpMessageStatusRequest) {
                            ((ConversationCallback) listener).onConversationClosed((UpdateIpMessageStatusRequest) result);
                        }
                    }
                    break;
                case MESSAGE_STATUS_REFRESHED_FAILURE:
                    // message refresh failure
                    for (Object listener : listeners) {
                        // The result is not read here. Every ConversationCallback gets the
                        // argument-free onConversationReset, whatever the payload, including null.
                        if (listener instanceof ConversationCallback) {
                            ((ConversationCallback) listener).onConversationReset();
                        }
                    }
                    break;
                case MESSAGE_DETAILS_RECEIVED:
                    // message details success
                    for (Object listener : listeners) {
                        // Details results must be a ConversationMessagesResponse. Success goes to
                        // onConversationShown, and failure below goes to onConversationOpened.
                        if (listener instanceof ConversationCallback && result instanceof ConversationMessagesResponse) {
                            ((ConversationCallback) listener).onConversationShown((ConversationMessagesResponse) result);
                        }
                    }
                    break;
                case MESSAGE_DETAILS_RECEIVED_FAILURE:
                    // message details failure
                    for (Object listener : listeners) {
                        if (listener instanceof ConversationCallback && result instanceof ConversationMessagesResponse) {
                            ((ConversationCallback) listener).onConversationOpened((ConversationMessagesResponse) result);
                        }
                    }
                    break;
                case MESSAGE_DELETED:
                    // message deleted
                    for (Object listener : listeners) {
                        // A deletion carries a ReceiptResponse, which goes to onConversationMuted.
                        if (listener instanceof ConversationCallback && result instanceof ReceiptResponse) {
                            ((ConversationCallback) listener).onConversationMuted((ReceiptResponse) result);
                        }
                    }
                    break;
                // Unknown events reach no listener and are only logged by name.
                default:
                    // default case
                    Logger.error(TAG, "AcmeObserverMessageCore notifyListeners: Unhandled Case event = " + event);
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
            // contains uses equals, and the check and the add share the lock, so a repeat
            // registration adds nothing.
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
            // Duplicates are never stored, so one remove clears the object. An unknown object
            // leaves the list unchanged.
            if (listeners != null && listeners.contains(object)) {
                listeners.remove(object);
            }
        }
    }
}
