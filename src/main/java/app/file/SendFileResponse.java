/*
 * Describes the result of sending a file: ids, tracking id, MIME type, size, note, source, receipt
 * time and status flags. It builds on BaseResponse. toJson takes the base object from
 * super.toJson() and adds seven keys: TrackingId, MessageId, FileId, ReceiptTime, IsFailed,
 * FailureReason and MimeType_internal. size, note, source, pending, complete and requestId are not
 * written. The receipt time is kept both as a raw string and as a parsed Long, and
 * setReceiptTimeString keeps the two in step.
 */
package app.file;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.log.Logger;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import java.text.ParseException;

import org.json.JSONObject;

public class SendFileResponse extends BaseResponse implements JsonConvertible {

    private String mimeType;
    private long size;
    private String failureReason = null;
    private String note;
    private String source;
    private long messageId;
    private long fileId;
    private String receiptTimeString;
    /**
     * Null when no receipt time is set, when it was set empty, or when it failed to parse.
     */
    private Long receiptTimestamp;
    private boolean failed;
    private String trackingId;
    private boolean pending = false;

    private boolean complete;
    private long requestId;

    /**
     * Starts every response as not failed, not pending and not complete, with failureReason and
     * source null; the numeric ids stay 0 until set.
     */
    public SendFileResponse() {
        this.failed = false;
        this.failureReason = null;
        this.pending = false;
        this.source = null;
        this. complete = false;
    }

    public long getSize() {
        return this.size;
    }

    public String getFailureReason() {
        return this.failureReason;
    }

    public long getFileId() {
        return this.fileId;
    }

    @Nullable
    public String getNote() {
        return this.note;
    }

    public String getSource() {
        return this.source;
    }

    public long getMessageId() {
        return this.messageId;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public Long getReceiptTimestamp() {
        return this.receiptTimestamp;
    }

    public String getTrackingId() {
        return this.trackingId;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isPending() {
        return pending;
    }

    public void setRequestId(long value) {
        this.requestId = value;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setFailed(boolean value) {
        this.failed = value;
    }
    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }
    public void setComplete(boolean value) {
        this.complete = value;
    }
    public void setFileId(long value) {
        this.fileId = value;
    }
    public void setNote(String value) {
        this.note = value;
    }
    public void setSource(String source) {
        this.source = source;
    }
    public void setMessageId(long value) {
        this.messageId = value;
    }
    public void setMimeType(String value) {
        this.mimeType = value;
    }
    // Stores the raw string and its parsed timestamp; an empty string clears both.
    public void setReceiptTimeString(String value) {
        if (TextUtils.isEmpty(value)) {
            this.receiptTimeString = null;
            this.receiptTimestamp = null;
            return;
        }
        // The raw string is kept even if parsing fails below, so receiptTimeString can be non-null
        // while receiptTimestamp is null.
        this.receiptTimeString = value;
        try {
            this.receiptTimestamp = CacheUtils.parseTimestampPadded(this.receiptTimeString);
        } catch (ParseException e) {
            // The failure is logged and not rethrown; callers find out only through a null
            // getReceiptTimestamp().
            Logger.errorWithException("SendFileResponseHandler", "Error setReceiptTimeString", e);
            this.receiptTimestamp = null;
        }
    }
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setTrackingId(String value) {
        this.trackingId = value;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            // Builds on the base JSON; an exception from super.toJson() or from any put is caught
            // below, logged, and turned into a null result.
            JSONObject output = super.toJson();
            putValue("TrackingId", this.trackingId, output);
            putValue("MessageId", this.messageId, output);
            putValue("FileId", this.fileId, output);
            putValue("ReceiptTime", this.receiptTimeString, output);
            putValue("IsFailed", this.failed, output);
            putValue("FailureReason", this.failureReason, output);
            // The MIME type goes under the key "MimeType_internal", not "MimeType"; readers of
            // this JSON must use that exact key.
            putValue("MimeType_internal", this.mimeType, output);
            return output;
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    public long getRequestId() {
        return requestId;
    }

}
