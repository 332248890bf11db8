/*
 * Screen for picking recipients of a new group or broadcast scheduled message, implementing the
 * view half of SelectContactsContract. onAttach creates and starts the presenter once, using
 * parameters from the host AddUpdateScheduledMessageActivity. onCreateView binds views, hooks up
 * the watchers and segment clicks, prepares both lists, applies the mode from the arguments and
 * asks for contacts. The vertical main list swaps between a contacts adapter and a groups adapter.
 * The horizontal selected strip swaps between a selected-contacts adapter and a selected-groups
 * adapter, and each swap detaches or releases the adapter it replaces. Typing, subject edits and
 * segment taps are forwarded to the presenter, which drives everything the list and strip show.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.new_conversation.group_dispatch;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.model2.ContactGroup;
import app.contacts.model2.ContactBean;

import com.dravenex.secureline.ui.view.dravenex.component.EditTextEmoji;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.add_update_scheduled_msg.AddUpdateScheduledMessageActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.BaseFragmentV4;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.contactpicker.checked.adapters.CheckedContactAdapter;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.contactpicker.checked.adapters.ScheduledContactAdapter;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.new_conversation.group_dispatch.adapter.GroupsAdapter;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.new_conversation.group_dispatch.adapter.SelectedGroupsAdapter;
import com.dravenex.secureline.ui.view.dravenex.util.LinearLayoutManagerSafe;
import com.dravenex.sl2_bb.R;

import java.util.List;

public class SelectContactsForNewGroupDispatchSchedMsgFragment extends BaseFragmentV4 implements SelectContactsContract.GroupDispatchView {

    private SelectContactsContract.GroupDispatchPresenter presenter;
    private RecyclerView contactsList;
    private RecyclerView selectedList;
    private EditTextEmoji subjectInput;
    private ImageView groupIcon;
    private View subjectErrorView;
    private View membersSegment;
    private View groupsSegment;
    private SecureEditText searchInput;
    private View listProgress;
    private View searchProgress;
    private View emptyPlaceholder;
    private ImageView emptyPlaceholderIcon;
    private SecureTextView emptyPlaceholderText;
    /**
     * Each swap method nulls one adapter of a pair while creating the other, so at most one of
     * contactsAdapter and groupsAdapter is set at a time, and likewise for the two selected-strip
     * adapters. The update methods do nothing while their adapter is null.
     */
    @Nullable private ScheduledContactAdapter contactsAdapter;
    @Nullable private CheckedContactAdapter selectedContactsAdapter;
    @Nullable private GroupsAdapter groupsAdapter;
    @Nullable private SelectedGroupsAdapter selectedGroupsAdapter;

    @Override
    public void selectMembersSegment() {
        // performClick runs onSegmentClicked as if the user had tapped, so the segment highlight
        // changes and presenter.showContactsSegment() is called. This only works after
        // bindListeners has set the click listener.
        membersSegment.performClick();
    }

    @Override
    public void addSelectedContact(@NonNull ContactBean contact) {
        if (selectedContactsAdapter != null) {
            selectedContactsAdapter.addContact(contact);
        }
    }

    @Override
    public void resetSelectedContacts() {
        if (selectedContactsAdapter != null) {
            selectedContactsAdapter.detach();
        }

        selectedContactsAdapter = null;

        selectedList.setAdapter(null);

        selectedGroupsAdapter = new SelectedGroupsAdapter(groupId -> presenter.onSelectedGroupRemoved(groupId));

        selectedList.setAdapter(selectedGroupsAdapter);
    }

    @Override
    public void showSelectedContacts(@NonNull List<ContactBean> contacts) {
        if (selectedContactsAdapter != null) {
            selectedContactsAdapter.setContacts(contacts);
        }
    }

    @Override
    public void selectGroupsSegment() {
        groupsSegment.performClick();
    }

    @Override
    public void removeGroupFromSelection(long groupId) {
        if (selectedGroupsAdapter != null) {
            selectedGroupsAdapter.removeItemById(groupId);
        }
    }

    @Override
    public void updateSelectedContact(long memberId, boolean checked) {
        if (selectedContactsAdapter != null) {
            // Passes both the id and the checked flag to removeContact; whether the chip is kept
            // or removed is decided inside the adapter.
            selectedContactsAdapter.removeContact(memberId, checked);
        }
    }

    @Override
    public void showGroups() {
        if(contactsAdapter != null) {
            contactsAdapter.detach();
        }

        contactsAdapter = null;

        contactsList.setAdapter(null);

        groupsAdapter = new GroupsAdapter(new GroupsAdapter.GroupsAdapterListener() {
            @Override
            public void onGroupSelected(ContactGroup group) {
                presenter.onGroupClicked(group);
            }

            @Override
            public void onGroupDeselected(long groupId) {
                presenter.toggleGroupById(groupId);
            }
        });

        contactsList.setAdapter(groupsAdapter);

        emptyPlaceholderText.setText(R.string.noContactGroupsFound);
        emptyPlaceholderIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ct_groups));
    }

    @Override
    public void clearSearchInput() {
        // The watcher is removed around the reset, so clearing the field does not call
        // presenter.filterContacts with an empty string; it is added back afterwards for later
        // typing.
        searchInput.removeTextChangedListener(searchWatcher);
        searchInput.setText("");
        searchInput.addTextChangedListener(searchWatcher);
    }

    @Override
    public void addSelectedGroup(@NonNull ContactGroup group) {
        if (selectedGroupsAdapter != null) {
            selectedGroupsAdapter.addItem(group);
        }
    }

    @Override
    public void setContactChecked(long memberId, boolean checked) {
        if (contactsAdapter != null) {
            // The checked flag is forwarded as given, even though the adapter method is named for
            // deselection.
            contactsAdapter.deselectContact(memberId, checked);
        }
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
    public void showListProgress() {
        listProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideListProgress() {
        listProgress.setVisibility(View.GONE);
    }

    @Override
    public void showSearchProgress() {
        searchProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSearchProgress() {
        searchProgress.setVisibility(View.GONE);
    }

    @Override
    public void hideSubjectError() {
        subjectErrorView.setVisibility(View.GONE);
    }

    @Override
    public void setSubjectText(@NonNull String value) {
        subjectInput.setText(value);
    }

    @Override
    public void showGroupList(@NonNull List<ContactGroup> groups) {
        if (groupsAdapter != null) {
            groupsAdapter.setItems(groups);
        }
    }

    @Override
    public void showContacts(@NonNull List<ContactBean> contacts) {
        if (contactsAdapter != null) {
            contactsAdapter.setContacts(contacts);
        }
    }

    @Override
    public void showSubjectError() {
        // Shows the inline error and also a short toast, so every call shows a new toast.
        subjectErrorView.setVisibility(View.VISIBLE);

        Toast.makeText(getActivity(), R.string.chatSubjectEmptyToastText, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateGroupSelection(long id) {
        if (groupsAdapter != null) {
            groupsAdapter.deselectItem(id);
        }
    }

    @Override
    public void showSelectedGroups(@NonNull List<ContactGroup> groups) {
        if (selectedGroupsAdapter != null) {
            selectedGroupsAdapter.setItems(groups);
        }
    }

    @Override
    public void resetSelectedGroups() {
        if (selectedGroupsAdapter != null) {
            selectedGroupsAdapter.release();
        }

        selectedGroupsAdapter = null;

        selectedList.setAdapter(null);

        selectedContactsAdapter = new CheckedContactAdapter(requireActivity(), (memberId, isChecked) -> presenter.toggleContact(memberId, isChecked));

        selectedList.setAdapter(selectedContactsAdapter);
    }

    @Override
    public void showContactList() {
        if(groupsAdapter != null) {
            groupsAdapter.release();
        }

        groupsAdapter = null;

        contactsList.setAdapter(null);

        contactsAdapter = new ScheduledContactAdapter(requireActivity(), new ScheduledContactAdapter.SelectionListener() {
            @Override
            public void onContactSelected(ContactBean contact) {
                presenter.onSecureContactClicked(contact);
            }

            @Override
            public void onContactDeselected(long memberId, boolean isChecked) {
                presenter.updateContactSelection(memberId, isChecked);
            }
        });

        contactsList.setAdapter(contactsAdapter);

        emptyPlaceholderText.setText(R.string.noSecureContactsFound);
        emptyPlaceholderIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ct_contacts));
    }

    private void bindViews(View root) {
        contactsList = root.findViewById(R.id.list);
        selectedList = root.findViewById(R.id.selectedList);
        subjectInput = root.findViewById(R.id.subject);
        groupIcon = root.findViewById(R.id.groupDispIcon);
        subjectErrorView = root.findViewById(R.id.subjectEmptyError);
        membersSegment = root.findViewById(R.id.membersSegmentedControl);
        groupsSegment = root.findViewById(R.id.contactGroupsSegmentedControl);
        searchInput = root.findViewById(R.id.searchInput);
        listProgress = root.findViewById(R.id.listProgress);
        searchProgress = root.findViewById(R.id.searchProgress);
        emptyPlaceholder = root.findViewById(R.id.emptyListPlaceholder);
        emptyPlaceholderIcon = root.findViewById(R.id.emptyListPlaceholderIcon);
        emptyPlaceholderText = root.findViewById(R.id.emptyListPlaceholderText);
    }

    private void initConversationType() {
        // With no arguments bundle, neither mode method runs and the icon is left as the layout
        // sets it; a bundle without the key reads 0.
        Bundle dataBundle = getArguments();

        if(dataBundle != null) {
            int newConversationMode = dataBundle.getInt("NEW_CONV_TYPE_ARG", 0);

            // 0 selects broadcast mode, any other value a group conversation
            if (newConversationMode == 0) {
                presenter.useBroadcastMode();
                groupIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.msg_broadcast));
            } else {
                presenter.useGroupMode();
                groupIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ct_groups));
            }
        }
    }

    private void setupLists() {
        // Both lists start with a layout manager but no adapter; an adapter appears only once a
        // swap method such as showContactList or resetSelectedGroups is called.
        LinearLayoutManagerSafe layoutManagerSafe = new LinearLayoutManagerSafe(getActivity(), RecyclerView.VERTICAL, false);

        contactsList.setLayoutManager(layoutManagerSafe);
        contactsList.setAdapter(null);

        LinearLayoutManagerSafe selectionLayoutManagerSafe = new LinearLayoutManagerSafe(getActivity(), RecyclerView.HORIZONTAL, false);

        selectedList.setLayoutManager(selectionLayoutManagerSafe);
        selectedList.setAdapter(null);
    }

    private void onSegmentClicked(View v) {
        // Keeps exactly one segment marked selected before asking the presenter to change the
        // list; clicks from any other view id are ignored.
        switch(v.getId()) {
            case R.id.membersSegmentedControl:
                membersSegment.setSelected(true);
                groupsSegment.setSelected(false);
                presenter.showContactsSegment();
                break;
            case R.id.contactGroupsSegmentedControl:
                membersSegment.setSelected(false);
                groupsSegment.setSelected(true);
                presenter.showContactGroups();
                break;
        }
    }

    private void bindListeners() {
        searchInput.addTextChangedListener(searchWatcher);
        subjectInput.addTextChangedListener(subjectWatcher);

        membersSegment.setOnClickListener(this::onSegmentClicked);
        groupsSegment.setOnClickListener(this::onSegmentClicked);
    }

    /**
     * Sends the full field text to the presenter after every edit, one call per change, with no
     * debounce.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            presenter.filterContacts(s.toString());
        }
    };


    /**
     * Forwards every subject edit to presenter.setSubject. Unlike the search watcher in
     * clearSearchInput, it stays attached while setSubjectText writes to the field.
     */
    TextWatcher subjectWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            presenter.setSubject(s.toString());
        }
    };

    @Override
    public boolean isValid() {
        // The view counts as usable only while the fragment is added to an activity.
        return isAdded();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The presenter is built and started only on the first attach. The cast throws
        // ClassCastException if the host is not AddUpdateScheduledMessageActivity.
        if (presenter == null) {
            presenter = new GroupDispatchPresenterImpl(this,
                    ((AddUpdateScheduledMessageActivity)context).getScheduledMessageParams());

            presenter.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_scheduled_messages_new_group_disp_conv, container, false);

        // Views must be bound before listeners, lists or the mode setup touch them. loadContacts
        // runs last, so watchers, layout managers and the mode are all in place before the
        // presenter loads anything.
        bindViews(root);
        bindListeners();
        setupLists();
        initConversationType();

        presenter.loadContacts();

        return root;
    }

    @Override
    public void onDestroyView() {
        // The watchers are removed first, so text changes during teardown do not reach the
        // presenter. Then every adapter still held is detached or released before the view goes
        // away.
        searchInput.removeTextChangedListener(searchWatcher);
        subjectInput.removeTextChangedListener(subjectWatcher);

        if (contactsAdapter != null) {
            contactsAdapter.detach();
        }

        if (selectedContactsAdapter != null) {
            selectedContactsAdapter.detach();
        }

        if (groupsAdapter != null) {
            groupsAdapter.release();
        }

        if (selectedGroupsAdapter != null) {
            selectedGroupsAdapter.release();
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Stops the presenter before the fragment detaches; the null check covers the case where
        // onAttach never created one.
        if (presenter != null) {
            presenter.stop();
        }

        super.onDetach();
    }

    public boolean hasSelectedItems() {
        // Delegates entirely to presenter.canSubmit(), so it needs onAttach to have run first.
        return presenter.canSubmit();
    }
}
