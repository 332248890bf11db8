/*
 * Models one recipient entry of a message, with a nested ReceiverDetails and four timestamps. Each
 * timestamp is kept twice: as the received text and as a Long parsed from it by
 * CacheUtils.parseTimestampAuto. The String setters keep both in step, while the Long setters
 * change only the number. toJson writes the text forms, so a time set only through a Long setter
 * does not appear in the JSON.
 */
package app.messages.response;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.log.Logger;
import app.member.model.JsonConvertible;

import java.text.ParseException;

import org.json.JSONObject;

public class MessageRecipient implements JsonConvertible
{
    /**
     * Paired with createdTimeText. It is null when that text was empty or failed to parse.
     */
    private Long createdTime;
    private String createdTimeText;
    private long id;
    private Long lastUpdate;
    private String lastUpdateText;
    private long messageId;
    private Long readTime;
    private String readTimeText;
    private Long receiptTime;
    private String receiptTimeText;
    private ReceiverDetails receiverDetails;
    private int status;
    private int type;

    /**
     * Starts with an empty ReceiverDetails so toJson and getReceiverDetails have an object until
     * setReceiverDetails replaces it.
     */
    public MessageRecipient() {
        this.receiverDetails = new ReceiverDetails();
    }

    /**
     * Leaves lastUpdateText untouched, so the number and the text can disagree after this call.
     */
    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setLastUpdateString(@Nullable String lastUpdate) {
        // Null or "" clears both the text and the number.
        if (TextUtils.isEmpty(lastUpdate)) {
            this.lastUpdateText = null;
            this.lastUpdate = null;
        } else {
            this.lastUpdateText = lastUpdate;
            try {
                this.lastUpdate = CacheUtils.parseTimestampAuto(lastUpdate);
            } catch (ParseException e) {
                Logger.errorWithException("MessageRecipient", "Error setReadTimeString", e);
                this.lastUpdate = null;
            }
        }
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setReadTime(Long readTime) {
        this.readTime = readTime;
    }

    /**
     * Follows the same rules as setLastUpdateString for the read time: empty input clears both
     * fields, and an unparsable value keeps only the text.
     */
    public void setReadTimeString(String readTime) {
        if (TextUtils.isEmpty(readTime)) {
            this.readTimeText = null;
            this.readTime = null;
        } else {
            this.readTimeText = readTime;
            try {
                this.readTime = CacheUtils.parseTimestampAuto(readTime);
            } catch (ParseException e) {
                Logger.errorWithException("MessageRecipient", "Error setReadTimeString", e);
                this.readTime = null;
            }
        }
    }

    public void setReceiptTime(Long receiptTime) {
        this.receiptTime = receiptTime;
    }

    /**
     * Follows the same pairing rules, applied to the receipt time.
     */
    public void setReceiptTimeString(@Nullable String receiptTime) {
        if (TextUtils.isEmpty(receiptTime)) {
            this.receiptTimeText = null;
            this.receiptTime = null;
        } else {
            this.receiptTimeText = receiptTime;
            try {
                this.receiptTime = CacheUtils.parseTimestampAuto(receiptTime);
            } catch (ParseException e) {
                Logger.errorWithException("MessageRecipient", "Error setReceiptTimeString", e);
                this.receiptTime = null;
            }
        }
    }

    public void setReceiverDetails(ReceiverDetails receiverDetails) {
        this.receiverDetails = receiverDetails;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns null when the created time was never set, was set from empty text, or failed to
     * parse.
     */
    @Nullable
    public Long getCreatedTime() {
        return this.createdTime;
    }

    /**
     * Writes only the text timestamps, not the parsed Longs. Any exception drops the whole object
     * and returns null.
     */
    @Override
    @Nullable
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            putSerializable("ReceiverDetails", this.receiverDetails, json);
            putValue("CreatedTime", this.createdTimeText, json);
            putValue("MessageId", this.messageId, json);
            putValue("Type", this.type, json);
            putValue("Status", this.status, json);
            putValue("ReceiptTime", this.receiptTimeText, json);
            putValue("ReadTime", this.readTimeText, json);
            putValue("LastUpdate", this.lastUpdateText, json);
            putValue("Id", this.id, json);
        } catch (Exception ex) {
            logError(ex);
            json = null;
        }
        return json;
    }

    @Nullable
    public String getCreatedTimeString() {
        return this.createdTimeText;
    }

    public long getId() {
        return this.id;
    }

    @Nullable
    public Long getLastUpdate() {
        return this.lastUpdate;
    }
    @Nullable
    public String getLastUpdateString() {
        return this.lastUpdateText;
    }

    public long getMessageId() {
        return this.messageId;
    }

    @Nullable
    public Long getReadTime() {
        return this.readTime;
    }

    @Nullable
    public String getReadTimeString() {
        return this.readTimeText;
    }

    @Nullable
    public Long getReceiptTime() {
        return this.receiptTime;
    }

    @Nullable
    public String getReceiptTimeString() {
        return this.receiptTimeText;
    }

    public ReceiverDetails getReceiverDetails() {
        return this.receiverDetails;
    }
    public int getStatus() {
        return this.status;
    }
    public int getType() {
        return this.type;
    }
    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * Follows the same pairing rules, applied to the created time.
     */
    public void setCreatedTimeString(@Nullable String createdTime) {
        if (TextUtils.isEmpty(createdTime)) {
            this.createdTimeText = null;
            this.createdTime = null;
        } else {
            this.createdTimeText = createdTime;
            try {
                this.createdTime = CacheUtils.parseTimestampAuto(createdTime);
            } catch (ParseException e) {
                Logger.errorWithException("MessageRecipient", "Error setCreatedTimeString", e);
                this.createdTime = null;
            }
        }
    }

    public void setId(long id) {
        this.id = id;
    }
}
