/*
 * Runs the home dashboard. It shows a header with the current member's name, organization,
 * presence, avatar and logo, plus two mirrored columns of group, message, call, contact and
 * settings buttons, of which only one column is visible at a time. Bus events come in through
 * handleUIEvent and onResponse, which turn each event name into a positive code in Message.arg1.
 * MessageHandler maps that code to a small Runnable task and posts it 50 ms later on the main
 * thread, where the task updates views or badges. onCreate builds the views only when
 * ensureLaunched passes. onStart starts a sync once per static syncStarted cycle and starts voice,
 * onResume refreshes badges and presence, and onDestroy removes every listener that was
 * registered.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.chat.request.ChangePresenceStatusRequest;
import b.a.a.a.a.f.enums.PresenceStatus;
import app.calls.sip.CallSession;
import app.common.util.AppPreferences;
import app.conversation2.ConversationsListModel;
import app.contacts.model2.CallRecord;
import app.contacts.model2.Conversation;
import app.contacts.model2.LogSection;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.ContactRecord;
import app.contacts.model3.MbnInfo3;
import app.chat.member.model.Domain;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.MessageRepository;
import app.data.manager.CallRepository;
import app.data.manager.ResultCallback;
import app.events.EventBus;
import app.events.UiEventListener;
import app.group.GroupListResponse;
import app.log.Logger;
import app.member.ApiResponse;
import app.member.MemberPresence;
import app.member.model.AvatarInfo;
import app.messaging.tasks.SyncManager;
import app.messaging.tasks.TaskDispatcher;
import app.tests.vcard.TaskExecutor;
import app.update.AppUpdateManager;
import app.update.UpdateCallback;
import app.update.UpdateProgressListener;
import app.auth.policy.SecurePolicyStateFactory;
import device.identity.DeviceUtils;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.executive.service.EmptyService;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.events.AccountEventBus;
import com.dravenex.secureline.ui.view.dravenex.component.BadgedImageView;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.CTAddStandardContactActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.contacts_selector.ContactsSelectorActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.domain.CTAvailableActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTAddStandardContactDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTPickCallDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTPickContactDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTPickGroupDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTPickMessageDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTQuickLinksDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.LongPressAction;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.RecentCallsFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.newmessage.BaseContactsFragment;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.BadgeManager;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.DateTimeUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.ToastUtils;
import com.dravenex.secureline.ui.view.dravenex.util.UserSettings;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.MainAppManager;
import com.dravenex.sl2_bb.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Dashboard screen with quick links to calls, messages, contacts, groups and settings.
 */
public class CTDashboardActivity extends ScreenActivity implements UiEventListener, CTQuickLinksDialog.QuickLinkListener,
        View.OnLongClickListener, CTAddStandardContactDialog.ContactDialogListener {
    /**
     * Codes passed in Message.arg1 from handleUIEvent and onResponse to MessageHandler. Each must
     * be positive, because both senders drop a message whose arg1 is still 0. Each code also needs
     * its own branch in handleMessage, or it only reaches the debug log there.
     */
    private static final int MSG_SYNC_MESSAGES_ID = 1;
    private static final int MSG_SYNC_COMPLETE_ID = 2;
    private static final int MSG_CONTACT_LIST_RECEIVED = 3;
    private static final int MSG_CONTACT_LIST_RECEIVED_FAILURE = 4;
    private static final int MSG_CONVERSATION_LIST_RECEIVED = 5;
    private static final int MSG_MEMBER_ID_SWITCHED = 6;
    private static final int MSG_GROUP_LIST_RECEIVED = 7;
    private static final int MSG_PROFILE_AVATAR_UPDATE = 8;
    private static final int MSG_UPDATE_LOGO = 9;
    private static final int MSG_INITIATE_LOGOUT = 10;
    private static final int MSG_MEMBER_STATUS_UPDATED = 12;
    private static final int MSG_PRESENCE_STATUS_CHANGED = 13;
    private static final int MSG_PROFILE_RECEIVED = 14;
    private static final int MSG_THEMES_CHANGED = 15;
    private static final int MSG_SYNC_HISTORY_BEGIN = 16;
    private static final int MSG_MISSED_CALLS_UPDATED = 17;
    private static final int MSG_VOICE_MAIL_UPDATED = 18;
    private static final int MSG_CORE_VOICE_STATUS_UPDATED = 19;
    private static final int MSG_CONTACT_LIST_UPDATED = 20;
    private static final int MSG_DASHBOARD_MENU_ORIENTATION_CHANGED = 21;
    private static final int MSG_DASHBOARD_OPEN_AVAILABLE_SCREEN = 22;
    private static final int MSG_ADD_STANDARD_CONTACT = 23;
    private static final int MSG_STANDARD_CONTACT_ALREADY_EXIST = 24;
    private static final int MSG_ADD_STANDARD_CONTACT_FAILURE = 25;
    private static final int MSG_CALL_UPDATED = 26;
    private static final int MSG_CALL_DISCONNECTED = 27;
    private static final int MSG_PROFILE_DETAILS_RECEIVED = 28;
    private static final int MSG_CONVERSATION_REMOVED = 29;
    private static final int MSG_MESSAGE_LIST_REFRESHED_CURR_MEMBER = 30;
    private static final int MSG_MESSAGE_LIST_REFRESHED_NOT_CURR_MEMBER = 31;
    private static final String TAG = CTDashboardActivity.class.getSimpleName();
    private static final int MSG_SYNC_MESSAGES = 3;
    /**
     * Static, so it survives from one dashboard instance to the next. onStart starts a sync only
     * while it is false and then sets it. LogoutTask and resetSyncStarted clear it, so a recreated
     * or reopened dashboard does not sync again until one of them has run.
     */
    private static boolean syncStarted = false;
    /** The dashboard on screen, for closeDashboard; cleared when it is destroyed. */
    private static WeakReference<CTDashboardActivity> current = new WeakReference<>(null);
    /**
     * Created only when onStart runs a full sync, and non-cancelable. SyncCompleteTask dismisses
     * it when the sync finishes, and onDestroy dismisses it if the activity goes away first.
     */
    ProgressDialog syncProgressDialog;
    /**
     * Only one of the two columns is VISIBLE at a time (see updateIconSide). The other is
     * INVISIBLE, so badge code checks button visibility to decide which copy to update.
     */
    private RelativeLayout leftIconsContainer;
    private RelativeLayout rightIconsContainer;
    /**
     * Every action has one button in each column. Click, long-click, icon and enabled-state code
     * treats each left/right pair the same way.
     */
    private BadgedImageView rightGroupButton;
    private BadgedImageView rightMessageButton;
    private BadgedImageView rightPhoneButton;
    private BadgedImageView rightContactsButton;
    private BadgedImageView rightSettingsButton;
    private BadgedImageView leftGroupButton;
    private BadgedImageView leftMessageButton;
    private BadgedImageView leftPhoneButton;
    private BadgedImageView leftContactsButton;
    private BadgedImageView leftSettingsButton;
    private ImageButton switchDomainButton;
    private ImageView userAvatar;
    private ImageView companyLogo;
    private SecureTextView userNameText;
    private SecureTextView subDomainText;
    private SecureTextView callInProgressBanner;
    private SecureTextView switchDomainBadge;
    private LinearLayout presenceStatusLayout;
    private ImageView statusIcon;
    private SecureTextView statusText;
    private FrameLayout homeContainer;
    private RelativeLayout domainsButton;
    private FrameLayout plusButton;
    private SecureTextView appVersionText;
    /**
     * Created at the end of onCreate only when the launch check passes, so it stays null
     * otherwise. Every use therefore checks for null first.
     */
    @Nullable
    private AppUpdateManager appUpdateManager;
    /**
     * Progress snackbar, created lazily by the first progress callback and then reused, so later
     * progress only rewrites its text.
     */
    @Nullable
    private Snackbar updateSnackbar;
    private ArrayList<ContentValues> pendingContentValues;
    /**
     * Presence code last drawn in the header. updatePresenceStatusView understands 0 to 3.
     */
    private int presenceStatus;
    /**
     * Set only by loadUserProfile, and read only to build the text for presence code 3.
     */
    private long lastSeen;
    /**
     * Rebuilt on each plus press. The field holds the newest popup so its row handlers and
     * onDestroy can dismiss it.
     */
    private PopupWindow quickLinksPopup;
    /**
     * Created during construction of the activity, on the main thread, so this Handler posts to
     * the main looper and the tasks it runs may touch views.
     */
    private MessageHandler messageHandler = new MessageHandler();
    /**
     * Starts true so the first onResume loads all badges. UnreadBadgesTask and BadgeCountsTask set
     * it again when they fire while the activity is not resumed, which defers their refresh to the
     * next onResume.
     */
    private boolean shouldRefreshOnResume = true;
    /**
     * The two inputs to the switch-domain badge, which shows while either is true. Both are
     * written from the asynchronous callbacks in refreshSwitchDomainBadge.
     */
    private boolean hasBadgeCount = false;
    private boolean hasCallCount = false;
    /**
     * Both start true. updateGroupButtons and updateCallsEnabled overwrite them, and
     * showQuickLinksPopup reads them to gray out and disable the matching rows.
     */
    private boolean groupsEnabled = true;
    private boolean callsEnabled = true;

    /**
     * Started for a result: when CTAvailableActivity returns RESULT_OK, onActivityResult continues
     * to the domain screen. Passing 0, 0 to overridePendingTransition turns off the transition
     * animation.
     */
    private void openAvailableDomains() {
        Intent intent = ScreenIntents.availableDomainIntent(this);
        startActivityForResult(intent, CTAvailableActivity.REQUEST_CODE_AVAILABLE);
        overridePendingTransition(0, 0);
    }

    private void openDomainScreen() {
        startActivity(ScreenIntents.domainIntent(this));
        overridePendingTransition(0, 0);
    }

    /**
     * Builds a new popup on each call from the quick-links layout. Each of the five rows holds an
     * icon and a label, looked up by the same ids inside that row's container. The call and group
     * rows get gray icons, inactive text color and no click listener when callsEnabled or
     * groupsEnabled is false, so tapping them does nothing. Every active row opens its screen and
     * then dismisses the popup.
     */
    private void showQuickLinksPopup(final View anchor) {
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.quick_links_popup_window, null);
        quickLinksPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent background drawable (color 0) is set along with outside-touchable,
        // so the popup can react to taps outside itself and close.
        quickLinksPopup.setBackgroundDrawable(new ColorDrawable(0));
        quickLinksPopup.setOutsideTouchable(true);
        View callContainer = popupView.findViewById(R.id.callContainer);
        ImageView accountCallIcon = callContainer.findViewById(com.solmetro.gd.R.id.icon);
        accountCallIcon.setImageResource(callsEnabled ? R.drawable.round_icon_phone : R.drawable.round_gray_icon_phone);
        SecureTextView accountCallTextView = callContainer.findViewById(R.id.optionText);
        accountCallTextView.setText(R.string.call);
        View messageContainer = popupView.findViewById(R.id.messageContainer);
        ImageView accountMessageIcon = messageContainer.findViewById(com.solmetro.gd.R.id.icon);
        accountMessageIcon.setImageResource(R.drawable.chat_gray_icon);
        SecureTextView accountMessageTextView = messageContainer.findViewById(R.id.optionText);
        accountMessageTextView.setText(R.string.message);
        View contactContainer = popupView.findViewById(R.id.contactContainer);
        ImageView accountContactIcon = contactContainer.findViewById(com.solmetro.gd.R.id.icon);
        accountContactIcon.setImageResource(R.drawable.round_icon_contact);
        SecureTextView accountContactTextView = contactContainer.findViewById(R.id.optionText);
        accountContactTextView.setText(R.string.contact);
        View groupContainer = popupView.findViewById(R.id.groupContainer);
        ImageView accountGroupIcon = groupContainer.findViewById(com.solmetro.gd.R.id.icon);
        accountGroupIcon.setImageResource(groupsEnabled ? R.drawable.round_icon_group : R.drawable.round_gray_icon_group);
        SecureTextView accountGroupTextView = groupContainer.findViewById(R.id.optionText);
        accountGroupTextView.setText(R.string.group);
        View settingsContainer = popupView.findViewById(R.id.settingsContainer);
        ImageView accountSettingsIcon = settingsContainer.findViewById(com.solmetro.gd.R.id.icon);
        accountSettingsIcon.setImageResource(R.drawable.round_icon_settings);
        SecureTextView accountSettingsTextView = settingsContainer.findViewById(R.id.optionText);
        accountSettingsTextView.setText(R.string.settings);
        if (callsEnabled) {
            callContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCallsTab();
                    quickLinksPopup.dismiss();
                }
            });
        } else {
            accountCallTextView.setTextColor(ContextCompat.getColor(this, R.color.textInactiveColor));
        }
        messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewMessageScreen();
                quickLinksPopup.dismiss();
            }
        });
        contactContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContactsTab();
                quickLinksPopup.dismiss();
            }
        });
        if (groupsEnabled) {
            groupContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openContactsSelector();
                    quickLinksPopup.dismiss();
                }
            });
        } else {
            accountGroupTextView.setTextColor(ContextCompat.getColor(this, R.color.textInactiveColor));
        }
        settingsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettingsTab();
                quickLinksPopup.dismiss();
            }
        });
        // Appears just below the anchor that was passed in, which onClick gives as the plus
        // button.
        quickLinksPopup.showAsDropDown(anchor);
    }

    /**
     * An indefinite snackbar that stays until dismissed. Its restart action only asks the update
     * manager to stop monitoring. The null check is there because the manager can be absent.
     */
    private void showUpdateDownloadedSnackbar() {
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.rootLayout), R.string.appUpdateDownloaded, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.restart, view -> {
            if (appUpdateManager != null) {
                appUpdateManager.stopMonitoring();
            }
        });
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.mainBlueColor));
        snackbar.show();
    }

    /**
     * The update action starts a flexible update with the info from the check. It is skipped when
     * the manager is absent or the activity is already finishing, so no update flow starts against
     * a closing screen.
     */
    private void showUpdateAvailableSnackbar(@NonNull final AppUpdateInfo info) {
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.rootLayout), R.string.appUpdateAvailable, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.update, view -> {
            if (appUpdateManager != null && !isFinishing()) {
                appUpdateManager.startFlexibleUpdate(this, info);
            }
        });
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.mainBlueColor));
        snackbar.show();
    }

    /**
     * Handles clicks on the shared clickable area according to the view's tag. A String tag names
     * an action, a Conversation tag opens that conversation, and a CallRecord tag places a call
     * from that record. Any other tag does nothing, and so do the NEW_MESSAGE_TAG and
     * CONTACT_REQUESTS_TAG strings.
     */
    private void handleClickTag(Object tag) {
        if (tag instanceof String) {
            switch ((String) tag) {
                case "DIAL_PAD_TAG":
                    openCallsTab();
                    break;

                case "NEW_MESSAGE_TAG":
                    break;

                case "MESSAGE_LIST_TAG":
                    openMessagesTab();
                    break;

                case "CALL_A_CONTACT_TAG":
                    startActivity(ScreenIntents.newMessageOrCallIntent(this, BaseContactsFragment.ContactTarget.CALL, null));
                    overridePendingTransition(R.anim.screen_vertical_appear, 0);
                    break;

                case "CONTACT_LIST_TAG":
                    openContactsTab();
                    break;

                case "CONTACT_REQUESTS_TAG":
                    break;

                case "ADD_CONTACT_TAG":
                    // The add-contact dialog opens only when the loaded policy reports fingerprint
                    // as enabled. Otherwise a long toast says access was denied, and nothing else
                    // happens.
                    if (!SecurePolicyStateFactory.getInstance().loadPolicy().isFingerprintEnabled()) {
                        // deny access
                        Toast.makeText(getApplicationContext(), R.string.accessDeniedByAdmin, Toast.LENGTH_LONG).show();
                    } else {
                        // A blank record with id -1 is handed to the dialog as the device contact
                        // to create.
                        ContactRecord contactRecord = new ContactRecord();
                        contactRecord.setId(-1L);
                        CTAddStandardContactDialog contactDialog = CTAddStandardContactDialog.newInstanceForDeviceContact(contactRecord);

                        CommonUtils.showDialogSafely(this, CTAddStandardContactDialog.TAG, contactDialog);
                        overridePendingTransition(R.anim.screen_vertical_appear, 0);
                    }
                    break;

                case "GROUP_LIST_TAG":
                    openGroupsTab();
                    break;

                case "NEW_GROUP_TAG":
                    openNewGroupSelector();
                    break;

                // OK opens the add-contact screen for a result, which onActivityResult handles.
                // CANCEL opens the conversation for the current member id.
                case "OK_BUTTON_TAG":
                    openAddStandardContact();
                    break;

                case "CANCEL_BUTTON_TAG":
                    openSelfConversation();
                    break;
            }
        } else if (tag instanceof Conversation) {
            openConversation(((Conversation) tag).getConversationId());
        } else if (tag instanceof CallRecord) {
            RecentCallsFragment.placeCallFromRecord(this, (CallRecord) tag);
        }
    }

    /**
     * Subscribes to the general bus events. onDestroy removes exactly the same names, so any name
     * added here needs a matching removal there. The add-contact result events are switched on and
     * off separately by setContactEventListeners, and EVENT_CALL_UPDATED is registered on the
     * account bus instead.
     */
    private void registerEvents() {
        EventBus.getInstance().addListener("EVENT_SYNC_MESSAGES", this);
        EventBus.getInstance().addListener("EVENT_SYNC_COMPLETE", this);

        EventBus.getInstance().addListener("EVENT_SYNC_HISTORY_BEGIN", this);
        EventBus.getInstance().addListener("EVENT_CONTACT_LIST_RECEIVED", this);
        EventBus.getInstance().addListener("EVENT_CONTACT_LIST_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_LIST_RECEIVED", this);
        EventBus.getInstance().addListener("EVENT_MEMBER_ID_SWITCHED", this);
        EventBus.getInstance().addListener("EVENT_GROUP_LIST_RECEIVED", this);
        EventBus.getInstance().addListener("EVENT_PROFILE_AVATAR_UPDATE", this);

        EventBus.getInstance().addListener("EVENT_UPDATE_LOGO", this);
        EventBus.getInstance().addListener("EVENT_INITIATE_LOGOUT", this);

        EventBus.getInstance().addListener("EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER", this);
        EventBus.getInstance().addListener("EVENT_MESSAGE_LIST_REFRESHED_FOR_NOT_CURR_MEMBER", this);

        EventBus.getInstance().addListener("EVENT_MEMBER_STATUS_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_PRESENCE_STATUS_CHANGED", this);
        EventBus.getInstance().addListener("EVENT_PROFILE_RECEIVED", this);
        EventBus.getInstance().addListener("EVENT_THEMES_CHANGED", this);
        EventBus.getInstance().addListener("EVENT_MISSED_CALLS_COUNT_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_VOICE_MAIL_MESSAGES_COUNT_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_CORE_VOICE_STATUS_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_DASHBOARD_MENU_ORIENTATION_CHANGED", this);
        EventBus.getInstance().addListener("EVENT_DASHBOARD_OPEN_AVAILABLE_SCREEN", this);
        EventBus.getInstance().addListener("EVENT_CALL_DISCONNECTED", this);
        EventBus.getInstance().addListener("EVENT_PROFILE_DETAILS_RECEIVED", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_REMOVED", this);

        AccountEventBus.getInstance().addListener("EVENT_CALL_UPDATED", this);
    }

    /**
     * Fetches the member's contact info asynchronously and fills in the name, organization and
     * presence of the header. A null result leaves the header as it was. presenceStatus and
     * lastSeen are stored before drawing, so code 3 formats the newly fetched time.
     */
    private void loadUserProfile(final long memberId) {

        app.core.base.feature.data.manager.SyncManager
                .getInstance()
                .fetchContactInfo(memberId,
                        contactInfo -> {
                            if (contactInfo != null) {
                                userNameText.setText(contactInfo.getDisplayName());
                                subDomainText.setText(contactInfo.getOrganization());
                                presenceStatus = contactInfo.getPresenceStatus();
                                lastSeen = contactInfo.getLastSeen();
                                updatePresenceStatusView(presenceStatus);
                            }
                        });
    }

    /**
     * Maps code 0 to offline, 1 to busy, 2 to available and 3 to last seen. Any other value leaves
     * the text and icon unchanged. PresenceStatusTask passes an enum ordinal here, so this mapping
     * depends on the declaration order of the PresenceStatus constants.
     */
    private void updatePresenceStatusView(int presenceStatus) {
        switch (presenceStatus) {
            case 0:
                statusText.setText(R.string.textOffline);
                statusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.offline));
                break;

            case 1:
                statusText.setText(R.string.textBusy);
                statusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.do_not_disturb));
                break;

            case 2:
                statusText.setText(R.string.textAvailable);
                statusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.available));
                break;

            case 3:
                // Builds the localized prefix, a space, then the formatted lastSeen. The time
                // shown is whatever loadUserProfile stored last, because MemberPresenceTask
                // changes only the code.
                String statusMessage = getString(R.string.textLastSeen) + " " + DateTimeUtils.formatTime(this, lastSeen, 1);

                statusText.setText(statusMessage);
                statusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.away));
                break;
        }
    }

    /**
     * The first call creates and shows an indefinite snackbar with the percentage. Later calls
     * only rewrite the text, and only while that snackbar is still shown. The field is never set
     * back to null, so once the snackbar has been dismissed no new one is created and later
     * progress is not displayed.
     */
    private void showUpdateProgress(final int progress) {
        if (updateSnackbar == null) {
            updateSnackbar = Snackbar.make(findViewById(R.id.rootLayout),
                    getString(R.string.appUpdateDownloadingProgress, progress), Snackbar.LENGTH_INDEFINITE);
            updateSnackbar.show();
        }
        if (updateSnackbar.isShown()) {
            updateSnackbar.setText(getString(R.string.appUpdateDownloadingProgress, progress));
        }
    }

    /**
     * Starts voice only when the facade reports that it has not started. Any exception is logged
     * and shown as a short generic error toast, so the failure does not escape onStart.
     */
    private void startVoiceServiceIfNeeded() {
        if (!ManagerHub.getInstance().getVoiceFacade().isVoiceStarted()) {
            try {
                MainAppManager.startVoiceWhenReady(this);
            } catch (Exception e) {
                Logger.errorWithException(TAG, "startVoiceService:", e);
                Toast.makeText(this, R.string.exception_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds or removes the three add-contact result listeners together. They are turned on when the
     * add-contact dialog finishes and off again once a result task has run. onDestroy also removes
     * them, in case no result ever arrived.
     */
    private void setContactEventListeners(boolean start) {
        if (start) {
            EventBus.getInstance().addListener("EVENT_ADD_STANDARD_CONTACT", this);
            EventBus.getInstance().addListener("EVENT_STANDARD_CONTACT_ALREADY_EXIST", this);
            EventBus.getInstance().addListener("EVENT_ADD_STANDARD_CONTACT_FAILURE", this);
        } else {
            EventBus.getInstance().removeListener("EVENT_ADD_STANDARD_CONTACT", this);
            EventBus.getInstance().removeListener("EVENT_STANDARD_CONTACT_ALREADY_EXIST", this);
            EventBus.getInstance().removeListener("EVENT_ADD_STANDARD_CONTACT_FAILURE", this);
        }
    }

    private void finishDashboard() {
        finish();
    }

    private void hideHomeContainer() {
        homeContainer.setVisibility(View.GONE);
    }

    /**
     * The result comes back in onActivityResult under CTAddStandardContactActivity.REQUEST_CODE,
     * with the entered fields as intent extras.
     */
    private void openAddStandardContact() {
        Intent intent = ScreenIntents.addStandardContactIntent(this);
        startActivityForResult(intent, CTAddStandardContactActivity.REQUEST_CODE);
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    /**
     * Each tab opener starts the main tab holder on one tab, passing 0L as the last argument, with
     * a vertical-appear enter animation and no exit animation.
     */
    private void openCallsTab() {
        startActivity(ScreenIntents.mainScreenIntent(this, MainScreenTabHolderActivity.TabPosition.CT_CALLS, 0L));
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    private void openConversation(long conversationId) {
        startActivity(ScreenIntents.conversationIntent(this, conversationId, false, 0L));
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    private void openContactsTab() {
        startActivity(ScreenIntents.mainScreenIntent(this, MainScreenTabHolderActivity.TabPosition.CT_CONTACTS, 0L));
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    /**
     * Tells the selector its purpose through an extra and reuses the same constant as the request
     * code.
     */
    private void openNewGroupSelector() {
        Intent intent = new Intent(this, ContactsSelectorActivity.class);
        intent.putExtra("SCREEN_PURPOSE_EXTRA", ContactsSelectorActivity.NEW_GROUP);
        startActivityForResult(intent, ContactsSelectorActivity.NEW_GROUP);
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    private void openGroupsTab() {
        startActivity(ScreenIntents.mainScreenIntent(this, MainScreenTabHolderActivity.TabPosition.CT_GROUPS, 0L));
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    private void openMessagesTab() {
        startActivity(ScreenIntents.mainScreenIntent(this, MainScreenTabHolderActivity.TabPosition.CT_MESSAGES, 0L));
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    /**
     * Uses the cached member id with -1L, the same call the avatar click makes in onClick.
     */
    private void openSelfConversation() {
        AppUtils.startConversationActivity(this, AppPreferences.getCachedTimestamp(getApplicationContext()), -1L, false);
    }

    private void openSettingsTab() {
        startActivity(ScreenIntents.mainScreenIntent(this, MainScreenTabHolderActivity.TabPosition.CT_OPTIONS, 0L));
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    /**
     * Wrapped in runOnUiThread because it is also reached from bus-driven tasks. Reloads the
     * current member's avatar at profile size.
     */
    private void refreshUserAvatar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long memberId = AppPreferences.getCachedTimestamp(getApplicationContext());

                AvatarManager.getInstance().showConversationAvatar(userAvatar, memberId, true, ImageSize.USER_PROFILE);
            }
        });
    }

    private void refreshMissedCalls() {
        updateMissedCallBadges(AppPreferences.getCachedTimestamp(this));
    }

    /**
     * The banner shows only when at least one live named call exists and the active named call is
     * in the dialing state. In every other case, including when no active call is returned, it is
     * hidden.
     */
    private void updateCallInProgressBanner() {
        boolean showCallInProgressBanner = false;
        if (!CallSession.listLiveNamedCalls().isEmpty()) {
            CallSession call = CallSession.getActiveNamedCall();
            if (call != null && call.isDialingState()) {
                showCallInProgressBanner = true;
            }
        }

        callInProgressBanner.setVisibility(showCallInProgressBanner ? View.VISIBLE : View.GONE);
    }

    /**
     * The badge goes on whichever phone button is visible. A voicemail count wins and is shown as
     * a number. Otherwise any call count shows an asterisk, and with neither the badge is cleared.
     * Voicemail 2 with 5 calls shows 2; voicemail 0 with 5 calls shows an asterisk. A null from either
     * fetch leaves the badge as it was, and nothing is touched once the activity is finishing.
     */
    private void updateMissedCallBadges(long memberId) {
        // The call-count fetch is nested inside the voicemail callback, so the two lookups run one
        // after the other and both values are in scope when the badge is chosen.
        CallRepository.getInstance().fetchVoicemailCount(memberId, result -> {
            if (result != null) {
                CallRepository.getInstance().fetchCallCount(memberId, callsCount -> {
                    if (!isFinishing() && callsCount != null) {
                        BadgedImageView target = rightPhoneButton.getVisibility() == View.VISIBLE ? rightPhoneButton : leftPhoneButton;
                        if (result > 0) {
                            target.setBadgeValue(result);
                        } else if (callsCount > 0) {
                            target.showBadgeAsterisk();
                        } else {
                            target.setBadgeValue(0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the UI thread and reloads the logo for whichever member is current when the runnable
     * runs.
     */
    private void refreshCompanyLogo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long memberId = AppPreferences.getCachedTimestamp(getApplicationContext());

                AvatarManager.getInstance().loadLogo(companyLogo, memberId);
            }
        });
    }

    /**
     * Shows one column and makes the other INVISIBLE rather than GONE, so the hidden column keeps
     * its place in the layout.
     */
    private void updateIconSide(MenuOrientation orientation) {
        switch (orientation) {
            case RIGHT:
                rightIconsContainer.setVisibility(View.VISIBLE);
                leftIconsContainer.setVisibility(View.INVISIBLE);
                break;

            case LEFT:
                leftIconsContainer.setVisibility(View.VISIBLE);
                rightIconsContainer.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Goes through CommonUtils.showDialogSafely with the dialog's tag, like the other pickers in
     * this class.
     */
    private void showContactPickerDialog() {
        CTPickContactDialog contactDialog = CTPickContactDialog.newInstance(10);

        CommonUtils.showDialogSafely(this, CTPickContactDialog.TAG, contactDialog);
    }

    /**
     * Refreshes only the switch-domain badge. Bus tasks and onResume call this rather than
     * refreshSwitchDomainBadge directly.
     */
    private void refreshBadgeCounts() {
        refreshSwitchDomainBadge();
    }

    private void showCallPicker() {
        CTPickCallDialog d = CTPickCallDialog.newInstance(3, AppPreferences.getCachedTimestamp(this));

        CommonUtils.showDialogSafely(this, CTPickCallDialog.TAG, d);
    }

    /**
     * Sets the unread count on each message button that is visible at the moment of the callback.
     * An INVISIBLE button keeps its old value until a refresh runs after it becomes visible. A
     * null result changes nothing.
     */
    private void refreshUnreadBadges() {
        long memberId = AppPreferences.getCachedTimestamp(this);

        MessageRepository.getInstance().fetchUnreadCount(memberId, new ResultCallback<Integer>() {
            @Override
            public void onResult(@Nullable Integer result) {
                if (result != null) {
                    if (rightMessageButton.getVisibility() == View.VISIBLE) {
                        rightMessageButton.setBadgeValue(result);
                    }
                    if (leftMessageButton.getVisibility() == View.VISIBLE) {
                        leftMessageButton.setBadgeValue(result);
                    }
                }
            }
        });
    }

    private void showGroupPicker() {
        CTPickGroupDialog dialog = CTPickGroupDialog.newInstance(3);
        CommonUtils.showDialogSafely(this, CTPickGroupDialog.TAG, dialog);
    }

    /**
     * Loads recent conversations synchronously on the calling thread and fills in their display
     * fields before handing them to the picker. Only conversations of type 0 are decorated. The
     * name source depends on the saved name format and on whether the conversation is secure,
     * which uses the member id, or not, which uses the standard contact id. With any other format
     * the name stays "Empty name".
     */
    private void showMessagePicker() {
        long memberId = AppPreferences.getCachedTimestamp(this);

        ArrayList<Conversation> messages = ConversationManager.getInstance().getMembersByLimit(memberId, 3); // 3= max recent messages to show

        // build the display names shown in the picker
        for (Conversation c : messages)
            if (c.getType() == 0) {
                ContactsNameFormat format = ContactsNameFormat.loadSaved(this);
                String name = "Empty name";
                boolean isContact = c.getSecure();

                if (format == ContactsNameFormat.FIRST_LAST) {
                    if (isContact) {
                        name = ContactManager.getInstance().getDisplayName(c.getMemberId());
                    } else {
                        name = ContactManager.getInstance().getDisplayNameAlt(c.getStandardContactId());
                    }
                } else if (format == ContactsNameFormat.LAST_FIRST) {
                    if (isContact) {
                        name = ContactManager.getInstance().getPreferredName(c.getMemberId());
                    } else {
                        name = ContactManager.getInstance().getPreferredNameAlt(c.getStandardContactId());
                    }
                }

                c.setUsername(name);
                // An empty name leaves the first and last name fields as they were. Otherwise both
                // are derived from the name by TextFormatUtils.
                if (!name.equalsIgnoreCase("")) {
                    c.setFirstName(TextFormatUtils.firstWord(name));
                    c.setLastName(TextFormatUtils.getRestAfterFirstWord(name));
                }

                // Avatar bytes are attached only to secure conversations, looked up by member id.
                if (c.getSecure()) {
                    c.setImg(ContactManager.getInstance().getAvatarData(c.getMemberId()));
                }

            }

        CTPickMessageDialog d = CTPickMessageDialog.newInstance(messages, memberId);

        CommonUtils.showDialogSafely(this, CTPickMessageDialog.TAG, d);
    }

    private void openIncomingCallScreen() {
        startActivity(ScreenIntents.incomingCallIntent(this));
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    /** Closes the dashboard on screen, if any, on the main thread; callable from any thread. */
    public static void closeDashboard() {
        CTDashboardActivity dashboard = current.get();
        if (dashboard != null) {
            // runOnUiThread runs finishDashboard at once when called on the main thread, and
            // otherwise posts it there.
            dashboard.runOnUiThread(dashboard::finishDashboard);
        }
    }

    /**
     * Lets other code allow the next onStart to sync again.
     */
    public static void resetSyncStarted() {
        syncStarted = false;
    }

    public static boolean isSyncAllowed() {
        return true;
    }

    /**
     * Chains three asynchronous lookups. The BadgeManager total sets hasBadgeCount. Then the
     * voicemail and call counts from the ExcludingDefault fetches set hasCallCount when their sum
     * is positive. Visibility is decided only in the innermost callback, so a null voicemail count
     * skips the decision, while a null call count keeps the previous hasCallCount and still
     * decides. For example, total 0, voicemail 1, calls 0 shows the badge; total 0, voicemail 0,
     * calls 0 hides it.
     */
    private void refreshSwitchDomainBadge() {

        BadgeManager.getTotalSizeAsync(new BadgeManager.ResultCallback<Integer>() {
            @Override
            public void onResult(@Nullable Integer result) {
                if (result != null && result > 0) {
                    hasBadgeCount = true;
                } else {
                    hasBadgeCount = false;
                }

                CallRepository.getInstance().
                        fetchVoicemailCountExcludingDefault(new ResultCallback<Integer>() {
                            @Override
                            public void onResult(Integer voicemailCount) {
                                if (voicemailCount != null) {
                                    CallRepository.getInstance().
                                            fetchCallCountExcludingDefault(new ResultCallback<Integer>() {
                                                @Override
                                                public void onResult(Integer callCount) {
                                                    if (callCount != null) {
                                                        Integer count = voicemailCount + callCount;
                                                        if (count != null && count > 0) {
                                                            hasCallCount = true;
                                                        } else {
                                                            hasCallCount = false;
                                                        }
                                                    }
                                                    if (hasBadgeCount || hasCallCount) {
                                                        switchDomainBadge.setVisibility(View.VISIBLE);
                                                    } else {
                                                        switchDomainBadge.setVisibility(View.INVISIBLE);
                                                    }
                                                }
                                            });
                                }
                            }
                        });

            }
        });
    }

    /**
     * Both starts and binds EmptyService with BIND_AUTO_CREATE. The connection callbacks are
     * empty, so the binding does nothing beyond keeping the service bound.
     */
    private void openEmptyService() {

        Intent startReceiverIntent = new Intent(this, EmptyService.class);
        this.startService(startReceiverIntent);
        this.bindService(startReceiverIntent, new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * The intent is built from the application context and launched with NEW_TASK and CLEAR_TOP,
     * and the dashboard then finishes. onCreate, onStart and onResume all take this route while
     * CommonUtils.screenLocked is set.
     */
    private void openGoodLogin() {
        Intent intent = ScreenIntents.goodLoginIntent(CTAppExtension.getAppContext());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        finish();
    }

    /**
     * Groups are enabled only when the count from fetchCount is above 1: 2 enables them, 1 or 0
     * disables them. Disabling grays both icons and removes their click and long-click listeners,
     * so taps do nothing. A null count leaves everything as it was.
     */
    private void updateGroupButtons() {
        ContactManager.getInstance().fetchCount(AppPreferences.getCachedTimestamp(this), new ResultCallback<Integer>() {
            @Override
            public void onResult(@Nullable Integer result) {
                if (result != null) {
                    groupsEnabled = result > 1;
                    int icon = groupsEnabled ? R.drawable.round_icon_group : R.drawable.round_gray_icon_group;

                    leftGroupButton.setIconResource(icon);
                    rightGroupButton.setIconResource(icon);
                    leftGroupButton.setOnClickListener(groupsEnabled ? CTDashboardActivity.this : null);
                    rightGroupButton.setOnClickListener(groupsEnabled ? CTDashboardActivity.this : null);
                    leftGroupButton.setOnLongClickListener(groupsEnabled ? CTDashboardActivity.this : null);
                    rightGroupButton.setOnLongClickListener(groupsEnabled ? CTDashboardActivity.this : null);
                }
            }
        });
    }

    /**
     * Synchronous version: callability alone sets callsEnabled and both phone buttons. Unlike
     * updatePhoneButtons, it does not check that voice is running.
     */
    private void updateCallsEnabled() {
        callsEnabled = VoiceFacade.getInstance().isCallable(AppPreferences.getCachedTimestamp(this));
        int icon = callsEnabled ? R.drawable.round_icon_phone : R.drawable.round_gray_icon_phone;

        leftPhoneButton.setIconResource(icon);
        rightPhoneButton.setIconResource(icon);
        leftPhoneButton.setOnClickListener(callsEnabled ? this : null);
        rightPhoneButton.setOnClickListener(callsEnabled ? this : null);
        leftPhoneButton.setOnLongClickListener(callsEnabled ? this : null);
        rightPhoneButton.setOnLongClickListener(callsEnabled ? this : null);
    }

    /**
     * Enables the phone buttons only when voice is running and the member is callable. It does not
     * write callsEnabled, so the popup's call row follows the last result of updateCallsEnabled.
     */
    private void updatePhoneButtons() {
        if (VoiceFacade.getInstance().isRunning() && VoiceFacade.getInstance().isCallable(AppPreferences.getCachedTimestamp(this))) {
            leftPhoneButton.setIconResource(R.drawable.round_icon_phone);
            rightPhoneButton.setIconResource(R.drawable.round_icon_phone);
            leftPhoneButton.setOnClickListener(CTDashboardActivity.this);
            rightPhoneButton.setOnClickListener(CTDashboardActivity.this);
            leftPhoneButton.setOnLongClickListener(this);
            rightPhoneButton.setOnLongClickListener(this);

        } else {
            leftPhoneButton.setIconResource(R.drawable.round_gray_icon_phone);
            rightPhoneButton.setIconResource(R.drawable.round_gray_icon_phone);
            leftPhoneButton.setOnClickListener(null);
            rightPhoneButton.setOnClickListener(null);
            leftPhoneButton.setOnLongClickListener(null);
            rightPhoneButton.setOnLongClickListener(null);
        }
    }

    /**
     * Same screen, extra and request code as openNewGroupSelector, but the intent is built from
     * the application context instead of this activity.
     */
    private void openContactsSelector() {
        Intent intent = new Intent(CTAppExtension.getAppContext(), ContactsSelectorActivity.class);

        intent.putExtra("SCREEN_PURPOSE_EXTRA", ContactsSelectorActivity.NEW_GROUP);
        startActivityForResult(intent, ContactsSelectorActivity.NEW_GROUP);
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    private void openNewMessageScreen() {
        Intent intent = ScreenIntents.newMessageOrCallIntent(this, BaseContactsFragment.ContactTarget.MESSAGE, null);

        startActivityForResult(intent, 200);
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    /**
     * Dismisses only when shown. The field keeps its reference, so showUpdateProgress will not
     * create another snackbar afterwards.
     */
    private void dismissUpdateSnackbar() {
        if (updateSnackbar != null && updateSnackbar.isShown()) {
            updateSnackbar.dismiss();
        }
    }

    /**
     * Connects the update callbacks to snackbars and toasts, then starts a flexible-update check.
     * An available update shows an update action. A finished download replaces the progress
     * snackbar with a restart one. Cancel and failure show toasts, and the two result-OK callbacks
     * do nothing.
     */
    private void initAppUpdateManager() {
        appUpdateManager = new AppUpdateManager();

        appUpdateManager.setUpdateCallback(new UpdateCallback() {
            @Override
            public void onFlexibleUpdateRequired(@NonNull AppUpdateInfo info) {
                showUpdateAvailableSnackbar(info);
            }

            @Override
            public void onUpdateDownloaded() {
                dismissUpdateSnackbar();
                showUpdateDownloadedSnackbar();
            }

            @Override
            public void onUpdateCanceled() {
                Toast.makeText(CTDashboardActivity.this, R.string.updateCancelled, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUpdateFailed() {
                Toast.makeText(CTDashboardActivity.this, R.string.updateError, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onImmediateUpdateResultOk() {
            }

            @Override
            public void onFlexibleUpdateResultOk() {
            }
        });

        appUpdateManager.setProgressListener(new UpdateProgressListener() {
            @Override
            public void onDownloadFinished() {
                dismissUpdateSnackbar();
            }

            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                // Negative values are skipped. Progress is the downloaded share times 100,
                // truncated: 2,500,000 of 10,000,000 gives 25. With a total of 0, 0/0 gives NaN,
                // which casts to 0, and a positive count over 0 gives infinity, which casts to
                // Integer.MAX_VALUE and is clamped to 100 below.
                if (bytesDownloaded >= 0 && totalBytes >= 0) {
                    int progress = (int) ((double) bytesDownloaded / totalBytes * 100.0);

                    if (progress > 100) {
                        progress = 100;
                    }
                    showUpdateProgress(progress);
                }
            }
        });

        appUpdateManager.checkForFlexibleUpdate(this);
    }

    // listener method for add contact dialog
    @Override
    public void onContactDialogFinished() {
        // Listening starts only once the dialog has closed. The first result task that runs
        // (added, already exists or failure) removes the listeners again.
        setContactEventListeners(true);
    }

    // callback method for QuickLinksDialog
    @Override
    public void onQuickLinkSelected(LongPressAction action) {
        // The selected action is not read. A fresh quick-links dialog is set up with this listener
        // and null, then shown.
        CTQuickLinksDialog d = new CTQuickLinksDialog(this).setup(this, null);
        CommonUtils.showDialogSafely(this, CTQuickLinksDialog.TAG, d);
    }

    @Override
    public void onResponse(String action, Object data, Object extra) throws Exception {
        Message msg = new Message();
        msg.arg1 = 0;

        switch (action) {
            case "EVENT_CALL_UPDATED":
                msg.arg1 = CTDashboardActivity.MSG_CALL_UPDATED;
                break;
        }
        if (msg.arg1 > 0) {
            messageHandler.handleMessage(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the update manager first, so it sees the result of its own update
        // flow. The request code then selects the dashboard's own handling.
        if (appUpdateManager != null) {
            appUpdateManager.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case CTAvailableActivity.REQUEST_CODE_AVAILABLE:
                if (resultCode == RESULT_OK) {
                    openDomainScreen();
                }
                break;
            case CTAddStandardContactActivity.REQUEST_CODE:
                String firstName;
                String lastName;
                String phone;
                String email;
                byte[] avatarImage;

                if (resultCode == RESULT_OK && data != null) {
                    firstName = data.getStringExtra("FIRST_NAME");
                    lastName = data.getStringExtra("LAST_NAME");
                    phone = data.getStringExtra("PHONE");
                    email = data.getStringExtra("EMAIL");
                    avatarImage = data.getByteArrayExtra("AVATAR");
                    // The add is delayed by the activity-appear animation duration, using a
                    // Handler on the current thread. A successful add dispatches
                    // EVENT_CONTACT_LIST_UPDATED, which reaches GroupCountTask through this
                    // class's listener and recounts groups.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ContactManager.getInstance().addContact(AppPreferences.getCachedTimestamp(CTDashboardActivity.this), firstName, lastName, email, phone, avatarImage))
                                EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_UPDATED", false);
                        }
                    }, (long) getResources().getInteger(R.integer.activityAppearDuration));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A left button and a right button with the same role open the same screen.
        switch (v.getId()) {
            case R.id.clickableArea:
                handleClickTag(v.getTag());
                break;
            case R.id.buttonPlus:
                showQuickLinksPopup(plusButton);
                break;
            case R.id.homeBtn:
                hideHomeContainer();
                break;
            case R.id.groupBtnRight:
                openGroupsTab();
                break;
            case R.id.messageBtnRight:
                openMessagesTab();
                break;
            case R.id.phoneBtnRight:
                openCallsTab();
                break;
            case R.id.contactsBtnRight:
                openContactsTab();
                break;
            case R.id.settingsBtnRight:
                openSettingsTab();
                break;
            case R.id.groupBtnLeft:
                openGroupsTab();
                break;
            case R.id.messageBtnLeft:
                openMessagesTab();
                break;
            case R.id.phoneBtnLeft:
                openCallsTab();
                break;
            case R.id.contactsBtnLeft:
                openContactsTab();
                break;
            case R.id.settingsBtnLeft:
                openSettingsTab();
                break;
            // The presence row opens the availability screen. Its RESULT_OK then continues to the
            // domain screen through onActivityResult, whereas the switch-domain button goes to the
            // domain screen directly.
            case R.id.presence_status:
                openAvailableDomains();
                break;
            case R.id.userAvatar:
                // Opens the same conversation as openSelfConversation.
                AppUtils.startConversationActivity(this, AppPreferences.getCachedTimestamp(getApplicationContext()), -1L, false);
                break;
            case R.id.switchDomainButton:
                openDomainScreen();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the launch check, so closeDashboard can reach even an instance that skipped
        // setup.
        current = new WeakReference<>(this);
        // When ensureLaunched returns false, no layout is set and no view fields, listeners or update
        // manager are created.
        boolean init = ensureLaunched();

        if (init) {
            setContentView(R.layout.ct_dashboard);

            leftIconsContainer = (RelativeLayout) findViewById(R.id.icons_container_left);
            rightIconsContainer = (RelativeLayout) findViewById(R.id.icons_container_right);
            rightGroupButton = findViewById(R.id.groupBtnRight);
            rightMessageButton = findViewById(R.id.messageBtnRight);
            rightPhoneButton = findViewById(R.id.phoneBtnRight);
            rightContactsButton = findViewById(R.id.contactsBtnRight);
            rightSettingsButton = findViewById(R.id.settingsBtnRight);
            leftGroupButton = findViewById(R.id.groupBtnLeft);
            leftMessageButton = findViewById(R.id.messageBtnLeft);
            leftPhoneButton = findViewById(R.id.phoneBtnLeft);
            leftContactsButton = findViewById(R.id.contactsBtnLeft);
            leftSettingsButton = findViewById(R.id.settingsBtnLeft);
            switchDomainButton = (ImageButton) findViewById(R.id.switchDomainButton);
            switchDomainBadge = (SecureTextView) findViewById(R.id.switchDomainBadgeTextView);
            userAvatar = findViewById(R.id.userAvatar);
            companyLogo = findViewById(R.id.companyLogo);
            userNameText = findViewById(R.id.userName);
            subDomainText = findViewById(R.id.sub_domain);
            callInProgressBanner = findViewById(R.id.callInProgressBanner);
            presenceStatusLayout = findViewById(R.id.presence_status);
            statusIcon = findViewById(R.id.status_icon);
            statusText = findViewById(R.id.status_text);
            domainsButton = findViewById(R.id.buttonDomains);
            plusButton = findViewById(R.id.buttonPlus);
            appVersionText = findViewById(R.id.appVersionTextView);

            // Every button starts out clickable. updateGroupButtons and updateCallsEnabled may
            // then remove listeners from the group and phone pairs. The settings buttons get no
            // long-click listener here.
            rightGroupButton.setOnClickListener(this);
            rightMessageButton.setOnClickListener(this);
            rightPhoneButton.setOnClickListener(this);
            rightContactsButton.setOnClickListener(this);
            rightSettingsButton.setOnClickListener(this);
            leftSettingsButton.setOnClickListener(this);
            leftGroupButton.setOnClickListener(this);
            leftMessageButton.setOnClickListener(this);
            leftPhoneButton.setOnClickListener(this);
            leftContactsButton.setOnClickListener(this);
            presenceStatusLayout.setOnClickListener(this);
            userAvatar.setOnClickListener(this);
            switchDomainButton.setOnClickListener(this);
            domainsButton.setOnClickListener(this);
            plusButton.setOnClickListener(this);

            rightGroupButton.setOnLongClickListener(this);
            rightMessageButton.setOnLongClickListener(this);
            rightPhoneButton.setOnLongClickListener(this);
            rightContactsButton.setOnLongClickListener(this);
            leftGroupButton.setOnLongClickListener(this);
            leftMessageButton.setOnLongClickListener(this);
            leftPhoneButton.setOnLongClickListener(this);
            leftContactsButton.setOnLongClickListener(this);

            // When the screen is locked, the login screen opens and this activity finishes,
            // skipping the profile, event registration and button state. The orientation, banner,
            // toolbar and update manager setup below still run.
            if (CommonUtils.screenLocked) {
                openGoodLogin();
            } else {
                // The value from getCachedTimestamp is used as the current member id throughout
                // this class.
                long domainMbnId = AppPreferences.getCachedTimestamp(getApplicationContext());
                AvatarManager.getInstance().showConversationAvatar(userAvatar, domainMbnId, true, ImageSize.USER_PROFILE);
                AvatarManager.getInstance().loadLogo(companyLogo, domainMbnId);

                loadUserProfile(domainMbnId);

                registerEvents();
                updateGroupButtons();
                updateCallsEnabled();
            }

            // Picks the visible column from the saved setting before the first layout pass.
            MenuOrientation orientation = UserSettings.getMenuOrientation(this);
            updateIconSide(orientation);

            updateCallInProgressBanner();

            setupToolbar();
            setupStatusBar();

            initAppUpdateManager();
        }
    }


    /**
     * The dashboard draws its own header (user, domain, logo), so the window's action bar is
     * hidden.
     */
    private void setupToolbar() {
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    /**
     * Colors the status bar with the main blue color, matching the snackbar action color used
     * elsewhere here.
     */
    private void setupStatusBar() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.mainBlueColor));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ct__welcome, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current.get() == this) {
            current.clear();
        }
        EventBus.getInstance().removeListener("EVENT_SYNC_MESSAGES", this);
        EventBus.getInstance().removeListener("EVENT_SYNC_COMPLETE", this);

        EventBus.getInstance().removeListener("EVENT_SYNC_HISTORY_BEGIN", this);
        EventBus.getInstance().removeListener("EVENT_CONTACT_LIST_RECEIVED", this);
        EventBus.getInstance().removeListener("EVENT_CONTACT_LIST_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_LIST_RECEIVED", this);
        EventBus.getInstance().removeListener("EVENT_MEMBER_ID_SWITCHED", this);
        EventBus.getInstance().removeListener("EVENT_GROUP_LIST_RECEIVED", this);
        EventBus.getInstance().removeListener("EVENT_PROFILE_AVATAR_UPDATE", this);

        EventBus.getInstance().removeListener("EVENT_UPDATE_LOGO", this);
        EventBus.getInstance().removeListener("EVENT_INITIATE_LOGOUT", this);

        EventBus.getInstance().removeListener("EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER", this);
        EventBus.getInstance().removeListener("EVENT_MESSAGE_LIST_REFRESHED_FOR_NOT_CURR_MEMBER", this);

        EventBus.getInstance().removeListener("EVENT_MEMBER_STATUS_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_PRESENCE_STATUS_CHANGED", this);
        EventBus.getInstance().removeListener("EVENT_PROFILE_RECEIVED", this);
        EventBus.getInstance().removeListener("EVENT_THEMES_CHANGED", this);
        EventBus.getInstance().removeListener("EVENT_MISSED_CALLS_COUNT_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_VOICE_MAIL_MESSAGES_COUNT_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_CORE_VOICE_STATUS_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_DASHBOARD_MENU_ORIENTATION_CHANGED", this);
        EventBus.getInstance().removeListener("EVENT_DASHBOARD_OPEN_AVAILABLE_SCREEN", this);
        EventBus.getInstance().removeListener("EVENT_CALL_DISCONNECTED", this);
        EventBus.getInstance().removeListener("EVENT_PROFILE_DETAILS_RECEIVED", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_REMOVED", this);

        AccountEventBus.getInstance().removeListener("EVENT_CALL_UPDATED", this);

        // cancel potential add contact listeners
        setContactEventListeners(false);

        // The dialog and popup are attached to this activity's window, so they are dismissed here
        // before it goes away.
        if (syncProgressDialog != null)
            syncProgressDialog.dismiss();

        if (quickLinksPopup != null) {
            quickLinksPopup.dismiss();
        }

        // Releases the update manager and drops its progress listener, so no further progress
        // callbacks reach the snackbar code.
        if (appUpdateManager != null) {
            appUpdateManager.release();
            appUpdateManager.clearProgressListener();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.groupBtnRight:
                showGroupPicker();
                break;
            case R.id.messageBtnRight:
                showMessagePicker();
                break;
            case R.id.phoneBtnRight:
                showCallPicker();
                break;
            case R.id.contactsBtnRight:
                showContactPickerDialog();
                break;
            case R.id.settingsBtnRight:
                finishDashboard();
                break;
            case R.id.groupBtnLeft:
                showGroupPicker();
                break;
            case R.id.messageBtnLeft:
                showMessagePicker();
                break;
            case R.id.phoneBtnLeft:
                showCallPicker();
                break;
            case R.id.contactsBtnLeft:
                showContactPickerDialog();
                break;
            case R.id.settingsBtnLeft:
                finishDashboard();
                break;
        }
        // Returning true consumes the long press, so the view's click listener does not also run
        // when the finger lifts.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean isInit = CommonUtils.screenLocked;

        if (isInit) {
            openGoodLogin();
        } else {
            if (!isInit && shouldRefreshOnResume) {
                refreshUnreadBadges();
                refreshBadgeCounts();
                refreshMissedCalls();
                // Cleared after the refresh, so later resumes rely on bus events unless a task
                // sets it again.
                shouldRefreshOnResume = false;
            }

            long domainMbnId = AppPreferences.getCachedTimestamp(this);
            app.core.base.feature.data.manager.SyncManager.getInstance()
                    .fetchOwnerPresenceStatus(domainMbnId, new ResultCallback<PresenceStatus>() {
                        @Override
                        public void onResult(@Nullable PresenceStatus result) {
                            if (result != null) {
                                Logger.debug(TAG, "onResume: Presence Status=" + result.name());
                                // Only LastSeenAt triggers the change request. Offline, busy and
                                // available are left as they are.
                                if (result.equals(PresenceStatus.LastSeenAt)) {
                                    ChangePresenceStatusRequest changePresenceStatusRequest = new ChangePresenceStatusRequest();
                                    changePresenceStatusRequest.setMemberId(AppPreferences.getCachedTimestamp(CTDashboardActivity.this));
                                    changePresenceStatusRequest.setStatusMessage("");
                                    changePresenceStatusRequest.setStatus(PresenceStatus.Available);
                                    TaskDispatcher.getInstance().changePresenceStatus(CTDashboardActivity.this, changePresenceStatusRequest);
                                }
                            }
                        }
                    });

            appVersionText.setText(getString(R.string.dashboardAppVersion, DeviceUtils.getAppVersion(this)));

            // Recomputed on every resume, because voice may have started or stopped while the
            // dashboard was hidden.
            updatePhoneButtons();
            if (appUpdateManager != null) {
                appUpdateManager.resumeUpdate(this);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        boolean isInit = CommonUtils.screenLocked;

        if (isInit) {
            openGoodLogin();
        } else {
            if (!syncStarted && !isInit) {
                syncStarted = true;
                CommonUtils.fallbackEnabled = true;
                if (!AppPreferences.isPartialSyncRequired(this)) {
                    syncProgressDialog = new ProgressDialog(this);
                    syncProgressDialog.setMessage(getString(R.string.dashboardSl2SyncProgressMessage));
                    syncProgressDialog.setCancelable(false);
                    // Dismissed by SyncCompleteTask when EVENT_SYNC_COMPLETE arrives, or in
                    // onDestroy.
                    syncProgressDialog.show();

                    Logger.logInfo(TAG, LogSection.Sync, "Performing full Sync");
                    TaskExecutor.getInstance().execute(() -> {
                        SyncManager.getInstance().fullSync(CTAppExtension.getAppContext());
                    });
                } else {
                    Logger.logInfo(TAG, LogSection.Sync, "Performing partial Sync");
                    TaskExecutor.getInstance().execute(() -> {
                        SyncManager.getInstance().partialSync();
                    });
                }
            }
            // Called on every start, whether or not a sync was launched.
            startVoiceServiceIfNeeded();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Forwards bus events to the handler as messages.
     */
    @Override
    public void handleUIEvent(String eventType, Object eventData) {
        // arg1 starts at 0 and stays 0 for an unknown name, or when a payload fails the type
        // checks below. Such a message is dropped.
        Message msg = new Message();
        msg.arg1 = 0;

        switch (eventType) {
            case "EVENT_SYNC_MESSAGES":
                msg.arg1 = MSG_SYNC_MESSAGES_ID;
                msg.obj = eventData;
                break;

            case "EVENT_SYNC_COMPLETE":
                msg.arg1 = MSG_SYNC_COMPLETE_ID;
                msg.obj = eventData;
                break;

            case "EVENT_SYNC_HISTORY_BEGIN":
                msg.arg1 = MSG_SYNC_HISTORY_BEGIN;
                msg.obj = null;
                break;

            case "EVENT_CONTACT_LIST_RECEIVED":
                msg.arg1 = MSG_CONTACT_LIST_RECEIVED;
                msg.obj = eventData;
                break;

            case "EVENT_CONTACT_LIST_UPDATED":
                msg.arg1 = MSG_CONTACT_LIST_UPDATED;
                msg.obj = eventData;
                break;

            case "EVENT_CONTACT_LIST_RECEIVED_FAILURE":
                msg.arg1 = MSG_CONTACT_LIST_RECEIVED_FAILURE;
                msg.obj = eventData;
                break;

            case "EVENT_CONVERSATION_LIST_RECEIVED":
                // Conversation, member-switch and group events are forwarded only with the
                // expected payload type, so ConversationListTask can cast its payload without
                // checking it.
                if (eventData instanceof ConversationsListModel) {
                    msg.arg1 = MSG_CONVERSATION_LIST_RECEIVED;
                    msg.obj = eventData;
                }
                break;
            case "EVENT_MEMBER_ID_SWITCHED":
                if (eventData instanceof Domain) {
                    msg.arg1 = MSG_MEMBER_ID_SWITCHED;
                    msg.obj = eventData;
                }
                break;
            case "EVENT_GROUP_LIST_RECEIVED":
                if (eventData instanceof GroupListResponse) {
                    msg.arg1 = MSG_GROUP_LIST_RECEIVED;
                    msg.obj = eventData;
                }
                break;

            case "EVENT_PROFILE_AVATAR_UPDATE":
                msg.arg1 = MSG_PROFILE_AVATAR_UPDATE;
                msg.obj = eventData;
                break;
            case "EVENT_UPDATE_LOGO":
                msg.arg1 = MSG_UPDATE_LOGO;
                msg.obj = eventData;
                break;
            case "EVENT_INITIATE_LOGOUT":
                msg.arg1 = MSG_INITIATE_LOGOUT;
                msg.obj = eventData;
                break;

            case "EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER":
                msg.arg1 = MSG_MESSAGE_LIST_REFRESHED_CURR_MEMBER;
                break;
            case "EVENT_MESSAGE_LIST_REFRESHED_FOR_NOT_CURR_MEMBER":
                msg.arg1 = MSG_MESSAGE_LIST_REFRESHED_NOT_CURR_MEMBER;
                break;
            case "EVENT_MEMBER_STATUS_UPDATED":
                msg.arg1 = MSG_MEMBER_STATUS_UPDATED;
                msg.obj = eventData;
                break;
            case "EVENT_PRESENCE_STATUS_CHANGED":
                msg.arg1 = MSG_PRESENCE_STATUS_CHANGED;
                msg.obj = eventData;
                break;
            case "EVENT_PROFILE_RECEIVED":
                msg.arg1 = MSG_PROFILE_RECEIVED;
                msg.obj = eventData;
                break;
            case "EVENT_THEMES_CHANGED":
                msg.arg1 = MSG_THEMES_CHANGED;
                msg.obj = eventData;
                break;
            case "EVENT_MISSED_CALLS_COUNT_UPDATED":
                msg.arg1 = MSG_MISSED_CALLS_UPDATED;
                break;
            case "EVENT_VOICE_MAIL_MESSAGES_COUNT_UPDATED":
                msg.arg1 = MSG_VOICE_MAIL_UPDATED;
                break;
            case "EVENT_CORE_VOICE_STATUS_UPDATED":
                msg.arg1 = MSG_CORE_VOICE_STATUS_UPDATED;
                break;


            case "EVENT_DASHBOARD_MENU_ORIENTATION_CHANGED":
                msg.arg1 = MSG_DASHBOARD_MENU_ORIENTATION_CHANGED;
                msg.obj = eventData;
                break;

            case "EVENT_DASHBOARD_OPEN_AVAILABLE_SCREEN":
                msg.arg1 = MSG_DASHBOARD_OPEN_AVAILABLE_SCREEN;
                break;

            case "EVENT_ADD_STANDARD_CONTACT":
                msg.arg1 = MSG_ADD_STANDARD_CONTACT;
                msg.obj = eventData;
                break;

            case "EVENT_STANDARD_CONTACT_ALREADY_EXIST":
                msg.arg1 = MSG_STANDARD_CONTACT_ALREADY_EXIST;
                msg.obj = eventData;
                break;

            case "EVENT_ADD_STANDARD_CONTACT_FAILURE":
                msg.arg1 = MSG_ADD_STANDARD_CONTACT_FAILURE;
                msg.obj = eventData;
                break;

            case "EVENT_CALL_DISCONNECTED":
                msg.arg1 = MSG_CALL_DISCONNECTED;
                msg.obj = eventData;
                break;

            case "EVENT_PROFILE_DETAILS_RECEIVED":
                msg.arg1 = MSG_PROFILE_DETAILS_RECEIVED;
                msg.obj = eventData;
                break;
            case "EVENT_CONVERSATION_REMOVED":
                msg.arg1 = MSG_CONVERSATION_REMOVED;
                msg.obj = eventData;
                break;
        }
        // handleMessage is called directly on the bus's calling thread. The handler's postDelayed
        // then runs the matching task on the main looper.
        if (msg.arg1 > 0) {
            messageHandler.handleMessage(msg);
        }
    }

    /**
     * fromIndex maps 0 to RIGHT and 1 to LEFT, following declaration order. Any other index, such
     * as -1 or 2, falls back to RIGHT. Reordering the constants changes what stored indices mean.
     */
    public enum MenuOrientation {
        RIGHT, LEFT;

        public static MenuOrientation fromIndex(int index) {
            if (index >= 0 && index < values().length) {
                return values()[index];
            }

            return RIGHT;
        }
    }

    /**
     * Posted when the core voice status changes. It re-enables or grays the phone buttons.
     */
    class PhoneButtonsTask implements Runnable {
        PhoneButtonsTask() {
        }

        @Override
        public void run() {
            updatePhoneButtons();
        }
    }

    /**
     * Used for both the missed-call and voicemail count events. It refreshes the phone badge and
     * the switch-domain badge.
     */
    class BadgeRefreshTask implements Runnable {
        BadgeRefreshTask() {
        }

        @Override
        public void run() {
            refreshMissedCalls();
            refreshBadgeCounts();
        }
    }

    /**
     * Used for both call-updated and call-disconnected. It re-evaluates the dialing banner.
     */
    class CallBannerRefresh implements Runnable {
        CallBannerRefresh() {

        }

        @Override
        public void run() {
            updateCallInProgressBanner();
        }
    }

    /**
     * On a theme change, this instance finishes and a new one starts with the same intent, so the
     * screen is built again from onCreate.
     */
    class RecreateTask implements Runnable {
        RecreateTask() {
        }

        @Override
        public void run() {
            finish();
            startActivity(getIntent());
        }
    }

    /**
     * Posted for EVENT_DASHBOARD_OPEN_AVAILABLE_SCREEN. It takes the same route as tapping the
     * presence row.
     */
    class OpenAvailableScreenTask implements Runnable {
        OpenAvailableScreenTask() {
        }

        @Override
        public void run() {
            openAvailableDomains();
        }
    }

    /**
     * The payload must be an Integer index; anything else is ignored. An out-of-range index
     * resolves to RIGHT.
     */
    class OrientationTask implements Runnable {
        Object payload;

        OrientationTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            if (payload instanceof Integer) {
                updateIconSide(MenuOrientation.fromIndex((int) payload));
            }
        }
    }

    /**
     * Its run does nothing, so EVENT_PROFILE_RECEIVED has no visible effect.
     */
    class ProfileReceivedTask implements Runnable {
        Object payload;

        ProfileReceivedTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
        }
    }

    /**
     * Updates the organization line only for an MbnInfo3 payload about the current member, and
     * only while the activity is not finishing.
     */
    class SubDomainUpdateTask implements Runnable {
        Object payload;

        SubDomainUpdateTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {

            if (payload instanceof MbnInfo3 && !CTDashboardActivity.this.isFinishing()) {
                MbnInfo3 mbnInfo = (MbnInfo3) payload;
                long domainMbnId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());

                if (mbnInfo.getMemberId() == domainMbnId) {
                    subDomainText.setText(mbnInfo.getOrganizationName());
                }
            }
        }
    }

    /**
     * Acts only for the current member. It updates presenceStatus and the view but not lastSeen,
     * so code 3 shows the time last loaded by loadUserProfile.
     */
    class MemberPresenceTask implements Runnable {
        Object payload;

        MemberPresenceTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {

            Logger.debug(TAG, "MemberPresenceStatusChanged runnable: ");

            if (payload instanceof MemberPresence) {
                MemberPresence memberPresence = (MemberPresence) payload;

                long memberId = AppPreferences.getCachedTimestamp(CTDashboardActivity.this);
                if (memberPresence.getMemberId() == memberId) {
                    presenceStatus = memberPresence.getPresenceStatus();

                    updatePresenceStatusView(presenceStatus);
                }
            }
        }
    }

    /**
     * Expects a PresenceStatus payload and passes its ordinal to updatePresenceStatusView. For
     * example, the constant at position 2 shows available.
     */
    class PresenceStatusTask implements Runnable {
        Object payload;

        PresenceStatusTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            Logger.debug("CTProfileActivity", "MemberPresenceStatusChangedFromThisDevice runnable: ");

            PresenceStatus presenceStatus = (PresenceStatus) payload;

            updatePresenceStatusView(presenceStatus.ordinal());
        }
    }

    /**
     * Shows a short toast that messages are syncing.
     */
    class SyncingMessagesTask implements Runnable {
        SyncingMessagesTask() {
        }

        @Override
        public void run() {
            ToastUtils.showToast(R.string.syncingMessages, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Dismisses the dialog when one exists, and only then shows the completion toast for a Boolean
     * true payload. A partial sync has no dialog, so it finishes without a toast. fallbackEnabled
     * is cleared in every case, which stops the load toasts.
     */
    class SyncCompleteTask implements Runnable {
        Object payload;

        SyncCompleteTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            if (syncProgressDialog != null) {
                syncProgressDialog.dismiss();
                if (payload instanceof Boolean) {
                    boolean success = (boolean) payload;
                    if (success) {
                        ToastUtils.showToast(R.string.syncComplete, Toast.LENGTH_SHORT);
                    }
                }
            }

            CommonUtils.fallbackEnabled = false;
        }
    }

    /**
     * Triggered by EVENT_SYNC_HISTORY_BEGIN. It sets callActive, which makes ConversationListTask
     * log instead of showing a toast. Nothing in this class clears it.
     */
    class CallActiveTask implements Runnable {
        Object payload;

        CallActiveTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            CommonUtils.callActive = true;
        }
    }

    /**
     * The payload is unboxed as a member id. For a positive id, a toast appears only while
     * fallbackEnabled is set and the id is the current member. For 0 or a negative id, a long
     * toast says the contact list is empty.
     */
    class ContactsLoadedTask implements Runnable {
        Object payload;

        ContactsLoadedTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            long memberId = (long) payload;

            if (memberId > 0) {
                if (CommonUtils.fallbackEnabled && memberId == AppPreferences.getCachedTimestamp(CTDashboardActivity.this)) {
                    ToastUtils.showToast(R.string.contactsLoadedSuccessfully, Toast.LENGTH_SHORT);
                }
            } else {
                Resources res = getApplicationContext().getResources();
                String errorMessage = res.getString(R.string.empty_contacts_list);
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A contact list change recounts groups, because updateGroupButtons enables them from the
     * fetched count.
     */
    class GroupCountTask implements Runnable {
        Object payload;

        GroupCountTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            updateGroupButtons();
        }
    }

    /**
     * Shows a long toast saying contacts could not be loaded.
     */
    class ContactsErrorTask implements Runnable {
        Object payload;

        ContactsErrorTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            long memberId = (long) payload;
            Resources res = getApplicationContext().getResources();
            String errorMessage = res.getString(R.string.error_loading_contacts);
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Relies on handleUIEvent forwarding only ConversationsListModel payloads for the cast in the
     * constructor. The toast is skipped once callActive is set. Badges refresh only when the
     * model's version equals the current member id.
     */
    class ConversationListTask implements Runnable {
        ConversationsListModel model;

        ConversationListTask(Object payload) {
            model = (ConversationsListModel) payload;
        }

        @Override
        public void run() {
            long memberId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());

            if (!CommonUtils.callActive) {
                Toast.makeText(CTDashboardActivity.this, R.string.conversationsLoadedSuccessfully, Toast.LENGTH_SHORT).show();
            } else {
                Logger.debug(TAG, "Conversations refreshed");
            }

            if (model.getVersion() == memberId) {
                refreshUnreadBadges();
                refreshBadgeCounts();
            }
        }
    }

    /**
     * On a member switch, reloads everything that depends on the current member: header, avatar,
     * logo, badges, and group and call enabled state. The payload is not read.
     */
    class FullRefreshTask implements Runnable {
        Object payload;

        FullRefreshTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            loadUserProfile(AppPreferences.getCachedTimestamp(getApplicationContext()));
            refreshUserAvatar();
            refreshCompanyLogo();
            refreshUnreadBadges();
            refreshBadgeCounts();
            refreshMissedCalls();
            updateGroupButtons();
            updateCallsEnabled();
        }
    }

    /**
     * Clears syncStarted so the next dashboard start syncs again, then starts the logout screen
     * with the payload. The payload must be an ApiResponse or null for the cast.
     */
    class LogoutTask implements Runnable {
        Object payload;

        LogoutTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            syncStarted = false;
            startActivity(ScreenIntents.logoutIntent(CTDashboardActivity.this, (ApiResponse) payload));
        }
    }

    /**
     * The payload is a member id. The logo reloads only when that id is the current member.
     */
    class CompanyLogoTask implements Runnable {
        Object payload = null;

        CompanyLogoTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            if (payload != null && ((long) payload) == AppPreferences.getCachedTimestamp(getApplicationContext())) {
                refreshCompanyLogo();
            }
        }
    }

    /**
     * Compares the avatar's media id with the current member id and refreshes the avatar only when
     * they match.
     */
    class AvatarTask implements Runnable {
        Object payload = null;

        AvatarTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            if (payload != null) {
                AvatarInfo avatarInfo = (AvatarInfo) payload;

                long memberId = AppPreferences.getCachedTimestamp(getApplicationContext());

                if (avatarInfo.getMediaId() == memberId) {
                    refreshUserAvatar();
                }
            }
        }
    }

    /**
     * resumed comes from the superclass. While the activity is not resumed, the refresh is
     * deferred by setting shouldRefreshOnResume, and the next onResume then refreshes the unread,
     * switch-domain and missed-call badges together.
     */
    class UnreadBadgesTask implements Runnable {
        UnreadBadgesTask() {
        }

        @Override
        public void run() {
            if (resumed) {
                refreshUnreadBadges();
            } else {
                shouldRefreshOnResume = true;
            }
        }
    }

    /**
     * Same deferral as UnreadBadgesTask, applied to the switch-domain badge.
     */
    class BadgeCountsTask implements Runnable {
        BadgeCountsTask() {
        }

        @Override
        public void run() {
            if (resumed) {
                refreshBadgeCounts();
            } else {
                shouldRefreshOnResume = true;
            }
        }
    }

    /**
     * For a ContactInfo payload, shows a success toast, opens the contacts tab and stops listening
     * for add-contact results. Any other payload leaves the listeners on.
     */
    class AddedContactTask implements Runnable {

        Object payload;

        AddedContactTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {

            if (payload instanceof ContactInfo) {
                Toast.makeText(CTDashboardActivity.this, R.string.standardContactAddedSuccessfully, Toast.LENGTH_SHORT).show();
                openContactsTab();

                setContactEventListeners(false);
            }
        }
    }

    /**
     * Same flow as AddedContactTask, with a toast saying the contact already exists.
     */
    class AlreadyAddedContactTask implements Runnable {

        Object payload;

        AlreadyAddedContactTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {

            if (payload instanceof ContactInfo) {
                Toast.makeText(CTDashboardActivity.this, R.string.standardContactAlreadyAdded, Toast.LENGTH_SHORT).show();
                openContactsTab();

                setContactEventListeners(false);
            }
        }
    }

    /**
     * Shows the failure text from the event, then stops listening for add-contact results whatever
     * that text was.
     */
    class ErrorToastTask implements Runnable {

        String payload;

        ErrorToastTask(String payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            Toast.makeText(CTDashboardActivity.this, payload, Toast.LENGTH_SHORT).show();

            setContactEventListeners(false);
        }
    }

    /**
     * Shows its toast only while fallbackEnabled is set, that is between the start of a sync and
     * SyncCompleteTask.
     */
    class GroupsLoadedToastTask implements Runnable {
        Object payload;

        GroupsLoadedToastTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            if (CommonUtils.fallbackEnabled) {
                ToastUtils.showToast(R.string.groupsLoadedSuccessfully, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Maps each arg1 code to a new task and posts it with a 50 ms delay. The task is wrapped in a
     * Thread that is never started; the handler calls its run method, which runs the wrapped task
     * on the main looper. Unknown codes are logged at debug level.
     */
    public class MessageHandler extends Handler {
        public MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Each message creates and posts its own task, so two events in quick succession lead
            // to two runs. Nothing merges them.
            if (msg.arg1 == MSG_SYNC_MESSAGES_ID) {
                postDelayed(new Thread(new SyncingMessagesTask()), 50);
            } else if (msg.arg1 == MSG_SYNC_COMPLETE_ID) {
                postDelayed(new Thread(new SyncCompleteTask(msg.obj)), 50);
            } else if (msg.arg1 == MSG_SYNC_HISTORY_BEGIN) {
                postDelayed(new Thread(new CallActiveTask(msg.obj)), 50);
            } else if (msg.arg1 == MSG_CONTACT_LIST_RECEIVED) {
                postDelayed(new Thread(new ContactsLoadedTask(msg.obj)), 50);
            } else if (msg.arg1 == MSG_CONTACT_LIST_UPDATED) {
                postDelayed(new Thread(new GroupCountTask(msg.obj)), 50);
            } else if (msg.arg1 == MSG_CONTACT_LIST_RECEIVED_FAILURE) {
                postDelayed(new Thread(new ContactsErrorTask(msg.obj)), 50);
            } else if (msg.arg1 == MSG_CONVERSATION_LIST_RECEIVED) {
                postDelayed(new Thread(new ConversationListTask(msg.obj)), 50);
            } else if (msg.arg1 == MSG_MEMBER_ID_SWITCHED) {
                postDelayed(new Thread(new FullRefreshTask(msg.obj)), 50);
            } else if (msg.arg1 == MSG_GROUP_LIST_RECEIVED) {
                postDelayed(new Thread(new GroupsLoadedToastTask(msg.obj)), 50);
            } else if (msg.arg1 == MSG_PROFILE_AVATAR_UPDATE) {
                postDelayed(new Thread(new AvatarTask(msg.obj)), 50);
            } else if (msg.arg1 == MSG_UPDATE_LOGO) {
                postDelayed(new Thread(new CompanyLogoTask(msg.obj)), 50);
            } else if (msg.arg1 == MSG_INITIATE_LOGOUT) {
                postDelayed(new Thread(new LogoutTask(msg.obj)), 50);
            } else if (msg.arg1 == MSG_MESSAGE_LIST_REFRESHED_CURR_MEMBER) {
                postDelayed(new Thread(new UnreadBadgesTask()), 50);
            } else if (msg.arg1 == MSG_MESSAGE_LIST_REFRESHED_NOT_CURR_MEMBER) {
                postDelayed(new Thread(new BadgeCountsTask()), 50);
            } else if (msg.arg1 == MSG_CONVERSATION_REMOVED) {
                postDelayed(new Thread(new UnreadBadgesTask()), 50);
                postDelayed(new Thread(new BadgeCountsTask()), 50);
            } else if (msg.arg1 == MSG_MEMBER_STATUS_UPDATED) {
                postDelayed(new Thread(new MemberPresenceTask(msg.obj)), 50);
            } else if (msg.arg1 == MSG_PRESENCE_STATUS_CHANGED) {
                postDelayed(new Thread(new PresenceStatusTask(msg.obj)), 50);
            } else if (msg.arg1 == MSG_PROFILE_RECEIVED) {
                postDelayed(new Thread(new ProfileReceivedTask(msg.obj)), 50);
            } else if (msg.arg1 == MSG_THEMES_CHANGED) {
                postDelayed(new Thread(new RecreateTask()), 50);
            } else if (msg.arg1 == MSG_MISSED_CALLS_UPDATED) {
                postDelayed(new Thread(new BadgeRefreshTask()), 50);
            } else if (msg.arg1 == MSG_VOICE_MAIL_UPDATED) {
                postDelayed(new Thread(new BadgeRefreshTask()), 50);
            } else if (msg.arg1 == MSG_CORE_VOICE_STATUS_UPDATED) {
                postDelayed(new Thread(new PhoneButtonsTask()), 50);
            } else if (msg.arg1 == MSG_DASHBOARD_MENU_ORIENTATION_CHANGED) {
                postDelayed(new Thread(new OrientationTask(msg.obj)), 50);
            } else if (msg.arg1 == MSG_DASHBOARD_OPEN_AVAILABLE_SCREEN) {
                postDelayed(new Thread(new OpenAvailableScreenTask()), 50);
            } else if (msg.arg1 == MSG_ADD_STANDARD_CONTACT) {
                postDelayed(new Thread(new AddedContactTask(msg.obj)), 50);
            } else if (msg.arg1 == MSG_STANDARD_CONTACT_ALREADY_EXIST) {
                postDelayed(new Thread(new AlreadyAddedContactTask(msg.obj)), 50);
            } else if (msg.arg1 == MSG_ADD_STANDARD_CONTACT_FAILURE) {
                // The failure payload is cast to String here, before the task is created.
                postDelayed(new Thread(new ErrorToastTask((String) msg.obj)), 50);
            } else if (msg.arg1 == MSG_CALL_UPDATED) {
                postDelayed(new Thread(new CallBannerRefresh()), 50);
            } else if (msg.arg1 == MSG_CALL_DISCONNECTED) {
                postDelayed(new Thread(new CallBannerRefresh()), 50);
            } else if (msg.arg1 == MSG_PROFILE_DETAILS_RECEIVED) {
                postDelayed(new Thread(new SubDomainUpdateTask(msg.obj)), 50);
            } else {
                Logger.debug(TAG, "Unknown message type in handler:  " + msg.arg1);
            }

            // Runs after the post, so the base Handler still sees every message, including unknown
            // ones.
            super.handleMessage(msg);
        }
    }
}
