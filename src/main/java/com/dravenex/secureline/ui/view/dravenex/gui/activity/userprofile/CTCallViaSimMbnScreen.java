/*
 * Shows the mobile numbers of one member that can use SIM calling, each with a toggle and a
 * SIM-number button, and sends SIM-calling changes for them. A toggle click checks the network,
 * the SIM, active calls and phone-state permission, and may first ask the user for the SIM phone
 * number through a dialog; it then builds an update request and hands it to TaskDispatcher.
 * Results come back as bus events, which are turned into handler messages and then into short
 * delayed tasks that reload the list, show a failure toast or open a validation dialog. The
 * changeInProgress flag and pendingSimRecord carry state between the click, the dialog callbacks
 * and those tasks, so that only one change runs at a time. Listeners are registered in onCreate
 * and removed in onDestroy.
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.calls.sip.CallSession;
import app.calls.sip.SipAccount;
import app.chat.request.UpdateMbnSimCallingRequest;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.contacts.model2.LogSection;
import app.contacts.model2.MobileNumber;
import app.contacts.model3.MbnType;
import app.contacts.model3.RoutingMode;
import app.contacts.model3.ServiceType;
import app.data.manager.ContactManager;
import app.data.manager.ResultCallback;
import app.events.EventBus;
import app.events.UiEventListener;
import app.log.Logger;
import app.messaging.tasks.SyncResult;
import app.messaging.tasks.TaskDispatcher;
import device.identity.DeviceUtils;
import device.identity.SimInfo;

import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.ui.controller.manager.events.AccountEventBus;
import com.dravenex.secureline.ui.controller.manager.events.ProfileEventHandler;
import com.dravenex.secureline.ui.view.dravenex.component.ToggleButtonRelativeLayout;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTSelectSimNumberDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTSimNumberValidationDialog;
import com.dravenex.secureline.ui.view.dravenex.util.AvatarLoader;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class CTCallViaSimMbnScreen extends BaseAnimatedActivity implements UiEventListener,
        CTSelectSimNumberDialog.SimNumberListener {
    private static final String TAG = CTCallViaSimMbnScreen.class.getSimpleName();

    /**
     * Message codes are carried in Message.arg1; every code is above zero because arg1 == 0 means
     * the event was not recognized and no message is sent.
     */
    private static final int MSG_PROVISION_SUCCESS = 1;
    private static final int MSG_PROVISION_FAILURE = 2;
    private static final int MSG_RANDOM_SEED = 3;
    private static final int MSG_ACCOUNT_FAILURE = 4;

    private ImageButton backButton;
    private ViewGroup simContainer;
    private ProgressBar progressBar;
    private SecureTextView noItemsText;
    private View helpButton;

    private long memberId;
    /**
     * Set by provisionSimCalling and cleared by the success, failure and cancel paths; while it is
     * set, onClick turns away further toggle and SIM-button clicks with a toast.
     */
    private boolean changeInProgress;
    /**
     * Number whose change waits for the SIM-number dialog; onNumberSelected reads it, and it is
     * reset to null after use, on cancel and on success.
     */
    private MobileNumber pendingSimRecord;

    /**
     * Created lazily by ensureSimSlotHelper and then reused for every later dialog and slot check.
     */
    private SimInfo simSlotHelper;
    /**
     * Created together with the activity, so with the no-argument Handler constructor it is bound
     * to the looper of the thread that built the activity, and its tasks run there.
     */
    MbnMessageHandler messageHandler = new MbnMessageHandler();

    private void bindViews() {
        backButton = findViewById(R.id.backButton);
        simContainer = findViewById(R.id.voiceMbnsContainer);
        progressBar = findViewById(R.id.initializeProgressBar);
        noItemsText = findViewById(R.id.noItemsToDisplayBackText);
        helpButton = findViewById(R.id.helpButton);
    }

    /**
     * Both checks must pass before a SIM-calling change may start: the device must report a SIM
     * and CallSession must count zero calls. Each failure shows its own toast and returns false.
     */
    private boolean canChangeSimCalling() {
        if (!DeviceUtils.hasSim(this)) {
            Toast t = Toast.makeText(this, R.string.simNotAvailable, Toast.LENGTH_SHORT);
            t.show();
            return false;
        }
        if (CallSession.countCalls() != 0) {
            Toast t = Toast.makeText(this, R.string.changeMbnVoiceCallInProgress, Toast.LENGTH_SHORT);
            t.show();
            return false;
        }

        return true;
    }

    /**
     * A null list leaves the current views unchanged. Otherwise the container is rebuilt from
     * scratch, which also removes any progress spinners shown by showProgressOnItem.
     */
    private void showSimCallingItems(ArrayList<MobileNumber> items) {
        if (items == null) {
            return;
        }

        items = CommonUtils.sortContactsByStatus(items);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        simContainer.removeAllViews();

        boolean noMbns = true;
        // A number is kept only if its type is not the MessagingOnly ordinal and its route is
        // NORMAL or SIM_CALLING. Because addSimCallingItem inserts at index 0, the sorted order is
        // reversed on screen: sorted A, B, C shows as C, B, A.
        for (MobileNumber number : items) {
            if(
                    number.getType() != MbnType.MessagingOnly.ordinal() &&
                            (number.getRouteType().equals(RoutingMode.NORMAL) || number.getRouteType().equals(RoutingMode.SIM_CALLING))) {
                addSimCallingItem(number, inflater, simContainer);
                noMbns = false;
            }
        }
        // The empty text appears only when no number passed the filter, including when the list
        // itself is empty.
        noItemsText.setVisibility(noMbns ? View.VISIBLE : View.GONE);
    }

    /**
     * The MobileNumber is stored as the tag on the toggle, the item container and the SIM button;
     * the click handlers and showProgressOnItem read it back from there.
     */
    private void addSimCallingItem(MobileNumber mbn, LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.call_via_sim_screen_item, null);
        View container = view.findViewById(R.id.mbnSimCallingItemContainer);
        ImageView countryFlag = view.findViewById(R.id.mbnCountryFlag);
        View primaryMbnFlag = view.findViewById(R.id.mbnPrimaryFlag);
        TextView textView = view.findViewById(R.id.mbnNumber);
        ToggleButtonRelativeLayout toggle = view.findViewById(R.id.callViaSimToggle);
        ImageView simNumberButton = view.findViewById(R.id.simPhoneNumberButton);

        toggle.setTag(mbn);
        container.setTag(mbn);
        simNumberButton.setTag(mbn);

        textView.setText(TextFormatUtils.formatPhoneNumber(mbn.getMbn()));

        // primary MBN
        boolean primaryFlagVisible = mbn.isPrimary() && mbn.getPrimaryType() != ServiceType.Messaging.ordinal();
        primaryMbnFlag.setVisibility(primaryFlagVisible ? View.VISIBLE : View.INVISIBLE);

        countryFlag.setImageBitmap(AvatarLoader.loadAvatar(this, mbn.getCountryCode()));

        // A disabled number gets no click listener and a disabled toggle, so it can never start a
        // change; its number text is drawn in red.
        if (!mbn.isDisabled()) {
            toggle.setTag(mbn);
            toggle.setOnClickListener(this);
        } else {
            toggle.setToggleEnabled(false);
            textView.setTextColor(ContextCompat.getColor(this, R.color.holo_red_dark));
        }

        // The toggle starts on only for SIM_CALLING routes. The SIM button is clickable only when
        // the route is SIM_CALLING and the number is not disabled, so a NORMAL route or a disabled
        // number gets the gray icon and no listener.
        toggle.setTurnedOn(mbn.getRouteType().equals(RoutingMode.SIM_CALLING));
        setSimButtonEnabled(simNumberButton, 
                !mbn.getRouteType().equals(RoutingMode.SIM_CALLING) || mbn.isDisabled() ? false : true);

        viewGroup.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns false without creating the helper if the permission call reports it is not yet
     * granted, or if SimInfo construction throws SecurityException. In both cases the caller drops
     * the click and the user must try again.
     */
    private boolean ensureSimSlotHelper() {
        if (null == simSlotHelper) {
            if (!PermissionHelper.requestPhoneStatePermission(this, 0)) {
                return false;
            }

            try {
                simSlotHelper = new SimInfo(this);
            }
            catch (SecurityException e) {
                Logger.debug(TAG, "SecurityException to analyze sim slots:" + e.getMessage());
                return false;
            }
        }
        return true;
    }
    
    /**
     * Fetches the routes asynchronously. The callback does nothing once the activity is finishing;
     * a null result shows the empty text instead of the list.
     */
    private void loadSimCallingItems() {
        ContactManager.getInstance().fetchRoutes(
                memberId,
                new ResultCallback<ArrayList<MobileNumber>>() {
                    @Override
                    public void onResult(
                            @Nullable ArrayList<MobileNumber> result) {
                        if (!isFinishing()) {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            if (result != null)
                                showSimCallingItems(result);
                            else
                                noItemsText.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * The toggle's turned-on state is read before handleClick flips it. So "not turned on" means
     * the user is enabling SIM calling, and enable = !isTurnedOn() is true on that path.
     */
    private void onToggleClicked(View view) {
        ToggleButtonRelativeLayout theToggle = (ToggleButtonRelativeLayout) view;

        // Enabling needs a SIM number. The dialog is shown when none is stored, or when the slot
        // helper has data but no slot holds the stored number (index -1). If the helper is not
        // valid, the stored number is used without asking.
        if(!theToggle.isTurnedOn()) {
            if (!canChangeSimCalling()) {
                return;
            }

            if (!ensureSimSlotHelper()) {
                return;
            }

            boolean needPhoneDialog = false;
            MobileNumber record = (MobileNumber) view.getTag();
            if ((null == record.getSimPhoneNumber()) || record.getSimPhoneNumber().isEmpty()) {
                needPhoneDialog = true;

                Logger.debug(TAG, "simPhoneNumber. Previous SIM phone number is NULL or Empty. Display SIM input dialog.");
            }
            else if (!simSlotHelper.isValid()) {
                Logger.debug(TAG, "simPhoneNumber. SimSlotHelper didn't retrieve any phone number. Previous SIM phone number exists and validated. Skip displaying SIM phone number dialog.");
            }
            else if (-1 == simSlotHelper.getSlotIndexForNumber(record.getSimPhoneNumber())) {
                needPhoneDialog = true;
                
                Logger.debug(TAG, "simPhoneNumber. Previous SIM phone number is not in slot. Or current SIM data wasn't received from device as well.");
            }

            if (needPhoneDialog) {
                pendingSimRecord = record;
                CTSelectSimNumberDialog dialog = CTSelectSimNumberDialog.newInstance(memberId, simSlotHelper, record.getSimPhoneNumber());
                CommonUtils.showDialogSafely(this, CTSelectSimNumberDialog.TAG, dialog);

                Logger.debug(TAG, "simPhoneNumber. Force Setting up SIM number dialog is displayed.");
            }
            else {
                provisionSimCalling((MobileNumber) view.getTag(),
                                    !theToggle.isTurnedOn(),
                                    record.getSimPhoneNumber());
                Logger.debug(TAG, "simPhoneNumber. Previous SIM number satisfies conditions. Setting up it as SIM number for Sim Calling.");

            }
        }
        else {
            // Disabling needs no SIM number, so null is passed and provisionSimCalling treats the
            // number as changed.
            provisionSimCalling((MobileNumber) view.getTag(),
                                !theToggle.isTurnedOn(),
                                null);
        }

        // Runs after a dialog is shown as well as after a request is sent, so the toggle looks
        // switched while the dialog is open. onCancelled reloads the list to restore the real
        // state. The early returns above skip this, leaving the toggle unchanged.
        theToggle.handleClick(theToggle);
    }

    /**
     * Opens the SIM-number dialog for a number that is already in SIM-calling mode, seeded with
     * its stored number; onNumberSelected then sends an enable request with the chosen number.
     */
    private void onSimNumberButtonClicked(View view) {
        if (!ensureSimSlotHelper()) {
            return;
        }

        MobileNumber record = (MobileNumber) view.getTag();
        pendingSimRecord = record;

        CTSelectSimNumberDialog dialog = CTSelectSimNumberDialog.newInstance(memberId, simSlotHelper, record.getSimPhoneNumber());
        CommonUtils.showDialogSafely(this, CTSelectSimNumberDialog.TAG, dialog);

        Logger.debug(TAG, "simPhoneNumber. Force Setting up SIM number dialog is displayed.");
    }

    /**
     * Builds a new popup on each help click. Being outside-touchable and focusable, it closes when
     * the user touches outside it.
     */
    private PopupWindow createHintPopup(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.ct_hint_popup, null);
        PopupWindow newPopup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        newPopup.setOutsideTouchable(true);
        newPopup.setFocusable(true);
        TextView infoView = popupView.findViewById(R.id.text1);
        infoView.setText(getString(R.string.changeMbnSimCallingHint));
        return newPopup;
    }

    /**
     * Shows the in-progress indicator only on the item whose tagged MobileNumber has the given
     * mbnId. It stays visible until the list is rebuilt.
     */
    private void showProgressOnItem(long mbnId) {
        int childCount = simContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = simContainer.getChildAt(i);
            View container = childView
                    .findViewById(R.id.mbnSimCallingItemContainer);
            if (container != null) {
                MobileNumber mobileNumber = (MobileNumber) container.getTag();
                if (mobileNumber.getMbnId() == mbnId) {
                    container.findViewById(R.id.itemInProgress).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void onProvisioningSuccess() {
        loadSimCallingItems();
        changeInProgress = false;
        pendingSimRecord = null;
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
    }

    /**
     * The same event array is used to add and to remove listeners, so registration and removal
     * stay symmetric. Account failures come through AccountEventBus, separately from the profile
     * events.
     */
    private void registerEvents(boolean register) {
        String events[] = new String[] {
                "EVENT_PROFILE_UPDATE_MBN_SIM_CALLING",
                "EVENT_PROFILE_UPDATE_MBN_SIM_CALLING_FAILURE",
                "EVENT_PROFILE_UPDATE_MBN_SIM_CALLING_RANDOM_SEED"
        };

        if (register) {
            EventBus.getInstance().addListeners(events, this);
            AccountEventBus.getInstance().addListener("EVENT_ACCOUNT_FAILURE", this);
        } else {
            EventBus.getInstance().removeListeners(events, this);
            AccountEventBus.getInstance().removeListener("EVENT_ACCOUNT_FAILURE", this);
        }
    }

    /**
     * Sets changeInProgress and shows the item spinner before the request is dispatched, so a
     * second click is blocked at once. The flag is cleared only when a result event arrives or the
     * dialog is cancelled.
     */
    private void provisionSimCalling(MobileNumber mbn,
                                     boolean enable,
                                     @Nullable String simPhoneNumber) {
        changeInProgress = true;
        showProgressOnItem(mbn.getMbnId());

        // determine if this is a change or not
        String origSimPhoneNumber = null != mbn ? mbn.getSimPhoneNumber() : null;
        // The number counts as changed on any disable, when either number is null or empty, or
        // when the two differ. Example: stored "111", selected "111" with enable gives false;
        // stored "111", selected "222" gives true; any disable gives true.
        boolean simNumberChanged = (!enable || null == origSimPhoneNumber || origSimPhoneNumber.isEmpty() ||
                null == simPhoneNumber || simPhoneNumber.isEmpty() || !origSimPhoneNumber.equals(simPhoneNumber));

        UpdateMbnSimCallingRequest mbnSimCallingRequest = new UpdateMbnSimCallingRequest();
        mbnSimCallingRequest.setMemberId(memberId);
        mbnSimCallingRequest.setMbnId(mbn.getMbnId());
        mbnSimCallingRequest.setSimCalling(enable);
        mbnSimCallingRequest.setPayload(
                new ProfileEventHandler.SimCallingInfo(
                            simNumberChanged,
                            mbn.getMbnId(),
                            mbn.getMbn(),
                            simPhoneNumber,
                            ""));

        // for SIP account re-register on sim change
        if (enable && simNumberChanged) {
            SipAccount sipAccount = SipAccount.findByMemberId(memberId);
            if (null != sipAccount) {
                sipAccount.setMessageType(1);
            }
        }

        TaskDispatcher.getInstance().updateMbnSimCalling(this, mbnSimCallingRequest);
    }

    private void setSimButtonEnabled(ImageView button, boolean enable) {
        if (enable) {
            button.setOnClickListener(this);
            button.setImageResource(R.drawable.sim_card_in_circle_icon);
        }
        else {
            button.setOnClickListener(null);
            button.setImageResource(R.drawable.sim_card_in_circle_icon_gray);
        }
    }

    @Override
    public void onNumberSelected(String simPhoneNumber) {
        Logger.debug(TAG, "simPhoneNumber. Sim Phone number provided by the user in dialog. Switch MBN and send API request.");
        
        provisionSimCalling(pendingSimRecord,
                            true,
                            simPhoneNumber);
        pendingSimRecord = null;
    }

    @Override
    public void onCancelled() {
        Logger.debug(TAG, "simPhoneNumber. Sim Phone number dialog was cancelled. States are reset to previous.");
        loadSimCallingItems();
        changeInProgress = false;
        pendingSimRecord = null;
    }

    @Override
    public void onResponse(String eventId, Object key, Object data) throws Exception {
        Message msg = messageHandler.obtainMessage();
        msg.arg1 = 0;

        if (eventId.equalsIgnoreCase("EVENT_ACCOUNT_FAILURE")) {
            msg.arg1 = MSG_ACCOUNT_FAILURE;
            msg.obj = data;
        }

        if (msg.arg1 > 0) {
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Returns at once if the activity is finishing, so no reload starts on a closing screen.
     */
    class ProvisioningSuccessTask implements Runnable {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }

            Logger.logInfo(TAG, LogSection.Voice, "MBN SIM Provisioning Success");
            CTCallViaSimMbnScreen.this.onProvisioningSuccess();
            changeInProgress = false;

        }

    }

    /**
     * Shows a failure toast through the application context, then reloads the list so toggles and
     * spinners match the stored state, and clears the in-progress flag.
     */
    class ProvisioningFailureTask implements Runnable {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }

            Logger.logError(TAG, LogSection.Voice, "MBN SIM Provisioning Failed");
            Toast.makeText(CTAppExtension.getAppContext(),
                    R.string.changeMbnSimCallingFailure, Toast.LENGTH_SHORT).show();
            CTCallViaSimMbnScreen.this.loadSimCallingItems();
            changeInProgress = false;
        }

    }
    
    /**
     * The payload is the event data passed through msg.obj; a null payload is logged and ignored.
     */
    class SimNumberValidationTask implements Runnable {
        Object payload;

        SimNumberValidationTask(Object _payload) {
            payload = _payload;
        }

        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }

            if (payload == null) {
                Logger.logError(TAG, LogSection.Voice, "ProfileUpdateMbnSimCallingRandomSeed: data is null");
                return;
            }

            // The stored route is looked up by member id and the event's iccid. The validation
            // dialog, given the event's priority, is shown when that route has no stored SIM
            // number or when the stored number differs from the event's msisdn.
            ProfileEventHandler.SimCallingInfo simInfo = (ProfileEventHandler.SimCallingInfo) payload;
            Logger.logDebug(TAG, LogSection.Voice, "Random Seed Received");

            // check validation
            MobileNumber record = ContactManager.getInstance().getRouteByKey(memberId, simInfo.iccid);
            String origSimPhoneNumber = null != record ? record.getSimPhoneNumber() : null;
            if ((null == origSimPhoneNumber) || origSimPhoneNumber.isEmpty()) {
                // no SIM number stored for this MBN
                CTSimNumberValidationDialog dialog = CTSimNumberValidationDialog.newInstance(simInfo.priority);
                CommonUtils.showDialogSafely(CTCallViaSimMbnScreen.this,
                                             CTSimNumberValidationDialog.TAG,
                                             dialog);

                Logger.debug(TAG, "simPhoneNumberValidation(2). Displayed Validation dialog.");
            }
            else if (!origSimPhoneNumber.equals(simInfo.msisdn)) {
                // different number
                CTSimNumberValidationDialog dialog = CTSimNumberValidationDialog.newInstance(simInfo.priority);
                CommonUtils.showDialogSafely(CTCallViaSimMbnScreen.this,
                        CTSimNumberValidationDialog.TAG,
                        dialog);

                Logger.debug(TAG, "simPhoneNumberValidation(1). Displayed Validation dialog.");
            }
            else {
                // match number, check IMSI next
                if (null == simInfo.imsi || simInfo.imsi.isEmpty()) {
                }
            }
        }

    }

    /**
     * Each known code is turned into a task posted 50 ms later on this handler's looper; a message
     * with any other arg1 only reaches the base handler. Success goes to ProvisioningSuccessTask,
     * provisioning and account failures both go to ProvisioningFailureTask, and the random seed
     * goes to SimNumberValidationTask.
     */
    public class MbnMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == MSG_PROVISION_SUCCESS) {
                postDelayed(new Thread(new ProvisioningSuccessTask()), 50);
            } else if (msg.arg1 == MSG_PROVISION_FAILURE) {
                postDelayed(new Thread(new ProvisioningFailureTask()), 50);
            } else if (msg.arg1 == MSG_RANDOM_SEED) {
                postDelayed(new Thread(new SimNumberValidationTask(msg.obj)), 50);
            } else if (msg.arg1 == MSG_ACCOUNT_FAILURE) {
                postDelayed(new Thread(new ProvisioningFailureTask()), 50);
            }

            super.handleMessage(msg);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.screen_vertical_disappear);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.backButton:
                finish();
                overridePendingTransition(0, R.anim.screen_vertical_disappear);
                break;

            // The toggle path checks the network first and reports a missing connection through
            // checkSyncResult. Only then is the in-progress guard checked.
            case R.id.callViaSimToggle:
                 if(!NetworkUtil.isNetworkAvailable(this)) {
                    checkSyncResult(SyncResult.NO_INTERNET_CONNECTION);
                    return;
                }

                if(changeInProgress) {
                    // another change in progress
                    Toast t = Toast.makeText(this, R.string.changeMbnSimCallingInProgress, Toast.LENGTH_SHORT);
                    t.show();
                    break;
                }

                onToggleClicked(view);
                break;
                
            // The SIM button skips the network check but needs the same SIM and no-active-call
            // conditions as enabling from the toggle.
            case R.id.simPhoneNumberButton:
                if(changeInProgress) {
                    // another change in progress
                    Toast t = Toast.makeText(this, R.string.changeMbnSimCallingInProgress, Toast.LENGTH_SHORT);
                    t.show();
                    break;
                }

                if (canChangeSimCalling()) {
                    onSimNumberButtonClicked(view);
                }
                break;

            case R.id.helpButton:
                PopupWindow hintPopup = createHintPopup(view.getContext());
                hintPopup.showAsDropDown(view);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.ct_call_via_sim_mbn_activity);

        bindViews();
        bindListeners();

        // The list cannot be loaded until this value is read, because loadSimCallingItems and
        // every request use memberId.
        memberId = AppPreferences.getCachedTimestamp(this);
        loadSimCallingItems();

        registerEvents(true);
    }

    @Override
    public void onDestroy() {

        // The listeners are removed after super.onDestroy, so events arriving in between can still
        // queue messages; the tasks check isFinishing before doing anything.
        super.onDestroy();

        registerEvents(false);
    }

    @Override
    public void handleUIEvent(String eventId, Object data) {

        Message msg = messageHandler.obtainMessage();
        msg.arg1 = 0;

        switch (eventId) {
            case "EVENT_PROFILE_UPDATE_MBN_SIM_CALLING" :
                msg.arg1 = MSG_PROVISION_SUCCESS;
                msg.obj = data;
                break;

            case "EVENT_PROFILE_UPDATE_MBN_SIM_CALLING_FAILURE" :
                msg.arg1 = MSG_PROVISION_FAILURE;
                msg.obj = data;
                break;

            case "EVENT_PROFILE_UPDATE_MBN_SIM_CALLING_RANDOM_SEED" :
                msg.arg1 = MSG_RANDOM_SEED;
                msg.obj = data;
                break;
        }

        if (msg.arg1 > 0) {
            messageHandler.sendMessage(msg);
        }
    }
}
