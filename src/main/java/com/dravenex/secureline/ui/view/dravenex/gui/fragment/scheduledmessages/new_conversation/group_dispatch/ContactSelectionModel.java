/*
 * Reads and rewrites the recipient list, type and subject of the scheduled message held by the
 * Session passed in at construction, and forwards contact and group searches to ContactManager and
 * GroupRepository. saveSelection removes every contact, dispatch and group recipient and then
 * appends new ones from three id lists. getGroupIds, getContactIds and getDispatchIds read those
 * same fields back, so a save followed by the getters returns the saved ids whenever they are
 * above zero. The search methods only pass their arguments on, and results come back through the
 * supplied callback.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.new_conversation.group_dispatch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.ContactGroup;
import app.contacts.model2.ContactBean;
import app.data.model.schedule.ScheduledMessage;
import app.data.model.schedule.ScheduledMessageRecipient;
import app.data.manager.ContactManager;
import app.data.manager.GroupRepository;
import app.data.manager.ResultCallback;
import app.task.base.BaseExecutor;
import app.session2.Session;

import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactSelectionModel extends BaseExecutor {

    /**
     * Session whose scheduled message is read or edited by saveSelection, the three id getters and
     * getSubject; the search methods and getDeletedGroupName do not use it.
     */
    private Session draftHolder;

    public ContactSelectionModel(Session draftHolder) {
        this.draftHolder = draftHolder;
    }

    /**
     * Passes the filter, getUptime() and both selected-id lists unchanged to ContactManager; this
     * method never calls the callback itself.
     */
    public void searchContacts(@Nullable String filter, @NonNull List<Long> selectedIds, @NonNull List<Long> selectedDispatchIds,
                               ResultCallback<List<ContactBean>> callback) {
        ContactManager
            .getInstance()
            .fetchSearchContacts(filter, getUptime(), selectedIds, selectedDispatchIds, callback);
    }

    public void searchGroups(@Nullable String filter, @NonNull List<Long> selectedIds, ResultCallback<List<ContactGroup>> callback) {
        // A new ArrayList copies the ids, so the repository receives a separate list and never the
        // caller's own list object.
        ArrayList<Long> mSelectedIds = new ArrayList<>(selectedIds);

        // Besides the filter and ids, the repository also gets the localized label from
        // getDeletedGroupName().
        GroupRepository
            .getInstance()
            .getGroupsForScheduledMessagesAsync(filter, getUptime(), mSelectedIds, getDeletedGroupName(), callback);
    }

    @NonNull
    public String getDeletedGroupName() {
        return getContext().getString(R.string.deletedContactGroup);
    }

    /**
     * Replaces the selection in place on the list returned by getRecipients(). contactIds become
     * member ids, dispatchIds become standard contact ids, and groupIds become contact group ids.
     * Example: contactIds [5], dispatchIds [], groupIds [9], subject " Team ", isGroup true leaves
     * recipients [group 9, member 5] stamped with the message id, the Group type ordinal and
     * subject "Team"; getGroupIds() then returns [9] and getContactIds() returns [5].
     */
    public void saveSelection(@NonNull List<Long> contactIds, @NonNull List<Long> dispatchIds, @NonNull List<Long> groupIds, @Nullable String subject, boolean isGroup) {
        List<ScheduledMessageRecipient> recipients = draftHolder.getScheduledMessage().getRecipients();
        long scheduledMessageId = draftHolder.getScheduledMessage().getId();

        Iterator<ScheduledMessageRecipient> iterator = recipients.iterator();

        // Drop the previously chosen recipients before storing the new selection
        while (iterator.hasNext()) {
            ScheduledMessageRecipient recipient = iterator.next();

            // Any recipient with a positive member, standard contact or group id is removed,
            // whichever branch matches first; a recipient with none of these above zero stays in
            // the list.
            if (recipient.getMemberId() > 0) {
                iterator.remove();
            } else if (recipient.getStandardContactId() > 0) {
                iterator.remove();
            } else if (recipient.getContactGroupId() > 0) {
                iterator.remove();
            }
        }

        // Type and subject are set before the empty check, so the branch below can overwrite them
        // with -1 and null when nothing is selected.
        draftHolder.getScheduledMessage().setType(isGroup
            ? ScheduledMessage.ScheduledMessageType.Group.ordinal()
            : ScheduledMessage.ScheduledMessageType.Dispatch.ordinal());

        // Surrounding whitespace is trimmed, so " Team " is stored as "Team"; a null subject stays
        // null.
        draftHolder.getScheduledMessage().setSubject(subject != null
            ? subject.trim()
            : null);

        // With nothing selected, type and subject are cleared
        if (groupIds.isEmpty() && contactIds.isEmpty() && dispatchIds.isEmpty()) {
            draftHolder.getScheduledMessage().setType(-1);
            draftHolder.getScheduledMessage().setSubject(null);
        } else {
            // New recipients are appended in a fixed order: groups first, then contacts, then
            // dispatch ids. Each one carries the scheduledMessageId read before the loop.
            if (!groupIds.isEmpty()) {

                for (Long groupId : groupIds) {
                    ScheduledMessageRecipient recipient = new ScheduledMessageRecipient();

                    recipient.setScheduledMessageId(scheduledMessageId);
                    recipient.setContactGroupId(groupId);

                    recipients.add(recipient);
                }
            }

            if (!contactIds.isEmpty()) {

                for (Long id : contactIds) {

                    ScheduledMessageRecipient recipient = new ScheduledMessageRecipient();

                    recipient.setScheduledMessageId(scheduledMessageId);
                    // Contact ids are stored in the member id field, which is the field
                    // getContactIds reads back.
                    recipient.setMemberId(id);

                    recipients.add(recipient);
                }
            }

            if (!dispatchIds.isEmpty()) {

                for (Long id : dispatchIds) {
                    ScheduledMessageRecipient recipient = new ScheduledMessageRecipient();

                    recipient.setScheduledMessageId(scheduledMessageId);
                    // Dispatch ids go into the standard contact id field, which getDispatchIds
                    // reads back.
                    recipient.setStandardContactId(id);

                    recipients.add(recipient);
                }
            }
        }
    }

    @NonNull
    public List<Long> getGroupIds() {
        // Builds a new list on each call and keeps only recipients whose group id is above zero;
        // with no such recipients it returns an empty list, never null.
        List<Long> result = new ArrayList<>();
        List<ScheduledMessageRecipient> recipients = draftHolder.getScheduledMessage().getRecipients();

        for (ScheduledMessageRecipient recipient : recipients) {

            if (recipient.getContactGroupId() > 0) {
                result.add(recipient.getContactGroupId());
            }
        }

        return result;
    }

    @NonNull
    public List<Long> getContactIds() {
        List<Long> result = new ArrayList<>();
        List<ScheduledMessageRecipient> recipients = draftHolder.getScheduledMessage().getRecipients();

        for (ScheduledMessageRecipient recipient : recipients) {

            if (recipient.getMemberId() > 0) {
                result.add(recipient.getMemberId());
            }
        }

        return result;
    }

    @NonNull
    public List<Long> getDispatchIds() {
        List<Long> result = new ArrayList<>();
        List<ScheduledMessageRecipient> recipients = draftHolder.getScheduledMessage().getRecipients();

        for (ScheduledMessageRecipient recipient : recipients) {

            if (recipient.getStandardContactId() > 0) {
                result.add(recipient.getStandardContactId());
            }
        }

        return result;
    }

    @Nullable
    public String getSubject() { return draftHolder.getScheduledMessage().getSubject(); }
}
