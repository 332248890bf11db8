/*
 * Extends BaseResponse with an UpdateScheduledMessage receipt and a long message id. toJson adds
 * only the id, under ScheduledMessageId, to the base class's JSON. The receipt is not written.
 */
package app.scheduling;

import androidx.annotation.Nullable;

import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;
import app.scheduledmessage.UpdateScheduledMessage;

import org.json.JSONObject;

public class ScheduledMessageReceipt extends BaseResponse implements JsonConvertible
{
    /**
     * A primitive long, so it defaults to 0 and is written as 0 if never set.
     */
    private long                     messageId;
    private UpdateScheduledMessage receipt;

    public UpdateScheduledMessage getReceipt()
    {
        return receipt;
    }

    public void setMessageId(long messageId)
    {
        this.messageId = messageId;
    }

    public void setReceipt(UpdateScheduledMessage receipt)
    {
        this.receipt = receipt;
    }

    @Override
    @Nullable
    public JSONObject toJson()
    {
        // super.toJson supplies the shared keys and the id is added to that same object. An
        // exception at either step makes the method return null.
        try
        {
            // get common members
            final JSONObject baseInstance = super.toJson();

            // add object members
            putValue("ScheduledMessageId", messageId, baseInstance);

            return baseInstance;
        }
        catch (final Exception ex)
        {
            logError(ex);
            return null;
        }
    }

    public long getMessageId()
    {
        return messageId;
    }
}
