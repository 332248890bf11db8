/*
 * Holds one call-history entry as plain fields, most of them raw strings, with setters that store
 * values unchanged and getters that return them. Context, direction, status, call type, caller and
 * callee type and voicemail status stay as text. The methods ending in Enum, plus getCallSecurity,
 * turn that text into the nested enums only when asked, matching constant names without regard to
 * case and returning null when nothing matches. toJson and toString each cover all 32 fields:
 * toJson writes them into a new JSONObject under capitalised keys, and toString writes them into
 * one line of text.
 */
package app.callhistory;

import androidx.annotation.Nullable;

import app.member.model.JsonConvertible;

import org.json.JSONObject;

public class CallRecord implements JsonConvertible
{
    /**
     * The constants getCallContextEnum can return after reading callContext.
     */
    public enum CallContext
    {
        CALL_SINGLE,
        CALL_CONFERENCE
    }

    public enum CallDirection
    {
        CALL_INCOMING,
        CALL_OUTGOING,
        CONFERENCE_INCOMING,
        CONFERENCE_OUTGOING
    }

    /**
     * There is no security field. getCallSecurity derives these constants from the callType
     * string.
     */
    public enum CallSecurity
    {
        SECURE,
        STANDARD
    }

    public enum CallStatus
    {
        CALL_ANSWERED,
        CALL_NOT_ANSWERED
    }

    /**
     * The constant names are mixed case, but every match against them ignores case, so
     * "registeredmember" and "REGISTEREDMEMBER" both map to RegisteredMember.
     */
    public enum CallerType
    {
        RegisteredMember,
        StandardContact
    }

    public enum VoiceMailStatus
    {
        VOICEMAIL_NOT_ACTIVATED,
        VOICEMAIL_RECEIVED
    }

    /**
     * The fields have no access modifier, so other classes in app.callhistory can read and write
     * them directly, with no validation. Until they are set, numbers are 0 and references are
     * null.
     */
    long   id;
    String uniqueId;
    /**
     * createdTime, callStart and callEnd are kept as text exactly as given. Nothing in this class
     * parses them or checks their format.
     */
    String createdTime;
    String mbn;
    int    mbnType;
    int    duration;

    // type/direction/status
    String callType;
    String callStatus;
    String callDirection;
    String callContext;

    // start/end
    String callStart;
    String callEnd;

    // caller
    String callerDisplayName;
    String callerFirstName;
    String callerLastName;
    String callerPhoneNumber;
    String callerType;
    String callerGlobalId;

    // callee
    String calleeDisplayName;
    String calleeFirstName;
    String calleeLastName;
    String calleePhoneNumber;
    String calleeType;
    String calleeGlobalId;

    // owner
    String ownerGlobalId;
    String ownerPhoneNumber;

    String caller;
    /**
     * callerMemberId and calleeMemberId are primitive longs, so an unset id reads as 0, not null.
     */
    long callerMemberId;
    String callee;
    long   calleeMemberId;

    String  voiceMailStatus;
    // conference
    @Nullable Long conferenceId;

    /**
     * Creates a record with every field at its default. Fill it through the setters or the
     * package-private fields.
     */
    public CallRecord()
    {
    }

    public String getCalleePhoneNumber()
    {
        return calleePhoneNumber;
    }

    public void setOwnerGlobalId(String ownerGlobalId)
    {
        this.ownerGlobalId = ownerGlobalId;
    }

    public String getCalleeType()
    {
        return calleeType;
    }

    public void setOwnerPhoneNumber(String ownerPhoneNumber)
    {
        this.ownerPhoneNumber = ownerPhoneNumber;
    }

    /**
     * Uses the same matching as getCallerTypeEnum, but reads calleeType.
     */
    @Nullable
    public CallRecord.CallerType getCalleeTypeEnum()
    {
        // name().equalsIgnoreCase(null) is false, so a null calleeType fails both checks and the
        // method returns null.
        if (CallerType.RegisteredMember.name().equalsIgnoreCase(calleeType))
        {
            return CallerType.RegisteredMember;
        }
        if (CallerType.StandardContact.name().equalsIgnoreCase(calleeType))
        {
            return CallerType.StandardContact;
        }
        return null;
    }

    public void setUniqueId(String uniqueId)
    {
        this.uniqueId = uniqueId;
    }

    public String getCaller()
    {
        return caller;
    }


    public void setVoiceMailStatus(String voiceMailStatus)
    {
        this.voiceMailStatus = voiceMailStatus;
    }



    public String getCallerDisplayName()
    {
        return callerDisplayName;
    }

    public String getCallerFirstName()
    {
        return callerFirstName;
    }

    public String getCallerGlobalId()
    {
        return callerGlobalId;
    }

    public String getCallerLastName()
    {
        return callerLastName;
    }

    public long getCallerMemberId()
    {
        return callerMemberId;
    }

    public String getCallerPhoneNumber()
    {
        return callerPhoneNumber;
    }

    public String getCallerType()
    {
        return callerType;
    }

    /**
     * For example, callerType "standardcontact" fails the first check and matches the second,
     * giving StandardContact. "Guest" matches neither and gives null.
     */
    @Nullable
    public CallerType getCallerTypeEnum()
    {
        if (CallerType.RegisteredMember.name().equalsIgnoreCase(callerType))
        {
            return CallerType.RegisteredMember;
        }
        if (CallerType.StandardContact.name().equalsIgnoreCase(callerType))
        {
            return CallerType.StandardContact;
        }
        return null;
    }

    /**
     * Returns the boxed Long as stored. It is null until setConferenceId is given a value.
     */
    @Nullable
    public Long getConferenceId()
    {
        return conferenceId;
    }

    public String getCreatedTime()
    {
        return createdTime;
    }

    public int getDuration()
    {
        return duration;
    }

    public long getId()
    {
        return id;
    }

    public String getMbn()
    {
        return mbn;
    }

    public int getMbnType()
    {
        return mbnType;
    }

    public String getOwnerGlobalId()
    {
        return ownerGlobalId;
    }

    public String getOwnerPhoneNumber()
    {
        return ownerPhoneNumber;
    }

    public String getUniqueId()
    {
        return uniqueId;
    }

    public String getVoiceMailStatus()
    {
        return voiceMailStatus;
    }

    /**
     * "voicemail_received" maps to VOICEMAIL_RECEIVED. Null or any other text gives null.
     */
    @Nullable
    public VoiceMailStatus getVoiceMailStatusEnum()
    {
        if (VoiceMailStatus.VOICEMAIL_NOT_ACTIVATED.name().equalsIgnoreCase(voiceMailStatus))
        {
            return VoiceMailStatus.VOICEMAIL_NOT_ACTIVATED;
        }
        if (VoiceMailStatus.VOICEMAIL_RECEIVED.name().equalsIgnoreCase(voiceMailStatus))
        {
            return VoiceMailStatus.VOICEMAIL_RECEIVED;
        }

        return null;
    }

    /**
     * True only when callerType and calleeType both match RegisteredMember, ignoring case. A
     * RegisteredMember caller with a StandardContact callee gives false, and so does a null on
     * either side.
     */
    public boolean isRegisteredMemberCall()
    {
        return CallerType.RegisteredMember.name().equalsIgnoreCase(callerType)
               && CallerType.RegisteredMember.name().equalsIgnoreCase(calleeType);
    }

    public void setCallContext(String callContext)
    {
        this.callContext = callContext;
    }

    public void setCallDirection(String callDirection)
    {
        this.callDirection = callDirection;
    }

    public String getCallContext()
    {
        return callContext;
    }

    public void setCallEnd(String callEnd)
    {
        this.callEnd = callEnd;
    }

    public void setCallStart(String callStart)
    {
        this.callStart = callStart;
    }

    public void setCallStatus(String callStatus)
    {
        this.callStatus = callStatus;
    }

    /**
     * Builds a new JSONObject on each call. The keys are the output names, so renaming a key
     * changes the produced JSON.
     */
    @Override
    @Nullable
    public JSONObject toJson()
    {
        final JSONObject result = new JSONObject();
        try
        {
            putValue("Id", id, result);
            putValue("UniqueId", uniqueId, result);
            putValue("CreatedTime", createdTime, result);
            // Mbn and the phone numbers go through putNullableString, the name fields through
            // putString, and the rest through putValue. The helper chosen for a field decides how
            // it is written, so keep the same helper when you edit or move a field.
            putNullableString("Mbn", mbn, result);
            putValue("MbnType", mbnType, result);

            putValue("Duration", duration, result);

            putValue("CallType", callType, result);
            putValue("CallStatus", callStatus, result);
            putValue("CallDirection", callDirection, result);
            putValue("CallContext", callContext, result);

            putValue("CallStart", callStart, result);
            putValue("CallEnd", callEnd, result);

            putString("CallerDisplayName", callerDisplayName, result);
            putString("CallerFirstName", callerFirstName, result);
            putString("CallerLastName", callerLastName, result);
            putNullableString("CallerPhoneNumber", callerPhoneNumber, result);
            putValue("CallerType", callerType, result);
            putValue("CallerGlobalId", callerGlobalId, result);

            putString("CalleeDisplayName", calleeDisplayName, result);
            putString("CalleeFirstName", calleeFirstName, result);
            putString("CalleeLastName", calleeLastName, result);
            putNullableString("CalleePhoneNumber", calleePhoneNumber, result);
            putValue("CalleeType", calleeType, result);
            putValue("CalleeGlobalId", calleeGlobalId, result);

            putValue("OwnerGlobalId", ownerGlobalId, result);
            putNullableString("OwnerPhoneNumber", ownerPhoneNumber, result);

            putString("Caller", caller, result);
            putValue("CallerMemberId", callerMemberId, result);
            putString("Callee", callee, result);
            putValue("CalleeMemberId", calleeMemberId, result);

            putValue("VoiceMailStatus", voiceMailStatus, result);

            // conferenceId is passed as a boxed Long that may be null.
            putValue("ConferenceId", conferenceId, result);

            return result;
        }
        catch (final Exception ex)
        {
            // Any exception thrown by a put throws away the partly filled object. The caller gets
            // null and must check for it.
            logError(ex);
            return null;
        }
    }

    public void setCallType(String callType)
    {
        this.callType = callType;
    }

    public void setCallee(String callee)
    {
        this.callee = callee;
    }

    public void setCalleeDisplayName(String calleeDisplayName)
    {
        this.calleeDisplayName = calleeDisplayName;
    }

    public void setCalleeFirstName(String calleeFirstName)
    {
        this.calleeFirstName = calleeFirstName;
    }

    /**
     * Maps callContext, ignoring case: "call_conference" gives CALL_CONFERENCE. Null or unmatched
     * text gives null.
     */
    @Nullable
    public CallContext getCallContextEnum()
    {
        if (CallContext.CALL_SINGLE.name().equalsIgnoreCase(callContext))
        {
            return CallContext.CALL_SINGLE;
        }
        if (CallContext.CALL_CONFERENCE.name().equalsIgnoreCase(callContext))
        {
            return CallContext.CALL_CONFERENCE;
        }

        return null;
    }

    public void setCalleeGlobalId(String calleeGlobalId)
    {
        this.calleeGlobalId = calleeGlobalId;
    }

    public void setCalleeLastName(String calleeLastName)
    {
        this.calleeLastName = calleeLastName;
    }

    public String getCallDirection()
    {
        return callDirection;
    }

    public void setCalleeMemberId(long calleeMemberId)
    {
        this.calleeMemberId = calleeMemberId;
    }

    public void setCalleePhoneNumber(String calleePhoneNumber)
    {
        this.calleePhoneNumber = calleePhoneNumber;
    }

    /**
     * Recognises only CALL_INCOMING and CALL_OUTGOING, ignoring case, so "call_outgoing" gives
     * CALL_OUTGOING. Any other text, null included, gives null.
     */
    @Nullable
    public CallDirection getCallDirectionEnum()
    {
        if (CallDirection.CALL_INCOMING.name().equalsIgnoreCase(callDirection))
        {
            return CallDirection.CALL_INCOMING;
        }
        if (CallDirection.CALL_OUTGOING.name().equalsIgnoreCase(callDirection))
        {
            return CallDirection.CALL_OUTGOING;
        }

        return null;
    }

    public void setCalleeType(String calleeType)
    {
        this.calleeType = calleeType;
    }

    public void setCaller(String caller)
    {
        this.caller = caller;
    }

    public void setCallerDisplayName(String callerDisplayName)
    {
        this.callerDisplayName = callerDisplayName;
    }

    public String getCallEnd()
    {
        return callEnd;
    }

    public void setCallerFirstName(String callerFirstName)
    {
        this.callerFirstName = callerFirstName;
    }

    public String getCallStart()
    {
        return callStart;
    }

    public void setCallerGlobalId(String callerGlobalId)
    {
        this.callerGlobalId = callerGlobalId;
    }

    public String getCallStatus()
    {
        return callStatus;
    }

    public void setCallerLastName(String callerLastName)
    {
        this.callerLastName = callerLastName;
    }

    /**
     * Maps callStatus, ignoring case, to CALL_ANSWERED or CALL_NOT_ANSWERED. Anything else gives
     * null.
     */
    @Nullable
    public CallStatus getCallStatusEnum()
    {
        if (CallStatus.CALL_ANSWERED.name().equalsIgnoreCase(callStatus))
        {
            return CallStatus.CALL_ANSWERED;
        }
        if (CallStatus.CALL_NOT_ANSWERED.name().equalsIgnoreCase(callStatus))
        {
            return CallStatus.CALL_NOT_ANSWERED;
        }

        return null;
    }

    public void setCallerMemberId(long callerMemberId)
    {
        this.callerMemberId = callerMemberId;
    }

    public String getCallType()
    {
        return callType;
    }

    public void setCallerPhoneNumber(String callerPhoneNumber)
    {
        this.callerPhoneNumber = callerPhoneNumber;
    }

    /**
     * Reads callType: "secure" gives SECURE, "standard" gives STANDARD, and anything else, null
     * included, gives null.
     */
    @Nullable
    public CallSecurity getCallSecurity()
    {
        if (CallSecurity.SECURE.name().equalsIgnoreCase(callType))
        {
            return CallSecurity.SECURE;
        }
        if (CallSecurity.STANDARD.name().equalsIgnoreCase(callType))
        {
            return CallSecurity.STANDARD;
        }

        return null;
    }

    public void setCallerType(String callerType)
    {
        this.callerType = callerType;
    }

    /**
     * String fields are wrapped in single quotes, while numbers and conferenceId are not. A null
     * field prints as null.
     */
    @Override
    public String toString()
    {
        return "CallRecord{" +
               "id=" + id +
               ", uniqueId='" + uniqueId + '\'' +
               ", createdTime='" + createdTime + '\'' +
               ", mbn='" + mbn + '\'' +
               ", mbnType=" + mbnType +
               ", duration=" + duration +
               ", callType='" + callType + '\'' +
               ", callStatus='" + callStatus + '\'' +
               ", callDirection='" + callDirection + '\'' +
               ", callContext='" + callContext + '\'' +
               ", callStart='" + callStart + '\'' +
               ", callEnd='" + callEnd + '\'' +
               ", callerDisplayName='" + callerDisplayName + '\'' +
               ", callerFirstName='" + callerFirstName + '\'' +
               ", callerLastName='" + callerLastName + '\'' +
               ", callerPhoneNumber='" + callerPhoneNumber + '\'' +
               ", callerType='" + callerType + '\'' +
               ", callerGlobalId='" + callerGlobalId + '\'' +
               ", calleeDisplayName='" + calleeDisplayName + '\'' +
               ", calleeFirstName='" + calleeFirstName + '\'' +
               ", calleeLastName='" + calleeLastName + '\'' +
               ", calleePhoneNumber='" + calleePhoneNumber + '\'' +
               ", calleeType='" + calleeType + '\'' +
               ", calleeGlobalId='" + calleeGlobalId + '\'' +
               ", ownerGlobalId='" + ownerGlobalId + '\'' +
               ", ownerPhoneNumber='" + ownerPhoneNumber + '\'' +
               ", caller='" + caller + '\'' +
               ", callerMemberId=" + callerMemberId +
               ", callee='" + callee + '\'' +
               ", calleeMemberId=" + calleeMemberId +
               ", voiceMailStatus='" + voiceMailStatus + '\'' +
               ", conferenceId=" + conferenceId +
               '}';
    }

    public String getCallee()
    {
        return callee;
    }

    /**
     * Passing null clears the conference id. getConferenceId then returns null again.
     */
    public void setConferenceId(@Nullable Long conferenceId)
    {
        this.conferenceId = conferenceId;
    }

    public String getCalleeDisplayName()
    {
        return calleeDisplayName;
    }

    public void setCreatedTime(String createdTime)
    {
        this.createdTime = createdTime;
    }

    public String getCalleeFirstName()
    {
        return calleeFirstName;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public String getCalleeGlobalId()
    {
        return calleeGlobalId;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getCalleeLastName()
    {
        return calleeLastName;
    }

    public void setMbn(String mbn)
    {
        this.mbn = mbn;
    }

    public long getCalleeMemberId()
    {
        return calleeMemberId;
    }

    public void setMbnType(int mbnType)
    {
        this.mbnType = mbnType;
    }
}
