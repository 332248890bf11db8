/*
 * Base for the contact-sharing pickers: a vertical list of all contacts and a horizontal list of
 * the ones checked so far. Subclasses supply loading, filtering, selection and event registration,
 * and this class owns the views and the lifecycle order. Attach reads currentMemberId and
 * registers events. onCreateView creates an empty contacts list, binds views, starts loadContacts
 * and builds the checked list. onDetach unregisters events, and showContacts turns the current
 * contacts into a fresh adapter.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.AppPreferences;
import app.contacts.model2.ContactBean;
import app.contacts.adapter.ContactSourceAdapter;
import app.contacts.adapter.SelectedContactAdapter;
import app.contacts.adapter.SharedContactsAdapter;
import app.events.EventBus;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTShareContactsActivity;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public abstract class ShareContactsBaseFragment extends BaseFragment
        implements SharedContactsAdapter.ContactClickListener {
    protected long currentMemberId;
    protected View rootView = null;
    protected RecyclerView contactList;
    protected View contactsNotFound;
    protected View progressBar;
    private RecyclerView checkedContactList;
    /**
     * Subclasses replace this list when a load finishes. showContacts calls isEmpty on it, so it
     * has to be non-null by then.
     */
    protected ArrayList<ContactBean> contacts;
    protected SharedContactsAdapter contactAdapter;
    protected ContactSourceAdapter checkedAdapter;
    protected CTShareContactsActivity.ContactSource contactSource;

    protected abstract void selectContact(ContactBean contact);
    protected abstract void loadContacts();
    protected abstract void registerEvents();
    protected abstract void deselectContact(ContactBean contact);
    protected abstract void unregisterEvents();
    public abstract void filterContacts(String constraint);

    private void initCheckedContactList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        checkedContactList.setLayoutManager(layoutManager);
        // Tapping an entry in the checked list calls deselectContact, which is where subclasses
        // keep both adapters in step.
        checkedAdapter = new ContactSourceAdapter(getActivity(), contactSource, new SelectedContactAdapter.SelectedContactListener() {
            @Override
            public void onItemClicked(ContactBean bean) {
                deselectContact(bean);
            }
        });
        checkedContactList.setAdapter(checkedAdapter);
    }

    public static ShareContactsBaseFragment newInstance(CTShareContactsActivity.ContactSource contactSource) {
        ShareContactsBaseFragment fr;
        // Only DEVICE_CONTACTS maps to ContactSharingFragment. SL2_STANDARD_CONTACTS and every
        // other source get a StandardContactsFragment, and each instance gets an empty arguments
        // Bundle.
        switch (contactSource) {
            case SL2_STANDARD_CONTACTS:
                fr = StandardContactsFragment.createInstance();
                break;
            case DEVICE_CONTACTS:
                fr = ContactSharingFragment.newInstance();
                break;
            default:
                fr = StandardContactsFragment.createInstance();
                break;
        }
        fr.setArguments(new Bundle());
        return fr;
    }

    protected void notifySelectedContactsChanged() {
        // The payload is the checked list's item count, for example 3 after a third contact is
        // added.
        EventBus.getInstance().dispatchEvent("EVENT_SELECTED_SHARED_CONTACT_LIST_ALTERED",
                checkedAdapter.getItemCount());
    }

    protected void bindViews(View view) {
        rootView = view;
        contactList = (RecyclerView) view.findViewById(R.id.contactList);
        contactsNotFound = rootView.findViewById(R.id.contactsNotFound);
        progressBar = rootView.findViewById(R.id.initializeProgressBar);
        checkedContactList = (RecyclerView) rootView.findViewById(R.id.checkedContactList);
        checkedContactList.setVisibility(View.VISIBLE);
    }

    public ArrayList<ContactBean> getSelectedContacts() {
        // Valid only after onCreateView, because checkedAdapter is created in
        // initCheckedContactList.
        return checkedAdapter.getItems();
    }

    protected void showContacts(boolean lazyLoading, BaseFragment contactListener) {
        // Does nothing while not added, which covers a load callback that arrives after the
        // fragment was removed. Each call builds a new SharedContactsAdapter, so any filter
        // applied to the old one is dropped.
        if (this.isAdded()) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false);
            contactList.setLayoutManager(layoutManager);
            contactAdapter = new SharedContactsAdapter(getActivity(), contacts,
                    contactSource, this);

            // The not-found view appears only for an empty list that is not being lazily loaded.
            // With lazyLoading true, an empty list shows no message. The progress bar is hidden in
            // both cases.
            if (contacts.isEmpty() && !lazyLoading) {
                contactsNotFound.setVisibility(View.VISIBLE);
            } else {
                contactsNotFound.setVisibility(View.GONE);
            }

            progressBar.setVisibility(View.GONE);
            contactList.setAdapter(contactAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_message_or_call, container, false);
        // contacts is created before loadContacts, so showContacts never sees null even if the
        // load answers at once.
        contacts = new ArrayList<>();
        bindViews(rootView);
        loadContacts();
        initCheckedContactList();
        return rootView;
    }

    @Override
    protected void onAttachContext(Context context) {
        super.onAttachContext(context);
        // The member id is read at attach, before onCreateView's loadContacts can use it. Event
        // registration here is undone in onDetach.
        currentMemberId = AppPreferences.getCachedTimestamp(context);
        registerEvents();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Mirrors registerEvents in onAttachContext, so each attach/detach cycle adds and removes
        // the listener once.
        unregisterEvents();
    }
}
