/*
 * Lets the user pick contacts for one of the ten modes in ScreenState, chosen by an intent extra:
 * starting a chat, group, dispatch or share, adding to or removing from a group or conversation,
 * editing a subject, or updating conversation admins. onCreate binds views, reads the mode, lays
 * out the screen and starts SelectContactsLoader on TaskExecutor, which fills the shared contacts
 * field off the UI thread and then posts back to rebuild the list adapter and apply any
 * preselection. Two adapters stay in step: ContactSelectAdapter holds the full filterable list and
 * SelectedContactAdapter holds the chosen ones, and each change recounts the selection and
 * re-evaluates the OK button. Pressing OK sends a request through TaskDispatcher behind a
 * non-cancelable progress dialog. Results come back as EventBus events, listened to between
 * onStart and onStop, whose handlers dismiss the dialog and then finish, open a conversation or
 * show an error.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.contact;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.request.AddContactsToGroupRequest;
import app.chat.request.AddGroupRequest;
import app.chat.request.CreateConversationRequest;
import app.chat.request.RemoveGroupRequest;
import app.chat.request.RemoveMembersFromGroupRequest;
import app.chat.request.UpdateConversationAdminsRequest;
import app.chat.request.UpdateParticipantsRequest;
import b.a.a.a.a.f.enums.ConversationType;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.tests.vcard.TaskExecutor;
import app.log.Logger;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.GroupRepository;
import app.contacts.model2.ContactBean;
import app.contacts.model2.Conversation;
import app.contacts.model2.MobileNumber;
import app.conversation2.GroupConversation;
import app.contacts.adapter.ContactSelectAdapter;
import app.contacts.adapter.SelectedContactAdapter;
import app.events.EventBus;
import app.events.UiEventListener;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ToggleButtonRelativeLayout;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.BaseRemoveAlertDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.MbnListSelectorBottomDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveMultiAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.ListDifference;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the callback target for the multi-remove confirmation dialog and for the bottom
 * dialog that picks a mobile number, so both dialogs report straight back into this activity's
 * state.
 */
@Deprecated
public class CTSelectContactsActivity extends BaseAnimatedActivity implements UiEventListener
        , RemoveMultiAlertDialogFragment.RemoveMultiAlertListener
        , MbnListSelectorBottomDialog.MbnSelectionListener {
    public static final int SCREEN_ADMINS_UPDATE = 208;
    public static final int SCREEN_SHARE = 209;
    public static final int SCREEN_CODE_401 = 401;
    public static final int SCREEN_CODE_402 = 402;
    /**
     * Intent extra keys, each read once in onCreate. A missing EXTRA_SCREEN_STATE gives 0, which
     * matches no mode, so configureForScreen changes nothing and the loader falls to its default
     * branch.
     */
    public static final String EXTRA_SCREEN_STATE = "SCREEN_STATE";
    /**
     * Carries the group id in the group modes and the conversation id in the conversation and
     * admin modes; both end up in profileGroupId, which defaults to 0 when the extra is absent.
     */
    public static final String EXTRA_PROFILE_GROUP_ID = "PROFILE_GROUP_CONVERSATION_ID";
    /**
     * Holds a ConversationType ordinal and defaults to the Group ordinal; only the Dispatch
     * ordinal changes behaviour, in the edit-subject layout and in the broadcast flag sent on OK.
     */
    public static final String EXTRA_NEW_GROUP_TYPE = "NEW_GROUP_CONVERSATION_TYPE";
    /**
     * Text to forward into the conversation on the share screen; createConversation also sets it
     * as the client tag of every creation request, null or not.
     */
    public static final String EXTRA_SHARE_TEXT = "SHARE_TEXT_EXTRA";
    /**
     * Source retention means this annotation only lets lint check that values assigned to
     * screenState are among these ten constants; nothing is enforced at run time.
     */
    @IntDef({SCREEN_CREATE_CHAT,
            SCREEN_CREATE_GROUP,
            SCREEN_CREATE_DISPATCH,
            SCREEN_ADD_TO_GROUP,
            SCREEN_REMOVE_FROM_GROUP,
            SCREEN_ADD_TO_CONVERSATION,
            SCREEN_ADD_STANDARD,
            SCREEN_EDIT_SUBJECT,
            SCREEN_ADMINS_UPDATE,
            SCREEN_SHARE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScreenState {
    }

    /**
     * Mode values are plain distinct ints that the code only compares, so a new mode must be added
     * here, to ScreenState and to each switch that should handle it.
     */
    public static final int SCREEN_CREATE_CHAT = 200;
    public static final int SCREEN_CREATE_GROUP = 201;
    public static final int SCREEN_CREATE_DISPATCH = 202;
    public static final int SCREEN_ADD_TO_GROUP = 203;
    public static final int SCREEN_REMOVE_FROM_GROUP = 204;
    public static final int SCREEN_ADD_TO_CONVERSATION = 205;
    public static final int SCREEN_ADD_STANDARD = 206;
    public static final int SCREEN_EDIT_SUBJECT = 207;
    public static final String TAG = CTSelectContactsActivity.class.getSimpleName();

    private LinearLayout groupNameContainer;
    private LinearLayout subjectContainer;
    private SecureEditText groupNameField;
    private SecureTextView groupNameLength;
    private SecureEditText subjectField;
    private SecureTextView subjectLength;
    private ImageView subjectIcon;
    private View assignMbnContainer;
    private ToggleButtonRelativeLayout assignMbnToggle;
    private SecureTextView assignedMbnView;
    private View loadingProgress;
    private FrameLayout okButton;
    private SecureTextView okTextView;
    protected SecureTextView titleView;
    private SecureEditText searchField;
    private RecyclerView contactList;
    private RecyclerView checkedContactList;
    /**
     * Full contact list for the current mode. SelectContactsLoader writes it on a worker thread
     * and the UI thread reads it after the posted callback. In remove-from-group mode it holds
     * exactly the group's members, which onClick relies on to detect removal of everyone.
     */
    private ArrayList<ContactBean> contacts;
    private ContactSelectAdapter contactsAdapter;
    private SelectedContactAdapter checkedAdapter;
    /**
     * Set to true in onCreate and handed to the conversation intent by openConversation.
     */
    protected boolean isNewScreen;
    private View checkAllButton;
    private CheckBox checkAllBox;
    /**
     * Built last in onCreate, so it is still null before that point or when onCreate returns
     * early; hideProgress checks for this.
     */
    ProgressDialog progressDialog;

    /**
     * Mobile number chosen in the bottom dialog, or null when none is assigned; it goes into
     * AddGroupRequest as the assigned number of a new group.
     */
    private MobileNumber selectedMbn;
    @ScreenState
    protected int screenState;
    private long profileGroupId;
    private int newGroupType;
    @Nullable
    private String shareText;

    /**
     * groupName and subjectText keep the trimmed text from the last OK press, while subjectValue
     * mirrors the raw field text kept current by subjectWatcher.
     */
    private String groupName;
    private String subjectText;
    protected long ownerId;
    private String subjectValue;
    /**
     * True only on the share screen, where it makes selection single-choice by dropping the
     * current pick before a new one is added.
     */
    private boolean autoSelectFirst = false;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and the loader's posted work runs on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCancel() {
        // Dismissing the picker without choosing leaves nothing assigned, so a toggle left on is
        // switched back off to match the null selectedMbn.
        if (selectedMbn == null && assignMbnToggle.isTurnedOn()) {
            assignMbnToggle.setTurnedOn(false);
        }
    }

    @Override
    public void onSelect(@NonNull MobileNumber mbn) {
        // Stores the pick for the later AddGroupRequest and shows the number formatted for
        // display.
        selectedMbn = mbn;
        assignedMbnView.setText(TextFormatUtils.formatPhoneNumber(mbn.getMbn()));
    }

    @Override
    public void onUnassign() {
        // Clears the stored number, its label and the toggle together so that all three agree.
        selectedMbn = null;
        assignedMbnView.setText("");
        assignMbnToggle.setTurnedOn(false);
    }

    protected void openConversation(long id) {
        // Dismissing the dialog and finishing this screen before the conversation starts removes
        // it from the back stack, so Back from the conversation does not return here.
        hideProgress();
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
        Intent intent;
        // The shared-text intent is used only on the share screen when text was supplied; every
        // other case opens the plain conversation intent.
        if (screenState == SCREEN_SHARE && shareText != null) {
            intent = ScreenIntents.conversationWithSharedTextIntent(this, id, true, false, 0, shareText);
        } else {
            intent = ScreenIntents.conversationIntent(this, id, isNewScreen, 0);
        }
        startActivity(intent);
    }

    /**
     * Runs on TaskExecutor, so it only reads data and hands every view change to handler. It
     * chooses a base list by mode, sorts it, and then narrows, replaces or preselects entries
     * according to the same mode.
     */
    private class SelectContactsLoader implements Runnable {
        @Override
        public void run() {
            // CREATE_GROUP and every mode without its own case, including the add, remove and
            // admin modes, pass true as the last getContactList flag. Chat, dispatch and
            // edit-subject pass false, and the standard and share modes call getContactsForAccount
            // instead.
            switch (screenState) {
                case SCREEN_CREATE_CHAT: {
                    contacts = ContactManager.getInstance().getContactList(ownerId, false, false);
                    break;
                }
                case SCREEN_CREATE_GROUP: {
                    contacts = ContactManager.getInstance().getContactList(ownerId, false, true);
                    break;
                }
                case SCREEN_CREATE_DISPATCH: {
                    contacts = ContactManager.getInstance().getContactList(ownerId, false, false);
                    break;
                }
                case SCREEN_EDIT_SUBJECT: {
                    contacts = ContactManager.getInstance().getContactList(ownerId, false, false);
                    break;
                }
                case SCREEN_ADD_STANDARD:
                case SCREEN_SHARE: {
                    contacts = ContactManager.getInstance().getContactsForAccount(ownerId, false);
                    break;
                }
                default: {
                    contacts = ContactManager.getInstance().getContactList(ownerId, false, true);
                    break;
                }
            }
            // A null result becomes an empty list, so the loops below and the adapter are never
            // handed null.
            if (contacts != null) {
                contacts = CommonUtils.sortSortables(contacts);
            } else {
                contacts = new ArrayList<>();
            }
            // Drops contacts who are already in the group, matching on member id. Removal is done
            // on contacts while looping over copy, because removing from the list being iterated
            // would throw ConcurrentModificationException. Example: list ids {1,2,3} and group ids
            // {2} leave {1,3}.
            if (screenState == SCREEN_ADD_TO_GROUP) {
                ArrayList<ContactBean> groupContacts = GroupRepository.getInstance()
                        .getContacts(profileGroupId, null, false);
                ArrayList<ContactBean> copy = new ArrayList<>(contacts);
                for (ContactBean groupContact : groupContacts) {
                    for (ContactBean contact : copy) {
                        if (groupContact.getMemberId() == contact.getMemberId()) {
                            contacts.remove(contact);
                        }
                    }
                }
            }
            if (screenState == SCREEN_ADD_TO_CONVERSATION) {
                // Re-reads the same preference that set the ownerId field, and shadows that field
                // inside this block.
                long ownerId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
                // Same exclusion as for groups, but against the conversation's primary
                // participants, again matched by member id.
                ArrayList<ContactBean> conversationContacts = ConversationManager.getInstance()
                        .getPrimaryConversations(ownerId, profileGroupId);
                ArrayList<ContactBean> copy = new ArrayList<>(contacts);
                for (ContactBean conversationContact : conversationContacts) {
                    for (ContactBean contact : copy) {
                        if (conversationContact.getMemberId() == contact.getMemberId()) {
                            contacts.remove(contact);
                        }
                    }
                }
            }

            if (screenState == SCREEN_ADD_STANDARD) {
                long ownerId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
                ArrayList<ContactBean> conversationContacts = ConversationManager.getInstance()
                        .getSecondaryConversations(ownerId, profileGroupId);
                ArrayList<ContactBean> copy = new ArrayList<>(contacts);
                for (ContactBean conversationContact : conversationContacts) {
                    for (ContactBean contact : copy) {
                        // Standard additions match on standard id rather than member id, and
                        // compare against the conversation's secondary participants.
                        if (conversationContact.getStandardId() == contact.getStandardId()) {
                            contacts.remove(contact);
                        }
                    }
                }
            }

            if (screenState == SCREEN_REMOVE_FROM_GROUP) {
                // The removal list is exactly the current group members and replaces whatever the
                // switch above loaded.
                contacts = GroupRepository.getInstance().getContacts(profileGroupId, null, false);
            }
            // selected stays null except in the two modes below, and only those two modes read it
            // in the posted callback.
            ArrayList<ContactBean> selected = null;
            if (screenState == SCREEN_EDIT_SUBJECT) {
                selected = new ArrayList<>();
                ArrayList<ContactBean> groupContacts = GroupRepository.getInstance()
                        .getContacts(profileGroupId, null, false);
                // current members are preselected, preferring the contact list's instance
                for (ContactBean contact : groupContacts) {
                    boolean added = false;
                    for (ContactBean bean : contacts) {
                        if (contact.getMemberId() == bean.getMemberId()) {
                            // Only instances taken from the contact list are pinned. A member
                            // missing from that list is still selected using the group's own
                            // object, so the selection can hold beans that are not in contacts.
                            bean.setPinned(true);
                            selected.add(bean);
                            added = true;
                            break;
                        }
                    }
                    if (!added) {
                        selected.add(contact);
                    }
                }
            }
            if (screenState == SCREEN_ADMINS_UPDATE) {
                selected = new ArrayList<>();
                // The list becomes the conversation's primary participants. The first bean with
                // status code 1 is removed, and the loop breaks at once, which limits removal to
                // one bean and stops iteration before the modified list is read again.
                contacts = ConversationManager.getInstance()
                        .getPrimaryConversations(ownerId, profileGroupId);
                for (ContactBean contact : contacts) {
                    if (contact.getStatusCode() == 1) {
                        contacts.remove(contact);
                        break;
                    }
                }
                for (ContactBean admin : contacts) {
                    // Beans with presence set are pinned and preselected; updateAdmins later reads
                    // the same flag on contacts as the current admin set.
                    if (admin.isPresenceSet()) {
                        admin.setPinned(true);
                        selected.add(admin);
                    }
                }
            }
            // A final copy is needed because the lambda below cannot capture the reassigned local.
            final ArrayList<ContactBean> selectedCopy = selected;
            // After 250 ms on the UI thread the adapter is rebuilt around the loaded list and the
            // spinner is hidden. In edit-subject and admin modes the preselection is then pushed
            // into the checked list and the counts are refreshed. onClick checks this spinner's
            // visibility to ignore OK in admin mode until loading ends.
            handler.postDelayed(() -> {
                setupContactList();
                loadingProgress.setVisibility(View.GONE);
                if (screenState == SCREEN_EDIT_SUBJECT || screenState == SCREEN_ADMINS_UPDATE) {
                    checkedAdapter.setItems(selectedCopy);
                    updateSelectionCount();
                    syncCheckAllState();
                }

            }, 250);
        }
    }

    /**
     * Shared by the subject and group-name fields. It ignores the changed text and re-reads
     * whichever field matters for the mode, so an event from either field refreshes the right
     * counter. Example: typing "Team" in CREATE_GROUP sets subjectValue to "Team" and the counter
     * to length 4, and the OK button is then re-evaluated.
     */
    TextWatcher subjectWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {


            if (screenState == SCREEN_CREATE_GROUP) {
                subjectValue = groupNameField.getText().toString();
                int length = subjectValue.length();
                groupNameLength.setText(getString(R.string.subjectLength, length));
            }
            if (screenState == SCREEN_CREATE_CHAT || screenState == SCREEN_CREATE_DISPATCH || screenState == SCREEN_EDIT_SUBJECT) {
                subjectValue = subjectField.getText().toString();
                int length = subjectValue.length();
                subjectLength.setText(getString(R.string.subjectLength, length));
            }
            updateOkButtonState();

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. Views bind before listeners attach, and the checked adapter exists
        // before anything can call updateOkButtonState. An empty contact adapter is in place
        // before loading starts. The mode extras are read before configureForScreen and the
        // loader, since both branch on them. The progress dialog comes last because its message
        // depends on the mode.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contacts);
        // When ensureLaunched returns false, setup stops here, leaving the views unbound and
        // progressDialog null.
        if (!ensureLaunched())
            return;
        ownerId = AppPreferences.getCachedTimestamp(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        isNewScreen = true;
        bindViews();
        setListeners();
        // Both counters start at zero because the watcher runs only on edits.
        subjectLength.setText(getString(R.string.subjectLength, 0));
        groupNameLength.setText(getString(R.string.subjectLength, 0));
        setupCheckedList();
        contacts = new ArrayList<>();
        setupContactList();
        // Must be read before the loader is started, since the loader reads screenState on its
        // worker thread.
        screenState = getIntent().getIntExtra(EXTRA_SCREEN_STATE, 0);
        profileGroupId = getIntent().getLongExtra(EXTRA_PROFILE_GROUP_ID, 0);
        newGroupType = getIntent()
                .getIntExtra(EXTRA_NEW_GROUP_TYPE, ConversationType.Group.ordinal());
        shareText = getIntent().getStringExtra(EXTRA_SHARE_TEXT);
        configureForScreen(screenState);
        TaskExecutor.getInstance().execute(new SelectContactsLoader());

        // After each edit the filter is applied and the check-all box is resynced, because the
        // visible set has changed; in edit-subject mode that box is computed from visible items
        // only.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (contactsAdapter != null) {
                    contactsAdapter.applyFilter(editable.toString());
                    syncCheckAllState();
                }
            }
        });
        setupProgressDialog();
    }

    private void setEventListening(boolean baseList) {
        // One array serves both registration and removal, so the two sets of event ids always
        // match. A baseList value of true adds this activity as a listener for every id, and false
        // removes it.
        String[] events = {"EVENT_GROUP_ADDED",
                "EVENT_GROUP_ADDED_FAILURE",
                "EVENT_GROUP_CONTACT_ADDED",
                "EVENT_GROUP_CONTACT_ADDED_FAILURE",
                "EVENT_CONVERSATION_CREATED",
                "EVENT_CONVERSATION_CREATED_FAILURE",
                "EVENT_CONVERSATION_CONTACT_ADDED",
                "EVENT_CONVERSATION_CONTACT_ADDED_FAILURE",
                "EVENT_CONVERSATION_CONTACT_DELETE",
                "EVENT_GROUP_CONTACT_DELETE_FROM_SERVER",
                "EVENT_GROUP_DELETED_FROM_SERVER",
                "EVENT_CONVERSATION_ADMINS_UPDATED",
                "EVENT_CONVERSATION_ADMINS_UPDATED_FAILURE"};
        if (baseList) {
            EventBus.getInstance().addListeners(events, this);
        } else {
            EventBus.getInstance().removeListeners(events, this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listening only while started means results that arrive while the screen is stopped are
        // not handled here.
        setEventListening(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        setEventListening(false);
    }

    /**
     * Compares the current admins, which are the presence-flagged beans in the field contacts,
     * with the ids now checked, using row ids for both. With no change the screen just closes.
     * Otherwise additions and removals go out in one request, and onAdminsUpdated or
     * onAdminsUpdateFailed finishes the flow. Example: current {10,11} and checked {11,12} give
     * added [12] and removed [10].
     */
    private void updateAdmins(ArrayList<ContactBean> contacts) {
        ListDifference difference = new ListDifference<>();
        List<Long> currentAdmins = new ArrayList<>();
        for (ContactBean contact : this.contacts) {
            if (contact.isPresenceSet()) {
                currentAdmins.add(contact.getRowId());
            }
        }
        List<Long> newAdminIds = new ArrayList<>();
        for (ContactBean contact : contacts) {
            newAdminIds.add(contact.getRowId());
        }
        List<Long> added = difference.secondMinusFirst(currentAdmins, newAdminIds);
        List<Long> removed = difference.firstMinusSecond(currentAdmins, newAdminIds);

        if (added.isEmpty() && removed.isEmpty()) {
            hideProgress();
            finishWithAnimation(0, R.anim.screen_vertical_disappear);
        } else {
            UpdateConversationAdminsRequest request = new UpdateConversationAdminsRequest();
            request.setMemberId(ownerId);
            request.setConversationId(profileGroupId);
            request.setAddedAdminIds(added);
            request.setRemovedAdminIds(removed);
            TaskDispatcher.getInstance().updateConversationAdmins(this, request);
        }
    }

    /**
     * Events arrive on a worker thread, and each handler is forwarded to the UI thread through
     * postResult.
     */
    @Override
    @WorkerThread
    public void handleUIEvent(String eventId, Object data) {
        // The group-contact added and group-contact deleted events share onGroupContactAdded,
        // which branches on the screen mode; ids not listed here are ignored.
        switch (eventId) {
            case "EVENT_GROUP_ADDED": {
                postResult(this::onGroupAdded, data);
                break;
            }
            case "EVENT_GROUP_ADDED_FAILURE": {
                postResult(this::onGroupAddFailed, data);
                break;
            }
            case "EVENT_GROUP_CONTACT_ADDED":
            case "EVENT_GROUP_CONTACT_DELETE_FROM_SERVER": {
                postResult(this::onGroupContactAdded, data);
                break;
            }
            case "EVENT_GROUP_CONTACT_ADDED_FAILURE": {
                postResult(this::onGroupContactAddFailed, data);
                break;
            }
            case "EVENT_CONVERSATION_CREATED": {
                postResult(this::onConversationCreated, data);
                break;
            }
            case "EVENT_CONVERSATION_CREATED_FAILURE": {
                postResult(this::onConversationCreateFailed, data);
                break;
            }
            case "EVENT_CONVERSATION_CONTACT_ADDED": {
                postResult(this::onContactAddedToConversation, data);
                break;
            }
            case "EVENT_CONVERSATION_CONTACT_ADDED_FAILURE": {
                postResult(this::onConversationContactAddFailed, data);
                break;
            }
            case "EVENT_GROUP_DELETED_FROM_SERVER": {
                postResult(this::onGroupDeleted, data);
                break;
            }
            case "EVENT_CONVERSATION_ADMINS_UPDATED": {
                postResult(this::onAdminsUpdated, data);
                break;
            }
            case "EVENT_CONVERSATION_ADMINS_UPDATED_FAILURE": {
                postResult(this::onAdminsUpdateFailed, data);
                break;
            }
            default: {
                break;
            }
        }
    }

    @UiThread
    private void onGroupAdded(@Nullable Object data) {
        // Each UI-thread handler starts with this guard, because a result can arrive after this
        // screen has already begun finishing, for example right after openConversation.
        if (isFinishing()) {
            return;
        }
        if (data instanceof Long) {
            long id = (long) data;
            // Only a non-positive id is treated as failure here. A positive id leaves the dialog
            // showing, and this class completes the create-group flow in onGroupContactAdded.
            if (id <= 0) {
                hideProgress();
                Toast.makeText(this, R.string.addGroupToServerFailed, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @UiThread
    private void onGroupAddFailed(@Nullable Object data) {
        if (isFinishing()) {
            return;
        }
        // Only a String payload is shown and dismisses the dialog; any other payload leaves the
        // dialog up.
        if (data instanceof String) {
            hideProgress();
            Toast.makeText(this, (String) data, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @UiThread
    private void onGroupContactAdded(@Nullable Object data) {
        if (isFinishing()) {
            return;
        }
        // Any payload that is not a list counts as no change and shows a toast, but the mode
        // switch below still runs, so the listed modes close either way.
        boolean contactsChanged = data instanceof ArrayList;
        if (!contactsChanged) {
            Toast.makeText(this, R.string.contactWasntAdded, Toast.LENGTH_SHORT)
                    .show();
        }
        Logger.debug(TAG, "Contact insert in group -> " + contactsChanged);
        switch (screenState) {
            case SCREEN_ADD_TO_GROUP:
            case SCREEN_ADD_TO_CONVERSATION:
            case SCREEN_ADD_STANDARD: {
                hideProgress();
                finish();
                break;
            }
            case SCREEN_CREATE_GROUP: {
                // Announces completion on the bus, then returns to the groups tab of the main
                // screen for the same owner.
                EventBus.getInstance().dispatchEvent("EVENT_GROUP_ADDING_COMPLETED",
                        null);
                hideProgress();
                startActivity(ScreenIntents.mainScreenIntent(getApplicationContext(),
                        MainScreenTabHolderActivity.TabPosition.CT_GROUPS, ownerId));
                finish();
                break;
            }
            case SCREEN_REMOVE_FROM_GROUP: {
                // Reports the removed contacts from the checked list, which still holds them
                // because nothing clears it before finish.
                EventBus.getInstance().dispatchEvent("EVENT_GROUP_MULTIPLE_CONTACT_DELETED"
                        , checkedAdapter.getItems());
                hideProgress();
                finish();
                break;
            }
            default:
                break;
        }
    }

    @UiThread
    private void onConversationCreated(@Nullable Object data) {
        if (isFinishing()) {
            return;
        }
        // Only a positive Long counts as a created conversation id. Anything else, including null,
        // is reported as not created.
        if (data instanceof Long && (long) data > 0) {
            switch (screenState) {
                case SCREEN_CREATE_CHAT:
                    Toast.makeText(this, getString(R.string.chatCreatedSuccessfully),
                            Toast.LENGTH_SHORT)
                            .show();
                    break;
                case SCREEN_CREATE_GROUP:
                    Toast.makeText(this, getString(R.string.groupCreatedSuccessfully),
                            Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
            long conversationId = (long) data;
            openConversation(conversationId);
        } else {
            hideProgress();
            Toast.makeText(this, getString(R.string.groupWasntCreated), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @UiThread
    private void onConversationCreateFailed(@Nullable Object data) {
        if (isFinishing()) {
            return;
        }
        // Unlike onGroupAddFailed, this handler and the two that follow dismiss the dialog even
        // when the payload is not a String.
        if (data instanceof String) {
            Toast.makeText(this, (String) data, Toast.LENGTH_SHORT)
                    .show();
        }
        hideProgress();
    }

    @UiThread
    private void onGroupContactAddFailed(@Nullable Object data) {
        if (isFinishing()) {
            return;
        }
        if (data instanceof String) {
            Toast.makeText(this, (String) data, Toast.LENGTH_SHORT)
                    .show();
        }
        hideProgress();
    }

    @UiThread
    private void onConversationContactAddFailed(@Nullable Object data) {
        if (isFinishing()) {
            return;
        }
        if (data instanceof String) {
            Toast.makeText(this, (String) data, Toast.LENGTH_SHORT)
                    .show();
        }
        hideProgress();
    }

    @UiThread
    private void onContactAddedToConversation(@Nullable Object data) {
        if (isFinishing()) {
            return;
        }
        // Any payload counts as success: the dialog is dismissed and the screen closes.
        hideProgress();
        finish();
    }

    @UiThread
    private void onGroupDeleted(@Nullable Object data) {
        if (isFinishing()) {
            return;
        }
        if (data instanceof Long) {
            // Acts only in the two group modes. equals boxes profileGroupId to a Long, so only a
            // Long payload of the same value matches. This is how the remove screen closes after
            // deleting the group when its last members are removed.
            switch (screenState) {
                case SCREEN_ADD_TO_GROUP:
                case SCREEN_REMOVE_FROM_GROUP: {
                    if (data.equals(profileGroupId)) {
                        hideProgress();
                        finish();
                    }
                    break;
                }
                default:
                    return;
            }
        }
    }

    @UiThread
    private void onAdminsUpdated(@Nullable Object data) {
        if (isFinishing()) {
            return;
        }
        hideProgress();
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    @UiThread
    private void onAdminsUpdateFailed(@Nullable Object data) {
        if (isFinishing()) {
            return;
        }
        // A GroupConversation payload supplies its own error text; any other payload gets the
        // generic server error.
        if (data instanceof GroupConversation) {
            GroupConversation conversation = (GroupConversation) data;
            Toast.makeText(this, conversation.getErrorMessage(), Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(this, R.string.unknownServerErrorErrMsg, Toast.LENGTH_SHORT)
                    .show();
        }
        hideProgress();
    }

    /**
     * Builds a fresh adapter on each call: once with the empty placeholder in onCreate, and again
     * with the loaded list, which replaces the earlier adapter together with its selection state.
     */
    private void setupContactList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false);
        contactList.setLayoutManager(layoutManager);
        contactsAdapter = new ContactSelectAdapter(this, contacts, new ContactSelectAdapter.ContactSelectionListener() {
            @Override
            public void onSelected(ContactBean contact) {
                // This label uses the count before the change; updateSelectionCount below
                // overwrites it with the new count.
                okTextView.setText(getString(R.string.textOkWithNumber, checkedAdapter
                        .getItemCount()));
                // single-selection mode: replace the previously selected contact
                if (autoSelectFirst && checkedAdapter.getItemCount() > 0) {
                    // Only the first checked item is dropped, because each add in this mode first
                    // removes the previous pick.
                    ArrayList<ContactBean> items = checkedAdapter.getItems();
                    ContactBean bean = items.get(0);
                    contactsAdapter.deselectContact(bean);
                    checkedAdapter.removeItem(bean);
                }
                checkedAdapter.addItem(contact);

                updateSelectionCount();
                syncCheckAllState();
            }

            @Override
            public void onDeselected(ContactBean contact) {
                okTextView.setText(getString(R.string.textOkWithNumber, checkedAdapter
                        .getItemCount()));
                checkedAdapter.removeItem(contact);
                updateSelectionCount();
                syncCheckAllState();
            }
        });
        contactList.setAdapter(contactsAdapter);
    }

    private void setupCheckedList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false);
        checkedContactList.setLayoutManager(layoutManager);
        // Tapping a chip in the horizontal list also unchecks that contact in the main list.
        // contactsAdapter is read at tap time, so it refers to whichever adapter setupContactList
        // built last.
        checkedAdapter = new SelectedContactAdapter(this, contact -> {
            contactsAdapter.deselectContact(contact);
            checkedAdapter.removeItem(contact);
            updateSelectionCount();
            syncCheckAllState();
        });
        checkedContactList.setAdapter(checkedAdapter);
    }

    private void syncCheckAllState() {
        // In edit-subject mode the box is checked only when every visible contact is selected,
        // matched by member id because selected beans can be different objects. Example: 5 visible
        // with 3 of them selected leaves 2 behind, so the box is cleared.
        if (screenState == SCREEN_EDIT_SUBJECT) {
            ArrayList<ContactBean>
                    allVisible = contactsAdapter.getVisibleCopy();
            ArrayList<ContactBean> selected = checkedAdapter.getItems();
            for (ContactBean contactBean : selected) {
                for (ContactBean bean : allVisible) {
                    if (contactBean.getMemberId() == bean.getMemberId()) {
                        allVisible.remove(bean);
                        break;
                    }
                }
            }
            checkAllBox.setChecked(allVisible.size() == 0);
        } else {
            // Other modes compare the selected count with the adapter's total count, so the search
            // filter does not affect the result.
            boolean checkSize = checkedAdapter.getItemCount() == contactsAdapter.getAllCount();
            checkAllBox.setChecked(checkSize);
        }
    }

    private void updateSelectionCount() {
        // Only CREATE_CHAT changes the layout with the count: one pick is a direct message with no
        // subject, and two or more show the subject field and the group title. Dropping back to
        // zero keeps the last layout.
        if (checkedAdapter.getItemCount() > 0 && screenState == SCREEN_CREATE_CHAT) {
            if (checkedAdapter.getItemCount() == 1) {
                subjectContainer.setVisibility(View.GONE);
                titleView.setText(R.string.newMessage);
            } else {
                subjectContainer.setVisibility(View.VISIBLE);
                titleView.setText(R.string.newGroupMessage);
            }
        }
        okTextView.setText(getString(R.string.textOkWithNumber, checkedAdapter.getItemCount()));
        updateOkButtonState();
    }

    private void updateOkButtonState() {
        // Example: CREATE_CHAT with 3 picks and a subject of "  " trims to empty, so OK is
        // disabled; with 1 pick it is enabled whatever the subject says.
        int selected = checkedAdapter.getItemCount();
        switch (screenState) {
            case SCREEN_CREATE_GROUP: {
                String s = groupNameField.getText().toString();
                boolean valid = s.trim().length() > 0;
                if (selected > 1) {
                    setOkEnabled(valid);
                } else {
                    setOkEnabled(false);
                }
                break;
            }
            case SCREEN_CREATE_CHAT: {
                if (selected == 1) {
                    setOkEnabled(true);
                } else if (selected == 0) {
                    setOkEnabled(false);
                } else {
                    String s = subjectField.getText().toString();
                    boolean valid = s.trim().length() > 0;
                    setOkEnabled(valid);
                }
                break;
            }
            case SCREEN_SHARE: {
                if (selected == 1) {
                    setOkEnabled(true);
                } else if (selected == 0) {
                    setOkEnabled(false);
                } else {
                    String s = subjectField.getText().toString();
                    boolean valid = s.trim().length() > 0;
                    setOkEnabled(valid);
                }
                break;
            }
            case SCREEN_CREATE_DISPATCH:
            case SCREEN_EDIT_SUBJECT: {
                String s = subjectField.getText().toString();
                boolean valid = s.trim().length() > 0;
                if (selected > 1) {
                    setOkEnabled(valid);
                } else {
                    setOkEnabled(false);
                }
                break;
            }
            case SCREEN_ADD_TO_GROUP:
            case SCREEN_REMOVE_FROM_GROUP:
            case SCREEN_ADD_TO_CONVERSATION:
            case SCREEN_ADD_STANDARD: {
                setOkEnabled(selected > 0);
                break;
            }
            case SCREEN_ADMINS_UPDATE: {
                // Admin mode is always enabled, so an empty selection is accepted, and
                // updateAdmins then sends every current admin as removed.
                setOkEnabled(true);
                break;
            }
            // Unknown modes leave the button in its current state.
            default:
                break;
        }
    }

    private void setOkEnabled(boolean enabled) {
        // The button is made unclickable and its label dimmed; the view itself is never disabled.
        okButton.setClickable(enabled);
        int color = enabled ? ResourcesCompat.getColor(getResources(), R.color.white, null)
                : ResourcesCompat.getColor(getResources(), R.color.white_transp_50, null);
        okTextView.setTextColor(color);
    }

    private void bindViews() {
        groupNameContainer = findViewById(R.id.containerGroupName);
        groupNameField = findViewById(R.id.groupName);
        okButton = findViewById(R.id.buttonOk);
        okTextView = findViewById(R.id.textInButtonOk);
        titleView = findViewById(com.solmetro.gd.R.id.title);
        searchField = findViewById(R.id.searchField);
        contactList = findViewById(R.id.contactList);
        checkedContactList = findViewById(R.id.checkedContactList);
        subjectContainer = findViewById(R.id.containerSubjectField);
        subjectField = findViewById(R.id.subjectField);
        subjectLength = findViewById(R.id.subjectLength);
        groupNameLength = findViewById(R.id.groupNameLength);
        subjectIcon = findViewById(R.id.subjectFieldIcon);
        assignMbnContainer = findViewById(R.id.assignMbnContainer);
        assignMbnToggle = findViewById(R.id.assignMbnToggle);
        assignedMbnView = findViewById(R.id.assignedMbn);
        loadingProgress = findViewById(R.id.loadingProgress);
        checkAllButton = findViewById(R.id.buttonCheckAll);
        checkAllBox = findViewById(R.id.checkBoxAll);
    }

    /**
     * Converts the dialog's id array to a list and asks for those members to be removed from
     * profileGroupId; a null array sends nothing.
     */
    private void removeGroupContacts(long[] contacts) {
        if (contacts == null) {
            return;
        }
        ArrayList<Long> memberIds = new ArrayList<>(contacts.length);
        for (long id : contacts) {
            memberIds.add(id);
        }
        RemoveMembersFromGroupRequest request = new RemoveMembersFromGroupRequest();
        request.setMemberId(ownerId);
        request.setMemberIds(memberIds);
        request.setGroupId(profileGroupId);
        TaskDispatcher.getInstance().removeGroupContact(CTAppExtension.getAppContext(), request);
    }

    private void setListeners() {
        // OK, check-all and the number toggle share onClick, which branches on the view id.
        okButton.setOnClickListener(this);
        subjectField.addTextChangedListener(subjectWatcher);
        groupNameField.addTextChangedListener(subjectWatcher);
        // The IME done action hides the keyboard and consumes the event; other actions are passed
        // on.
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                CommonUtils.toggleKeyboard(v.getContext());
                return true;
            }
            return false;
        });
        checkAllButton.setOnClickListener(this);
        assignMbnToggle.setOnClickListener(this);
    }

    private void setupProgressDialog() {
        // Non-cancelable, so Back cannot dismiss it while a request is pending and only
        // hideProgress closes it. Each of the ten modes gets a message; any other value gets none.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        switch (screenState) {
            case SCREEN_CREATE_CHAT:
            case SCREEN_CREATE_DISPATCH:
            case SCREEN_EDIT_SUBJECT:
            case SCREEN_SHARE: {
                progressDialog.setMessage(getString(R.string.createNewChatProgress));
                break;
            }
            case SCREEN_CREATE_GROUP: {
                progressDialog.setMessage(getString(R.string.createNewGroupProgress));
                break;
            }
            case SCREEN_ADD_TO_GROUP:
            case SCREEN_ADD_TO_CONVERSATION:
            case SCREEN_ADD_STANDARD: {
                progressDialog.setMessage(getString(R.string.addParticipantsProgress));
                break;
            }
            case SCREEN_REMOVE_FROM_GROUP: {
                progressDialog.setMessage(getString(R.string.removingParticipantsProgress));
                break;
            }
            case SCREEN_ADMINS_UPDATE: {
                progressDialog.setMessage(getString(R.string.updatingAdminsProgress));
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.buttonCheckAll) {
            // Check-all flips the box first, and selectAll then returns the items the checked list
            // should hold.
            boolean state = !checkAllBox.isChecked();
            checkAllBox.setChecked(state);
            ArrayList<ContactBean> items = contactsAdapter.selectAll(state);
            checkedAdapter.setItems(items);
            updateSelectionCount();
        } else if (viewId == R.id.assignMbnToggle) {
            // A toggle that is on clears the assigned number. One that is off opens the picker,
            // whose callbacks set or reset the number. The click is then forwarded to the toggle
            // itself.
            if (assignMbnToggle.isTurnedOn()) {
                assignedMbnView.setText("");
                selectedMbn = null;
            } else {
                MbnListSelectorBottomDialog dialog = MbnListSelectorBottomDialog.newInstance(null);
                CommonUtils.showDialogSafely(this, MbnListSelectorBottomDialog.TAG, dialog);
            }
            assignMbnToggle.onClick(view);
        } else if (viewId == R.id.buttonOk) {
            // Every OK action needs a connection; without one nothing is sent.
            if (!NetworkUtil.isConnected(CTAppExtension.getAppContext())) {
                NetworkUtil.showNoConnectionAlert(CTAppExtension.getAppContext());
                return;
            }
            switch (screenState) {
                case SCREEN_CREATE_CHAT: {
                    ArrayList<ContactBean> members = checkedAdapter.getItems();
                    if (members.size() == 1) {
                        // A single pick reuses an existing conversation when one is found.
                        openOrCreateConversation(members);
                    } else if (members.size() > 1) {
                        subjectText = subjectField.getText().toString()
                                .trim();
                        if (!subjectText.isEmpty()) {
                            progressDialog.show();
                            // Passing false makes a chat with two or more members a Group rather
                            // than a Dispatch.
                            createConversation(members, subjectText, false);
                        } else {
                            Toast.makeText(this,
                                    getString(R.string.chatSubjectEmptyToastText),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case SCREEN_CREATE_DISPATCH:
                case SCREEN_EDIT_SUBJECT: {
                    ArrayList<ContactBean> members = checkedAdapter.getItems();
                    if (members.size() > 1) {
                        subjectText = subjectField.getText().toString()
                                .trim();
                        if (!subjectText.isEmpty()) {
                            progressDialog.show();
                            // Broadcast is true on the dispatch screen, and on edit-subject when
                            // it was started with the Dispatch type.
                            createConversation(members, subjectText,
                                    screenState == SCREEN_CREATE_DISPATCH
                                            || newGroupType == ConversationType.Dispatch.ordinal());
                        } else {
                            Toast.makeText(this,
                                    getString(R.string.chatSubjectEmptyToastText),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case SCREEN_SHARE: {
                    ArrayList<ContactBean> members = checkedAdapter.getItems();
                    if (!members.isEmpty()) {
                        // openOrCreateConversation looks only at the first member, which is the
                        // single pick on this screen.
                        openOrCreateConversation(members);
                    }
                    break;
                }
                case SCREEN_CREATE_GROUP: {
                    groupName = groupNameField.getText().toString()
                            .trim();
                    if (!groupName.isEmpty()) {
                        // Duplicate names are checked against local group data before any request
                        // is sent.
                        if (GroupRepository.getInstance()
                                .containsName(ownerId, groupName)) {
                            Toast.makeText(this, getString
                                    (R.string.groupWithNameIsAlreadyExists, groupName),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            ArrayList<Long> contacts = new ArrayList<>();
                            for (ContactBean contact : checkedAdapter.getItems()) {
                                contacts.add(contact.getMemberId());
                            }
                            AddGroupRequest addGroupRequest = new AddGroupRequest();
                            addGroupRequest.setTitle(groupName);
                            addGroupRequest.setDescription("");
                            addGroupRequest.setMemberIds(contacts);
                            addGroupRequest.setAssignedMbn(selectedMbn);
                            // The dialog is shown only if checkSyncResult accepts the dispatch
                            // result, so a rejected request leaves the screen usable.
                            if (checkSyncResult(TaskDispatcher.getInstance().addGroup(this, addGroupRequest))) {
                                progressDialog.show();
                            }
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.chatGroupNameEmptyToastText),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SCREEN_ADD_TO_GROUP:
                case SCREEN_ADD_TO_CONVERSATION:
                case SCREEN_ADD_STANDARD:
                case SCREEN_REMOVE_FROM_GROUP: {
                    ArrayList<ContactBean> members = checkedAdapter.getItems();
                    if (members.size() > 0) {

                        if (screenState == SCREEN_ADD_TO_GROUP) {
                            ArrayList<Long> memberIds = new ArrayList<>();
                            for (ContactBean contance : members) {
                                memberIds.add(contance.getMemberId());
                            }
                            AddContactsToGroupRequest request = new AddContactsToGroupRequest();
                            request.setMemberIds(memberIds);
                            request.setGroupId(profileGroupId);
                            if (checkSyncResult(TaskDispatcher.getInstance()
                                    .addContactGroup(this, request))) {
                                progressDialog.show();
                            }
                        }
                        if (screenState == SCREEN_ADD_TO_CONVERSATION || screenState == SCREEN_ADD_STANDARD) {
                            long ownerId = AppPreferences
                                    .getCachedTimestamp(CTAppExtension.getAppContext());
                            UpdateParticipantsRequest request =
                                    new UpdateParticipantsRequest();
                            request.setMemberId(ownerId);
                            request.setConversationId(profileGroupId);
                            request.setParticipants(members);
                            // The same participant request adds either normal members or standard
                            // members, depending on the action.
                            if (screenState == SCREEN_ADD_TO_CONVERSATION) {
                                request.setAction(UpdateParticipantsRequest.ParticipantAction.ADD);
                            } else {
                                request.setAction(UpdateParticipantsRequest.ParticipantAction.ADD_STANDARD);
                            }
                            if (checkSyncResult(TaskDispatcher.getInstance()
                                    .updateConversationContacts(this, request))) {
                                progressDialog.show();
                            }
                        }
                        if (screenState == SCREEN_REMOVE_FROM_GROUP) {

                            ArrayList<Long> memberIds = new ArrayList<>();
                            for (ContactBean contact : members) {
                                memberIds.add(contact.getMemberId());
                            }
                            RemoveMultiAlertDialogFragment dialogFragment;
                            // Here contacts is the field, which holds the group's members in this
                            // mode, so picking all of them asks to delete the group. Example: a
                            // 4-member group with all 4 picked gets GROUP_LAST_CONTACT; with 2
                            // picked it gets GROUP_CONTACT carrying those 2 ids.
                            if (memberIds.size() == contacts.size()) {
                                dialogFragment = RemoveMultiAlertDialogFragment.newLastContactInstance(
                                        BaseRemoveAlertDialog.RemoveType.GROUP_LAST_CONTACT);
                            } else {
                                dialogFragment =
                                        RemoveMultiAlertDialogFragment.newContactsInstance(BaseRemoveAlertDialog.RemoveType.GROUP_CONTACT,
                                                memberIds);
                            }
                            CommonUtils.showDialogSafely(view.getContext(), RemoveAlertDialogFragment.DIALOG_TAG,
                                    dialogFragment);
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.contactsNotSelectedToastText),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SCREEN_ADMINS_UPDATE: {
                    // OK is ignored until loading hides the spinner, because updateAdmins reads
                    // the current admins from contacts.
                    if (loadingProgress.getVisibility() == View.VISIBLE) {
                        break;
                    }
                    ArrayList<ContactBean> admins = checkedAdapter.getItems();
                    progressDialog.show();
                    updateAdmins(admins);
                    break;
                }

            }
        }
    }

    @Override
    public void onRemoveMultiConfirmed(BaseRemoveAlertDialog.RemoveType removeType,
                                  @Nullable long[] contacts) {
        // Connectivity is checked again because the confirmation dialog can stay open for some
        // time. Last-contact removal deletes the whole group, and contact removal drops only the
        // listed members.
        if (NetworkUtil.isConnected(CTAppExtension
                .getAppContext())) {
            progressDialog.show();
            switch (removeType) {
                case GROUP_LAST_CONTACT: {
                    deleteGroup(profileGroupId);
                    break;
                }
                case GROUP_CONTACT: {
                    removeGroupContacts(contacts);
                    break;
                }
                default:

            }
        } else {
            NetworkUtil.showNoConnectionAlert(CTAppExtension
                    .getAppContext());
        }
    }

    /**
     * onGroupDeleted closes this screen when EVENT_GROUP_DELETED_FROM_SERVER arrives carrying this
     * id.
     */
    public void deleteGroup(long groupId) {
        RemoveGroupRequest failureRequest = new RemoveGroupRequest();
        failureRequest.setGroupId(groupId);
        TaskDispatcher.getInstance().removeGroup(this, failureRequest);
    }

    /**
     * Cancelling sends nothing, so the current selection stays as it was.
     */
    @Override
    public void onRemoveCancelled(BaseRemoveAlertDialog.RemoveType removeType) {

    }

    /**
     * This screen takes its results from the EventBus handlers above, so this callback does
     * nothing.
     */
    @Override
    public void onResponse(String requestId, Object success, Object error) throws Exception {

    }

    protected void hideProgress(){
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /**
     * Sets visibility, title and hint for each mode. The dispatch and edit-subject modes write a
     * default name into groupNameField, which fires subjectWatcher because the listeners are
     * already attached; in those modes the watcher reads only subjectField. Modes not listed
     * change nothing.
     */
    protected void configureForScreen(int screen) {
        switch (screen) {
            case SCREEN_CREATE_CHAT: {
                groupNameContainer.setVisibility(View.GONE);
                titleView.setText(R.string.newMessage);
                searchField.setHint(R.string.search);
                break;
            }
            case SCREEN_SHARE: {
                groupNameContainer.setVisibility(View.GONE);
                subjectContainer.setVisibility(View.GONE);
                // Check-all is hidden on the share screen, where only one contact can be chosen.
                checkAllButton.setVisibility(View.INVISIBLE);
                searchField.setHint(R.string.search);
                titleView.setText(R.string.shareOptionHeader);
                autoSelectFirst = true;
                break;
            }
            case SCREEN_ADMINS_UPDATE: {
                groupNameContainer.setVisibility(View.GONE);
                subjectContainer.setVisibility(View.GONE);
                searchField.setHint(R.string.search);
                titleView.setText(R.string.addAdmins);
                break;
            }
            case SCREEN_CREATE_GROUP: {
                groupNameContainer.setVisibility(View.VISIBLE);
                subjectContainer.setVisibility(View.GONE);
                titleView.setText(R.string.textNewGroup);
                searchField.setHint(R.string.textAddGroupMembers);
                assignMbnContainer.setVisibility(View.VISIBLE);
                break;
            }
            case SCREEN_CREATE_DISPATCH: {
                groupNameContainer.setVisibility(View.GONE);
                subjectContainer.setVisibility(View.VISIBLE);
                subjectIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.msg_broadcast));
                titleView.setText(R.string.newDispatchMessage);
                groupNameField.setText(R.string.textNameThisDispatchChat);
                searchField.setHint(R.string.search);
                break;
            }
            case SCREEN_EDIT_SUBJECT: {
                groupNameContainer.setVisibility(View.GONE);
                subjectContainer.setVisibility(View.VISIBLE);
                if (newGroupType == ConversationType.Dispatch.ordinal()) {
                    subjectIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.msg_broadcast));
                    titleView.setText(R.string.newDispatchMessage);
                    groupNameField.setText(R.string.textNameThisDispatchChat);
                } else {
                    titleView.setText(R.string.newGroupMessage);
                    groupNameField.setText(R.string.textNameThisGroupChat);
                }
                searchField.setHint(R.string.search);
                break;
            }
            case SCREEN_ADD_TO_GROUP:
            case SCREEN_REMOVE_FROM_GROUP:
            case SCREEN_ADD_STANDARD:
            case SCREEN_ADD_TO_CONVERSATION: {
                groupNameContainer.setVisibility(View.GONE);
                subjectContainer.setVisibility(View.GONE);
                titleView.setText(R.string.textAddContactsToGroup);
                searchField.setHint(R.string.textChooseContactsToAddToGroup);

                if (screen == SCREEN_REMOVE_FROM_GROUP) {
                    titleView.setText(R.string.textRemoveContactsFromGroup);
                }
                break;
            }
            default:
        }
    }

    @Override
    public void onBackPressed() {
        // The share screen uses the task variant of the finish call with its flag set to true;
        // every other mode uses the plain animated finish.
        if (screenState == SCREEN_SHARE) {
            finishWithAnimationAndTask(0, R.anim.screen_vertical_disappear, true);
        } else {
            finishWithAnimation(0, R.anim.screen_vertical_disappear);
        }
    }

    /**
     * The type follows the member count: one member gives OneToOne, and more give Dispatch when
     * broadcast is null or true and Group when it is false; an empty list sets no type. Example:
     * openOrCreateConversation passes null with one member, which gives OneToOne.
     */
    private void createConversation(ArrayList<ContactBean> members, @Nullable String subject,
                                    @Nullable Boolean broadcast) {
        long ownerId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
        CreateConversationRequest request = new CreateConversationRequest();
        request.setMemberId(ownerId);
        request.setSubject(subject);
        if (members.size() == 1) {
            request.setConversationType(ConversationType.OneToOne);
        } else if (members.size() > 1) {
            if (broadcast == null || broadcast) {
                request.setConversationType(ConversationType.Dispatch);
            } else {
                request.setConversationType(ConversationType.Group);
            }
        }
        request.setParticipants(members);
        request.setClientTag(shareText);
        // Callers show the progress dialog first, so it is hidden here when checkSyncResult
        // rejects the dispatch; success is reported later through onConversationCreated.
        if (!checkSyncResult(TaskDispatcher.getInstance().startConversation(this, request))) {
            hideProgress();
        }
    }

    /**
     * Uses only the first member. If a conversation id is found and that conversation is present
     * and not deleted, it opens directly. No id creates a conversation with no subject. A found id
     * whose conversation is missing or deleted only shows a toast.
     */
    private void openOrCreateConversation(ArrayList<ContactBean> members) {
        Long conversationId;
        long standardId = members.get(0)
                .getStandardId();
        long memberId = members.get(0)
                .getMemberId();
        // contacts without a member id are looked up by their standard id
        if (memberId != -1L) {
            conversationId = ConversationManager.getInstance()
                    .findConversationIdByMember(ownerId, memberId);
        } else {
            conversationId = ConversationManager.getInstance()
                    .findConversationIdForParticipant(ownerId, standardId);
        }
        if (conversationId == null) {
            progressDialog.show();
            createConversation(members, null, null);
        } else {
            Conversation conversation = ConversationManager.getInstance()
                    .getCurrentMember(conversationId);
            if (conversation != null && !conversation.isDeleted()) {
                openConversation(conversationId);
            } else {
                Toast.makeText(this, R.string.conversationDeletedNeedReopen, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
