/*
 * Runs the dial screen: a number field fed by dial pad keys, a call button, shortcuts for
 * voicemail, recent calls and SIM calling, and a strip that redials the last call. Each edit that
 * leaves at least 8 stripped characters in the field starts a contact search on a pooled thread.
 * The result comes back through MessageHandler, which drops stale results and posts a runnable
 * that shows the matched recipient and whether the call is secure or standard. Bus events
 * registered in onAttachContext reach handleUIEvent, become Message codes and are turned into UI
 * runnables by the same handler. placeCall redials or copies the last call when given no digits,
 * otherwise calls the selected search match if there is one, and otherwise resolves the raw
 * digits.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;

import app.common.util.AppPreferences;
import app.calls.sip.CallSession;
import app.data.manager.ContactManager;
import app.data.manager.CallRepository;
import app.core.base.feature.data.manager.SyncManager;
import app.data.manager.ConversationManager;
import app.data.manager.ResultCallback;
import app.contacts.model2.CallRecord;
import app.contacts.model2.ContactBean;
import app.contacts.model2.MobileNumber;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.MbnInfo3;
import app.events.EventBus;
import app.events.UiEventListener;
import app.chat.member.event.MemberEvent;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade.CallResult;
import com.dravenex.secureline.core.pt.voice.libraries.linphone.ConnectivityUtil;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener;
import com.dravenex.secureline.ui.view.dravenex.component.BadgedImageView;
import com.dravenex.secureline.ui.view.dravenex.component.DebouncedClickListener;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.component.dialpad.DialpadKeyLinearLayout;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTFABSubMenu;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTCallManuallyInputHintsDialog;
import com.dravenex.secureline.ui.view.dravenex.util.AvatarLoader;
import com.dravenex.secureline.ui.view.dravenex.util.BadgeManager;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.ContactEntry;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DialpadFragment extends FabProgressFragment
        implements View.OnClickListener,
        View.OnLongClickListener,
        DialpadKeyLinearLayout.OnKeyPressedListener,
        UiEventListener {

    /**
     * Log tag used by appendText when the number field is not bound yet.
     */
    public static final String TAG = "CTCallFragment";

    // Views
    View rootView = null;
    private SecureEditText dialpadInputField;
    private Button callButton;
    private ImageView backspaceButton;
    private TableLayout dialPadTable;
    private SecureTextView callType;
    private SecureTextView callRecipient;
    /**
     * Unlock icon shown only for STANDARD recipients, while secureCallLock is shown only for
     * SECURE ones; both are hidden for NONE.
     */
    private View secureCallUnlock;
    private View secureCallLock;
    private FrameLayout voicemailFrame;
    private FrameLayout recentFrame;
    private FrameLayout simCallFrame;
    private ImageView simCallIcon;
    /**
     * Badge on the voicemail shortcut, filled by refreshVoicemailBadge.
     */
    private BadgedImageView voicemailBadgedView;
    private BadgedImageView recentBadgedView;
    /**
     * Last-call strip; tapping it calls placeCall with an empty string, which redials or fills the
     * field from lastCallContact.
     */
    private View lastCallContainer;
    private ImageView lastCallFlag;
    private SecureTextView lastCallPhoneNumber;
    private ImageView networkQualityIcon;

    // Data
    private boolean userVisible = false;
    /**
     * Account id read from AppPreferences.getCachedTimestamp in initData and used for SIM flags,
     * link lookups and badges; several other paths re-read the preference each time instead.
     */
    private long currentAccountId;
    /**
     * Numbers handed to VoiceCallUtils.buildCallInfoList by each search; initData sets an empty
     * list first, then replaces it when fetchPhoneNumbers returns a non-null list.
     */
    @NonNull
    private ArrayList<String> contactNumbers;
    /**
     * Search match or last-call entry that placeCall will dial; null means the typed digits are
     * resolved directly. The text watcher drops it when the typed number no longer equals its
     * number.
     */
    @Nullable
    private ContactEntry selectedContact;
    /**
     * Cached pool that runs SearchRunnable and LoadLastCallRunnable off the UI thread; a new
     * thread is created only when no pooled one is idle, so several tasks can run at once.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Written by loadLastCallContact on a pooled thread and read on the handler's thread, hence
     * volatile; each write publishes a fully built entry.
     */
    private volatile ContactEntry lastCallContact;
    // contact name format.
    ContactsNameFormat nameFormat;
    /**
     * Codes carried in Message.arg1. handleUIEvent leaves 0 for unknown events and sends only
     * positive codes; MSG_SEARCH_RESULT comes only from SearchRunnable.
     */
    private final int MSG_SEARCH_RESULT = 1;
    private final int MSG_NAME_FORMAT_UPDATED = 2;
    private final int MSG_OUTGOING_CALL_INITIATED = 3;
    private final int MSG_INCOMING_CALL_INITIATED = 4;
    private final int MSG_INTERNET_CONNECTION_CHANGED = 5;
    private final int MSG_MISSED_CALLS_COUNT_UPDATED = 6;
    private final int MSG_VOICE_MAIL_COUNT_UPDATED = 7;
    private final int MSG_CORE_VOICE_STATUS_UPDATED = 8;
    private final int MSG_CALL_HINT_SELECTED = 9;
    private final int MSG_ADD_STANDARD_CONTACT = 10;
    private final int MSG_PROFILE_DETAILS_RECEIVED = 11;
    private final int MSG_PROFILE_UPDATE_MBN_SIM_CALLING = 12;
    private final int MSG_OUTGOING_SIM_CALL_INITIATED = 13;
    private final int MSG_CALL_FINISHED_PUSH = 14;
    /**
     * Bundle keys for a search message: the result list and the query it was run for, which the
     * handler compares with the field text.
     */
    private final String EXTRA_SEARCH_RESULT = "USERINFO_HANDLER_MESSAGE_EXTRA";
    private final String EXTRA_SEARCH_VALUE = "USERINFO_HANDLER_MESSAGE_SEARCH_VALUE_EXTRA";
    // Handling
    MessageHandler handler = new MessageHandler();
    // the three possible states the phone number entry can be in:
    // empty, standard or secure
    ContactEntry.SecurityLevel recipientState = ContactEntry.SecurityLevel.NONE;
    /**
     * Runs after each edit, including ones made by setText and by the formatting watcher. Worked
     * case: with 7 stripped characters the recipient display is reset and nothing is searched; the
     * 8th character starts a search. A selected contact whose number differs from the new text is
     * dropped first so its name is not shown while the new search runs.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String text = TextFormatUtils.stripPhoneChars(s.toString().trim());

            // have valid length, and is not same as currently selected
            if (text.length() >= 8) {
                // check if we should update selected contact
                if (selectedContact != null && !text.equals(selectedContact.getPhoneNumber())) {
                    updateCallState(null, ContactEntry.SecurityLevel.NONE);
                    selectedContact = null;
                }

                // Each qualifying edit queues its own search; results for an older query are
                // discarded in MessageHandler by comparing against the current field text.
                executor.execute(new SearchRunnable(text));
            }
            else {
                // too short: reset call state
                updateCallState(null, ContactEntry.SecurityLevel.NONE);
                selectedContact = null;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    /**
     * Formats the field text as a phone number as it is typed; onDestroyView removes it together
     * with textWatcher.
     */
    private PhoneNumberFormattingTextWatcher phoneNumberWatcher = new PhoneNumberFormattingTextWatcher();
    /**
     * Debounced handler for the call button, the shortcut frames, the last-call strip and the
     * recipient label. placeCall calls allowNextClick when it only fills the field, so the next
     * tap is accepted.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.recent_frame:
                    Intent intent = ScreenIntents.recentCallIntent(getActivity(), 0L);
                    startActivity(intent);
                    // Shows the new screen with a vertical appear animation and no exit animation
                    // for this activity.
                    getActivity().overridePendingTransition(R.anim.screen_vertical_appear, 0);
                    break;
                case R.id.sim_call_frame:
                    // The SIM call screen opens only when checkVoiceAvailable passes for the
                    // stored account id; otherwise the tap does nothing further here.
                    if (VoiceCallUtils.checkVoiceAvailable(currentAccountId, true, CTAppExtension.getAppContext())) {
                        Intent callIntent = ScreenIntents.callViaSimMbnIntent(getActivity());
                        startActivity(callIntent);
                        getActivity().overridePendingTransition(R.anim.screen_vertical_appear, 0);
                    }
                    break;
                case R.id.voicemail_frame:
                    onVoicemailClicked();
                    break;
                case R.id.lastCallContainer:
                    // An empty digit string makes placeCall use the last-call entry.
                    placeCall("");
                    break;
                case R.id.call_recipient:
                    // The tag holds a list only after showMultipleSuggestions; updateCallState
                    // resets it to null, so a single match or no match opens no dialog.
                    if (v.getTag() instanceof ArrayList) {
                        CTCallManuallyInputHintsDialog dialog = CTCallManuallyInputHintsDialog.newInstance((ArrayList) v.getTag());
                        CommonUtils.showDialogSafely(getActivity(), CTCallManuallyInputHintsDialog.TAG, dialog);
                    }
                    break;
                case R.id.call_btn:
                    // If nothing is left after stripping, placeCall receives an empty string and
                    // falls back to the last-call entry, just as the last-call strip does.
                    String number = dialpadInputField.getText().toString().trim();
                    number = TextFormatUtils.stripPhoneChars(number);
                    placeCall(number);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Refreshes both shortcut badges for the account id stored in initData.
     */
    private void refreshBadges() {
        refreshRecentBadge(currentAccountId);
        refreshVoicemailBadge(currentAccountId);
    }

    private void refreshRecentBadge(long currentId) {
        CallRepository callRepository = CallRepository.getInstance();
        // Sets the recent-calls badge to the count that fetchVoicemailCount reports for the given
        // id; a null count, or a badge view that is not bound yet, leaves the badge unchanged.
        callRepository.fetchVoicemailCount(currentId, new ResultCallback<Integer>() {
            @Override
            public void onResult(final Integer count) {
                if (count == null || recentBadgedView == null)
                    return;

                recentBadgedView.setBadgeValue(count);
            }
        });
    }

    private void refreshVoicemailBadge(long currentId) {
        CallRepository callRepository = CallRepository.getInstance();
        // Uses the count from fetchCallCount for the voicemail badge: any positive count shows an
        // asterisk rather than the number, and zero clears the badge.
        callRepository.fetchCallCount(currentId, count -> {
            if (count == null || voicemailBadgedView == null)
                return;

            if (count > 0)
                voicemailBadgedView.showBadgeAsterisk();
            else
                voicemailBadgedView.setBadgeValue(0);
        });
    }

    private void onVoicemailClicked() {
        CallResult result = CallResult.VOICE_SUCCESS;
        // On success the voicemail count stored for the current id is reset to 0 and the app-wide
        // badge count is refreshed; on failure the error for the returned result is shown.
        result = VoiceCallUtils.callVoiceMail(getActivity());
        if (result == CallResult.VOICE_SUCCESS) {
            getActivity().overridePendingTransition(R.anim.screen_vertical_appear, 0);

            // reset the stored voicemail count and refresh the badges
            long accountId = AppPreferences.getCachedTimestamp(getActivity());
            CallRepository.getInstance().updateVoicemailCount(accountId, 0);
            BadgeManager.refreshBadgeCount();
        }
        else
            VoiceCallUtils.showVoiceCallError(getActivity(), result);
    }

    /**
     * Looks up every view from the inflated layout and must run before setClickListeners or
     * anything else that touches the views. backspaceButton is cast to ImageButton, so the layout
     * must declare that id as one.
     */
    private void bindViews(View container) {
        rootView = container;
        dialpadInputField = rootView.findViewById(R.id.dialpad_input_field);
        callButton = rootView.findViewById(R.id.call_btn);
        backspaceButton = (ImageButton) rootView.findViewById(R.id.dialpad_backspace_button);
        dialPadTable = rootView.findViewById(R.id.include_dial_pad);
        callType = rootView.findViewById(R.id.call_type);
        callRecipient = rootView.findViewById(R.id.call_recipient);
        secureCallUnlock = rootView.findViewById(R.id.secure_call_unlock);
        secureCallLock = rootView.findViewById(R.id.secure_call_lock);
        voicemailFrame = rootView.findViewById(R.id.voicemail_frame);
        recentFrame = rootView.findViewById(R.id.recent_frame);
        simCallFrame = rootView.findViewById(R.id.sim_call_frame);
        simCallIcon = rootView.findViewById(R.id.sim_call_icon);
        voicemailBadgedView = rootView.findViewById(R.id.voicemail_badged_view);
        recentBadgedView = rootView.findViewById(R.id.recent_badged_view);
        lastCallContainer = rootView.findViewById(R.id.lastCallContainer);
        lastCallFlag = rootView.findViewById(R.id.lastCallFlag);
        lastCallPhoneNumber = rootView.findViewById(R.id.lastCallPhoneNumber);
        networkQualityIcon = rootView.findViewById(R.id.networkQualityIcon);
    }

    /**
     * Shows the recipient label, lock icons and call type for a security level. It returns early
     * when the level is unchanged, so a new label with the same level is not applied. Worked case:
     * going from STANDARD to SECURE shows the lock and the label, sets the secure text and colour
     * and switches the call button to the blue drawable.
     */
    private void updateCallState(String label, ContactEntry.SecurityLevel newSecurityState) {
        // don't run if state hasn't changed
        if (recipientState.ordinal() == newSecurityState.ordinal()) {
            return;
        }

        recipientState = newSecurityState;

        switch (newSecurityState) {
            case SECURE:
                secureCallLock.setVisibility(View.VISIBLE);
                secureCallUnlock.setVisibility(View.GONE);
                callRecipient.setVisibility(View.VISIBLE);
                callRecipient.setText(label);
                callType.setVisibility(View.VISIBLE);
                callType.setText(R.string.callSecure);
                callType.setTextColor(ContextCompat.getColor(getActivity(), R.color.dialpadSecureColor));
                callButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ct_blue_phone));
                break;
            case STANDARD:
                secureCallLock.setVisibility(View.GONE);
                secureCallUnlock.setVisibility(View.VISIBLE);
                callRecipient.setVisibility(View.VISIBLE);
                callRecipient.setText(label);
                callType.setVisibility(View.VISIBLE);
                callType.setText(R.string.callStandard);
                callType.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                callButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ct_green_phone));
                break;
            case NONE:
                secureCallLock.setVisibility(View.GONE);
                secureCallUnlock.setVisibility(View.GONE);
                callRecipient.setVisibility(View.INVISIBLE);
                callType.setVisibility(View.INVISIBLE);
                callButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ct_green_phone));
                break;
            default:
                break;
        }
        // Clears any suggestion list on each real state change; showMultipleSuggestions sets the
        // tag after calling this so its list survives.
        callRecipient.setTag(null);
    }

    /**
     * Shows the multiple-choice label built from the match count, for example for 3 matches, and
     * stores the list on the label so tapping it opens the hints dialog.
     */
    private void showMultipleSuggestions(int suggestionCount, ArrayList<ContactEntry> contacts, ContactEntry.SecurityLevel securityLevel) {
        updateCallState(getString(R.string.multiplyChoisesSuggestionDialpad, suggestionCount), securityLevel);
        callRecipient.setTag(contacts);
    }

    private void updateNetworkQuality() {
        // Skipped while the fragment is hidden or has no view; setUserVisibleHint and
        // onActivityCreated call it again when either changes.
        if (!userVisible || getView() == null)
            return;

        ConnectivityUtil.getNetworkQuality(getActivity(),
                true,
                new ConnectivityUtil.NetworkQualityCallback() {
                    @Override
                    public void onAvailable(final ConnectivityUtil.NetworkQuality networkQuality) {
                        // The callback can arrive before bindViews has set the icon, so a null
                        // icon is ignored.
                        if (networkQualityIcon == null)
                            return;

                        networkQualityIcon.setImageResource(networkQuality.getIcon());
                    }

                    @Override
                    public void onNotReachable() {
                        if (networkQualityIcon == null)
                            return;

                        networkQualityIcon.setImageResource(ConnectivityUtil.NetworkQuality.NO_CONNECTION.getIcon());
                    }
                }
        );
    }

    /**
     * While VoiceFacade is not running the call button turns gray and loses its click listener, so
     * taps do nothing. Once it runs, the button gets the green drawable and clickListener back.
     * RefreshButtonsRunnable calls this on each voice status event.
     */
    private void updateCallButton() {
        // stop if Voice facade is not running
        if (!VoiceFacade.getInstance().isRunning()) {
            callButton.setBackgroundResource(R.drawable.ct_gray_phone);
            callButton.setOnClickListener(null);
        } else {
            callButton.setBackgroundResource(R.drawable.ct_green_phone);
            callButton.setOnClickListener(clickListener);
        }
    }

    private void updateSimIcon() {
        ContactManager contactManager = ContactManager.getInstance();
        // fetchFlags answers through a callback; isAdded drops results that arrive after the
        // fragment is detached.
        contactManager.fetchFlags(currentAccountId, true, new ResultCallback<boolean[]>() {
            @Override
            public void onResult(@Nullable final boolean[] flags) {
                if (!isAdded())
                    return;

                // Only a true first flag makes the SIM frame clickable. Within that case the
                // second flag picks the plain or crossed-out icon when voice is available, and the
                // gray crossed-out icon is used otherwise. The gray icon is also used when the
                // first flag is false or the array is null.
                if (flags != null && flags[0]) {
                    simCallFrame.setOnClickListener(clickListener);
                    if (VoiceCallUtils.checkVoiceAvailable(currentAccountId, false, CTAppExtension.getAppContext()))
                    {
                        if (flags[1])
                            simCallIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sim_card_in_circle_icon));
                        else
                            simCallIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sim_card_in_circle_crossed_out_icon));
                    } else
                        simCallIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sim_card_in_circle_crossed_out_icon_gray));
                } else {
                    simCallFrame.setOnClickListener(null);
                    simCallIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sim_card_in_circle_crossed_out_icon_gray));
                }
            }
        });
    }

    /**
     * Loads the most recent call on a pooled thread, then posts the view update to handler so the
     * views are only touched on its thread.
     */
    @WorkerThread
    class LoadLastCallRunnable implements Runnable {

        @Override
        public void run() {
            loadLastCallContact();

            // update UI on UIThread
            handler.post(new RefreshLastCallRunnable());
        }
    }

    /**
     * Each call queues a fresh load; loads can overlap, and whichever finishes last sets
     * lastCallContact.
     */
    private void loadLastCall() {
        executor.execute(new LoadLastCallRunnable());
    }

    @UiThread
    class RefreshLastCallRunnable implements Runnable {

        @Override
        public void run() {
            // isAdded keeps a late load from touching views after detach.
            if (isAdded())
                updateLastCallView();
        }
    }

    private void updateLastCallView() {
        // Runs after each load on the handler's thread; a null entry hides the strip.
        if (lastCallContact != null) {
            lastCallContainer.setVisibility(View.VISIBLE);

            // An entry with member id -1 and no standard id (null or -1) shows the conference name
            // when it has a conference id, and the formatted number otherwise. Any other entry shows
            // its name in the saved name order.
            if (lastCallContact.getMemberId() == -1 && (lastCallContact.getStandardId() == null || lastCallContact.getStandardId() == -1))
                if (lastCallContact.hasConferenceId())
                    lastCallPhoneNumber.setText(lastCallContact.getConferenceSubject());
                else
                    lastCallPhoneNumber.setText(TextFormatUtils.formatPhoneNumber(lastCallContact.getPhoneNumber()));
            else if (nameFormat.equals(ContactsNameFormat.FIRST_LAST))
                lastCallPhoneNumber.setText(lastCallContact.getDisplayName());
            else
                lastCallPhoneNumber.setText(lastCallContact.getDisplayNameAlt());

            // loadLastCallContact sets a country code only for participant calls that have a phone
            // number, so the flag is hidden for conference and bare-number calls.
            if (!TextUtils.isEmpty(lastCallContact.getCountryCode())) {
                lastCallFlag.setVisibility(View.VISIBLE);
                if (isAdded())
                    lastCallFlag.setImageBitmap(AvatarLoader.loadAvatar(getActivity(), lastCallContact.getCountryCode()));
            } else {
                lastCallFlag.setVisibility(View.GONE);
            }
        } else {
            lastCallContact = null;
            lastCallContainer.setVisibility(View.GONE);
        }
    }

    @UiThread
    class RefreshNameFormatRunnable implements Runnable {

        @Override
        public void run() {
            // Reloads the saved name format; later searches and last-call refreshes use it, while
            // labels already on screen keep the old format.
            if (isAdded())
                nameFormat = ContactsNameFormat.loadSaved(getActivity());
        }
    }

    @UiThread
    class ShowSuggestionsRunnable implements Runnable {
        /**
         * contacts is set only by the list constructor; a null list means a single match that is
         * shown by name.
         */
        ArrayList<ContactEntry> contacts;
        String name;
        ContactEntry.SecurityLevel securityLevel;

        ShowSuggestionsRunnable(String name, ContactEntry.SecurityLevel securityLevel) {
            this.name = name;
            this.securityLevel = securityLevel;
        }

        ShowSuggestionsRunnable(ArrayList<ContactEntry> contacts, ContactEntry.SecurityLevel securityLevel) {
            this.contacts = contacts;
            this.securityLevel = securityLevel;
        }

        @Override
        public void run() {
            // only run if Fragment is attached to Activity
            if (isAdded()) {
                if (contacts == null) {
                    updateCallState(name, securityLevel);
                } else {
                    showMultipleSuggestions(contacts.size(), contacts, securityLevel);
                }
            }
        }
    }

    /**
     * Re-reads the account id from preferences rather than using currentAccountId, and refreshes
     * only the voicemail badge.
     */
    class VoicemailBadgeRunnable implements Runnable {

        @Override
        public void run() {
            if (!isAdded())
                return;

            long currentId = AppPreferences.getCachedTimestamp(getActivity());
            refreshVoicemailBadge(currentId);
        }
    }

    /**
     * Refreshes the recent-calls badge for the id currently stored in preferences.
     */
    class RecentBadgeRunnable implements Runnable {

        @Override
        public void run() {
            long currentId = AppPreferences.getCachedTimestamp(getActivity());
            refreshRecentBadge(currentId);
        }
    }

    /**
     * Passes internet connection events to updateNetworkQuality, which makes its own visibility
     * check.
     */
    class NetworkQualityRunnable implements Runnable {

        @Override
        public void run() {
            updateNetworkQuality();
        }
    }

    class SimIconRunnable implements Runnable {

        @Override
        public void run() {
            if (isAdded())
                updateSimIcon();
        }
    }

    /**
     * Updates the SIM icon only when the received item is an MbnInfo3 whose current member id
     * equals this fragment's account id; other items are ignored.
     */
    class ProfileUpdateRunnable implements Runnable {
        Object item;

        ProfileUpdateRunnable(Object item) {
            this.item = item;
        }

        @Override
        public void run() {
            if (item instanceof MbnInfo3) {
                MbnInfo3 mbnInfo = (MbnInfo3) item;

                if (mbnInfo.getCurrentMemberId() == currentAccountId) {
                    updateSimIcon();
                }
            }
        }
    }

    /**
     * Reloads the last call when lastCallContact.matchesNumber accepts the added contact's number,
     * so the strip is rebuilt from the repository.
     */
    class ContactUpdateRunnable implements Runnable {

        Object item;

        ContactUpdateRunnable(Object item) {
            this.item = item;
        }

        @Override
        public void run() {
            if (item instanceof ContactInfo) {
                ContactInfo contact = (ContactInfo) item;
                // Copies the volatile field once so the null check and the match use the same
                // entry.
                ContactEntry lastCallContact = DialpadFragment.this.lastCallContact;
                if (lastCallContact != null && lastCallContact.matchesNumber(contact.getPhoneNumber())) {
                    //last call contact was updated, need to update it
                    loadLastCall();
                }
            }
        }
    }

    /**
     * Clears the field, which also resets the recipient through the text watcher, then resets the
     * call state explicitly and reloads the last call for the strip.
     */
    @UiThread
    class ResetDialpadRunnable implements Runnable {

        @Override
        public void run() {
            if (isAdded()) {
                dialpadInputField.setText("");
                updateCallState(null, ContactEntry.SecurityLevel.NONE);

                // also refresh last call record
                loadLastCall();
            }
        }
    }

    /**
     * Re-evaluates the call button and the SIM icon after a voice status change.
     */
    class RefreshButtonsRunnable implements Runnable {

        @Override
        public void run() {
            updateCallButton();
            updateSimIcon();
        }
    }

    /**
     * Runs for a hint picked in the suggestions dialog. The picked entry becomes selectedContact,
     * and with a non-empty number placeCall skips the last-call branch and dials it through
     * callWithUserInfo.
     */
    class SelectContactRunnable implements Runnable {

        ContactEntry selectedContact;

        SelectContactRunnable(ContactEntry selectedContact) {
            this.selectedContact = selectedContact;
        }

        @Override
        public void run() {
            DialpadFragment.this.selectedContact = selectedContact;
            placeCall(selectedContact.getPhoneNumber());
        }
    }

    /**
     * Runs one search off the UI thread and sends the result list with its query to handler.
     * contactNumbers is read here while the fetch started by initData may still replace it.
     */
    @WorkerThread
    class SearchRunnable implements Runnable {

        String query;

        SearchRunnable(String query) {
            this.query = query;
        }

        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            msg.arg1 = MSG_SEARCH_RESULT;
            Bundle bundle = new Bundle();
            long currentId = AppPreferences.getCachedTimestamp(getActivity());
            bundle.putSerializable(EXTRA_SEARCH_RESULT,
                    VoiceCallUtils.buildCallInfoList(currentId, query, false, contactNumbers));
            bundle.putString(EXTRA_SEARCH_VALUE, query);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Created with the no-argument Handler constructor at field initialisation, so it runs on the
     * Looper of the thread that constructed the fragment. Every code except MSG_SEARCH_RESULT
     * becomes a runnable posted back to this handler, so that work runs on a later pass of the
     * same queue.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // Worked case: a search for 12345678 returns after a 9th digit was typed; the stripped
            // text 123456789 differs, so the result is discarded and selectedContact is cleared,
            // and the newer search sets it instead.
            if (msg.arg1 == MSG_SEARCH_RESULT) {
                Bundle bundle = msg.getData();

                String searchedQuery = bundle.getString(EXTRA_SEARCH_VALUE);

                // ignore results for a number that has changed since the search started
                if (!TextFormatUtils.stripPhoneChars(dialpadInputField.getText().toString().trim()).equals(searchedQuery)) {
                    selectedContact = null;
                    return;
                }

                // Unchecked cast of the list that SearchRunnable stored from buildCallInfoList.
                ArrayList<ContactEntry> foundContacts = (ArrayList<ContactEntry>) bundle.getSerializable(EXTRA_SEARCH_RESULT);
                int suggestionCount = 0;

                // With no results, selectedContact stays as the text watcher left it: null, or an
                // entry whose number already equals the typed text, which is shown again below.
                if (foundContacts != null && !foundContacts.isEmpty()) {
                    suggestionCount = foundContacts.size();

                    // copy the last call's caller id number onto entries with the same phone number
                    for (ContactEntry entry : foundContacts) {
                        if (lastCallContact != null && lastCallContact.getPhoneNumber() != null && entry.getPhoneNumber() != null && lastCallContact.getPhoneNumber().equals(entry.getPhoneNumber()))
                            entry.setCallerIdNumber(lastCallContact.getCallerIdNumber());
                    }

                    // set first contact as the currently selected contact
                    selectedContact = foundContacts.get(0);
                }

                // update UI from view
                if (selectedContact != null) {
                    // pass contact list if more than one option, otherwise pass current contact
                    // (display name or its alternate depending on user preference)
                    if (suggestionCount > 1) {
                        // A count above 1 only comes from a non-empty result list, so
                        // foundContacts is non-null here.
                        post(DialpadFragment.this.new ShowSuggestionsRunnable(foundContacts, selectedContact.getSecurityLevel()));
                    } else if (nameFormat.equals(ContactsNameFormat.FIRST_LAST)) {
                        post(DialpadFragment.this.new ShowSuggestionsRunnable(selectedContact.getDisplayName(), selectedContact.getSecurityLevel()));
                    } else {
                        post(DialpadFragment.this.new ShowSuggestionsRunnable(selectedContact.getDisplayNameAlt(), selectedContact.getSecurityLevel()));
                    }
                }
            } else if (msg.arg1 == MSG_NAME_FORMAT_UPDATED) {
                post(new RefreshNameFormatRunnable());
            } else if (msg.arg1 == MSG_OUTGOING_CALL_INITIATED) {
                post(new ResetDialpadRunnable());
            } else if (msg.arg1 == MSG_INCOMING_CALL_INITIATED) {
                post(new ResetDialpadRunnable());
            } else if (msg.arg1 == MSG_INTERNET_CONNECTION_CHANGED) {
                post(new NetworkQualityRunnable());
            } else if (msg.arg1 == MSG_MISSED_CALLS_COUNT_UPDATED) {
                post(new RecentBadgeRunnable());
            } else if (msg.arg1 == MSG_VOICE_MAIL_COUNT_UPDATED) {
                post(new VoicemailBadgeRunnable());
            } else if (msg.arg1 == MSG_CORE_VOICE_STATUS_UPDATED) {
                post(new RefreshButtonsRunnable());
            } else if (msg.arg1 == MSG_CALL_HINT_SELECTED) {
                post(new SelectContactRunnable((ContactEntry) msg.obj));
            } else if (msg.arg1 == MSG_PROFILE_DETAILS_RECEIVED) {
                post(new ProfileUpdateRunnable(msg.obj));
            } else if (msg.arg1 == MSG_ADD_STANDARD_CONTACT) {
                post(new ContactUpdateRunnable(msg.obj));
            } else if (msg.arg1 == MSG_PROFILE_UPDATE_MBN_SIM_CALLING) {
                post(new SimIconRunnable());
            } else if (msg.arg1 == MSG_OUTGOING_SIM_CALL_INITIATED) {
                post(new ResetDialpadRunnable());
            } else if (msg.arg1 == MSG_CALL_FINISHED_PUSH) {
                post(new ResetDialpadRunnable());
            }

            // Default Handler processing still runs after dispatch.
            super.handleMessage(msg);
        }
    }

    // place call with @param digits to some recipient.
    // If @param digits is empty, then last recipient is called instead.
    private void placeCall(@NonNull String digits) {
        CallResult result = CallResult.VOICE_SUCCESS;
        String sipUserName;

        // No phone number: check last dialed call
        if (digits.isEmpty()) {
            // Without a last call there is nothing to redial, and the method returns without
            // showing an error.
            if (lastCallContact == null) {
                return;
            }

            selectedContact = lastCallContact;
            // With a phone number and a member id that is neither the voicemail nor the unknown
            // caller's, the last number is only copied into the field. Otherwise the last-call
            // entry is called directly below.
            if (selectedContact.getMemberId() != VoiceCallUtils.VOICEMAIL_CONTACT_KEY && selectedContact.getMemberId() != VoiceCallUtils.UNKNOWN_CALLER_KEY && !TextUtils.isEmpty(lastCallContact.getPhoneNumber())) {
                // The last number is copied into the field, which starts a search through the text
                // watcher; the user has to tap call again to dial it.
                dialpadInputField.setText("");
                dialpadInputField.setText(lastCallContact.getPhoneNumber());
                moveCursorToEnd();
                // Lets the debounced listener accept the next tap right away so the follow-up call
                // tap is not swallowed.
                clickListener.allowNextClick();
                return;
            }
        }

        // Read fresh from preferences here, while the link lookup below uses currentAccountId.
        long currentId = AppPreferences.getCachedTimestamp(getActivity());

        // a contact is selected: call it
        if (selectedContact != null) {
            // The caller id is the preferred number for the current id; callWithUserInfo dials the
            // selected entry.
            sipUserName = ContactManager.getInstance().getPreferredNumber(currentId, false);
            result = VoiceCallUtils.callWithUserInfo(currentId, selectedContact, sipUserName);
        }
        // no contact selected: resolve the dialed number
        else {
            VoiceCallListener voiceCallListener = new VoiceCallListener();
            VoiceCallListener.CallUserData callData = voiceCallListener.new CallUserData();
            callData.createMethod = "makeCall";
            String displayNumber = VoiceCallUtils.resolveDisplayNumber(currentId, digits);

            Long rowId;
            // A link id found for the resolved number means a known contact row, so the call goes
            // through callWithUserInfo with an entry built from that row id.
            if ((rowId = ContactManager.getInstance().findLinkId(currentAccountId, displayNumber, false)) != null) {
                sipUserName = ContactManager.getInstance().getPreferredNumber(currentId, false);
                ContactEntry userInfo = VoiceCallUtils.buildCallInfo(displayNumber, true, null, rowId, null);
                result = VoiceCallUtils.callWithUserInfo(currentId, userInfo, sipUserName);
            } else {
                // Otherwise the raw call is described by CallUserData, defaulting to a non-secure
                // call that does not come from the contact list.
                callData.phoneNumber = displayNumber;
                callData.isFromContactList = false;
                callData.isSecure = false;
                callData.isGuid = false;

                String callerIdNumber = ContactManager.getInstance().getPreferredNumber(currentId, false);

                // number carries a conference id prefix
                if (CallSession.isDraveNexPrefix(displayNumber)) {
                    callData.isSecure = true;
                    callData.conferenceId = Long.parseLong(CallSession.stripPrefix(displayNumber));

                    // flag conferences whose current member is not this account
                    if (currentId != ConversationManager.getInstance().getCurrentMember(callData.conferenceId).getCurrentMemberId()) {
                        callData.flagReserved = true;
                    }
                }
                // The preferred caller id number, the resolved display number and CallUserData go
                // to callWithExtension.
                result = VoiceCallUtils.callWithExtension(currentId, callerIdNumber, displayNumber, callData);
            }
        }

        // A failure from whichever branch ran is shown once here.
        if (result != CallResult.VOICE_SUCCESS) {
            VoiceCallUtils.showVoiceCallError(getActivity(), result);
        }
    }

    /**
     * Places the cursor after the last character so new digits follow the copied number.
     */
    private void moveCursorToEnd() {
        int length = dialpadInputField.getText().length();
        if (length >= 0) {
            dialpadInputField.setSelection(length);
        }
    }

    /**
     * Runs on a pooled thread: takes the first record returned by getCallsPaged for the stored id
     * and builds a fresh entry from it.
     */
    private void loadLastCallContact() {
        CallRepository callRepository = CallRepository.getInstance();
        ArrayList<CallRecord> lastCalls = callRepository.getCallsPaged(AppPreferences.getCachedTimestamp(getActivity()), null, 1, false);

        if (lastCalls != null && !lastCalls.isEmpty()) {
            boolean contactFound = false;
            CallRecord lastCall = lastCalls.get(0);
            ContactEntry lastCallContact = new ContactEntry();

            // A record takes one of three shapes. With participants, the first participant
            // supplies names and ids, and the call's secure flag picks SECURE or STANDARD. A
            // conference call without participants gets its subject and id. Any other record keeps
            // only the number, with security NONE.
            if (lastCall.getParticipants() != null && !lastCall.getParticipants().isEmpty()) {
                ContactBean first = lastCall.getParticipants().get(0);
                lastCallContact.setDisplayName(first.getDisplayName());
                lastCallContact.setDisplayNameAlt(first.getDisplayNameAltValue());
                lastCallContact.setMemberId(first.getMemberId());
                lastCallContact.setStandardId(first.getStandardId());
                lastCallContact.setGlobalId(first.getGlobalId());
                lastCallContact.setPhoneNumber(lastCall.getPhoneNumber());
                lastCallContact.setSecurityLevel(lastCall.isSecure() ? ContactEntry.SecurityLevel.SECURE : ContactEntry.SecurityLevel.STANDARD);

                if (lastCallContact.getPhoneNumber() != null) {
                    // Routes are looked up for the participant's member id and compared with the
                    // call's number by exact string equality.
                    ArrayList<MobileNumber> routes = ContactManager.getInstance().getRoutes(first.getMemberId());

                    // take the country of the matching number, else fall back to the participant's location
                    if (routes != null && !routes.isEmpty()) {
                        for (MobileNumber phone : routes) {
                            if (phone.getMbn().equals(lastCallContact.getPhoneNumber())) {
                                int countryId = phone.getCountryId();
                                String countryCode = phone.getCountryCode();

                                // An empty country code on the matching route is replaced by
                                // AvatarLoader.getDefaultLabel for its country id.
                                if (TextUtils.isEmpty(countryCode)) {
                                    countryCode = AvatarLoader.getDefaultLabel(countryId);
                                }

                                lastCallContact.setCountryId(countryId);
                                lastCallContact.setCountryCode(countryCode);
                                contactFound = true;
                                break;
                            }
                        }
                    }

                    if (!contactFound) {
                        lastCallContact.setCountryId(first.getLocationId());
                        lastCallContact.setCountryCode(AvatarLoader.getDefaultLabel(first.getLocationId()));
                    }
                }
            } else if (lastCall.isConferenceCall()) {
                lastCallContact.setConferenceSubject(lastCall.getConferenceSubject());
                lastCallContact.setConferenceId(lastCall.getConferenceId());
            } else {
                lastCallContact.setPhoneNumber(lastCall.getPhoneNumber());
                lastCallContact.setSecurityLevel(ContactEntry.SecurityLevel.NONE);
            }
            // Set in every branch so that search results with the same phone number can copy this
            // caller id number in MessageHandler.
            lastCallContact.setCallerIdNumber(lastCall.getTargetMbn());
            // Published only once the entry is complete, so readers on the handler's thread never
            // see a partial one.
            DialpadFragment.this.lastCallContact = lastCallContact;
        } else {
            // With no calls the field is cleared, which hides the strip on the next refresh.
            lastCallContact = null;
        }
    }

    /**
     * Loads per-account state. It runs from onCreateView and again on each member id change,
     * restarting the last-call load, badges and the contact number fetch for the new id.
     */
    private void initData() {
        currentAccountId = AppPreferences.getCachedTimestamp(getActivity());
        loadLastCall();
        refreshBadges();

        // asynchronously load contact list
        contactNumbers = new ArrayList<>();
        SyncManager contactRepository = SyncManager.getInstance();
        contactRepository.fetchPhoneNumbers(currentAccountId, numbers -> {
            if (numbers != null)
                contactNumbers = numbers;
        });

        updateCallButton();
        updateSimIcon();
    }

    public static final DialpadFragment newInstance(String param2) {
        return new DialpadFragment();
    }

    /**
     * Backspace uses this fragment for click and long click; the other controls go through the
     * debounced listener.
     */
    private void setClickListeners() {
        backspaceButton.setOnClickListener(this);
        backspaceButton.setOnLongClickListener(this);
        callButton.setOnClickListener(clickListener);
        voicemailFrame.setOnClickListener(clickListener);
        recentFrame.setOnClickListener(clickListener);
        lastCallContainer.setOnClickListener(clickListener);
        callRecipient.setOnClickListener(clickListener);
    }

    /**
     * Listener method registered on each dial key in onResume. Only the value "0" is handled here:
     * it inserts "+" at the cursor, or at the end when the field has no selection.
     */
    @Override
    public void onDialpadKeyPressed(String value) {
        if (value.equals("0")) {
            int cursorPosition = dialpadInputField.getSelectionStart();
            if (cursorPosition >= 0) {
                dialpadInputField.getText().insert(cursorPosition, "+");
            } else {
                dialpadInputField.append("+");
            }
        }
    }

    /**
     * A member id change reloads all per-account data; other member events are ignored.
     */
    @Override
    public void handle(MemberEvent event) {
        switch (event) {
            case MEMBER_ID_CHANGED:
                initData();
                break;

            default:
                break;
        }
    }

    /**
     * Append value to the end of the phone number field.
     */
    public void appendText(String s, String fieldName) {
        // Inserts at the end of the text regardless of where the cursor is, unlike
        // insertDigitAtCursor.
        EditText field = dialpadInputField;
        // The field stays null until onCreateView has run.
        if (field == null) {
            Logger.logDebug(TAG, LogSection.Voice,
                    "Can't seem to find a address field in appendDigit");
        } else {
            int length = field.length();
            field.getEditableText().insert(length, s);
        }
    }

    @Override
    public void insertDigitAtCursor(String character) {
        // A negative selection start means the field has no cursor, and then no DTMF tone is sent
        // and no digit inserted. Otherwise the tone is sent before the digit goes in at the
        // cursor.
        int cursorPosition = dialpadInputField.getSelectionStart();
        if (cursorPosition >= 0) {
            ManagerHub.getInstance().getVoiceFacade().sendDtmf(character);
            dialpadInputField.getText().insert(cursorPosition, character);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view exists by now, so the network icon can be filled if the fragment is visible.
        updateNetworkQuality();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialpad_backspace_button) {
            // Sends a delete key-down to the field so it deletes the way a keyboard delete key
            // would.
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL);
            dialpadInputField.dispatchKeyEvent(event);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ct_dial_screen, container,
                false);
        bindViews(view);
        dialpadInputField.addTextChangedListener(textWatcher);
        dialpadInputField.addTextChangedListener(phoneNumberWatcher);
        setClickListeners();
        setupFab(view, R.drawable.call_icon_transparent, CTFABSubMenu.SubMenuType.CALL);
        CommonUtils.setupReadOnlyInput(dialpadInputField);

        // The name format is needed by the search handler and the last-call view, so it is loaded
        // before initData starts either one.
        nameFormat = ContactsNameFormat.loadSaved(getActivity());

        // When ensureSecureLaunch fails, the view is returned without loading data, badges or
        // button state.
        if (!ensureSecureLaunch())
            return view;
        initData();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the watchers before onDetach nulls the fields that hold them.
        dialpadInputField.removeTextChangedListener(textWatcher);
        dialpadInputField.removeTextChangedListener(phoneNumberWatcher);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the same thirteen listeners that onAttachContext adds.
        EventBus.getInstance().removeListener("EVENT_CONTACT_LIST_PREFERENCES_UPDATED_NAME_FORMAT", this);
        EventBus.getInstance().removeListener("EVENT_OUTGOING_CALL_INITIATED", this);
        EventBus.getInstance().removeListener("EVENT_INCOMING_CALL_INITIATED", this);
        EventBus.getInstance().removeListener("EVENT_INTERNET_CONNECTION_CHANGED", this);
        EventBus.getInstance().removeListener("EVENT_MISSED_CALLS_COUNT_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_VOICE_MAIL_MESSAGES_COUNT_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_CORE_VOICE_STATUS_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_CALL_HINT_SELECTED", this);
        EventBus.getInstance().removeListener("EVENT_ADD_STANDARD_CONTACT", this);
        EventBus.getInstance().removeListener("EVENT_PROFILE_DETAILS_RECEIVED", this);
        EventBus.getInstance().removeListener("EVENT_PROFILE_UPDATE_MBN_SIM_CALLING", this);
        EventBus.getInstance().removeListener("EVENT_OUTGOING_SIM_CALL_INITIATED", this);
        EventBus.getInstance().removeListener("EVENT_CALL_FINISHED_PUSH", this);

        textWatcher = null;
        phoneNumberWatcher = null;
        clickListener = null;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press so the backspace click does not also run; the
        // field is cleared and the recipient display is reset.
        if (v.getId() == R.id.dialpad_backspace_button) {
            dialpadInputField.setText("");

            updateCallState(null, ContactEntry.SecurityLevel.NONE);

            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Expects every child of the dial pad table to be a TableRow whose first child is a
        // LinearLayout holding the keys; any other layout throws ClassCastException here and in
        // onResume.
        int rowCount = dialPadTable.getChildCount();

        for (int i = 0; i < rowCount; i++) {
            TableRow row = (TableRow) dialPadTable.getChildAt(i);
            LinearLayout container = (LinearLayout) row.getChildAt(0);

            int linearLayoutCount = container.getChildCount();

            for (int j = 0; j < linearLayoutCount; j++) {
                View child = container.getChildAt(j);

                // Stops any key repeat still running when the screen leaves the foreground.
                if (child instanceof DialpadKeyLinearLayout) {
                    ((DialpadKeyLinearLayout) child).stopRepeat();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        int rowCount = dialPadTable.getChildCount();

        for (int i = 0; i < rowCount; i++) {
            TableRow row = (TableRow) dialPadTable.getChildAt(i);
            LinearLayout container = (LinearLayout) row.getChildAt(0);

            int linearLayoutCount = container.getChildCount();

            for (int j = 0; j < linearLayoutCount; j++) {
                View child = container.getChildAt(j);

                // Registers this fragment as the listener of each key every time the screen
                // resumes.
                if (child instanceof DialpadKeyLinearLayout) {
                    ((DialpadKeyLinearLayout) child).setOnKeyPressedListener(this);
                }
            }
        }
    }

    @Override
    public void handleUIEvent(String event, Object item) {
        // Maps bus event names to handler codes, moving the work to handler's thread whatever
        // thread delivers the event. Only the name format, hint, contact and profile-details
        // events carry their item in msg.obj. arg1 stays 0 for an unknown name, and such events
        // are dropped.
        Message msg = handler.obtainMessage();
        msg.arg1 = 0;

        switch (event) {
            case "EVENT_CONTACT_LIST_PREFERENCES_UPDATED_NAME_FORMAT":
                msg.arg1 = MSG_NAME_FORMAT_UPDATED;
                msg.obj = item;
                break;
            case "EVENT_OUTGOING_CALL_INITIATED":
                msg.arg1 = MSG_OUTGOING_CALL_INITIATED;
                break;
            case "EVENT_INCOMING_CALL_INITIATED":
                msg.arg1 = MSG_INCOMING_CALL_INITIATED;
                break;
            case "EVENT_CALL_FINISHED_PUSH":
                msg.arg1 = MSG_CALL_FINISHED_PUSH;
                break;
            case "EVENT_OUTGOING_SIM_CALL_INITIATED":
                msg.arg1 = MSG_OUTGOING_SIM_CALL_INITIATED;
                break;
            case "EVENT_INTERNET_CONNECTION_CHANGED":
                msg.arg1 = MSG_INTERNET_CONNECTION_CHANGED;
                break;
            case "EVENT_MISSED_CALLS_COUNT_UPDATED":
                msg.arg1 = MSG_MISSED_CALLS_COUNT_UPDATED;
                break;
            case "EVENT_VOICE_MAIL_MESSAGES_COUNT_UPDATED":
                msg.arg1 = MSG_VOICE_MAIL_COUNT_UPDATED;
                break;
            case "EVENT_CORE_VOICE_STATUS_UPDATED":
                msg.arg1 = MSG_CORE_VOICE_STATUS_UPDATED;
                break;
            case "EVENT_CALL_HINT_SELECTED":
                msg.arg1 = MSG_CALL_HINT_SELECTED;
                msg.obj = item;
                break;
            case "EVENT_ADD_STANDARD_CONTACT":
                msg.arg1 = MSG_ADD_STANDARD_CONTACT;
                msg.obj = item;
                break;
            case "EVENT_PROFILE_DETAILS_RECEIVED":
                msg.arg1 = MSG_PROFILE_DETAILS_RECEIVED;
                msg.obj = item;
                break;
            case "EVENT_PROFILE_UPDATE_MBN_SIM_CALLING":
                msg.arg1 = MSG_PROFILE_UPDATE_MBN_SIM_CALLING;
                break;
            default:
                break;
        }

        if (msg.arg1 > 0) {
            handler.sendMessage(msg);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stores visibility before calling updateNetworkQuality, which does nothing unless
        // userVisible is true.
        super.setUserVisibleHint(isVisibleToUser);

        userVisible = isVisibleToUser;
        updateNetworkQuality();
    }

    @Override
    protected void onAttachContext(Context context) {
        // Registered on attach and removed in onDetach, so events keep arriving between
        // onDestroyView and onDetach.
        super.onAttachContext(context);
        EventBus.getInstance().addListener("EVENT_CONTACT_LIST_PREFERENCES_UPDATED_NAME_FORMAT", this);
        EventBus.getInstance().addListener("EVENT_OUTGOING_CALL_INITIATED", this);
        EventBus.getInstance().addListener("EVENT_INCOMING_CALL_INITIATED", this);
        EventBus.getInstance().addListener("EVENT_INTERNET_CONNECTION_CHANGED", this);
        EventBus.getInstance().addListener("EVENT_MISSED_CALLS_COUNT_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_VOICE_MAIL_MESSAGES_COUNT_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_CORE_VOICE_STATUS_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_CALL_HINT_SELECTED", this);
        EventBus.getInstance().addListener("EVENT_ADD_STANDARD_CONTACT", this);
        EventBus.getInstance().addListener("EVENT_PROFILE_DETAILS_RECEIVED", this);
        EventBus.getInstance().addListener("EVENT_PROFILE_UPDATE_MBN_SIM_CALLING", this);
        EventBus.getInstance().addListener("EVENT_OUTGOING_SIM_CALL_INITIATED", this);
        EventBus.getInstance().addListener("EVENT_CALL_FINISHED_PUSH", this);
    }
}
