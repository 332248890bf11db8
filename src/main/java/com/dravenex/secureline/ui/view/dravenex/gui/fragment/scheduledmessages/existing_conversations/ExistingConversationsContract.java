/*
 * Declares the two sides of the picker for existing conversations. The view draws the full list,
 * the strip of selected items, two spinners and an empty state. The presenter turns list taps,
 * strip taps, searches and save into calls on that view.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.existing_conversations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.Conversation;
import app.task.base.Checkable;
import app.task.base.Startable;

import java.util.List;

public class ExistingConversationsContract {

    interface View2 extends Checkable {

        void showSelectedContacts(@NonNull List<Conversation> contacts);

        void showContacts(@NonNull List<Conversation> contacts);

        void showListLoading();

        void removeSelectedContact(long id);

        void hideEmptyState();

        void showEmptyState();

        void showSearchLoading();

        void hideListLoading();

        void hideSearchLoading();

        void deselectContact(long id);

        void addSelectedContact(@NonNull Conversation contact);
    }

    interface Presenter extends Startable {

        void uncheckContact(long contactId);

        void removeContact(long contactId);

        void checkContact(Conversation contact);

        void saveSelection();

        /**
         * A null filter loads the whole list behind the list spinner. When isInitiator is true,
         * the selected strip is rebuilt as well.
         */
        void searchContacts(@Nullable String filter, boolean isInitiator);
    }
}
