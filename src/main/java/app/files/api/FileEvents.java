/*
 * Runs the file calls of FileApi and reports their outcome to listeners through FileEventNotifier.
 * The get methods return FileApi's result directly. The post methods turn each response into a
 * success or a failure event, named by a string, with the response as payload. postFileSent also
 * copies request data onto the upload response on both branches, and for one server error code it
 * raises a conversation event through ConversationEventNotifier. Like FileApi, it is reached
 * through a lazily created single instance.
 */
package app.files.api;

import app.chat.request.GetFileDetailsRequest;
import app.chat.request.GetFileRequest;
import app.chat.request.ListFilesRequest;
import app.chat.request.SendFileRequest;
import app.common.util.ClientUtils;
import app.conversation2.ConversationCounters;
import app.error.codes.ServerErrorCode;
import app.file.SendFileResponse;
import app.file.Thumbnail;
import app.member.model.BaseResponse;
import app.observer.ConversationEventNotifier;
import app.observer.FileEventNotifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FileEvents {

    private static final String TAG = "a";

    private static FileEvents instance;

    public static FileEvents getInstance() {
        if (instance == null) {
            instance = new FileEvents();
        }
        return instance;
    }

    /**
     * Pass-through with no event. The caller gets the thumbnail directly, with orientation -1 when
     * the connector reported none.
     */
    public Thumbnail getFile(GetFileRequest request) {
        return FileApi.getInstance().fetchFileBitmap(request);
    }

    /**
     * Success needs a non-null response whose isSuccess() is true. A null from FileApi counts as
     * failure and is still sent as the payload, so failure listeners must accept null.
     */
    public void postFileDetails(GetFileDetailsRequest request) {
        BaseResponse response = FileApi.getInstance().fetchFileDetails(request);
        if (response != null && response.isSuccess()) {
            FileEventNotifier.getInstance().onEvent("EVENT_FILE_GET_DETAILS_RECIEVED_SUCCESS", null, null, response);
        } else {
            FileEventNotifier.getInstance().onEvent("EVENT_FILE_GET_DETAILS_RECIEVED_FAILURE", null, null, response);
        }
    }

    /**
     * Pass-through: an IOException from the download reaches the caller unchanged.
     */
    public ByteArrayOutputStream getFileStream(GetFileRequest request) throws IOException {
        return FileApi.getInstance().fetchFileStream(request);
    }

    /**
     * Same rule as postFileDetails: the failure event carries whatever FileApi returned as its
     * payload.
     */
    public void postFileList(ListFilesRequest request) {
        BaseResponse response = FileApi.getInstance().fetchFileList(request);
        if (response != null && response.isSuccess()) {
            FileEventNotifier.getInstance().onEvent("EVENT_FILE_GET_LIST_SUCCESS", null, null, response);
        } else {
            FileEventNotifier.getInstance().onEvent("EVENT_FILE_GET_LIST_FAILURE", null, null, response);
        }
    }

    /**
     * Both branches copy the request's conversation id and member id onto the response before
     * notifying. On success the back-office timestamp is saved first.
     */
    public void postFileSent(SendFileRequest request) {
        SendFileResponse sendFileResponse = FileApi.getInstance().sendFile(request);
        if (sendFileResponse != null && sendFileResponse.isSuccess()) {
            ClientUtils.saveBackOfficeTimestamp();
            sendFileResponse.setRequestId(request.getConversationId());
            // Repeats the pending, source and complete marking that FileApi.sendFile applies, here
            // on the object sent with the event.
            if (request.isFinished()) {
                sendFileResponse.setPending(true);
                sendFileResponse.setSource(request.getFile().getAbsolutePath());
                sendFileResponse.setComplete(request.isPending());
            }
            sendFileResponse.setSize(request.getMemberId());
            FileEventNotifier.getInstance().onEvent("EVENT_FILE_SENT_SUCCESS", null, null, sendFileResponse);
        } else {
            if (sendFileResponse == null) {
                // A null response is replaced by an empty one, so the failure event always carries
                // an object. That object also receives the request's tracking id.
                sendFileResponse = new SendFileResponse();
            }
            sendFileResponse.setRequestId(request.getConversationId());
            sendFileResponse.setSize(request.getMemberId());
            sendFileResponse.setTrackingId(request.getTrackingId());
            if (request.isFinished()) {
                sendFileResponse.setPending(true);
                sendFileResponse.setSource(request.getFile().getAbsolutePath());
                sendFileResponse.setComplete(request.isPending());
            }
            FileEventNotifier.getInstance().onEvent("EVENT_FILE_SENT_FAILURE", null, null, sendFileResponse);
            // The code read from getErrorCode() decides whether a conversation event follows the
            // failure event. Only SYS_1212 triggers it.
            if (ServerErrorCode.SYS_1212.name().equals(sendFileResponse.getErrorCode())) {
                // The payload is built only from request values and a zero last-read id; no server
                // data goes into it.
                ConversationCounters counters = new ConversationCounters();
                counters.setMessageCount(request.getMemberId());
                counters.setLastReadId(0L);
                counters.setLastSeenTime(request.getConversationId());
                ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_DELETE_STATUS_UPDATED", null, null, counters);
            }
        }
    }
}
