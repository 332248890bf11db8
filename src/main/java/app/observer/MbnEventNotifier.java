/*
 * Forwards the results of two message-bundle requests, details and listing, to registered
 * AttachmentCallback objects. Each of the four event names maps to one callback method. It fires
 * only when the listener is an AttachmentCallback and the data has the expected response type.
 * Dispatch, registration through onSuccess and removal through onFailure all lock the same
 * synchronized list.
 */
package app.observer;

import app.listener.AttachmentCallback;
import app.log.Logger;
import b.a.a.d.e.f.responses.MessageBundlesResponse;
import b.a.a.d.e.f.responses.MessageResponse;
import com.dravenex.secureline.core.api.interfaces.ApiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MbnEventNotifier implements ApiCallback {
    private static final String TAG = MbnEventNotifier.class.getSimpleName();

    // shared instance, created on first use
    public static MbnEventNotifier instance = null;

    /**
     * Details events carry a MessageResponse and list events carry a MessageBundlesResponse.
     * onEvent checks these exact pairings.
     */
    public static final String GET_MBN_DETAILS_SUCCESS = "EVENT_GET_MBN_DETAILS_SUCCESS";
    public static final String GET_MBN_DETAILS_FAILURE = "EVENT_GET_MBN_DETAILS_FAILURE";
    public static final String LIST_MBNS_SUCCESS = "EVENT_LIST_MBNS_SUCCESS";
    public static final String LIST_MBNS_FAILURE = "EVENT_LIST_MBNS_FAILURE";

    /**
     * Listeners in registration order. Its monitor is the lock shared by every method, and
     * onSuccess keeps each object to one entry.
     */
    private List<Object> listeners = Collections.synchronizedList(new ArrayList<Object>());

    /**
     * static call for this object
     */
    public static synchronized MbnEventNotifier getInstance() {
        if(instance == null) {
            instance = new MbnEventNotifier();
        }
        return instance;
    }

    /**
     * notifyListeners
     */
    @Override
    public void onEvent(final String event, final String tag, final Object eventData, final Object data) {
        // The lock is held while iterating, and the loops walk a copy of the list, so a callback
        // that registers or removes a listener does not disturb the current dispatch.
        synchronized (listeners) {
            List<Object> listeners = new ArrayList<>(this.listeners);
            // Matching is by String equals, and a null event throws NullPointerException here.
            switch (event) {
                case GET_MBN_DETAILS_SUCCESS:
                    // mbn details success
                    for (Object listener : listeners) {
                        // A null or mismatched payload drops the event with no log. For example,
                        // GET_MBN_DETAILS_SUCCESS carrying a MessageBundlesResponse calls no
                        // listener.
                        if (listener instanceof AttachmentCallback && data instanceof MessageResponse) {
                            ((AttachmentCallback) listener).onAttachmentAdded((MessageResponse) data);
                        }
                    }
                    break;
                case GET_MBN_DETAILS_FAILURE:
                    // mbn details failiure
                    for (Object listener : listeners) {
                        // A details failure still carries a MessageResponse and goes to
                        // onAttachmentRemoved.
                        if (listener instanceof AttachmentCallback && data instanceof MessageResponse) {
                            ((AttachmentCallback) listener).onAttachmentRemoved((MessageResponse) data);
                        }
                    }
                    break;
                case LIST_MBNS_SUCCESS:
                    // mbn list success
                    for (Object listener : listeners) {
                        // List success goes to onAttachmentSaved, and list failure below goes to
                        // onAttachmentLoaded. Both require a MessageBundlesResponse.
                        if (listener instanceof AttachmentCallback && data instanceof MessageBundlesResponse) {
                            ((AttachmentCallback) listener).onAttachmentSaved((MessageBundlesResponse) data);
                        }
                    }
                    break;
                case LIST_MBNS_FAILURE:
                    // mbn list failiure
                    for (Object listener : listeners) {
                        if (listener instanceof AttachmentCallback && data instanceof MessageBundlesResponse) {
                            ((AttachmentCallback) listener).onAttachmentLoaded((MessageBundlesResponse) data);
                        }
                    }
                    break;
                // Unrecognised event names are logged only.
                default:
                    // default case
                    Logger.error(TAG, "AcmeObserverMbnCore notifyListeners: Unhandled Case event = " + event);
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
            listeners = Collections.synchronizedList(new ArrayList<Object>());
        }
        synchronized (listeners) {
            // Checked and added under one lock, so an object appears at most once however often it
            // registers.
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
            // One remove suffices because onSuccess prevents duplicates.
            if (listeners != null && listeners.contains(object)) {
                listeners.remove(object);
            }
        }
    }
}
