/*
 * Keeps a working selection of conversation ids for one scheduled message and keeps the fragment's
 * list and strip in step with it. start loads the saved ids through ConversationDataSource. Taps
 * in the list or the strip then change selectedIds and call the matching view methods. Searches
 * run asynchronously and their results come back through applyContacts. saveSelection is the only
 * path that writes back to the session. Every view call is guarded by a null check and isValid, so
 * nothing is drawn after stop.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.existing_conversations;

import androidx.annotation.Nullable;

import app.contacts.model2.Conversation;
import app.session2.Session;

import java.util.ArrayList;
import java.util.List;

public class ExistingConversationsPresenter implements ExistingConversationsContract.Presenter {

    private ExistingConversationsContract.View2 view;
    private ConversationDataSource dataSource;
    /**
     * Working copy of the selected ids. addSelectedId keeps it free of duplicates, and it reaches
     * the session only through saveSelection.
     */
    private List<Long> selectedIds;

    public ExistingConversationsPresenter(ExistingConversationsContract.View2 view, Session scheduledMessageParams) {
        this.view = view;
        this.dataSource = new ConversationDataSource(scheduledMessageParams);
        this.selectedIds = new ArrayList<>();
    }

    /**
     * Runs in the query callback, which can arrive after stop, so it returns silently when the
     * view is gone. Example: selectedIds [7, 3] with results [3, 5] tags 3 and untags 5. With
     * init, the strip shows only [3], because a saved id that is missing from the results is never
     * shown.
     */
    private void applyContacts(@Nullable List<Conversation> conversations, boolean init) {
        if (view == null || !view.isValid())
            return;
        view.hideListLoading();
        view.hideSearchLoading();
        if (conversations == null)
            conversations = new ArrayList<>();
        if (conversations.isEmpty()) {
            view.showEmptyState();
        }

        List<Conversation> selected = new ArrayList<>();
        for (Conversation contact: conversations) {
            if (selectedIds.contains(contact.getConversationId())) {
                contact.setTaggedToRemove(true);
                if (init) {
                    selected.add(contact);
                }
            } else {
                contact.setTaggedToRemove(false);
            }
        }

        view.showContacts(conversations);
        if (init) {
            view.showSelectedContacts(selected);
        }
    }

    private void addSelectedId(long id) {
        if (!this.selectedIds.contains(id)) {
            this.selectedIds.add(id);
        }
    }

    private void removeSelectedId(long id) {
        // A primitive long cannot narrow to int, so this call resolves to remove(Object) and
        // removes the value, not an index.
        this.selectedIds.remove(id);
    }

    @Override
    public void uncheckContact(long contactId) {
        if (view != null && view.isValid()) {
            removeSelectedId(contactId);
            view.removeSelectedContact(contactId);
        }
    }

    @Override
    public void removeContact(long contactId) {
        if (view != null && view.isValid()) {
            removeSelectedId(contactId);
            view.deselectContact(contactId);
            view.removeSelectedContact(contactId);
        }
    }

    @Override
    public void checkContact(Conversation contact) {
        if (view != null && view.isValid()) {
            addSelectedId(contact.getConversationId());
            view.addSelectedContact(contact);
        }
    }

    @Override
    public void stop() {
        view = null;
    }

    @Override
    public void saveSelection() {
        dataSource.saveSelectedIds(selectedIds);
    }

    @Override
    public void start() {
        selectedIds = dataSource.getSelectedIds();
    }

    @Override
    public void searchContacts(@Nullable String filter, boolean init) {
        if (view == null || !view.isValid())
            return;

        // Clears any empty state left from an earlier search. applyContacts hides both spinners
        // whichever one is shown here.
        view.hideEmptyState();
        if (filter == null) {
            view.showListLoading();
        } else {
            view.showSearchLoading();
        }

        dataSource.queryContacts(filter, conversations -> applyContacts(conversations, init));
    }
}
