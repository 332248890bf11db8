/*
 * Extends BaseResponse with one EnableScheduledMessage value, named recipient, that has a plain
 * setter and getter.
 */
package app.scheduling;

import app.member.model.BaseResponse;
import app.scheduledmessage.EnableScheduledMessage;

public class ScheduledRecipient extends BaseResponse
{
    private EnableScheduledMessage recipient;

    public void setRecipient(EnableScheduledMessage recipient)
    {
        this.recipient = recipient;
    }

    public EnableScheduledMessage getRecipient()
    {
        return recipient;
    }
}
