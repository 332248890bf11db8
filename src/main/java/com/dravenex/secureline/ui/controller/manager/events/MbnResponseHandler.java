/*
 * Turns MBN callbacks into EventBus events, going by the events dispatched rather than the method
 * names. onAttachmentAdded handles detail success and onAttachmentRemoved detail failure.
 * onAttachmentSaved handles list success and onAttachmentLoaded list failure. Only the
 * detail-success path stores data; the others log and pass the response on.
 */
package com.dravenex.secureline.ui.controller.manager.events;

import androidx.annotation.NonNull;

import app.contacts.model2.LogSection;
import app.log.Logger;
import app.data.manager.ContactManager;
import b.a.a.d.e.f.responses.MessageBundlesResponse;
import b.a.a.d.e.f.responses.MessageResponse;
import app.events.EventBus;
import app.listener.AttachmentCallback;

public class MbnResponseHandler implements AttachmentCallback {

    private static final String TAG = "m";

    @Override
    public void onAttachmentAdded(@NonNull MessageResponse responseData) {
        // The message bundle is saved through ContactManager before listeners are told, so they
        // can read it back.
        ContactManager.getInstance().saveMbnInfo(responseData.getMessageBundle());
        EventBus.getInstance().dispatchEvent("EVENT_GET_MBN_DETAILS_SUCCESS", responseData);
    }

    @Override
    public void onAttachmentLoaded(@NonNull MessageBundlesResponse responseData) {
        Logger.logWarning(TAG, LogSection.Network, "Failure: ListMbns");
        EventBus.getInstance().dispatchEvent("EVENT_LIST_MBNS_FAILURE", responseData);
    }

    @Override
    public void onAttachmentSaved(@NonNull MessageBundlesResponse responseData) {
        Logger.logDebug(TAG, LogSection.Network, "Success: ListMbns");
        responseData.getBatch().getItems();
        EventBus.getInstance().dispatchEvent("EVENT_LIST_MBNS_SUCCESS", responseData);
    }


    @Override
    public void onAttachmentRemoved(@NonNull MessageResponse responseData) {
        Logger.logWarning(TAG, LogSection.Network, "Failure: GetMbnDetails");
        EventBus.getInstance().dispatchEvent("EVENT_GET_MBN_DETAILS_FAILURE", responseData);
    }
}
