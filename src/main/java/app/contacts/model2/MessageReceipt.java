/*
 * Holds one delivery-receipt row for a message, copied field by field from a ContentValues record
 * of the MessageReceipts table and afterwards changed only through setters. Numeric ids and status
 * fields are primitives, while all four time fields are kept as the raw strings from the row with
 * no parsing. The class has no equals or hashCode of its own, so two receipts compare by identity.
 */
package app.contacts.model2;

import android.content.ContentValues;

import app.data.schema.DatabaseSchema;

public class MessageReceipt {

    /**
     * Kept as the row's text; nothing here parses or validates its format.
     */
    private String createTime;
    private int domainId;
    private long conversationId;
    private long receiverParticipantId;
    private long messageId;
    /**
     * lastStatus and delivered are kept as raw ints; this class attaches no meaning to their
     * values.
     */
    private int lastStatus;
    private int delivered;
    private String receiptTime;
    private String readTime;
    private String lastUpdate;

    /**
     * domainId, conversationId, receiverParticipantId, messageId, lastStatus and delivered are
     * primitives, so each of those six columns must be in the row, because unboxing a missing one
     * throws NullPointerException. The four string columns may be absent and then stay null.
     */
    public MessageReceipt(final ContentValues values) {
        createTime = values.getAsString(DatabaseSchema.MessageReceipts.CREATE_TIME.name());
        domainId = values.getAsInteger(DatabaseSchema.MessageReceipts.DOMAIN_ID.name());
        conversationId = values.getAsLong(DatabaseSchema.MessageReceipts.CONVERSATION_ID.name());
        receiverParticipantId = values.getAsLong(DatabaseSchema.MessageReceipts.RECEIVER_PARTICIPANT_ID.name());
        messageId = values.getAsLong(DatabaseSchema.MessageReceipts.MESSAGE_ID.name());
        lastStatus = values.getAsInteger(DatabaseSchema.MessageReceipts.LAST_STATUS.name());
        delivered = values.getAsInteger(DatabaseSchema.MessageReceipts.DELIVERED.name());
        receiptTime = values.getAsString(DatabaseSchema.MessageReceipts.RECEIPT_TIME.name());
        readTime = values.getAsString(DatabaseSchema.MessageReceipts.READ_TIME.name());
        lastUpdate = values.getAsString(DatabaseSchema.MessageReceipts.LAST_UPDATE.name());

    }

    public long getConversationId() {
        return conversationId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDelivered() {
        return delivered;
    }

    public int getDomainId() {
        return domainId;
    }

    public int getLastStatus() {
        return lastStatus;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getReadTime() {
        return readTime;
    }

    public String getReceiptTime() {
        return receiptTime;
    }

    public long getReceiverParticipantId() {
        return receiverParticipantId;
    }

    public void setConversationId(final long conversationId) {
        this.conversationId = conversationId;
    }

    public void setCreateTime(final String createTime) {
        this.createTime = createTime;
    }

    public void setDelivered(final int delivered) {
        this.delivered = delivered;
    }

    public void setDomainId(final int domainId) {
        this.domainId = domainId;
    }

    public void setLastStatus(final int lastStatus) {
        this.lastStatus = lastStatus;
    }

    public void setLastUpdate(final String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setMessageId(final long messageId) {
        this.messageId = messageId;
    }

    public void setReadTime(final String readTime) {
        this.readTime = readTime;
    }

    public void setReceiptTime(final String receiptTime) {
        this.receiptTime = receiptTime;
    }

    public void setReceiverParticipantId(final long receiverParticipantId) {
        this.receiverParticipantId = receiverParticipantId;
    }
}
