/*
 * Extends NotificationPayload with the fields of a file message notification, filled from a Bundle
 * of string values by readFromBundle and exposed through getters and setters. Both constructors
 * only pass their arguments to the parent, so the file fields stay at zero or null until
 * readFromBundle or a setter runs. Numeric entries arrive as strings and are parsed with the boxed
 * valueOf methods.
 */
package app.notification.payload;

import android.os.Bundle;

import app.cache.util.CacheUtils;
import app.contacts.model2.LogSection;
import app.log.Logger;

import java.text.ParseException;

public class FileMessagePayload extends NotificationPayload {
    private long messageId;
    private String fileName;
    private int fileType;
    private long contentLength;
    private int messageType;
    private String contentType;
    private long conversationId;
    private long receiptTime;
    /**
     * Only readFromBundle writes this field; the class has no setter for it.
     */
    private long fileId;

    /**
     * Reads the bundle argument, not the stored bundle. MessageId, FileType, ContentLength,
     * MessageType and ConversationId are required: a missing or non-numeric value makes valueOf
     * throw NumberFormatException and stops the method, leaving fields parsed before it set.
     * FileName and ContentType may come back null.
     */
    public void readFromBundle(Bundle bundle) {
        this.messageId = Long.valueOf(bundle.getString("MessageId"));
        this.fileName = bundle.getString("FileName");
        this.fileType = Integer.valueOf(bundle.getString("FileType"));
        this.contentLength = Long.valueOf(bundle.getString("ContentLength"));
        this.messageType = Integer.valueOf(bundle.getString("MessageType"));
        this.contentType = bundle.getString("ContentType");
        this.conversationId = Long.valueOf(bundle.getString("ConversationId"));
        // FileId is optional; when absent the field keeps its current value, 0 for a fresh
        // payload.
        String fileId = bundle.getString("FileId");
        if (fileId != null) {
            this.fileId = Long.valueOf(fileId);
        }

        // A receipt time that fails to parse is only logged, and receiptTime keeps its current
        // value.
        try {
            String receiptTime = bundle.getString("ReceiptTime");
            if (receiptTime != null) {
                this.receiptTime = CacheUtils.parseTimestampAuto(receiptTime);
            }
        } catch (ParseException e) {
            Logger.logErrorWithException(TAG, LogSection.Message, "Converting receipt time data", e);
        }

    }

    public long getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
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

    public int getFileType() {
        return fileType;
    }

    public long getMessageId() {
        return messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public long getReceiptTime() {
        return receiptTime;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setReceiptTime(long receiptTime) {
        this.receiptTime = receiptTime;
    }

    public FileMessagePayload(String notificationValue, String actionModuleType, String actionType, Bundle bundle, String label, String domainId, String memberId, String organizationId, String relatedEntityId, String relatedMemberId) {
        super(notificationValue, actionModuleType, actionType, bundle, label, domainId, memberId, organizationId, relatedEntityId, relatedMemberId);
    }

    public FileMessagePayload(NotificationPayload notificationPayload) {
        super(notificationPayload);
    }

    /**
     * Log tag used when the receipt time cannot be parsed.
     */
    public static final String TAG = "b";
}
