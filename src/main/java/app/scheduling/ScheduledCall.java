/*
 * Extends BaseResponse with one DeleteScheduledMessage value, named call, that has a plain setter
 * and getter.
 */
package app.scheduling;

import app.member.model.BaseResponse;
import app.scheduledmessage.DeleteScheduledMessage;

public class ScheduledCall extends BaseResponse
{
    private DeleteScheduledMessage call;

    public void setCall(DeleteScheduledMessage call)
    {
        this.call = call;
    }

    public DeleteScheduledMessage getCall()
    {
        return call;
    }
}
