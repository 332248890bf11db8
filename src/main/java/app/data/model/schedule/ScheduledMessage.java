/*
 * Models a message scheduled for later sending: sender and organization ids, type and status
 * codes, subject and body, urgent, deleted and failed flags, three timestamps and a list of
 * ScheduledMessageRecipient entries. An instance starts empty, is read from a database row with
 * its recipients left for setRecipients to fill, or is deep-copied from another message. Each
 * timestamp is held twice, as a string and as parsed milliseconds; the string setters keep each
 * pair in step, while the long setters change only the milliseconds. Callers compare messages by
 * content or by identity through the static helpers, derive recipient id lists for lookups, and
 * serialize through toJson.
 */
package app.data.model.schedule;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.cache.util.CacheUtils;
import app.data.schema.DatabaseSchema.ScheduledMessages;
import app.member.model.JsonConvertible;
import app.log.Logger;
import app.data.model.schedule.ScheduledMessageRecipient.RecipientKind;
import app.calllog.data.BaseDao;
import app.chat.member.model.CalendarDate;
import app.chat.member.model.TimeOfDay;

import com.dravenex.sl2_bb.R;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class ScheduledMessage
    implements JsonConvertible, Serializable
{
    /**
     * Used as the log tag when a timestamp string fails to parse.
     */
    public static final String TAG = ScheduledMessage.class.getSimpleName();

    private long organizationId;
    private long senderMemberId;
    private int  type;
    @Nullable
    private String subject;
    /**
     * Kept non-null: the default, row and copy constructors and setBody all leave a non-null
     * value, replacing null with an empty string.
     */
    @NonNull
    private String body;
    private boolean urgent;
    private boolean deleted;
    private boolean failed;
    private String  failureReason;
    private int     status;
    private long    id;
    private long    domainId;
    /**
     * lastUpdateStr and lastUpdate, scheduledTimeStr and scheduledTime, and createdTimeStr and
     * createdTime form pairs. The string is the form toJson writes; the long is the millisecond
     * value that CacheUtils.parseTimestampAuto parsed from it. -1 marks an empty or unparsable
     * string, and 0 is the untouched default.
     */
    private String  lastUpdateStr;
    private long    lastUpdate;
    private String  scheduledTimeStr;
    private long    scheduledTime;
    private String  createdTimeStr;
    private long    createdTime;
    /**
     * Compared and hashed element by element in equals and hashCode. setRecipients stores the
     * caller's list itself and getRecipients hands it out, so changes made through either
     * reference show up here.
     */
    private ArrayList<ScheduledMessageRecipient> recipients;

    public ScheduledMessage()
    {
        this.organizationId   = 0;
        this.senderMemberId   = 0;
        // -1 lies outside ScheduledMessageType, so getTypeEnum returns null until a type is set.
        this.type             = -1;
        this.body             = "";
        this.urgent           = false;
        this.deleted          = false;
        this.failed           = false;
        this.status           = 0;
        this.id               = 0;
        this.domainId         = 0;
        this.lastUpdateStr    = null;
        this.lastUpdate       = 0;
        this.scheduledTimeStr = null;
        this.scheduledTime    = 0;
        this.createdTimeStr   = null;
        this.createdTime      = 0;
        this.recipients       = new ArrayList<>();
    }

    /**
     * Reads one ScheduledMessages row. Every id, type, time and status column must be non-null,
     * because each boxed result is unboxed into a primitive and a missing one throws
     * NullPointerException; subject and failureReason may stay null. Only the millisecond times
     * are filled, so the three string forms stay null until the matching string setters run.
     */
    public ScheduledMessage(ContentValues contentValues)
    {
        this.id            = contentValues.getAsLong(ScheduledMessages.SCHEDULED_MESSAGE_ID.name());
        this.organizationId   = contentValues.getAsLong(ScheduledMessages.ORGANIZATION_ID.name());
        this.domainId         = contentValues.getAsLong(ScheduledMessages.DOMAIN_ID.name());
        this.senderMemberId   = contentValues.getAsLong(ScheduledMessages.SENDER_MEMBER_ID.name());

        this.body = contentValues.getAsString(ScheduledMessages.BODY.name());
        if (this.body == null)
            this.body = "";

        this.type      = contentValues.getAsInteger(ScheduledMessages.TYPE.name());
        this.createdTime    = contentValues.getAsLong(ScheduledMessages.CREATED_TIME.name());
        this.lastUpdate  = contentValues.getAsLong(ScheduledMessages.UPDATED_TIME.name());
        this.scheduledTime = contentValues.getAsLong(ScheduledMessages.SCHEDULED_TIME.name());
        this.status           = contentValues.getAsInteger(ScheduledMessages.STATUS.name());
        this.urgent           = BaseDao.isPositive(contentValues.getAsInteger(ScheduledMessages.IS_URGENT.name()));
        this.deleted          = BaseDao.isPositive(contentValues.getAsInteger(ScheduledMessages.IS_DELETED.name()));
        this.failed           = BaseDao.isPositive(contentValues.getAsInteger(ScheduledMessages.IS_FAILED.name()));
        this.failureReason    = contentValues.getAsString(ScheduledMessages.FAILURE_REASON.name());
        this.subject          = contentValues.getAsString(ScheduledMessages.SUBJECT.name());
        // No recipient rows are read here; the list stays empty until setRecipients is called.
        this.recipients     = new ArrayList<>();
    }

    /**
     * Scalars are copied and strings are shared, which is harmless because strings are immutable.
     * Each recipient is rebuilt with its copy constructor, so editing the copy's recipients never
     * changes those of the source message.
     */
    public ScheduledMessage(ScheduledMessage message)
    {
        this.organizationId   = message.organizationId;
        this.senderMemberId   = message.senderMemberId;
        this.type             = message.type;
        this.subject          = message.subject;
        this.body             = message.body;
        this.urgent           = message.urgent;
        this.deleted          = message.deleted;
        this.failed           = message.failed;
        this.failureReason    = message.failureReason;
        this.status           = message.status;
        this.id               = message.id;
        this.domainId         = message.domainId;
        this.lastUpdateStr    = message.lastUpdateStr;
        this.lastUpdate       = message.lastUpdate;
        this.scheduledTimeStr = message.scheduledTimeStr;
        this.scheduledTime    = message.scheduledTime;
        this.createdTimeStr   = message.createdTimeStr;
        this.createdTime      = message.createdTime;
        this.recipients       = new ArrayList<>();
        if (message.recipients.size() > 0)
        {
            for (ScheduledMessageRecipient recipient : message.recipients)
                this.recipients.add(new ScheduledMessageRecipient(recipient));
        }
    }

    /**
     * Compares what the message says and when: organization, type, the three flags, status, the
     * three millisecond times, subject, body and failure reason. id, senderMemberId, domainId, the
     * string time forms and the recipients are ignored, so two messages that differ only in their
     * recipient lists count as the same content. Two nulls match; a single null does not.
     */
    public static boolean isSameContent(@Nullable ScheduledMessage original, @Nullable ScheduledMessage compare)
    {
        if (original == compare)
            return true;

        if (original == null || compare == null)
            return false;

        if (original.organizationId != compare.organizationId)
            return false;

        if (original.type != compare.type)
            return false;

        if (original.urgent != compare.urgent)
            return false;

        if (original.deleted != compare.deleted)
            return false;

        if (original.failed != compare.failed)
            return false;

        if (original.status != compare.status)
            return false;

        if (original.createdTime != compare.createdTime)
            return false;

        if (original.scheduledTime != compare.scheduledTime)
            return false;

        if (original.lastUpdate != compare.lastUpdate)
            return false;

        return (Objects.equals(original.subject, compare.subject)
            && Objects.equals(original.body, compare.body)
            && Objects.equals(original.failureReason, compare.failureReason));
    }

    /**
     * Two messages are the same entity when sender and id match, whatever else differs. Two
     * unsaved messages from one sender both keep the default id 0 and therefore match.
     */
    public static boolean isSameIdentity(@Nullable ScheduledMessage original, @Nullable ScheduledMessage compare)
    {
        if (original == compare)
            return true;

        if (original == null || compare == null)
            return false;

        if (original.senderMemberId != compare.senderMemberId)
            return false;

        return (original.id == compare.id);
    }

    public long getScheduledTime()
    {
        return scheduledTime;
    }

    @Nullable
    public TimeOfDay getScheduledTimeOfDay()
    {
        // Both the 0 default and the -1 set for an empty or unparsable string fail the > 0 test,
        // so either one yields null.
        return scheduledTime > 0
            ? TimeOfDay.fromMillis(this.scheduledTime)
            : null;
    }

    public long getSenderMemberId()
    {
        return senderMemberId;
    }

    public int getStatus()
    {
        return status;
    }

    /**
     * Maps the stored integer by position: 1 gives Active, 3 gives Processed, and 4 or -1 give
     * null. Because the mapping is positional, reordering or inserting ScheduledMessageStatus
     * constants changes the meaning of stored values.
     */
    @Nullable
    public ScheduledMessageStatus getStatusEnum()
    {
        return status < 0 || status >= ScheduledMessageStatus.values().length
            ? null
            : ScheduledMessageStatus.values()[status];
    }

    @Nullable
    public String getSubject()
    {
        return subject;
    }

    public int getType()
    {
        return type;
    }

    /**
     * Uses the same positional mapping over ScheduledMessageType: 0 is OneToOne, 1 is Group and 2
     * is Dispatch; the constructor default of -1 gives null.
     */
    @Nullable
    public ScheduledMessageType getTypeEnum()
    {
        return type < 0 || type >= ScheduledMessageType.values().length
            ? null
            : ScheduledMessageType.values()[type];
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    public boolean isFailed()
    {
        return failed;
    }

    public boolean isUrgent()
    {
        return urgent;
    }

    public void setBody(String body)
    {
        this.body = body != null
            ? body
            : "";
    }

    public void setCreatedTime(long createdTime)
    {
        this.createdTime = createdTime;
    }

    /**
     * An empty or null string clears the string and sets the time to -1. A non-empty string is
     * kept even when it fails to parse; the error is logged and the time becomes -1. After a
     * failure, createdTimeStr therefore still holds the unparsable text, and toJson writes that
     * text.
     */
    public void setCreatedTimeStr(String strCreateTime)
    {
        if (TextUtils.isEmpty(strCreateTime))
        {
            this.createdTimeStr = null;
            this.createdTime    = -1L;
            return;
        }

        this.createdTimeStr = strCreateTime;
        try
        {
            this.createdTime = CacheUtils.parseTimestampAuto(this.createdTimeStr);
        }
        catch (ParseException e)
        {
            Logger.errorWithException(TAG, "Error setCreatedTime", e);
            this.createdTime = -1L;
        }
    }

    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

    public void setDomainId(long domainId)
    {
        this.domainId = domainId;
    }

    public void setFailed(boolean failed)
    {
        this.failed = failed;
    }

    public void setFailureReason(String failureReason)
    {
        this.failureReason = failureReason;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    /**
     * Like setCreatedTime and setScheduledTime, this changes only the millisecond value. The
     * paired string keeps its old text, and toJson writes the string, not the long, so the
     * serialized time stays unchanged until the string setter runs.
     */
    public void setLastUpdate(long modifiedTime)
    {
        this.lastUpdate = modifiedTime;
    }

    public void setLastUpdateStr(String strModifiedTime)
    {
        if (TextUtils.isEmpty(strModifiedTime))
        {
            this.lastUpdateStr = null;
            this.lastUpdate    = -1L;
            return;
        }

        this.lastUpdateStr = strModifiedTime;
        try
        {
            this.lastUpdate = CacheUtils.parseTimestampAuto(this.lastUpdateStr);
        }
        catch (ParseException e)
        {
            Logger.errorWithException(TAG, "Error setLastUpdateString", e);
            this.lastUpdate = -1L;
        }
    }

    public void setOrganizationId(long organizationId)
    {
        this.organizationId = organizationId;
    }

    /**
     * Stores the given list itself, not a copy, so later changes the caller makes to it show up in
     * this message.
     */
    public void setRecipients(@NonNull ArrayList<ScheduledMessageRecipient> recipients)
    {
        this.recipients = recipients;
    }

    public void setScheduledTime(long scheduledTime)
    {
        this.scheduledTime = scheduledTime;
    }

    /**
     * Same rules as setCreatedTimeStr. A value of -1 makes getScheduledTimeOfDay() and
     * getScheduledDate() return null.
     */
    public void setScheduledTimeStr(String strTimestamp)
    {
        if (TextUtils.isEmpty(strTimestamp))
        {
            this.scheduledTimeStr = null;
            this.scheduledTime    = -1L;
            return;
        }

        this.scheduledTimeStr = strTimestamp;
        try
        {
            this.scheduledTime = CacheUtils.parseTimestampAuto(this.scheduledTimeStr);
        }
        catch (ParseException e)
        {
            Logger.errorWithException(TAG, "Error setScheduledTime", e);
            this.scheduledTime = -1L;
        }
    }

    public void setSenderMemberId(long senderMemberId)
    {
        this.senderMemberId = senderMemberId;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setSubject(@Nullable String subject)
    {
        this.subject = subject;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * Writes the fields under fixed keys, sending the three times as their string forms rather
     * than milliseconds, and the recipients through putSerializableList. Any exception while
     * building is logged and null is returned, so callers must handle a null result.
     */
    @Override
    @Nullable
    public JSONObject toJson()
    {
        JSONObject jsonOut = new JSONObject();
        try
        {
            putValue("CreatedTime", createdTimeStr, jsonOut);
            putValue("OrganizationId", organizationId, jsonOut);
            putValue("SenderMemberId", senderMemberId, jsonOut);
            putValue("Type", type, jsonOut);
            putString("Subject", subject, jsonOut);
            putString("ScheduledTime", scheduledTimeStr, jsonOut);
            putString("Body", body, jsonOut);
            putValue("IsUrgent", urgent, jsonOut);
            putValue("IsDeleted", deleted, jsonOut);
            putValue("IsFailed", failed, jsonOut);
            putValue("FailureReason", failureReason, jsonOut);
            putValue("Status", status, jsonOut);
            putValue("LastUpdate", lastUpdateStr, jsonOut);
            putValue("Id", id, jsonOut);
            putValue("DomainId", domainId, jsonOut);
            putSerializableList("Recipients", recipients, jsonOut);
            return jsonOut;
        }
        catch (Exception e)
        {
            logError(e);
            return null;
        }
    }

    public void setUrgent(boolean urgent)
    {
        this.urgent = urgent;
    }

    /**
     * Stricter than isSameContent: every field takes part, including the ids, the string time
     * forms and the recipient lists. ArrayList compares those lists element by element in order,
     * so the same recipients in a different order make two messages unequal. The exact class check
     * means a subclass instance never equals a ScheduledMessage.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || ScheduledMessage.class != o.getClass()) return false;
        ScheduledMessage that = (ScheduledMessage) o;
        return this.organizationId == that.organizationId
            && this.senderMemberId == that.senderMemberId
            && this.type == that.type
            && this.urgent == that.urgent
            && this.deleted == that.deleted
            && this.failed == that.failed
            && this.status == that.status
            && this.id == that.id
            && this.domainId == that.domainId
            && this.lastUpdate == that.lastUpdate
            && this.scheduledTime == that.scheduledTime
            && this.createdTime == that.createdTime
            && Objects.equals(this.subject, that.subject)
            && Objects.equals(this.body, that.body)
            && Objects.equals(this.failureReason, that.failureReason)
            && Objects.equals(this.lastUpdateStr, that.lastUpdateStr)
            && Objects.equals(this.scheduledTimeStr, that.scheduledTimeStr)
            && Objects.equals(this.createdTimeStr, that.createdTimeStr)
            && Objects.equals(this.recipients, that.recipients);
    }

    /**
     * Hashes exactly the fields that equals compares, so equal messages hash alike. Since every
     * field can be changed through setters or the shared recipient list, a message used as a hash
     * key changes its hash when edited.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(
            this.organizationId,
            this.senderMemberId,
            this.type,
            this.subject,
            this.body,
            this.urgent,
            this.deleted,
            this.failed,
            this.failureReason,
            this.status,
            this.id,
            this.domainId,
            this.lastUpdateStr,
            this.lastUpdate,
            this.scheduledTimeStr,
            this.scheduledTime,
            this.createdTimeStr,
            this.createdTime,
            this.recipients);
    }

    @NonNull
    public String getBody()
    {
        return body;
    }

    public long getCreatedTime()
    {
        return createdTime;
    }

    public long getDomainId()
    {
        return domainId;
    }

    /**
     * Keeps only positive conversation ids, so recipients holding -1 or 0 are skipped. Duplicates
     * are kept, and the order follows the recipient list; getContactGroupIds, getMemberIds and
     * getStandardContactIds apply the same rule to their own id.
     */
    @NonNull
    public List<Long> getConversationIds()
    {
        List<Long> conversationIds = new ArrayList<>();
        for (ScheduledMessageRecipient recipient : recipients)
        {
            if (recipient.getConversationId() > 0)
                conversationIds.add(recipient.getConversationId());
        }

        return conversationIds;
    }

    public String getFailureReason()
    {
        return failureReason;
    }

    public long getId()
    {
        return id;
    }

    public long getLastUpdate()
    {
        return lastUpdate;
    }

    @NonNull
    public List<Long> getContactGroupIds()
    {
        List<Long> contactGroupIds = new ArrayList<>();
        for (ScheduledMessageRecipient recipient : recipients)
        {
            if (recipient.getContactGroupId() > 0)
                contactGroupIds.add(recipient.getContactGroupId());
        }

        return contactGroupIds;
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object.
     */
    @Override
    public String toString()
    {
        return "ScheduledMessage{" + "organizationId=" + organizationId + ", senderMemberId=" + senderMemberId
            + ", type=" + type + ", subject='" + subject + '\'' + ", body='" + body + '\'' + ", urgent=" + urgent
            + ", deleted=" + deleted + ", failed=" + failed + ", failureReason='" + failureReason + '\''
            + ", status=" + status + ", id=" + id + ", domainId=" + domainId + ", lastUpdateStr='" + lastUpdateStr
            + '\'' + ", lastUpdate=" + lastUpdate + ", scheduledTimeStr='" + scheduledTimeStr + '\''
            + ", scheduledTime=" + scheduledTime + ", createdTimeStr='" + createdTimeStr + '\'' + ", createdTime="
            + createdTime + ", recipients=" + recipients + '}';
    }

    @NonNull
    public List<Long> getMemberIds()
    {
        List<Long> memberIds = new ArrayList<>();
        for (ScheduledMessageRecipient recipient : recipients)
        {
            if (recipient.getMemberId() > 0)
                memberIds.add(recipient.getMemberId());
        }

        return memberIds;
    }

    /**
     * For each recipient, picks the member, standard contact or contact group id that kind names
     * and, when recipientIds contains it, adds that recipient's participantId. Example: with kind
     * StandardContact, recipientIds [7] and recipients whose standard contact ids are 7, 9 and 7,
     * the result holds the participant ids of the first and third. A recipient lacking that kind
     * of id carries -1, so it matches only if recipientIds contains -1. Participant ids are added
     * as stored, -1 included.
     */
    @NonNull
    public List<Long> getParticipantIdsFor(
        @NonNull final RecipientKind kind, @NonNull final List<Long> recipientIds)
    {
        long recipientId;
        List<Long> participantIds = new ArrayList<>();
        for (ScheduledMessageRecipient recipient : recipients)
        {
            // Reset on every pass so that an id from the previous recipient never carries over.
            recipientId = -1L;
            switch (kind)
            {
                case RegisteredMember:
                    recipientId = recipient.getMemberId();
                    break;

                case StandardContact:
                    recipientId = recipient.getStandardContactId();
                    break;

                case ContactGroup:
                    recipientId = recipient.getContactGroupId();
                    break;
            }

            if (recipientIds.contains(recipientId))
                participantIds.add(recipient.getParticipantId());
        }

        return participantIds;
    }

    @NonNull
    public List<Long> getStandardContactIds()
    {
        List<Long> standardContactIds = new ArrayList<>();
        for (ScheduledMessageRecipient recipient : recipients)
        {
            if (recipient.getStandardContactId() > 0)
                standardContactIds.add(recipient.getStandardContactId());
        }

        return standardContactIds;
    }

    public long getOrganizationId()
    {
        return organizationId;
    }

    @NonNull
    public ArrayList<ScheduledMessageRecipient> getRecipients()
    {
        return recipients;
    }

    /**
     * Same null rule as getScheduledTimeOfDay: 0 or -1 yields null.
     */
    @Nullable
    public CalendarDate getScheduledDate()
    {
        return scheduledTime > 0
            ? CalendarDate.fromMillis(this.scheduledTime)
            : null;
    }

    /**
     * Stored type integers index these constants by position, so their order is part of the stored
     * format.
     */
    public enum ScheduledMessageType
    {
        OneToOne,
        Group,
        Dispatch
    }

    public enum ScheduledMessageStatus
    {
        None,
        Active,
        InActive,
        Processed;

        /**
         * Applies the same range check as getStatusEnum, for callers that hold only the raw
         * integer.
         */
        @Nullable
        public static ScheduledMessageStatus fromOrdinal(int ordinal)
        {
            return (ordinal < 0 || ordinal >= ScheduledMessageStatus.values().length)
                ? null
                : ScheduledMessageStatus.values()[ordinal];
        }

        /**
         * An out-of-range ordinal gets the same soft grey that None uses.
         */
        @ColorInt
        public static int getColorFor(int ordinal, Context context)
        {
            final ScheduledMessageStatus status = fromOrdinal(ordinal);
            return (status != null)
                ? status.getColor(context)
                : ContextCompat.getColor(context, R.color.soft_grey);
        }

        /**
         * Unlike getLabel, returns null for an out-of-range ordinal instead of falling back to the
         * None label.
         */
        public static String getLabelFor(int ordinal, Context context)
        {
            final ScheduledMessageStatus status = fromOrdinal(ordinal);
            return (status != null)
                ? status.getLabel(context)
                : null;
        }

        @ColorInt
        public int getColor(Context context)
        {
            // Processed has no case of its own, so it falls to the default and shares None's soft
            // grey.
            switch (this)
            {
                case Active:
                    return ContextCompat.getColor(context, R.color.ct_light_green);

                case InActive:
                    return ContextCompat.getColor(context, R.color.holo_red_dark);

                case None:
                default:
                    return ContextCompat.getColor(context, R.color.soft_grey);
            }
        }

        @NonNull
        public String getLabel(Context context)
        {
            // Every constant has its own label string; only None reaches the default branch.
            switch (this)
            {
                case Active:
                    return context.getString(R.string.scheduledMessageStatusActive);

                case InActive:
                    return context.getString(R.string.scheduledMessageStatusInActive);

                case Processed:
                    return context.getString(R.string.scheduledMessageStatusProcessed);

                case None:
                default:
                    return context.getString(R.string.scheduledMessageStatusNone);
            }
        }
    }
}
