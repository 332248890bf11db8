/*
 * Prepares file operations by filling the token and the domain URL into each request and handing
 * it to FileEvents. The two @WorkerThread methods return a result directly: a Thumbnail from
 * getFile, or the stream from getFileStream. That is why they are marked for calls off the main
 * thread. The other three post the request and return nothing. None of the five sets a member id.
 */
package com.dravenex.secureline.core.api.interfaces;

import android.content.Context;

import androidx.annotation.WorkerThread;

import app.chat.request.GetFileDetailsRequest;
import app.chat.request.GetFileRequest;
import app.chat.request.ListFilesRequest;
import app.chat.request.SendFileRequest;
import app.cache.store.DomainStore;
import app.common.util.AppPreferences;
import app.files.api.FileEvents;
import app.file.Thumbnail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DataApi {
    public static DataApi INSTANCE = null;
    private static final String TAG = "i";

    public static DataApi getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new DataApi();
        }
        return INSTANCE;
    }

    /**
     * Returns whatever FileEvents.getFile produces for the request, typed as Thumbnail; it takes
     * the same GetFileRequest type that getBytes takes.
     */
    @WorkerThread
    public Thumbnail getAttachmentInfo(Context context, GetFileRequest request) {
        String token = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        request.setAuthenticationToken(token);
        request.setAction(action);
        return FileEvents.getInstance().getFile(request);
    }

    @WorkerThread
    public ByteArrayOutputStream getBytes(Context context, GetFileRequest request) throws IOException {
        String token = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(token);
        request.setAction(action);
        return FileEvents.getInstance().getFileStream(request);
    }

    /**
     * This method and the two after it post to FileEvents and give the caller no result.
     */
    public void getFilesForConversation(Context context, ListFilesRequest request) {
        String token = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        request.setAuthenticationToken(token);
        request.setAction(action);
        FileEvents.getInstance().postFileList(request);
    }

    public void sendFile(Context context, SendFileRequest request) {
        String token = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(token);
        request.setAction(action);
        FileEvents.getInstance().postFileSent(request);
    }

    public void getFileDetails(Context context, GetFileDetailsRequest request) {
        String token = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(token);
        request.setAction(action);
        FileEvents.getInstance().postFileDetails(request);
    }
}
