/*
 * Handles the outcome of file sends and of file list and details requests. On a pending send, both
 * send callbacks delete the local attachment through deleteAttachmentFile, save the message item
 * and dispatch a success or failure event. The failure path also builds the error text and puts in
 * a size-limit message for SYS_1057. For SYS_1015 it requests a participants update of the
 * conversation. A details success updates download statuses; the remaining callbacks only log.
 */
package com.dravenex.secureline.ui.controller.manager.events;

import app.contacts.model2.LogSection;
import app.data.manager.MessageManager;
import app.data.manager.MessageRepository;
import app.error.codes.ServerErrorCode;
import app.events.EventBus;
import app.file.FileConversationWithFiles;
import app.file.FileConversationWithRecipients;
import app.file.SendFileResponse;
import app.file.stream.FileHandle;
import app.listener.GroupCallback;
import app.log.Logger;
import app.messaging.tasks.TaskDispatcher;
import app.chat.request.GetConversationDetailsRequest;

import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.sl2_bb.CTAppExtension;

import java.io.File;

/**
 * Callback for file sends. On both success and failure it stores the message item and reports it
 * on EventBus. The list and details callbacks only log.
 */
public class SelectionStore implements GroupCallback {
    private static final String TAG = "i";

    /**
     * A complete source is resolved through FileHandle to its file; otherwise source is taken as a
     * plain path. The delete runs only if the file exists, and its boolean result is only logged.
     */
    private void deleteAttachmentFile(String source, boolean isComplete) {
        FileHandle fHandle;
        File file;
        if (isComplete) {
            fHandle = new FileHandle(source);
            file = fHandle.file;
        } else {
            file = new File(source);
        }

        if (file.exists()) {
            boolean result = file.delete();
            Logger.debug(TAG, "File was deleted=" + result);
        }
    }

    @Override
    public void onGroupJoined(FileConversationWithRecipients response) {
        Logger.logDebug(TAG, LogSection.Message, "Success: File Details");
        MessageManager.getInstance().updateDownloadStatuses(response);
    }

    @Override
    public void onMemberAdded(SendFileResponse response) {
        Logger.logWarning(TAG, LogSection.Message, "Failure: File was not Sent");
        String errorText = "Unknown server error";
        if (response != null) {
            errorText = response.getErrorMessage();
            // Comparing from the constant's side means a null code simply does not match.
            ServerErrorCode errorCode = ServerErrorCode.fromNameOrNull(response.getErrorCode());
            if (ServerErrorCode.SYS_1057.equals(errorCode)) {
                // The response's size and error message feed getMaxFileSizeMessage. The text is
                // set as the failure reason before saving, so the stored item carries it.
                final String megaThreshold = String.valueOf(response.getSize());
                final String fileSizeText = response.getErrorMessage();
                errorText = AppUtils.getMaxFileSizeMessage(megaThreshold, CTAppExtension.getAppContext(), fileSizeText);
                response.setFailureReason(errorText);
            }

            // A pending attachment loses its local file whether the send failed or succeeded.
            if (response.isPending()) {
                String source = response.getSource();
                boolean isComplete = response.isComplete();
                deleteAttachmentFile(source, isComplete);
            }
        }

        String errorMessage = "Error caught in File Sent: ";
        Logger.logWarning(TAG, LogSection.Message, errorMessage + errorText);
        // Saved before the event is dispatched, so listeners read the updated item.
        MessageRepository.getInstance().saveMessageItem(response);
        EventBus.getInstance().dispatchEvent("EVENT_ATTACHMENT_SENT_FAILURE", response);

        // SYS_1015 is matched case-insensitively and triggers a details refresh tagged
        // participants_update, with memberId taken from getSize() and the conversation from
        // getRequestId().
        if ((response != null) && ServerErrorCode.SYS_1015.name().equalsIgnoreCase(response.getErrorCode())) {
            GetConversationDetailsRequest request = new GetConversationDetailsRequest();
            request.setMemberId(response.getSize());
            request.setConversationId(response.getRequestId());
            TaskDispatcher taskDispatcher = TaskDispatcher.getInstance();
            taskDispatcher.getSingleConversationDetailsForGcm(CTAppExtension.getAppContext(), request, "participants_update");
        }
    }

    @Override
    public void onMemberRemoved(SendFileResponse response) {
        Logger.logDebug(TAG, LogSection.Message, "Success: File Sent");
        if (response.isPending()) {
            final String source = response.getSource();
            boolean isComplete = response.isComplete();
            deleteAttachmentFile(source, isComplete);
        }

        // Saved after the file delete and before the event, so listeners find the stored item.
        MessageRepository.getInstance().saveMessageItem(response);
        EventBus.getInstance().dispatchEvent("EVENT_ATTACHMENT_SENT_SUCCESSFUL", response);
    }

    @Override
    public void onRoleUpdated(FileConversationWithFiles response) {
        Logger.logDebug(TAG, LogSection.Message, "Success: File List");
    }

    @Override
    public void onRoleChanged(FileConversationWithFiles response) {
        Logger.logWarning(TAG, LogSection.Message, "Failure: File List");
        String errorText = "Unknown server error";
        if (response != null) {
            errorText = response.getErrorMessage();
        }

        Logger.logWarning(TAG, LogSection.Message, "Error caught in getting File List: " + errorText);
    }

    @Override
    public void onGroupLeft(FileConversationWithRecipients response) {
        Logger.logWarning(TAG, LogSection.Message, "Failure: File Details:");

        String errorText = "Unknown server error";
        if (response != null) {
            errorText = response.getErrorMessage();
        }

        Logger.logWarning(TAG, LogSection.Message, "Error caught in getting File Details: " + errorText);
    }
}
