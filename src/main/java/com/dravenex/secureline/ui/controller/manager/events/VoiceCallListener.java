/*
 * Turns SIP call-session callbacks into app behavior: volume and phone-state broadcast receivers
 * are registered when a call starts and removed when it ends, call rows are written and updated in
 * CallRepository, notifications with answer, reject, hold, hide and end actions are posted, and
 * events go out on EventBus and AccountEventBus. Per-call state travels in a CallUserData attached
 * to each CallSession through getData and setData, and createCallData reads it, so it has to be
 * attached before a notification is built. Unknown numbers trigger a member-list request whose
 * offset field carries a method code, 1 for incoming and 2 for rerouted calls, which handleUIEvent
 * reads back to pick the handler. After a disconnect a worker thread waits 700 ms and then chooses
 * which remaining call, if any, to bring forward.
 */
package com.dravenex.secureline.ui.controller.manager.events;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import app.calls.sip.CallSession;
import app.calls.sip.SipAccount;
import app.chat.request.AddContactsRequest;
import app.chat.request.BaseRequest;
import app.chat.request.ListMembersRequest;
import app.common.util.AppPreferences;
import app.common.util.ClientUtils;
import app.contacts.model2.CallState;
import app.contacts.model2.CallType;
import app.contacts.model2.ContactBean;
import app.contacts.model2.LogSection;
import app.contacts.model2.MobileNumber;
import app.contacts.model3.RoutingMode;
import app.data.manager.CallRepository;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.events.EventBus;
import app.events.UiEventListener;
import app.listener.ConnectionAdapter;
import app.log.Logger;
import app.member.model.MemberInfo;
import app.member.model.MembersResponse;
import app.messaging.tasks.SyncManager;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.core.api.interfaces.ServiceEventReporter;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.core.pt.voice.libraries.linphone.broadcastreceivers.PhoneStateChangedReceiver;
import com.dravenex.secureline.shim.android.broadcastreceivers.VolumeBroadcastReceiver;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.alert.CallNotificationInfo;
import com.dravenex.secureline.ui.controller.manager.alert.NotificationConfig;
import com.dravenex.secureline.ui.controller.manager.alert.NotificationHelper;
import com.dravenex.secureline.ui.controller.manager.alert.NotificationHelper2;
import com.dravenex.secureline.ui.view.dravenex.util.BadgeManager;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

/**
 * Receives call lifecycle callbacks through ConnectionAdapter and member-list results through
 * UiEventListener; the receiver fields below are the only state kept on the instance itself, while
 * everything per call lives on the CallSession.
 */
public class VoiceCallListener extends ConnectionAdapter implements UiEventListener {

    /**
     * Log tag handed to every Logger call in this class and in its inner runnables.
     */
    private static final String TAG = "u";

    /**
     * Null while not registered; registerVolumeReceiver unregisters any existing instance before
     * creating a new one, so these fields never hold more than one registration each.
     */
    @Nullable
    private VolumeBroadcastReceiver volumeReceiver;
    @Nullable
    private PhoneStateChangedReceiver phoneStateReceiver;


    /**
     * Builds the Answer button for the incoming-call notification; callId is used both as the
     * action number and as the key of its content intent, and position is stored through
     * setProgress (callers pass 1, 2 or 3).
     */
    private NotificationConfig createAnswerAction(int callId, int position) {
        NotificationConfig action = new NotificationConfig();
        action.setNumber(callId);
        action.setIcon(R.drawable.call_green_icon);
        action.setProgress(position);
        action.setColor(R.color.mainGreenColor);
        action.setTitle(R.string.answer);
        // The "ANSWER" string tags the intent built for this call id so the action can be told
        // apart from the others that share the same id.
        action.buildContentIntent(CTAppExtension.getAppContext(), callId, "ANSWER");
        return action;
    }


    private NotificationConfig createEndCallAction(int callId, int position) {
        NotificationConfig action = new NotificationConfig();
        action.setNumber(callId);
        action.setIcon(R.drawable.decline_call_icon_red);
        action.setProgress(position);
        action.setColor(R.color.holo_red_light);
        action.setTitle(R.string.endCall);
        action.buildContentIntent(CTAppExtension.getAppContext(), callId, "END_CALL");
        return action;
    }


    /**
     * Builds the Hide button shown on the outgoing "calling" notification; unlike the other
     * builders it is marked not visible through setVisible(false).
     */
    private NotificationConfig createHideAction(int callId, int position) {
        NotificationConfig action = new NotificationConfig();
        action.setNumber(callId);
        action.setIcon(R.drawable.calling_function_pause_icon_green);
        action.setVisible(false);
        action.setProgress(position);
        action.setTitle(R.string.hide);
        action.setColor(R.color.mainGreenColor);
        action.buildContentIntent(CTAppExtension.getAppContext(), callId, "HIDE");
        return action;
    }


    /**
     * Builds the Hold toggle: when isHold is true it gets the red pause icon, the Unhold title and
     * the red color, otherwise the green icon, Hold title and green color. The intent action is
     * "HOLD" in both states, so only the icon, title and color reflect the current state.
     */
    private NotificationConfig createHoldAction(int callId, boolean isHold, int position) {
        NotificationConfig action = new NotificationConfig();
        action.setNumber(callId);

        if (isHold) {
            action.setIcon(R.drawable.calling_function_pause_icon_red);
        } else {
            action.setIcon(R.drawable.calling_function_pause_icon_green);
        }

        action.setProgress(position);

        if (isHold) {
            action.setTitle(R.string.textUnHold);
            action.setColor(R.color.holo_red_light);
        } else {
            action.setTitle(R.string.textHold);
            action.setColor(R.color.mainGreenColor);
        }

        action.buildContentIntent(CTAppExtension.getAppContext(), callId, "HOLD");
        return action;
    }


    private NotificationConfig createRejectAction(int callId, int position) {
        NotificationConfig action = new NotificationConfig();
        action.setNumber(callId);
        action.setIcon(R.drawable.decline_call_icon_red);
        action.setProgress(position);
        action.setColor(R.color.holo_red_light);
        action.setTitle(R.string.reject);
        action.buildContentIntent(CTAppExtension.getAppContext(), callId, "REJECT");
        return action;
    }


    /**
     * Unlike the other builders, no icon or color is set here, only the number, position, title
     * and the "REJECT_WITH_MESSAGE" intent.
     */
    private NotificationConfig createRejectWithMessageAction(int callId, int position) {
        NotificationConfig action = new NotificationConfig();
        action.setNumber(callId);
        action.setProgress(position);
        action.setTitle(R.string.rejectCallWithMessage);
        action.buildContentIntent(CTAppExtension.getAppContext(), callId, "REJECT_WITH_MESSAGE");
        return action;
    }


    /**
     * Resolves the name shown in a call notification. For a normal call the contact is looked up
     * by memberId, else by standardContactId, else by the number; with no contact found the raw
     * number is used, replaced by userData.phoneNumber when isGuid is false and that number is
     * set. For a draveNexNumber call the conversation subject for conferenceId is used, or the
     * conferenceUnknown string. The incoming flag only reaches buildContentIntent.
     */
    private CallNotificationInfo createCallData(CallSession call, boolean incoming) {
        CallNotificationInfo info = new CallNotificationInfo();
        // When the session carries no data, a fresh CallUserData with all ids at -1 is used, so
        // the lookup falls through to getContactByKey(number).
        CallUserData callUserData = (CallUserData)(call.getData());
        if (callUserData == null) {
            callUserData = new CallUserData();
        }
        String displayName;
        String number = call.getNumber();

        if (!call.draveNexNumber) {
            ContactBean contactBean = null;
            if (callUserData.memberId != -1) {
                contactBean = ContactManager.getInstance().getContactById(callUserData.memberId);

            }
            else if (callUserData.standardContactId != -1) {
                contactBean = ContactManager.getInstance().getContactByStandardId(callUserData.standardContactId);
            }
            else {
                contactBean = ContactManager.getInstance().getContactByKey(number);
            }

            if(contactBean != null) {
                displayName = contactBean.getDisplayName();
            }
            else {
                displayName = call.getNumber();
                if (!callUserData.isGuid &&
                        callUserData.phoneNumber != null) {
                    displayName = callUserData.phoneNumber;
                }
            }
        }
        else {
            displayName = ConversationManager.getInstance().getConversationSubject(callUserData.conferenceId);
            if (displayName == null) {
                displayName = CTAppExtension.getAppContext().getString(R.string.conferenceUnknown);
            }
        }

        // The value from updateDuration is scaled by 1000 before it is stored, so 65 becomes a
        // timestamp of 65000.
        long elapsedTime = call.updateDuration();
        info.setTimestamp(elapsedTime * 1000);
        info.setDisplayName(displayName);
        info.setCallId(call.callId);
        // setIncoming receives isSecure, not the incoming parameter; showInProgressNotification
        // later reads it back to choose between the secure and standard in-progress text.
        info.setIncoming(callUserData.isSecure);
        info.buildContentIntent(CTAppExtension.getAppContext(), call.callId, incoming);
        return info;
    }


    /**
     * Sends a ListMembersRequest for the given number (as globalId) within orgId (as memberId).
     * The method code is stored in the offset field so handleUIEvent can route the reply: 1 goes
     * to handleUnknownMemberData, 2 to handleOutgoingMemberData.
     */
    private void requestMemberList(String number, long orgId, int method) {

        // This listener is registered for the two member-list events only for the span of the
        // listMembers call below and is removed right after it returns.
        EventBus.getInstance().addListeners(new String[]{
                "EVENT_MEMBER_LIST",
                "EVENT_MEMBER_LIST_FAILURE"
        }, this);

        ListMembersRequest request = new ListMembersRequest();
        request.setMemberId(orgId);
        request.setExcludeContactMembers(true);
        request.setExcludeSelf(false);
        request.setName("");
        request.setPageIndex(1);
        request.setStatus(ListMembersRequest.ContactStatus.Active);
        request.setGlobalId(number);
        request.setOffset(method);
        ServiceEventReporter.getInstance().listMembers(CTAppExtension.getAppContext(), request);

        EventBus.getInstance().removeListeners(new String[]{
                "EVENT_MEMBER_LIST",
                "EVENT_MEMBER_LIST_FAILURE"
        }, this);
    }


    /**
     * Below API 29 the incoming-call activity is started directly from the application context; on
     * API 29 and above no activity is started here, and postIncomingNotification switches to
     * NotificationHelper2.
     */
    private void handleIncomingCall(CallSession call) {
        if (Build.VERSION.SDK_INT < 29)
        {
            final Intent intent = ScreenIntents.incomingCallIntent(CTAppExtension.getAppContext());
            CTAppExtension.getAppContext().startActivity(intent);
        }

        prepareIncomingNotification(call);

        // Dispatch event about the incoming call
        EventBus.getInstance().dispatchEvent("EVENT_INCOMING_CALL_INITIATED", null);
    }

    /**
     * Builds Answer, Reject and Reject-with-message in positions 1 to 3 and posts them. Also run
     * again from the conference-details callback in onCallIncoming, so the name resolved by
     * createCallData can be refreshed while the call still rings.
     */
    private void prepareIncomingNotification( @NonNull CallSession call)
    {
        ArrayList<NotificationConfig> callNotificationsActions = new ArrayList<>();
        callNotificationsActions.add(createAnswerAction(call.callId, 1));
        callNotificationsActions.add(createRejectAction(call.callId, 2));
        callNotificationsActions.add(createRejectWithMessageAction(call.callId, 3));

        CallNotificationInfo info = createCallData(call, true);
        info.setActions(callNotificationsActions);

        postIncomingNotification(info);
    }

    /**
     * Plays three BEEP2 tones on STREAM_MUSIC at volume 100, two seconds apart, after a 500 ms
     * delay, so the whole sequence lasts about six and a half seconds. The Handler is built on the
     * calling thread's Looper, so this must run on a thread that has one; the sleeps happen on a
     * separate thread.
     */
    private void notifyUserWithTones() {

        (new Handler()).postDelayed(() -> new Thread(new Runnable() {
            @Override
            public void run() {
                ToneGenerator toneG = null;
                try {
                    toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
                    toneG.startTone(ToneGenerator.TONE_PROP_BEEP2);
                    Thread.sleep(2000);
                    toneG.startTone(ToneGenerator.TONE_PROP_BEEP2);
                    Thread.sleep(2000);
                    toneG.startTone(ToneGenerator.TONE_PROP_BEEP2);
                    Thread.sleep(2000);
                }
                catch (InterruptedException exception) {
                    Logger.logErrorWithException(TAG, LogSection.Voice, "notifyUserGSM: Task Exception: ", exception);
                }
                catch (Exception exception) {
                    Logger.logErrorWithException(TAG, LogSection.Voice, "notifyUserGSM: Task Exception: ", exception);
                }
                finally {
                    // Released in finally so the generator is freed whether the sequence
                    // completes, is interrupted or fails partway.
                    if (toneG != null) {
                        toneG.release();
                    }
                }
            }
        }).start(), 500); // 0.5 second delay before the tones start
    }

    /**
     * Runs CallDisconnectedRunnable on a new thread so that its 700 ms sleep does not block the
     * caller; prevCallId is the session callId of the call that ended.
     */
    private void startCallDisconnectedTask(long prevCallId) {
        Logger.logDebug(TAG, LogSection.Voice, "prev Call ID: "+prevCallId);
        new Thread(new CallDisconnectedRunnable(prevCallId)).start();
    }

    ///////////////////////////////////////////////////////////////////////////
    // PRIVATE METHODS
    ///////////////////////////////////////////////////////////////////////////

    private boolean canHandleCall(CallSession call) {
        // Both receivers are registered as a side effect whatever processIncomingCall returns.
        // Callers treat false as "show the call now" (handleIncomingCall) and true as "look the
        // member up first".
        registerReceivers();
        return VoiceCallUtils.processIncomingCall(call);
    }


    private void registerPhoneStateReceiver() {
        // Unregistering first keeps repeated calls from stacking a second registration of the same
        // broadcast on the application context.
        unregisterPhoneStateReceiver();

        phoneStateReceiver = new PhoneStateChangedReceiver();

        // Registered on the application context, so the registration outlives any activity until
        // unregisterPhoneStateReceiver removes it.
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        CTAppExtension.getAppContext().registerReceiver(phoneStateReceiver, filter);
    }


    private void registerReceivers() {
        // Volume first, then phone state; unregisterReceivers removes them in the same order.
        registerVolumeReceiver();
        registerPhoneStateReceiver();
    }


    private void registerVolumeReceiver() {
        unregisterVolumeReceiver();

        volumeReceiver = new VolumeBroadcastReceiver();
        // The volume-change action is given as a literal string because it is not exposed as a
        // public constant in the Android SDK.
        IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        CTAppExtension.getAppContext().registerReceiver(volumeReceiver, filter);
    }


    private void cancelCallNotification(int callId) {
        // The notification id is the session callId, the same id passed to show through getCallId,
        // so this removes whichever call notification was last posted for that call.
        NotificationHelper.getInstance().cancel(CTAppExtension.getAppContext(), callId);
    }


    private void postIncomingNotification(CallNotificationInfo data) {
        Context context = CTAppExtension.getAppContext();
        // Below API 29 NotificationHelper shows the notification with the duration timestamp; from
        // API 29 NotificationHelper2 posts it without a timestamp.
        if (Build.VERSION.SDK_INT < 29)
        {
            NotificationHelper.getInstance().show(
                    context,
                    data.getDisplayName(),
                    context.getString(R.string.textIncomingCall),
                    data.isIncoming(),
                    data.getCallId(),
                    data.getTimestamp(),
                    data.getContentIntent(),
                    data.getActions()
            );
        }
        else
        {
            NotificationHelper2.showIncomingCallNotification(
                    context,
                    data.getDisplayName(),
                    context.getString(R.string.textIncomingCall),
                    data.isIncoming(),
                    data.getCallId(),
                    data.getContentIntent(),
                    data.getActions()
            );
        }
        // clearReferences is called once the notification has been handed off, and the info object
        // is not used again afterwards.
        data.clearReferences();
    }


    private void showInProgressNotification(CallNotificationInfo data) {
        Context context = CTAppExtension.getAppContext();
        // isIncoming holds the call's isSecure flag (set in createCallData), so secure calls get
        // callSecureInProgress and the rest get callStandardInProgress.
        int messageRes = data.isIncoming() ? R.string.callSecureInProgress : R.string.callStandardInProgress;
        String text = context.getString(messageRes);

        NotificationHelper.getInstance().show(
                context,
                data.getDisplayName(),
                text,
                data.isIncoming(),
                data.getCallId(),
                data.getTimestamp(),
                data.getContentIntent(),
                data.getActions()
        );
        data.clearReferences();
    }


    private void showCallingNotification(CallNotificationInfo data) {
        Context context = CTAppExtension.getAppContext();
        // Same notification id as the incoming and in-progress variants, so each new post for a
        // call replaces the previous one.
        NotificationHelper.getInstance().show(
                context,
                data.getDisplayName(),
                context.getString(R.string.calling),
                data.isIncoming(),
                data.getCallId(),
                data.getTimestamp(),
                data.getContentIntent(),
                data.getActions()
        );
        data.clearReferences();
    }


    private void unregisterPhoneStateReceiver() {
        // The null check makes this a no-op when nothing is registered, and clearing the field
        // lets the next register call start fresh.
        if (phoneStateReceiver != null) {
            CTAppExtension.getAppContext().unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }
    }


    private void unregisterReceivers() {
        // Safe to call any number of times: each helper only acts when its field is non-null.
        unregisterVolumeReceiver();
        unregisterPhoneStateReceiver();
    }


    private void unregisterVolumeReceiver() {
        if (volumeReceiver != null) {
            CTAppExtension.getAppContext().unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // ACCOUNT EVENTS
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onReady() {
        // Announces EVENT_CALL_UPDATED on AccountEventBus with no payload, the same event onReset
        // and onCallConnected send.
        Logger.logDebug(TAG, LogSection.Voice, "onBluetoothDisconnected");
        AccountEventBus.dispatch("EVENT_CALL_UPDATED", this, null);
    }

    /**
     * Handles a paused session: starts a method-2 member lookup keyed by the correlation key,
     * announces EVENT_CALL_REROUTED_CALLING_MBN, reposts the in-progress notification and updates
     * the call's contact in CallRepository under groupId with the session's memberId and number.
     */
    @Override
    public void onSessionPaused(CallSession call) {
        Logger.logDebug(TAG, LogSection.Voice, "onCallReroutedCallingMbn");

        // Only a String correlation key is accepted; any other type or null ends the handler
        // before anything is dispatched or shown.
        String phoneNumber = call.getCorrelationKey() instanceof String ? (String)(call.getCorrelationKey()) : null;

        if (phoneNumber == null) {
            return;
        }

        requestMemberList(phoneNumber, call.groupId, 2);

        AccountEventBus.dispatch("EVENT_CALL_REROUTED_CALLING_MBN", this, null);

        ArrayList<NotificationConfig> actions = new ArrayList<>();

        // Conference calls (draveNexNumber) get no Hold button, but End Call keeps position 2
        // either way.
        if (!call.draveNexNumber) {
            actions.add(createHoldAction(call.callId, call.isHeld(), 1));
        }

        actions.add(createEndCallAction(call.callId, 2));

        CallNotificationInfo info = createCallData(call, false);
        info.setActions(actions);

        showInProgressNotification(info);

        CallUserData userData = (CallUserData)call.getData();

        CallRepository.getInstance().updateCallContact(call.groupId,
                userData.memberId,
                call.getNumber());
    }


    /**
     * Takes only the first member from the reply, adds it under targetMemberId, asks the server
     * for it as a hidden contact, and stores its id on the call's data. The call is shown through
     * handleIncomingCall only when canHandleCall then returns false; an empty page, a null page or
     * a true result all end in a hangup.
     */
    public void handleUnknownMemberData(MembersResponse response, CallSession call) {
        boolean success = false;

        BaseRequest request   = response.getExtraData();
        // This is the orgId that requestMemberList put into memberId, that is the call's groupId,
        // not the member being looked up.
        long        targetMemberId   = request.getMemberId();

        if (response != null && response.getMemberPage() != null) {
            ArrayList<MemberInfo> members = response.getMemberPage().getItems();

            if (members != null && !members.isEmpty()) {
                MemberInfo memberInfo = members.get(0);
                ContactManager.getInstance().addMember(targetMemberId, memberInfo);

                AddContactsRequest addContact = new AddContactsRequest();
                ArrayList<Long> memberIds = new ArrayList<>();
                memberIds.add(memberInfo.getMemberId());
                addContact.setMemberIds(memberIds);
                addContact.setHidden(true);
                TaskDispatcher.getInstance().getAllContactsFromServer(CTAppExtension.getAppContext(), addContact);
                ((CallUserData) call.getData()).memberId = memberInfo.getMemberId();

                if (!canHandleCall(call)) {
                    handleIncomingCall(call);
                    success = true;
                }
            }
        }

        // success stays false on every path except the one where canHandleCall returned false, so
        // every other outcome hangs the call up.
        if (!success) {
            Logger.logInfo(TAG, LogSection.Voice, "onUnknownMemberDataReceivedForIncomingCall: Unable to find contact.");
            ManagerHub.getInstance().getVoiceFacade().hangup(call);
        }
    }


    /**
     * Outgoing counterpart of handleUnknownMemberData: the first member found updates the contact
     * rather than adding it, and no hangup happens when nothing is found.
     */
    public void handleOutgoingMemberData(MembersResponse response, CallSession call) {
        BaseRequest request   = response.getExtraData();
        long        targetMemberId   = request.getMemberId();

        if (response != null && response.getMemberPage() != null) {
            ArrayList<MemberInfo> members = response.getMemberPage().getItems();

            if (members != null && !members.isEmpty()) {
                MemberInfo memberInfo = members.get(0);

                // The fully qualified name is needed because the SyncManager imported above is a
                // different class; a member id it already contains is treated as the user's own
                // number and stops processing.
                if (app.core.base.feature.data.manager.SyncManager.getInstance().containsId(memberInfo.getMemberId())) {
                    Logger.logWarning(TAG, LogSection.Voice, "Calling to the own MBN");
                    return;
                }

                ContactManager.getInstance().updateMember(targetMemberId, memberInfo);

                AddContactsRequest addContact = new AddContactsRequest();
                ArrayList<Long> memberIds = new ArrayList<>();
                memberIds.add(memberInfo.getMemberId());
                addContact.setMemberIds(memberIds);
                addContact.setHidden(true);
                TaskDispatcher.getInstance().getAllContactsFromServer(CTAppExtension.getAppContext(), addContact);
                ((CallUserData) call.getData()).memberId = memberInfo.getMemberId();
            }
        }
    }


    @Override
    public void onCallDeclined(CallSession call) {
        // Receivers are removed and then canHandleCall registers them again while it runs
        // processIncomingCall; its result is not used here.
        Logger.logDebug(TAG, LogSection.Voice, "onCallDeclined");

        unregisterReceivers();
        canHandleCall(call);
    }

    @Override
    public void onCallConnecting(CallSession call) {
        Logger.logDebug(TAG, LogSection.Voice, "onCallConnecting");
        // Only a call whose data has simCalling set, which onCallOutgoing does for SIM-routed
        // calls, is acted on; a null userData is logged and otherwise ignored.
        CallUserData userData = (CallUserData)call.getData();
        if (userData == null) {
            Logger.logError(TAG,LogSection.Voice, "onCallConnecting: User Data is Null");
        }
        if (userData != null) {
            boolean simCalling = userData.simCalling;
            if (simCalling) {
                VoiceFacade vm = ManagerHub.getInstance().getVoiceFacade();
                // The state is assigned before hangup, so the session is already in STATE_8 when
                // VoiceFacade receives it.
                call.state = CallSession.CallState.STATE_8;
                vm.hangup(call);
            }
        }
    }

    /**
     * Entry point for a ringing call: registers receivers, may play alert tones, then either
     * refuses a conference call, shows the call at once, or first resolves the caller with a
     * member lookup whose reply arrives in handleUIEvent.
     */
    @Override
    public void onCallIncoming(CallSession call) {
        Logger.logDebug(TAG, LogSection.Voice, "onCallIncoming");

        registerReceivers();

        VoiceCallListener listener = new VoiceCallListener();
        listener.new CallUserData();

        // Tones play only while a GSM call is not idle.
        if (!ManagerHub.getInstance().getVoiceFacade().isGsmCallIdle()) {
            notifyUserWithTones();
        }

        // Conference calls are refused here: the call is hung up and an update notification is
        // launched.
        if (call.draveNexNumber) {
            VoiceFacade vm = ManagerHub.getInstance().getVoiceFacade();
            vm.hangup(call);
            Logger.warn(TAG, "App version doesn't support Conference Calls. Published notification to update app.");
            NotificationHelper.getInstance().launch(
                    CTAppExtension.getAppContext(), ScreenIntents.marketNotificationPendingIntent(CTAppExtension.getAppContext())
            );
        }
        else if (!canHandleCall(call)) {
            handleIncomingCall(call);
        }
        else {
            if (!call.draveNexNumber) {
                Logger.logInfo(TAG, LogSection.Voice, "onCallIncoming: Contact GUID is Unknown");
                // Method 1 routes the reply to case 1 of handleUIEvent, which finds this call
                // again with findByNumber on the same number.
                requestMemberList(call.getNumber(), call.groupId, 1);
            } else {
                Logger.logDebug(TAG, LogSection.Voice, "onCallIncoming: Conference Call extension = " + call.getNumber());
                Logger.logDebug(TAG, LogSection.Voice, "onCallIncoming: Conference Call. Conversation ID is unknown for local DB. Calling GetDetails API");

                // The lambda matches this id against listLiveCalls, so a call that has ended by
                // the time the conversation arrives is not found and no notification is reposted.
                final int callId = call.callId;
                SyncManager.getInstance().fetchNewMessageConversation(call.groupId, ((CallUserData) call.getData()).conferenceId, result -> {
                    for (CallSession callSession : CallSession.listLiveCalls()) {
                        if (callSession.callId == callId)
                        {
                            // Call is still incoming, so update its notification
                            if (callSession.state == CallSession.CallState.INCOMING)
                            {
                                prepareIncomingNotification(callSession);
                            }
                            break;
                        }
                    }
                });
                handleIncomingCall(call);
            }
        }
    }


    @Override
    public void onCallEarlyMedia(CallSession call) {
        Logger.logDebug(TAG, LogSection.Voice, "onCallEarlyMedia");
    }


    /**
     * Sets up an outgoing call: resolves the contact, writes a call row, checks whether the
     * originating number is routed over SIM, and either hands off to the SIM path and returns
     * early or opens the call screen and shows the calling notification.
     */
    @Override
    public void onCallOutgoing(CallSession call) {
        Logger.logDebug(TAG, LogSection.Voice, "onCallOutgoing("+call.callId+")");
        registerReceivers();
        VoiceCallListener listener = new VoiceCallListener();
        String phoneNumber = call.getNumber();

        // The same cached timestamp is passed to every repository insert and to the
        // preferred-number and route lookups below.
        long timestamp = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());

        CallUserData userData = (CallUserData)call.getData();

        if (userData == null) {
            Logger.logError(TAG, LogSection.Voice,"onCallOutgoing: userData is null");
            // A CallUserData is an inner class and needs an enclosing VoiceCallListener, hence the
            // separate listener instance used only to create it.
            userData = listener.new CallUserData();
        }
        else {
            Logger.debugLocalized(TAG, LogSection.Voice,"onCallOutgoing: userDataInitial\n" + userData.toString());
        }

        boolean isKnownContact = false;

        ContactBean contactBean = null;

        // A known memberId takes priority; otherwise the dialed number is used as the contact key.
        if (userData.memberId != -1 ) {
            contactBean = ContactManager.getInstance().getContactById(userData.memberId);
        }
        else {
            contactBean = ContactManager.getInstance().getContactByKey(phoneNumber);
        }

        String phoneNumberToPlaceIntoDB = null;

        // A found contact overwrites memberId with the contact's own id, which then selects the
        // insertCallWithContact branch below.
        if (contactBean != null) {
            isKnownContact = true;
            userData.memberId = contactBean.getMemberId();
        }
        else {
            phoneNumberToPlaceIntoDB = call.getNumber();
        }

        // A non-GUID call with a stored phoneNumber always uses it as the number to record, even
        // for a known contact. Example: dialed N, unknown contact, isGuid false and phoneNumber P
        // gives P; with isGuid true it stays N.
        if (!userData.isGuid && userData.phoneNumber != null) {
            phoneNumberToPlaceIntoDB = userData.phoneNumber;
        }

        Logger.infoLocalized(TAG, LogSection.Voice, "onCallOutgoing: phoneNumberToPlaceIntoDb:"+phoneNumberToPlaceIntoDB);

        // Exactly one insert runs, chosen in this order: standard contact, member, conference,
        // then a plain number when not provisioning. A provisioning call matching none of them
        // writes no row and keeps callId at -1.
        if (userData.standardContactId != -1) {
             userData.callId = CallRepository.getInstance().insertVoicemail(
                    timestamp,
                    userData.standardContactId,
                    userData.phoneNumber,
                    VoiceCallUtils.getCallLocation(CTAppExtension.getAppContext(), phoneNumber),
                    CallType.OUTGOING_CALL,
                    call.getDisplayName());
        }
        else if (userData.memberId != -1) {
            userData.callId = CallRepository.getInstance().insertCallWithContact(
                    timestamp,
                    userData.memberId,
                    phoneNumberToPlaceIntoDB,
                    userData.isSecure,
                    CallType.OUTGOING_CALL,
                    call.getDisplayName());
        }
        else if (call.draveNexNumber) {
            userData.callId = CallRepository.getInstance().insertCall(
                    timestamp,
                    userData.conferenceId,
                    ConversationManager.getInstance().getConversationSubject(userData.conferenceId),
                    call.getNumber(),
                    CallType.AUDIO_CONFERENCE_CALL,
                    true,
                    call.getDisplayName());
        }
        else if (!userData.simProvisioning)
        {
            userData.callId = CallRepository.getInstance().insertCallByNumber(
                    timestamp,
                    phoneNumberToPlaceIntoDB,
                    VoiceCallUtils.getCallLocation(CTAppExtension.getAppContext(), phoneNumberToPlaceIntoDB),
                    userData.isPlusPrefixExists,
                    CallType.OUTGOING_CALL,
                    call.getDisplayName());
        }


        // The SIM-routing check is skipped for special short codes and for provisioning calls.
        if (!VoiceCallUtils.isSpecialShortCode(phoneNumberToPlaceIntoDB) && !userData.simProvisioning) {

            String fromMbn = call.getDisplayName();

            // The call's display name serves as the originating number; when it is empty the
            // preferred number is used instead.
            if (fromMbn == null || fromMbn.isEmpty()) {
                fromMbn = ContactManager.getInstance().getPreferredNumber(timestamp, false);
            }
            if (fromMbn != null && !fromMbn.isEmpty()) {
                MobileNumber mbnMetadataBean = ContactManager.getInstance().getRouteByKey(timestamp, fromMbn);

                // Only a route of type SIM_CALLING with a non-empty SIM number switches the call
                // to SIM; any other route, or no route, keeps the normal path.
                if (mbnMetadataBean != null && mbnMetadataBean.getRouteType().equals(RoutingMode.SIM_CALLING)) {
                    String sim = mbnMetadataBean.getSimPhoneNumber();

                    if (sim == null || sim.isEmpty()) {
                        Logger.logDebug(TAG, LogSection.Voice, "onCallOutgoing: SIM is null");
                    }
                    else {
                        Logger.logInfo(TAG, LogSection.Voice, "onCallOutgoing: SIM Call Enabled");
                        // Setting simCalling here is what makes onCallConnecting hang the SIP
                        // session up later and keeps onCallDisconnected from playing the end tone
                        // or starting the follow-up task.
                        userData.simCalling = true;

                        Logger.logDebug(TAG, LogSection.Voice, "onCallOutgoing: Sending SIM Profile via SIP Message");
                        SipAccount account = SipAccount.findByMemberId(call.groupId);
                        account.setSimNumber(sim);
                        account.sendSimMessageAlt();
                        // hold the call while the message is sent
                        account.setHold(true);
                        call.setData(userData);

                        EventBus.getInstance().dispatchEvent("EVENT_OUTGOING_SIM_CALL_INITIATED", null);

                        // Returning here skips the call screen, the calling notification and
                        // EVENT_OUTGOING_CALL_INITIATED.
                        return; // early exit
                    }
                } else {
                    Logger.infoLocalized(TAG, LogSection.Voice, "onCallOutgoing: SIM Call Not Enabled MBN = " + fromMbn);
                    if (mbnMetadataBean != null) {
                        Logger.debugLocalized(TAG, LogSection.Voice, "RoutType = " + mbnMetadataBean.getRouteType() +
                                ", SIM = " + mbnMetadataBean.getSimPhoneNumber());
                    }
                    else {
                        Logger.logDebug(TAG, LogSection.Voice, "RoutType = (mbnMetadataBean is NULL)" +
                                ", SIM = (mbnMetadataBean is NULL)");
                    }
                }
            } else {
                Logger.logDebug(TAG, LogSection.Voice, "onCallOutgoing: fromMBN is null");
            }
        } else {
            Logger.debug(TAG, "onCallOutgoing: SIM Call Check is false: isGUID = " + userData.isGuid + ", simProvisioning = " + userData.simProvisioning + ", PhoneNumber = " + call.getNumber());
        }
        Logger.debugLocalized(TAG, LogSection.Voice,"onCallOutgoing: userDataAfterTransformations\n" + userData.toString());

        // Must come before createCallData below, which reads the data back from the session to
        // resolve the name.
        call.setData(userData);

        // Only non-SIM calls open the call screen and show the calling notification
        if (!userData.simCalling && !userData.simProvisioning) {

            final Intent intent = ScreenIntents.outgoingCallIntent(CTAppExtension.getAppContext(), isKnownContact);
            CTAppExtension.getAppContext().startActivity(intent);

            ArrayList<NotificationConfig> actions = new ArrayList<>();
            // The outgoing notification pairs Hide in position 1 with End Call in position 2.
            actions.add(createHideAction(call.callId, 1));
            actions.add(createEndCallAction(call.callId, 2));

            CallNotificationInfo info = createCallData(call, false);
            info.setActions(actions);

            showCallingNotification(info);

            EventBus.getInstance().dispatchEvent("EVENT_OUTGOING_CALL_INITIATED", null);
        }
        else {
            Logger.debug(TAG, "onCallOutgoing: SIM Call Enabled: simProvisioning = " + userData.simProvisioning + ", simCalling = " + userData.simCalling);
        }
    }


    /**
     * Routes member-list replies using the method code carried in the request's offset field. Any
     * object other than a MembersResponse is logged and dropped, and offset values other than 1
     * and 2 do nothing.
     */
    @Override
    public void handleUIEvent(String eventName, Object object) {
        if (!(object instanceof MembersResponse)) {
            Logger.logWarning(TAG, LogSection.Voice, "handleUiEvent at VoiceListener received data=" + object);
            return;
        }

        MembersResponse response = (MembersResponse)object;

        ListMembersRequest extraData = response.getExtraData();

        int method = extraData.getOffset();

        switch (method) {
            case 1: {
                Logger.logDebug(TAG, LogSection.Voice, "handleUIEvent: CALL_INCOMING_FROM_UNKNOWN_MEMBER");

                // Case 1 matches the call by number, the globalId set from call.getNumber() in
                // onCallIncoming.
                CallSession call = CallSession.findByNumber(extraData.getGlobalId());

                if (call == null) {
                    return;
                }

                // Replies for an unsecured call are ignored, on success and failure alike.
                if (!call.secured) {
                    return;
                }

                switch (eventName) {
                    case "EVENT_MEMBER_LIST": {
                        Logger.logDebug(TAG, LogSection.Voice, "handleUIEvent: EVENT_MEMBER_LIST");
                        handleUnknownMemberData(response, call);
                        break;
                    }

                    case "EVENT_MEMBER_LIST_FAILURE": {
                        Logger.logWarning(TAG, LogSection.Voice, "handleUIEvent: EVENT_MEMBER_LIST_FAILURE");
                        // A failed lookup for an incoming unknown member hangs up the call. For
                        // rerouted calls (case 2) a failure is only logged.
                        ManagerHub.getInstance().getVoiceFacade().hangup(call);
                        break;
                    }
                }
                break;
            }

            case 2: {
                Logger.logDebug(TAG, LogSection.Voice, "handleUIEvent: CALL_IS_REROUTED_CALLING_MBN");

                // Case 2 matches by key, the correlation key that onSessionPaused placed in
                // globalId.
                CallSession call = CallSession.findByKey(extraData.getGlobalId());

                if (call == null) {
                    return;
                }

                switch (eventName) {
                    case "EVENT_MEMBER_LIST": {
                        Logger.logDebug(TAG, LogSection.Voice, "handleUIEvent: EVENT_MEMBER_LIST");
                        handleOutgoingMemberData(response, call);
                        break;
                    }

                    case "EVENT_MEMBER_LIST_FAILURE": {
                        Logger.logWarning(TAG, LogSection.Voice, "handleUIEvent: EVENT_MEMBER_LIST_FAILURE");
                        break;
                    }
                }
                break;
            }
        }
    }


    /**
     * Tears down a finished call: receivers go first, then the call row is marked ENDED, missed
     * calls are flagged, both buses announce the disconnect with the session as payload, and for
     * normal calls the end tone, notification removal and follow-up task run.
     */
    @Override
    public void onCallDisconnected(CallSession call) {
        unregisterReceivers();

        Logger.logDebug(TAG, LogSection.Voice, "onCallDisconnected");

        CallUserData userData = (CallUserData)call.getData();
        // The repository row id, not the session callId; it stays -1 when the session carries no
        // data, in which case the ENDED update is skipped but the missed-call update can still run
        // with -1.
        long callId = -1L;
        if (userData != null) {
            callId = userData.callId;
        }
        // Provisioning calls stop here, after the receivers are removed but before any repository
        // update, event or tone.
        if (userData != null && userData.simProvisioning) {
            return;
        }
        if (userData != null && !userData.simProvisioning) {
            CallRepository.getInstance().updateCallState(callId, CallState.ENDED);
        }

        // A secured call that never reached the ready state is recorded as missed, and the badge
        // and missed-count listeners are refreshed.
        if (!call.isReady() && call.secured) {
            CallRepository.getInstance().updateCallType(callId, CallType.MISSED_CALL);

            BadgeManager.refreshBadgeCount();

            EventBus.getInstance().dispatchEvent("EVENT_MISSED_CALLS_COUNT_UPDATED", null);
        }

        ClientUtils.saveBackOfficeTimestamp();

        AccountEventBus.dispatch("EVENT_CALL_DISCONNECTED", this, call);
        EventBus.getInstance().dispatchEvent("EVENT_CALL_DISCONNECTED", call);

        if (userData != null) {
            if (!userData.simCalling && !userData.simProvisioning) {
                ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
                toneG.startTone(ToneGenerator.TONE_SUP_RADIO_ACK);
                // The generator is released on the main thread after DELAY_MS (700 ms), the same
                // delay the follow-up task waits before choosing the next call.
                new Handler(CTAppExtension.getAppContext().getMainLooper()).postDelayed(toneG::release, CallDisconnectedRunnable.DELAY_MS);

                int index = call.callId;
                cancelCallNotification(index);

                // The session callId is passed, as used for the notification above.
                startCallDisconnectedTask(index);
            }
        }
    }


    /**
     * Marks the row ON_CALL (with id -1 when the session carries no data), replaces the
     * notification with the in-progress one carrying Hold and End Call, and announces
     * EVENT_CALL_UPDATED. Provisioning calls are skipped entirely.
     */
    @Override
    public void onCallConnected(CallSession call) {
        Logger.logDebug(TAG, LogSection.Voice, "onCallConnected");

        CallUserData userData = (CallUserData)call.getData();

        if (userData != null && userData.simProvisioning) {
            return;
        }

        long callId = -1;

        if (userData != null) {
            callId = userData.callId;
        }

        CallRepository.getInstance().updateCallState(callId, CallState.ON_CALL);

        ArrayList<NotificationConfig> actions = new ArrayList<>();

        if (!call.draveNexNumber) {
            actions.add(createHoldAction(call.callId, call.isHeld(), 1));
        }

        actions.add(createEndCallAction(call.callId, 2));

        CallNotificationInfo info = createCallData(call, false);
        info.setActions(actions);

        showInProgressNotification(info);

        AccountEventBus.dispatch("EVENT_CALL_UPDATED", this, null);
    }


    @Override
    public void onReset() {
        // Sends the same EVENT_CALL_UPDATED as onReady.
        Logger.logDebug(TAG, LogSection.Voice, "onBluetoothConnected");
        AccountEventBus.dispatch("EVENT_CALL_UPDATED", this, null);
    }

    /**
     * Matcher comparing a session's data with a phone number: instance1 must be a CallUserData
     * whose phoneNumber is non-null, or the cast or the equals call throws.
     */
    public static class PhoneNumberComparator implements CallSession.Matcher2 {

        @Override
        public boolean compare(Object instance1, Object instance2) {
            return ((CallUserData) instance1).phoneNumber.equals(instance2);
        }
    }

    /**
     * Per-call data attached to a CallSession through setData. It is a non-static inner class, so
     * instances are created through an outer listener (listener.new CallUserData()); every id
     * starts at -1, meaning unset.
     */
    public class CallUserData {
        public String createMethod         = "UNKNOWN";
        public String placeCallMethod      = "UNKNOWN";
        public long conferenceId           = -1;
        public int groupId                 = -1;
        /**
         * Row id returned by the CallRepository insert in onCallOutgoing and used for the state
         * and type updates; distinct from CallSession.callId, which keys notifications.
         */
        public long callId                 = -1;
        /**
         * Compared against -1 in createCallData and onCallOutgoing to choose the contact lookup
         * and the insert branch.
         */
        public long memberId               = -1;
        public long standardContactId      = -1;
        public String phoneNumber          = null;
        /**
         * When false and phoneNumber is set, phoneNumber replaces the session number both as the
         * display name and as the number recorded in the call log.
         */
        public boolean isGuid              = true;
        /**
         * Passed to CallNotificationInfo.setIncoming, where it picks the secure in-progress text,
         * and recorded by insertCallWithContact.
         */
        public boolean isSecure            = false;
        public boolean isFromContactList   = false;
        public boolean isPlusPrefixExists  = false;
        /**
         * Set by onCallOutgoing when the originating number is routed over SIM; read by
         * onCallConnecting and onCallDisconnected.
         */
        public boolean simCalling          = false;
        /**
         * A provisioning call gets no plain-number insert, no SIM check, no call screen, and is
         * skipped by onCallConnected and onCallDisconnected.
         */
        public boolean simProvisioning     = false;
        public boolean flagReserved        = false;


        @Override
        public String toString() {
            // One field per line, used by the before-and-after dumps logged in onCallOutgoing.
            return "createMethod = " + createMethod +
                    "\nplaceCallMethod = " + placeCallMethod +
                    "\ngroupId = " + groupId +
                    "\ncallId = " + callId +
                    "\nmemberId = " + memberId +
                    "\nstandardContactId = " + standardContactId +
                    "\nphoneNumber = " + phoneNumber +
                    "\nisGuid = " + isGuid +
                    "\nisSecure = " + isSecure +
                    "\nisFromContactList = " + isFromContactList +
                    "\nisPlusPrefixExists = " + isPlusPrefixExists +
                    "\nsimCalling = " + simCalling +
                    "\nsimProvisioning = " + simProvisioning;
        }
    }

    /**
     * Opens the recent-calls screen; FLAG_ACTIVITY_NEW_TASK is required because the activity is
     * started from the application context rather than an activity. Posted to the main looper from
     * CallDisconnectedRunnable.
     */
    @UiThread
    private class OpenCallListRunnable implements Runnable {

        @Override
        public void run() {
            Intent recentCallIntent = ScreenIntents.recentCallIntent(CTAppExtension.getAppContext(), 0L);
            recentCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CTAppExtension.getAppContext().startActivity(recentCallIntent);
        }
    }


    /**
     * Opens the outgoing call screen with isKnownContact false; posted to the main looper when
     * CallDisconnectedRunnable activates a dialing call.
     */
    @UiThread
    private class OpenCallScreenRunnable implements Runnable {

        @Override
        public void run() {
            final Intent intent = ScreenIntents.outgoingCallIntent(CTAppExtension.getAppContext(), false);
            CTAppExtension.getAppContext().startActivity(intent);
        }
    }


    /**
     * Waits DELAY_MS after a disconnect, then picks which remaining call to make active and posts
     * the matching screen to the main thread.
     */
    @WorkerThread
    private class CallDisconnectedRunnable implements Runnable {

        /**
         * Session callId of the call that just ended, compared against the remaining live call so
         * that call is not reactivated.
         */
        private long callId = -1;

        public CallDisconnectedRunnable(long prevCallId)
        {
            this.callId = prevCallId;
        }

        /**
         * Also used by onCallDisconnected as the delay before the end tone's generator is
         * released.
         */
        public static final long DELAY_MS = 700L;

        @Override
        public void run()
        {
            try
            {
                // An interrupted sleep is only logged; the decision below still runs, just
                // earlier.
                Thread.currentThread().sleep(DELAY_MS);
            }
            catch (InterruptedException exception)
            {
                Logger.logError(TAG, LogSection.Voice, "OnCallDisconnectedRunnable Thread.sleep(): " + exception.getMessage());
            }
            try
            {
                // Exactly one live call left: it is made the only active call unless its callId
                // equals the id passed in, the session callId of the disconnected call.
                if (CallSession.countCalls() == 1) {
                    final CallSession call = CallSession.listLiveCalls().get(0);
                    // A null entry or one whose id equals the ended call's id is only logged and
                    // left as it is.
                    if (call == null || call.callId == this.callId)
                    {
                        Logger.logDebug(TAG, LogSection.Voice, "Wrong call to set up with ID" + (call != null ? call.callId:-1));
                    }
                    else
                    {
                        Logger.logDebug(TAG, LogSection.Voice, "Call with ID set as current: " + call.callId);
                        call.activateExclusively();
                        // The call screen is opened only when the activated call is still dialing;
                        // otherwise activation alone happens.
                        if (call.isDialingState())
                        {
                            new Handler(CTAppExtension.getAppContext().getMainLooper()).post(new OpenCallScreenRunnable());
                        }
                    }
                }
                else if (CallSession.countCalls() > 1) {
                    if (!CallSession.isSecureActive()) {
                        CallSession call = CallSession.findDialingCall();
                        if (call != null) {
                            call.activateExclusively();
                            new Handler(CTAppExtension.getAppContext().getMainLooper()).post(new OpenCallScreenRunnable());
                        }
                        else { // no call in dialing mode, so open the call list instead
                            new Handler(CTAppExtension.getAppContext().getMainLooper()).post(new OpenCallListRunnable());
                        }
                    }
                }
                else {
                    Logger.logDebug(TAG, LogSection.Voice, "There is no calls to open call activity");
                }
            }
            catch (Exception exception) {
                // Any failure in choosing the next call is logged and the worker thread ends
                // without retrying.
                Logger.logError(TAG, LogSection.Voice, "OnCallDisconnectedRunnable: " + exception.getMessage());
            }
        }

    }
}
