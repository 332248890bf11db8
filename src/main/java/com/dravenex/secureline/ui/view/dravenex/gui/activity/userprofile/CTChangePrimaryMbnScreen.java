/*
 * Shows one profile's mobile numbers in two lists, voice and messaging, and lets the user make a
 * tapped number the primary one for that usage. onCreate fetches the routes from ContactManager
 * and fills the lists. A tap goes through setPrimaryMbn, which works out the new primary type,
 * marks the item at once, sends a request through TaskDispatcher and sets changeInProgress so
 * further taps are refused. EventBus replies come in through handleUIEvent, are forwarded as
 * Handler messages and run 50 ms later. A failure reloads the list, and a profile-details event
 * hides the item progress chosen by the static pendingPrimaryType and clears changeInProgress.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.chat.request.SetMbnAsPrimaryRequest;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.contacts.model2.MobileNumber;
import app.contacts.model3.MbnType;
import app.contacts.model3.ServiceType;
import app.data.manager.ContactManager;
import app.data.manager.ResultCallback;
import app.events.EventBus;
import app.events.UiEventListener;
import app.log.Logger;
import app.member.model.ResultHolder;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.util.AvatarLoader;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class CTChangePrimaryMbnScreen extends BaseAnimatedActivity
        implements UiEventListener {

    /**
     * Codes carried in Message.arg1. They must stay above zero, because handleUIEvent uses an arg1
     * of 0 to mean an event it does not handle.
     */
    private static final int SET_PRIMARY_EVENT = 1;
    private static final int SET_PRIMARY_FAILURE_EVENT = 2;
    private static final int PROFILE_DETAILS_EVENT = 3;

    private static final String TAG = CTChangePrimaryMbnScreen.class.getSimpleName();

    private ViewGroup voiceMbnsContainer;
    private ViewGroup messagesMbnsContainer;
    private ImageButton backButton;
    private View voiceTitle;
    private View messagesTitle;
    private EventHandler eventHandler = new EventHandler();
    private ProgressBar progressBar;
    /**
     * Read from AppPreferences.getCachedTimestamp in onCreate, and used both to fetch the routes
     * and as member and target id in the request.
     */
    private long profileId;
    /**
     * Set when a request is sent. It is cleared only by SetPrimaryFailureTask or
     * ProfileDetailsTask, not by the success event.
     */
    private boolean changeInProgress;

    /**
     * Static, so it is shared by every instance of this screen and outlives a recreated activity.
     * SetPrimarySuccessTask writes it and ProfileDetailsTask reads it, and nothing here resets it
     * to null.
     */
    private static ServiceType pendingPrimaryType;

    private void findViews() {
        backButton = findViewById(R.id.backButton);
        voiceMbnsContainer = findViewById(R.id.voiceMbnsContainer);
        messagesMbnsContainer = findViewById(R.id.messagesMbnsContainer);
        progressBar = findViewById(R.id.initializeProgressBar);
        voiceTitle = findViewById(R.id.voiceTitle);
        messagesTitle = findViewById(R.id.messagesTitle);
    }

    /**
     * Rebuilds both lists from scratch. A null list leaves the old rows in place and hides both
     * titles, since the counts stay 0. Numbers whose type matches none of the three MbnType
     * ordinals are skipped.
     */
    private void populateMbns(final ArrayList<MobileNumber> mbns) {
        int voiceCount = 0;
        int messagesCount = 0;
        if (mbns != null) {
            final ArrayList<MobileNumber> contacts = CommonUtils.sortContactsByStatus(mbns);
            final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            voiceMbnsContainer.removeAllViews();
            messagesMbnsContainer.removeAllViews();

            for (final MobileNumber phoneNode : contacts) {
                final int contactUsage = phoneNode.getType();
                if (contactUsage == MbnType.VoiceOnly.ordinal()) {
                    voiceCount++;
                    addMbnItem(phoneNode, MbnType.VoiceOnly, inflater, voiceMbnsContainer);
                } else if (contactUsage == MbnType.MessagingOnly.ordinal()) {
                    messagesCount++;
                    addMbnItem(phoneNode, MbnType.MessagingOnly, inflater, messagesMbnsContainer);
                } else if (contactUsage == MbnType.VoiceAndMessaging.ordinal()) {
                    voiceCount++;
                    messagesCount++;
                    // addMbnItem sets the usage on the object it receives, and this number appears
                    // in both lists with different usages. So each list gets the result of copy()
                    // rather than the shared phoneNode.
                    addMbnItem(phoneNode.copy(), MbnType.VoiceOnly, inflater, voiceMbnsContainer);
                    addMbnItem(phoneNode.copy(), MbnType.MessagingOnly, inflater, messagesMbnsContainer);
                }
            }
        }
        // A title shows only when its list got at least one row. A VoiceAndMessaging number counts
        // toward both lists.
        voiceTitle.setVisibility(voiceCount > 0 ? View.VISIBLE : View.GONE);
        messagesTitle.setVisibility(messagesCount > 0 ? View.VISIBLE : View.GONE);
    }

    private void addMbnItem(final MobileNumber phoneNode, final MbnType mbnType, final LayoutInflater inflater,
                            final ViewGroup container) {
        // Each item keeps its MobileNumber as the tag of its clickable area. updatePrimaryFlags
        // and onClick read it back from there.
        final View item = inflater.inflate(R.layout.change_mbn_screen_item, null);
        final View mbnItemClickableArea = item.findViewById(R.id.mbnItemClickableArea);
        final ImageView countryFlag = item.findViewById(R.id.mbnCountryFlag);
        final View mbnCallIcon = item.findViewById(R.id.mbnCallIcon);
        final View mbnMessageIcon = item.findViewById(R.id.mbnMessageIcon);
        final View mbnPrimaryFlag = item.findViewById(R.id.mbnPrimaryFlag);
        final TextView mbnNumber = (SecureTextView) item.findViewById(R.id.mbnNumber);
        final String number = phoneNode.getMbn();
        phoneNode.setUsage(mbnType);
        mbnItemClickableArea.setTag(phoneNode);
        // Disabled numbers get no click listener, so they can never reach setPrimaryMbn. They are
        // also drawn in red further down.
        if (!phoneNode.isDisabled())
            mbnItemClickableArea.setOnClickListener(this);

        boolean primarySlotVisible = false;
        // The primary flag shows when the number is primary and its primary type equals this row's
        // usage ordinal or the VoiceAndMessaging ordinal. A VoiceAndMessaging primary therefore
        // shows the flag in both lists.
        if (phoneNode.isPrimary()
                && (mbnType.ordinal() == phoneNode.getPrimaryType()
                || phoneNode.getPrimaryType() == ServiceType.VoiceAndMessaging.ordinal())) {
            primarySlotVisible = true;
        }

        mbnPrimaryFlag.setVisibility(primarySlotVisible ? View.VISIBLE : View.INVISIBLE);
        final String countryCode = phoneNode.getCountryCode();

        switch (mbnType) {
            case VoiceOnly:
                mbnMessageIcon.setVisibility(View.INVISIBLE);
                mbnCallIcon.setVisibility(View.VISIBLE);
                break;
            case MessagingOnly:
                mbnMessageIcon.setVisibility(View.VISIBLE);
                mbnCallIcon.setVisibility(View.INVISIBLE);
                break;
            case VoiceAndMessaging:
                mbnMessageIcon.setVisibility(View.VISIBLE);
                mbnCallIcon.setVisibility(View.VISIBLE);
                break;
            default:
                mbnMessageIcon.setVisibility(View.INVISIBLE);
                mbnCallIcon.setVisibility(View.INVISIBLE);
                break;
        }

        mbnNumber.setText(TextFormatUtils.formatPhoneNumber(number));

        if (phoneNode.isDisabled())
            mbnNumber.setTextColor(ContextCompat.getColor(this, R.color.holo_red_dark));

        countryFlag.setImageBitmap(AvatarLoader.loadAvatar(this, countryCode));
        // Inserting at index 0 reverses the sorted order. For sorted numbers A, B, C, the
        // container ends up showing C, B, A from top to bottom.
        container.addView(item, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void loadMbns() {
        // Receiving MBN's
        ContactManager.getInstance().fetchRoutes(profileId, new ResultCallback<ArrayList<MobileNumber>>() {

            @Override
            public void onResult(@Nullable ArrayList<MobileNumber> mbns) {
                // The spinner is hidden whether or not routes came back. A null result keeps the
                // current rows.
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (mbns != null) {
                    populateMbns(mbns);
                }
            }
        });
    }

    /**
     * Picks the ServiceType to request by comparing the tapped number with the current voice and
     * messaging routes. Any usage other than VoiceOnly is treated as messaging.
     */
    private void setPrimaryMbn(final MobileNumber mbnInfo) {
        if (changeInProgress) {
            Toast.makeText(this, R.string.changeMbnsSettingInProgress, Toast.LENGTH_SHORT).show();
            return;
        }

        // Checking connection
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.noNetworkConnection, Toast.LENGTH_LONG).show();
            return;
        }

        ServiceType primaryType;

        MobileNumber routeForUsage, otherRouteForUsage;
        if (mbnInfo.getUsage().equals(MbnType.VoiceOnly)) {
            routeForUsage = ContactManager.getInstance().getVoiceRoute(profileId);
            otherRouteForUsage = ContactManager.getInstance().getMessagingRoute(profileId);
        } else {
            routeForUsage = ContactManager.getInstance().getMessagingRoute(profileId);
            otherRouteForUsage = ContactManager.getInstance().getVoiceRoute(profileId);
        }

        // Without both routes there is nothing to compare against, so the item's own stored
        // primary type decides. For example, a voice row whose primary type is Messaging becomes
        // VoiceAndMessaging.
        if (routeForUsage == null || otherRouteForUsage == null) {
            // A route is missing: derive the type from the item's current primary type
            if (mbnInfo.getUsage().equals(MbnType.VoiceOnly)) {
                if (mbnInfo.getPrimaryType() == ServiceType.Messaging.ordinal()) {
                    primaryType = ServiceType.VoiceAndMessaging;
                } else {
                    primaryType = ServiceType.Voice;
                }
            } else {
                if (mbnInfo.getPrimaryType() == ServiceType.Voice.ordinal()) {
                    primaryType = ServiceType.VoiceAndMessaging;
                } else {
                    primaryType = ServiceType.Messaging;
                }
            }
        } else {
            // Example: the voice route has id 5 and the messaging route has id 7. Tapping voice
            // row 5 only shows a toast. Tapping voice row 7 asks for VoiceAndMessaging. Tapping
            // voice row 9 asks for Voice.
            if (routeForUsage.getMbnId() == mbnInfo.getMbnId()) {
                Toast.makeText(this, R.string.changeMbnsAlreadyPrimary, Toast.LENGTH_SHORT).show();
                return;
            }
            if (mbnInfo.getUsage().equals(MbnType.VoiceOnly)) {
                if (mbnInfo.getMbnId() == otherRouteForUsage.getMbnId()) {
                    primaryType = ServiceType.VoiceAndMessaging;
                } else {
                    primaryType = ServiceType.Voice;
                }
            } else {
                if (mbnInfo.getMbnId() == otherRouteForUsage.getMbnId()) {
                    primaryType = ServiceType.VoiceAndMessaging;
                } else {
                    primaryType = ServiceType.Messaging;
                }
            }
        }

        // We display progress bar even before server replies, some optimistic approach
        updatePrimaryFlags(mbnInfo.getMbnId(), mbnInfo.getUsage(), true);
        // Update the item's primary type.
        mbnInfo.setPrimaryType(primaryType.ordinal());

        // Set only after every early return above, so a refused tap never blocks later taps.
        changeInProgress = true;

        SetMbnAsPrimaryRequest setMbnAsPrimaryRequest = new SetMbnAsPrimaryRequest();
        setMbnAsPrimaryRequest.setMbnId(mbnInfo.getMbnId());
        setMbnAsPrimaryRequest.setTargetMemberId(profileId);
        setMbnAsPrimaryRequest.setMemberId(profileId);
        setMbnAsPrimaryRequest.setPrimaryType(primaryType);

        TaskDispatcher.getInstance().setMbnPrimary(
                this, setMbnAsPrimaryRequest);
    }

    private void setupListeners() {
        backButton.setOnClickListener(this);
    }

    private void subscribeEvents() {
        EventBus.getInstance().addListeners(
                new String[]{
                        "EVENT_SET_MBN_AS_PRIMARY",
                        "EVENT_SET_MBN_AS_PRIMARY_FAILURE",
                        "EVENT_PROFILE_DETAILS_RECEIVED"
                }, this);
    }

    /**
     * Called from onDestroy so the bus stops delivering events to this finished screen.
     */
    private void unsubscribeEvents() {
        EventBus.getInstance().removeListeners(
                new String[]{
                        "EVENT_SET_MBN_AS_PRIMARY",
                        "EVENT_SET_MBN_AS_PRIMARY_FAILURE",
                        "EVENT_PROFILE_DETAILS_RECEIVED"
                }, this);
    }

    /**
     * Works on one list only. It shows the flag and toggles the row spinner on the row whose
     * number id matches, and hides the flag on every other row. Each row's tag comes from
     * addMbnItem, which is why the cast holds.
     */
    private void updatePrimaryFlags(long primaryMbnId, MbnType mbnType, boolean inProgress) {
        ViewGroup container;
        if (mbnType.equals(MbnType.VoiceOnly)) {
            container = voiceMbnsContainer;
        } else {
            container = messagesMbnsContainer;
        }
        final int childCount = container.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View v = container.getChildAt(i).findViewById(R.id.mbnItemClickableArea);
            if (v != null) {
                final View primaryFlag = v.findViewById(R.id.mbnPrimaryFlag);
                MobileNumber mbnInfo = (MobileNumber) v.getTag();
                if (mbnInfo.getMbnId() == primaryMbnId) {
                    primaryFlag.setVisibility(View.VISIBLE);
                    final View itemProgressBar = v.findViewById(R.id.itemInProgress);
                    itemProgressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
                } else {
                    primaryFlag.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Makes every row spinner in the chosen list invisible, whichever row was marked.
     */
    private void hideItemProgress(MbnType mbnType) {
        ViewGroup container;
        if (mbnType.equals(MbnType.VoiceOnly)) {
            container = voiceMbnsContainer;
        } else {
            container = messagesMbnsContainer;
        }
        final int childCount = container.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View v = container.getChildAt(i).findViewById(R.id.mbnItemClickableArea);
            final View itemProgressBar = v.findViewById(R.id.itemInProgress);
            itemProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Plays the same exit animation as the back button in onClick.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.screen_vertical_disappear);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                overridePendingTransition(0, R.anim.screen_vertical_disappear);
                break;
            case R.id.mbnItemClickableArea:
                // The tag is the MobileNumber set in addMbnItem, so its usage tells which list was
                // tapped.
                final MobileNumber mbnInfo = (MobileNumber) v.getTag();
                setPrimaryMbn(mbnInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_change_mbn_activity);
        // Views must be found before setupListeners and loadMbns, because both use the fields
        // findViews sets.
        findViews();
        setupListeners();

        profileId = AppPreferences.getCachedTimestamp(this);
        changeInProgress = false;

        loadMbns();

        subscribeEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unsubscribeEvents();
    }

    @Override
    public void onResponse(String event, Object payload, Object ctx) throws Exception {

    }

    /**
     * May be called off the main thread. It only fills a Message and hands it to eventHandler. The
     * Message is sent only when the event matched one of the three names and arg1 left 0.
     */
    @Override
    public void handleUIEvent(String event, Object payload) {
        final Message message = eventHandler.obtainMessage();
        message.arg1 = 0;

        switch (event) {
            case "EVENT_SET_MBN_AS_PRIMARY":
                message.arg1 = SET_PRIMARY_EVENT;
                message.obj = payload;
                break;
            case "EVENT_SET_MBN_AS_PRIMARY_FAILURE":
                message.arg1 = SET_PRIMARY_FAILURE_EVENT;
                message.obj = payload;
                break;
            case "EVENT_PROFILE_DETAILS_RECEIVED":
                message.arg1 = PROFILE_DETAILS_EVENT;
                message.obj = payload;
                break;
            default:
                break;
        }
        if (message.arg1 > 0) {
            eventHandler.sendMessage(message);
        }
    }

    /**
     * Stores the confirmed primary type in pendingPrimaryType. A payload that is not a
     * ResultHolder leaves the previous value. It leaves the spinners and changeInProgress alone,
     * since those wait for the profile-details event.
     */
    class SetPrimarySuccessTask implements Runnable {
        Object payload;

        SetPrimarySuccessTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            if (payload instanceof ResultHolder) {
                ResultHolder result = (ResultHolder) payload;
                switch (result.getResult().getPrimaryType()) {
                    case Voice:
                        pendingPrimaryType = ServiceType.Voice;
                        break;
                    case Messaging:
                        pendingPrimaryType = ServiceType.Messaging;
                        break;
                    case None:
                        pendingPrimaryType = ServiceType.None;
                        break;
                    case VoiceAndMessaging:
                        pendingPrimaryType = ServiceType.VoiceAndMessaging;
                        break;
                }
            }
        }
    }

    /**
     * Reloads the routes so the rows drop the optimistic flag. It then shows the failure text with
     * the payload's string appended, and unblocks further taps.
     */
    class SetPrimaryFailureTask implements Runnable {
        Object payload;

        SetPrimaryFailureTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            loadMbns();
            Logger.debug(TAG, "Mbn changing failure");
            // Uses the application context, so the toast does not depend on this activity still
            // being shown.
            Toast.makeText(CTAppExtension.getAppContext(), getString(R.string.changeMbnsFailure) + ". " + payload, Toast.LENGTH_SHORT).show();

            changeInProgress = false;
        }
    }

    /**
     * Hides the spinners of the list or lists named by pendingPrimaryType: None and
     * VoiceAndMessaging hide both. A null value hides none, but taps are unblocked in every case.
     */
    class ProfileDetailsTask implements Runnable {
        Object payload;

        ProfileDetailsTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            if (pendingPrimaryType != null) {
                switch (pendingPrimaryType) {
                    case Voice:
                        hideItemProgress(MbnType.VoiceOnly);
                        break;
                    case Messaging:
                        hideItemProgress(MbnType.MessagingOnly);
                        break;
                    case None:
                    case VoiceAndMessaging:
                        hideItemProgress(MbnType.MessagingOnly);
                        hideItemProgress(MbnType.VoiceOnly);
                        break;
                }
            }

            changeInProgress = false;
        }
    }

    /**
     * Created along with the activity, so the no-argument Handler constructor binds it to that
     * thread's Looper.
     */
    public class EventHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            switch (message.arg1) {
                case SET_PRIMARY_EVENT:
                    // The Thread is never started. The Handler calls its run(), which runs the
                    // task on this Handler's thread 50 ms later.
                    postDelayed(new Thread(new SetPrimarySuccessTask(message.obj)), 50);
                    break;
                case SET_PRIMARY_FAILURE_EVENT:
                    postDelayed(new Thread(new SetPrimaryFailureTask(message.obj)), 50);
                    break;
                case PROFILE_DETAILS_EVENT:
                    postDelayed(new Thread(new ProfileDetailsTask(message.obj)), 50);
                    break;
            }
            super.handleMessage(message);
        }
    }
}
