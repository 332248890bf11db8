package app.contacts.model2;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.calllog.data.BaseDao;
import app.callhistory.CallRecord.CallContext;
import app.callhistory.CallRecord.CallDirection;
import app.callhistory.CallRecord.CallSecurity;
import app.callhistory.CallRecord.CallStatus;
import app.callhistory.CallRecord.CallerType;
import app.callhistory.CallRecord.VoiceMailStatus;
import app.cache.util.CacheUtils;
import app.data.manager.ContactManager;
import app.data.schema.DatabaseSchema;
import app.log.Logger;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.CTAppExtension;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * A single or conference call entry.
 * It is organized into fields identifying the entry and a participant list.
 */
public class CallRecord
{
    private long            currentMemberId;
    private String          conferenceSubject;
    private Long            conferenceId;
    private String          nickname;
    private Long            linkedGroupId;
    private String          phoneNumber;
    private String          targetMbn;
    @Nullable
    private List<Long>      extraIds;
    private long            rowId;
    private CallState       callStatus;
    private CallType        callType;
    private String          callerName;
    /**
     * callDate, startDate and endDate stay 0 when fromCallEntry cannot parse the source value, and
     * endDate also stays 0 when callEnd is null.
     */
    private long            callDate;
    private long            startDate;
    private long            endDate;
    /**
     * Milliseconds; fromCallEntry converts from seconds.
     */
    private long            duration;
    private int             participantCount;
    private int             sequence;
    private boolean         viewed;
    private boolean         isSecure;
    private boolean         recorded;
    private boolean         dirty;
    private boolean        voicemailReceived;
    @Nullable
    private String         lineId;
    /**
     * Null after the no-argument constructor until setParticipants is called. The ContentValues
     * constructor starts it empty.
     */
    private ArrayList<ContactBean> participants;

    /**
     * Returns the unique ID of the call entry
     * @return ID as a string
     */
    @Nullable
    public String getLineId() {return this.lineId; }

    /**
     * Returns true if a voicemail was received for the call
     * @return
     */
    public boolean isVoicemailReceived() { return this.voicemailReceived; }

    /**
     * Returns true if the record requires updating
     * @return
     */
    public boolean isDirty()
    {
        return dirty;
    }

    /**
     * Returns true if the record is not for a conference call
     */
    public boolean isSingleCall()
    {
        return !isConferenceCall();
    }
    
    /**
     * Returns true if the records is part of a grouped call (such as a conference)
     * @return
     */
    public boolean hasParticipants()
    {
        // Either a non-empty participant list or a linked group id. A linked group id of -1 counts
        // as no group, the same as null.
        return (participants != null && !participants.isEmpty() || (null != linkedGroupId  && linkedGroupId != -1 ));
    }

    /**
     * Returns true if the record is for a conference call
     * @return
     */
    public boolean isConferenceCall() {
        // Throws NullPointerException if callType was never set. Only the two conference types
        // count, so every other type, including video calls, is treated as single.
        switch (this.callType)
        {
            case AUDIO_CONFERENCE_CALL:
            case CONFERENCE_CALL:
                return true;
            default:
                return false;
        }
    }

    /**
     * Compares to see if a supplied call record matches this one
     * based on certain fields
     * @param otherCallRecord
     * @return
     */
    public boolean matchesCall(final Object otherCallRecord)
    {
        // Looser than equals: ignores rowId, treats a null phone number on either side as a match,
        // and compares targetMbn only for non-secure calls, where a null on either side also
        // matches. callType and callStatus must be set on both records.
        boolean status = false;

        if (otherCallRecord instanceof CallRecord)
        {
            CallRecord callRecord = (CallRecord)otherCallRecord;

            // Names come from getParticipantNames, so two conference records match on subject or
            // conference id, not on their participant lists.
            if (this.callType.ordinal() == callRecord.getCallType().ordinal() &&
                this.callStatus.ordinal() == callRecord.getCallStatus().ordinal() &&
                this.getParticipantNames().equals(callRecord.getParticipantNames()) &&
                this.isSecure() == callRecord.isSecure() &&
                (this.phoneNumber == null ||
                 callRecord.getPhoneNumber() == null ||
                 this.phoneNumber.equals(callRecord.getPhoneNumber())) &&
                (this.isSecure() ||
                 this.targetMbn == null ||
                 callRecord.getTargetMbn() == null ||
                 this.targetMbn.equals(callRecord.getTargetMbn())) &&
                this.isViewed() == callRecord.isViewed())
            {
                status = true;
            }
        }
        return status;
    }

    /**
     * Returns true if it a call with a Secure Contact
     * @return
     */
    public boolean isSecure()
    {
        return isSecure;
    }
    
    /**
     * Returns true if the call was recorded
     * @return
     */
    public boolean isRecorded()
    {
        return recorded;
    }
    
    /**
     * Returns the view status.
     * @return true if the call was viewed
     */
    public boolean isViewed()
    {
        return viewed;
    }

    /**
     * Sets the dirty flag
     */
    public void setDirty(final boolean dirty)
    {
        this.dirty = dirty;
    }
    
    /**
     * Sets the sequence value.
     * @param sequence
     */
    public void setSequence(final int sequence)
    {
        this.sequence = sequence;
    }
    
    /**
     * Sets the call date in Unix Timestamp format.
     * @param callDate
     *            date as a Unix Timestamp
     */
    public void setCallDate(final long callDate)
    {
        this.callDate = callDate;
    }
    
    /**
     * Sets the summary field which hold the duration of the call in mS
     * @param duration
     */
    public void setDuration(final long duration)
    {
        this.duration = duration;
    }

    /**
     * Sets the call end date in Unix Timestamp format.
     * @param date
     *            date as a Unix Timestamp
     */
    public void setEndDate(final long date)
    {
        this.endDate = date;
    }

    /**
     * Sets the call start date in Unix Timestamp format.
     * @param date
     *            date as a Unix Timestamp
     */
    public void setStartDate(final long date)
    {
        this.startDate = date;
    }

    /**
     * Sets the subject of the grouped call.
     * @param groupName
     */
    public void setConferenceSubject(final String groupName)
    {
        this.conferenceSubject = groupName;
    }

    /**
     * Sets the list of participants.
     * @param participants
     */
    public void setParticipants(@Nullable final ArrayList<ContactBean> participants)
    {
        this.participants = participants;
    }

    /**
     * Sets the member id of the current user.
     * @param memberId
     */
    public void setCurrentMemberId(final long memberId)
    {
        this.currentMemberId = memberId;
    }

    /**
     * Sets the grouped call Conference id.
     * @param conferenceId
     */
    public void setConferenceId(@Nullable final Long conferenceId)
    {
        this.conferenceId = conferenceId;
    }

    /**
     * Sets the optional name of the caller.
     * @param callerName
     */
    public void setCallerName(final String callerName)
    {
        this.callerName = callerName;
    }

    /**
     * Sets the voicemail flag on the record
     */
    public void setVoicemailReceived(final boolean isNew)
    {
        this.voicemailReceived = isNew;
    }

    /**
     * Sets the Row Identifier from the database.
     * @param id
     *            long value to uniquely identify the entry
     */
    public void setRowId(final long id)
    {
        this.rowId = id;
    }

    /**
     * Sets the call nickname.
     * @param nickname
     */
    public void setNickname(final String nickname)
    {
        this.nickname = nickname;
    }

    /**
     * Sets the phone number representation for a single call record.
     * @param phoneNumber
     */
    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Sets whether the call was secure.
     * @param isSecure
     */
    public void setSecure(final boolean isSecure)
    {
        this.isSecure = isSecure;
    }

    /**
     * Adds an extra id for the record
     * @param id
     */
    public void addExtraId(final long id)
    {
        // The list is created lazily, so getExtraIds stays null until the first id is added.
        if(null == this.extraIds )
        {
            this.extraIds = new ArrayList<Long>();
        }
        this.extraIds.add(id);
    }

    /**
     * Sets the participant count
     * @param participants
     */
    public void setParticipantCount(final int participants)
    {
        this.participantCount = participants;
    }

    /**
     * Adds a particpant to the list
     * @param bean
     */
    public void addParticipant(final ContactBean bean)
    {
        // Requires a participant list. After the no-argument constructor it is null until
        // setParticipants is called.
        this.participants.add(bean);
    }

    /**
     * Sets the linked group id
     * @param linkedGroupId
     */
    public void setLinkedGroupId(final Long linkedGroupId)
    {
        this.linkedGroupId = linkedGroupId;
    }

    /**
     * Removes all extra ids.
     */
    public void clearExtraIds()
    {
        // Also nulls the list, returning getExtraIds to its initial null state.
        if(null == this.extraIds)
        {
            return;
        }
        this.extraIds.clear();
        this.extraIds = null;
    }

    /**
     * Sets the call status description for a single call record.
     * @param status
     */
    public void setCallStatus(@NonNull final CallState status)
    {
        this.callStatus = status;
    }

    /**
     * Sets whether the call was recorded or not.
     * @param recorded
     */
    public void setRecorded(final boolean recorded)
    {
        this.recorded = recorded;
    }

    /**
     * Sets the MBN telephone number used during the call
     * @param mbn
     */
    public void setTargetMbn(@Nullable final String mbn)
    {
        this.targetMbn = mbn;
    }

    /**
     * Sets the enum describing the call type.
     * @param type
     *            call type description
     */
    public void setCallType(final CallType type)
    {
        this.callType = type;
    }

    /**
     * Sets the unique ID of the call entry
     */
    public void setLineId(@Nullable final String Id)
    {
        this.lineId = Id;
    }

    /**
     * Sets the view status for the entry.
     * @param viewed
     */
    public void setViewed(final boolean viewed)
    {
        this.viewed = viewed;
    }

    /**
     * Unlike matchesCall, this requires an equal rowId and ignores targetMbn. A null phone number
     * on either side still matches.
     */
    @Override
    public boolean equals(final Object otherCallRecord)
    {
        boolean status = false;

        if (otherCallRecord instanceof CallRecord)
        {
            CallRecord callRecord = (CallRecord)otherCallRecord;

            if (this.rowId == callRecord.getRowId() &&
                this.callType.ordinal() == callRecord.getCallType().ordinal() &&
                this.callStatus.ordinal() == callRecord.getCallStatus().ordinal() &&
                this.getParticipantNames().equals(callRecord.getParticipantNames()) &&
                this.isSecure() == callRecord.isSecure() &&
                (this.phoneNumber == null ||
                 callRecord.getPhoneNumber() == null ||
                 this.phoneNumber.equals(callRecord.getPhoneNumber())) &&
                this.isViewed() == callRecord.isViewed())
            {
                status = true;
            }
        }
        return status;
    }

    public int getSequence()
    {
        return this.sequence;
    }
    
    /**
     * Returns the date of the call as a Unix Timestamp.
     * @return Unix Timestamp
     */
    public long getCallDate()
    {
        return this.callDate;
    }
    
    /**
     * Returns the duration of the call in millisenconds
     * @return
     */
    public long getDuration()
    {
        return this.duration;
    }

    /**
     * Returns the end date of the call as a Unix Timestamp.
     * @return Unix Timestamp
     */
    public long getEndDate()
    {
        return this.endDate;
    }

    /**
     * Returns the start date of the call as a Unix Timestamp.
     * @return Unix Timestamp
     */
    public long getStartDate()
    {
        return this.startDate;
    }

    /**
     * Returns any extra Ids of the entry.
     * @return list of ids, null if none were added
     */
    @Nullable
    public List<Long> getExtraIds()
    {
        return this.extraIds;
    }
    
    /**
     * Returns the conference subject for the grouped call.
     * @return
     */
    @Nullable
    public String getConferenceSubject()
    {
        return this.conferenceSubject;
    }
    
    /**
     * Returns the list of participants.
     * @return
     */
    @Nullable
    public ArrayList<ContactBean> getParticipants()
    {
        return this.participants;
    }
    
    /**
     * Returns the member id of the current user.
     * @return
     */
    public long getCurrentMemberId()
    {
        return this.currentMemberId;
    }
    
    /**
     * Returns the Conference Id for the group call.
     * @return conferenceId
     */
    @Nullable
    public Long getConferenceId()
    {
        return this.conferenceId;
    }

    /**
     * Returns the optional name of the caller.
     * @return
     */
    public String getCallerName()
    {
        return this.callerName;
    }
    
    /**
     * Returns the Row Identifier from the database.
     * @return long value to uniquely identify the entry
     */
    public long getRowId()
    {
        return this.rowId;
    }
    
    /**
     * Returns the call nickname.
     * @return call nickname
     */
    public String getNickname()
    {
        return this.nickname;
    }
    
    /**
     * The caller of a call with no participants: the formatted phone number, or, for a member the
     * device knows no contact or number of, the name the call named (its stored location).
     */
    private String getUnlistedCallerName()
    {
        return (null == this.phoneNumber || this.phoneNumber.isEmpty()) && null != this.nickname
                ? this.nickname
                : TextFormatUtils.formatPhoneNumber(this.phoneNumber);
    }

    /**
     * Returns the call participants.
     * @return the formatted phone number if the participants list is empty
     */
    public String getParticipantNames()
    {
        String participants = null;
        
        // A conference id takes precedence over any participants. Without a subject the text falls
        // back to the id, e.g. 42 gives "Conference ID: 42".
        if (null != this.conferenceId)
        {
            participants = (this.conferenceSubject != null ? this.conferenceSubject : "Conference ID: " + this.conferenceId);
        }
        else if (null == this.participants || this.participants.isEmpty())
        {
            participants = getUnlistedCallerName();
        }
        else
        {
            // Display names are joined by ", " with no trailing separator: Ann and Bob give "Ann,
            // Bob".
            participants = "";
            for (short participantIndex = 0; participantIndex < this.participants.size(); participantIndex++)
            {
                participants += this.participants.get(participantIndex).getDisplayName();
                
                if (participantIndex < this.participants.size() - 1)
                {
                    participants += ", ";
                }
            }
        }
        return participants;
    }
    
    /**
     * Returns the call participants.
     * @return the formatted phone number if the participants list is empty
     */
    public String getFormattedParticipantNames(ContactsNameFormat nameFormat)
    {
        // Same precedence as getParticipantNames. nameFormat must not be null. FIRST_LAST uses
        // display names and every other format uses the alternate display name.
        String participants = null;
        
        if (null != this.conferenceId)
        {
            participants = (this.conferenceSubject != null ? this.conferenceSubject : "Conference ID: " + this.conferenceId);
        }
        else if (null == this.participants || this.participants.isEmpty())
        {
            participants = getUnlistedCallerName();
        }
        else
        {
            participants = "";
            for (short participantIndex = 0; participantIndex < this.participants.size(); participantIndex++)
            {
                if (nameFormat.equals(ContactsNameFormat.FIRST_LAST))
                {
                    participants += this.participants.get(participantIndex).getDisplayName();
                }
                else
                {
                    participants += this.participants.get(participantIndex).getDisplayNameAltValue();
                }
                
                if (participantIndex < this.participants.size() - 1)
                {
                    participants += ", ";
                }
            }
        }
        return participants;
    }
    
    /**
     * Returns the phone number.
     * @return
     */
    public String getPhoneNumber()
    {
        return this.phoneNumber;
    }

    /**
     * Returns the participant count
     * @return
     */
    public int getParticipantCount()
    {
        return this.participantCount;
    }

    /**
     * Returns the linked group id
     * @return
     */
    public Long getLinkedGroupId()
    {
        return this.linkedGroupId;
    }

    /**
     * Returns the call status
     * @return status
     */
    public CallState getCallStatus()
    {
        return this.callStatus;
    }
    
    /**
     * Returns the MBN of the contact when a secure call was made.
     * @return
     */
    @Nullable
    public String getTargetMbn()
    {
        return this.targetMbn;
    }
    
    /**
     * Returns the enum describing the call type.
     * @return type of call
     */
    public CallType getCallType()
    {
        return this.callType;
    }
    
    /**
     * Expects keys named after columns of the Calls, Conversations and Groups schemas in one map.
     * _id, CURRENT_MEMBER_ID, TYPE, STATUS and the four time columns must be present, since their
     * values are unboxed.
     */
    public CallRecord(@NonNull final ContentValues contentValues)
    {
        this.rowId = contentValues.getAsLong(DatabaseSchema.Calls._id.name()).longValue();
        this.conferenceId = contentValues.getAsLong(DatabaseSchema.Calls.GROUP_ID.name());
        this.currentMemberId = contentValues.getAsLong(DatabaseSchema.Calls.CURRENT_MEMBER_ID.name()).longValue();
        this.conferenceId = contentValues.getAsLong(DatabaseSchema.Calls.GROUP_ID.name());

        // first look at conversation, then at call
        this.conferenceSubject = contentValues.getAsString(DatabaseSchema.Conversations.SUBJECT.name());
        // An empty conversation subject counts as missing.
        if (this.conferenceSubject == null || this.conferenceSubject.isEmpty())
        {
            this.conferenceSubject = contentValues.getAsString(DatabaseSchema.Calls.CONFERENCE_SUBJECT.name());
        }

        // The group name becomes callerName.
        this.callerName = contentValues.getAsString(DatabaseSchema.Groups.NAME.name());
        // TYPE and STATUS hold enum ordinals, so reordering CallType or CallState changes how
        // stored rows are read. An ordinal outside the enum throws ArrayIndexOutOfBoundsException.
        this.callType = CallType.values()[contentValues.getAsInteger(DatabaseSchema.Calls.TYPE.name()).intValue()];
        this.callStatus = CallState.values()[contentValues.getAsInteger(DatabaseSchema.Calls.STATUS.name()).intValue()];
        this.callDate = contentValues.getAsLong(DatabaseSchema.Calls.CALL_DATE.name()).longValue();
        this.startDate = contentValues.getAsLong(DatabaseSchema.Calls.START_DATE.name()).longValue();
        this.endDate = contentValues.getAsLong(DatabaseSchema.Calls.END_DATE.name()).longValue();
        this.duration = contentValues.getAsLong(DatabaseSchema.Calls.DURATION.name()).longValue();
        this.viewed = BaseDao.isPositive(contentValues.getAsInteger(DatabaseSchema.Calls.IS_VIEWED.name()));
        this.isSecure = BaseDao.isPositive(contentValues.getAsInteger(DatabaseSchema.Calls.SECURE.name()));
        this.targetMbn = contentValues.getAsString(DatabaseSchema.Calls.TARGET_MBN.name());
        // Rows read here start with one participant counted, an empty participant list, and
        // recorded and dirty both false.
        this.participantCount = 1;
        this.recorded = false;
        this.dirty = false;
        this.participants = new ArrayList<ContactBean>();
    }

    public CallRecord()
    {

    }

    /**
     * Initialize the CallRecord using a call history entry
     * @param callEntry
     * @param currentMemberId
     * @return CallRecord, null if the entry's enums could not be parsed
     */
    @Nullable
    public static CallRecord fromCallEntry(@NonNull final app.callhistory.CallRecord callEntry, @Nullable final app.callhistory.CallRecord participantCallRecord, final long currentMemberId)
    {
        final CallDirection direction = callEntry.getCallDirectionEnum();
        final CallStatus status = callEntry.getCallStatusEnum();
        final CallSecurity security = callEntry.getCallSecurity();
        final CallerType callerType = callEntry.getCallerTypeEnum();
        final CallerType calleeType = callEntry.getCalleeTypeEnum();
        final VoiceMailStatus mailStatus = callEntry.getVoiceMailStatusEnum();
        // An MBN of "0" means none. getMbn must not return null here, since equals is called on
        // it.
        final String mbn = (!callEntry.getMbn().equals("0") ? callEntry.getMbn() : null);
        final CallContext context = callEntry.getCallContextEnum();
        
        // All six enums must parse. mailStatus is not checked, and a null mailStatus just leaves
        // voicemailReceived false.
        if (null != direction && null != status && null != security && null != context && null != callerType && null != calleeType)
        {
            final CallRecord convertedEntry = new CallRecord();
            convertedEntry.setLineId(callEntry.getUniqueId());

            // For single calls, outgoing takes precedence, then not-answered gives missed, and
            // anything else is incoming. Any other context becomes a conference call. Rejected,
            // video and audio-conference types are never produced here.
            CallType type;
            if (context.equals(CallContext.CALL_SINGLE))
            {
                if (direction.equals(CallDirection.CALL_OUTGOING))
                {
                    type = CallType.OUTGOING_CALL;
                }
                else if (status.equals(CallStatus.CALL_NOT_ANSWERED))
                {
                    type = CallType.MISSED_CALL;
                }
                else
                {
                    type = CallType.INCOMING_CALL;
                }
            }
            else
            {
                type = CallType.CONFERENCE_CALL;
            }
            
            convertedEntry.setCallType(type);
            // Records built from a call history entry are always ENDED.
            convertedEntry.setCallStatus(CallState.ENDED);
            convertedEntry.setSecure(security.equals(CallSecurity.SECURE));
            if (null != mbn)
            {
                convertedEntry.setTargetMbn(TextFormatUtils.ensurePlusPrefix(mbn));
            }
            // A failed parse is logged and leaves the date at 0, and the conversion continues.
            try
            {
                convertedEntry.setCallDate(CacheUtils.parseTimestampAuto(callEntry.getCreatedTime()));
            }
            catch (final ParseException e)
            {
                Logger.debug(CallRecord.class.getSimpleName(), "Error parsing callDate=" + callEntry.getCreatedTime());
            }
            try
            {
                convertedEntry.setStartDate(CacheUtils.parseTimestampAuto(callEntry.getCallStart()));
            }
            catch (final ParseException e)
            {
                Logger.debug(CallRecord.class.getSimpleName(), "Error parsing callStart=" + callEntry.getCallStart());
            }
            // end time may be null
            if(null != callEntry.getCallEnd())
            {
                try
                {
                    convertedEntry.setEndDate(CacheUtils.parseTimestampAuto(callEntry.getCallEnd()));
                }
                catch (final ParseException e)
                {
                    Logger.debug(CallRecord.class.getSimpleName(), "Error parsing callEnd=" + callEntry.getCallEnd());
                }
            }

            // Source duration is in seconds: 90 becomes 90000 ms. The 1000L factor makes the
            // product a long.
            convertedEntry.setDuration(callEntry.getDuration() * 1000L);
            // Converted entries always start unviewed.
            convertedEntry.setViewed(false);
            convertedEntry.setCurrentMemberId(currentMemberId);
            convertedEntry.setVoicemailReceived(VoiceMailStatus.VOICEMAIL_RECEIVED.equals(mailStatus));

            // Single calls get exactly one participant. Conference calls get a conference id
            // instead. If that id is null it is only logged, and getParticipantNames then falls
            // back to the phone number.
            if (context.equals(CallContext.CALL_SINGLE))
            {
                // add participant
                final ArrayList<ContactBean> participants = new ArrayList<>();
                final ContactBean participant = buildParticipant(callEntry, participantCallRecord, currentMemberId, direction, callerType, calleeType);
                participants.add(participant);
                convertedEntry.setParticipants(participants);
            }
            else
            {
                if (null == callEntry.getConferenceId())
                {
                    Logger.error(CallRecord.class.getSimpleName(), "Conference call has ConferenceId is NULL!");
                }
                convertedEntry.setConferenceId(callEntry.getConferenceId());
            }

            return convertedEntry;
        }
        else
        {
            Logger
                .error(CallRecord.class.getSimpleName(), "Error parsing Call enums." + "CallDirection=" + direction + ".CallStatus=" + status + ".CallType=" + security + ".CallerType=" + callerType + ".CalleeType=" + calleeType + ".CallContext=" + context);
        }

        return null;
    }

    /**
     * Builds the participant of a single call
     * @param callEntry
     * @return
     */
    private static ContactBean buildParticipant(@NonNull final app.callhistory.CallRecord callEntry, @Nullable final app.callhistory.CallRecord participantCallRecord, final long currentMemberId, final CallDirection direction, final CallerType callerType, final CallerType calleeType)
    {
        // The participant is the other party: the caller on incoming calls and the callee
        // otherwise. It is secure when that party is a RegisteredMember. -1 marks an absent member
        // id or standard id.
        final ContactBean participant = new ContactBean();

        final boolean isIncomingCall = direction.equals(CallDirection.CALL_INCOMING);
        participant.setSecure(isIncomingCall ? callerType.equals(CallerType.RegisteredMember) : calleeType.equals(CallerType.RegisteredMember));
        if (participant.isSecure())
        {
            participant.setStandardId(-1L);
            participant.setMemberId(isIncomingCall ? callEntry.getCallerMemberId() : callEntry.getCalleeMemberId());
            // The name the call's push gives, kept where a standard participant keeps its location.
            participant.setFirstName(isIncomingCall ? callEntry.getCallerDisplayName() : callEntry.getCalleeDisplayName());
            // A secure participant's phone number comes only from the participant record's MBN and
            // is skipped when that MBN is "0" or empty. Without that record the number stays
            // unset.
            if(null != participantCallRecord)
            {
                if (!participantCallRecord.getMbn().equals("0") && !participantCallRecord.getMbn().isEmpty())
                {
                    final String mbn = participantCallRecord.getMbn();
                    participant.setPhoneNumber(mbn);
                    participant.setPhoneNumber(TextFormatUtils.ensurePlusPrefix(participant.getPhoneNumber()));
                }
            }
            else
            {
                Logger.warn(CallRecord.class.getSimpleName(), "Error parsing participant MBN - participantCallRecord is null.");
            }

        }
        else
        {
            // Looks up the same number that becomes the phone number, before the plus prefix is
            // added.
            final ContactBean contact =
                ContactManager.getInstance().getContactByNumber(currentMemberId, isIncomingCall ? callEntry.getCallerPhoneNumber() : callEntry.getCalleePhoneNumber(), true);

            participant.setMemberId(-1L);
            participant.setPhoneNumber(isIncomingCall ? callEntry.getCallerPhoneNumber() : callEntry.getCalleePhoneNumber());
            participant.setPhoneNumber(TextFormatUtils.ensurePlusPrefix(participant.getPhoneNumber()));
            // The first name holds the location derived from the number, not a person's name.
            participant.setFirstName(VoiceCallUtils.getCallLocation(CTAppExtension.getAppContext(), participant.getPhoneNumber()));
            // A matching contact supplies the standard id; otherwise it is -1.
            if (null != contact)
            {
                participant.setStandardId(contact.getStandardId());
            }
            else
            {
                participant.setStandardId(-1L);
            }
        }
        return participant;
    }
}
