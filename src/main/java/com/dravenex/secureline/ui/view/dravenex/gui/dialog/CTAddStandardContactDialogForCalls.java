/*
 * Shows a dialog that either adds a known member as a contact or creates or edits a standard
 * contact from a call. The arguments memberId, standardContactId and phoneNumber, set through
 * withArguments and read in onAttach, pick the mode. With a member id only buttons are shown, and
 * done sends an add-contacts request. Without one the editable fields are bound and filled by
 * populateFields. Saving first looks up the typed number for currentMemberId and shows a conflict
 * dialog instead of saving when a visible contact already holds it; every dispatch result goes
 * through the base class's handleSyncResult.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.events.EventBus;
import app.contacts.model2.ContactBean;
import app.data.manager.CallRepository;
import app.data.manager.ContactManager;
import app.data.manager.ResultCallback;
import app.chat.request.AddContactsRequest;
import app.chat.request.ContactSyncRequest;
import app.chat.request.UpdateStandardContactProfileRequest;
import app.messaging.tasks.SyncResult;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.List;

public class CTAddStandardContactDialogForCalls extends CTBaseAddStandardContactDialog {
   public static final String TAG = CTAddStandardContactDialogForCalls.class.getSimpleName();
   private static final String MEMBER_ID_KEY = "MEMBER_ID_ARGS";
   private static final String STANDARD_CONTACT_ID_KEY = "STANDARD_CONTACT_ID_ARGS";
   private static final String PHONE_NUMBER_KEY = "PHONE_NUMBER_ARGS";
   /**
    * Marker for an absent id: onAttach uses it as the default for missing keys, and memberId equal
    * to it selects the standard-contact layout.
    */
   public static final long INVALID_ID = -1L;
   private long standardContactId;
   private long memberId;
   private String phoneNumber;
   /**
    * Shared by the cancel and done buttons of both layouts, so it branches on memberId to know
    * which mode it is in.
    */
   private View.OnClickListener buttonClickListener = new View.OnClickListener() {
      public void onClick(View v) {
         switch(v.getId()) {
            case R.id.cancel_btn:
               // Only the standard-contact layout has text fields, so the keyboard is hidden only
               // in that mode.
               if (CTAddStandardContactDialogForCalls.this.memberId == INVALID_ID) {
                  CTAddStandardContactDialogForCalls.this.hideKeyboard();
               }

               CTAddStandardContactDialogForCalls.this.dismiss();
               break;
            case R.id.done_btn:
               // With a member id, the dialog closes only when handleSyncResult accepts the dispatch
               // result. Otherwise it stays open.
               if (CTAddStandardContactDialogForCalls.this.memberId != INVALID_ID) {
                  if (CTAddStandardContactDialogForCalls.this.addMemberContact()) {
                     CTAddStandardContactDialogForCalls.this.dismiss();
                  }
               } else {
                  // Validation and the number lookup run first, so the dialog is not dismissed
                  // here.
                  CTAddStandardContactDialogForCalls.this.saveContact();
               }
         }

      }
   };

   /**
    * When editing, the stored contact is loaded by standard id and only its non-empty values are
    * copied, so a blank stored value leaves the field as inflated. For a new contact only the
    * phone number passed in the arguments is shown.
    */
   private void populateFields() {
      if (this.standardContactId != INVALID_ID) {
         ContactBean contact = ContactManager.getInstance().getContactByStandardId(this.standardContactId);
         if (!TextUtils.isEmpty(contact.getFirstName())) {
            this.firstNameField.setText(contact.getFirstName());
         }

         if (!TextUtils.isEmpty(contact.getLastName())) {
            this.lastNameField.setText(contact.getLastName());
         }

         if (!TextUtils.isEmpty(contact.getEmail())) {
            this.emailField.setText(contact.getEmail());
         }

         if (!TextUtils.isEmpty(contact.getPhoneNumber())) {
            this.phoneField.setText(contact.getPhoneNumber());
         }
      } else {
         this.phoneField.setText(this.phoneNumber);
      }

   }

   /**
    * Builds the request for a new contact from the trimmed field text; the remaining constructor
    * arguments are fixed as null, null, -1 and false.
    */
   private ContactSyncRequest buildContactData() {
      String firstName = this.firstNameField.getText().toString().trim();
      String lastName = this.lastNameField.getText().toString().trim();
      String mobileNumber = this.phoneField.getText().toString().trim();
      String email = this.emailField.getText().toString().trim();
      String middleName = this.middleNameField.getText().toString().trim();
      String company = this.companyNameField.getText().toString().trim();
      return new ContactSyncRequest(
              firstName, middleName, lastName, company, null, null, mobileNumber, -1, email,false);
   }

   /**
    * Builds the profile update for the edited contact. First name is always set, even when empty.
    * Every other field is set only when non-empty, so a cleared field is left unset in the request
    * rather than sent as an empty string.
    */
   private UpdateStandardContactProfileRequest buildContactEntry() {
      UpdateStandardContactProfileRequest contact = new UpdateStandardContactProfileRequest();
      String firstName = this.firstNameField.getText().toString().trim();
      String lastName = this.lastNameField.getText().toString().trim();
      String mobileNumber = this.phoneField.getText().toString().trim();
      String email = this.emailField.getText().toString().trim();
      String middleName = this.middleNameField.getText().toString().trim();
      String company = this.companyNameField.getText().toString().trim();
      contact.setFirstName(firstName);
      if (!TextUtils.isEmpty(lastName)) {
         contact.setLastName(lastName);
      }

      if (!TextUtils.isEmpty(mobileNumber)) {
         // The phone number is passed through stripPhoneChars, matching the form used as the
         // lookup key in saveContact.
         contact.setPhoneNumber(TextFormatUtils.stripPhoneChars(mobileNumber));
      }

      if (!TextUtils.isEmpty(email)) {
         contact.setEmail(email);
      }

      if (!TextUtils.isEmpty(middleName)) {
         contact.setMiddleName(middleName);
      }

      if (!TextUtils.isEmpty(company)) {
         contact.setCompany(company);
      }

      contact.setHidden(false);
      // The standard id ties this update to the contact being edited.
      contact.setStandardContactId(this.standardContactId);
      return contact;
   }

   /**
    * Runs only after validateInput passes. The fields stay disabled while the asynchronous lookup
    * runs and are re-enabled only on the conflict path.
    */
   private void saveContact() {
      if (this.validateInput()) {
         this.setFieldsEnabled(false);
         // The stripped number is both the lookup key and the number shown in the conflict dialog.
         final String number = TextFormatUtils.stripPhoneChars(this.phoneField.getText().toString());
         if (this.standardContactId != INVALID_ID) {
            ContactManager.getInstance().fetchContactByNumber(
                    this.currentMemberId, number, true, new ResultCallback<ContactBean>() {
               @Override
               public void onResult(@Nullable ContactBean contact) {
                  // A hidden or deleted match does not block the save.
                  if (contact != null && !contact.isHidden() && !contact.isDeleted()) {
                     // When editing, a visible match with a different standard id is a conflict,
                     // while a match with the same id is the contact being edited. Example:
                     // editing id 7 while the number belongs to id 9 shows the conflict dialog,
                     // but a match with id 7 goes on to saveUpdatedContact.
                     if (contact.getStandardId() != CTAddStandardContactDialogForCalls.this.standardContactId) {
                        CTAddStandardContactDialogForCalls.this.showNumberAlreadyAssignedDialog(contact, number);
                        CTAddStandardContactDialogForCalls.this.setFieldsEnabled(true);
                        // On conflict, the call log name is refreshed for the existing owner of
                        // the number and the call history list is told of the attempt.
                        CallRepository.getInstance().updateCallName(contact.getStandardId(), contact.getPhoneNumber());
                        EventBus.getInstance().dispatchEvent("EVENT_UPDATE_CALL_HISTORY_LIST_ON_STANDARD_CONTACT_ADD_ATTEMPT", contact.getPhoneNumber());
                     } else {
                        CTAddStandardContactDialogForCalls.this.saveUpdatedContact();
                     }
                  } else {
                     CTAddStandardContactDialogForCalls.this.saveUpdatedContact();
                  }

               }
            });
         } else {
            ContactManager.getInstance().fetchContactByNumber( this.currentMemberId, number, true, new ResultCallback<ContactBean>() {
               @Override
               public void onResult(@Nullable ContactBean contact) {
                  // For a new contact any visible match is a conflict, whatever its standard id.
                  if (contact != null && !contact.isHidden() && !contact.isDeleted()) {
                     CTAddStandardContactDialogForCalls.this.showNumberAlreadyAssignedDialog(contact, number);
                     CTAddStandardContactDialogForCalls.this.setFieldsEnabled(true);
                     CallRepository.getInstance().updateCallName(contact.getStandardId(), contact.getPhoneNumber());
                     EventBus.getInstance().dispatchEvent("EVENT_UPDATE_CALL_HISTORY_LIST_ON_STANDARD_CONTACT_ADD_ATTEMPT", contact.getPhoneNumber());
                  } else {
                     CTAddStandardContactDialogForCalls.this.saveNewContact();
                  }

               }
            });
         }
      }

   }

   /**
    * Sends the update built from the fields; registerEvents(true) runs only when handleSyncResult
    * accepts the result.
    */
   private void saveUpdatedContact() {
      UpdateStandardContactProfileRequest contact = this.buildContactEntry();
      // Events are registered only when handleSyncResult accepts the dispatch result.
      SyncResult result = TaskDispatcher.getInstance().updateStandardContactProfile(this.context, contact);
      if (this.handleSyncResult(result)) {
         this.registerEvents(true);
      }

   }

   /**
    * Sends a request whose member id list holds just memberId and returns handleSyncResult's
    * verdict, which the done button uses to decide whether to dismiss.
    */
   private boolean addMemberContact() {
      AddContactsRequest addContactsRequest = new AddContactsRequest();
      ArrayList<Long> memberIdList = new ArrayList<>();
      memberIdList.add(this.memberId);
      addContactsRequest.setMemberIds(memberIdList);
      addContactsRequest.setHidden(false);
      SyncResult result = TaskDispatcher.getInstance().getAllContactsFromServer(this.getContext(), addContactsRequest);
      return this.handleSyncResult(result);
   }

   private void saveNewContact() {
      ContactSyncRequest syncRequest = this.buildContactData();
      // As with updates, registerEvents(true) runs only for an accepted result.
      SyncResult result = TaskDispatcher.getInstance().addStandardContact(this.context, syncRequest);
      if (this.handleSyncResult(result)) {
         this.registerEvents(true);
      }

   }

   /**
    * Returns a new dialog carrying the arguments in its Bundle and leaves the receiving instance
    * unchanged. Pass INVALID_ID for any id that does not apply.
    */
   public CTAddStandardContactDialogForCalls withArguments(long memberId, long standardContactId, String phoneNumber) {
      CTAddStandardContactDialogForCalls result = new CTAddStandardContactDialogForCalls();
      Bundle args = new Bundle();
      args.putLong(MEMBER_ID_KEY, memberId);
      args.putLong(STANDARD_CONTACT_ID_KEY, standardContactId);
      args.putString(PHONE_NUMBER_KEY, phoneNumber);
      result.setArguments(args);
      return result;
   }

   /**
    * Absent id keys fall back to INVALID_ID. Without any arguments both ids keep the field default
    * 0.
    */
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      Bundle bundle = this.getArguments();
      if (bundle != null) {
         this.memberId = bundle.getLong(MEMBER_ID_KEY, INVALID_ID);
         this.standardContactId = bundle.getLong(STANDARD_CONTACT_ID_KEY, INVALID_ID);
         this.phoneNumber = bundle.getString(PHONE_NUMBER_KEY);
      }

   }

   @Nullable
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.configureDialogWindow();
      View view;
      // The standard-contact layout needs its fields bound before the watcher and populateFields
      // can use them. The member layout binds only buttons.
      if (this.memberId == INVALID_ID) {
         view = inflater.inflate(R.layout.add_unsecure_contact_dialog, null);
         this.bindFields(view);
         // The watcher is attached before populateFields, so the prefilled number also passes
         // through it.
         this.phoneField.addTextChangedListener(this.phoneNumberWatcher);
         this.populateFields();
      } else {
         view = inflater.inflate(R.layout.add_secure_contact_dialog, null);
      }

      // Buttons are bound in both modes, so both layouts must contain the cancel and done buttons.
      this.bindButtons(view);
      this.cancelButton.setOnClickListener(this.buttonClickListener);
      this.doneButton.setOnClickListener(this.buttonClickListener);
      return view;
   }
}
