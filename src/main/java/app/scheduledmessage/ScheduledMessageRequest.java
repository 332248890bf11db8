/*
 * Shared base for the add and update requests. It turns one ScheduledMessageRecipient into a JSON
 * object: ParticipantType is always written, and MemberId, StandardContactId and ContactGroupId
 * are each added only when the recipient reports having that kind of target. A recipient reporting
 * several kinds therefore gets several ID fields.
 */
package app.scheduledmessage;

import app.chat.request.BaseRequest;
import app.data.model.schedule.ScheduledMessageRecipient;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ScheduledMessageRequest extends BaseRequest {
    /**
     * Declares JSONException instead of catching it, so a failure reaches the subclass's toJson,
     * which logs it and returns null.
     */
    protected JSONObject recipientToJson(ScheduledMessageRecipient recipient) throws JSONException {
        JSONObject recipientObject = new JSONObject();
        putValue("ParticipantType",
                recipient.getParticipantType(),
                recipientObject);
        if (recipient.hasMember()) {
            putValue("MemberId",
                    recipient.getMemberId(),
                    recipientObject);
        }

        if (recipient.hasStandardContact()) {
            putValue("StandardContactId",
                    recipient.getStandardContactId(),
                    recipientObject);
        }

        if (recipient.hasContactGroup()) {
            putValue("ContactGroupId",
                    recipient.getContactGroupId(),
                    recipientObject);
        }

        return recipientObject;
    }
}
