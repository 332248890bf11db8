/*
 * Reads and writes the recipients of the scheduled message held by the Session, and passes contact
 * searches to ContactManager. replaceScheduledEntry removes every recipient with a positive member
 * or standard contact id, then adds at most one new recipient and sets the message type to
 * OneToOne, or to -1 when no contact is chosen. findScheduledId reads back the first id for a
 * mode. searchContacts hands the query, mode, selected id and BaseExecutor's getUptime to
 * fetchContactsExcept.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.new_conversation.contact;

import androidx.annotation.Nullable;

import app.contacts.model2.ContactBean;
import app.data.manager.ContactManager;
import app.data.manager.ResultCallback;
import app.data.model.schedule.ScheduledMessage;
import app.data.model.schedule.ScheduledMessageRecipient;
import app.session2.Session;
import app.task.base.BaseExecutor;

import java.util.Iterator;
import java.util.List;

public class ContactSearchModel extends BaseExecutor {
    private Session conversationStore;

    public ContactSearchModel(Session store) {
        conversationStore = store;
    }

    /**
     * A null entryId clears the one-to-one recipient; otherwise entryId is a member id when
     * isSecure is true and a standard contact id when it is false.
     */
    public void replaceScheduledEntry(@Nullable Long entryId, boolean isSecure) {

        final List<ScheduledMessageRecipient> existingRecipients = conversationStore.getScheduledMessage().getRecipients();
        final long currentId = conversationStore.getScheduledMessage().getId();
        // drop every existing one to one recipient, secure or standard
        Iterator<ScheduledMessageRecipient> iterator = existingRecipients.iterator();
        while (iterator.hasNext()) {
            ScheduledMessageRecipient recipient = iterator.next();
            // Removing through the iterator avoids ConcurrentModificationException; e.g. a
            // recipient with member id 5 is removed, while one with both ids at 0 is kept.
            if (recipient.getMemberId() > 0) {
                iterator.remove();
            } else if (recipient.getStandardContactId() > 0) {
                iterator.remove();
            }
        }
        if (entryId != null) {
            ScheduledMessageRecipient recipient = new ScheduledMessageRecipient();
            recipient.setScheduledMessageId(currentId);
            // The mode decides which id field the new recipient carries; the other keeps its
            // default.
            if (isSecure) {
                recipient.setMemberId(entryId);
            } else {
                recipient.setStandardContactId(entryId);
            }
            existingRecipients.add(recipient);
            conversationStore.getScheduledMessage().setType(ScheduledMessage.ScheduledMessageType.OneToOne.ordinal());
        } else {
            // reset the type since no recipients set
            conversationStore.getScheduledMessage().setType(-1);
        }
    }

    public void searchContacts(@Nullable String query, boolean isSecure, @Nullable Long selected, ResultCallback<List<ContactBean>> callback) {
        ContactManager.getInstance().fetchContactsExcept(query, getUptime(), isSecure, selected, callback);
    }

    @Nullable
    public Long findScheduledId(boolean isSecure) {
        // Returns the first recipient id that is positive for the given mode, or null when there
        // is none, which the presenter treats as no selection.
        final List<ScheduledMessageRecipient> recipients = conversationStore.getScheduledMessage().getRecipients();

        for (ScheduledMessageRecipient recipient : recipients) {
            if (isSecure) {
                if (recipient.getMemberId() > 0) {
                    return recipient.getMemberId();
                }
            } else {
                if (recipient.getStandardContactId() > 0) {
                    return recipient.getStandardContactId();
                }
            }
        }
        return null;
    }
}
