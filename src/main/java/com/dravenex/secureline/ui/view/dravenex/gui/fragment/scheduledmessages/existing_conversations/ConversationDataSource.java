/*
 * Reads and rewrites the conversation recipients of the scheduled message held by the Session, and
 * passes conversation queries to ConversationManager. A recipient counts as a conversation
 * recipient only when its conversationId is above zero. Recipients with an id of zero or below are
 * never read or removed here. The presenter calls getSelectedIds once to seed its selection, and
 * calls saveSelectedIds to write that selection back.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.existing_conversations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.data.manager.ConversationManager;
import app.data.manager.ResultCallback;
import app.contacts.model2.Conversation;
import app.data.model.schedule.ScheduledMessageRecipient;
import app.session2.Session;
import app.task.base.BaseExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConversationDataSource extends BaseExecutor {

    private Session dataManager;

    public ConversationDataSource(Session scheduledMessageParams) {
        dataManager = scheduledMessageParams;
    }

    /**
     * Changes the list that getRecipients returns in place, first removing and then appending, and
     * never calls a setter. Each id becomes one new recipient, so an empty list clears every
     * conversation recipient and a repeated id gives repeated recipients.
     */
    public void saveSelectedIds(@NonNull List<Long> ids) {
        List<ScheduledMessageRecipient> recipients = dataManager.getScheduledMessage().getRecipients();
        long messageId = dataManager.getScheduledMessage().getId();

        //Remove all conversation type recipients
        Iterator<ScheduledMessageRecipient> recipientIterator = recipients.iterator();
        while (recipientIterator.hasNext()) {
            ScheduledMessageRecipient recipient = recipientIterator.next();
            if (recipient.getConversationId() > 0) {
                recipientIterator.remove();
            }
        }

        for (Long id: ids) {
            ScheduledMessageRecipient recipient = new ScheduledMessageRecipient();
            recipient.setScheduledMessageId(messageId);
            recipient.setConversationId(id);
            recipients.add(recipient);
        }
    }

    public void queryContacts(@Nullable String query, ResultCallback<List<Conversation>> callback) {
        ConversationManager.getInstance().getMembersAsync(getUptime(), query, callback);
    }

    @NonNull
    public List<Long> getSelectedIds() {
        // Example: recipients with conversation ids 0, 7 and 3 give [7, 3], kept in recipient
        // order.
        List<Long> selectedIds = new ArrayList<>();
        List<ScheduledMessageRecipient> recipients = dataManager.getScheduledMessage().getRecipients();
        for (ScheduledMessageRecipient recipient: recipients) {
            if (recipient.getConversationId() > 0)
                selectedIds.add(recipient.getConversationId());
        }
        return selectedIds;
    }
}
