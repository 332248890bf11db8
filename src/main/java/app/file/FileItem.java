/*
 * Describes one shared file: sender details, name, size, content type, flags and four timestamps.
 * Each timestamp has a string form and a parsed Long. The string setters fill both and clear both
 * on empty input, while the Long setters change only the number. toJson writes the string forms
 * and the other fields, returning null if any helper throws.
 */
package app.file;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.log.Logger;
import app.member.model.JsonConvertible;
import app.cache.util.CacheUtils;

import java.text.ParseException;

/**
 * File details.
 */

public class FileItem implements JsonConvertible {

    /**
     * Serialized under SenderDetails; set and read through setSenderDetails and getSenderDetails.
     */
    private FileConversationSummary sender;
    private boolean recipientsDownloaded;
    private String createdTimeString;
    private String expirationTimeString;
    private boolean fromMe;
    private String type;
    private String name;
    private long contentLength;
    private String contentType;
    private long id;
    private String clientType;
    /**
     * Parsed from sentTimeString; null when unset, cleared or unparsable.
     */
    private Long sentTime;
    private String sentTimeString;
    private Long receiptTime;
    private String receiptTimeString;
    private Long expirationTime;
    private Long createdTime;

    public boolean isRecipientsDownloaded() {
        return recipientsDownloaded;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Changes only the number; createdTimeString, and so the toJson output, keeps the old text.
     */
    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * Empty or null input clears both fields. Otherwise the text is stored and parsed by
     * CacheUtils.parseTimestampPadded. A ParseException is logged under the FileItem tag and
     * leaves createdTime null while keeping the text.
     */
    public void setCreatedTimeString(String createdTimeString) {
        if (TextUtils.isEmpty(createdTimeString)){
            this.createdTimeString = null;
            this.createdTime = null;
        } else {
            this.createdTimeString = createdTimeString;
            try {
                this.createdTime = CacheUtils.parseTimestampPadded(createdTimeString);
            } catch (ParseException e) {
                Logger.errorWithException("FileItem", "Error setCreatedTimeString", e);
                this.createdTime = null;
            }
        }
    }

    public void setExpirationTime(Long expirationTime) {
        this.expirationTime = expirationTime;
    }

    /**
     * Same handling for the expiration pair: empty input clears both, and a parse failure keeps
     * the text and nulls expirationTime.
     */
    public void setExpirationTimeString(String expirationTimeString) {
        if (TextUtils.isEmpty(expirationTimeString)){
            this.expirationTimeString = null;
            this.expirationTime = null;
        } else {
            this.expirationTimeString = expirationTimeString;
            try {
                this.expirationTime = CacheUtils.parseTimestampPadded(expirationTimeString);
            } catch (ParseException e) {
                Logger.errorWithException("FileItem", "Error setExpirationTimeString", e);
                this.expirationTime = null;
            }
        }
    }

    public void setFromMe(boolean fromMe) {
        this.fromMe = fromMe;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReceiptTime(Long receiptTime) {
        this.receiptTime = receiptTime;
    }

    /**
     * Same handling for the receipt pair: empty input clears both, and a parse failure keeps the
     * text and nulls receiptTime.
     */
    public void setReceiptTimeString(String receiptTimeString) {
        if (TextUtils.isEmpty(receiptTimeString)){
            this.receiptTimeString = null;
            this.receiptTime = null;
        } else {
            this.receiptTimeString = receiptTimeString;
            try {
                this.receiptTime = CacheUtils.parseTimestampPadded(receiptTimeString);
            } catch (ParseException e) {
                Logger.errorWithException("FileItem", "Error setReceiptTimeString", e);
                this.receiptTime = null;
            }
        }
    }

    public void setRecipientsDownloaded(boolean recipientsDownloaded) {
        this.recipientsDownloaded = recipientsDownloaded;
    }

    public void setSenderDetails(FileConversationSummary sender) {
        this.sender = sender;
    }

    public void setSentTime(Long sentTime) {
        this.sentTime = sentTime;
    }

    /**
     * Same handling for the sent pair: empty input clears both, and a parse failure keeps the text
     * and nulls sentTime.
     */
    public void setSentTimeString(String sentTimeString) {
        if (TextUtils.isEmpty(sentTimeString)){
            this.sentTimeString = null;
            this.sentTime = null;
        } else {
            this.sentTimeString = sentTimeString;
            try {
                this.sentTime = CacheUtils.parseTimestampPadded(sentTimeString);
            } catch (ParseException e) {
                Logger.errorWithException("FileItem", "Error setSentTimeString", e);
                this.sentTime = null;
            }
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClientType() {
        return clientType;
    }

    @Nullable
    @Override
    public org.json.JSONObject toJson() {
        // Times are written from the string fields, so a value set only through a Long setter does
        // not appear; any exception logs the error and returns null.
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            putSerializable("SenderDetails", sender, json);
            putValue("IsRecipientsDownloaded", recipientsDownloaded, json);
            putValue("ClientType", clientType, json);
            putValue("SentTime", sentTimeString, json);
            putValue("ReceiptTime", receiptTimeString, json);
            putValue("ExpirationTime", expirationTimeString, json);
            putValue("IsFromMe", fromMe, json);
            putValue("CreatedTime", createdTimeString, json);
            putValue("Type", type, json);
            putString("Name", name, json);
            putValue("ContentLength", contentLength, json);
            putValue("ContentType", contentType, json);
            putValue("Id", id, json);
            return json;
        }
        catch (Exception e) {
            logError(e);
            return null;
        }
    }

    public long getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * This getter and the other boxed time getters return null when the time was never set, was
     * cleared by an empty string, or failed to parse.
     */
    public Long getCreatedTime() {
        return createdTime;
    }

    public String getCreatedTimeString() {
        return createdTimeString;
    }

    public Long getExpirationTime() {
        return expirationTime;
    }

    public String getExpirationTimeString() {
        return expirationTimeString;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getReceiptTime() {
        return receiptTime;
    }

    public String getReceiptTimeString() {
        return receiptTimeString;
    }

    public FileConversationSummary getSenderDetails() {
        return sender;
    }

    public Long getSentTime() {
        return sentTime;
    }

    public String getSentTimeString() {
        return sentTimeString;
    }

    public String getType() {
        return type;
    }

    public boolean isFromMe() {
        return fromMe;
    }

}
