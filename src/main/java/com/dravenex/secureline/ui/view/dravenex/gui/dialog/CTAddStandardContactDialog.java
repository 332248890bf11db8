/*
 * Adds or edits a standard contact starting from one of three inputs, each put in place by its own
 * factory: a conversation, a device contact record, or an existing ContactBean. onAttach reads
 * whichever argument is present and sets contactId and contactType; device contacts are loaded
 * asynchronously and copied into the fields later. onCreateView chooses the layout from
 * contactType and fills the form. Pressing done runs onSaveClicked, which validates the input,
 * asks ContactManager whether the number already belongs to another visible contact, and then
 * sends an add or update request through TaskDispatcher. On success it fires
 * EVENT_STANDARD_CONTACT_BEING_ADDED and notifies the host if it implements ContactDialogListener.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.contacts.model3.ContactInfo;
import app.contacts.model3.ContactRecord;
import app.events.EventBus;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.ResultCallback;
import app.contacts.model2.ContactBean;
import app.contacts.model2.Conversation;
import app.contacts.model2.ConversationParticipant;
import app.chat.request.AddContactsRequest;
import app.chat.request.ContactSyncRequest;
import app.chat.request.UpdateStandardContactProfileRequest;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.ContactUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.ToastUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

/**
 * A dialog to add or update a standard contact.
 */
public class CTAddStandardContactDialog extends CTBaseAddStandardContactDialog {
    public static final String TAG = CTAddStandardContactDialog.class.getSimpleName();
    public static final String DEVICE_CONTACT_ARGS_KEY = "DEVICE_CONTACT_ARGS";
    public static final String CONVERSATION_ARGS_KEY = "conversation_args";
    public static final String STANDARD_CONTACT_ARGS_KEY = "STANDARD_CONTACT_BEAN_ARGS";

    private SecureTextView titleView;

    /**
     * Optional for the host; finishWithResult calls it only when the stored context implements it.
     */
    public interface ContactDialogListener {
        void onContactDialogFinished();
    }

    /**
     * Staging values that populateFields copies into the form. From a device contact load,
     * savedNickname holds the middle name, savedSecondaryText the company and savedInstructions
     * the email.
     */
    private String savedGivenName;
    private String savedFamilyName;
    private String savedNickname;
    private String savedSecondaryText;
    private String savedInstructions;
    /**
     * Stays null unless a device contact load sets it; it is passed into every ContactSyncRequest
     * built here.
     */
    private String accountName;
    private String displayName;

    private Conversation conversationArgs;
    private ContactRecord deviceContactArgs;
    private ContactBean standardContact;
    /**
     * Defaults are 0. onAttach sets contactId to a member id for a Secure conversation partner,
     * and to a standard or device contact id otherwise. A contactType of 0 selects the secure
     * layout in onCreateView.
     */
    private long contactId = 0L;
    private long contactType = 0L;

    /**
     * Does not dismiss the dialog itself; it calls registerEvents(true) and then hands control to
     * the host listener if there is one.
     */
    private void finishWithResult() {
        registerEvents(true);
        if (context instanceof ContactDialogListener) {
            ((ContactDialogListener) context).onContactDialogFinished();
        }
    }

    private void onSaveClicked() {

        // A Secure contact skips input validation, and only the conversation path saves anything.
        // For other types the input is validated and the fields are disabled, and the stripped
        // phone text is the number checked for duplicates.
        if (contactType == ContactInfo.Visibility.Secure.ordinal()) {
            if (conversationArgs != null) {
                saveStandardContact(null);
            }
        } else if (validateInput()) {
            setFieldsEnabled(false);
            String target = TextFormatUtils.stripPhoneChars(phoneField.getText().toString());

            // Each argument kind starts its own lookup. The factories set only one argument, so
            // normally exactly one branch runs.
            if (conversationArgs != null) {
                saveStandardContact(target);
            }

            if (deviceContactArgs != null) {
                saveDeviceContact(target);
            }

            if (standardContact != null) {
                saveConversationContact(target);
            }
        }
    }

    private void saveStandardContact(final String target) {
        // Only the Standard type checks for duplicates. A match that is hidden, deleted or has the
        // same standard id as contactId counts as free. For example, editing contact 42 without
        // changing its number finds contact 42 and submits.
        if (contactType == ContactInfo.Visibility.Standard.ordinal()) {
            ContactManager.getInstance().fetchContactByNumber(currentMemberId, target, true, new ResultCallback<ContactBean>() {
                @Override
                public void onResult(@Nullable ContactBean contact) {
                    if (contact == null || contact.isHidden() || contact.isDeleted() || contact.getStandardId() == contactId) {
                        submitContact();
                    } else {
                        showNumberAlreadyAssignedDialog(contact, target);
                        // Fields were disabled in onSaveClicked; they are enabled again so the
                        // user can change the number after the conflict dialog.
                        setFieldsEnabled(true);
                    }
                }
            });
        } else {
            submitContact();
        }
    }

    /**
     * Unlike the other two lookups, a visible, non-deleted match always blocks here, even if its
     * standard id equals contactId.
     */
    private void saveDeviceContact(final String target) {
        ContactManager.getInstance().fetchContactByNumber(currentMemberId, target, true, new ResultCallback<ContactBean>() {
            @Override
            public void onResult(@Nullable ContactBean contact) {
                if (contact == null || contact.isHidden() || contact.isDeleted()) {
                    addDeviceContact();
                } else {
                    showNumberAlreadyAssignedDialog(contact, target);
                    setFieldsEnabled(true);
                }
            }
        });
    }

    private void saveConversationContact(final String target) {
        ContactManager.getInstance().fetchContactByNumber(currentMemberId, target, true, new ResultCallback<ContactBean>() {
            @Override
            public void onResult(@Nullable ContactBean contact) {
                if (contact == null || contact.isHidden() || contact.isDeleted() || contact.getStandardId() == contactId) {
                    addStandardContact();
                } else {
                    showNumberAlreadyAssignedDialog(contact, target);
                    setFieldsEnabled(true);
                }
            }
        });
    }

    /**
     * Updates the existing contact named by standardContact's standard id. The form values pass
     * through ContactSyncRequest.getFirstContact, and its fields are copied into the update
     * request. Phone, email, first and last name are not trimmed here, unlike in
     * buildContactFromFields. The method returns quietly on invalid input or when no first contact
     * is produced.
     */
    private void addStandardContact() {
        if (standardContact != null) {

            if (!validateInput())
                return;

            String sPhone = phoneField.getText().toString();
            String sEmail = emailField.getText().toString();
            String sFirstName = firstNameField.getText().toString();
            String sLastName = lastNameField.getText().toString();
            String sMiddleName = middleNameField.getText().toString().trim();
            String sCompany = companyNameField.getText().toString().trim();

            if (!sEmail.equalsIgnoreCase(""))
                displayName = sEmail;
            if (!sPhone.equalsIgnoreCase(""))
                displayName = sPhone;

            ContactSyncRequest contactRequest = new ContactSyncRequest(
                    sFirstName, sMiddleName, sLastName, sCompany, accountName, null, sPhone, -1, sEmail, false);
            ContactSyncRequest.StandardContact contact = contactRequest.getFirstContact();

            if (contact == null)
                return;

            UpdateStandardContactProfileRequest request = new UpdateStandardContactProfileRequest();
            request.setStandardContactId(standardContact.getStandardId());
            request.setPhoneNumber(contact.getPhoneNumber());
            request.setEmail(contact.getEmail());
            request.setFirstName(contact.getFirstName());
            request.setMiddleName(contact.getMiddleName());
            request.setLastName(contact.getLastName());
            request.setCompany(contact.getCompany());
            request.setHidden(contact.isHidden());

            // The event and the finish happen only when the dispatched request passes
            // handleSyncResult.
            if (handleSyncResult(TaskDispatcher.getInstance().updateStandardContactProfile(getContext(), request))) {
                EventBus.getInstance().dispatchEvent("EVENT_STANDARD_CONTACT_BEING_ADDED", null);
                finishWithResult();
            }
        }
    }

    /**
     * Returns false when validation or the dispatched task fails. The Secure branch adds the
     * member contactId through an AddContactsRequest and just dismisses, with no event and no host
     * notification. Other types are validated again and added from the trimmed form values.
     */
    private boolean submitContact() {
        if (contactType == ContactInfo.Visibility.Secure.ordinal()) {
            AddContactsRequest request = new AddContactsRequest();
            ArrayList<Long> members = new ArrayList<Long>();
            members.add(contactId);
            request.setMemberIds(members);
            request.setHidden(false);
            if (handleSyncResult(TaskDispatcher.getInstance().getAllContactsFromServer(getContext(), request))) {
                dismiss();
            } else {
                return false;
            }
        } else {
            if (validateInput()) {
                if (handleSyncResult(TaskDispatcher.getInstance().addStandardContact(context, buildContactFromFields()))) {
                    EventBus.getInstance().dispatchEvent("EVENT_STANDARD_CONTACT_BEING_ADDED", null);
                    finishWithResult();
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    private void addDeviceContact() {
        if (!validateInput()) {
            return;
        }

        // Given and family names are kept in the saved fields as well as sent in the request.
        savedGivenName = firstNameField.getText().toString();
        savedFamilyName = lastNameField.getText().toString();
        String sPhone = phoneField.getText().toString();
        String sEmail = emailField.getText().toString();
        String sMiddleName = middleNameField.getText().toString().trim();
        String sCompany = companyNameField.getText().toString().trim();
        // The phone kind defaults to -1. Only an enabled device record supplies a kind, taken as
        // the ordinal that ContactUtils.parsePhoneKind gives for its label.
        int rcType = -1;
        // deviceContactArgs is non-null here, because this method is reached only from
        // saveDeviceContact, which onSaveClicked calls only when that argument is set.
        if (deviceContactArgs.isEnabled()) {
            rcType = ContactUtils.parsePhoneKind(deviceContactArgs.getLabel()).ordinal();
        }

        ContactSyncRequest request = new ContactSyncRequest(
                savedGivenName, sMiddleName, savedFamilyName, sCompany, accountName, null, sPhone, rcType, sEmail, false);

        if (handleSyncResult(TaskDispatcher.getInstance().addStandardContact(getContext(), request))) {
            EventBus.getInstance().dispatchEvent("EVENT_STANDARD_CONTACT_BEING_ADDED", null);
            finishWithResult();
        }
    }

    /**
     * The parameter shadows the contactId field and is used only for the conversation lookup. The
     * sections run in order, so a later section overwrites values set by an earlier one.
     */
    private void populateFields(long contactId) {
        if (standardContact != null) {
            // For an existing contact, names come from the saved fields set in onAttach, and the
            // other values come straight from standardContact.
            firstNameField.setText(savedGivenName);
            lastNameField.setText(savedFamilyName);
            companyNameField.setText(savedSecondaryText);
            middleNameField.setText(standardContact.getMiddleName());
            companyNameField.setText(standardContact.getCompany());
            emailField.setText(standardContact.getEmail());
            phoneField.setText(standardContact.getPhoneNumber());
            emailField.setText(standardContact.getEmail());
        }

        if (deviceContactArgs != null) {
            // Device contacts first fill in every staged value; the record's channel value then
            // replaces the email or the phone.
            firstNameField.setText(savedGivenName);
            lastNameField.setText(savedFamilyName);
            middleNameField.setText(savedNickname);
            companyNameField.setText(savedSecondaryText);
            emailField.setText(savedInstructions);

            if (deviceContactArgs.getChannel() != null) {

                if (deviceContactArgs.getChannel().equals(ContactRecord.Channel.Email)) {
                    // Set the associated email to the email field:
                    emailField.setText(deviceContactArgs.getValue());

                } else if (deviceContactArgs.getChannel().equals(ContactRecord.Channel.Phone)) {
                    // Format the phone number, prepending a country code where needed.
                    String phone = TextFormatUtils.stripPhoneChars(deviceContactArgs.getValue());

                    String displayNumber = VoiceCallUtils.resolveDisplayNumber(currentMemberId, phone);
                    phoneField.setText(displayNumber);

                    // Inform the user of any automatic addition of a country code to a contact's
                    // telephone number.
                    final String countryCodePrepended = VoiceCallUtils.extractNumberPrefix(phone, displayNumber);
                    // A non-null prefix means resolveDisplayNumber added a country code, and the
                    // user is told which one.
                    if (countryCodePrepended != null) {
                        ToastUtils.showText(getString(R.string.countryCodePrependedAutomatically, countryCodePrepended), Toast.LENGTH_LONG);
                    }
                }
            }
        }

        // The contact is looked up by standard id, and only its non-empty values replace what is
        // in the form. If no bean is found, the form is left unchanged.
        if (conversationArgs != null) {
            ContactBean bean = ContactManager.getInstance().getContactByStandardId(contactId);
            if (bean != null) {
                if (!TextUtils.isEmpty(bean.getEmail())) {
                    emailField.setText(bean.getEmail());
                }
                if (!TextUtils.isEmpty(bean.getPhoneNumber())) {
                    phoneField.setText(bean.getPhoneNumber());
                }
                if (!TextUtils.isEmpty(bean.getFirstName())) {
                    firstNameField.setText(bean.getFirstName());
                }
                if (!TextUtils.isEmpty(bean.getLastName())) {
                    lastNameField.setText(bean.getLastName());
                }
                if (!TextUtils.isEmpty(bean.getMiddleName())) {
                    middleNameField.setText(bean.getMiddleName());
                }
                if (!TextUtils.isEmpty(bean.getCompany())) {
                    companyNameField.setText(bean.getCompany());
                }
            }
        }

    }

    /**
     * Trims every field and sends -1 as the phone kind, since a typed entry has no device label.
     */
    private ContactSyncRequest buildContactFromFields() {
        String sFirstName = firstNameField.getText().toString().trim();
        String sLastName = lastNameField.getText().toString().trim();
        String sPhone = phoneField.getText().toString().trim();
        String sEmail = emailField.getText().toString().trim();
        String sMiddleName = middleNameField.getText().toString().trim();
        String sCompany = companyNameField.getText().toString().trim();

        return new ContactSyncRequest(sFirstName, sMiddleName, sLastName, sCompany, accountName, null, sPhone, -1, sEmail, false);
    }

    /**
     * Each factory stores exactly one of the three argument kinds; onAttach checks all three keys.
     */
    public static CTAddStandardContactDialog newInstanceForStandardContact(ContactBean standardContact) {
        CTAddStandardContactDialog fragment = new CTAddStandardContactDialog();
        Bundle args = new Bundle();
        args.putSerializable(STANDARD_CONTACT_ARGS_KEY, standardContact);
        fragment.setArguments(args);
        return fragment;
    }

    public static CTAddStandardContactDialog newInstanceForConversation(Conversation conversation) {
        CTAddStandardContactDialog fragment = new CTAddStandardContactDialog();
        Bundle args = new Bundle();
        args.putSerializable(CONVERSATION_ARGS_KEY, conversation);
        fragment.setArguments(args);
        return fragment;
    }

    public static CTAddStandardContactDialog newInstanceForDeviceContact(ContactRecord rc) {
        CTAddStandardContactDialog fragment = new CTAddStandardContactDialog();
        Bundle args = new Bundle();
        args.putSerializable(DEVICE_CONTACT_ARGS_KEY, rc);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shared by both buttons. Cancel hides the keyboard only for the Standard type before
     * dismissing, and done starts the save flow.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_btn:
                    if (contactType == ContactInfo.Visibility.Standard.ordinal()) {
                        hideKeyboard();
                    }
                    dismiss();
                    break;
                case R.id.done_btn:
                    onSaveClicked();
                    break;
            }
        }
    };

    @Override
    protected void bindButtons(View view) {
        super.bindButtons(view);

        // The title view is looked up here so onCreateView can switch it to the update title.
        titleView = view.findViewById(R.id.add_contact_dialog_title);
    }

    @Override
    public void onAttach(Activity activity) {
        // Arguments are read here, before onCreateView, because the layout choice depends on
        // contactType.
        super.onAttach(activity);

        Bundle extras = getArguments();
        if (extras != null) {
            conversationArgs = (Conversation) extras.getSerializable(CONVERSATION_ARGS_KEY);
            if (conversationArgs != null) {

                long conversationId = conversationArgs.getConversationId();
                // The last participant that is not this user wins. This user is the Secure
                // participant whose memberId equals currentMemberId. Secure participants give a member
                // id; all others give a standard contact id.
                for (ConversationParticipant participant : ConversationManager.getInstance().getParticipants(conversationId)) {
                    if (participant.getType() == ContactInfo.Visibility.Secure.ordinal()) {
                        if (participant.getMemberId() == currentMemberId) {
                            // Skip ourselves
                        } else {
                            contactId = participant.getMemberId();
                            contactType = participant.getType();
                        }
                    } else {
                        contactId = participant.getStandardContactId();
                        contactType = participant.getType();
                    }
                }
            }

            // A device contact always sets contactType to 1. An id of -1 means there is nothing to
            // load.
            deviceContactArgs = (ContactRecord) extras.getSerializable(DEVICE_CONTACT_ARGS_KEY);
            if (deviceContactArgs != null) {
                contactId = deviceContactArgs.getId();
                contactType = 1L;

                // Load the full device contact to populate all fields
                if (contactId != -1) {
                    // The result can arrive after onCreateView, so populateFields runs again here
                    // once the staged values are set. On failure the user is told that reading
                    // contacts needs permission.
                    ContactUtils.loadContactAsync(getContext(), deviceContactArgs.getId(), true, new ContactUtils.ContactCallback<ContactBean>() {
                        @Override
                        public void onResult(@Nullable ContactBean data) {
                            ContactBean rc = data;
                            if (rc != null) {
                                savedGivenName = rc.getFirstName();
                                savedFamilyName = rc.getLastName();
                                savedNickname = rc.getMiddleName();
                                savedSecondaryText = rc.getCompany();
                                savedInstructions = rc.getEmail();
                                populateFields(contactId);
                                accountName = rc.getThumbnail();
                            }
                        }

                        @Override
                        public void onFailure() {
                            Toast.makeText(getContext(), R.string.permissionReadContactsRequired, Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }

            // Read last, so a ContactBean argument would override ids set from the other two. Its
            // names are staged for populateFields.
            standardContact = (ContactBean) extras.getSerializable(STANDARD_CONTACT_ARGS_KEY);
            if (standardContact != null) {
                contactId = standardContact.getStandardId();
                contactType = 1L;
                savedGivenName = standardContact.getFirstName();
                savedFamilyName = standardContact.getLastName();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        configureDialogWindow();

        // Any non-zero type gets the layout with the editable fields bound. Type 0 gets the secure
        // layout, where bindFields is skipped.
        if (contactType != 0L) {
            view = inflater.inflate(R.layout.add_unsecure_contact_dialog, null);
            bindFields(view);
        } else {
            view = inflater.inflate(R.layout.add_secure_contact_dialog, null);
        }

        bindButtons(view);
        cancelButton.setOnClickListener(buttonClickListener);
        doneButton.setOnClickListener(buttonClickListener);

        // Only the Standard type fills the form and watches the phone field for changes.
        if (contactType == ContactInfo.Visibility.Standard.ordinal()) {
            populateFields(contactId);
            phoneField.addTextChangedListener(phoneNumberWatcher);
        }

        // A ContactBean argument means an existing contact is edited, so the title says update
        // rather than add.
        if (standardContact != null) {
            titleView.setText(R.string.updateStandardContact);
        }

        return view;
    }
}
