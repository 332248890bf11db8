/*
 * Builds the request that creates a scheduled message. Setters gather the subject, body, type,
 * urgency and send time, plus two kinds of target: conversation IDs and explicit recipients.
 * validate() passes only when at least one target exists, every explicit recipient names someone,
 * and setScheduledTime has produced a non-empty ISO time string. toJson adds these fields to the
 * parent request's JSON and uses the shared recipientToJson helper for each recipient.
 * toScheduledMessage turns the same state into a local ScheduledMessage model that is active, not
 * deleted and not failed.
 */
package app.scheduledmessage;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.contacts.model2.LogSection;
import app.data.model.schedule.ScheduledMessage;
import app.data.model.schedule.ScheduledMessageRecipient;
import app.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddScheduledMessage extends ScheduledMessageRequest {
    private static final String TAG = AddScheduledMessage.class.getSimpleName();

    public AddScheduledMessage(long memberId) {
        super();
        this.memberId = memberId;
    }

    public AddScheduledMessage() {
        super();
    }

    /**
     * Null means the type was never set: getType reports it as -1, while toJson sends an explicit
     * JSON null.
     */
    @Nullable private Integer type;
    private String subject;
    private ArrayList<ScheduledMessageRecipient> recipients;
    private List<Long> conversationIds;
    private String body;
    private boolean isUrgent;
    /**
     * Send time in milliseconds, as handed to setScheduledTime; toScheduledMessage uses this
     * value, not the ISO string.
     */
    private long scheduledTime;
    /**
     * Derived only inside setScheduledTime and null until then, so validate fails for any request
     * whose time was never set; toJson sends this string as ScheduledTime.
     */
    private String scheduledTimeIso;

    public int getType() {
        return type == null ? -1 : type;
    }

    public boolean isUrgent() {
        return isUrgent;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setConversationIds(List<Long> conversationIds) {
        this.conversationIds = conversationIds;
    }

    public void setRecipients(ArrayList<ScheduledMessageRecipient> recipients) {
        this.recipients = recipients;
    }

    /**
     * Writes both time fields together so they cannot drift apart. A null or empty formatting
     * result is only logged here: the milliseconds are still stored and validate rejects the
     * request later.
     */
    public void setScheduledTime(long scheduledTime) {
        this.scheduledTime = scheduledTime;
        if ((this.scheduledTimeIso = CacheUtils.formatGmtIsoMillisValue(scheduledTime))
                == null || this.scheduledTimeIso.isEmpty()) {
            Logger.warn(TAG, "scheduledTimeIso parsed as NULL or empty");
        }
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(@Nullable Integer type) {
        this.type = type;
    }

    public void setUrgent(boolean urgent) {
        isUrgent = urgent;
    }

    /**
     * Recipients are merged in a fixed order. For example, conversationIds [10, 20] plus one
     * explicit recipient yields three recipients: two conversation entries with participant type
     * 0, then the explicit one.
     */
    public ScheduledMessage toScheduledMessage() {
        ScheduledMessage scheduledMessage = new ScheduledMessage();
        scheduledMessage.setSenderMemberId(this.memberId);
        scheduledMessage.setType(getType());
        scheduledMessage.setSubject(this.subject);
        scheduledMessage.setBody(this.body);
        scheduledMessage.setUrgent(this.isUrgent);
        scheduledMessage.setScheduledTime(this.scheduledTime);
        // The status is stored as the enum constant's ordinal, so reordering
        // ScheduledMessageStatus would change the stored number.
        scheduledMessage.setStatus(ScheduledMessage.ScheduledMessageStatus.Active.ordinal());
        scheduledMessage.setDeleted(false);
        scheduledMessage.setFailed(false);

        // Conversation IDs become recipients, followed by copies of the explicit recipients
        ArrayList<ScheduledMessageRecipient> recipients = new ArrayList<>();
        if (this.conversationIds != null && !this.conversationIds.isEmpty()) {
            for (Long conversationId : this.conversationIds) {
                ScheduledMessageRecipient recipient = new ScheduledMessageRecipient();
                recipient.setConversationId(conversationId);
                recipient.setParticipantType(0);
                recipients.add(recipient);
            }
        }

        if (this.recipients != null && !this.recipients.isEmpty()) {
            for (ScheduledMessageRecipient recipient : this.recipients) {
                recipients.add(new ScheduledMessageRecipient(recipient));
            }
        }
        scheduledMessage.setRecipients(recipients);
        return scheduledMessage;
    }

    /**
     * Checks run in order, and the first failure logs a warning and returns false. Example: null
     * recipients with empty conversationIds fail at the first check. A recipient without any
     * target fails even when conversation IDs are present. A time that was never set fails last.
     */
    public boolean validate() {
        boolean validConvId = false, validRecipient = false;
        if ((this.conversationIds != null && !this.conversationIds.isEmpty())) {
            validConvId = true;
        }

        if (this.recipients != null && !this.recipients.isEmpty()) {
            validRecipient = true;
        }

        if (!(validConvId || validRecipient)) {
            Logger.warn(TAG, "Validate: conversation IDs or Recipient IDs missing. Must be at least one of them.");
            return false;
        }

        // Only explicit recipients are checked one by one, through hasAnyRecipient; individual
        // conversation IDs are not inspected.
        if (this.recipients != null && !this.recipients.isEmpty()) {
            for (ScheduledMessageRecipient recipient : this.recipients) {
                if (!recipient.hasAnyRecipient()) {
                    Logger.warn(TAG, "Validate: recipient entity is wrong: " + recipient.toString());
                    return false;
                }
            }
        }

        if (this.scheduledTimeIso == null || this.scheduledTimeIso.isEmpty()) {
            Logger.warn(TAG, "Validate: scheduledTimeIso is NULL or empty");
            return false;
        }

        return true;
    }

    /**
     * Equality needs the same concrete class, matching parent state and every field here,
     * including the derived ISO string; hashCode hashes the same set so equal requests hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        AddScheduledMessage that = (AddScheduledMessage) o;
        return isUrgent == that.isUrgent && scheduledTime == that.scheduledTime
                && Objects.equals(conversationIds, that.conversationIds)
                && Objects.equals(type, that.type)
                && Objects.equals(subject, that.subject)
                && Objects.equals(recipients, that.recipients)
                && Objects.equals(body, that.body)
                && Objects.equals(scheduledTimeIso, that.scheduledTimeIso);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), conversationIds, type, subject, recipients, body,
                isUrgent, scheduledTime, scheduledTimeIso);
    }

    /**
     * Suffixes the given key; for a key "K" the action becomes "KAddScheduledMessage".
     */
    @Override
    public void setAction(String key) {
        this.action = key + "AddScheduledMessage";
    }

    @Nullable
    @Override
    public JSONObject toJson(boolean adminMode) {
        try {
            JSONObject jsonObject = super.toJson(adminMode);
            if (conversationIds != null && !conversationIds.isEmpty()) {
                JSONArray conversationIdArray = new JSONArray();
                for (Long id : conversationIds)
                    conversationIdArray.put(id);
                jsonObject.put("ConversationIds", conversationIdArray);
            }

            putValue(
                    "Type",
                    type == null ? JSONObject.NULL : type,
                    jsonObject);

            if (this.subject != null)
                putString("Subject", this.subject, jsonObject, adminMode);

            // append new recipient array
            if (this.recipients != null && !this.recipients.isEmpty()) {
                JSONArray recipientJson = new JSONArray();
                for (ScheduledMessageRecipient recipient : recipients) {
                    recipientJson.put(recipientToJson(recipient));
                }
                jsonObject.put("Recipients", recipientJson);
            }

            putString("Body", this.body, jsonObject, adminMode);
            putValue("IsUrgent", this.isUrgent, jsonObject);
            putString("ScheduledTime",
                    this.scheduledTimeIso, jsonObject, adminMode);
            return jsonObject;
        } catch (Exception ex) {
            Logger.logError(TAG, LogSection.Network, ex.toString());
        }
        return null;
    }

    // Getters
    public String getBody() {
        return body;
    }

    public List<Long> getConversationIds() {
        return conversationIds;
    }
    public ArrayList<ScheduledMessageRecipient> getRecipients() {
        return recipients;
    }
    public long getScheduledTime() {
        return scheduledTime;
    }
    public String getSubject() {
        return subject;
    }

}
