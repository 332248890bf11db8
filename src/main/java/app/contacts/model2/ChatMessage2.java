/*
 * Holds one chat message row, loaded column by column from a ContentValues record of the Messages
 * table or built empty and filled through setters. Integer flag columns are turned into booleans
 * with BaseDao.isPositive, while optional numbers stay boxed so a missing column reads as null. A
 * few getters smooth over those nulls: call time and error code fall back to zero, and created
 * time falls back to call time. Attachments are not a column and are supplied afterwards through
 * setAttachments, and hasOriginalFile checks the local file system for the stored path.
 */
package app.contacts.model2;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;

import app.calllog.data.BaseDao;
import app.data.schema.DatabaseSchema.Messages;
import app.messages.response.AttachedFile;

public class ChatMessage2 {

    private long id;
    /**
     * Nullable; getCreatedTime replaces a null here with callTime the first time it is read.
     */
    private Long createdTime;
    private long currentMemberId;
    private long conversationId;
    private Long senderParticipantId;
    private Integer senderType;
    private int type;

    private String body;
    private Long sentTime;
    private String receiptTime;
    private String expirationTime;
    /**
     * Boxed, yet isUrgent unboxes it, so on an instance from the empty constructor it must be set
     * before isUrgent is called.
     */
    private Boolean urgent;

    private Integer errorCode;
    private String errorMessage;
    private boolean outgoing;
    private Integer presence;

    private Long callId;
    private Integer callType;
    private Long callTime;
    private Long callDuration;

    private boolean recipientsReceipt;
    private boolean recipientsRead;
    private boolean deleted;
    private Long messageId;

    private boolean failed;

    private String tempImageThumb;

    /**
     * Local file path; hasOriginalFile checks it against the disk rather than relying on the
     * string alone.
     */
    private String pathToOriginalFile;

    private ArrayList<AttachedFile> attachments;


    /**
     * Reads every field from the row by its Messages column name. id, currentMemberId,
     * conversationId and type are primitives, so their columns must be present, because unboxing a
     * missing value throws NullPointerException. Boxed fields simply stay null when a column is
     * absent.
     */
    public ChatMessage2(final ContentValues values) {
        id = values.getAsLong(Messages._id.name());
        createdTime = values.getAsLong(Messages.CREATED_TIME.name());
        currentMemberId = values.getAsLong(Messages.CURRENT_MEMBER_ID.name());
        conversationId = values.getAsLong(Messages.CONVERSATION_ID.name());
        senderParticipantId = values.getAsLong(Messages.SENDER_PARTICIPANT_ID.name());
        senderType = values.getAsInteger(Messages.SENDER_TYPE.name());
        type = values.getAsInteger(Messages.TYPE.name());

        body = values.getAsString(Messages.BODY.name());
        sentTime = values.getAsLong(Messages.SENT_TIME.name());
        receiptTime = values.getAsString(Messages.RECEIPT_TIME.name());
        expirationTime = values.getAsString(Messages.EXPIRATION_TIME.name());
        urgent = BaseDao.isPositive(values.getAsInteger(Messages.URGENT.name()));

        errorCode = values.getAsInteger(Messages.ERROR_CODE.name());
        errorMessage = values.getAsString(Messages.ERROR_MESSAGE.name());
        outgoing = BaseDao.isPositive(values.getAsInteger(Messages.IS_OUTGOING.name()));
        presence = values.getAsInteger(Messages.PRESENCE.name());

        callId = values.getAsLong(Messages.CALL_ID.name());
        callType = values.getAsInteger(Messages.CALL_TYPE.name());
        callTime = values.getAsLong(Messages.CALL_TIME.name());
        callDuration = values.getAsLong(Messages.CALL_DURATION.name());

        recipientsReceipt = BaseDao.isPositive(values.getAsInteger(Messages.IS_RECIPIENTS_RECEIPT.name()));
        recipientsRead = BaseDao.isPositive(values.getAsInteger(Messages.IS_RECIPIENTS_READ.name()));
        deleted = BaseDao.isPositive(values.getAsInteger(Messages.IS_DELETED.name()));
        messageId = values.getAsLong(Messages.MESSAGE_ID.name());

        failed = BaseDao.isPositive(values.getAsInteger(Messages.IS_FAILED.name()));
        tempImageThumb = values.getAsString(Messages.TEMP_IMAGE_THUMB.name());
        pathToOriginalFile = values.getAsString(Messages.PATH_TO_ORIGINAL_FILE.name());

        // Attachments are not read from the row; the list starts empty so callers can add to it or
        // replace it with setAttachments.
        attachments= new ArrayList<>();

    }

    /**
     * A null or empty path returns false without touching the disk; otherwise the answer comes
     * from File.exists on every call, so a file removed after loading turns this false.
     */
    public boolean hasOriginalFile(){
        if (!TextUtils.isEmpty(pathToOriginalFile)){
            return new File(pathToOriginalFile).exists();
        }else{
            return false;
        }
    }

    public boolean isRecipientsRead() {
        return recipientsRead;
    }

    public boolean isRecipientsReceipt() {
        return recipientsReceipt;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setTempImageThumb(String tempImageThumb) {
        this.tempImageThumb = tempImageThumb;
    }

    public void setCallDuration(final long callDuration) {
        this.callDuration = callDuration;
    }

    public void setCallId(final Long callId) {
        this.callId = callId;
    }

    public void setCallTime(final long callTime) {
        this.callTime = callTime;
    }

    public void setCallType(final Integer callType) {
        this.callType = callType;
    }

    public void setConversationId(final long conversationId) {
        this.conversationId = conversationId;
    }

    public void setCreatedTime(final Long createdTime) {
        this.createdTime = createdTime;
    }

    public void setCurrentMemberId(final long currentMemberId) {
        this.currentMemberId = currentMemberId;
    }

    public void setDeleted(final boolean deleted) {
        this.deleted = deleted;
    }

    public void setErrorCode(final int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setExpirationTime(String expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setFailed(final boolean failed) {
        this.failed = failed;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMessageId(final Long messageId) {
        this.messageId = messageId;
    }

    public void setOutgoing(final boolean outgoing) {
        this.outgoing = outgoing;
    }

    public void setPathToOriginalFile(String pathToOriginalFile) {
        this.pathToOriginalFile = pathToOriginalFile;
    }

    public void setPresence(final Integer presence) {
        this.presence = presence;
    }

    public void setReceiptTime(final String receiptTime) {
        this.receiptTime = receiptTime;
    }

    public void setRecipientsRead(final boolean recipientsRead) {
        this.recipientsRead = recipientsRead;
    }

    public void setRecipientsReceipt(final boolean recipientsReceipt) {
        this.recipientsReceipt = recipientsReceipt;
    }

    /**
     * Stores the caller's list itself, and getAttachments returns that same object, so changes
     * made through either reference are shared.
     */
    public void setAttachments(final ArrayList<AttachedFile> attachments) {
        this.attachments = attachments;
    }

    public String getBody() {
        return body;
    }

    public void setSenderParticipantId(final Long senderParticipantId) {
        this.senderParticipantId = senderParticipantId;
    }

    public @Nullable
    String getTempImageThumb() {
        return tempImageThumb;
    }

    public Long getCallDuration() {
        return callDuration;
    }

    public void setSenderType(int senderType) {
        this.senderType = senderType;
    }

    public Long getCallId() {
        return callId;
    }

    public void setSentTime(Long sentTime) {
        this.sentTime = sentTime;
    }

    /**
     * A missing call time reads as 0 instead of failing on unboxing: callTime null gives 0L,
     * callTime 1500 gives 1500.
     */
    public long getCallTime() {
        return callTime != null ? callTime : 0L;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Integer getCallType() {
        return callType;
    }

    public void setUrgent(final boolean urgent) {
        this.urgent = urgent;
    }

    public long getConversationId() {
        return conversationId;
    }

    /**
     * Lazily fills a missing created time from callTime and keeps it: with createdTime null and
     * callTime 1700, the first call stores and returns 1700, and later calls keep returning 1700
     * even if setCallTime changes the call time. It still returns null when both are null.
     */
    public Long getCreatedTime() {
        if (createdTime == null) {
            createdTime = callTime;
        }
        return createdTime;
    }

    public long getCurrentMemberId() {
        return currentMemberId;
    }

    /**
     * Null reads as 0; setErrorCode takes an int, so once it has been called the field can no
     * longer be null.
     */
    public int getErrorCode() {
        return errorCode != null ? errorCode : 0;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

    public long getId() {
        return id;
    }

    public Long getMessageId() {
        return messageId;
    }

    public @Nullable
    String getPathToOriginalFile() {
        return pathToOriginalFile;
    }

    public Integer getPresence() {
        return presence;
    }

    public String getReceiptTime() {
        return receiptTime;
    }

    public ArrayList<AttachedFile> getAttachments() {
        return attachments;
    }

    public Long getSenderParticipantId() {
        return senderParticipantId;
    }

    /**
     * Unboxes senderType, so it throws NullPointerException when the row had no SENDER_TYPE value
     * and setSenderType was never called.
     */
    public int getSenderType() {
        return senderType;
    }

    public Long getSentTime() {
        return sentTime;
    }

    public int getType() {
        return type;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isFailed() {
        return failed;
    }

    /**
     * True whenever messageId is non-null, including a stored 0.
     */
    public boolean hasMessageId() {
        return messageId != null;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    /**
     * Leaves every boxed field and attachments null, so getAttachments returns null until
     * setAttachments is called.
     */
    public ChatMessage2() {

    }
}
