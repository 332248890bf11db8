/*
 * Describes one attachment download: which file of which conversation to fetch, how to name and
 * type it, and how to treat a copy that already exists. Requests are made only through
 * newBuilder(), whose inner builder writes straight into the fields of one DownloadRequest and
 * returns that same object from build() once the required fields are checked. After building, a
 * few setters stay public so download tasks can change the caching, replace and size settings. A
 * shared AtomicBoolean lets another thread ask a running task to stop.
 */
package com.dravenex.secureline.ui.view.dravenex.util.download;

import app.message.manager.MessageManager;
import app.cache.bitmap.MediaFile;

import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTMessageOptionsDialog;
import com.dravenex.secureline.ui.view.dravenex.util.MimeTypes;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadRequest implements Serializable {

    private MessageManager.AttachmentType fileType;
    private String fileName;
    /**
     * Both ids use -1 to mean "not set", and build() rejects that value, so -1 can never be used
     * as a real file or conversation id.
     */
    private long fileId;
    private long conversationId;
    private long fileSize;
    private String fileUrl;
    /**
     * Shared with whoever started the download; setting it to true asks the running task to stop.
     * It may be null, and isCancelled() then reports false.
     */
    private AtomicBoolean cancelFlag;
    /**
     * useCache lets a task look for an existing copy first; replaceExisting then decides whether
     * that copy is handed back as it is or overwritten.
     */
    private boolean useCache;
    private boolean replaceExisting;
    /**
     * Picks the branch a task in FileDownloader takes, for example DOWNLOAD or
     * SAVE_TO_BB_CONTAINER. The builder does not check it, so it stays null unless setAction is
     * called.
     */
    private CTMessageOptionsDialog.MessageOption action;

    /**
     * Private so that every instance is created through newBuilder().
     */
    private DownloadRequest(){

    }

    public static DownloadRequestBuilder newBuilder(){
        // The builder is an inner class, so it is created on a fresh request and fills that
        // request's fields directly.
        return new DownloadRequest().new DownloadRequestBuilder();
    }

    public MessageManager.AttachmentType getFileType() {
        return fileType;
    }

    public long getConversationId() {
        return conversationId;
    }

    public long getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public AtomicBoolean getCancelFlag() {
        return cancelFlag;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public boolean isReplaceExisting() {
        return replaceExisting;
    }

    /**
     * Returns false when no flag was given, so a request without a flag can never count as
     * cancelled.
     */
    public boolean isCancelled() {
        return cancelFlag != null && cancelFlag.get();
    }

    public class DownloadRequestBuilder {

        /**
         * Sets the markers that build() checks for; action keeps its default null.
         */
        private DownloadRequestBuilder(){
            DownloadRequest.this.conversationId = -1;
            DownloadRequest.this.fileId = -1;
            DownloadRequest.this.fileSize = -1;
            DownloadRequest.this.fileName = null;
            DownloadRequest.this.fileType = null;
            DownloadRequest.this.fileUrl = null;
            DownloadRequest.this.cancelFlag = null;
            DownloadRequest.this.useCache = false;
            DownloadRequest.this.replaceExisting = false;
        }

        /**
         * Checks only conversationId, fileId, fileName and fileType, in that order, and throws on
         * the first one missing. For example, a builder given only setFileId(5) fails with the
         * ConversationId message. It returns the builder's own request, so setters called after
         * build() still change that request, and a second build() returns the same object.
         */
        public DownloadRequest build(){
            if(DownloadRequest.this.conversationId==-1){
                throw new RuntimeException("Not full data set in builder: ConversationId");
            }
            if(DownloadRequest.this.fileId==-1){
                throw new RuntimeException("Not full data set in builder: FileId");
            }
            if(DownloadRequest.this.fileName==null){
                throw new RuntimeException("Not full data set in builder: FileName");
            }
            if(DownloadRequest.this.fileType==null){
                throw new RuntimeException("Not full data set in builder: FileType");
            }
            return DownloadRequest.this;
        }

        public DownloadRequestBuilder setConversationId(long conversationId) {
            DownloadRequest.this.conversationId = conversationId;
            return this;
        }

        public DownloadRequestBuilder setFileId(long fileId) {
            DownloadRequest.this.fileId = fileId;
            return this;
        }

        public DownloadRequestBuilder setFileName(String fileName) {
            DownloadRequest.this.fileName = fileName;
            return this;
        }

        public DownloadRequestBuilder setFileUrl(String fileUrl) {
            DownloadRequest.this.fileUrl = fileUrl;
            return this;
        }

        public DownloadRequestBuilder setFileType(MessageManager.AttachmentType fileType) {
            DownloadRequest.this.fileType = fileType;
            return this;
        }

        public DownloadRequestBuilder setFileSize(long fileSize) {
            DownloadRequest.this.fileSize = fileSize;
            return this;
        }

        public DownloadRequestBuilder setCancelFlag(AtomicBoolean cancelFlag) {
            DownloadRequest.this.cancelFlag = cancelFlag;
            return this;
        }

        public DownloadRequestBuilder setUseCache(boolean useCache) {
            DownloadRequest.this.useCache = useCache;
            return this;
        }

        public DownloadRequestBuilder setReplaceExisting(boolean replaceExisting) {
            DownloadRequest.this.replaceExisting = replaceExisting;
            return this;
        }

        public DownloadRequestBuilder setAction(CTMessageOptionsDialog.MessageOption action) {
            DownloadRequest.this.action = action;
            return this;
        }
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * Download tasks may change this after the request is built; LegacyDownloadTask sets it to
     * true for SAVE_TO_BB_CONTAINER, and the caller sees the change on its own object.
     */
    public void setReplaceExisting(boolean replaceExisting) {
        this.replaceExisting = replaceExisting;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setCancelFlag(AtomicBoolean cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public CTMessageOptionsDialog.MessageOption getAction() {
        return action;
    }

    /**
     * Works out the media type from fileUrl, not from fileName or fileType; the download tasks use
     * it to choose where the MediaFile goes.
     */
    public MediaFile.MediaType getMediaType(){
        return MimeTypes.getFileType(this.fileUrl);
    }
}
