/*
 * Extends BaseResponse with one DisableScheduledMessage value, named contact. It declares no
 * toJson of its own.
 */
package app.scheduling;

import app.member.model.BaseResponse;
import app.scheduledmessage.DisableScheduledMessage;

public class ScheduledContact extends BaseResponse
{
    private DisableScheduledMessage contact;

    public void setContact(DisableScheduledMessage contact)
    {
        this.contact = contact;
    }

    public DisableScheduledMessage getContact()
    {
        return contact;
    }
}
