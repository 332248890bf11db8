/*
 * Lists the device's address-book contacts, fed in batches by a ContactsLoader that this fragment
 * owns. onCreateView creates the loader before loadContacts, which starts the load through
 * showInfiniteProgressIfEmpty once contacts permission is granted. The loader calls onBatchLoaded
 * for each batch to grow the list and update the progress display, then onLoadFinished to hide it
 * and report the total. onDestroyView cancels the load. Tapping a contact opens a
 * CTLocalContactsDialog when the host supports its actions.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.newmessage;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.contacts.adapter.ContactListAdapter;
import app.contacts.model2.ContactBean;

import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTLocalContactsDialog;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.ContactsLoader;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class DeviceContactsFragment extends BaseContactsFragment implements
        ContactListAdapter.OnContactClickListener, ContactsLoader.ContactsLoadListener {

    /**
     * Progress views from the device-contacts layout, shown while batches arrive; bound in
     * bindViews.
     */
    private View retrievingContainer;

    private SecureTextView retrievingProgressText;

    private ProgressBar loadingProgress;

    /**
     * Created in onCreateView with this fragment as listener; must exist before loadContacts
     * starts it.
     */
    private ContactsLoader contactsHelper;

    public static DeviceContactsFragment newInstance() {
        return new DeviceContactsFragment();
    }

    /**
     * Uses the adapter's item count after filtering, so an active filter that hides everything
     * shows the empty text.
     */
    private void updateEmptyState() {
        emptyText.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        retrievingContainer = this.rootView.findViewById(R.id.retrievingDeviceContactsProgressContainer);
        retrievingProgressText = this.rootView.findViewById(R.id.retrievingDeviceContactsProgress);
        loadingProgress = this.rootView.findViewById(R.id.loadingContactsProgress);
    }

    @Override
    public void onBatchLoaded(ArrayList<ContactBean> newMembers, int numberOfLoadedContacts) {
        if (isAdded()) {
            // Empty batches only refresh the progress. Non-empty ones are added through the
            // adapter's filtered path together with selectionMade.
            if (newMembers.size() > 0 ) {
                adapter.addContactsFiltered(newMembers, selectionMade);
                updateEmptyState();
            }
            retrievingContainer.setVisibility(View.VISIBLE);
            // numberOfLoadedContacts is the running total shown in text and on the bar; for
            // example, 250 sets both to 250.
            retrievingProgressText.setText(getString(R.string.retrievingDeviceContacts, numberOfLoadedContacts));
            loadingProgress.setProgress(numberOfLoadedContacts);
        }
    }

    @Override
    protected void loadContacts() {
        // setupAdapter below is called with hideEmptyText true, so when attached the empty text
        // ends up hidden; it stays visible only if detached.
        emptyText.setVisibility(View.VISIBLE);
        setupAdapter(true, false);

        if (isAdded()) {
            showInfiniteProgressIfEmpty();
        }
    }

    @Override
    public void filterContacts(String query) {
        if (adapter != null) {
            adapter.applyFilter(query);
            emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoadFinished() {
        if (isAdded()) {
            updateEmptyState();
            retrievingContainer.setVisibility(View.GONE);
            // The total counts every loaded contact, not just those passing the filter; no toast
            // is shown for zero.
            int numberOfContactsLoaded = adapter.getAllContactCount();
            if (numberOfContactsLoaded > 0) {
                Toast.makeText(CTAppExtension.getAppContext(), getString(R.string.retrievedDeviceContactsNo, numberOfContactsLoaded), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void registerEvents() {

    }

    @Override
    protected void unregisterEvents() {

    }


    public void showInfiniteProgressIfEmpty() {
        // A detached fragment has no activity for the permission check, so nothing starts.
        Activity activity = isAdded() ? getActivity() : null;
        if (activity == null) {
            return;
        }

        // An empty result from missingContactsPermission means no permission is missing. Only then
        // does the indeterminate progress appear and loading begin; otherwise the list stays
        // empty.
        if (PermissionHelper.missingContactsPermission(activity).isEmpty()) {
            retrievingProgressText.setText(getString(R.string.retrievingDeviceContactsInfiniteProgress));
            retrievingContainer.setVisibility(View.VISIBLE);
            contactsHelper.startLoad();
        }
    }

    @Override
    public void onContactClicked(ContactBean contact) {
        // Does nothing unless the host implements CTLocalContactsDialog.ContactDialogActions.
        if (isAdded() && getActivity() instanceof CTLocalContactsDialog.ContactDialogActions) {
            // Dialog mode: 1 for message targets, 2 otherwise
            CTLocalContactsDialog contactsDialog = new CTLocalContactsDialog(contact,
                    target.equals(ContactTarget.MESSAGE) || target.equals(ContactTarget.SHARE_TEXT_TO_STANDARD) ? 1 : 2);
            CommonUtils.showDialogSafely(getActivity(), CTLocalContactsDialog.TAG, contactsDialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Repeats the base onCreateView steps with a different layout and without calling super.
        // The loader is created between readArguments and loadContacts because loadContacts uses
        // it.
        View view = inflater.inflate(R.layout.fragment_new_message_or_call_device_contacts, container, false);
        members = new ArrayList<>();
        readArguments();
        contactsHelper = new ContactsLoader(getActivity(), this);
        bindViews(view);
        setupViews();
        loadContacts();
        selectionMade = false;
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops further batches after the view is gone; the callbacks also check
        // isAdded.
        if (contactsHelper != null) {
            contactsHelper.cancelLoad();
        }
        super.onDestroyView();
    }
}
