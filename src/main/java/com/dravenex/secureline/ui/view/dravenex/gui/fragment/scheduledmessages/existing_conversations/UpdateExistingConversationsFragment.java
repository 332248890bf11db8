/*
 * Screen for picking existing conversations as recipients of a scheduled message. A vertical list
 * holds all conversations and a horizontal strip holds the selected ones. It implements View2 by
 * passing calls to its two adapters and by toggling view visibility. Taps in either adapter and
 * every edit of the search text go to the presenter. The presenter is created and started in
 * onAttach and dropped in onDetach. The list is loaded in onCreateView and the view parts are torn
 * down in onDestroyView. The host calls onSaveSelection to store the choice.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.existing_conversations;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.model2.Conversation;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.add_update_scheduled_msg.AddUpdateScheduledMessageActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.BaseFragmentV4;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.existing_conversations.adapter.ExistingConversationsAdapter;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.existing_conversations.adapter.SelectedContactsAdapter;
import com.dravenex.secureline.ui.view.dravenex.util.LinearLayoutManagerSafe;
import com.dravenex.sl2_bb.R;

import java.util.List;

public class UpdateExistingConversationsFragment extends BaseFragmentV4 implements ExistingConversationsContract.View2, ExistingConversationsAdapter.SelectionListener, SelectedContactsAdapter.RemoveListener {

    private RecyclerView listView;
    private RecyclerView selectedListView;
    private View listProgress;
    private View searchProgress;
    private View emptyPlaceholder;
    private ExistingConversationsAdapter listAdapter;
    private SelectedContactsAdapter selectedAdapter;
    private SecureEditText searchInput;
    private ExistingConversationsContract.Presenter presenter;

    /**
     * Searches again after each edit. Clearing the box sends "", not null, so the search spinner
     * is used and the strip is not rebuilt.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            presenter.searchContacts(s.toString(), false);
        }
    };

    /**
     * Must run before setUpAdapters and attachSearchWatcher, because both use the fields set here.
     */
    private void bindViews(View view) {
        listView = view.findViewById(R.id.list);
        selectedListView = view.findViewById(R.id.selectedList);
        searchInput = view.findViewById(R.id.searchInput);
        listProgress = view.findViewById(R.id.listProgress);
        searchProgress = view.findViewById(R.id.searchProgress);
        emptyPlaceholder = view.findViewById(R.id.emptyListPlaceholder);
    }

    private void setUpAdapters() {
        // New adapters are built for each created view. After the view is recreated, the strip is
        // filled again by the initial search from the selection the presenter has kept.
        listAdapter = new ExistingConversationsAdapter(getActivity(), this);
        LinearLayoutManagerSafe linearLayoutManagerSafe = new LinearLayoutManagerSafe(getActivity(), RecyclerView.VERTICAL, false);
        listView.setLayoutManager(linearLayoutManagerSafe);
        listView.setAdapter(listAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        selectedListView.setLayoutManager(linearLayoutManager);
        selectedAdapter = new SelectedContactsAdapter(getActivity(), this);
        selectedListView.setAdapter(selectedAdapter);
    }

    private void attachSearchWatcher() {
        searchInput.addTextChangedListener(searchWatcher);
    }

    @Override
    public void onDeselected(long id) {
        presenter.uncheckContact(id);
    }

    @Override
    public void showSelectedContacts(@NonNull List<Conversation> selectedContacts) {
        selectedAdapter.setItems(selectedContacts);
    }

    @Override
    public void onRemove(long remove) {
        presenter.removeContact(remove);
    }

    @Override
    public void showContacts(@NonNull List<Conversation> contacts) {
        listAdapter.setItems(contacts);
    }

    @Override
    public void showListLoading() {
        listProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void removeSelectedContact(long id) {
        selectedAdapter.removeItem(id);
    }

    @Override
    public void hideEmptyState() {
        emptyPlaceholder.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState() {
        emptyPlaceholder.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isValid() {
        return isAdded();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter is created on attach and outlives view recreation. The cast means the host must
        // be AddUpdateScheduledMessageActivity, or this throws ClassCastException.
        if (presenter == null) {
            presenter = new ExistingConversationsPresenter(this, ((AddUpdateScheduledMessageActivity) context).getScheduledMessageParams());
            presenter.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views are bound, then the watcher and adapters are set up, and only
        // then is the first load started. A null filter with init true shows the list spinner and
        // also fills the strip.
        View view = inflater.inflate(R.layout.fragment_scheduled_messages_existing_conv_list, container, false);
        bindViews(view);
        attachSearchWatcher();
        setUpAdapters();
        presenter.searchContacts(null, true);
        return view;
    }

    @Override
    public void onDestroyView() {
        searchInput.removeTextChangedListener(searchWatcher);
        listAdapter.detach();
        selectedAdapter.detach();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (presenter != null) {
            presenter.stop();
            presenter = null;
        }
        super.onDetach();
    }

    /**
     * Call this only while attached, because presenter is null at other times.
     */
    public void onSaveSelection() {
        presenter.saveSelection();
    }

    @Override
    public void showSearchLoading() {
        searchProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideListLoading() {
        listProgress.setVisibility(View.GONE);
    }

    @Override
    public void hideSearchLoading() {
        searchProgress.setVisibility(View.GONE);
    }

    @Override
    public void deselectContact(long contactId) {
        listAdapter.deselectById(contactId);
    }

    @Override
    public void onSelected(Conversation contact) {
        presenter.checkContact(contact);
    }

    @Override
    public void addSelectedContact(@NonNull Conversation contact) {
        selectedAdapter.addItem(contact);
    }
}
