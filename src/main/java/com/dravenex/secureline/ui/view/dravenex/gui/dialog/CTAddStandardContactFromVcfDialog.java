/*
 * Imports a contact from a vCard attachment in a conversation. onCreateView disables the buttons
 * and calls loadVcfFile, which shows a progress view and downloads the file bytes.
 * fileLoadCallback then decodes those bytes with readVcfContent, parses them with VCardParser and
 * routes on the card status. A card with status 0 is sent at once by importVcfContacts and the
 * dialog closes, while statuses 1 to 3 close it with a toast. saveVcfContacts and
 * removePhoneNumberRow work on editable phone rows that populateFromVcf builds, each row tagged
 * with its PhoneNumber.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.log.Logger;
import app.chat.request.ContactSyncRequest;
import app.vcard2.ParsedVCard;
import app.vcard2.ParsedVCard.PhoneNumber;
import app.vcard2.VCardParser;
import app.message.manager.MessageManager.AttachmentType;
import app.messaging.tasks.SyncResult;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.download.DownloadRequest;
import com.dravenex.secureline.ui.view.dravenex.util.download.FileDownloader;
import com.dravenex.secureline.ui.view.dravenex.util.download.LoadCallback;
import com.dravenex.sl2_bb.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class CTAddStandardContactFromVcfDialog extends CTBaseAddStandardContactDialog {
   public static final String TAG = CTAddStandardContactFromVcfDialog.class.getSimpleName();
   public static final String CONVERSATION_ID_KEY = "CONVERSATION_ID_ARGS";
   public static final String FILE_ID_KEY = "FILE_ID_ARGS";
   public static final String FILE_NAME_KEY = "FILE_NAME_ARGS";
   private View progressView;
   private View fieldsContainer;
   private LinearLayout phoneNumbersList;
   private long conversationId;
   private long fileId;
   private String fileName;
   /**
    * Set in onLoaded. importVcfContacts and saveVcfContacts both read it, and saveVcfContacts
    * replaces its phone numbers before sending.
    */
   private ParsedVCard vcardEntity;
   /**
    * Shared by every row's remove button and by cancel and done.
    */
   private View.OnClickListener buttonClickListener = new View.OnClickListener() {
      public void onClick(View v) {
         switch(v.getId()) {
            case R.id.removePhoneNumber:
               CTAddStandardContactFromVcfDialog.this.removePhoneNumberRow(v);
               break;
            case R.id.cancel_btn:
               CTAddStandardContactFromVcfDialog.this.hideKeyboard();
               CTAddStandardContactFromVcfDialog.this.dismiss();
               break;
            case R.id.done_btn:
               CTAddStandardContactFromVcfDialog.this.saveVcfContacts();
         }

      }
   };
   /**
    * Receives the download result. Both handlers act only while the fragment is still added, since
    * they show toasts and dismiss the dialog.
    */
   private LoadCallback fileLoadCallback = new LoadCallback() {
      @Override
      public void onLoaded(ByteArrayOutputStream byteResult) {
         if (CTAddStandardContactFromVcfDialog.this.isAdded()) {
            String vcfContent = CTAddStandardContactFromVcfDialog.this.readVcfContent(byteResult);
            // readVcfContent returns null when decoding fails, which closes the dialog with the
            // read-error toast.
            if (vcfContent == null) {
               Logger.warn(CTAddStandardContactFromVcfDialog.TAG, "Failed to get VCF file content");
               CTAddStandardContactFromVcfDialog.this.dismiss();
               Toast.makeText(CTAddStandardContactFromVcfDialog.this.getContext(), R.string.errorReadingVcf, Toast.LENGTH_SHORT).show();
            } else {
               VCardParser vCardParser = new VCardParser();
               ParsedVCard vCard = vCardParser.parse(vcfContent);
               int status;
               if (vCard != null) {
                  CTAddStandardContactFromVcfDialog.this.vcardEntity = vCard;
                  status = CTAddStandardContactFromVcfDialog.this.vcardEntity.getStatus();
               } else {
                  Logger.warn(CTAddStandardContactFromVcfDialog.TAG, "Error reading vcard content. Parser returned NULL entity.");
                  // no parsed entity is reported as a read error
                  status = 3;
               }

               // Status 0 imports, and 1 to 3 close the dialog with the matching toast. Any other
               // value leaves the dialog open with the progress view shown.
               switch(status) {
                  case 0:
                     CTAddStandardContactFromVcfDialog.this.importVcfContacts();
                     CTAddStandardContactFromVcfDialog.this.progressView.setVisibility(View.GONE);
                     break;
                  case 1:
                     Toast.makeText(CTAddStandardContactFromVcfDialog.this.getContext(), R.string.nameIsNotPresentInVcard, Toast.LENGTH_LONG).show();
                     CTAddStandardContactFromVcfDialog.this.dismiss();
                     break;
                  case 2:
                     Toast.makeText(CTAddStandardContactFromVcfDialog.this.getContext(), R.string.phoneNumbersFromVcfAreInvalid, Toast.LENGTH_LONG).show();
                     CTAddStandardContactFromVcfDialog.this.dismiss();
                     break;
                  case 3:
                     Toast.makeText(CTAddStandardContactFromVcfDialog.this.getContext(), R.string.errorReadingVcf, Toast.LENGTH_LONG).show();
                     CTAddStandardContactFromVcfDialog.this.dismiss();
               }

            }
         } else {
            // When the dialog is no longer added, readVcfContent is skipped, so the stream is
            // closed here instead.
            try {
               byteResult.close();
            } catch (IOException ignored) {
            }

         }
      }

      @Override
      public void onError(@Nullable String error) {
         if (CTAddStandardContactFromVcfDialog.this.isAdded()) {
            // A null or blank error message falls back to the generic file loading error text.
            if (error != null && !error.trim().isEmpty()) {
               Toast.makeText(CTAddStandardContactFromVcfDialog.this.getContext(), error, Toast.LENGTH_SHORT).show();
            } else {
               Toast.makeText(CTAddStandardContactFromVcfDialog.this.getContext(), R.string.fileLoadingError, Toast.LENGTH_SHORT).show();
            }

            CTAddStandardContactFromVcfDialog.this.dismiss();
         }

      }
   };

   /**
    * The member id is set from currentMemberId. When addContactsFromRequest accepts no number from the
    * card, the dialog closes with a toast instead of sending.
    */
   private void importVcfContacts() {
      // The request is filled from the card by addContactsFromRequest, whose boolean result
      // decides whether anything is sent.
      ContactSyncRequest contact = new ContactSyncRequest();
      contact.setMemberId(this.currentMemberId);
      boolean isValidNumber = contact.addContactsFromRequest(this.vcardEntity, this.currentMemberId);
      if (isValidNumber) {
         SyncResult result = TaskDispatcher.getInstance().addStandardContact(this.getContext(), contact);
         // Both outcomes close the dialog; only an accepted result also shows the imported toast.
         if (this.handleSyncResult(result)) {
            Toast.makeText(this.getContext(), R.string.vCardIsImported, Toast.LENGTH_SHORT).show();
            this.dismiss();
         } else {
            this.dismiss();
         }
      } else {
         Logger.debug(TAG, "any phone number from VCF is not valid. Original numbers and with DialPlan.");
         Toast.makeText(this.getContext(), R.string.phoneNumbersFromVcfAreInvalid, Toast.LENGTH_SHORT).show();
         this.dismiss();
      }

   }

   /**
    * Packs the conversation id, file id and file name into the arguments that onAttach reads back
    * to build the download request.
    */
   public static CTAddStandardContactFromVcfDialog newInstance(long conversationId, long fileId, String fileName) {
      CTAddStandardContactFromVcfDialog result = new CTAddStandardContactFromVcfDialog();
      Bundle args = new Bundle();
      args.putLong(CONVERSATION_ID_KEY, conversationId);
      args.putLong(FILE_ID_KEY, fileId);
      args.putString(FILE_NAME_KEY, fileName);
      result.setArguments(args);
      return result;
   }

   /**
    * Every phone row is checked, and each invalid one gets an error, but all rows are still
    * collected so every bad row is marked in one pass. Each new PhoneNumber keeps the type from
    * the row's tag and takes the stripped text. The card's numbers are replaced and the request
    * sent only when all rows are valid. Otherwise, or when addContactsFromRequest rejects the card
    * or handleSyncResult does not accept the result, the dialog stays open.
    */
   private void saveVcfContacts() {
      ArrayList<PhoneNumber> changedPhoneNumbers = new ArrayList<>();
      boolean allValid = true;
      for(int i = 0; i < this.phoneNumbersList.getChildCount(); ++i) {
         EditText numberField = (EditText)this.phoneNumbersList.getChildAt(i).findViewById(R.id.phoneNumberItem);
         PhoneNumber oldNumber = (PhoneNumber)numberField.getTag();
         if (!TextFormatUtils.isValidPhoneNumber(numberField.getText().toString())) {
            numberField.setError(this.getString(R.string.phoneNumberNotValid));
            allValid = false;
         }

         changedPhoneNumbers.add(new PhoneNumber(oldNumber.getType(), TextFormatUtils.stripPhoneChars(numberField.getText().toString())));
      }

      if (allValid) {
         this.vcardEntity.setPhoneNumbers(changedPhoneNumbers);
         ContactSyncRequest contact = new ContactSyncRequest();
         contact.setMemberId(this.currentMemberId);
         boolean isValidNumber = contact.addContactsFromRequest(this.vcardEntity, this.currentMemberId);
         if (isValidNumber) {
            SyncResult result = TaskDispatcher.getInstance().addStandardContact(this.getContext(), contact);
            if (this.handleSyncResult(result)) {
               this.dismiss();
            }
         }
      }

   }

   /**
    * Removes the row whose number field carries the same PhoneNumber tag as the clicked remove
    * button; populateFromVcf gives both the same object. The last remaining row is never removed.
    * Only the first matching row is removed, with its watcher detached before the view goes.
    */
   private void removePhoneNumberRow(View v) {
      if (this.phoneNumbersList.getChildCount() == 1) {
         Logger.debug(TAG, "At least one phone number must be present");
      } else {
         PhoneNumber numberToRemove = (PhoneNumber)v.getTag();

         for(int i = 0; i < this.phoneNumbersList.getChildCount(); ++i) {
            View phoneNumberLayout = this.phoneNumbersList.getChildAt(i);
            EditText numberField = (EditText)phoneNumberLayout.findViewById(R.id.phoneNumberItem);
            PhoneNumber numberForCheckTag = (PhoneNumber)numberField.getTag();
            if (numberForCheckTag.equals(numberToRemove)) {
               numberField.removeTextChangedListener(this.phoneNumberWatcher);
               this.phoneNumbersList.removeViewAt(i);
               break;
            }
         }
      }

   }

   /**
    * Decodes the bytes as UTF-8, reading up to 1024 chars at a time until read returns -1.
    * Example: 2500 chars may arrive as 1024, 1024 and 452 before -1. Returns null if an
    * IOException occurs. The byte stream is closed in every case, so the caller must not use it
    * afterwards.
    */
   @Nullable
   private String readVcfContent(ByteArrayOutputStream bytes) {
      String result = null;
      ByteArrayInputStream in = null;

      try {
         in = new ByteArrayInputStream(bytes.toByteArray());
         char[] buffer = new char[1024];
         StringBuilder builder = new StringBuilder();
         Reader reader = new InputStreamReader(in, "UTF-8");

         while(true) {
            int bytesRead = reader.read(buffer, 0, 1024);
            if (bytesRead < 0) {
               result = builder.toString();
               Logger.debug(TAG, "VCF content=" + TextFormatUtils.ellipsize(result));
               break;
            }

            builder.append(buffer, 0, bytesRead);
         }
      } catch (IOException e) {
         Logger.errorWithException(TAG, "readVcfFileData", e);
         return result;
      } finally {
         try {
            bytes.close();
         } catch (IOException ignored) {
         }

         if (in != null) {
            try {
               in.close();
            } catch (IOException ignored) {
            }
         }

      }

      return result;
   }

   /**
    * Hides the fields behind the progress view until the callback decides what to do. This needs
    * bindButtons to have run first, because progressView and fieldsContainer are bound there.
    */
   private void loadVcfFile() {
      this.progressView.setVisibility(View.VISIBLE);
      this.fieldsContainer.setVisibility(View.GONE);
      DownloadRequest request = DownloadRequest.newBuilder()
              .setConversationId(this.conversationId)
              .setFileId(this.fileId)
              .setFileName(this.fileName)
              .setFileType(AttachmentType.Document)
              .build();
      FileDownloader.getInstance().loadFileBytes(this.getContext(), request, this.fileLoadCallback);
   }

   /**
    * Each card number becomes an editable row. Rows are inserted at index 0, so the list shows
    * them in reverse order: numbers A, B, C appear as C, B, A. The field and the remove button
    * both carry the PhoneNumber as their tag, which saveVcfContacts and removePhoneNumberRow rely
    * on.
    */
   private void populateFromVcf(ParsedVCard vCard) {
      if (vCard != null) {
         this.firstNameField.setText(vCard.getFormattedName());
         this.lastNameField.setText(vCard.getPhone());
         this.middleNameField.setText(vCard.getAddress());
         if (vCard.getPhoneNumbers() != null && !vCard.getPhoneNumbers().isEmpty()) {
            LayoutInflater inflater = (LayoutInflater)this.getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (PhoneNumber vcfPhoneNumber : vCard.getPhoneNumbers()) {
               View rootView = inflater.inflate(R.layout.add_standard_contact_phone_item, this.phoneNumbersList, false);
               EditText numberField = rootView.findViewById(R.id.phoneNumberItem);
               numberField.addTextChangedListener(this.phoneNumberWatcher);
               numberField.setText(vcfPhoneNumber.getNumber());
               numberField.setTag(vcfPhoneNumber);
               View removePhoneNumberLayout = rootView.findViewById(R.id.removePhoneNumber);
               removePhoneNumberLayout.setOnClickListener(this.buttonClickListener);
               removePhoneNumberLayout.setTag(vcfPhoneNumber);
               LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
               this.phoneNumbersList.addView(rootView, 0, layoutParams);
            }
         }

         this.emailField.setText(vCard.getEmail());
         this.companyNameField.setText(vCard.getOrganization());
      }

   }

   /**
    * Adds the views that only this layout has, after the base class binds the common buttons.
    */
   @Override
   protected void bindButtons(View root) {
      super.bindButtons(root);
      this.phoneNumbersList = (LinearLayout)root.findViewById(R.id.phoneNumbersList);
      this.progressView = root.findViewById(R.id.readingVcfProgress);
      this.fieldsContainer = root.findViewById(R.id.fieldsContainer);
   }

   /**
    * The dialog cannot be closed with back or an outside touch, so only cancel, done and the load
    * callback close it.
    */
   @Override
   protected void configureDialogWindow() {
      super.configureDialogWindow();
      this.getDialog().setCancelable(false);
      this.getDialog().setCanceledOnTouchOutside(false);
   }

   /**
    * Missing keys give 0 for both ids and null for the file name.
    */
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      Bundle bundle = this.getArguments();
      if (bundle != null) {
         this.conversationId = bundle.getLong(CONVERSATION_ID_KEY);
         this.fileId = bundle.getLong(FILE_ID_KEY);
         this.fileName = bundle.getString(FILE_NAME_KEY);
      }

   }

   @Nullable
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.configureDialogWindow();
      View view = inflater.inflate(R.layout.add_unsecure_vcf_contact_dialog, null);
      // Fields and buttons must be bound before loadVcfFile, which uses the progress view and
      // fields container.
      this.bindFields(view);
      this.bindButtons(view);
      this.cancelButton.setOnClickListener(this.buttonClickListener);
      this.doneButton.setOnClickListener(this.buttonClickListener);
      // Both buttons start disabled while the file loads.
      this.cancelButton.setEnabled(false);
      this.doneButton.setEnabled(false);
      this.loadVcfFile();
      return view;
   }
}
