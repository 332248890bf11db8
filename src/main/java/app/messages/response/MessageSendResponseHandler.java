/*
 * Holds the outcome of sending one message: ids, sent and failed flags, a failure reason, a
 * tracking id, the SendMessageRequest, and sent and receipt times. Each time is kept both as text
 * and as a Long parsed by CacheUtils.parseTimestampAuto, and the text setters update both. toJson
 * adds only the tracking id, message id, failure flag, failure reason and receipt text to the
 * BaseResponse JSON. The recipient, send and sender ids, the sent flag, the sent time and the
 * request are not written.
 */
package app.messages.response;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.chat.request.SendMessageRequest;
import app.log.Logger;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import java.text.ParseException;

import org.json.JSONObject;

public class MessageSendResponseHandler extends BaseResponse implements JsonConvertible
{
    private long messageId;
    private long recipientId;
    private long sendId;
    private boolean isSent;
    /**
     * Starts as false with no reason until setFailed and setFailureReason are called.
     */
    private boolean isFailed = false;
    private String failureReason = null;
    private String trackingId;
    private SendMessageRequest sendResult;
    private Long receiptTime;
    private String receiptTimeText;
    private String senderId;
    private Long sentTime;
    private String sentTimeText;

    public long getSendId() {
        return sendId;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public long getMessageId() {
        return messageId;
    }

    public SendMessageRequest getSendResult() {
        return sendResult;
    }

    /**
     * Requires sendResult to be set, and returns that request's body.
     */
    public String getSendResultName() {
        return sendResult.getBody();
    }

    public Long getReceiptTime() {
        return receiptTime;
    }

    public String getReceiptTimeText() {
        return receiptTimeText;
    }

    public long getRecipientId() {
        return recipientId;
    }

    public Long getSentTime() {
        return sentTime;
    }

    public String getSentTimeText() {
        return sentTimeText;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public boolean isFailed() {
        return isFailed;
    }

    public boolean isSent() {
        return isSent;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSendId(long sendId) {
        this.sendId = sendId;
    }

    public void setFailed(boolean failed) {
        isFailed = failed;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setSendResult(SendMessageRequest sendResult) {
        this.sendResult = sendResult;
    }

    /**
     * Changes only the number. receiptTimeText, which is what toJson writes, stays as it was.
     */
    public void setReceiptTime(Long receiptTime) {
        this.receiptTime = receiptTime;
    }

    public void setReceiptTimeText(String receiptTimeText) {
        // Null or "" clears both fields. A parse failure below keeps the text but leaves
        // receiptTime null.
        if (TextUtils.isEmpty(receiptTimeText)) {
            this.receiptTimeText = null;
            this.receiptTime = null;
        } else {
            this.receiptTimeText = receiptTimeText;
            try {
                this.receiptTime = CacheUtils.parseTimestampAuto(receiptTimeText);
            } catch (ParseException e) {
                Logger.errorWithException("MessageSendResponseHandler", "Error setReceiptTimeString", e);
                this.receiptTime = null;
            }
        }
    }

    public void setRecipientId(long recipientId) {
        this.recipientId = recipientId;
    }

    /**
     * Like setReceiptTime, this leaves the text form unchanged.
     */
    public void setSentTime(Long sentTime) {
        this.sentTime = sentTime;
    }

    /**
     * Follows the same rules as setReceiptTimeText, for the sent time.
     */
    public void setSentTimeText(String sentTimeText) {
        if (TextUtils.isEmpty(sentTimeText)) {
            this.sentTimeText = null;
            this.sentTime = null;
        } else {
            this.sentTimeText = sentTimeText;
            try {
                this.sentTime = CacheUtils.parseTimestampAuto(sentTimeText);
            } catch (ParseException e) {
                Logger.errorWithException("MessageSendResponseHandler", "Error setSentTimeString", e);
                this.sentTime = null;
            }
        }
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setSent(boolean sent) {
        isSent = sent;
    }

    public String getSenderId() {
        return senderId;
    }
    @Nullable
    @Override
    public JSONObject toJson()
    {
        try
        {
            final JSONObject json = super.toJson();

            // These keys are added after the base keys from super.toJson. An exception in any put
            // logs the error, and the method returns null instead of a partial object.
            putValue("TrackingId", this.trackingId, json);
            putValue("MessageId", this.messageId, json);
            putValue("IsFailed", this.isFailed, json);
            putValue("FailureReason", this.failureReason, json);
            putValue("ReceiptTime", this.receiptTimeText, json);

            return json;
        }
        catch (final Exception ex)
        {
            logError(ex);
        }

        return null;
    }
}
