/*
 * Describes changes to an existing scheduled message, identified by scheduledMessageId. Scalar
 * values (subject, body, type, urgency, time) are sent whole, while conversations and recipients
 * are sent as separate add and delete lists instead of full replacements. toJson writes this delta
 * onto the parent's JSON, and toContentValues gives the scalar columns for a local database row.
 * validate only checks the added recipients and the formatted time, so setScheduledTime must be
 * called before validation can pass.
 */
package app.scheduledmessage;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.calllog.data.BaseDao;
import app.contacts.model2.LogSection;
import app.data.model.schedule.ScheduledMessageRecipient;
import app.data.schema.DatabaseSchema.ScheduledMessages;
import app.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateScheduledMessage extends ScheduledMessageRequest {
    private static final String TAG = UpdateScheduledMessage.class.getSimpleName();
    public UpdateScheduledMessage(long memberId) {
        super();
        this.memberId = memberId;
    }

    public UpdateScheduledMessage() {
        super();
    }

    /**
     * The four change lists are nullable; a null or empty list adds no key to the JSON.
     */
    @Nullable private List<Long> addedConversationIds;
    @Nullable private List<Long> deletedConversationIds;
    @Nullable private Integer type;
    private String subject;
    @Nullable private ArrayList<ScheduledMessageRecipient> addedRecipients;
    @Nullable private List<Long> deletedRecipientIds;
    @Nullable private String body;
    private boolean isUrgent;
    /**
     * Defaults to 0 unless setScheduledMessageId is called, and toJson always sends it as "Id".
     */
    private long scheduledMessageId;
    private long scheduledTime;
    private String scheduledTimeIso;

    public long getScheduledMessageId() {
        return scheduledMessageId;
    }

    public long getScheduledTime() {
        return scheduledTime;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Maps an unset type to -1; toContentValues stores this -1, while toJson sends JSON null for
     * the same state.
     */
    public int getType() {
        return type == null ? -1 : type;
    }

    public boolean isUrgent() {
        return isUrgent;
    }
    public void setAddedConversationIds(List<Long> addedConversationIds) {
        this.addedConversationIds = addedConversationIds;
    }

    public void setAddedRecipients(ArrayList<ScheduledMessageRecipient> addedRecipients) {
        this.addedRecipients = addedRecipients;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDeletedConversationIds(List<Long> deletedConversationIds) {
        this.deletedConversationIds = deletedConversationIds;
    }

    public void setDeletedRecipientIds(List<Long> deletedRecipientIds) {
        this.deletedRecipientIds = deletedRecipientIds;
    }

    public void setScheduledMessageId(long scheduledMessageId) {
        this.scheduledMessageId = scheduledMessageId;
    }


    /**
     * Keeps milliseconds and the ISO string in step. A failed format is only logged, and validate
     * then returns false.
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
     * Holds only five scalar columns: the message ID and the conversation and recipient changes
     * are not part of these values. Urgency becomes an int via BaseDao.booleanToInt, and time is
     * stored in milliseconds, not as the ISO string.
     */
    @NonNull
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ScheduledMessages.TYPE.name(), getType());
        contentValues.put(ScheduledMessages.SUBJECT.name(), getSubject());
        contentValues.put(ScheduledMessages.BODY.name(), getBody());
        contentValues.put(ScheduledMessages.IS_URGENT.name(), BaseDao.booleanToInt(isUrgent()));
        contentValues.put(ScheduledMessages.SCHEDULED_TIME.name(), getScheduledTime());
        return contentValues;
    }

    /**
     * Unlike the add request, no conversation or recipient is required, and deleted ID lists are
     * not checked. Only added recipients must each name a target, and the ISO time must be
     * non-empty.
     */
    public boolean validate() {
        if (this.addedRecipients != null && !this.addedRecipients.isEmpty()) {
            for (ScheduledMessageRecipient recipient : this.addedRecipients) {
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
     * Compares every field, including the derived ISO string and all four change lists, plus
     * parent state; hashCode hashes the same set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        UpdateScheduledMessage that = (UpdateScheduledMessage) o;
        return isUrgent == that.isUrgent && scheduledMessageId == that.scheduledMessageId
                && scheduledTime == that.scheduledTime
                && Objects.equals(addedConversationIds, that.addedConversationIds)
                && Objects.equals(deletedConversationIds, that.deletedConversationIds)
                && Objects.equals(type, that.type)
                && Objects.equals(subject, that.subject)
                && Objects.equals(addedRecipients, that.addedRecipients)
                && Objects.equals(deletedRecipientIds, that.deletedRecipientIds)
                && Objects.equals(body, that.body)
                && Objects.equals(scheduledTimeIso, that.scheduledTimeIso);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), addedConversationIds, deletedConversationIds, type,
                subject, addedRecipients, deletedRecipientIds, body, isUrgent, scheduledMessageId,
                scheduledTime, scheduledTimeIso);
    }

    @Override
    public void setAction(String key) {
        this.action = key +
                "UpdateScheduledMessage";
    }

    @Nullable
    @Override
    public JSONObject toJson(boolean adminMode) {
        try {
            JSONObject jsonObject = super.toJson(adminMode);

            if (this.addedConversationIds != null && !addedConversationIds.isEmpty()) {
                JSONArray addedConversationIdArray = new JSONArray();
                for (Long id : addedConversationIds)
                    addedConversationIdArray.put(id);
                jsonObject.put("AddedConversationIds", addedConversationIdArray);
            }

            if (this.deletedConversationIds != null && !deletedConversationIds.isEmpty()) {
                JSONArray deletedConversationIdArray = new JSONArray();
                for (Long id : deletedConversationIds)
                    deletedConversationIdArray.put(id);
                jsonObject.put("DeletedConversationIds", deletedConversationIdArray);
            }

            putValue(
                    "Type",
                    type == null ? JSONObject.NULL : type,
                    jsonObject);

            putString("Subject", this.subject, jsonObject, adminMode);
            putValue("Id", this.scheduledMessageId, jsonObject);

            // append new recipient array
            if (this.addedRecipients != null && !this.addedRecipients.isEmpty()) {
                JSONArray addedRecipientArray = new JSONArray();
                for (ScheduledMessageRecipient recipient : this.addedRecipients) {
                    addedRecipientArray.put(recipientToJson(recipient));
                }
                jsonObject.put("AddedRecipients", addedRecipientArray);
            }

            // append deleted recipient array
            if (this.deletedRecipientIds != null && !this.deletedRecipientIds.isEmpty()) {
                JSONArray deletedRecipientArray = new JSONArray();
                for (Long id : this.deletedRecipientIds) {
                    deletedRecipientArray.put(id);
                }
                jsonObject.put("DeletedRecipientIds", deletedRecipientArray);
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
    @Nullable
    public List<Long> getAddedConversationIds() {
        return addedConversationIds;
    }
    /**
     * Returns the stored ArrayList under a List type.
     */
    @Nullable
    public List<ScheduledMessageRecipient> getAddedRecipients() {
        return addedRecipients;
    }
    public String getBody() {
        return body;
    }
    @Nullable
    public List<Long> getDeletedConversationIds() {
        return deletedConversationIds;
    }
    @Nullable
    public List<Long> getDeletedRecipientIds() {
        return deletedRecipientIds;
    }
}
