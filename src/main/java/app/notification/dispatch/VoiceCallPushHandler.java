package app.notification.dispatch;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callhistory.CallRecord;
import app.calls.sip.CallSession;
import app.calls.sip.SipCallParticipant;
import app.calls.sip.LinphoneCall;
import app.chat.request.AddContactsRequest;
import app.chat.request.BaseRequest;
import app.chat.request.ListMembersRequest;
import app.contacts.model2.CallState;
import app.contacts.model2.CallType;
import app.contacts.model2.ContactBean;
import app.contacts.model2.LogSection;
import app.contacts.model2.MobileNumber;
import app.contacts.model3.RoutingMode;
import app.data.manager.CallRepository;
import app.data.manager.ContactManager;
import app.events.EventBus;
import app.events.UiEventListener;
import app.log.Logger;
import app.member.model.MemberInfo;
import app.member.model.MembersResponse;
import app.messaging.tasks.TaskDispatcher;
import app.notification.payload.NotificationPayload;

import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.core.api.interfaces.ServiceEventReporter;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.shim.android.broadcastreceivers.PhoneStateReceiverManager;
import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener;
import com.dravenex.secureline.ui.view.dravenex.util.BadgeManager;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.MainAppManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles push notifications for voice call state changes
 * (call_incoming, call_end, call_missed, call_voicemail).
 *
 * Responsibilities:
 *  - Resolve caller identity for SIM-routed incoming calls
 *  - Write call log entries to the local database
 *  - Manage the SIM broadcast receiver for SIM_CALLING routes
 *  - Schedule delayed account un-registration after call ends
 */
public class VoiceCallPushHandler {

    public static final String TAG = "m";

    // =========================================================
    // General helpers
    // =========================================================

    private static String jsonKey(@Nullable String json, String key) {
        // Returns "" when the input is null, is not valid JSON or lacks the key, so callers test
        // isEmpty() and never see null.
        if (json != null) {
            try {
                return new JSONObject(json).getString(key);
            } catch (JSONException ignored) {}
        }
        return "";
    }

    /**
     * Registers the VoiceEventListener for EVENT_MEMBER_LIST callbacks, submits a
     * ListMembersRequest, then removes the listener again.
     */
    private static void requestMemberList(String globalId, long memberId, int pageIndex) {

        EventBus.getInstance().addListeners(
                new String[]{"EVENT_MEMBER_LIST", "EVENT_MEMBER_LIST_FAILURE"},
                VoiceEventListener.getInstance());

        // The pageIndex argument ends up in the offset, while the page index is always 1.
        // VoiceEventListener only handles responses whose offset is 1, so callers must pass 1 or
        // the response is dropped.
        ListMembersRequest request = new ListMembersRequest();
        request.setMemberId(memberId);
        request.setExcludeContactMembers(true);
        request.setExcludeSelf(false);
        request.setName("");
        request.setPageIndex(1);
        request.setStatus(ListMembersRequest.ContactStatus.Active);
        // VoiceEventListener finds the call again through CallSession.findSimCallByNumber with
        // this global id, so it must equal the number of the session being resolved.
        request.setGlobalId(globalId);
        request.setOffset(pageIndex);

        ServiceEventReporter.getInstance().listMembers(CTAppExtension.getAppContext(), request);

        EventBus.getInstance().removeListeners(
                new String[]{"EVENT_MEMBER_LIST", "EVENT_MEMBER_LIST_FAILURE"},
                VoiceEventListener.getInstance());
    }

    // =========================================================
    // Contact / display-name resolution
    // =========================================================

    /**
     * Resolves a display name for the caller and registers a SIM broadcast
     * receiver with it.
     *
     * Resolution order:
     *  1. Member id from the call data       → local contact DB
     *  2. Standard contact id from call data → local contact DB
     *  3. Call number                        → local contact DB
     *  4. Call number or phone number from the call data
     */
    private static void showIncomingCallerName(CallSession sipCall) {

        new VoiceCallListener();
        // The cast assumes the session carries CallUserData; any other data type throws
        // ClassCastException.
        VoiceCallListener.CallUserData voiceCallUserData = (VoiceCallListener.CallUserData) sipCall.getData();

        ContactBean incomingContact;
        String displayName = "Unknown Caller";
        String number = sipCall.getNumber();

        // A value of -1 marks an id as absent. The member id wins over the standard contact id,
        // which wins over a lookup by number.
        if (voiceCallUserData.memberId != -1) {
            incomingContact = ContactManager.getInstance().getContactById(voiceCallUserData.memberId);
        } else if (voiceCallUserData.standardContactId != -1) {
            incomingContact = ContactManager.getInstance().getContactByStandardId(voiceCallUserData.standardContactId);
        } else {
            incomingContact = ContactManager.getInstance().getContactByKey(number);
        }

        if (incomingContact != null) {
            // Voicemail and test numbers keep "Unknown Caller" even when a contact matches.
            if (!VoiceCallUtils.isVoiceMailOrTestNumber(sipCall.getNumber())) {
                displayName = incomingContact.getDisplayName();
            }
        } else {
            // Fall back to raw number or the phone number of the call data
            String fallback = sipCall.getNumber();
            // For GUID call data the phone number is ignored and the raw call number stays the
            // fallback.
            if (!voiceCallUserData.isGuid) {
                String phoneNumber = voiceCallUserData.phoneNumber;
                if (phoneNumber != null) {
                    fallback = phoneNumber;
                }
            }
            if (!VoiceCallUtils.isVoiceMailOrTestNumber(fallback)) {
                displayName = fallback;
            }
        }

        // The name can only be null here when the matched contact's display name or the fallback
        // number is null. The default and every other path leave a value.
        if (displayName != null) {
            // Only re-register if no receiver is alive (or its max-alive time has elapsed).
            if (!PhoneStateReceiverManager.getInstance().isActive()) {
                Logger.logInfo(TAG, LogSection.Voice,
                        "SIM receiver is not registered OR max alive time elapsed. " +
                                "Register new receiver with updated data and destroy old one if exists.");
                // The receiver gets both the session's display name and the resolved caller name.
                PhoneStateReceiverManager.getInstance().register(sipCall.getDisplayName(), displayName);
            } else {
                Logger.logInfo(TAG, LogSection.Voice,
                        "SIM receiver is registered AND max alive time is not elapsed. " +
                                "Ignore destroying existing listener. Re-use active one.");
            }
        } else {
            Logger.warn(TAG, "Contact display name not found for MBN =" + sipCall.getDisplayName());
        }
    }

    // =========================================================
    // Account lifecycle
    // =========================================================

    /**
     * Schedules SIP account un-registration 2 seconds after a call ends,
     * if no calls remain for the account.
     */
    private static void scheduleUnregisterAccount(long accountId) {
        // Without an active session nothing is scheduled at all.
        if (!MainAppManager.isSessionActive()) {
            return;
        }
        // The main looper makes the delayed check run on the UI thread, whatever thread received
        // the push.
        Handler handler = new Handler(Looper.getMainLooper());

        Logger.logDebug(TAG, LogSection.Voice,"---------------------- onCallEnd -----------------------");
        // Both conditions are checked again after 2000 ms. A call that starts within that delay
        // therefore keeps the account registered.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.logDebug(TAG, LogSection.Voice,"---------------------- onCallEnd Inside Handler-----------------------");
                VoiceFacade account = ManagerHub.getInstance().getVoiceFacade();
                // Unregisters only when isCallHeld is true and the account's group has no call
                // sessions left.
                if (account.isCallHeld(accountId) && 0 == CallSession.countByGroup(accountId)) {
                    Logger.logDebug(TAG, LogSection.Voice,"---------------------- onCallEnd Unregistering Account -----------------------");
                    account.unregisterAccount(accountId);
                }
            }
        }, 2000);
    }

    // =========================================================
    // Call event handlers
    // =========================================================

    /**
     * Handles an incoming call push (call_incoming).
     *
     * Decision tree:
     *  1. JSON has MBN + route type SIM_CALLING → SIM path via showIncomingCallerName / member lookup
     *  2. Everything else → starts account registration and shows registration errors
     */
    private static void handleCallIncoming(long accountId, String callId, String detail) {

        // detail must be non-null, since compareTo would throw on null. "false" and JSON without
        // an MBN skip the SIM path.
        if (0 != detail.compareTo("false")) {
            String simMbn = jsonKey(detail, "MBN");

            // An empty MBN or "0" counts as no MBN.
            if (!simMbn.isEmpty() && 0 != simMbn.compareTo("0")) {
                MobileNumber mobileNumber = ContactManager.getInstance().getRouteByKey(accountId, simMbn);
                // Only a route of type SIM_CALLING takes the SIM path. Any other route falls
                // through to the registration check below.
                if (mobileNumber != null && mobileNumber.getRouteType() == RoutingMode.SIM_CALLING) {

                    // state 9 marks a SIM-routed call
                    CallSession sipCall = new LinphoneCall(null, accountId, simMbn, callId, 9);

                    // Carry the calling party's MBN on the call object
                    String callerMbn = jsonKey(detail, "CALLER_MBN");
                    if (!callerMbn.isEmpty() && 0 != callerMbn.compareTo("0")) {
                        sipCall.setLabel(callerMbn);
                    }

                    // false means the caller is known locally and the name can be shown now. true
                    // means the contact GUID is unknown, so a member lookup starts and resumes in
                    // handleMemberList.
                    if (VoiceCallUtils.processIncomingCall(sipCall) == false) {
                        showIncomingCallerName(sipCall);
                    } else {
                        Logger.logInfo(TAG, LogSection.Voice,"SIM Call onCallIncoming: Contact GUID is Unknown");
                        // The offset of 1 is what lets VoiceEventListener accept the response.
                        requestMemberList(sipCall.getNumber(), sipCall.groupId, 1);
                    }
                    // A SIM call never reaches the registration error check.
                    return;
                }
            }
        }

        VoiceFacade account = ManagerHub.getInstance().getVoiceFacade();
        // Registration errors are only shown while isCallHeld is false for the account.
        if (!account.isCallHeld(accountId)) {
            VoiceFacade.RegistrationResult registrationResult = account.registerAccount(accountId);
            // Every registration state other than started is reported as an error.
            if (registrationResult != VoiceFacade.RegistrationResult.VOICE_ACCOUNT_REGISTRATION_STARTED) {
                // Show registration error if not in the process
                VoiceCallUtils.showVoiceRegistrationError(CTAppExtension.getAppContext(), registrationResult);
            }
        }
    }

    /**
     * Writes a call log to the local database when a call ends or is missed.
     *
     * Two records are built from the caller and callee profiles: one for the
     * party matching the account and one for the other party.
     */
    private static void logCallEnd(String callType, long accountId, String callModelType,
                                   String callId, String model, String callStart) {

        new SipCallParticipant();
        new SipCallParticipant();
        SipCallParticipant caller = new SipCallParticipant();
        SipCallParticipant callee = new SipCallParticipant();

        String callerModel = jsonKey(model, "CALLER_PROFILE");
        String calleeModel = jsonKey(model, "CALLEE_PROFILE");

        caller.parseFrom(callerModel);
        callee.parseFrom(calleeModel);

        // Only "call_end" counts as answered. "call_missed" and any other type are written as not
        // answered.
        String callStatus = (0 == callType.compareTo("call_end"))
                ? "CALL_ANSWERED"
                : "CALL_NOT_ANSWERED";

        // Figure out which party is ourselves
        SipCallParticipant owner;
        SipCallParticipant other;
        // If the caller's member id does not match the account, the callee is taken as owner, even
        // when neither party matches.
        if (caller.memberId == accountId) {
            owner = caller;
            other = callee;
        } else {
            other = caller;
            owner = callee;
        }

        // A null owner record (summary-type owner or bad JSON) ends the method. Nothing is written
        // and no event is sent.
        CallRecord callerEntry = buildCallRecord(accountId, callId, model, callStart,
                callStatus, owner, caller, callee);
        if (null == callerEntry) {
            Logger.logError(TAG, LogSection.Voice,"onCallLogEnd: Unable to process callRecord");
            return;
        }

        // This entry may be null, for example when the other party is summary-type. It is passed
        // on as is.
        CallRecord calleeEntry = buildCallRecord(accountId, callId, model, callStart,
                callStatus, other, caller, callee);

        app.contacts.model2.CallRecord oldRecord = app.contacts.model2.CallRecord.fromCallEntry(callerEntry, calleeEntry, accountId);
        if (null != oldRecord) {
            CallRepository.getInstance().addOrUpdateCallLog(accountId, oldRecord);
        }
        else {
            Logger.logError(TAG, LogSection.Voice,"onCallLogEnd: Unable to create call log");
        }

        // The event also fires when building the call record failed, as long as the repository is
        // enabled.
        if (CallRepository.getInstance().isEnabled()) {
            EventBus.getInstance().dispatchEvent("EVENT_CALL_FINISHED_PUSH", null);
        }
    }

    /**
     * Handles a SIM call end notification.
     * Tears down the active PhoneStateReceiverManager, marks the call ENDED and destroys it.
     */
    private static void handleSimCallEnd(String callType, long accountId, String callId, String detail) {

        // Same guards as the incoming path: "false", an empty or "0" MBN, or a route other than
        // SIM_CALLING end the call silently.
        if (0 == detail.compareTo("false")) {
            return;
        }

        String simMbn = jsonKey(detail, "MBN");
        if (simMbn.isEmpty() || 0 == simMbn.compareTo("0")) {
            return;
        }

        MobileNumber simMobileInfo = ContactManager.getInstance().getRouteByKey(accountId, simMbn);
        if (null == simMobileInfo || simMobileInfo.getRouteType() != RoutingMode.SIM_CALLING) {
            return;
        }

        // Tear down the active SIM phone-state receiver
        PhoneStateReceiverManager.getInstance().unregister();

        new VoiceCallListener();
        // The receiver above is already torn down even when no session is found here.
        CallSession sipCall = CallSession.findSimCallByNumber(callId);

        if (null == sipCall) {
            Logger.logDebug(TAG, LogSection.Voice, "onSIMCallEnd: Sip Call is null");
            return;
        }

        VoiceCallListener.CallUserData callUserData = (VoiceCallListener.CallUserData) sipCall.getData();
        // Every call type is marked ENDED. Only "call_missed" also changes the call type and the
        // badge.
        CallRepository.getInstance().updateCallState(callUserData.callId, CallState.ENDED);

        switch (callType) {
            case "call_missed":
                CallRepository.getInstance().updateCallType(callUserData.callId, CallType.MISSED_CALL);
                BadgeManager.refreshBadgeCount();
                EventBus.getInstance().dispatchEvent("EVENT_MISSED_CALLS_COUNT_UPDATED", null);
                break;
        }

        // Destroyed last, because the repository updates above still read the session's user data.
        sipCall.destroy();
    }

    /**
     * Handles the member-list response for a caller whose contact was unknown.
     *
     * Stores the first member in the local cache, requests it from the server,
     * updates the call data with the member id and proceeds with
     * incoming-call processing.
     */
    private static void handleMemberList(MembersResponse response, CallSession call) {

        // The extra data is the originating ListMembersRequest. Its member id (the call's group
        // id) keys the cached member.
        BaseRequest request = response.getExtraData();
        VoiceCallListener.CallUserData voiceCallUserData;

        if (null != response && null != response.getMemberPage()) {
            ArrayList<MemberInfo> members = response.getMemberPage().getItems();
            if (members != null && !members.isEmpty()) {

                // Only the first member of the page is used; an empty or null page leaves the call
                // untouched.
                MemberInfo memberInfo = members.get(0);
                ContactManager contactDao = ContactManager.getInstance();
                contactDao.addMember(request.getMemberId(), memberInfo);

                AddContactsRequest mrq = new AddContactsRequest();
                ArrayList<Long> ids = new ArrayList<Long>();
                ids.add(memberInfo.getMemberId());
                mrq.setMemberIds(ids);
                mrq.setHidden(true);
                TaskDispatcher.getInstance()
                        .getAllContactsFromServer(CTAppExtension.getAppContext(), mrq);

                // Patch the call's user data with the newly resolved member id
                voiceCallUserData = (VoiceCallListener.CallUserData) call.getData();
                // Setting the member id first makes showIncomingCallerName resolve through the
                // member-id branch of its lookup order.
                voiceCallUserData.memberId = memberInfo.getMemberId();

                // If processIncomingCall still returns true, nothing more happens for this call.
                if (VoiceCallUtils.processIncomingCall(call) == false) {
                    showIncomingCallerName(call);
                }
            }
        }
    }

    /**
     * Updates the voicemail count and refreshes the badge.
     */
    private static void handleVoicemail(long accountId, Double voiceMailDuration) {

        if (!MainAppManager.isSessionActive()) {
            return;
        }

        // handleCallPush always passes a value, 0 when parsing failed.
        if (voiceMailDuration != null) {
            // intValue truncates toward zero, e.g. 12.9 becomes 12.
            CallRepository.getInstance().updateVoicemailCount(accountId, voiceMailDuration.intValue());
            CallSession.countCalls();
            BadgeManager.refreshBadgeCount();
        }
    }

    // =========================================================
    // buildCallRecord
    // =========================================================

    /**
     * Builds a fully populated CallRecord for one party in a call.
     *
     * @param accountId         the current account's member-id
     * @param callId            unique id of the record
     * @param rawJsonCallStart  the raw JSON push model (needs ID, DURATION, CALL_START, CALL_END)
     * @param callStart         the record's created time
     * @param callStatus        "CALL_ANSWERED" | "CALL_NOT_ANSWERED"
     * @param ourself           the party the record is written for
     * @param caller            the calling party
     * @param callee            the called party
     *
     * @return a fully populated CallRecord, or null on a summary-type owner or JSONException (logged).
     */
    @Nullable
    private static CallRecord buildCallRecord(long accountId, String callId,
                                                   String rawJsonCallStart, String callStart,
                                                   String callStatus, SipCallParticipant ourself, SipCallParticipant caller, SipCallParticipant callee) {

        CallRecord callRecordEntry = new CallRecord();

        // A summary-type owner yields null, which makes logCallEnd stop before writing anything.
        if (ourself.isSummaryType()) {
            // No record for a summary-type owner
            return null;
        }

        // The call is SECURE only when both parties are full type. One summary party makes it
        // STANDARD.
        boolean callIsSecure = caller.isFullType() && callee.isFullType();

        try {
            // Missing ID, DURATION, CALL_START or CALL_END keys throw JSONException too, which
            // also leads to null.
            JSONObject callStartJson = new JSONObject(rawJsonCallStart);

            // Identity
            callRecordEntry.setId(callStartJson.getLong("ID"));
            callRecordEntry.setUniqueId(callId);
            callRecordEntry.setCreatedTime(callStart);
            callRecordEntry.setMbn(ourself.mbn);
            callRecordEntry.setMbnType(ourself.mbnType);
            callRecordEntry.setDuration(callStartJson.getInt("DURATION"));
            callRecordEntry.setCallType(callIsSecure
                    ? "SECURE"
                    : "STANDARD");
            callRecordEntry.setCallStatus(callStatus);
            // Compares member ids. The same call is outgoing in the caller's record and incoming
            // in the callee's.
            callRecordEntry.setCallDirection((ourself.memberId == caller.memberId)
                    ? "CALL_OUTGOING"
                    : "CALL_INCOMING");
            callRecordEntry.setCallContext("CALL_SINGLE");
            callRecordEntry.setCallStart(callStartJson.getString("CALL_START"));
            callRecordEntry.setCallEnd(callStartJson.getString("CALL_END"));

            // caller party fields
            callRecordEntry.setCallerDisplayName(caller.fullName);
            callRecordEntry.setCallerFirstName(caller.firstName);
            callRecordEntry.setCallerLastName(caller.lastName);
            // A summary-type party gets "+" followed by its guid as phone number. A full-type
            // party gets the guid as global id. A party that is neither gets "" for both.
            callRecordEntry.setCallerPhoneNumber(caller.isSummaryType() ? ("+" + caller.guid) : "");
            callRecordEntry.setCallerType((caller.isFullType()
                    ? CallRecord.CallerType.RegisteredMember
                    : CallRecord.CallerType.StandardContact).name());
            callRecordEntry.setCallerGlobalId((caller.isFullType()) ? caller.guid : "");
            // callee party fields
            callRecordEntry.setCalleeDisplayName(callee.fullName);
            callRecordEntry.setCalleeFirstName(callee.firstName);
            callRecordEntry.setCalleeLastName(callee.lastName);
            callRecordEntry.setCalleePhoneNumber(callee.isSummaryType() ? ("+" + callee.guid) : "");
            callRecordEntry.setCalleeType((callee.isFullType())
                    ? CallRecord.CallerType.RegisteredMember.name()
                    : CallRecord.CallerType.StandardContact.name());
            callRecordEntry.setCalleeGlobalId((callee.isFullType()) ? callee.guid : "");

            // Internal model
            callRecordEntry.setOwnerGlobalId((ourself.isFullType()) ? ourself.guid : "");
            callRecordEntry.setCaller(caller.fullName);
            callRecordEntry.setCallerMemberId(caller.memberId);
            callRecordEntry.setCallee(callee.fullName);
            callRecordEntry.setCalleeMemberId(callee.memberId);

            return callRecordEntry;

        } catch (JSONException e) {
            Logger.logErrorWithException(TAG, LogSection.Voice,"Unable to populateCallRecord: ", e);
        }

        return null;
    }

    // =========================================================
    // Missed call badge helpers
    // =========================================================

    private static void markMissedCall(@NonNull String callId) {
        // Keyed by unique id. For call_missed pushes this is the prefString value.
        CallRepository.getInstance().updateCallTypeByUniqueId(callId, CallType.MISSED_CALL);
        BadgeManager.refreshBadgeCount();
        EventBus.getInstance().dispatchEvent("EVENT_MISSED_CALLS_COUNT_UPDATED", null);
    }

    // =========================================================
    // Public entry point
    // =========================================================

    /**
     * Entry point for CALL_* push types.
     *
     * Validates that the VoiceFacade is active before delegating.
     *
     * Recognized callType values: call_incoming, call_end, call_missed, call_voicemail
     */
    public static void handleCallPush(NotificationPayload payload, long accountId, String callType,
                                      String callId, String prefString, String callerPartyModel,
                                      String callStart) {

        VoiceFacade account = ManagerHub.getInstance().getVoiceFacade();

        // Pushes are dropped unless the facade is running and isCallable holds for the account.
        if (!account.isRunning() || !account.isCallable(accountId)) {
            return;
        }

        switch (callType) {

            case "call_incoming":
                Logger.logInfo(TAG, LogSection.Network, "CALL_INCOMING");
                handleCallIncoming(accountId, callId, callerPartyModel);
                break;

            case "call_end":
                Logger.logInfo(TAG, LogSection.Network, "CALL_END");
                // The unregister check runs 2 s later, so logging the call first is not needed.
                scheduleUnregisterAccount(accountId);
                logCallEnd(callType, accountId, callId, prefString, callerPartyModel, callStart);
                handleSimCallEnd(callType, accountId, callId, callerPartyModel);
                break;

            case "call_missed":
                Logger.logInfo(TAG, LogSection.Network, "CALL_MISSED");
                scheduleUnregisterAccount(accountId);
                logCallEnd(callType, accountId, callId, prefString, callerPartyModel, callStart);
                markMissedCall(prefString);
                handleSimCallEnd(callType, accountId, callId, callerPartyModel);
                break;

            case "call_voicemail":
                Logger.logInfo(TAG, LogSection.Network, "CALL_VOICEMAIL");
                Double voicemailDuration = 0d;
                // callerPartyModel must be non-null here. Its text is the voicemail duration, e.g.
                // "12.5" parses to 12.5 and is stored as 12. Unparsable text leaves 0.
                if (!callerPartyModel.isEmpty()) {
                    try {
                        voicemailDuration = Double.valueOf(callerPartyModel);
                    } catch (Exception ignored) {}
                }
                handleVoicemail(accountId, voicemailDuration);
                break;

            default:
                // Unknown push types are only logged.
                Logger.logInfo(TAG, LogSection.Network, "Ignoring Push: " + callType);
                break;
        }
    }

    // =========================================================
    // VoiceEventListener
    // =========================================================

    /**
     * UiEventListener that receives the EVENT_MEMBER_LIST / EVENT_MEMBER_LIST_FAILURE
     * callbacks of a member lookup started by requestMemberList.
     *
     * Only processes requests with offset 1 whose globalId matches a SIM call (state 9).
     */
    private static class VoiceEventListener implements UiEventListener {

        /**
         * Created lazily once. The same object has to be passed to addListeners and
         * removeListeners for the removal to match.
         */
        private static VoiceEventListener theInstance = null;

        public static VoiceEventListener getInstance() {
            if (null == theInstance) {
                theInstance = new VoiceEventListener();
            }
            return theInstance;
        }

        @Override
        public void handleUIEvent(String eventKey, Object data) {

            MembersResponse response;
            if (data instanceof MembersResponse) {
                response = (MembersResponse) data;
            } else {
                Logger.logWarning(TAG, LogSection.Voice,"handleUiEvent at VoiceListener received data=" + data);
                return;
            }

            ListMembersRequest request = response.getExtraData();

            // Only lookups started by requestMemberList with offset 1
            int requestType = request.getOffset();
            if (requestType != 1) {
                return;
            }

            // Matches the global id set in requestMemberList against the session number.
            CallSession sipCall = CallSession.findSimCallByNumber(request.getGlobalId());
            if (null == sipCall) {
                return;
            }
            // Only SIM-routed calls
            if (sipCall.state != CallSession.CallState.STATE_9) {
                return;
            }

            switch (eventKey) {
                case "EVENT_MEMBER_LIST":
                    handleMemberList(response, sipCall);
                    break;

                // A failed lookup changes nothing, and the caller name stays unresolved.
                case "EVENT_MEMBER_LIST_FAILURE":
                    break;
            }
        }
    }

    // =========================================================
    // SipCallDeleteRunnable
    // =========================================================

    /**
     * Task that marks a SIM call as ENDED and destroys the call object.
     */
    public class SipCallDeleteRunnable implements Runnable {

        /**
         * 60000 ms is one minute.
         */
        public static final int TIMEOUT_MS = 60000;

        CallSession sipCall;

        /**
         * As a non-static inner class, it can only be built with an enclosing VoiceCallPushHandler
         * instance.
         */
        public SipCallDeleteRunnable(CallSession sipCall) {
            this.sipCall = sipCall;
        }

        @Override
        public void run() {
            Logger.logDebug(TAG, LogSection.Message, "====================== SIMCallSipCallDeleteRunnable");
            new VoiceCallListener();
            VoiceCallListener.CallUserData voiceCallUserData = (VoiceCallListener.CallUserData) sipCall.getData();
            // The state is updated before destroy, because the call id comes from the session's
            // user data.
            CallRepository.getInstance().updateCallState(voiceCallUserData.callId, CallState.ENDED);
            sipCall.destroy();
        }
    }
}
