/*
 * Declares the presenter and view contract for choosing a single contact as the recipient of a
 * one-to-one scheduled message. The Presenter, started and stopped through Startable, handles
 * searches, picking and clearing a contact and the switch between secure and standard contacts.
 * View2 exposes loading, empty-state and list display calls plus an isValid check from Checkable
 * that the presenter tests before touching the view.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.new_conversation.contact;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.ContactBean;
import app.task.base.Checkable;
import app.task.base.Startable;

import java.util.List;

public class ContactContract {
    interface Presenter extends Startable {

        /**
         * A null text is the initial full load; the presenter shows the list spinner for it and
         * the search spinner for any other text, including an empty string.
         */
        void search(@Nullable String text, boolean initial);

        boolean isSecureOnly();

        void selectContact(ContactBean contact);

        void switchToSecure();

        void switchToStandard();

        void deselectById(long selectedId, boolean isStandard);

        void clearSelection(long selectedId, boolean isStandard);

        void refresh();
    }

    interface View2 extends Checkable {

        void onContactPicked(@NonNull ContactBean contact);

        void onSelectionCleared(long selectedId);

        void showStandardEmpty();

        void showContacts(@NonNull List<ContactBean> contacts);

        void showListLoading();

        void hideEmptyPlaceholder();

        void showEmptyPlaceholder();

        void markUnselected(long selectedId);

        void showSecureEmpty();

        void showSearchProgress();

        void hideListLoading();

        void hideSearchProgress();

        void showSelectedContacts(@NonNull List<ContactBean> contacts);
    }
}
