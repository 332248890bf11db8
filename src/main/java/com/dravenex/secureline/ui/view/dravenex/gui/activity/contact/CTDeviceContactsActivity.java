/*
 * Shows the device address book as a searchable list and turns device contacts into standard
 * contacts, either one at a time (add, call, message) or as a multi-selection import. A
 * ContactsLoader fills the list in batches through onBatchLoaded and onLoadFinished.
 * Single-contact actions store selectedContact and pendingAction, then send a request through
 * TaskDispatcher. Results are handled from EventBus events: handleUIEvent maps each event to an
 * arg1 code, and MessageDispatcher runs a matching runnable 50 ms later that reads pendingAction
 * and the shared progressDialog. Selections that ContactBatches.isLargeBatch accepts go to
 * BulkDeviceContactsImportIntentService, and the screen closes.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.contact;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.a.a.a.a.f.enums.ConversationType;
import app.chat.request.ContactBatches;
import app.chat.request.ContactSyncRequest;
import app.chat.request.CreateConversationRequest;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.messaging.tasks.TaskDispatcher;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.member.model.StandardContactsResponse;
import app.contacts.model2.ContactBean;
import app.contacts.model2.Conversation;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.ContactRecord;
import app.contacts.adapter.SelectableContactAdapter;
import app.events.EventBus;
import app.events.UiEventListener;

import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.executive.service.BulkDeviceContactsImportIntentService;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.BaseConversationActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTAddStandardContactDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTLocalContactsDialog;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.ContactUtils;
import com.dravenex.secureline.ui.view.dravenex.util.ContactsLoader;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.ToastUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

/**
 * handleUIEvent only turns an event into a Message. All view work happens later, in the runnables
 * that MessageDispatcher posts on its own looper thread.
 */
public class CTDeviceContactsActivity extends BaseConversationActivity implements UiEventListener, View.OnClickListener, CTLocalContactsDialog.ContactDialogActions, ContactsLoader.ContactsLoadListener {

    /**
     * Tag used by the Logger calls in ImportResultRunnable.
     */
    public static final String TAG = CTDeviceContactsActivity.class.getSimpleName();

    /**
     * Request code passed to PermissionHelper.requestContactsPermission.
     * onRequestPermissionsResult matches it to retry loadDeviceContacts.
     */
    private static final int REQUEST_CONTACTS_PERMISSION = 8002;

    /**
     * Codes placed in Message.arg1 by handleUIEvent and switched on in MessageDispatcher. Any
     * positive value means a message is sent; 0 means the event was not recognised.
     */
    private static final int MSG_CONVERSATION_CREATED = 11;
    private static final int MSG_CONVERSATION_FAILED = 12;
    private static final int MSG_ADD_CONTACT_FAILED = 19;
    private static final int MSG_CONTACT_BEING_ADDED = 21;
    private static final int MSG_BULK_IMPORT_RESULT = 22;
    private static final int MSG_IMPORT_DIALOG_DISMISSED = 23;
    private static final int MSG_BULK_SERVICE_ENDED = 24;

    /**
     * What the current single-contact request is for. When an add result arrives,
     * ImportResultRunnable reads it to choose between reporting the import, starting a chat and
     * placing a call.
     */
    private enum ContactAction {
        ADD,
        CALL,
        MESSAGE

    }

    private SecureEditText searchField;
    private SelectableContactAdapter contactsAdapter;
    private RecyclerView contactList;
    private ImageView importButton;
    private SecureTextView nextButton;
    private View checkAllButton;
    private SecureTextView contactsQuantityText;
    private CheckBox checkAllBox;
    private SecureTextView checkAllText;
    /**
     * Shared non-cancelable dialog for single-contact work and small imports. Each path sets its
     * own message before showing it, and the event runnables dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Created lazily by showBulkImportDialog and reused on later calls. onDestroy dismisses it and
     * sets it to null.
     */
    private ProgressDialog bulkImportDialog;
    private FrameLayout cleanSearchButton;
    private View contactsNotFoundView;
    private View progressContainer;
    private SecureTextView progressText;
    private ProgressBar progressBar;


    /**
     * True while checkboxes are shown. toggleSelectionMode flips it, onBackPressed leaves this
     * mode before closing the screen, and syncCheckAllBox does nothing while it is false.
     */
    private boolean selectionMode;
    /**
     * Address normalised by startMessageFromSelection: the raw email, or only the digits of a
     * phone value.
     */
    private String participantNumber;
    /**
     * Built as a field initializer, so it uses the looper of the thread that constructs the
     * activity. onDestroy clears everything queued on it.
     */
    private MessageDispatcher messageDispatcher = new MessageDispatcher();
    /**
     * Current filter text. searchWatcher keeps it in step with the field, and the clear button
     * resets it.
     */
    private String searchText = "";
    /**
     * Contact of the last message or add request. startMessageFromSelection reads it again when an
     * add result arrives for MESSAGE.
     */
    private ContactRecord selectedContact;
    /**
     * Null until the first action. ImportResultRunnable treats null like ADD and shows the import
     * summary.
     */
    private ContactAction pendingAction;
    /**
     * Computed once in onCreate from VoiceFacade.isCallable and passed into every
     * CTLocalContactsDialog.
     */
    private boolean allowLocalContacts;
    /**
     * Loads device contacts in batches. Its getIdle() gates select-all and picks the check-all
     * label colour.
     */
    private ContactsLoader contactPermissionHelper;

    /**
     * Order matters here. Views are bound before listeners are attached. The loader must exist
     * before loadDeviceContacts starts it, and the progress dialog is created before any path can
     * show it. When ensureLaunched returns false, allowLocalContacts keeps its default of false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_contacts);
        bindViews();
        setClickListeners();

        contactPermissionHelper = new ContactsLoader(this, this);

        setupContactList();
        searchField.addTextChangedListener(searchWatcher);
        createProgressDialog();
        loadDeviceContacts();
        selectionMode = false;

        if (!ensureLaunched()) {
            return;
        }

        allowLocalContacts = VoiceFacade.getInstance().isCallable(AppPreferences.getCachedTimestamp(CTDeviceContactsActivity.this));
    }

    /**
     * Reverses every registration: the bus listeners from onStart, the search watcher, and all
     * posted messages and delayed runnables. Both dialogs are dismissed if showing and set to
     * null, so isProgressDialogShowing and isBulkImportDialogShowing report false afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister self from listener list
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_CREATED", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_CREATED_FAILURE", this);
        EventBus.getInstance().removeListener("EVENT_ADD_STANDARD_CONTACT_FAILURE", this);
        EventBus.getInstance().removeListener("EVENT_STANDARD_CONTACT_BEING_ADDED", this);
        EventBus.getInstance().removeListener("EVENT_ADD_BULK_STANDARD_CONTACT", this);
        EventBus.getInstance().removeListener("EVENT_ADDING_BULK_STANDARD_CONTACT_VIA_SERVICE_ENDED", this);
        EventBus.getInstance().removeListener("EVENT_STANDARD_CONTACTS_IMPORT_RESULT_DIALOG_DISMISSED", this);
        searchField.removeTextChangedListener(searchWatcher);

        // Passing null drops both queued messages and the 50 ms delayed runnables from
        // MessageDispatcher, so a late result cannot call finish or show a toast after
        // destruction.
        messageDispatcher.removeCallbacksAndMessages(null);
        if (contactPermissionHelper != null) {
            contactPermissionHelper.cancelLoad();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (bulkImportDialog != null && bulkImportDialog.isShowing()) {
            bulkImportDialog.dismiss();
        }
        bulkImportDialog = null;

    }

    /**
     * Only REQUEST_CONTACTS_PERMISSION is handled here. A grant in the first result retries
     * loading; a denial or an empty result array shows a toast; any other code goes to the base
     * class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CONTACTS_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadDeviceContacts();
                } else {
                    showToast(R.string.permissionReadContactsRequired);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Adds the result listeners every time the screen starts. The bulk-result listener depends on
     * whether the import service is running. The service-ended listener is added in both branches,
     * so a screen reopened during an import still closes when the service reports it has ended.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getInstance().addListener("EVENT_CONVERSATION_CREATED", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_CREATED_FAILURE", this);
        EventBus.getInstance().addListener("EVENT_ADD_STANDARD_CONTACT_FAILURE", this);
        EventBus.getInstance().addListener("EVENT_STANDARD_CONTACT_BEING_ADDED", this);
        EventBus.getInstance().addListener("EVENT_STANDARD_CONTACTS_IMPORT_RESULT_DIALOG_DISMISSED", this);

        if(BulkDeviceContactsImportIntentService.isServiceRunning(this)){
            // A bulk import is already running: ignore its result event here and show its progress
            EventBus.getInstance().removeListener("EVENT_ADD_BULK_STANDARD_CONTACT", this);

            // The bulk dialog is not shown while the single-contact progress dialog is up, so two
            // modal dialogs are never stacked.
            if(!isProgressDialogShowing()) {
                showBulkImportDialog();
            }
        } else {
            EventBus.getInstance().addListener("EVENT_ADD_BULK_STANDARD_CONTACT", this);
        }
        EventBus.getInstance().addListener("EVENT_ADDING_BULK_STANDARD_CONTACT_VIA_SERVICE_ENDED", this);
    }

    /**
     * Runs on whichever thread fires the event and touches no views. Events whose payload is used
     * copy it into obj. For example, EVENT_ADD_BULK_STANDARD_CONTACT becomes arg1 22 with obj set
     * to the response. An unknown event leaves arg1 at 0, and nothing is sent.
     */
    @Override
    public void handleUIEvent(String event, Object obj) {

        Message msg = messageDispatcher.obtainMessage();
        msg.arg1 = 0;
        switch (event) {
            case "EVENT_CONVERSATION_CREATED":
                msg.arg1 = MSG_CONVERSATION_CREATED;
                msg.obj = obj;
                break;
            case "EVENT_CONVERSATION_CREATED_FAILURE":
                msg.arg1 = MSG_CONVERSATION_FAILED;
                msg.obj = obj;
                break;
            case "EVENT_ADD_STANDARD_CONTACT_FAILURE":
                msg.arg1 = MSG_ADD_CONTACT_FAILED;
                msg.obj = obj;
                break;
            case "EVENT_STANDARD_CONTACT_BEING_ADDED":
                msg.arg1 = MSG_CONTACT_BEING_ADDED;
                break;
            case "EVENT_ADD_BULK_STANDARD_CONTACT":
                msg.arg1 = MSG_BULK_IMPORT_RESULT;
                msg.obj = obj;
                break;
            case "EVENT_STANDARD_CONTACTS_IMPORT_RESULT_DIALOG_DISMISSED":
                msg.arg1 = MSG_IMPORT_DIALOG_DISMISSED;
                break;
            case "EVENT_ADDING_BULK_STANDARD_CONTACT_VIA_SERVICE_ENDED":
                msg.arg1 = MSG_BULK_SERVICE_ENDED;
                break;
        }

        if (msg.arg1 > 0) {
            messageDispatcher.sendMessage(msg);
        }
    }

    /**
     * Left empty; this screen reacts only through handleUIEvent.
     */
    @Override
    public void onResponse(String event, Object arg1, Object arg2) throws Exception {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // setText also fires searchWatcher, which already filters and recounts. This branch
            // then re-attaches the adapter and filters with the cleared text once more.
            case R.id.buttonCleanSearch:
                searchText = "";
                searchField.setText(searchText);
                searchField.setEnabled(true);
                contactList.setAdapter(contactsAdapter);
                contactsAdapter.applyFilter(searchText);
                updateContactCount();
                break;
            case R.id.buttonCheckAll:
                // Select-all works only after the loader reports idle. Before that, a long toast
                // asks the user to wait and the box is not changed.
                if(contactPermissionHelper.getIdle()) {
                    checkAllBox.setChecked(!checkAllBox.isChecked());
                    contactsAdapter.selectAll(checkAllBox.isChecked());
                } else {
                    Toast.makeText(this, R.string.pleaseWaitRetrievingContacts, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.importContacts:
                toggleSelectionMode();
                break;
            case R.id.importNextButton:
                importSelectedContacts();
                break;
            default:
                break;
        }
    }

    /**
     * Needs a network connection and a Phone-channel contact; any other channel gets only a toast.
     * The contact and MESSAGE are stored first because startMessageFromSelection reads
     * selectedContact, and a later add result re-enters it through ImportResultRunnable.
     */
    @Override
    public void onMessageContact(ContactRecord contact) {
        if (!NetworkUtil.isNetworkAvailable(CTDeviceContactsActivity.this)) {
            NetworkUtil.showNetworkUnavailable(CTDeviceContactsActivity.this);
            return;
        }

        if (contact.getChannel().equals(ContactRecord.Channel.Phone)) {
            selectedContact = contact;
            pendingAction= ContactAction.MESSAGE;
            CTDeviceContactsActivity.this.startMessageFromSelection();
        } else {
            Toast.makeText(CTDeviceContactsActivity.this, R.string.usePhoneNumberForDeviceContacts, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike messaging, only pendingAction is stored here; the number and device id go straight to
     * startCallToNumber. If the number must be added first, ImportResultRunnable's CALL case
     * places the call from the add response.
     */
    @Override
    public void onCallContact(ContactRecord contact) {
        if (!NetworkUtil.isNetworkAvailable(CTDeviceContactsActivity.this)) {
            NetworkUtil.showNetworkUnavailable(CTDeviceContactsActivity.this);
            return;
        }

        if (contact.getChannel().equals(ContactRecord.Channel.Phone)) {
            pendingAction = ContactAction.CALL;
            startCallToNumber(AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext()), contact.getValue(), contact.getId());
        } else {
            Toast.makeText(CTDeviceContactsActivity.this, R.string.usePhoneNumberForDeviceContacts, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemSelected(ContactRecord contact) {
        // ignored in this activity
    }

    /**
     * toShortList is not used. The contact and ADD are recorded before CTAddStandardContactDialog
     * opens, so the later add result is reported as an import summary.
     */
    @Override
    public void onAddContact(ContactRecord contact, boolean toShortList) {
        if (contact.getChannel().equals(ContactRecord.Channel.Phone)) {
            selectedContact = contact;
            pendingAction = ContactAction.ADD;
            CTAddStandardContactDialog addDialog = CTAddStandardContactDialog.newInstanceForDeviceContact(contact);
            if (!CTDeviceContactsActivity.this.isFinishing()) {
                CommonUtils.showDialogSafely(CTDeviceContactsActivity.this, CTAddStandardContactDialog.TAG, addDialog);
            }
        } else {
            Toast.makeText(CTDeviceContactsActivity.this, R.string.usePhoneNumberForDeviceContacts, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The first back press leaves selection mode; the next one closes the screen with the
     * slide-down animation.
     */
    @Override
    public void onBackPressed() {
        if (selectionMode) {
            toggleSelectionMode();
        } else {
            finishWithAnimation(0, R.anim.screen_vertical_disappear);
        }
    }

    /**
     * Imports the checked contacts. A small selection goes out as one ContactSyncRequest while
     * this screen waits with the progress dialog. A large one goes to the background service and
     * the screen closes at once; result then stays null, so no country-code toast appears.
     */
    private void importSelectedContacts() {
        if (!NetworkUtil.isNetworkAvailable(CTDeviceContactsActivity.this)) {
            NetworkUtil.showNetworkUnavailable(CTDeviceContactsActivity.this);
            return;
        }

        // pendingAction becomes ADD even if the selection turns out to be empty and nothing is
        // sent.
        pendingAction = ContactAction.ADD;
        ArrayList<ContactBean> contacts = contactsAdapter.getSelectedItems();
        ContactSyncRequest.ContactSyncResult result = null;

        if (contacts.isEmpty())
            return;

        // The bulk-result listener is removed before the service starts, so this finishing screen
        // does not handle that result.
        if (ContactBatches.isLargeBatch(contacts.size())) {
            // Large selections are imported by the background service
            showBulkImportDialog();
            EventBus.getInstance().removeListener("EVENT_ADD_BULK_STANDARD_CONTACT", this);
            BulkDeviceContactsImportIntentService.startImport(contacts, AppPreferences.getCachedTimestamp(this), this);
            Toast.makeText(this, R.string.contactsImportStartedMessage, Toast.LENGTH_LONG).show();
            finish();
            overridePendingTransition(0, R.anim.screen_vertical_disappear);
        } else {
            // getQuantityString gets no format arguments here, so the count only chooses the
            // plural form of the message.
            showProgressMessage(getResources().getQuantityString(R.plurals.importingStandardContactPlural, contacts.size()));
            ContactSyncRequest request = new ContactSyncRequest();
            // addContactsFromDevice fills the request and returns a result. If its prefixCount is
            // above 0, the toast after this branch formats prefix and prefixCount into the
            // country-code message.
            result = request.addContactsFromDevice(contacts, AppPreferences.getCachedTimestamp(CTDeviceContactsActivity.this));
            TaskDispatcher.getInstance().addStandardContact(CTDeviceContactsActivity.this, request);
        }
        if (result != null && result.prefixCount > 0) {
            ToastUtils.showText(getResources().getString(R.string.countryCodeAppliedForImportedDeviceContact, result.prefix, result.prefixCount), Toast.LENGTH_LONG);
        }
    }

    /**
     * Switches between browsing and selecting. Entering the mode swaps the import icon for a
     * cancel icon, shows the OK button and the check-all row, turns on adapter checkboxes, and
     * relabels OK with the current selected count. Leaving it reverses the icon and visibility
     * changes.
     */
    private void toggleSelectionMode() {
        if (selectionMode) {
            importButton.setImageResource(R.drawable.ic_import);
            nextButton.setVisibility(View.GONE);
            checkAllButton.setVisibility(View.GONE);
            contactsAdapter.setSelectionMode(false);
            selectionMode = false;
        } else {
            importButton.setImageResource(R.drawable.ct_cancel);
            nextButton.setVisibility(View.VISIBLE);
            checkAllButton.setVisibility(View.VISIBLE);
            contactsAdapter.setSelectionMode(true);
            nextButton.setText(getString(R.string.textOkWithNumber, contactsAdapter.getSelectedCount()));
            selectionMode = true;
        }
    }

    // Starts a call if a contact with this number already exists,
    // otherwise adds the device contact first.
    private void startCallToNumber(long timestamp, String guid, long id) {
        // A null or empty number does nothing. The number is stripped of formatting characters and
        // passed through resolveDisplayNumber before getContactByNumber looks for an existing
        // standard contact.
        if(!TextUtils.isEmpty(guid)) {
            guid = TextFormatUtils.stripPhoneChars(guid);
            guid = VoiceCallUtils.resolveDisplayNumber(timestamp, guid);
            ContactBean availableContact = ContactManager.getInstance().getContactByNumber(timestamp, guid, false);

            if (availableContact != null) {
                startCallWithConversation(timestamp, availableContact.getStandardId());
            } else {
                // With no matching contact, the device contact is added first. The progress dialog
                // stays up until an add-result runnable dismisses it, and ImportResultRunnable's
                // CALL case then starts the call.
                progressDialog.setMessage(getString(R.string.pleaseWait));
                if (!this.isFinishing()) {
                    progressDialog.show();
                }
                startContactAction(id, VoiceCallUtils.resolveDisplayNumber(timestamp, guid), ContactRecord.Channel.Phone);
            }
        }
    }

    /**
     * Places an unsecured call to the standard contact with this id, reading its phone number from
     * ContactManager. On VOICE_SUCCESS the screen closes with the appear animation; any other
     * CallResult is shown by showVoiceCallError and the screen stays open. The contact must exist,
     * because its number is read without a null check.
     */
    private void startCallWithConversation(long timestamp, long id) {

        VoiceFacade.CallResult resultCallStart = VoiceFacade.CallResult.VOICE_SUCCESS;
        final ContactBean participant = ContactManager.getInstance().getContactByStandardId(id);
        // CallUserData is an inner class of VoiceCallListener, so a VoiceCallListener instance is
        // needed to create it.
        VoiceCallListener.CallUserData userData = new VoiceCallListener().new CallUserData();
        userData.phoneNumber = participant.getPhoneNumber();
        userData.isGuid = false;
        userData.standardContactId = id;
        userData.isSecure = false;
        String phoneNumber = VoiceCallUtils.resolveDisplayNumber(timestamp, participant.getPhoneNumber());
        resultCallStart = VoiceCallUtils.callWithExtension(timestamp, null, phoneNumber, userData);
        if (resultCallStart == VoiceFacade.CallResult.VOICE_SUCCESS) {
            overridePendingTransition(R.anim.screen_vertical_appear, 0);
            finish();
        } else {
            VoiceCallUtils.showVoiceCallError(CTDeviceContactsActivity.this, resultCallStart);
        }
    }

    /**
     * Requests a one-to-one conversation with one standard contact, using the value of
     * getCachedTimestamp as the member id. Nothing comes back here. The progress dialog shown by
     * startMessageFromSelection stays up until ConversationCreatedRunnable or ErrorToastRunnable
     * dismisses it.
     */
    private void createOneToOneConversation(long standardContactId) {

        long memberId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
        final CreateConversationRequest request = new CreateConversationRequest();
        request.setMemberId(memberId);
        request.setConversationType(ConversationType.OneToOne);
        request.addStandardContactId(standardContactId);
        TaskDispatcher.getInstance().startConversation(this, request);
    }

    /**
     * Opens or creates a one-to-one chat for selectedContact, adding the device contact first when
     * no standard contact matches. One tap can run it twice: after the add, ImportResultRunnable's
     * MESSAGE case calls it again, and the lookup then finds the new contact.
     */
    private void startMessageFromSelection() {
        if (selectedContact != null) {
            if (selectedContact.getChannel().equals(ContactRecord.Channel.Email)) {
                participantNumber = selectedContact.getValue();
            } else if (selectedContact.getChannel().equals(ContactRecord.Channel.Phone)) {
                // Phone values keep digits only. For example, "+1 (555) 010-0199" becomes
                // "15550100199".
                participantNumber = selectedContact.getValue().replaceAll("[^0-9]", "");
            } else {
                Toast.makeText(CTDeviceContactsActivity.this, getString(R.string.chatSelectPhoneOrEmail), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            Toast.makeText(CTDeviceContactsActivity.this, getString(R.string.chatContactIsToastText), Toast.LENGTH_SHORT).show();
        }

        if (!this.isFinishing()) {
            progressDialog.setMessage(getString(R.string.pleaseWait));
            progressDialog.show();
        }
        boolean proceedCon = false;
        boolean isGuid = false;
        long timestamp = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
        String strippedNumber = TextFormatUtils.stripPhoneChars(participantNumber);
        ContactBean availableContact = null;
        // Phone number check
        if (TextFormatUtils.isValidPhoneLength(strippedNumber)) {
            proceedCon = true;
            isGuid = true;
            availableContact = ContactManager.getInstance().getContactByNumber(timestamp, strippedNumber, false);
        } else if (TextFormatUtils.isValidEmail(participantNumber)) {
            proceedCon = true;
            availableContact = ContactManager.getInstance().getContactByEmail(participantNumber);
        } else {
            Toast.makeText(CTDeviceContactsActivity.this, R.string.cantRecognizeParticipantInfo, Toast.LENGTH_SHORT).show();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        if (proceedCon) {
            // check if one to one conversation exists
            if (availableContact != null) {
                // An existing conversation with this participant is reused. A new one is requested
                // only when findConversationIdForParticipant returns null.
                Long conId = ConversationManager.getInstance().findConversationIdForParticipant(timestamp, availableContact.getStandardId());
                if (conId != null) {
                    openExistingConversation(conId);
                } else {
                    createOneToOneConversation(availableContact.getStandardId());
                }
            } else {
                // A phone number is stripped and passed through resolveDisplayNumber again before
                // the add. An email is passed on unchanged with the Email channel.
                if (isGuid) {
                    participantNumber = TextFormatUtils.stripPhoneChars(participantNumber);
                    participantNumber = VoiceCallUtils.resolveDisplayNumber(timestamp, participantNumber);
                    startContactAction(selectedContact.getId(), participantNumber, ContactRecord.Channel.Phone);
                } else {
                    startContactAction(selectedContact.getId(), participantNumber, ContactRecord.Channel.Email);
                }
            }
        }
    }

    /**
     * Must run before setClickListeners and loadDeviceContacts, which both use these views.
     */
    private void bindViews() {
        searchField = (SecureEditText)findViewById(R.id.enterUserIdentificationField);
        contactList = (RecyclerView)findViewById(R.id.contactList);
        cleanSearchButton = (FrameLayout)findViewById(R.id.buttonCleanSearch);
        contactsNotFoundView = findViewById(R.id.contactsNotFound);
        importButton = (ImageView)findViewById(R.id.importContacts);
        nextButton = (SecureTextView)findViewById(R.id.importNextButton);
        checkAllButton = findViewById(R.id.buttonCheckAll);
        checkAllBox = (CheckBox)findViewById(R.id.checkBoxAll);
        checkAllText = (SecureTextView)findViewById(R.id.checkAllText);
        progressContainer = findViewById(R.id.retrievingDeviceContactsProgressContainer);
        progressText = (SecureTextView)findViewById(R.id.retrievingDeviceContactsProgress);
        progressBar = (ProgressBar)findViewById(R.id.loadingContactsProgress);
        contactsQuantityText = (SecureTextView)findViewById(R.id.contactsQuantity);
    }

    /**
     * The user cannot dismiss this dialog. The message set here is replaced by whichever path
     * shows the dialog next.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(CTDeviceContactsActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.createNewChatProgress));
    }

    /**
     * Skipped entirely while the bulk import service runs, so the list stays empty during an
     * import. Loading goes ahead only when requestContactsPermission returns true. A grant
     * reported to onRequestPermissionsResult with REQUEST_CONTACTS_PERMISSION calls this method
     * again.
     */
    @SuppressLint("MissingPermission")
    private void loadDeviceContacts() {
        if(!BulkDeviceContactsImportIntentService.isServiceRunning(this) &&
                PermissionHelper.requestContactsPermission(this, REQUEST_CONTACTS_PERMISSION)) {
            progressText.setText(getString(R.string.retrievingDeviceContactsInfiniteProgress));
            progressContainer.setVisibility(View.VISIBLE);
            contactPermissionHelper.startLoad();
            // Refreshes the label colour from the loader's idle state right after starting it.
            updateCheckAllColor();
        }
    }
    /**
     * White when the loader is idle and white_transp_50 while it loads. This matches onClick,
     * which refuses select-all until the loader is idle.
     */
    private void updateCheckAllColor() {
        checkAllText.setTextColor(contactPermissionHelper.getIdle()
                ? ContextCompat.getColor(this, R.color.white)
                : ContextCompat.getColor(this, R.color.white_transp_50));
    }
    /**
     * Keeps the check-all box in line with the adapter's isAllSelected; outside selection mode the
     * box is left unchanged.
     */
    private void syncCheckAllBox() {
        if(selectionMode) {
            checkAllBox.setChecked(contactsAdapter.isAllSelected());
        }
    }
    /**
     * Appends each non-empty batch and recounts. total is used both as the number in the progress
     * text and as the bar's progress value, and an empty batch still refreshes both. Nothing
     * happens once the activity is finishing.
     */
    @Override
    public void onBatchLoaded(ArrayList<ContactBean> contacts, int total) {
        if(!isFinishing()) {
            if(contacts.size() > 0) {
                contactsAdapter.addItems(contacts);
                updateContactCount();
            }
            progressContainer.setVisibility(View.VISIBLE);
            progressText.setText(getString(R.string.retrievingDeviceContacts, total));
            progressBar.setProgress(total);
        }
    }

    /**
     * Hides the progress row and restores the check-all colour. The toast counts getAllCount,
     * while the header from updateContactCount uses getItemCount. No toast appears when the count
     * is 0, and the toast uses the application context.
     */
    @Override
    public void onLoadFinished() {
        if(!isFinishing()) {
            updateContactCount();
            progressContainer.setVisibility(View.GONE);
            updateCheckAllColor();
            int totalCount = contactsAdapter.getAllCount();
            if(totalCount > 0) {
                Toast.makeText(CTAppExtension.getAppContext(),
                        getString(R.string.retrievedDeviceContactsNo, totalCount),
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * The adapter starts empty and is filled by onBatchLoaded. Tapping a row opens
     * CTLocalContactsDialog with type 3.
     */
    private void setupContactList() {
        int orientation = LinearLayoutManager.VERTICAL;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, orientation, false);
        this.contactList.setLayoutManager(layoutManager);

        contactsAdapter = new SelectableContactAdapter(this, new ArrayList<ContactBean>(), new SelectableContactAdapter.SelectionListener() {
            @Override
            public void onItemClicked(ContactBean contact) {
                showLocalContactsDialog(contact, 3);
            }

            @Override
            public void onSelectionChanged() {
                // Each change relabels OK with the count and makes it clickable only when at least
                // one contact is checked. For example, unchecking the last contact gives 0 and a
                // dimmed, unclickable button.
                int count = contactsAdapter.getSelectedCount();
                nextButton.setText(getString(R.string.textOkWithNumber, count));
                setNextButtonEnabled(count > 0);
                syncCheckAllBox();
            }
        });

        // At onCreate searchText is still empty, so this filter applies only if the list is set up
        // again after typing.
        if (this.searchText != null && this.searchText.length() > 0) {
            contactsAdapter.applyFilter(this.searchText);
        }

        this.contactList.setAdapter(contactsAdapter);
    }

    /**
     * Uses setClickable plus a dimmed colour rather than setEnabled, so the OK button ignores
     * clicks while looking disabled.
     */
    private void setNextButtonEnabled(boolean enabled) {
        nextButton.setClickable(enabled);
        int textColor = enabled ? ResourcesCompat.getColor(getResources(), R.color.white, null) : ResourcesCompat.getColor(getResources(), R.color.white_transp_50, null);
        nextButton.setTextColor(textColor);
    }

    /**
     * Reads the device contact by id and sends it as a new standard contact. For Email, guid is
     * the email and the phone comes from the device record. For Phone, guid is the stripped number
     * and the email comes from the record. A contact the address book cannot find shows a toast
     * and closes the progress dialog.
     */
    private void startContactAction(long id, String guid, final ContactRecord.Channel channel) {
        // The device record is read asynchronously. On the error paths the progress dialog is
        // closed here; on success it stays up for the add-result runnables.
        ContactUtils.loadContactAsync(this, id, true, new ContactUtils.ContactCallback<ContactBean>() {
            @Override
            public void onFailure() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Any failure to read the record is reported with the contacts-permission message.
                Toast.makeText(CTDeviceContactsActivity.this, R.string.permissionReadContactsRequired, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(@Nullable ContactBean contactBean) {
                if(contactBean != null) {
                    ContactSyncRequest request;
                    if(channel.equals(ContactRecord.Channel.Email)) {
                        request = new ContactSyncRequest(contactBean.getFirstName(), contactBean.getMiddleName(), contactBean.getLastName(), contactBean.getCompany(),
                                contactBean.getThumbnail(), null, contactBean.getPhoneNumber(), -1, guid, true);
                    } else if(channel.equals(ContactRecord.Channel.Phone)) {
                        // The stripped number is passed to applyDefaultName before the name fields
                        // are copied, so anything it sets on contactBean reaches the request.
                        String phoneNumber = TextFormatUtils.stripPhoneChars(guid);
                        ContactUtils.applyDefaultName(contactBean, phoneNumber);
                        request = new ContactSyncRequest(contactBean.getFirstName(), contactBean.getMiddleName(), contactBean.getLastName(), contactBean.getCompany(),
                                contactBean.getThumbnail(), null, phoneNumber, -1, contactBean.getEmail(), true);
                    } else {
                        Toast.makeText(CTDeviceContactsActivity.this, R.string.chatSelectPhoneOrEmail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    TaskDispatcher.getInstance().addStandardContact(CTDeviceContactsActivity.this, request);
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(CTDeviceContactsActivity.this, R.string.cantFindContactAddrBook, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Shows CTLocalContactsDialog for one contact with the given type and allowLocalContacts;
     * nothing is shown once the activity is finishing.
     */
    public void showLocalContactsDialog(ContactBean contact, int type) {
        CTLocalContactsDialog fragment = new CTLocalContactsDialog(contact, type, allowLocalContacts);
        if (!this.isFinishing()) {
            CommonUtils.showDialogSafely(CTDeviceContactsActivity.this, CTLocalContactsDialog.TAG, fragment);
        }
    }

    /**
     * Second step of event handling: each arg1 code maps to one runnable posted 50 ms later. Every
     * runnable is wrapped in a Thread that is never started. The handler calls the Thread's run(),
     * which runs the wrapped runnable on this handler's looper thread.
     */
    public class MessageDispatcher extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.arg1) {
                // handleUIEvent never sets arg2, so it is 0 and arrives boxed as an Integer.
                case MSG_CONVERSATION_CREATED:
                    postDelayed(new Thread(new ConversationCreatedRunnable(msg.obj, msg.arg2)), 50);
                    break;
                case MSG_CONVERSATION_FAILED:
                    postDelayed(new Thread(new ErrorToastRunnable(msg.obj)), 50);
                    break;
                case MSG_BULK_IMPORT_RESULT:
                    postDelayed(new Thread(new ImportResultRunnable(msg.obj)), 50);
                    break;
                case MSG_ADD_CONTACT_FAILED:
                    postDelayed(new Thread(new ToastAndDismissRunnable((String) msg.obj)), 50);
                    break;
                case MSG_CONTACT_BEING_ADDED:
                    postDelayed(new Thread(new AddingContactProgressRunnable()), 50);
                    break;
                case MSG_IMPORT_DIALOG_DISMISSED:
                    postDelayed(new Thread(new DialogDismissedFinisher()), 50);
                    break;
                case MSG_BULK_SERVICE_ENDED:
                    postDelayed(new Thread(new ServiceEndedFinisher()), 50);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles a failed conversation creation. It closes the progress dialog and shows the event
     * object, which must be a String, as the toast text.
     */
    class ErrorToastRunnable implements Runnable {
        Object message = null;
        ErrorToastRunnable(Object errorMessage) {
            this.message = errorMessage;
        }
        @Override
        public void run() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(CTDeviceContactsActivity.this, (String) message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The event object must be a boxed Long, and -1 means no conversation was created. resultCode
     * is the boxed arg2 from MessageDispatcher, so the Integer check passes and any other id opens
     * the conversation. The dialog is dismissed on every path.
     */
    class ConversationCreatedRunnable implements Runnable {

        Object conversationId = null;
        Object resultCode = null;

        ConversationCreatedRunnable(Object obj, Object result) {
            conversationId = obj;
            resultCode = result;
        }
        @Override
        public void run() {
            if ((long)conversationId != -1) {
                if (resultCode instanceof Integer) {
                    Toast.makeText(CTDeviceContactsActivity.this, CTDeviceContactsActivity.this.getString(R.string.chatCreatedSuccessfully), Toast.LENGTH_SHORT).show();
                    openConversation((long)conversationId);
                }
            } else {
                Toast.makeText(CTDeviceContactsActivity.this, CTDeviceContactsActivity.this.getString(R.string.groupWasntCreated), Toast.LENGTH_SHORT).show();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Reports a failed add with the event's String through ToastUtils and closes the progress
     * dialog; the screen stays open.
     */
    class ToastAndDismissRunnable implements Runnable {

        String message = "";

        ToastAndDismissRunnable(String toastMsg) {
            this.message = toastMsg;
        }

        @Override
        public void run() {
            ToastUtils.showText(message, Toast.LENGTH_SHORT);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Replaces the dialog text with the adding message. showProgressMessage also shows the dialog
     * if it was hidden.
     */
    class AddingContactProgressRunnable implements Runnable {
        @Override
        public void run() {
            showProgressMessage(getString(R.string.addingStandardContact));
        }
    }

    /**
     * Handles a StandardContactsResponse from an add, whether single or a small batch; any other
     * object is ignored. The progress dialog is closed first, then pendingAction decides what
     * follows.
     */
    class ImportResultRunnable implements Runnable {
        Object result;
        ImportResultRunnable(Object res) {
            this.result = res;
        }

        /**
         * Logs the three list sizes, shows the combined summary from buildImportResultMessage, and
         * closes the screen. Used for ADD and when no action is pending.
         */
        private void showImportResult(StandardContactsResponse standardContactsResponse) {
            ArrayList<ContactInfo> validContact = standardContactsResponse.getStandardContacts();
            ArrayList<ContactInfo> invalidContact = standardContactsResponse.getInvalidContacts();
            ArrayList<ContactInfo> duplicateContact = standardContactsResponse.getDuplicateContacts();

            Logger.logWarning(TAG, LogSection.Network, "Number of Valid Standard Contact List: " + validContact.size());
            Logger.logWarning(TAG, LogSection.Network, "Number of Invalid Standard Contact List: " + invalidContact.size());
            Logger.logWarning(TAG, LogSection.Network, "Number of duplicate Standard Contacts: " + duplicateContact.size());

            ToastUtils.showText(buildImportResultMessage(CTDeviceContactsActivity.this,
                                                         validContact.size(), invalidContact.size(), duplicateContact.size()),
                                Toast.LENGTH_LONG);

            finish();
            overridePendingTransition(0, R.anim.screen_vertical_disappear);
        }

        @Override
        public void run() {
            if (result instanceof StandardContactsResponse) {
                StandardContactsResponse standardContactsResponse = (StandardContactsResponse) result;
                ArrayList<ContactInfo> validContact = standardContactsResponse.getStandardContacts();
                ArrayList<ContactInfo> invalidContact = standardContactsResponse.getInvalidContacts();
                ArrayList<ContactInfo> duplicateContact = standardContactsResponse.getDuplicateContacts();

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (pendingAction != null) {
                    switch (pendingAction) {
                        case ADD:
                            showImportResult(standardContactsResponse);
                            break;
                        case MESSAGE:
                            if (invalidContact.size() > 0 && validContact.size() == 0) {
                                ToastUtils.showToast(R.string.invalidNumber, Toast.LENGTH_LONG);
                            } else {
                                // The contact now exists, so this second pass finds it and opens
                                // or creates the chat.
                                startMessageFromSelection();
                            }
                            break;
                        case CALL:
                            // A call is refused only when nothing valid came back and something
                            // was invalid. For example, 0 valid, 2 invalid and 1 duplicate shows
                            // the invalid-number toast, while 0 valid, 0 invalid and 1 duplicate
                            // calls the duplicate.
                            if (invalidContact.size() > 0 && validContact.size() == 0) {
                                ToastUtils.showToast(R.string.invalidNumber, Toast.LENGTH_LONG);
                            } else {
                                // The first valid contact wins, then the first duplicate; with all
                                // three lists empty no call is made. getGroupId and getId fill the
                                // timestamp and id parameters of startCallWithConversation.
                                if (validContact.size() > 0) {
                                    startCallWithConversation(validContact.get(0).getGroupId(), validContact.get(0).getId());
                                } else if (duplicateContact.size() > 0) {
                                    startCallWithConversation(duplicateContact.get(0).getGroupId(), duplicateContact.get(0).getId());
                                }
                            }
                            break;
                        default:
                            break;

                    }

                } else {
                    showImportResult(standardContactsResponse);
                }
            }
        }
    }

    /**
     * Closes the progress dialog and this screen, then starts the conversation screen for conId.
     */
    private void openConversation(long conId) {
        progressDialog.dismiss();
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
        startActivity(ScreenIntents.conversationIntent(CTDeviceContactsActivity.this, conId, true, 0L));
    }

    /**
     * Opens the conversation only if getCurrentMember returns it and it is not deleted; otherwise
     * only a toast asks the user to reopen it.
     */
    private void openExistingConversation(Long conversationId) {
        Conversation conversation = ConversationManager.getInstance().getCurrentMember(conversationId);
        if (conversation != null && !conversation.isDeleted()) {
            openConversation(conversationId);
        } else {
            Toast.makeText(CTDeviceContactsActivity.this, R.string.conversationDeletedNeedReopen, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A field initializer, so the watcher exists before onCreate adds it and before onDestroy
     * removes it.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every edit, including the clear button's setText, refilters the adapter, re-syncs
            // check-all and recounts. The adapter is re-attached after filtering so the list
            // redraws with the filtered rows.
            CTDeviceContactsActivity.this.searchText = editable.toString();
            if (searchText.length() > 0) {
                cleanSearchButton.setVisibility(View.VISIBLE);
            } else {
                cleanSearchButton.setVisibility(View.GONE);
            }

            contactsAdapter.applyFilter(editable.toString());

            syncCheckAllBox();
            contactList.setAdapter(contactsAdapter);

            updateContactCount();
        }
    };

    /**
     * Needs the null check because onDestroy sets progressDialog to null.
     */
    private boolean isProgressDialogShowing() {
        if (progressDialog != null) {
            return progressDialog.isShowing();
        } else {
            return false;
        }
    }

    /**
     * The message is set even while finishing; only show() is skipped.
     */
    private void showProgressMessage(String message) {
        progressDialog.setMessage(message);
        if (!CTDeviceContactsActivity.this.isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Counts with the adapter's getItemCount. With 0, the not-found view appears and the header
     * drops its number; with 12, the textAllContacts label is formatted with 12.
     */
    private void updateContactCount() {
        int counter = contactsAdapter.getItemCount();
        if (counter > 0) {
            contactsNotFoundView.setVisibility(View.GONE);
            contactsQuantityText.setText(getString(R.string.textAllContacts, counter));
        } else {
            contactsNotFoundView.setVisibility(View.VISIBLE);
            contactsQuantityText.setText(getString(R.string.textAllContactsWithoutCounter));
        }
    }

    /**
     * All four clickable views go to onClick. The check box has no listener of its own and is
     * toggled through buttonCheckAll.
     */
    private void setClickListeners() {
        cleanSearchButton.setOnClickListener(this);
        importButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        checkAllButton.setOnClickListener(this);
    }

    /**
     * Closes the screen with the slide-down exit once the import result dialog reports dismissal.
     */
    class DialogDismissedFinisher implements Runnable {

        @Override
        public void run() {
            finish();
            overridePendingTransition(0, R.anim.screen_vertical_disappear);
        }
    }

    /**
     * Closes the screen when the bulk service reports it has ended. onStart registers for this
     * event whether or not the service was running.
     */
    class ServiceEndedFinisher implements Runnable {

        @Override
        public void run() {
            finish();
            overridePendingTransition(0, R.anim.screen_vertical_disappear);
        }
    }

    /**
     * Cancel sends the broadcast built by BulkDeviceContactsImportIntentService.createImportIntent
     * and then closes the screen. Leave closes the screen without any broadcast.
     */
    private DialogInterface.OnClickListener bulkDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    CTDeviceContactsActivity.this.sendBroadcast(BulkDeviceContactsImportIntentService.createImportIntent(CTDeviceContactsActivity.this));
                    finish();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    finish();
                    break;
            }
        }
    };

    /**
     * builds bulk contact import result message using proper
     * plural form for number of imported contacts
     *
     * @return message string
     */
    public static String buildImportResultMessage(Context context, int imported, int invalid, int duplicate) {
        String message;
        // For example, imported 3, invalid 1, duplicate 0 gives the plural line for 3, a newline
        // and the line for 1 invalid contact. imported 0 uses the fixed zero message, and the
        // other lines are still appended.
        if(imported > 0) {
            message = context.getResources().getQuantityString(R.plurals.standardContactsImportedMessage, imported, imported);
        } else {
            message = context.getResources().getString(R.string.zeroStandardContactsImportedMessage);
        }
        if(invalid > 0) {
            message += "\n" + context.getResources().getQuantityString(R.plurals.invalidStandardContactsImportedMessage, invalid, invalid);
        }
        if(duplicate > 0) {
            message += "\n" + context.getResources().getQuantityString(R.plurals.duplicateStandardContactsImportedMessage, duplicate, duplicate);
        }
        return message;
    }

    /**
     * shows import progress dialog
     */
    private void showBulkImportDialog() {
        // A dialog that is already showing is left as it is, so repeated calls from onStart and
        // importSelectedContacts never build a second one.
        if(isBulkImportDialogShowing()) {
            return;
        }
        // The dialog is built once and reused by later calls; nothing is built or shown while
        // finishing.
        if (bulkImportDialog == null && !isFinishing()) {
            bulkImportDialog = new ProgressDialog(CTDeviceContactsActivity.this);
            bulkImportDialog.setCancelable(false);
            bulkImportDialog.setTitle(getString(R.string.bulkImportProgressDialogHeader));
            // The quantity 2 only selects a plural form, since no format arguments follow.
            bulkImportDialog.setMessage(getResources().getQuantityString(R.plurals.importingStandardContactPlural, 2));
            bulkImportDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.bulkImportProgressDialogLeaveButton), bulkDialogClickListener);
            bulkImportDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), bulkDialogClickListener);
        }
        if (bulkImportDialog != null && !isFinishing()) {
            bulkImportDialog.show();
        }
    }

    /**
     * hides bulk import progress dialog
     */
    private void hideBulkImportDialog() {
        // Does nothing while finishing, or when the dialog is missing or already hidden.
        if (!isFinishing() && isBulkImportDialogShowing()) {
            bulkImportDialog.dismiss();
        }
    }

    private boolean isBulkImportDialogShowing() {
        if(bulkImportDialog != null) {
            return bulkImportDialog.isShowing();
        }
        return false;
    }
}
