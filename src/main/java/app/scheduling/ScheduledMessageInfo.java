/*
 * Extends BaseResponse with one ScheduledMessage body. toJson nests that body under the key
 * ScheduledMessage inside the base class's JSON.
 */
package app.scheduling;

import androidx.annotation.Nullable;

import app.data.model.schedule.ScheduledMessage;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import org.json.JSONObject;

public class ScheduledMessageInfo extends BaseResponse implements JsonConvertible
{
    private ScheduledMessage body;

    public void setBody(ScheduledMessage body)
    {
        this.body = body;
    }

    @Override
    @Nullable
    public JSONObject toJson()
    {
        // The base keys are gathered first and the body is added to the same object. body stays
        // null until setBody is called.
        try
        {
            // get common members
            final JSONObject baseInstance = super.toJson();

            // add object members
            putSerializable("ScheduledMessage", body, baseInstance);

            return baseInstance;
        }
        catch (final Exception ex)
        {
            logError(ex);
            return null;
        }
    }

    public ScheduledMessage getBody()
    {
        return body;
    }
}
