/*
 * Picker over the account's standard contacts that filters the list as the share input changes.
 * loadContacts fetches the contacts for currentMemberId and shows them, and clicks toggle a
 * contact between the full and the checked lists. Input changes arrive as
 * EVENT_SHARE_CONTACT_INPUT_ALTERED and pass through handleUIEvent into DelayedSearchHandler. They
 * run 50 ms later as a SearchTextRunnable that applies the text as a filter.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;

import app.contacts.model2.ContactBean;
import app.data.manager.ContactManager;
import app.data.manager.ResultCallback;
import app.events.EventBus;
import app.events.UiEventListener;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTShareContactsActivity;

import java.util.ArrayList;

public class StandardContactsFragment extends ShareContactsBaseFragment implements UiEventListener {
    public static final int MESSAGE_SEARCH = 0x01;
    /**
     * Uses the no-argument Handler constructor, so it is bound to the looper of the thread that
     * constructs the fragment, and delayed searches run there.
     */
    private DelayedSearchHandler handler = new DelayedSearchHandler();

    public static StandardContactsFragment createInstance() {
        return new StandardContactsFragment();
    }

    @Override
    protected void selectContact(ContactBean contact) {
        checkedAdapter.addItem(contact);
        contactAdapter.markSelected(contact);
        notifySelectedContactsChanged();
    }

    @Override
    protected void loadContacts() {
        ContactManager.getInstance().fetchContactsForAccount(currentMemberId, false, true, new ResultCallback<ArrayList<ContactBean>>() {
            @Override
            public void onResult(@Nullable ArrayList<ContactBean> returnedContacts) {
                // A null result counts as no contacts, so showContacts with lazyLoading false
                // shows the not-found view.
                if (returnedContacts == null) {
                    contacts = new ArrayList<>();
                } else {
                    contacts = returnedContacts;
                }

                showContacts(false, StandardContactsFragment.createInstance());
            }
        });
    }

    @Override
    public void filterContacts(String constraint) {

        // A null or empty constraint, or no adapter yet, rebuilds the list through showContacts,
        // which gives a fresh unfiltered adapter. Clearing the search box, for example, restores
        // all contacts.
        if (constraint != null && !constraint.isEmpty() && contactAdapter != null) {
            contactAdapter.applyFilter(constraint);
        } else {
            showContacts(false, StandardContactsFragment.this);
        }
    }

    @Override
    protected void registerEvents() {
        EventBus.getInstance().addListeners(new String[] {
                "EVENT_SHARE_CONTACT_INPUT_ALTERED"}, this);
    }

    @Override
    protected void deselectContact(ContactBean contact) {
        checkedAdapter.removeItem(contact);
        contactAdapter.markDeselected(contact);
        notifySelectedContactsChanged();
    }

    @Override
    protected void unregisterEvents() {
        EventBus.getInstance().removeListeners(new String[] {
                "EVENT_SHARE_CONTACT_INPUT_ALTERED"}, this);
    }

    @Override
    public void onContactClicked(ContactBean contact) {
        // Pinned contacts are deselected. Others get their tags replaced by a one-element list
        // holding their phone number before they are selected.
        if (contact.isPinned()) {
            deselectContact(contact);
        } else {
            ArrayList<String> tags = new ArrayList<>();
            tags.add(contact.getPhoneNumber());
            contact.setTags(tags);
            selectContact(contact);
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        super.onAttachContext(context);
        // Set after super has registered events, and before onCreateView passes contactSource to
        // both adapters.
        this.contactSource = CTShareContactsActivity.ContactSource.SL2_STANDARD_CONTACTS;
    }

    @Override
    public void handleUIEvent(String eventName, Object eventData) {
        // arg1 starts as MESSAGE_SEARCH (1) and is zeroed for any other event name, so only input
        // changes reach the handler. Typing "ann", for example, yields a message whose obj is
        // "ann".
        Message msg = new Message();
        msg.arg1 = MESSAGE_SEARCH;
        switch (eventName) {
            case "EVENT_SHARE_CONTACT_INPUT_ALTERED":
                msg.obj = eventData;
                break;
            default:
                msg.arg1 = 0x00;
        }

        if (msg.arg1 > 0) {
            handler.handleMessage(msg);
        }
    }

    class SearchTextRunnable implements Runnable {
        Object payload;
        String query = "";
        SearchTextRunnable(Object obj) {
            payload = obj;
            // A non-String payload leaves query empty, which applies an empty filter.
            if (obj instanceof String) {
                query = (String) payload;
            }
        }

        @Override
        public void run() {
            // Needs contactAdapter, which is only set once showContacts has run while added.
            // Until then the query is skipped.
            if (contactAdapter != null) {
                contactAdapter.applyFilter(query);
            }
        }
    }

    public class DelayedSearchHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == MESSAGE_SEARCH) {
                // Each message posts its own search 50 ms later, and earlier ones are not removed,
                // so a burst of keystrokes runs one filter per keystroke, in order. The Thread
                // serves only as a Runnable: its run() calls SearchTextRunnable.run() on the
                // handler's thread.
                postDelayed(new Thread(new SearchTextRunnable(msg.obj)), 50);
            }
            super.handleMessage(msg);
        }
    }
}
