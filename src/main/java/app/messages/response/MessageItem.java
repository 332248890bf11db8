/*
 * Holds one chat message as exchanged with the server: sender ids, conversation, body, flags,
 * attached files and five timestamps. Each timestamp has a string setter that parses it through
 * CacheUtils.parseTimestampPadded and keeps both forms, and a Long setter that touches only the
 * number. toJson writes the strings back together with the flags, ids and attached files, and
 * toString gives a readable dump for logs.
 */
package app.messages.response;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.log.Logger;
import app.member.model.JsonConvertible;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONObject;

public class MessageItem implements JsonConvertible {

    /**
     * Files attached to the message
     */
    private ArrayList<AttachedFile> attachedFiles;

    private long senderRecipientId;
    private int senderType;

    private boolean isRecipientsReceipt;
    private boolean isRecipientsRead;

    private boolean isFromMe;

    private int conversationType;

    /**
     * The String and Long of each time pair are set together by the string setter; after a parse
     * failure the string stays while the Long is null.
     */
    private String createdTimeString;
    private Long createdTime;

    private long conversationId;
    private long senderParticipantId;

    private int clientType;
    private int type;
    private int actionType;

    private String body;

    private String ipAddress;

    private String receiptTimeString;
    private Long receiptTime;

    private String expirationTimeString;
    private Long expirationTime;

    private String deletedTimeString;
    private Long deletedTime;

    private String lastUpdateString;
    /**
     * Protected, so subclasses and classes in this package can assign it directly, which leaves
     * lastUpdateString unchanged.
     */
    protected Long lastUpdate;

    private boolean isFailed;
    private boolean isUrgent;
    private boolean isDeleted;
    private long id;

    /**
     * Returns the parsed receipt time, null when it was never set, was cleared with an empty
     * string, or failed to parse.
     */
    public Long getReceiptTimeValue() {
        return this.receiptTime;
    }

    public String getReceiptTimeString() {
        return this.receiptTimeString;
    }

    public long getSenderParticipantId() {
        return this.senderParticipantId;
    }

    public long getSenderRecipientId() {
        return this.senderRecipientId;
    }

    public int getSenderType() {
        return this.senderType;
    }

    public int getType() {
        return this.type;
    }

    public boolean isDeleted() {
        return this.isDeleted;
    }

    public boolean isFailed() {
        return this.isFailed;
    }

    public boolean isFromMe() {
        return this.isFromMe;
    }

    public boolean isRecipientsRead() {
        return this.isRecipientsRead;
    }

    public boolean isRecipientsReceipt() {
        return this.isRecipientsReceipt;
    }

    public boolean isUrgent() {
        return this.isUrgent;
    }

    public void setActionType(final int actionType) {
        this.actionType = actionType;
    }

    public void setAttachedFiles(final ArrayList<AttachedFile> attachedFiles) {
        this.attachedFiles = attachedFiles;
    }

    public void setBody(final String body) {
        this.body = body;
    }

    public void setClientType(final int clientType) {
        this.clientType = clientType;
    }

    public void setConversationId(final long conversationId) {
        this.conversationId = conversationId;
    }

    public void setConversationType(final int conversationType) {
        this.conversationType = conversationType;
    }

    /**
     * Sets only the Long; toJson emits createdTimeString, so a time set this way does not reach
     * the JSON.
     */
    public void setCreatedTime(final Long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * Null or empty clears both fields. A non-empty string is always kept; if parsing throws
     * ParseException the error is logged and createdTime becomes null, so callers must null-check
     * getCreatedTime even when the string is set.
     */
    public void setCreatedTimeString(final String createdTimeString) {
        if (TextUtils.isEmpty(createdTimeString)) {
            this.createdTimeString = null;
            this.createdTime = null;
        }
        else {
            this.createdTimeString = createdTimeString;
            try {
                this.createdTime = CacheUtils.parseTimestampPadded(createdTimeString);
            }
            catch (ParseException ex) {
                Logger.errorWithException("MessageItem", "Error setCreatedTimeString", ex);
                this.createdTime = null;
            }
        }
    }

    public void setDeletedFlag(final boolean deletedFlag) {
        this.isDeleted = deletedFlag;
    }

    public void setDeletedTime(final Long deletedTime) {
        this.deletedTime = deletedTime;
    }

    /**
     * Same clearing and parse-failure handling as setCreatedTimeString, applied to the
     * deleted-time pair.
     */
    public void setDeletedTimeString(final String deletedTimeString) {
        if (TextUtils.isEmpty(deletedTimeString)) {
            this.deletedTimeString = null;
            this.deletedTime = null;
        }
        else {
            this.deletedTimeString = deletedTimeString;
            try {
                this.deletedTime = CacheUtils.parseTimestampPadded(deletedTimeString);
            }
            catch (ParseException ex) {
                Logger.errorWithException("MessageItem", "Error setDeletedTimeString", ex);
                this.deletedTime = null;
            }
        }
    }

    public void setExpirationTime(final Long expirationTime) {
        this.expirationTime = expirationTime;
    }

    /**
     * Same clearing and parse-failure handling as setCreatedTimeString, applied to the expiration
     * pair.
     */
    public void setExpirationTimeString(final String expirationTimeString) {
        if (TextUtils.isEmpty(expirationTimeString)) {
            this.expirationTimeString = null;
            this.expirationTime = null;
        }
        else {
            this.expirationTimeString = expirationTimeString;
            try {
                this.expirationTime = CacheUtils.parseTimestampPadded(expirationTimeString);
            }
            catch (ParseException ex) {
                Logger.errorWithException("MessageItem", "Error setExpirationTimeString", ex);
                this.expirationTime = null;
            }
        }
    }

    public void setFailed(final boolean activationFailed) {
        this.isFailed = activationFailed;
    }

    public int getActionType() {
        return this.actionType;
    }

    public void setFromMe(final boolean fromMe) {
        this.isFromMe = fromMe;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public void setIpAddress(final String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Timestamps go out as their original strings, so only values set through the string setters
     * appear; body and ipAddress use putString while the other scalars use putValue, and the
     * attached files go under AttachedFiles. Any exception is logged and the whole result becomes
     * null.
     */
    @Override
    @Nullable
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            this.putValue("SenderRecipientId", this.senderRecipientId, object);
            this.putValue("SenderType", this.senderType, object);
            this.putValue("IsRecipientsReceipt", this.isRecipientsReceipt, object);
            this.putValue("IsRecipientsRead", this.isRecipientsRead, object);
            this.putValue("IsFromMe", this.isFromMe, object);
            this.putValue("ConversationType", this.conversationType, object);
            this.putValue("CreatedTime", this.createdTimeString, object);
            this.putValue("ConversationId", this.conversationId, object);
            this.putValue("SenderParticipantId", this.senderParticipantId, object);
            this.putValue("ClientType", this.clientType, object);
            this.putValue("Type", this.type, object);
            this.putValue("ActionType", this.actionType, object);
            this.putString("Body", this.body, object);
            this.putString("IpAddress", this.ipAddress, object);
            this.putValue("ReceiptTime", this.receiptTimeString, object);
            this.putValue("ExpirationTime", this.expirationTimeString, object);
            this.putValue("DeletedTime", this.deletedTimeString, object);
            this.putValue("LastUpdate", this.lastUpdateString, object);
            this.putValue("IsUrgent", this.isUrgent, object);
            this.putValue("IsDeleted", this.isDeleted, object);
            this.putValue("IsFailed", this.isFailed, object);
            this.putValue("Id", this.id, object);
            this.putSerializableList("AttachedFiles", this.attachedFiles, object);
            return object;
        }
        catch (Exception ex) {
            this.logError(ex);
            return null;
        }
    }

    /**
     * Same clearing and parse-failure handling as setCreatedTimeString; a failed parse leaves
     * lastUpdate null while the string is kept for toJson.
     */
    public void setLastUpdateString(final String lastUpdateString) {
        if (TextUtils.isEmpty(lastUpdateString)) {
            this.lastUpdateString = null;
            this.lastUpdate = null;
        }
        else {
            this.lastUpdateString = lastUpdateString;
            try {
                this.lastUpdate = CacheUtils.parseTimestampPadded(lastUpdateString);
            }
            catch (ParseException ex) {
                Logger.errorWithException("MessageItem", "Error setLastUpdateString", ex);
                this.lastUpdate = null;
            }
        }
    }

    public void setReceiptTime(final Long receiptTime) {
        this.receiptTime = receiptTime;
    }

    /**
     * Same clearing and parse-failure handling as setCreatedTimeString, applied to the receipt
     * pair.
     */
    public void setReceiptTimeString(final String receiptTimeString) {
        if (TextUtils.isEmpty(receiptTimeString)) {
            this.receiptTimeString = null;
            this.receiptTime = null;
        }
        else {
            this.receiptTimeString = receiptTimeString;
            try {
                this.receiptTime = CacheUtils.parseTimestampPadded(receiptTimeString);
            }
            catch (ParseException ex) {
                Logger.errorWithException("MessageItem", "Error setExpirationTimeString", ex);
                this.receiptTime = null;
            }
        }
    }

    public void setRecipientsRead(final boolean recipientsRead) {
        this.isRecipientsRead = recipientsRead;
    }

    /**
     * Returns the stored list itself, null until setAttachedFiles is called, so changes made by
     * the caller change this item.
     */
    public ArrayList<AttachedFile> getAttachedFiles() {
        return this.attachedFiles;
    }

    public void setRecipientsReceipt(final boolean recipientsReceipt) {
        this.isRecipientsReceipt = recipientsReceipt;
    }

    public void setSenderParticipantId(final long senderParticipantId) {
        this.senderParticipantId = senderParticipantId;
    }

    public String getBody() {
        return this.body;
    }

    public void setSenderRecipientId(final long senderRecipientId) {
        this.senderRecipientId = senderRecipientId;
    }

    public void setSenderType(final int senderType) {
        this.senderType = senderType;
    }

    public int getClientType() {
        return this.clientType;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public void setUrgent(final boolean urgent) {
        this.isUrgent = urgent;
    }

    public long getConversationId() {
        return this.conversationId;
    }

    public int getConversationType() {
        return this.conversationType;
    }

    public Long getCreatedTime() {
        return this.createdTime;
    }

    public String getCreatedTimeString() {
        return this.createdTimeString;
    }

    public Long getDeletedTime() {
        return this.deletedTime;
    }

    public String getDeletedTimeString() {
        return this.deletedTimeString;
    }

    public Long getExpirationTime() {
        return this.expirationTime;
    }

    public String getExpirationTimeString() {
        return this.expirationTimeString;
    }

    public long getId() {
        return this.id;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public Long getLastUpdate() {
        return this.lastUpdate;
    }

    public String getLastUpdateString() {
        return this.lastUpdateString;
    }

    /**
     * Prints createdTime, receiptTime and expirationTime as parsed Longs, which show as null when
     * unset, but lastUpdate as its string; deletedTime is not printed, and attachedFiles is
     * rendered through the list's own toString.
     */
    @Override
    public String toString() {
        return "MessageItem{" +
                "attachedFiles=" + attachedFiles +
                ", IsRecipientsReceipt=" + isRecipientsReceipt +
                ", IsRecipientsRead=" + isRecipientsRead +
                ", IsFromMe=" + isFromMe +
                ", ConversationType=" + conversationType +
                ", CreatedTime='" + createdTime + '\'' +
                ", ConversationId=" + conversationId +
                ", ClientType='" + clientType + '\'' +
                ", Type='" + type + '\'' +
                ", ActionType='" + actionType + '\'' +
                ", body='" + body + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", receiptTime='" + receiptTime + '\'' +
                ", expirationTime='" + expirationTime + '\'' +
                ", senderParticipantId=" + senderParticipantId +
                ", senderRecipientId=" + senderRecipientId +
                ", senderType=" + senderType +
                ", lastUpdate=" + lastUpdateString +
                ", urgent=" + isUrgent +
                ", isDeleted" + isDeleted +
                ", isFailed" + isFailed +
                ", id=" + id +
                '}';
    }
}
