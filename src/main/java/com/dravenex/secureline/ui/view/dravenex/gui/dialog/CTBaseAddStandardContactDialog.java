/*
 * Provides the shared form logic for dialogs that add a standard contact: first name, middle name,
 * last name, company, phone and email fields, plus cancel and done buttons and a progress bar.
 * bindFields and bindButtons must run before setFieldsEnabled or validateInput, because those use
 * the fields without null checks. While a request is pending, setFieldsEnabled(false) locks the
 * form and shows the progress bar. Results come back as event-bus events that registerEvents
 * subscribes to; handleUIEvent posts a DialogResultRunnable to the handler created in onAttach,
 * and that runnable either dismisses the dialog or unlocks the form. onDetach unsubscribes and
 * drops any posted runnables.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import app.common.util.AppPreferences;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import app.contacts.model2.ContactBean;
import app.events.EventBus;
import app.events.UiEventListener;
import app.messaging.tasks.SyncResult;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

public abstract class CTBaseAddStandardContactDialog extends DialogFragment implements UiEventListener {
    protected SecureEditText firstNameField;
    protected SecureEditText middleNameField;
    protected SecureEditText lastNameField;
    protected SecureEditText companyNameField;
    protected SecureEditText phoneField;
    protected SecureEditText emailField;
    protected Button cancelButton;
    protected Button doneButton;
    protected View progressBar;
    protected Context context;
    /**
     * Set in onAttach from AppPreferences.getCachedTimestamp.
     */
    protected long currentMemberId;
    /**
     * Created in onAttach on the attaching thread, so posted results run on that thread's looper;
     * onDetach clears it.
     */
    protected Handler handler;

    /**
     * onDestroyView removes this watcher from phoneField, so a subclass that attaches it does not
     * leave it on a destroyed view.
     */
    protected PhoneNumberFormattingTextWatcher phoneNumberWatcher = new PhoneNumberFormattingTextWatcher();

    protected void bindButtons(View view) {
        cancelButton = view.findViewById(R.id.cancel_btn);
        doneButton = view.findViewById(R.id.done_btn);
    }

    /**
     * The length caps are 34 characters for each name part and 64 for company and email; phone has
     * no cap here.
     */
    protected void bindFields(View view) {
        firstNameField = view.findViewById(R.id.first_name);
        middleNameField = view.findViewById(R.id.middle_name);
        lastNameField = view.findViewById(R.id.last_name);
        companyNameField = view.findViewById(R.id.company_name);
        phoneField = view.findViewById(R.id.phone);
        emailField = view.findViewById(R.id.email_id);
        progressBar = view.findViewById(R.id.progressBar);

        // set filters
        firstNameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(34)});
        middleNameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(34)});
        lastNameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(34)});
        companyNameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        emailField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
    }

    /**
     * The message names the existing contact when it has a display name, ordered by the saved name
     * format, and falls back to quoting the entered number when the name is empty.
     */
    protected void showNumberAlreadyAssignedDialog(ContactBean contact, String enteredPhoneNumber) {
        Context dialogContext = getContext();
        String dialogMsg = "";

        if (!TextUtils.isEmpty(contact.getDisplayName())) {
            switch (ContactsNameFormat.loadSaved(this.getContext())) {
                case FIRST_LAST: {
                    dialogMsg = dialogContext.getString(R.string.numberAlreadyAssignedTo, contact.getDisplayName());
                    break;
                }
                case LAST_FIRST: {
                    // LAST_FIRST uses the alternate display value, so the message shows the name
                    // in last-first order.
                    dialogMsg = dialogContext.getString(R.string.numberAlreadyAssignedTo, contact.getDisplayNameAltValue());
                    break;
                }
            }
        } else {
            dialogMsg = dialogContext.getString(R.string.numberAlreadyAssigned, enteredPhoneNumber);
        }

        // add button and message
        AlertDialogConfig dialogConfig = AlertDialogConfig.builder().setMessage(dialogMsg).setPositiveRes(R.string.ok).build();
        new AlertDialogHelper(this.getContext(), dialogConfig, null).show();
    }

    /**
     * The progress bar is visible exactly when the form is disabled; for example, false disables
     * all six fields and both buttons and shows the spinner.
     */
    protected void setFieldsEnabled(boolean enabled) {
        firstNameField.setEnabled(enabled);
        middleNameField.setEnabled(enabled);
        lastNameField.setEnabled(enabled);
        companyNameField.setEnabled(enabled);
        phoneField.setEnabled(enabled);
        emailField.setEnabled(enabled);
        cancelButton.setEnabled(enabled);
        doneButton.setEnabled(enabled);
        progressBar.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Hides the keyboard through phoneField's window token, which works for whichever field has
     * focus because they share a window; it does nothing once detached.
     */
    protected void hideKeyboard() {
        if (getContext() == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && phoneField != null) {
            imm.hideSoftInputFromWindow(phoneField.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    protected boolean handleSyncResult(SyncResult result) {
        // Uses the application context rather than the fragment's, so it does not depend on the
        // fragment still being attached.
        return SyncResult.handleResult(CTAppExtension.getAppContext(), result);
    }

    /**
     * getDialog() must already exist when this is called, and requestFeature only takes effect
     * before the window content is set, so call it from onCreateView or earlier.
     */
    protected void configureDialogWindow() {
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCancelable(true);
    }

    /**
     * These four names must match the cases in handleUIEvent; an event added to one list also
     * needs adding to the other.
     */
    protected void registerEvents(boolean register) {
        String[] eventNames = new String[]{
                "EVENT_ADD_STANDARD_CONTACT",
                "EVENT_STANDARD_CONTACT_ALREADY_EXIST",
                "EVENT_STANDARD_CONTACT_PROFILE_UPDATED",
                "EVENT_ADD_STANDARD_CONTACT_FAILURE"
        };

        if (register) {
            EventBus.getInstance().addListeners(eventNames, this);
        } else {
            EventBus.getInstance().removeListeners(eventNames, this);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which sets that field's error and
     * focuses it. First name and phone are required, while last name, middle name, company and
     * email are checked only when non-empty. For example, first name "Ann", an empty phone and a
     * malformed email report only the phone error.
     */
    protected boolean validateInput() {
        String firstName = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();
        String phone = phoneField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String middleName = middleNameField.getText().toString().trim();
        String companyName = companyNameField.getText().toString().trim();

        if (TextUtils.isEmpty(firstName)) {
            this.firstNameField.setError(this.getString(R.string.firstNameIsRequired));
            this.firstNameField.requestFocus();
            return false;
        }

        if (!TextFormatUtils.isValidName(firstName)) {
            this.firstNameField.setError(this.getString(R.string.firstNameNotValid));
            this.firstNameField.requestFocus();
            return false;
        }

        if (!TextUtils.isEmpty(lastName) && !TextFormatUtils.isValidName(lastName)) {
            this.lastNameField.setError(this.getString(R.string.lastNameNotValid));
            this.lastNameField.requestFocus();
            return false;
        }

        if (!TextUtils.isEmpty(middleName) && !TextFormatUtils.isValidName(middleName)) {
            this.middleNameField.setError(this.getString(R.string.middleNameNotValid));
            this.middleNameField.requestFocus();
            return false;
        }

        if (!TextUtils.isEmpty(companyName) && !TextFormatUtils.isValidCompanyName(companyName)) {
            this.companyNameField.setError(this.getString(R.string.companyNameNotValid));
            this.companyNameField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(phone)) {
            this.phoneField.setError(this.getString(R.string.phoneNumberIsRequired));
            this.phoneField.requestFocus();
            return false;
        }

        if (!TextFormatUtils.isValidPhoneNumber(phone)) {
            this.phoneField.setError(this.getString(R.string.phoneNumberNotValidManuallyAdding));
            this.phoneField.requestFocus();
            return false;
        }

        if (!TextUtils.isEmpty(email) && !TextFormatUtils.isValidEmail(email)) {
            this.emailField.setError(this.getString(R.string.emailNotValid));
            this.emailField.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // Read after super.onAttach so that getContext() already returns the host.
        currentMemberId = AppPreferences.getCachedTimestamp(this.getContext());
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view may be destroyed before bindFields ever ran, so phoneField can still be null.
        if (phoneField != null) {
            phoneField.removeTextChangedListener(phoneNumberWatcher);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        context = null;
        // Unsubscribing first stops new results arriving, and clearing the handler drops any
        // already-posted DialogResultRunnable so it never touches the detached fragment.
        registerEvents(false);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void handleUIEvent(String eventName, Object eventData) {
        // The added, already-exists and profile-updated events all count as success and close the
        // dialog; failure unlocks the form so the user can edit and retry. Posting moves the work
        // onto the handler's thread, whichever thread dispatched the event.
        switch (eventName) {
            case "EVENT_ADD_STANDARD_CONTACT":
            case "EVENT_STANDARD_CONTACT_ALREADY_EXIST":
            case "EVENT_STANDARD_CONTACT_PROFILE_UPDATED":
                handler.post(new DialogResultRunnable(true));
                break;

            case "EVENT_ADD_STANDARD_CONTACT_FAILURE":
                handler.post(new DialogResultRunnable(false));
                break;
        }
    }

    /**
     * Carries the outcome from the event callback to the handler thread: true dismisses, false
     * re-enables the form.
     */
    private class DialogResultRunnable implements Runnable {
        private boolean dismiss;

        DialogResultRunnable(boolean dismiss) {
            this.dismiss = dismiss;
        }

        @Override
        public void run() {
            if (dismiss) {
                // The posted runnable may run after the host saved its state, and the
                // allowing-state-loss variant does not throw in that case.
                dismissAllowingStateLoss();
            } else {
                setFieldsEnabled(true);
            }
        }
    }
}
