/*
 * Runs the screen for an active outgoing call. It shows the call controls, a dialpad that sends
 * DTMF tones, and a horizontal list of conference participants, and keeps them in step with the
 * active CallSession. onCreate binds views, sets listeners, registers for bus events and sets up
 * the proximity sensor and wake lock. onResume re-reads the active call and calls
 * refreshCallState, which finishes the activity when there is no call. Bus events reach onResponse
 * and are posted to handlers; conference events update participantsByGuid and localMember, which
 * collectConferenceMembers merges for the adapter. Adding a participant opens a picker, sends the
 * choice as DTMF and shows a progress dialog that the joiner events later close.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.call;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calls.sip.CallEvent;
import app.calls.sip.CallSession;
import app.calls.sip.ProfileData;
import app.calls.sip.SipAccount;
import app.common.util.AppPreferences;
import app.contacts.adapter.ConferenceParticipantAdapter;
import app.contacts.model2.ContactBean;
import app.contacts.model2.LogSection;
import app.data.manager.ContactManager;
import app.core.base.feature.data.manager.SyncManager;
import app.log.Logger;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.events.AccountEventBus;
import com.dravenex.secureline.ui.controller.manager.events.ConversationCallback;
import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener;
import com.dravenex.secureline.ui.view.dravenex.component.DebouncedClickListener;
import com.dravenex.secureline.ui.view.dravenex.component.SensorFlagListener;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.component.dialpad.DialpadKeyLinearLayout;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.Addressee;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.AddConferenceParticipantProgressDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.util.LinearLayoutManagerSafe;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Call screen that also receives dialpad key callbacks through OnKeyPressedListener and event bus
 * callbacks through ConversationCallback; sipCall, callInfo and the shared button layouts come
 * from BaseCallActivity.
 */
public class CTOutgoingCallActivity extends BaseCallActivity implements DialpadKeyLinearLayout.OnKeyPressedListener, ConversationCallback {
    public static final String OPEN_FROM_CONTACTS_EXTRA = "OPEN_FROM_CONTACTS_LIST";

    private static final String TAG = CTOutgoingCallActivity.class.getSimpleName();

    private LinearLayout keypadContainer;
    private TableLayout dialpadTable;
    private SecureEditText dialpadInput;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private ImageView backspaceButton;
    private PowerManager powerManager;
    private ImageView scrollLeftButton;
    private ImageView scrollRightButton;

    /**
     * Created in onCreate, acquired and released by proximityListener, and set to null in
     * onDestroy so that later acquire or release calls do nothing.
     */
    private PowerManager.WakeLock proximityWakeLock;

    private LinearLayout closeKeypadButton;

    /**
     * The local user's own entry in the participant list. It stays null until the asynchronous
     * fetchContactInfo callback builds it, and collectConferenceMembers puts it first when
     * present.
     */
    private ContactBean localMember;

    /**
     * Request code for the add-participant picker; onActivityResult only handles results that
     * carry this code.
     */
    private final int addParticipantRequestCode = 2000;
    private FrameLayout hangUpButton;
    private LinearLayout callControlsContainer;
    private Chronometer callTimer;
    private View speakingParticipantContainer;
    private ImageView speakingParticipantAvatar;
    private TextView speakingParticipantName;

    /**
     * Holds the active call's groupId, set in refreshCallState. Null means no active call, and
     * showSpeakingUser returns early in that case.
     */
    @Nullable
    private Long conversationId;

    private LinearLayout addParticipantButton;
    private RecyclerView participantsList;
    private LinearLayoutManager participantsLayoutManager;
    private ConferenceParticipantAdapter participantAdapter;

    /**
     * Remote participants keyed by global user id, created on first use in getOrCreateMember.
     * refreshCallState treats null as not yet loaded, so the initial conference load runs only
     * while the map is missing.
     */
    private HashMap<String, ContactBean> participantsByGuid;
    /** Member id of the participant currently shown as speaking, -1 when none. */
    private long speakingParticipantId = -1;

    /** Make sure we only request permission once per activity lifecycle */
    private boolean permissionRequested = false;

    /**
     * Calls super first so the base class binds its own views; networkQualityText is a base-class
     * field filled here.
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        dialpadInput = findViewById(R.id.dialpad_input_field);
        dialpadTable = findViewById(R.id.include_dial_pad);
        backspaceButton = findViewById(R.id.dialpad_backspace_button);
        networkQualityText = findViewById(R.id.textNetQuality);
        hangUpButton = findViewById(R.id.buttonHangUp);
        closeKeypadButton = findViewById(R.id.buttonCloseKeypad);
        callControlsContainer = findViewById(R.id.call_controlls_container);
        keypadContainer = findViewById(R.id.keypad_container);
        

        CommonUtils.setupReadOnlyInput(dialpadInput);
        speakingParticipantAvatar = findViewById(R.id.speakingParticipantAvatar);
        speakingParticipantName = findViewById(R.id.speakingParticipantName);
        speakingParticipantContainer = findViewById(R.id.speakingParticipantContainer);
        addParticipantButton = findViewById(R.id.buttonAddParticipant);
        participantsList = findViewById(R.id.conferenceParticipantsList);
        scrollLeftButton = findViewById(R.id.participantsScrollLeft);
        scrollRightButton = findViewById(R.id.participantsScrollRight);
    }

    /**
     * Shows the local user as the speaker, passing conversationId as the avatar id. With no active
     * call (null id) nothing is shown.
     */
    private void showSpeakingUser() {
        if (conversationId == null) {
            return;
        }

        AvatarManager.getInstance().showContactAvatar(speakingParticipantAvatar, conversationId, -1L, true, ImageSize.CONTACT_ITEM);
        speakingParticipantContainer.setVisibility(View.VISIBLE);
        speakingParticipantName.setText(R.string.youAreSpeaking);
    }

    /**
     * INVISIBLE rather than GONE keeps the container's space, so the surrounding layout does not
     * shift when the speaker changes.
     */
    private void hideSpeakingUser() {
        speakingParticipantContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * The payload is cast to String for the log line only. A null payload casts without error, but
     * a payload of another type would throw ClassCastException.
     */
    private void onAccountFailure(@Nullable Object data) {
        Logger.logInfo(TAG, LogSection.Voice, "REGISTRATION FAILURE RECEIVED");
        String errorCode = (String) data;

        Toast.makeText(this, getString(R.string.voiceRegistrationFailure), Toast.LENGTH_SHORT).show();
        Logger.logInfo(TAG, LogSection.Voice, "Voice registration failed: " + errorCode);
    }

    /**
     * Any disconnect event closes the screen; the payload is not read.
     */
    private void onCallDisconnected(@Nullable Object data) {
        Logger.logInfo(TAG, LogSection.Voice, "CALL DISCONNECTED RECEIVED");

        finish();
    }

    /**
     * After a reroute the call data is re-read first, and then the base class redraws the call
     * display from it.
     */
    private void onCallRerouted(@Nullable Object data) {
        refreshCallState();
        updateCallDisplay();
    }

    private void onCallUpdated(@Nullable Object data) {
        Logger.logInfo(TAG, LogSection.Voice, "CALL UPDATE RECEIVED");

        refreshCallState();
    }

    /**
     * Both joiner handlers close the add-participant progress dialog; only the shown outcome
     * differs, success here and not-answered below.
     */
    private void onJoinerAnswered(@Nullable Object data) {
        dismissAddParticipantProgress(true);
    }

    private void onJoinerNotAnswered(@Nullable Object data) {
        dismissAddParticipantProgress(false);
    }

    /**
     * Takes one event from the session per bus delivery. A null session or an empty queue returns
     * early, which also skips the redelivery post at the end. Otherwise the event is handled by
     * type and then posted again under the REDELIVERED id, so other listeners get the event that
     * this method already polled.
     */
    private void onConferenceUpdated(@Nullable Object data) {
        CallSession conferenceCall = (CallSession) data;
        Logger.logInfo(TAG, LogSection.Voice, "Conference Event: Received");
        if (conferenceCall == null) return;

        CallEvent event = conferenceCall.pollEvent();
        if (event == null) return;

        // event types: 1 welcome, 2 join, 3 leave, 4 talking, 5 muted, 6 unmuted
        if (event.type == 1) {
            // Welcome event: for the local account pd.secure sets the mute state and pd.enabled
            // shows the add-participant button. Every other profile is cached with its pd.secure
            // value as mute state.
            Logger.logInfo(TAG, LogSection.Voice, "Conference Event Welcome: Received: Count = " + event.getCount());
            Iterator<ProfileData> iter = event.iterateParticipants();

            while (iter.hasNext()) {
                ProfileData pd = iter.next();
                // A profile whose domain matches a local SipAccount is taken to be this device's
                // own account.
                if (SipAccount.findByGlobalId(pd.domain) != null) {
                    String text;
                    if (pd.secure) {
                        Logger.logInfo(TAG, LogSection.Voice, "Conference Event Welcome: User Muted");
                        text = "Muted";
                    }
                    else {
                        Logger.logInfo(TAG, LogSection.Voice, "Conference Event Welcome: User Unmuted");
                        text = "Unmuted";
                    }
                    setMute(pd.secure);
                    if (pd.enabled) {
                        setAddParticipantVisible(true);
                    }
                    Toast.makeText(CTOutgoingCallActivity.this, text, Toast.LENGTH_SHORT).show();

                    // Copied into a final local so the callback can use it. When the contact info
                    // arrives, localMember is rebuilt with that mute state and the list is
                    // redrawn.
                    final boolean secure = pd.secure;
                    SyncManager.getInstance().fetchContactInfo(conversationId, me -> {
                        localMember = new ContactBean(me);
                        localMember.setCallEdited(secure);
                        refreshParticipants();
                    });
                } else {
                    getOrCreateMember(pd.domain, pd.secure);
                }
            }

        } else if (event.type == 2 || event.type == 3) {
            // Join or leave: the local account is skipped. Members that cannot be found, or that
            // have no display name, get no toast. On leave, the speaking banner is cleared if it
            // showed that member, and the member is removed from the map.
            Logger.logInfo(TAG, LogSection.Voice, "Conference Event Join/Leave");

            Iterator<ProfileData> iter = event.iterateParticipants();

            while (iter.hasNext()) {
                ProfileData pd = iter.next();
                if (SipAccount.findByGlobalId(pd.domain) != null) {
                    // This is our account
                    Logger.logInfo(TAG, LogSection.Voice, "Conference Event Join/Leave: This user ignore");

                } else {
                    ContactBean member = getOrCreateMember(pd.domain, pd.secure);
                    if (member == null || member.getDisplayName() == null) {
                        continue;
                    }

                    String memberName = member.getDisplayName();
                    String announcement;

                    if (event.type == 2) {
                        Logger.logInfo(TAG, LogSection.Voice, "Conference Event Join/Leave: Joined Conference: " + memberName);
                        announcement = memberName + " has joined the conference";
                    } else {
                        Logger.logInfo(TAG, LogSection.Voice, "Conference Event Join/Leave: Left Conference: " + memberName);
                        announcement = memberName + " has left the conference";
                        // speakingParticipantId is -1 when no participant is shown, so it only
                        // matches a member whose banner is currently visible.
                        if (member.getMemberId() == speakingParticipantId) {
                            hideParticipantSpeaking();
                        }
                        // getOrCreateMember ran just above, so a leaving member who was not yet
                        // cached is first loaded and then removed here.
                        removeParticipant(pd.domain);
                    }

                    Toast.makeText(this, announcement, Toast.LENGTH_SHORT).show();
                }
            }
            // The list is redrawn once after the whole batch rather than once per profile.
            refreshParticipants();

        } else if (event.type == 4) {
            // Talking event: only the first profile is read, and its autoRegister field is used as
            // the talking flag. For the local account it toggles the own speaking banner; for
            // others it shows or hides the participant banner and reorders the adapter.
            Logger.logInfo(TAG, LogSection.Voice, "Conference Event Talking");
            ProfileData profile = event.getFirstProfile();
            if (profile == null) return;

            SipAccount account = SipAccount.findByGlobalId(profile.domain);

            if (account != null) {
                if (profile.autoRegister) {
                    showSpeakingUser();
                    Logger.logInfo(TAG, LogSection.Voice, "Conference Event Talking: User Talking");
                } else {
                    hideSpeakingUser();
                    Logger.logInfo(TAG, LogSection.Voice, "Conference Event Talking: User Not Talking");
                }

                // The adapter only exists after setupParticipantsList runs at the end of onCreate.
                if (participantAdapter != null) {
                    participantAdapter.setMuted(profile.domain, profile.autoRegister);
                }

                if (localMember != null) {
                    localMember.setDirty(profile.autoRegister);
                }
            } else {
                // Null leaves the cached mute state as it is; a talking event carries no mute
                // information.
                ContactBean member = getOrCreateMember(profile.domain, null);
                if (member != null && member.getDisplayName() != null) {

                    if (profile.autoRegister) {
                        //participant started talking
                        Logger.logInfo(TAG, LogSection.Voice, "Conference Event Talking: Participant Talking");
                        showParticipantSpeaking(member.getMemberId(), member.getDisplayName());
                    } else {
                        //participant finished talking
                        Logger.logInfo(TAG, LogSection.Voice, "Conference Event Talking: Participant Not Talking");
                        hideParticipantSpeaking();
                    }
                    if (participantAdapter != null) {
                        // Sets the cached member's dirty flag to the talking value, then the
                        // adapter moves that entry according to the same flag.
                        updateParticipantTalking(profile.domain, profile.autoRegister);
                        participantAdapter.setTalkingAndReorder(profile.domain, true, profile.autoRegister);
                    }

                }
            }

        } else if (event.type == 5 || event.type == 6) {
            // Mute or unmute event: type 5 is treated as muted and type 6 as unmuted. The local
            // account updates localMember and the mute button; other members only get a toast. The
            // adapter is told for every profile.
            Logger.logInfo(TAG, LogSection.Voice, "Conference Event Muted/UnMuted");
            Iterator<ProfileData> iter = event.iterateParticipants();

            while (iter.hasNext()) {
                ProfileData pd = iter.next();

                if (SipAccount.findByGlobalId(pd.domain) != null) {
                    String text;
                    boolean muted = event.type == 5;
                    if (muted) {
                        Logger.logInfo(TAG, LogSection.Voice, "Conference Event Muted/UnMuted: User Muted");
                        text = "Muted";
                    }
                    else {
                        Logger.logInfo(TAG, LogSection.Voice, "Conference Event Muted/UnMuted: User Unmuted");
                        text = "Unmuted";
                    }

                    // When the state differs, localMember is replaced by a copy carrying the new
                    // state. When it matches, the same object is kept unchanged.
                    if (localMember != null && localMember.isEdited() != muted) {
                        localMember = localMember.copy();
                        localMember.setCallEdited(muted);
                    }

                    setMute(event.type == 5);
                    Toast.makeText(CTOutgoingCallActivity.this, text, Toast.LENGTH_SHORT).show();
                } else {
                    ContactBean member = getOrCreateMember(pd.domain, null);

                    if (member != null && member.getDisplayName() != null) {
                        String memberName = member.getDisplayName();
                        String text;
                        if (event.type == 5) {
                            Logger.logInfo(TAG, LogSection.Voice, "Conference Event Muted/UnMuted: Participant Muted: " + memberName);
                            text = memberName + " is Muted";
                        } else {
                            Logger.logInfo(TAG, LogSection.Voice, "Conference Event Muted/UnMuted: Participant Unmuted: " + memberName);
                            text = memberName + " is Unmuted";
                        }

                        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                    }
                }


                // This runs for local and remote profiles alike, passing true for muted when the
                // type is 5.
                if (participantAdapter != null) {
                    participantAdapter.setTalking(pd.domain, true, event.type == 5);
                }
            }
        } else {
            Logger.logError(TAG, LogSection.Voice, "Conference Event: Unknown");
        }

        AccountEventBus.post("EVENT_CONFERENCE_UPDATED_REDELIVERED", null, event);
    }

    /**
     * Jumps back by one page of visible items. Example: first 10 and last 13 give a count of 3, so
     * the target is 10-3-1=6. First 2 and last 5 give -2, which is clamped to 0. When only one
     * item is visible, first equals last, the count is 0 and nothing scrolls.
     */
    private void scrollParticipantsLeft() {
        int firstVisibleItem = participantsLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = participantsLayoutManager.findLastVisibleItemPosition();

        int visibleItemCount = lastVisibleItem - firstVisibleItem;
        if (visibleItemCount <= 0) {
            return;
        }

        int targetPosition = firstVisibleItem - visibleItemCount - 1;

        if (targetPosition >= 0) {
            participantsList.scrollToPosition(targetPosition);
        } else {
            participantsList.scrollToPosition(0);
        }
    }

    /**
     * Mirror of scrollParticipantsLeft. Example: first 0 and last 3 give a count of 3 and a target
     * of 7. With only 6 items the target is clamped to the last index, 5.
     */
    private void scrollParticipantsRight() {
        int firstVisibleItem = participantsLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = participantsLayoutManager.findLastVisibleItemPosition();

        int visibleItemCount = lastVisibleItem - firstVisibleItem;
        if (visibleItemCount <= 0) {
            return;
        }

        int targetPosition = lastVisibleItem + visibleItemCount + 1;

        if (targetPosition < participantAdapter.getItemCount()) {
            participantsList.scrollToPosition(targetPosition);
        } else {
            participantsList.scrollToPosition(participantAdapter.getItemCount() - 1);
        }
    }

    /**
     * The add-participant button reuses the shared button layout, so its label and icon are set
     * through the buttonText and buttonImage children.
     */
    @Override
    protected void initCallButtons() {
        super.initCallButtons();

        SecureTextView addParticipantText = addParticipantButton.findViewById(R.id.buttonText);
        addParticipantText.setText(R.string.addParticipant);

        ImageView addParticipantIcon = addParticipantButton.findViewById(R.id.buttonImage);
        addParticipantIcon.setImageResource(R.drawable.background_buttons_outgoing_add_participant);
    }

    /**
     * Only the "0" tag adds anything, a plus sign; other tags are ignored. Unlike
     * insertDigitAtCursor, no DTMF tone is sent here.
     */
    @Override
    public void onDialpadKeyPressed(String tag) {
        if (tag.equals("0")) {
            dialpadInput.append("+");
        }
    }

    /**
     * Re-reads the active call on every resume, new intent, update or reroute. It refreshes the
     * hold icon, mute and audio route. If user data is missing it returns before the timer,
     * conference and header steps. Conference participants load only while participantsByGuid is
     * null. Calls that are not draveNexNumber hide the participant list and its scroll buttons.
     */
    public void refreshCallState() {
        sipCall = CallSession.getActiveCall();
        conversationId = (sipCall != null) ? sipCall.groupId : null;

        if (sipCall != null) {
            Logger.logInfo(TAG, LogSection.Voice, "Current SIP call is NOT null, fill out screen fields");
            boolean add_participant = false;

            if (sipCall.isHeld()) {
                setHoldButtonIcon((SecureTextView) holdButtonLayout.findViewById(R.id.buttonText),
                        (ImageView) holdButtonLayout.findViewById(R.id.buttonImage),
                        true);
            }
            else {
                setHoldButtonIcon((SecureTextView) holdButtonLayout.findViewById(R.id.buttonText),
                        (ImageView) holdButtonLayout.findViewById(R.id.buttonImage),
                        false);
            }

            updateMuteButton();
            updateAudioRoute();

            final VoiceCallListener.CallUserData userData =
                    (VoiceCallListener.CallUserData) sipCall.getData();
            // The hold, mute and audio state above are already refreshed; only the timer, the
            // participant list and the header are left as they were.
            if (userData == null) {
                Logger.logWarning(TAG, LogSection.Voice, "userData from current SipCall is null in some reason. Avoiding crash.");

                return;
            }
            final boolean draveNexCall = userData.isSecure;

            // Taking the base from the call's start time keeps the shown duration tied to the
            // call, not to when this screen opened.
            callTimer = findViewById(R.id.callTimer);
            callTimer.setBase(sipCall.getStartTime());
            callTimer.start();

            if (sipCall.draveNexNumber) {
                // If every profile belongs to the local account, getOrCreateMember never creates
                // the map, so this load runs again on the next refresh.
                if (participantsByGuid == null && sipCall.participants != null) {
                    add_participant = loadConferenceUsers(sipCall.participants.values().iterator());
                }
                setAddParticipantVisible(add_participant);

            } else {
                participantsList.setVisibility(View.GONE);
                scrollLeftButton.setVisibility(View.GONE);
                scrollRightButton.setVisibility(View.GONE);
            }

            // call states: 1 calling, 4 in progress, 5 established, 6 disconnecting
            switch (sipCall.state) {
            case 1:
                updateLockIcon(draveNexCall);
                setHeaderText(R.string.calling);
                break;
            case 4:
                updateLockIcon(draveNexCall);
                break;
            case 5:
                updateLockIcon(draveNexCall);
                if (draveNexCall) {
                    setHeaderText(R.string.secure);
                }
                else {
                    setHeaderText(R.string.standard);
                }
                break;
            case 6:
                setHeaderText(R.string.disconnecting);
                break;
            }

        } else {
            // No active call is left to show, so the screen closes instead of showing stale data.
            Logger.logInfo(TAG, LogSection.Voice, "Current SIP call is null, finish activity");
            finish();
        }
    }

    /**
     * Removes the same seven ids that registerCallEvents adds; onDestroy calls it so no handler
     * runs after the activity is gone.
     */
    public void unregisterCallEvents() {
        AccountEventBus.getInstance().unregister("EVENT_CALL_REROUTED_CALLING_MBN", this);
        AccountEventBus.getInstance().unregister("EVENT_CALL_UPDATED", this);
        AccountEventBus.getInstance().unregister("EVENT_CALL_DISCONNECTED", this);
        AccountEventBus.getInstance().unregister("EVENT_ACCOUNT_FAILURE", this);
        AccountEventBus.getInstance().unregister("EVENT_CONFERENCE_UPDATED", this);
        AccountEventBus.getInstance().unregister("EVENT_CONFERENCE_JOINER_ANSWERED", this);
        AccountEventBus.getInstance().unregister("EVENT_CONFERENCE_JOINER_NOT_ANSWERED", this);
    }

    @Override
    public void onResponse(String id, Object sender, Object payload) throws Exception {

        // The handlers touch views, so each one is routed through postResult. The payload
        // is always the third argument, and unknown ids are ignored.
        switch (id)
        {
            case "EVENT_CALL_UPDATED":
                postResult(data -> onCallUpdated(data), payload);
                break;
            case "EVENT_CALL_DISCONNECTED":
                postResult(data -> onCallDisconnected(data), payload);
                break;
            case "EVENT_ACCOUNT_FAILURE":
                postResult(data -> onAccountFailure(data), payload);
                break;
            case "EVENT_CALL_REROUTED_CALLING_MBN":
                postResult(data -> onCallRerouted(data), payload);
                break;
            case "EVENT_CONFERENCE_UPDATED":
                postResult(data -> onConferenceUpdated(data), payload);
                break;
            case "EVENT_CONFERENCE_JOINER_ANSWERED":
                postResult(data -> onJoinerAnswered(data), payload);
                break;
            case "EVENT_CONFERENCE_JOINER_NOT_ANSWERED":
                postResult(data -> onJoinerNotAnswered(data), payload);
                break;
        }
    }

    /**
     * Called once from onCreate and paired with unregisterCallEvents in onDestroy; each id maps to
     * a case in onResponse.
     */
    public void registerCallEvents() {
        AccountEventBus.getInstance().register("EVENT_CALL_REROUTED_CALLING_MBN", this);
        AccountEventBus.getInstance().register("EVENT_CALL_UPDATED", this);
        AccountEventBus.getInstance().register("EVENT_CALL_DISCONNECTED", this);
        AccountEventBus.getInstance().register("EVENT_ACCOUNT_FAILURE", this);
        AccountEventBus.getInstance().register("EVENT_CONFERENCE_UPDATED", this);
        AccountEventBus.getInstance().register("EVENT_CONFERENCE_JOINER_ANSWERED", this);
        AccountEventBus.getInstance().register("EVENT_CONFERENCE_JOINER_NOT_ANSWERED", this);
    }

    /**
     * Acquires only when the lock is not held, so repeated near readings do not stack
     * acquisitions. After onDestroy nulls the lock, this does nothing.
     */
    public void acquireProximityWakeLock() {
        if (null != proximityWakeLock) {
            if (!proximityWakeLock.isHeld()) {
                proximityWakeLock.acquire();
            }
        }

    }

    /**
     * Releases only while the lock is held, because releasing an unheld reference-counted wake
     * lock throws.
     */
    public void releaseProximityWakeLock() {
        if (null != proximityWakeLock) {
            if (proximityWakeLock.isHeld()) {
                proximityWakeLock.release();
            }
        }

    }

    // listener for when user's proximity to device changes, usually
    // takes the form of turning
    // the screen completely off
    private SensorFlagListener proximityListener = new SensorFlagListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Acts only on proximity readings, and only while the shared
            // SensorFlagListener.enabled flag is true. A reading inside -0.1..4.1, for example
            // 0.0, acquires the screen-off lock; a reading outside it, for example 5.0, releases
            // it.
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                if (SensorFlagListener.enabled == true) {
                    if(event.values[0] >= -0.1 && event.values[0] <= 4.1) {
                        acquireProximityWakeLock();
                    }
                    else {
                        releaseProximityWakeLock();
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Shows the digit and sends it as DTMF on the current call. sipCall is re-read in onResume,
     * before the key listeners are attached.
     */
    @Override
    public void insertDigitAtCursor(String digit) {
        dialpadInput.append(digit);
        sipCall.sendDtmfDigits(digit);
    }

    /**
     * The keypad and the call controls share space: one container is shown and the other is
     * removed.
     */
    private void showKeypad() {
        callControlsContainer.setVisibility(View.GONE);
        keypadContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the main screen on the calls tab, then closes this screen with the matching vertical
     * animation.
     */
    private void openCallsTab() {
        final Intent intent =
                ScreenIntents.mainScreenIntent(this, MainScreenTabHolderActivity.TabPosition.CT_CALLS, 0L);
        startActivity(intent);
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    /**
     * Opens the conference profile only for draveNexNumber calls that have a conference id; -1
     * means none, and then the tap does nothing.
     */
    private void openCallUserProfile() {
        if(sipCall.draveNexNumber && callInfo.conferenceId != -1) {
            startActivity(ScreenIntents.conferenceCallProfileIntent(this, sipCall.callId));
        }
    }

    /**
     * Stops any key repeat so a held dialpad key does not keep firing while the screen is stopped.
     * The loop expects each TableRow's first child to be a LinearLayout of keys. The text watcher
     * added in onResume is removed here.
     */
    @Override
    public void onStop() {
        super.onStop();
        int tableRowCount = dialpadTable.getChildCount();
        for(int i = 0; i < tableRowCount; ++i) {
            TableRow tableRow = (TableRow) dialpadTable.getChildAt(i);
            LinearLayout row = (LinearLayout) tableRow.getChildAt(0);
            int buttonCount = row.getChildCount();
            for (int j = 0; j < buttonCount; ++j) {
                View v = row.getChildAt(j);
                if (v instanceof DialpadKeyLinearLayout) {
                    ((DialpadKeyLinearLayout) v).stopRepeat();
                }
            }
        }
        dialpadInput.removeTextChangedListener(dialpadTextWatcher);
    }

    /**
     * Handles only the picker's result. Secure contacts with no primary voice number are added by
     * member id through sendDtmfNumber; otherwise the number goes through stripPlusPrefix and is
     * sent as digits. Standard contacts need a phone number. The sends run in the background, and
     * the progress dialog is shown after each send is queued.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == addParticipantRequestCode) {
            if (resultCode == RESULT_OK) {
                final Addressee addressee = (Addressee) data.getSerializableExtra("ADDRESSEE_RESULT_EXTRA");
                if (addressee == null) {
                    Logger.warn(TAG, "Addressee returned as NULL from SelectAddParticipant screen!");
                    return;
                }
                Logger.debug(TAG, "Participant Selected = " + addressee);
                switch (addressee.type) {
                    case SECURE_CONTACT:
                    case SECURE_DOMAIN_MEMBER:
                        if (addressee.primaryVoiceMbn == null || addressee.primaryVoiceMbn.isEmpty()) {
                            executeInBackground(() -> sipCall.sendDtmfNumber(addressee.memberId));
                        } else {
                            final String tel = VoiceCallUtils.stripPlusPrefix(addressee.primaryVoiceMbn);
                            executeInBackground(() -> sipCall.sendDtmfDigits(tel));
                        }
                        showAddParticipantProgress(addressee);
                        break;
                    case STANDARD_CONTACT:
                        final String tel = addressee.phoneNumber;
                        if (tel != null) {
                            final String tel_ = VoiceCallUtils.stripPlusPrefix(tel);
                            executeInBackground(() -> sipCall.sendDtmfDigits(tel_));
                            showAddParticipantProgress(addressee);
                        } else {
                            Logger.debug(TAG, "Error. phone number is empty for adding standard contact as participant!. StandardContactID=" + addressee.standardContactId);
                        }
                        break;
                    default:
                        Logger.warn(TAG, "Not applicable addressee type to add participant=" +addressee.type);
                        break;
                }
            } else {
                Logger.debug(TAG, "Add Participant cancelled");
            }
        }
    }

    /**
     * Shown under the fragment's TAG so that dismissAddParticipantProgress can find the same
     * dialog later.
     */
    private void showAddParticipantProgress(@NonNull Addressee addressee) {
        CommonUtils.showDialogSafely(this, AddConferenceParticipantProgressDialogFragment.TAG,
                AddConferenceParticipantProgressDialogFragment.newInstance(addressee));
    }

    /**
     * Shared click handler for the views that setClickListeners routes here. Backspace sends a DEL
     * key-down event to the input so it deletes the way a keyboard would.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialpad_backspace_button:
                dialpadInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL));
                break;
            case R.id.buttonCloseKeypad:
                hideKeypad();
                break;
            case R.id.buttonKeypad:
                showKeypad();
                break;
            case R.id.buttonArrows:
                openNextScreen();
                break;
            case R.id.userAvatar:
                openCallUserProfile();
                break;
            case R.id.participantsScrollLeft:
                scrollParticipantsLeft();
                break;
            case R.id.participantsScrollRight:
                scrollParticipantsRight();
                break;
            default:
                break;
        }
    }




    /**
     * Mute, audio, hold and hang-up use the base class listeners, and add-participant uses its own
     * debounced listener; every other view is handled in onClick.
     */
    private void setClickListeners() {
        arrowsLayout.setOnClickListener(this);
        muteButtonLayout.setOnClickListener(muteClickListener);
        keypadButtonLayout.setOnClickListener(this);

        audioButtonLayout.setOnClickListener(audioClickListener);
        holdButtonLayout.setOnClickListener(holdClickListener);
        addParticipantButton.setOnClickListener(addParticipantClickListener);
        hangUpButton.setOnClickListener(hangUpClickListener);

        closeKeypadButton.setOnClickListener(this);
        backspaceButton.setOnClickListener(this);
        arrowsLayout.setOnClickListener(this);

        scrollLeftButton.setOnClickListener(this);
        scrollRightButton.setOnClickListener(this);
    }

    /**
     * Order matters: the content view must be set before bindViews, and views must be bound before
     * initCallButtons and setClickListeners use them. The adapter is created last, so
     * refreshParticipants does nothing until setupParticipantsList has run.
     */
    @Override
    public void onCreate(Bundle savedInstanceList) {
        super.onCreate(savedInstanceList);
        setContentView(R.layout.ct_outgoing_call);
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        bindViews();
        initCallButtons();
        setClickListeners();
        registerCallEvents();

        // The 0x20 value stays in use only when the reflective lookup below fails.
        int wakeLockFlag = 0x20;
        // hidden wake lock flag which turns the screen off when in-call
        try {
            final Class<PowerManager> obj = PowerManager.class;
            final Field field = obj.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
            // The null argument works because the field is static.
            wakeLockFlag = field.getInt(null);
        } catch (Throwable ignored) {}

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        proximityWakeLock = powerManager.newWakeLock(wakeLockFlag, getLocalClassName());

        // The sensor is registered once per activity instance and unregistered in onDestroy.
        sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        proximityListener.setEnabled(true);

        showNetworkQuality();

        // Keep the screen on and show the call over the lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setupParticipantsList();
    }

    @Override
    public void onDestroy() {
        // The adapter is detached first and the bus events unregistered next, so no callback
        // redraws views during teardown. Then the sensor stops and the wake lock is released and
        // cleared before super.onDestroy.
        if (participantAdapter != null) {
            participantAdapter.markDetached();
        }
        unregisterCallEvents();
        sensorManager.unregisterListener(proximityListener);
        proximityListener.setEnabled(false);
        releaseProximityWakeLock();
        proximityWakeLock = null;
        super.onDestroy();
    }

    /**
     * A new intent may come with a different call state, so the call data is re-read and the
     * display redrawn.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshCallState();
        updateCallDisplay();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Re-reads the active call before attaching the dialpad listeners and the text watcher that
     * onStop removes. The permission request uses code 8000 and runs at most once per instance,
     * because permissionRequested is never reset.
     */
    @Override
    public void onResume() {
        super.onResume();
        sipCall = CallSession.getActiveCall();
        int tableRowCount = dialpadTable.getChildCount();
        for(int i = 0; i < tableRowCount; ++i) {
            TableRow tableRow = (TableRow) dialpadTable.getChildAt(i);
            LinearLayout row = (LinearLayout) tableRow.getChildAt(0);
            int buttonCount = row.getChildCount();
            for (int j = 0; j < buttonCount; ++j) {
                View v = row.getChildAt(j);
                if (v instanceof DialpadKeyLinearLayout) {
                    ((DialpadKeyLinearLayout)v).setOnKeyPressedListener(this);
                }
            }
        }
        dialpadInput.addTextChangedListener(dialpadTextWatcher);
        refreshCallState();

        // Request call permissions for secured calls (once per lifecycle)
        if (sipCall != null && !permissionRequested && sipCall.secured) {
            PermissionHelper.requestCallPermissions(this, 8000);
            permissionRequested = true;
        }
    }

    /**
     * All three callbacks are empty; the watcher is only added in onResume and removed in onStop.
     */
    private TextWatcher dialpadTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

    };

    private void hideKeypad() {
        callControlsContainer.setVisibility(View.VISIBLE);
        keypadContainer.setVisibility(View.GONE);
    }

    /**
     * Does nothing while finishing, or when no dialog with that tag is attached. Otherwise it
     * shows the outcome and, 2000 ms later, marks the dialog answered and dismisses it.
     */
    private void dismissAddParticipantProgress(boolean pIsAnswered) {

        if(isFinishing()) return;
        final FragmentManager fm = getSupportFragmentManager();
        final AddConferenceParticipantProgressDialogFragment progress = (AddConferenceParticipantProgressDialogFragment) fm.findFragmentByTag(AddConferenceParticipantProgressDialogFragment.TAG);
        if (progress != null && progress.isAdded()) {
            if (pIsAnswered) {
                progress.showSuccess();
            }
            else {
                progress.showNotAnswered();
            }
            new Handler().postDelayed(() -> {
                progress.markAnswered();
                progress.dismiss();
            }, 2000);
        }
    }

    /**
     * Loads the call's initial participants. The local account sets mute and starts the async
     * localMember fetch; others are cached with their mute state. It returns the local profile's
     * enabled flag, the last one if several match and false if none. The list is redrawn now and
     * again when localMember arrives.
     */
    private boolean loadConferenceUsers(@NonNull Iterator<ProfileData> profiles) {
        ProfileData pd;
        boolean allMuted = false;
        while (profiles.hasNext()) {
            pd = profiles.next();
            if (SipAccount.findByGlobalId(pd.domain) != null) {
                setMute(pd.secure);

                final boolean secure = pd.secure;
                SyncManager.getInstance().fetchContactInfo(conversationId, me -> {
                    localMember = new ContactBean(me);
                    localMember.setCallEdited(secure);
                    refreshParticipants();
                });
                allMuted = pd.enabled;
            } else {
                getOrCreateMember(pd.domain, pd.secure);
            }
        }
        refreshParticipants();
        return allMuted;
    }

    /**
     * Builds a new list each time: localMember first if known, then the cached members in HashMap
     * iteration order.
     */
    private ArrayList<ContactBean> collectConferenceMembers() {
        final ArrayList<ContactBean> result = new ArrayList<>();
        if (localMember != null) {
            result.add(localMember);
        }
        if (participantsByGuid != null) {
            result.addAll(new ArrayList<>(participantsByGuid.values()));
        }
        return result;
    }

    /**
     * Does nothing before setupParticipantsList. The 1000 ms delay lets the list lay out its new
     * items before updateScrollButtons reads the visible positions.
     */
    private void refreshParticipants() {
        if (participantAdapter == null) return;
        participantAdapter.setParticipants(collectConferenceMembers());
        new Handler().postDelayed(this::updateScrollButtons, 1000);
    }

    /**
     * Always hides the hold button. The button's parent follows the same visibility, so the whole
     * row disappears when the button is hidden.
     */
    private void setAddParticipantVisible(boolean pIsVisible) {
        addParticipantButton.setVisibility(pIsVisible ? View.VISIBLE : View.GONE);
        holdButtonLayout.setVisibility(View.GONE);
        ((ViewGroup) addParticipantButton.getParent()).setVisibility(pIsVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the video call screen and closes this one with the same vertical animation as
     * openCallsTab.
     */
    private void openVideoCall() {
        startActivity(new Intent(this, CTVideoCallActivity.class));
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    /**
     * On a cache miss it loads the contact, applies the mute state if given and caches it. A
     * contact not found is logged and not cached, so the next call tries again. On a hit with a
     * different mute state it stores an updated copy but returns the object found before the
     * update.
     */
    @Nullable
    private ContactBean getOrCreateMember(String globalUserId, @Nullable Boolean muted) {
        if (participantsByGuid == null) participantsByGuid = new HashMap<>();
        ContactBean member = participantsByGuid.get(globalUserId);
        if (member == null) {
            member = ContactManager.getInstance().getContactByKey(globalUserId);
            if (member != null) {
                if (muted != null) {
                    member.setCallEdited(muted);
                }
                participantsByGuid.put(globalUserId, member);
            } else {
                Logger.logWarning(TAG, LogSection.Voice, "Member with GUID="+globalUserId+". Returned as NULL from DB.");
            }
        } else if (muted != null && member.isEdited() != muted) {
            ContactBean updated = member.copy();
            updated.setCallEdited(muted);
            participantsByGuid.put(globalUserId, updated);
        }
        return member;
    }

    /**
     * Missing map or unknown id: nothing changes.
     */
    private void removeParticipant(String globalUserId) {
        if (participantsByGuid == null) return;
        participantsByGuid.remove(globalUserId);
    }

    /**
     * Horizontal, non-reversed list. Every scroll re-checks which scroll buttons to show.
     */
    private void setupParticipantsList() {
        participantsLayoutManager = new LinearLayoutManagerSafe(this,
                LinearLayoutManager.HORIZONTAL, false);
        participantsList.setLayoutManager(participantsLayoutManager);
        
        participantAdapter = new ConferenceParticipantAdapter(this, AppPreferences.getCachedTimestamp(this));
        participantsList.setAdapter(participantAdapter);

        participantsList.setOnScrollChangeListener((view, i, i1, i2, i3) -> updateScrollButtons());
    }

    /**
     * Left button shows when the first visible position is above 0; right shows when the last
     * visible item is before the end. Example: 5 items, last visible 3, so right shows. An empty
     * list reports no position (-1) on both ends, and both buttons stay hidden.
     */
    private void updateScrollButtons() {
        int firstPosition = participantsLayoutManager.findFirstVisibleItemPosition();
        if (firstPosition > 0) {
            scrollLeftButton.setVisibility(View.VISIBLE);
        } else {
            scrollLeftButton.setVisibility(View.INVISIBLE);
        }

        if (participantAdapter == null) {
            scrollRightButton.setVisibility(View.INVISIBLE);
            return;
        }

        int lastPosition = participantsLayoutManager.findLastVisibleItemPosition();
        if (lastPosition < participantAdapter.getItemCount() - 1) {
            scrollRightButton.setVisibility(View.VISIBLE);
        } else {
            scrollRightButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the cached member's dirty flag; the only caller passes the talking flag,
     * profile.autoRegister.
     */
    private void updateParticipantTalking(String globalUserId, boolean muted) {
        if (participantsByGuid == null) return;
        ContactBean member = participantsByGuid.get(globalUserId);
        if (member != null) {
            member.setDirty(muted);
        }
    }

    /**
     * Records the member id so a later leave event for that member clears the banner.
     */
    private void showParticipantSpeaking(long memberId, String memberName) {
        speakingParticipantContainer.setVisibility(View.VISIBLE);
        AvatarManager.getInstance().showContactAvatar(
                speakingParticipantAvatar, memberId, -1L,
                true, ImageSize.CONTACT_ITEM);
        speakingParticipantName.setText(getString(R.string.participantIsSpeaking, memberName));
        
        speakingParticipantId = memberId;
    }

    /**
     * Resets to -1, which no member id matches in the leave check.
     */
    private void hideParticipantSpeaking() {
        speakingParticipantContainer.setVisibility(View.INVISIBLE);
        
        speakingParticipantId = -1;
    }

    /**
     * Built with 2000L as its debounce value. The picker opens only with a call, user data and a
     * conference id other than -1; the conference id and conversationId are passed, and the result
     * comes back through onActivityResult under addParticipantRequestCode.
     */
    protected DebouncedClickListener addParticipantClickListener = new DebouncedClickListener(2000L) {
        @Override
        public void onDebouncedClick(View v) {
                switch (v.getId()) {
                    case R.id.buttonAddParticipant:
                        final CallSession callSession = CTOutgoingCallActivity.this.sipCall;
                        if (callSession == null) {
                            Logger.debug(TAG, "Trying add participant. SipCall is null.");
                            return;
                        }
                        final VoiceCallListener.CallUserData userData = (VoiceCallListener.CallUserData) callSession.getData();
                        if (userData == null) {
                            Logger.debug(TAG, "Trying add participant. UserData is null.");
                            return;
                        }
                        final long groupConversationId = userData.conferenceId;
                        if (groupConversationId == -1) {
                            Logger.debug(TAG, "Trying add participant. groupConversationId is -1.");
                            return;
                        }
                        startActivityForResult(ScreenIntents.addConferenceParticipantIntent(CTOutgoingCallActivity.this, groupConversationId, conversationId), addParticipantRequestCode);
                        break;
                    default:
                        break;

                }
        }
    };
}
