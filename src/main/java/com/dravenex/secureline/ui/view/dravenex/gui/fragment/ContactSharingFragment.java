/*
 * Loads the device's contacts on a background task and lets the user pick contacts to share,
 * keeping picks in a checked adapter and marking them in the main adapter. loadContacts starts
 * LoadDeviceContactsTask, which fills the inherited contacts field unless the user cancelled, then
 * hands a new fragment instance to showContacts. EventBus events for search input and picked
 * numbers reach handleUIEvent, become message codes, and ShareEventHandler posts a runnable that
 * filters or selects. A contact counts as chosen when its tags list is non-empty, and the
 * loadCancelled flag is shared between the progress dialog's cancel button and the query.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.common.util.AppPreferences;
import app.contacts.model2.ContactBean;
import app.contacts.model3.ContactRecord;
import app.events.EventBus;
import app.events.UiEventListener;

import com.dravenex.enums.ContactsSortBy;
import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTShareContactsActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTShareSingleContactDialog;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.ContactUtils;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fragment that enables selecting and sharing multiple contacts from the user's address book.
 */
public class ContactSharingFragment extends ShareContactsBaseFragment implements UiEventListener {
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs the fragment, and posted runnables run there.
     */
    private ShareEventHandler eventHandler = new ShareEventHandler();
    // Atomic flag used to track if the user has cancelled the LoadDeviceContactsTask
    private AtomicBoolean loadCancelled = new AtomicBoolean(false);
    // Message code used by the handler to signal that picked contact numbers should be applied
    public static final int REQUEST_SHARE = 2;
    // Message code used by the handler to signal that the contact search input has changed
    public static final int REQUEST_SELECT = 1;

    /**
     * Creates a new instance of this fragment.
     *
     * @return a new instance of {@link ContactSharingFragment}.
     */
    public static ContactSharingFragment newInstance() {
        return new ContactSharingFragment();
    }

    @Override
    protected void loadContacts() {
        // The not-found view is shown and the inline progress bar hidden up front; the task's own
        // progress dialog covers loading.
        contactsNotFound.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // The task needs the activity as its context, so nothing is loaded while the fragment is
        // detached.
        if (isAdded()) {
            new LoadDeviceContactsTask(getActivity()).execute();
        }
    }

    @Override
    protected void selectContact(ContactBean contact) {
        // Empty tags mean no number was chosen, so the call becomes a deselection rather than
        // adding a contact with nothing to share.
        if (contact.getTags().isEmpty()) {
            deselectContact(contact);
        } else {
            checkedAdapter.addItem(contact);
            contactAdapter.markSelected(contact);
        }
        notifySelectedContactsChanged();
    }

    @Override
    protected void deselectContact(ContactBean contact) {
        // Only contacts with more than one number lose their tags here; a single-number contact
        // keeps its tags, and onContactClicked rebuilds them on the next selection.
        if (contact.getContactNumbers() != null && contact.getContactNumbers().size() > 1) {
            contact.setTags(new ArrayList<>());
        }
        checkedAdapter.removeItem(contact);
        contactAdapter.markDeselected(contact);
        notifySelectedContactsChanged();
    }

    @Override
    public void filterContacts(String input) {
        if (contactAdapter != null) {
            contactAdapter.applyFilter(input);
        }
    }

    @Override
    protected void registerEvents() {
        EventBus.getInstance().addListeners(new String[]{"EVENT_SHARE_CONTACT_INPUT_ALTERED"}, this);
        EventBus.getInstance().addListeners(new String[]{"EVENT_SHARE_CONTACTS_DIALOG_PICK_NUMBERS"}, this);
    }

    @Override
    protected void unregisterEvents() {
        EventBus.getInstance().removeListeners(new String[]{"EVENT_SHARE_CONTACT_INPUT_ALTERED"}, this);
        EventBus.getInstance().removeListeners(new String[]{"EVENT_SHARE_CONTACTS_DIALOG_PICK_NUMBERS"}, this);
    }

    /**
     * handleMessage is called directly from handleUIEvent, not through sendMessage, so it runs on
     * the event caller's thread. The Thread objects are only used as Runnables: postDelayed runs
     * them 50 ms later on this handler's Looper, and no new thread is started.
     */
    public class ShareEventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == REQUEST_SELECT) {
                final Thread contactInputRunnable = new Thread(new ContactInputRunnable(msg.obj));
                postDelayed(contactInputRunnable, 50);
            }
            if (msg.arg1 == REQUEST_SHARE) {
                final Thread contactShareRunnable = new Thread(new ContactShareRunnable(msg.obj));
                postDelayed(contactShareRunnable, 50);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * A Runnable that filters the contact list with the altered input text.
     */
    class ContactInputRunnable implements Runnable {
        Object payload;
        /**
         * Defaults to an empty string, so a null or non-String payload still passes a non-null
         * value to applyFilter.
         */
        String text = "";

        ContactInputRunnable(Object payload) {
            this.payload = payload;
            if (payload instanceof String) {
                this.text = (String) payload;
            }
        }

        @Override
        public void run() {
            if (contactAdapter != null) {
                contactAdapter.applyFilter(text);
            }
        }

    }

    /**
     * Hands the event's contact to selectContact, which adds it when its tags hold numbers and
     * deselects it otherwise.
     */
    class ContactShareRunnable implements Runnable {
        Object payload;

        ContactShareRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            // Payloads that are not a ContactBean are ignored.
            if (payload instanceof ContactBean)
                selectContact((ContactBean) payload);
        }

    }

    public void resetFragment() {
        showContacts(false, ContactSharingFragment.newInstance());
    }

    public void loadDeviceContacts() {
        // When the fragment is detached this returns at once, leaving contacts unchanged.
        Context ctx = isAdded() ? getActivity() : null;

        if (ctx == null) {
            return;
        }

        ContactsSortBy option = ContactsSortBy.loadSaved(ctx);

        // Runs on the task's background thread. The query is skipped if any contacts permission is
        // missing or the user already cancelled, and the same flag is also passed into the query.
        if (PermissionHelper.missingContactsPermission(ctx).isEmpty() && !loadCancelled.get())
            contacts = ContactUtils.queryContacts(ctx.getContentResolver(), option, null, null, loadCancelled, AppPreferences.getCachedTimestamp(ctx));
    }

    private class LoadDeviceContactsTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog; //To show Loading screen till data is being loaded
        private Context context;

        public LoadDeviceContactsTask(Context mContext) {
            this.context = mContext;
        }

        @Override
        protected String doInBackground(String... strings) {
            loadDeviceContacts();
            // The result string is not read by onPostExecute.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Cancelling only sets loadCancelled and never cancels the AsyncTask, so this still
            // runs and the fragment is reset whether or not contacts were loaded.
            resetFragment();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            //Making memory free
            context = null;
            progressDialog = null;
        }

        @Override
        protected void onPreExecute() {

            // The dialog is created only while attached and the activity is not finishing;
            // otherwise progressDialog stays null and onPostExecute skips the dismiss.
            if (isAdded() && (getActivity() == null || !getActivity().isFinishing())) {
                progressDialog = new ProgressDialog(this.context);
                //Makes this dialog impossible to be cancelled with back button/backtouch.
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.loadingDeviceContacts)); // Setting Message
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(R.string.cancel), (dialog, which) -> {
                            dialog.dismiss();
                            // The background work keeps running; the flag is checked before the
                            // query starts and is also passed into it.
                            loadCancelled.set(true);
                        });
                progressDialog.show(); // Display Progress Dialog
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    @Override
    public void onContactClicked(ContactBean contact) {
        if (contact.getContactNumbers() == null) {
            return;
        }

        // A contact with several numbers opens a dialog to choose among them instead of being
        // selected directly.
        if (contact.getContactNumbers().size() > 1) {
            CommonUtils.showDialogSafely(getActivity(), CTShareSingleContactDialog.TAG, CTShareSingleContactDialog.newInstance(contact));
        } else {
            // For zero or one number, a click toggles: if isPinned is true the contact is
            // deselected.
            if (contact.isPinned()) {
                deselectContact(contact);
            } else {
                ArrayList<String> numbers = new ArrayList<>();

                // Example: one number "x" gives tags [x] and the contact is selected; zero numbers
                // give empty tags, so selectContact deselects it.
                for (ContactRecord num :
                        contact.getContactNumbers()) {
                    numbers.add(num.getValue());
                }
                contact.setTags(numbers);
                selectContact(contact);
            }
        }
    }

    @Override
    public void handleUIEvent(String eventId, Object eventObject) {
        final Message eventMessage = new Message();
        // An arg1 of 0 marks the event as unhandled, so the check before dispatch ignores it.
        eventMessage.arg1 = 0;

        switch (eventId) {
            case "EVENT_SHARE_CONTACT_INPUT_ALTERED":
                eventMessage.arg1 = REQUEST_SELECT;
                eventMessage.obj = eventObject;
                break;
            case "EVENT_SHARE_CONTACTS_DIALOG_PICK_NUMBERS":
                eventMessage.arg1 = REQUEST_SHARE;
                eventMessage.obj = eventObject;
            // The pick-numbers case falls through to here, which only breaks, so its message is
            // kept as set.
            default:
                break;
        }

        // If our event was meant to be handled, process it here
        if (eventMessage.arg1 > 0) {
            // Synchronous call on the current thread; the handler then defers the real work by 50
            // ms through postDelayed.
            eventHandler.handleMessage(eventMessage);
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        super.onAttachContext(context);
        // Set after the superclass attach step so the base fragment sees this screen as listing
        // device contacts.
        contactSource = CTShareContactsActivity.ContactSource.DEVICE_CONTACTS;
    }

}
