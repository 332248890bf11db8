/*
 * Extends BaseResponse with an AddScheduledMessage and a long message id. Its toJson adds only the
 * id to the base class's JSON, and the message itself is not written.
 */
package app.scheduling;

import androidx.annotation.Nullable;

import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;
import app.scheduledmessage.AddScheduledMessage;

import org.json.JSONObject;

public class ScheduledMessageEntry extends BaseResponse implements JsonConvertible
{
    private AddScheduledMessage message;
    /**
     * A primitive long, so it is written as 0 when setMessageId was never called.
     */
    private long                messageId;

    public long getMessageId()
    {
        return messageId;
    }

    public void setMessage(AddScheduledMessage message)
    {
        this.message = message;
    }

    public void setMessageId(long messageId)
    {
        this.messageId = messageId;
    }

    @Override
    @Nullable
    public JSONObject toJson()
    {
        // Starts from the object built by super.toJson, so the base keys come first. It then adds
        // the id under ScheduledMessageId.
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
            // If either step throws, nothing partial is returned. The result is null.
            logError(ex);
            return null;
        }
    }

    public AddScheduledMessage getMessage()
    {
        return message;
    }
}
