/*
 * Keeps the one selected contact id for the scheduled message and routes search results and
 * selection changes to the view. The id is a member id in secure mode and a standard contact id
 * otherwise, so each mode switch reloads it from the scheduled message through the model. Every
 * view call is guarded by a null and isValid check, so calls after stop or while the fragment is
 * not added do nothing. refresh writes the current choice back into the scheduled message.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.new_conversation.contact;

import androidx.annotation.Nullable;

import app.contacts.model2.ContactBean;
import app.session2.Session;

import java.util.ArrayList;
import java.util.List;

public class ContactPresenter implements ContactContract.Presenter {
    /**
     * Null means no contact is chosen; otherwise a member id or standard id depending on
     * secureMode.
     */
    @Nullable
    private Long selectedId;
    private ContactContract.View2 view;
    private ContactSearchModel model;
    /**
     * Set to true by start and changed by the switch methods; it decides which id field selection
     * and matching use.
     */
    private boolean secureMode;

    public ContactPresenter(ContactContract.View2 view, Session session) {
        this.view = view;
        this.model = new ContactSearchModel(session);
    }

    @Override
    public void deselectById(long selectedId, boolean standard) {
        if (view != null && view.isValid()) {
            this.selectedId = null;
            view.markUnselected(selectedId);
            view.onSelectionCleared(selectedId);
        }
    }

    @Override
    public void refresh() {
        // Runs without the view check, so it can update the scheduled message even when the view
        // is gone.
        model.replaceScheduledEntry(selectedId, secureMode);
    }

    @Override
    public void search(@Nullable String text, boolean initial) {
        if (view != null && view.isValid()) {
            view.hideEmptyPlaceholder();
            if (text == null) {
                view.showListLoading();
            } else {
                view.showSearchProgress();
            }
            // The current selectedId goes to the model with the query, and results come back
            // through deliverContacts with the same initial flag.
            model.searchContacts(text, secureMode, selectedId, result -> deliverContacts(result, initial));
        }
    }

    @Override
    public boolean isSecureOnly() {
        return secureMode;
    }

    @Override
    public void selectContact(ContactBean contact) {
        if (view != null && view.isValid()) {
            // Only one contact can be chosen: the previous one is unmarked and removed from the
            // selected strip before the new id is stored.
            if (selectedId != null) {
                view.markUnselected(selectedId);
                view.onSelectionCleared(selectedId);
            }
            // E.g. in secure mode a contact with member id 42 stores 42; in standard mode the same
            // contact stores its standard id.
            selectedId = secureMode ? contact.getMemberId() : contact.getStandardId();
            view.onContactPicked(contact);
        }
    }

    @Override
    public void stop() {
        this.view = null;
    }

    @Override
    public void switchToSecure() {
        if (view != null && view.isValid()) {
            this.secureMode = true;
            selectedId = model.findScheduledId(true);
            view.showSecureEmpty();
        }
    }

    @Override
    public void switchToStandard() {
        if (view != null && view.isValid()) {
            this.secureMode = false;
            selectedId = model.findScheduledId(false);
            view.showStandardEmpty();
        }
    }

    @Override
    public void start() {
        // Secure is the default until initConversationType picks a mode.
        secureMode = true;
    }

    @Override
    public void clearSelection(long selectedId, boolean standard) {
        if (view != null && view.isValid()) {
            this.selectedId = null;
            view.onSelectionCleared(selectedId);
        }
    }

    /**
     * Marks each result by comparing its id for the current mode with selectedId; e.g. with
     * selectedId 42 in secure mode, the contact with member id 42 is flagged, and on the initial
     * load it is also sent to the selected strip.
     */
    private void deliverContacts(@Nullable List<ContactBean> result, boolean isInitial) {
        if (this.view != null && this.view.isValid()) {
            this.view.hideListLoading();
            this.view.hideSearchProgress();
            // A null result is treated as an empty list, so the empty placeholder shows and the
            // view still gets a list.
            if (result == null) {
                result = new ArrayList<>();
            }
            if (result.isEmpty()) {
                this.view.showEmptyPlaceholder();
            }
            // mark selected before sending to adapter
            List<ContactBean> newSelectedItems = new ArrayList<>();
            for (ContactBean contactBean : result) {
                if (selectedId != null && selectedId.longValue() == (secureMode ? contactBean.getMemberId() : contactBean.getStandardId())) {
                    contactBean.setSelected(true);
                    if (isInitial) {
                        newSelectedItems.add(contactBean);
                    }
                } else {
                    contactBean.setSelected(false);
                }
            }
            this.view.showContacts(result);
            if (isInitial) {
                this.view.showSelectedContacts(newSelectedItems);
            }
        }
    }
}
