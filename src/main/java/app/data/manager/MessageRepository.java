/*
 * Provides login-gated access to locally stored chat messages, quick messages, drafts and receipt
 * states, turning MessageStore rows (ContentValues) into Conversation, ChatMessage2 or
 * MemberMessage objects. Read paths load each message's attachments through MessageManager and
 * fill the subject and preview with a sender name, taken either from ContactManager lookups or
 * from contact columns joined into the query. Most methods first check
 * AppPreferences.isUserLoggedIn and return an empty list, false, zero or null when nobody is
 * logged in. The fetch* variants run the matching getter on BackgroundExecutor and hand the result
 * to a ResultCallback on the main thread. Write methods pass the store's boolean result straight
 * back to the caller.
 */
package app.data.manager;

import android.content.ContentValues;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.calllog.data.BaseDao;
import app.calllog.data.MessageStore;
import app.calllog.data.SecureLineDatabase;
import app.chat.member.model.Conversation;
import app.common.util.AppPreferences;
import app.contacts.model2.ChatMessage2;
import app.contacts.model2.ContactBean;
import app.contacts.model2.MemberMessage;
import app.contacts.model2.MessageType;
import app.contacts.model3.ContactInfo;
import app.data.DateUtils2;
import app.data.schema.DatabaseSchema;
import app.messages.response.AttachedFile;
import app.messages.response.MessageList;
import app.messages.response.MessageSendResponseHandler;
import app.file.SendFileResponse;
import b.a.a.a.a.f.enums.ConversationType;
import b.a.a.a.a.f.enums.MessageStatus;

import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageRepository {
    /**
     * The constructor is private, so the only instance is the one that getInstance creates and
     * caches in sMessageManager.
     */
    private MessageRepository() {
    }

    /**
     * Fills the subject and preview of one message with its sender's name, and returns without
     * touching the message when no user is logged in.
     */
    private void resolveSenderName(Conversation conversation) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext()))
            return;

        ContactBean contactBean = null;
        // Secure senders are looked up by contact id. Other senders are looked up by standard id
        // first, then by the pair of sender id and conversation id, and only a match on that pair
        // sets the conversation to muted.
        if (conversation.getSenderType() == ContactInfo.Visibility.Secure.ordinal()) {
            contactBean = ContactManager.getInstance().getContactById(conversation.getSenderParticipantId());
        } else if ((contactBean = ContactManager.getInstance().getContactByStandardId(conversation.getSenderParticipantId())) == null) {
            contactBean = ContactManager.getInstance().getRecordByPair(conversation.getSenderParticipantId(), conversation.getConversationId());
            if (contactBean != null)
                conversation.setMuted(true);
        }

        // The preview is overwritten only when a contact is found. An unknown sender gets the
        // placeholder subject and keeps the preview the Conversation was built with.
        if (contactBean != null) {
            conversation.setSubject(contactBean.getDisplayName());
            conversation.setPreview(contactBean.getDisplayNameAltValue());
        } else {
            conversation.setSubject(CTAppExtension.getAppContext().getString(R.string.chatUnknownContactName));
        }
    }

    // Resolves the sender display names of the given conversations
    private void resolveNames(ArrayList<Conversation> conversationList) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return;
        }

        // Iterate through all conversations and resolve names
        for (Conversation conversation : conversationList) {
            // Uses the same lookup order as resolveSenderName, so each conversation costs one to
            // three ContactManager calls. A list of 50 messages can therefore make up to 150
            // lookups.
            ContactBean contactBean = null;
            if (conversation.getSenderType() == ContactInfo.Visibility.Secure.ordinal()) {
                contactBean = ContactManager.getInstance().getContactById(conversation.getSenderParticipantId());
            } else if ((contactBean = ContactManager.getInstance().getContactByStandardId(conversation.getSenderParticipantId())) == null) {
                contactBean = ContactManager.getInstance().getRecordByPair(conversation.getSenderParticipantId(), conversation.getConversationId());
                if (contactBean != null)
                    conversation.setMuted(true);
            }

            if (contactBean != null) {
                conversation.setSubject(contactBean.getDisplayName());
                conversation.setPreview(contactBean.getDisplayNameAltValue());
                // The continue skips the unknown-contact fallback below, because this conversation
                // already has a resolved name.
                continue;
            }

            conversation.setSubject(CTAppExtension.getAppContext().getString(R.string.chatUnknownContactName));
        }
    }

    /**
     * Holds the lazily created instance. It stays null until the first getInstance call.
     */
    private static MessageRepository sMessageManager;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static MessageRepository getInstance() {
        if (sMessageManager == null) {
            sMessageManager = new MessageRepository();
        }
        return sMessageManager;
    }

    // Method to get conversations from the database
    @Deprecated
    public ArrayList<Conversation> getMessagesForConversation(Long conversationId,
                                                              @Nullable Long lastItemId,
                                                              int pageSize,
                                                              boolean fullTimestamp) {
        // Loads the page first and then resolves names in a second pass. An empty page skips the
        // contact lookups entirely.
        ArrayList<Conversation> conversationList = loadMessagesForConversation(conversationId, lastItemId, pageSize);
        if (!conversationList.isEmpty()) {
            resolveNames(conversationList);
        }
        return conversationList;
    }

    @Deprecated
    @NonNull
    private ArrayList<Conversation> loadMessagesForConversation(Long conversationId,
                                                                @Nullable Long messageId,
                                                                int offset) {
        // Always returns a list, never null. When logged out, the list is empty and MessageStore
        // is not queried.
        ArrayList<Conversation> conversationList = new ArrayList<>();
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return conversationList;
        }

        ArrayList<ContentValues> contentValuesList = MessageStore.getInstance().getMessagesPage(conversationId, messageId, offset);
        if (contentValuesList.size() > 0) {
            // Convert each ContentValues object to a Conversation object

            for (ContentValues contentValues : contentValuesList) {
                // Attachments are loaded one message at a time, with one MessageManager call per
                // row. getMessagesWithDetails instead batches this into a single query.
                Conversation conversation = new Conversation(contentValues);
                MessageManager.getInstance().loadAttachments(conversation);
                conversationList.add(conversation);
            }
        }

        return conversationList;
    }

    // Method to get conversations with attachments from the database
    @NonNull
    public ArrayList<Conversation> getMessagesWithDetails(Long conversationId,
                                                          @Nullable Long messageId,
                                                          int offset,
                                                          boolean fullTimestamp) {
        // Reads a page whose rows already carry contact and participant columns, so names need no
        // ContactManager calls. Attachments for all file and MMS rows are then fetched in one
        // batch.
        ArrayList<Conversation> conversationList = new ArrayList<>();
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return conversationList;
        }

        ArrayList<ContentValues> contentValuesList = MessageStore.getInstance().getMessagesPageWithParticipants(conversationId, messageId, offset);
        if (contentValuesList.size() > 0) {
            // Convert each ContentValues object to a Conversation object
            ArrayList<Long> messageIds = new ArrayList<>();

            for (ContentValues contentValues : contentValuesList) {
                Conversation conversation = new Conversation(contentValues);
                // Name precedence: use the contact's display name. If that is null and the
                // participant is flagged external-standard, use the external name for both subject
                // and preview. Example: display name null, flag 1 and external name "Ana" gives
                // subject and preview "Ana".
                String displayName = contentValues.getAsString(DatabaseSchema.Contacts.DISPLAY_NAME.name());
                String displayAlt = contentValues.getAsString(DatabaseSchema.Contacts.DISPLAY_NAME_ALTERNATIVE.name());
                Integer stdFlag = contentValues.getAsInteger(DatabaseSchema.ConversationParticipants.IS_EXTERNAL_STANDARD.name());
                if (displayName == null && BaseDao.isPositive(stdFlag)) {
                    displayName = contentValues.getAsString(DatabaseSchema.ConversationParticipants.EXTERNAL_STANDARD_DISPLAY_NAME.name());
                    displayAlt = displayName;
                }

                // Fall back to the unknown contact name
                if (displayName == null || displayName.isEmpty()) {
                    displayName = CTAppExtension.getAppContext().getString(R.string.chatUnknownContactName);
                    displayAlt = displayName;
                }

                conversation.setSubject(displayName);
                conversation.setPreview(displayAlt);

                // Only FILE and MMS messages that have a message id are collected. Text messages
                // never trigger an attachment query.
                if ((conversation.getConversationType().equals(MessageType.FILE) || conversation.getConversationType().equals(MessageType.MMS))
                        && conversation.getMessageId() != null)
                    messageIds.add(conversation.getMessageId());

                conversationList.add(conversation);
            }

            // Attach the loaded files to their messages
            if (!messageIds.isEmpty()) {
                // A null map is tolerated and leaves every conversation without attachments from
                // this step.
                HashMap<Long, ArrayList<AttachedFile>> attachedFiles = MessageManager.getInstance().getFilesForMessages(messageIds);
                if (attachedFiles != null) {
                    // Each map entry is given to the first conversation with an equal message id,
                    // and the inner loop then breaks. If two rows share an id, only the earlier
                    // one receives the files. A conversation with no entry keeps whatever
                    // attachments its constructor set.
                    for (Map.Entry<Long, ArrayList<AttachedFile>> attachments : attachedFiles.entrySet()) {
                        for (Conversation conversation : conversationList) {
                            if (attachments.getKey().equals(conversation.getMessageId())) {
                                conversation.setAttachments(attachments.getValue());
                                break;
                            }
                        }
                    }
                }
            }
        }
        return conversationList;
    }

    @NonNull
    public ArrayList<ChatMessage2> getPendingMessages(long currentUserId) {
        // Returns an empty list, never null, both when logged out and when the store returns null
        // or no rows.
        ArrayList<ChatMessage2> chatMessages = new ArrayList<>();
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return chatMessages;
        }

        ArrayList<ContentValues> contentValuesList = MessageStore.getInstance().getPendingMessages(currentUserId);
        if (contentValuesList != null && contentValuesList.size() > 0) {
            for (ContentValues contentValues : contentValuesList) {
                chatMessages.add(new ChatMessage2(contentValues));
            }
        }

        return chatMessages;
    }

    @Nullable
    public ArrayList<MemberMessage> getQuickMessages(@Nullable Long memberId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return null;
        }

        // Fetch and return the list of MemberMessage objects
        ArrayList<ContentValues> contentValuesList = MessageStore.getInstance().getQuickMessages(memberId);
        if (contentValuesList.size() > 0) {
            ArrayList<MemberMessage> memberMessages = new ArrayList<>();
            for (ContentValues contentValues : contentValuesList) {
                memberMessages.add(new MemberMessage(contentValues));
            }
            return memberMessages;
        }

        return null;
    }

    /**
     * When logged out, the callback runs right away on the caller's thread with null. Otherwise
     * the load runs on the BackgroundExecutor executor and the result is posted to the main thread.
     */
    public void fetchQuickMessages(@Nullable final Long memberId, final ResultCallback<ArrayList<MemberMessage>> callback) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            callback.onResult(null);
            return;
        }

        BackgroundExecutor.getInstance().execute(() -> {
            // getQuickMessages checks login again on the worker thread, so a logout that happens
            // after the first check still yields null.
            ArrayList<MemberMessage> messageData = getQuickMessages(memberId);
            BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(messageData));
        });
    }

    public int getUnreadCount(long conversationId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return 0;
        }

        Integer unreadCount = MessageStore.getInstance().getUnreadMessagesCount(conversationId);
        // A null count from the store is reported as 0, so "no rows" and "zero unread" look the
        // same to callers.
        return unreadCount != null ? unreadCount : 0;
    }

    public void fetchUnreadCount(long conversationId, final ResultCallback<Integer> callback) {
        // When logged out, the callback receives null synchronously. Otherwise it receives a
        // non-null Integer (0 or more) on the main thread, which lets callers tell the two cases
        // apart.
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            callback.onResult(null);
            return;
        }

        BackgroundExecutor.getInstance().execute(() -> {
            int unreadCount = getUnreadCount(conversationId);
            BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(unreadCount));
        });
    }

    public boolean incrementQuickMessageUsage(long quickMessageId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }

        return MessageStore.getInstance().incrementQuickMessageUsage(quickMessageId);
    }

    @Deprecated
    public boolean saveMessagePart(ChatMessage2 messagePart) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }

        return MessageStore.getInstance().saveDraft(messagePart);
    }

    public boolean saveConversationPart(int conversationType, ChatMessage2 messagePart) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }

        // For one-to-one conversations, the other member's id is written into the draft's sender
        // participant field before saving. Example: members 5 and 9 with current member 5 stores
        // 9.
        if (conversationType == ConversationType.OneToOne.ordinal()) {
            Long receiver = null;
            List<ContactBean> contactBeanList = ConversationManager.getInstance().getFullConversationList(messagePart.getConversationId());
            // The last non-current member in the list wins. If every member equals the current
            // member, or the list is empty, null is stored.
            for (ContactBean contactBean : contactBeanList) {
                if (contactBean.getMemberId() != messagePart.getCurrentMemberId()) {
                    receiver = contactBean.getMemberId();
                }
            }
            messagePart.setSenderParticipantId(receiver);
        }
        return MessageStore.getInstance().saveDraft(messagePart);
    }

    public void saveConversationPartAsync(int conversationType, ChatMessage2 messagePart) {
        // Runs as fire-and-forget on BackgroundExecutor. The boolean result is discarded, and
        // login is checked on the worker thread.
        BackgroundExecutor.getInstance().execute(() -> saveConversationPart(conversationType, messagePart));
    }

    /**
     * Builds a complete outgoing-message row, inserts it into TABLE_MSG and then passes the same
     * values to ConversationManager.updateLastMessage. Returns the new row id, or 0 when logged
     * out.
     */
    public long insertOutgoingMessage(ChatMessage2 chatMessage) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BaseDao bank = SecureLineDatabase.getInstance();
            ContentValues values = new ContentValues();
            // The created, sent, receipt and expiration times each come from a separate
            // nowPlusTwoSecondsString call, not from one shared value.
            values.put(DatabaseSchema.Messages.CREATED_TIME.name(), DateUtils2.nowPlusTwoSecondsString());
            // Both CURRENT_MEMBER_ID and SENDER_PARTICIPANT_ID are taken from
            // getSenderParticipantId.
            values.put(DatabaseSchema.Messages.CURRENT_MEMBER_ID.name(), chatMessage.getSenderParticipantId());
            values.put(DatabaseSchema.Messages.CONVERSATION_ID.name(), chatMessage.getConversationId());
            values.put(DatabaseSchema.Messages.SENDER_PARTICIPANT_ID.name(), chatMessage.getSenderParticipantId());
            values.put(DatabaseSchema.Messages.SENDER_TYPE.name(), 1);

            values.put(DatabaseSchema.Messages.TYPE.name(), chatMessage.getType());
            values.put(DatabaseSchema.Messages.BODY.name(), chatMessage.getBody());
            values.put(DatabaseSchema.Messages.SENT_TIME.name(), DateUtils2.nowPlusTwoSecondsString());
            values.put(DatabaseSchema.Messages.RECEIPT_TIME.name(), DateUtils2.nowPlusTwoSecondsString());
            values.put(DatabaseSchema.Messages.EXPIRATION_TIME.name(), DateUtils2.nowPlusTwoSecondsString());
            values.put(DatabaseSchema.Messages.URGENT.name(), BaseDao.booleanToInt(chatMessage.isUrgent()));

            // The row starts out not failed, with error code 0 and error text "OK".
            values.put(DatabaseSchema.Messages.ERROR_CODE.name(), 0);
            values.put(DatabaseSchema.Messages.IS_OUTGOING.name(), BaseDao.booleanToInt(Boolean.TRUE));
            values.put(DatabaseSchema.Messages.ERROR_MESSAGE.name(), "OK");
            values.put(DatabaseSchema.Messages.IS_FAILED.name(), BaseDao.booleanToInt(Boolean.FALSE));

            // Optional columns are added only when they are non-null, so they are absent from the
            // values rather than stored as null.
            if (chatMessage.getTempImageThumb() != null)
                values.put(DatabaseSchema.Messages.TEMP_IMAGE_THUMB.name(), chatMessage.getTempImageThumb());

            if (chatMessage.getPathToOriginalFile() != null)
                values.put(DatabaseSchema.Messages.PATH_TO_ORIGINAL_FILE.name(), chatMessage.getPathToOriginalFile());

            long id = bank.insertRow(DatabaseSchema.TABLE_MSG.name(), values);

            // Runs after the insert with the values that were inserted. Those values do not
            // include the new row id.
            ConversationManager.getInstance().updateLastMessage(values);
            return id;
        }
        return 0;
    }


    public boolean hasUnreadIncoming(long messageId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }

        return MessageStore.getInstance().hasUnreadIncoming(messageId);
    }

    @Nullable
    public Boolean getMessageStatus(long memberId, long conversationId, long messageId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }

        return MessageStore.getInstance().isReceiptStatusLocal(memberId, conversationId, messageId);
    }

    public boolean isMessageExists(long messageId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }

        return MessageStore.getInstance().isMessageExists(messageId);
    }

    public boolean updateMessageStatus(MessageList messageThread, long memberId, boolean isReceipt, boolean isRead) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }

        return MessageStore.getInstance().addOrUpdateMessages(messageThread, memberId, isReceipt, isRead);
    }

    public boolean addOrUpdateQuickMessages(ArrayList<MemberMessage> quickMessages) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }

        return MessageStore.getInstance().addOrUpdateQuickMessages(quickMessages);
    }

    public boolean markReceiptSent(long currentUserId, long contactId, long messageId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }
        return MessageStore.getInstance().markReceiptSent(currentUserId, contactId, messageId);
    }

    public boolean deleteDraftMessage(long conversationId, long memberId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }

        return MessageStore.getInstance().deleteDraftMessage(conversationId, memberId);
    }

    public boolean saveChatItem(MessageSendResponseHandler handler) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }

        MessageStore store = MessageStore.getInstance();
        // A successful send response updates both the message and its conversation. Any other
        // response goes to markMessageFailedById.
        if (handler.isSuccess())
            return store.updateMessageAndConversation(handler);

        return store.markMessageFailedById(handler);
    }

    public boolean deleteMessage(long messageId, boolean isRowId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }

        return MessageStore.getInstance().deleteMessage(messageId, isRowId);
    }

    public boolean setMessageFailed(long messageId, boolean isFailed) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }

        return MessageStore.getInstance().setMessageFailed(messageId, isFailed);
    }

    public boolean deleteMessagesForConversation(long conversationId) {
        // Runs without a login check, unlike its neighbours, and deletes through MessageStore
        // whatever the session state.
        return MessageStore.getInstance().deleteMessagesForConversation(conversationId);
    }

    public void setMessageFailedAsync(long messageId, boolean isFailed) {
        // Runs as fire-and-forget on BackgroundExecutor. The result is discarded, and login is
        // checked inside setMessageFailed on the worker thread.
        BackgroundExecutor.getInstance().execute(() -> setMessageFailed(messageId, isFailed));
    }

    public boolean deleteOldMessages(long messageSentTime) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }

        return MessageStore.getInstance().deleteOldMessagesForConversation(messageSentTime, null);
    }

    public boolean updateMessageFlags(long conversationId,
                                      long receivedCount,
                                      @Nullable Boolean isRecipientsRead,
                                      @Nullable Boolean isRecipientsReceipt,
                                      @Nullable Boolean isErrorCode) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }

        // The three nullable flags are passed unchanged to MessageStore.updateMessageStatus along
        // with the conversation id and receivedCount.
        return MessageStore.getInstance().updateMessageStatus(conversationId, receivedCount, isRecipientsRead, isRecipientsReceipt, isErrorCode);
    }

    public boolean deleteMessagePairs(List<Pair<Long, Long>> messagePairs) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }

        // The whole list of pairs goes to the store in one call. Only the login check happens
        // here.
        return MessageStore.getInstance().deleteOldMessagesForMembers(messagePairs);
    }

    public boolean updateRecipientFlags(long conversationId, long senderId, @Nullable Boolean isRead, @Nullable Boolean isReceipt) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }

        return MessageStore.getInstance().updateMessageStatusForOlder(conversationId, senderId, isRead, isReceipt);
    }

    @NonNull
    public ArrayList<Conversation> getMessagesByMemberAndConversation(long memberId, long conversationId, @Nullable Integer limit) {
        // Returns an empty list when logged out or when nothing matches. A null limit is passed on
        // to the store as-is.
        ArrayList<Conversation> conversationList = new ArrayList<>();
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return conversationList;
        }

        ArrayList<ContentValues> contentValuesList = MessageStore.getInstance().getMessagesByMemberAndConversation(memberId, conversationId, limit);
        if (contentValuesList.size() > 0) {
            // Convert each ContentValues object to a Conversation object

            for (ContentValues contentValues : contentValuesList) {
                Conversation conversation = new Conversation(contentValues);
                MessageManager.getInstance().loadAttachments(conversation);
                conversationList.add(conversation);
            }
        }

        return conversationList;
    }

    public boolean saveMessageItem(SendFileResponse sendFileResponse) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }
        MessageStore store = MessageStore.getInstance();
        // Mirrors saveChatItem for file sends: success updates the message with the file result,
        // and any other outcome calls markMessageFailed.
        if (sendFileResponse.isSuccess())
            return store.updateMessageWithFile(sendFileResponse);

        return store.markMessageFailed(sendFileResponse);
    }

    @Nullable
    public Long getLastIncomingMessageId(long memberId, long conversationId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return null;
        }

        Long messageId = null;
        ContentValues contentValues = MessageStore.getInstance().getLastIncomingMessage(memberId, conversationId);
        if (contentValues != null && contentValues.size() > 0) {
            messageId = contentValues.getAsLong(DatabaseSchema.Messages.MESSAGE_ID.name());
        }
        return messageId;
    }

    @Nullable
    public Conversation getLatestMessage(long conversationId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return null;
        }

        Conversation currentMessage = null;
        ArrayList<ContentValues> messageValues = MessageStore.getInstance().getLatestMessage(conversationId);
        // Only the first row is used, even if the store returns several.
        if (messageValues.size() >= 1) {
            currentMessage = new Conversation(messageValues.get(0));
            MessageManager.getInstance().loadAttachments(currentMessage);
        }

        return currentMessage;
    }

    @Nullable
    public Conversation getMessageById(Long messageId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return null;
        }

        Conversation currentMessage = null;
        // Looks up through MessageStore.getMessageById. getMessageByMessageId uses
        // getMessagesByMessageId instead, so the two methods may match on different keys.
        ArrayList<ContentValues> messageValues = MessageStore.getInstance().getMessageById(messageId);
        if (messageValues.size() >= 1) {
            currentMessage = new Conversation(messageValues.get(0));
            MessageManager.getInstance().loadAttachments(currentMessage);
        }

        return currentMessage;

    }

    public void fetchMessageById(final Long messageId, final ResultCallback<Conversation> callback) {
        // There is no login check before dispatch. When logged out, getMessageById returns null,
        // so the callback still runs, asynchronously on the main thread, with null.
        BackgroundExecutor.getInstance().execute(() -> {
            Conversation conversation = getMessageById(messageId);
            BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(conversation));
        });
    }

    @Nullable
    public Conversation getMessageByMessageId(Long messageId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return null;
        }

        Conversation currentMessage = null;
        // Only the first matching row becomes the result, and its attachments are loaded before it
        // is returned.
        ArrayList<ContentValues> messageValues = MessageStore.getInstance().getMessagesByMessageId(messageId);
        if (messageValues.size() >= 1) {
            currentMessage = new Conversation(messageValues.get(0));
            MessageManager.getInstance().loadAttachments(currentMessage);
        }

        return currentMessage;

    }

    public void fetchMessageByMessageId(long messageId, final ResultCallback<Conversation> callback) {
        // Always dispatches to the worker thread. The login check happens inside
        // getMessageByMessageId, so a logged-out caller gets null on the main thread.
        BackgroundExecutor.getInstance().execute(() -> {
            Conversation conversation = getMessageByMessageId(messageId);
            BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(conversation));
        });
    }

    @Nullable
    public Conversation getMessageWithSender(Long messageId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return null;
        }

        Conversation currentMessage = null;
        // Same lookup as getMessageByMessageId, with one extra step: the sender's subject and
        // preview are resolved through resolveSenderName after attachments load.
        ArrayList<ContentValues> messageIdValues = MessageStore.getInstance().getMessagesByMessageId(messageId);
        if (messageIdValues.size() >= 1) {
            currentMessage = new Conversation(messageIdValues.get(0));
            MessageManager.getInstance().loadAttachments(currentMessage);
            resolveSenderName(currentMessage);
        }

        return currentMessage;

    }

    @Nullable
    public Conversation getLastDraft(long memberId, long conversationId) {
        Conversation fileMessage = null;
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return null;
        }

        ArrayList<ContentValues> messageIdValues = MessageStore.getInstance().getDraftMessages(memberId, conversationId);
        if (messageIdValues != null) {
            for (ContentValues contentValues : messageIdValues) {
                fileMessage = new Conversation(contentValues);
                MessageManager.getInstance().loadAttachments(fileMessage);
            }
        }

        return fileMessage;
    }

    public void fetchLastDraft(long memberId, long conversationId, @NonNull final ResultCallback<Conversation> callback) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            callback.onResult(null);
            return;
        }

        // The background task holds the callback until the result is delivered on the main
        // thread, so callers need not keep their own reference.
        BackgroundExecutor.getInstance().execute(() -> {
            Conversation conversation = getLastDraft(memberId, conversationId);
            BackgroundExecutor.getInstance().runOnMainThread(() -> {
                callback.onResult(conversation);
            });
        });
    }

    @Nullable
    public Conversation getDraftByParticipant(long memberId, long participantId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return null;
        }

        Conversation fileMessage = null;
        ContentValues contentValues = MessageStore.getInstance().getDraftByParticipant(memberId, participantId);
        if (contentValues != null) {
            fileMessage = new Conversation(contentValues);
            MessageManager.getInstance().loadAttachments(fileMessage);
        }

        return fileMessage;
    }

    @Nullable
    public MessageStatus getMessageReceiptStatus(long currentMemberId, long messageId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext()))
            return null;

        MessageStatus receiptStatus = null;
        ContentValues contentValues = MessageStore.getInstance().getMessageStatus(currentMemberId, messageId);

        if (contentValues != null) {
            Integer isRecipientsRead = contentValues.getAsInteger(DatabaseSchema.Messages.IS_RECIPIENTS_READ.name());
            Integer isRecipientsReceipt = contentValues.getAsInteger(DatabaseSchema.Messages.IS_RECIPIENTS_RECEIPT.name());
            if (BaseDao.isPositive(isRecipientsRead)) {
                receiptStatus = MessageStatus.Opened;
            } else if (BaseDao.isPositive(isRecipientsReceipt)) {
                receiptStatus = MessageStatus.Receipt;
            } else {
                receiptStatus = MessageStatus.Offline;
            }
        }

        return receiptStatus;
    }

    public ArrayList<Conversation> getMessagesByIdsResolved(long groupId, ArrayList<Long> messageIds, boolean fullTimestamp) {
        // Loads the messages with their attachments first, then resolves sender names for the
        // whole list. An empty result skips the contact lookups.
        ArrayList<Conversation> messages = loadMessagesByIds(groupId, messageIds);
        if (!messages.isEmpty()) {
            resolveNames(messages);
        }
        return messages;
    }

    @NonNull
    private ArrayList<Conversation> loadMessagesByIds(long groupId, ArrayList<Long> messageIds) {
        // Always returns a list, never null. Each row gets its own MessageManager.loadAttachments
        // call.
        ArrayList<Conversation> conversationList = new ArrayList<>();
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return conversationList;
        }

        ArrayList<ContentValues> contentValuesList = MessageStore.getInstance().getMessagesByIds(groupId, messageIds);
        if (contentValuesList.size() > 0) {
            // Convert each ContentValues object to a Conversation object
            for (ContentValues contentValues : contentValuesList) {
                Conversation conversation = new Conversation(contentValues);
                MessageManager.getInstance().loadAttachments(conversation);
                conversationList.add(conversation);
            }
        }

        return conversationList;
    }

    public void fetchMessagesByIds(long groupId, ArrayList<Long> messageIds, boolean fullTimestamp,
                                   final ResultCallback<ArrayList<Conversation>> callback) {
        // When logged out, the callback receives null synchronously. Otherwise it receives the
        // resolved list on the main thread, and that list may be empty.
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            callback.onResult(null);
            return;
        }

        BackgroundExecutor.getInstance().execute(() -> {
            ArrayList<Conversation> messages = getMessagesByIdsResolved(groupId, messageIds, fullTimestamp);
            BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(messages));
        });
    }

}
