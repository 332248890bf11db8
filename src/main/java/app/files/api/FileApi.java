/*
 * Sends file requests to the server over POST through the shared ServerConnector and turns the
 * answers into response objects. Each method reads the endpoint from request.getAction() and the
 * body from request.toJsonDefault(), and logs the request before the call. The two download
 * methods return what the connector gives back. The list, details and send methods parse the
 * returned text with a file-specific parser. Only the list and details calls catch exceptions, and
 * they log the response in a finally block so a log entry follows even on failure. The class is
 * reached through one lazily created instance.
 */
package app.files.api;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.chat.request.GetFileDetailsRequest;
import app.chat.request.GetFileRequest;
import app.chat.request.ListFilesRequest;
import app.chat.request.SendFileRequest;
import app.contacts.model2.LogSection;
import app.file.FileConversationWithFiles;
import app.file.FileConversationWithRecipients;
import app.file.SendFileResponse;
import app.file.Thumbnail;
import app.files.api.parse.FileStatusParser;
import app.files.json.FileListParser;
import app.files.json.FileRecipientsResponseParser;
import app.log.Logger;
import app.net.http.ServerConnector;
import app.network.http.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class FileApi {

    private static final String TAG = "b";

    /**
     * Created on the first getInstance() call and shared by every later caller; the class keeps no
     * other mutable state.
     */
    private static FileApi instance;

    public static FileApi getInstance() {
        if (instance == null) {
            instance = new FileApi();
        }
        return instance;
    }

    /**
     * Downloads an image for the request and returns it paired with its orientation, so the caller
     * gets both values in one object.
     */
    @WorkerThread
    public Thumbnail fetchFileBitmap(GetFileRequest request) {
        Thumbnail    thumbnail   = new Thumbnail();
        // The connector reports orientation by writing into this holder. If it never writes, the
        // thumbnail keeps -1.
        AtomicInteger orientation = new AtomicInteger(-1);
        String        url         = request.getAction();
        Logger.logRequest(TAG, LogSection.Network, "GetFile (Bitmap)", HttpMethod.POST, request);
        thumbnail.setBitmap(ServerConnector.getInstance().downloadBitmap(url, request.toJsonDefault(), orientation));
        thumbnail.setOrientation(orientation.get());
        return thumbnail;
    }

    /**
     * Starts from an empty FileConversationWithFiles and replaces it with the parser's result only
     * when the server returns text. A null answer therefore yields the empty default object rather
     * than null. When something throws, ex.toString() is stored as the error message on the
     * response held at that moment.
     */
    public FileConversationWithFiles fetchFileList(ListFilesRequest request) {
        FileConversationWithFiles response = new FileConversationWithFiles();
        String                    url      = request.getAction();
        // The page index defaults to 1 for logging only when the request gives none. The request
        // itself is not changed.
        Logger.logPagedRequest(TAG, LogSection.Network, "ListFiles", HttpMethod.POST, request, request.getPageIndex() != null ? request.getPageIndex() : 1, request.getPageSize());
        try {
            String data = ServerConnector.getInstance().getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());
            if (data != null) {
                FileListParser parser = new FileListParser();
                response = parser.parse(data);
            }
        } catch (Exception ex) {
            Logger.logErrorWithException(TAG, LogSection.Message, "getFileList: ", ex);
            response.setErrorMessage(ex.toString());
        } finally {
            Logger.logResponse(TAG, LogSection.Network, "ListFiles", request.getAction(), response);
        }
        return response;
    }

    /**
     * Returns null when the server gives no text or when the call or parsing throws. Unlike
     * fetchFileList, it records no error message, so callers see only null, and the exception is
     * logged but not rethrown.
     */
    @Nullable
    public FileConversationWithRecipients fetchFileDetails(GetFileDetailsRequest request) {
        FileConversationWithRecipients response = null;
        String url = request.getAction();
        Logger.logRequest(TAG, LogSection.Network, "GetFileDetails", HttpMethod.POST, request);
        try {
            String data = ServerConnector.getInstance().getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());
            if (data != null) {
                FileRecipientsResponseParser parser = new FileRecipientsResponseParser();
                response = parser.parse(data);
            }
        } catch (Exception ex) {
            Logger.logErrorWithException(TAG, LogSection.Message, "getFileDetails:", ex);
        } finally {
            Logger.logResponse(TAG, LogSection.Network, "GetFileDetails", request.getAction(), response);
        }
        return response;
    }

    /**
     * Returns the connector's buffered download as it is, and an IOException from the connector
     * reaches the caller. The request's cancel flag is handed to the connector along with the URL
     * and body.
     */
    @WorkerThread
    public ByteArrayOutputStream fetchFileStream(GetFileRequest request) throws IOException {
        String url            = request.getAction();
        Logger.logRequest(TAG, LogSection.Network, "GetFile(Input Stream)", HttpMethod.POST, request);
        return ServerConnector.getInstance().downloadFileStreamWithBody(url, request.toJsonDefault(), request.getCancelFlag());
    }

    /**
     * Uploads request.getFile() with the JSON header and returns the parsed status. The result is
     * null when the header is null or when the parser yields null.
     */
    @WorkerThread
    @Nullable
    public SendFileResponse sendFile(SendFileRequest request) {
        String   url      = request.getAction();
        File     file     = request.getFile();
        Logger.logRequest(TAG, LogSection.Network, "SendFile", HttpMethod.POST, request);
        JSONObject      header   = request.toJsonDefault();
        SendFileResponse response = null;
        // A null header stops here with a warning: nothing is sent and no response is logged.
        if (header == null) {
            Logger.logWarning(TAG, LogSection.Message, "File Body is null");
            return response;
        }
        String result = ServerConnector.getInstance().sendFile(url, file, header, request.isPending());
        FileStatusParser parser = new FileStatusParser();
        response = parser.parse(result);
        if (response != null) {
            response.setNote(request.getFileName());
            // URLConnection guesses the type from the file name's extension. For an unknown
            // extension the MIME type is null.
            response.setMimeType(URLConnection.guessContentTypeFromName(request.getFileName()));
            // For a finished request with a file, the response is marked pending, its source is
            // the file's absolute path, and its complete flag copies request.isPending().
            // FileEvents.postFileSent applies the same marking again.
            if (request.isFinished() && request.getFile() != null) {
                response.setPending(true);
                response.setSource(request.getFile().getAbsolutePath());
                response.setComplete(request.isPending());
            }
        }
        Logger.logResponse(TAG, LogSection.Network, "SendFile", request.getAction(), response);
        return response;
    }
}
