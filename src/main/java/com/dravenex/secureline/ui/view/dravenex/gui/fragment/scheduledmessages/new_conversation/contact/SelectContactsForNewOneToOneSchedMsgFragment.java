/*
 * Screen for choosing one contact, secure or standard, as the recipient of a scheduled one-to-one
 * message, with a vertical contact list, a horizontal strip of the chosen contact and a search
 * box. It serves as View2 for ContactPresenter and as listener for both adapters, passing clicks
 * to the presenter and applying the presenter's display calls to its views. The presenter is
 * created in onAttach from the host AddUpdateScheduledMessageActivity's session and stopped in
 * onDetach. onCreateView binds views, adds the search watcher, sets the mode from arguments,
 * builds the adapters and starts the initial search, in that order.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.new_conversation.contact;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.model2.ContactBean;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.add_update_scheduled_msg.AddUpdateScheduledMessageActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.BaseFragmentV4;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.contactpicker.checked.adapters.CheckedContactAdapter;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.contactpicker.checked.adapters.ScheduledContactAdapter;
import com.dravenex.secureline.ui.view.dravenex.util.LinearLayoutManagerSafe;
import com.dravenex.sl2_bb.R;

import java.util.List;

public class SelectContactsForNewOneToOneSchedMsgFragment extends BaseFragmentV4 implements ContactContract.View2, ScheduledContactAdapter.SelectionListener, CheckedContactAdapter.CheckedListener {

    private RecyclerView contactList;
    private RecyclerView selectedList;
    private SecureEditText searchInput;
    private View listProgress;
    private View searchProgress;
    private View emptyPlaceholder;
    private SecureTextView emptyPlaceholderText;
    private ScheduledContactAdapter contactAdapter;
    private CheckedContactAdapter selectedAdapter;
    private ContactContract.Presenter presenter;

    @Override
    public void onContactPicked(@NonNull ContactBean contact) {
        selectedAdapter.addContact(contact);
    }

    @Override
    public void onSelectionCleared(long id) {
        // The adapter is told the current mode so it removes the chip by the matching id field.
        selectedAdapter.removeContact(id, presenter.isSecureOnly());
    }

    @Override
    public void showStandardEmpty() {
        searchInput.setHint(R.string.searchForStandardContact);
        emptyPlaceholderText.setText(R.string.noStandardContactsFound);
    }

    @Override
    public void showContacts(@NonNull List<ContactBean> contacts) {
        contactAdapter.setContacts(contacts);
    }

    @Override
    public void showListLoading() {
        listProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyPlaceholder() {
        emptyPlaceholder.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyPlaceholder() {
        emptyPlaceholder.setVisibility(View.VISIBLE);
    }

    @Override
    public void markUnselected(long selectedId) {
        // Like removal, unmarking matches the id against the field for the presenter's current
        // mode.
        contactAdapter.deselectContact(selectedId, presenter.isSecureOnly());
    }

    @Override
    public void showSecureEmpty() {
        searchInput.setHint(R.string.searchForSecureContact);
        emptyPlaceholderText.setText(R.string.noSecureContactsFound);
    }

    @Override
    public boolean isValid() {
        // The presenter checks this before every view call, so search results that arrive after
        // the fragment is removed are dropped.
        return this.isAdded();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter is built only once per fragment instance; the cast requires the host to be
        // AddUpdateScheduledMessageActivity, otherwise it throws ClassCastException.
        if (presenter == null) {
            final AddUpdateScheduledMessageActivity activity = (AddUpdateScheduledMessageActivity) context;
            this.presenter = new ContactPresenter(this, activity.getScheduledMessageParams());
            presenter.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_scheduled_messages_new_contact_conv, container, false);
        // Order matters: views must be bound before the watcher and the mode switch touch them,
        // and the mode and adapters must be set before the search, whose results use the mode and
        // go to the adapters.
        bindViews(rootView);
        addSearchWatcher();
        initConversationType();
        setupAdapters();
        presenter.search(null, true);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The same watcher instance added in onCreateView is removed, and both adapters are
        // detached so they stop applying updates once the views are gone.
        searchInput.removeTextChangedListener(searchWatcher);
        contactAdapter.detach();
        selectedAdapter.detach();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (presenter != null) {
            presenter.stop();
        }
        super.onDetach();
    }

    @Override
    public void showSearchProgress() {
        searchProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onContactDeselected(long memberId, boolean standard) {
        // Clears only the presenter's choice and the chip, without unmarking the row in the
        // contact list.
        presenter.clearSelection(memberId, standard);
    }

    public void refreshContacts() {
        // Writes the current choice into the scheduled message's recipients through the model.
        presenter.refresh();
    }

    @Override
    public void hideListLoading() {
        listProgress.setVisibility(View.GONE);
    }

    @Override
    public void hideSearchProgress() {
        searchProgress.setVisibility(View.GONE);
    }

    /**
     * Unlike clearSelection, deselectById also unmarks the row in the contact list.
     */
    @Override
    public void onContactUnchecked(long memberId, boolean standard) {
        presenter.deselectById(memberId, standard);
    }

    @Override
    public void onContactSelected(ContactBean contact) {
        presenter.selectContact(contact);
    }

    @Override
    public void showSelectedContacts(@NonNull List<ContactBean> contacts) {
        selectedAdapter.setContacts(contacts);
    }

    private void bindViews(View rootView) {
        contactList = rootView.findViewById(R.id.list);
        selectedList = rootView.findViewById(R.id.selectedList);
        searchInput = rootView.findViewById(R.id.searchInput);
        listProgress = rootView.findViewById(R.id.listProgress);
        searchProgress = rootView.findViewById(R.id.searchProgress);
        emptyPlaceholder = rootView.findViewById(R.id.emptyListPlaceholder);
        emptyPlaceholderText = rootView.findViewById(R.id.emptyListPlaceholderText);
    }

    private void initConversationType() {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // Type 3 selects secure mode and any other value, including the default 0, selects
            // standard; with no arguments the mode stays secure, as start left it.
            final int conversationType = arguments.getInt("NEW_CONV_TYPE_ARG", 0);
            if (conversationType == 3) {
                presenter.switchToSecure();
            } else {
                presenter.switchToStandard();
            }
        }
    }

    private void setupAdapters() {
        // Contacts scroll vertically and the chosen contact shows in a horizontal strip, each
        // adapter reporting back to this fragment.
        contactAdapter = new ScheduledContactAdapter(requireActivity(), this);

        LinearLayoutManagerSafe layoutManager = new LinearLayoutManagerSafe(getActivity(),
                RecyclerView.VERTICAL, false);
        contactList.setLayoutManager(layoutManager);
        contactList.setAdapter(contactAdapter);

        LinearLayoutManagerSafe selectedLayoutManager = new LinearLayoutManagerSafe(getActivity(),
                RecyclerView.HORIZONTAL, false);
        selectedList.setLayoutManager(selectedLayoutManager);
        selectedAdapter = new CheckedContactAdapter(requireActivity(), this);
        selectedList.setAdapter(selectedAdapter);
    }

    private void addSearchWatcher() {
        searchInput.addTextChangedListener(searchWatcher);
    }

    /**
     * Created with the fragment, so onDestroyView removes the same instance that addSearchWatcher
     * added.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // not needed
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // not needed
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit starts a non-initial search, so the selected strip is not rebuilt; an
            // empty box sends "" rather than null, so the search spinner shows instead of the list
            // spinner.
            presenter.search(s.toString(), false);
        }
    };


}
