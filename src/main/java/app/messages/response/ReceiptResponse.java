/*
 * Server reply that carries a DeleteMessageRequest as its receipt record alongside the base
 * response fields.
 */
package app.messages.response;

import androidx.annotation.Nullable;

import app.chat.request.DeleteMessageRequest;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import org.json.JSONObject;

public class ReceiptResponse extends BaseResponse implements JsonConvertible
{
    private DeleteMessageRequest receiptRecord;

    public void setReceiptRecord(final DeleteMessageRequest receiptRecord) {
        this.receiptRecord = receiptRecord;
    }

    /**
     * Only the base response fields are serialized; receiptRecord is never written, and an
     * exception is logged and yields null.
     */
    @Override
    @Nullable
    public JSONObject toJson() {
        try {
            return super.toJson();
        }
        catch (Exception ex) {
            this.logError(ex);
            return null;
        }
    }

    public DeleteMessageRequest getReceiptRecord() {
        return this.receiptRecord;
    }
}
