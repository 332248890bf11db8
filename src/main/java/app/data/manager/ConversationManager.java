package app.data.manager;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.base.feature.data.manager.SyncManager;
import app.calllog.data.BaseDao;
import app.calllog.data.ConversationDao;
import app.calllog.data.SecureLineDatabase;
import b.a.a.a.a.f.enums.ConversationType;
import b.a.a.a.a.f.enums.GroupState;
import app.common.util.AppPreferences;
import app.conversation2.ConversationDetailsModel;
import app.conversation2.ConversationPage;
import app.contacts.model2.ChatMessage2;
import app.contacts.model2.ContactBean;
import app.contacts.model2.Conversation;
import app.contacts.model2.ConversationParticipant;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.MbnInfo3;
import app.contacts.model3.MemberInfo;
import app.data.schema.DatabaseSchema.ConversationParticipants;
import app.data.schema.DatabaseSchema.Conversations;
import app.data.schema.DatabaseSchema.Files2;
import app.data.schema.DatabaseSchema.Messages;

import com.dravenex.secureline.ui.controller.manager.alert.ActiveNotifications;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.CTAppExtension;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import static app.data.schema.DatabaseSchema.TABLE_CONVERSATION;

public class ConversationManager {

    private static ConversationManager instance;

    private ConversationManager() {
    }

    @Nullable
    private Boolean queryFlag(@Nullable Long primaryId, @Nullable Long secondaryId, long conversationId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return null;
        }

        return ConversationDao.getInstance().isParticipantInConversation(primaryId, secondaryId, conversationId);
    }

    public static ConversationManager getInstance() {
        if (instance == null) {
            instance = new ConversationManager();
        }
        return instance;
    }

    private boolean isFlagSet(long currentMemberId, long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().hasUrgentUnreadMessages(currentMemberId, conversationId);
        }
        return false;
    }

    /**
     * If the chat has unread messages, sets the urgent flag depending on
     * whether any of them are urgent; otherwise clears the urgent flag.
     */
    private void refreshMemberState(long currentMemberId, Conversation memberState) {
        if (memberState.getUnreadMessagesCount() > 0) {
            if (isFlagSet(currentMemberId, memberState.getConversationId())) {
                ConversationManager.getInstance().setConversationUrgent(memberState.getConversationId(), true);
                memberState.setUrgent(true);
            } else {
                ConversationManager.getInstance().setConversationUrgent(memberState.getConversationId(), false);
                memberState.setUrgent(false);
            }
        } else {
            memberState.setUrgent(false);
        }
    }

    public Long getConversationIdByName(String name) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> rawRows = ConversationDao.getInstance().getOneToOneConversationIdByPhoneNumber(name);
            return rawRows.size() > 0 ? rawRows.get(0).getAsLong(Conversations.CONVERSATION_ID.name()) : null;
        }
        return null;
    }

    @Nullable
    public Boolean getFlagByPrimaryId(long memberId, long conversationId) {
        return queryFlag(memberId, null, conversationId);
    }

    public boolean setSyncHistoryComplete(Long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().setSyncHistoryComplete(conversationId);
        }
        return false;
    }

    public Long getCreateTime(long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> times = ConversationDao.getInstance().getConversationCreateTimes(conversationId);
            return times.size() > 0 ? times.get(0).getAsLong(Conversations.CREATE_TIME.name()) : null;
        }
        return null;
    }

    public void queryFlagAsync(long memberId, long conversationId, ResultCallback<Boolean> callback) {
        BackgroundExecutor.getInstance().execute(() -> {
            Boolean result = getFlagByPrimaryId(memberId, conversationId);
            BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(result));
        });
    }

    public boolean setSyncHistoryIndex(Long conversationId, int pageIndex) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().setSyncHistoryIndex(conversationId, pageIndex);
        }
        return false;
    }

    public Long getLastMessagesSyncTime(Long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> lastTimes = ConversationDao.getInstance().getConversationLastMessagesSyncTime(conversationId);
            return lastTimes.size() > 0 ? lastTimes.get(0).getAsLong(Conversations.LAST_MESSAGES_SYNC_TIME.name()) : null;
        }
        return null;
    }

    public boolean setSyncHistoryTimeIfUnset(Long conversationId, Long syncHistoryTime) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            Long currentTime = getSyncHistoryTime(conversationId);
            if ((currentTime == null ? 0L : currentTime) == 0) {
                return ConversationDao.getInstance().updateSyncHistoryTime(conversationId, syncHistoryTime);
            }
        }
        return false;
    }

    public Long getLastMessagesSyncTimeFor(long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> times = ConversationDao.getInstance().getConversationLastMessagesSyncTimeByMemberId(conversationId);
            return times.size() > 0 ? times.get(0).getAsLong(Conversations.LAST_MESSAGES_SYNC_TIME.name()) : null;
        }
        return null;
    }

    @Nullable
    public Boolean getFlagBySecondaryId(long memberId, long conversationId) {
        return queryFlag(null, memberId, conversationId);
    }

    public boolean setConversationUrgent(long conversationId, boolean urgent) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().setConversationUrgent(conversationId, urgent);
        }
        return false;
    }

    public Long getLastUpdate(long p2pConversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> lastUpdates = ConversationDao.getInstance().getConversationLastUpdate(p2pConversationId);
            return lastUpdates.size() > 0 ? lastUpdates.get(0).getAsLong(Conversations.LAST_UPDATE.name()) : null;
        }
        return null;
    }

    public void getFlagBySecondaryIdAsync(long memberId, long conversationId, ResultCallback<Boolean> callback) {
        BackgroundExecutor.getInstance().execute(() -> {
            Boolean result = getFlagBySecondaryId(memberId, conversationId);
            BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(result));
        });
    }

    public void setConversationUrgentAsync(long conversationId, boolean urgent) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    setConversationUrgent(conversationId, urgent);
                }
            });
        }
    }

    @Deprecated
    public ArrayList<ContentValues> getRawRows(long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().getOwnerContactsForConversation(conversationId);
        }
        return null;
    }

    public void refreshConversation(long p2pConversationId) {
        ChatMessage2 lastMessage = MessageRepository.getInstance().getLatestMessage(p2pConversationId);

        // With no messages, the preview info is erased
        if (lastMessage != null) {
            updateConversationMeta(p2pConversationId, lastMessage.getBody(), lastMessage.getCreatedTime());
        } else {
            updateConversationMeta(p2pConversationId, null, null);
        }
    }

    @Nullable
    public ContactBean getConversation(long memberId, boolean fromServer) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ContentValues sourceValues = ConversationDao.getInstance().getAllContactsForConversation(memberId);
            if (sourceValues != null) {
                return new ContactBean(sourceValues);
            }
        }
        return null;
    }

    public void updateConversationMeta(long p2pConversationId, @Nullable String body, @Nullable Long createdTime) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ConversationDao.getInstance().updateLastMessage(p2pConversationId, body, createdTime);
        }
    }

    public void getConversationAsync(long memberId, boolean fromServer, @NonNull ResultCallback<ContactBean> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            final WeakReference<ResultCallback<ContactBean>> reference = new WeakReference<>(callback);
            BackgroundExecutor.getInstance().execute(() -> {
                ContactBean result = getConversation(memberId, fromServer);
                BackgroundExecutor.getInstance().runOnMainThread(() -> {
                    ResultCallback<ContactBean> listener = reference.get();
                    if (listener != null) {
                        listener.onResult(result);
                    }
                });
            });
        } else {
            callback.onResult(null);
        }
    }

    public void updateLastMessage(ContentValues msgVals) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BaseDao baseDao = SecureLineDatabase.getInstance();
            ContentValues msgValues = new ContentValues();
            String time = msgVals.getAsString(Messages.CREATED_TIME.name());
            String message = msgVals.getAsString(Messages.BODY.name());
            String[] args = {String.valueOf(msgVals.getAsInteger(Messages.CONVERSATION_ID.name()).intValue()), String.valueOf(time)};
            String clause = Conversations.CONVERSATION_ID + "=? AND " + Conversations.LAST_MSG_TIME + "<?";
            msgValues.put(Conversations.LAST_MSG.name(), message);
            msgValues.put(Conversations.LAST_MSG_TIME.name(), time);

            baseDao.updateRows(TABLE_CONVERSATION.name(), clause, msgValues, args);
        }
    }

    @Nullable
    public Long getMemberId(long p2pConversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> participants = ConversationDao.getInstance().getMemberIdByConversationId(p2pConversationId);
            return participants == null || participants.size() <= 0 ? null : participants.get(0).getAsLong(ConversationParticipants.MEMBER_ID.name());
        }
        return null;
    }

    public void updateNotificationEnabled(long conversationId, int isEnabled) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BaseDao baseDao = SecureLineDatabase.getInstance();
            String whereClause = Conversations.CONVERSATION_ID + "=?";
            ContentValues values = new ContentValues();
            values.put(Conversations.IS_NOTIFICATION_ENABLED.name(), isEnabled);

            baseDao.updateRows(TABLE_CONVERSATION.name(), whereClause, values, new String[]{String.valueOf(conversationId)});
        }
    }

    @Nullable
    public GroupState getConversationStatus(long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            Integer val = ConversationDao.getInstance().getConversationStatus(conversationId);
            if (val != null && val >= 0 && val < GroupState.values().length) {
                GroupState[] groupStates = GroupState.values();
                return groupStates[val];
            }
        }
        return null;
    }

    public void updateNotificationFlagAsync(long conversationId, boolean value) {
        BackgroundExecutor.getInstance().execute(() -> updateNotificationEnabled(conversationId, BaseDao.booleanToInt(value)));
    }

    @Nullable
    public String getConversationSubject(long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().getConversationSubject(conversationId);
        }
        return null;
    }

    public boolean updateParticipantInfo(MbnInfo3 info) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().updateParticipantInfo(info);
        }
        return false;
    }

    public void getConversationSubjectAsync(final long conversationId, @NonNull ResultCallback<String> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            final WeakReference<ResultCallback<String>> reference = new WeakReference<>(callback);
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String result = getConversationSubject(conversationId);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ResultCallback<String> listener = reference.get();
                            if (listener != null) {
                                listener.onResult(result);
                            }
                        }
                    });
                }
            });
        } else {
            callback.onResult(null);
        }
    }

    public void updateLastMessageContent(long memberId, ConversationDetailsModel model) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BaseDao baseDao = SecureLineDatabase.getInstance();
            String clause = Conversations.CONVERSATION_ID + "=?";

            ContentValues values = new ContentValues();
            values.put(Conversations.LAST_MSG.name(), model.getLastMessage());
            values.put(Conversations.LAST_MSG_TIME.name(), model.getLastMessageTimeMillis());

            baseDao.updateRows(TABLE_CONVERSATION.name(), clause, values, new String[]{String.valueOf(memberId)});
        }
    }

    public int getSyncHistoryIndex(Long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> lastIndexes = ConversationDao.getInstance().getSyncHistoryIndex(conversationId);
            if (lastIndexes.size() > 0) {
                Integer lastIndex = lastIndexes.get(0).getAsInteger(Conversations.SYNC_HISTORY_INDEX.name());
                return lastIndex == null ? 0 : lastIndex;
            }
        }
        return 0;
    }

    public void setUnreadCount(long p2pConversationId, int newCount) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BaseDao baseDao = SecureLineDatabase.getInstance();
            String clause = Conversations.CONVERSATION_ID + "=?";
            ContentValues values = new ContentValues();
            values.put(Conversations.UNREAD_MSGS.name(), newCount);

            baseDao.updateRows(TABLE_CONVERSATION.name(), clause, values, new String[]{String.valueOf(p2pConversationId)});
        }
    }

    public Long getSyncHistoryTime(Long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> dates = ConversationDao.getInstance().getSyncHistoryTime(conversationId);
            return dates.size() > 0 ? dates.get(0).getAsLong(Conversations.SYNC_HISTORY_TIME.name()) : null;
        }
        return null;
    }

    public void setUnreadCountAsync(long p2pConversationId, int count, @Nullable ResultCallback<Boolean> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                setUnreadCount(p2pConversationId, count);
                BackgroundExecutor.getInstance().runOnMainThread(() -> {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                });
            });
        } else if (callback != null) {
            callback.onResult(null);
        }
    }

    @Nullable
    public ConversationType getConversationType(long conversationId, long currentMemberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            Integer val = ConversationDao.getInstance().getConversationType(conversationId, currentMemberId);
            if (val != null && val > 0 && val < ConversationType.values().length) {
                ConversationType[] memberTypes = ConversationType.values();
                return memberTypes[val];
            }
        }
        return null;
    }

    public ArrayList<ContentValues> queryMessages(long memberId, long conversationId, int capacity) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().getUnreadMessages(memberId, conversationId, capacity);
        }
        return null;
    }

    public ContentValues getUnreadMessageCount(long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().getUnreadMessageCount(conversationId);
        }
        return null;
    }

    @NonNull
    public ArrayList<Conversation> getMemberStates(long conversationId) {
        ArrayList<Conversation> result = new ArrayList<>();
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> rawValues = ConversationDao.getInstance().getAllConversationsWithFullInfo(null);
            if (rawValues != null && rawValues.size() > 0) {
                for (ContentValues values : rawValues) {
                    if (values.getAsLong(Conversations.CURRENT_MEMBER_ID.name()) == conversationId) {
                        Conversation memberState = new Conversation(values);
                        refreshMemberState(conversationId, memberState);
                        result.add(memberState);
                    }
                }
            }
        }
        return result;
    }

    public void getMemberStatesAsync(long conversationId, @NonNull ResultCallback<ArrayList<Conversation>> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                ArrayList<Conversation> result = getMemberStates(conversationId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(result));
            });
        } else {
            callback.onResult(null);
        }
    }

    @NonNull
    public ArrayList<Conversation> getMembers(long conversationId, @Nullable String conversationKey) {
        ArrayList<Conversation> result = new ArrayList<>();
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> rawRows = ConversationDao.getInstance().searchConversations(conversationId, conversationKey);
            if (rawRows != null) {
                if (rawRows.size() > 0) {
                    for (ContentValues rawRow : rawRows) {
                        result.add(new Conversation(rawRow));
                    }
                }
            }
        }
        return result;
    }

    public void getMembersAsync(long conversationId, @Nullable String conversationKey, @NonNull ResultCallback<List<Conversation>> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                ArrayList<Conversation> conversations = getMembers(conversationId, conversationKey);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(conversations));
            });
        } else {
            callback.onResult(null);
        }
    }

    @NonNull
    public ArrayList<Conversation> getMembersByIds(long currentMemberId, @NonNull List<Long> selectedMemberIds) {
        ArrayList<Conversation> result = new ArrayList<>();
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> rawRows = ConversationDao.getInstance().getSelectedConversationsForScheduledMessages(currentMemberId, selectedMemberIds);
            if (rawRows != null) {
                if (rawRows.size() > 0) {
                    for (ContentValues rawRow : rawRows) {
                        result.add(new Conversation(rawRow));
                    }
                }
            }
        }

        return result;
    }

    public void getMembersByIdsAsync(long currentMemberId, @NonNull List<Long> selectedMemberIds, @NonNull ResultCallback<ArrayList<Conversation>> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                ArrayList<Conversation> result = getMembersByIds(currentMemberId, selectedMemberIds);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(result));
            });
        } else {
            callback.onResult(null);
        }
    }

    public ArrayList<Conversation> getMembersByLimit(long conversationId, int limit) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> rawRows = ConversationDao.getInstance().getLastConversations(conversationId, limit);
            ArrayList<Conversation> members = new ArrayList<>();
            for (ContentValues row : rawRows) {
                members.add(new Conversation(row));
            }
            return members;
        }
        return null;
    }

    public void getLastMessageTimeAsync(long conversationId, long currentMemberId, @NonNull ResultCallback<Long> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                ContentValues values = ConversationDao.getInstance().getLastMessageTimeFromOneToOneConversation(conversationId, currentMemberId);
                if (values != null) {
                    Long result = values.getAsLong(Conversations.LAST_MSG_TIME.name());
                    BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(result));
                } else {
                    BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(null));
                }
            });
        } else {
            callback.onResult(null);
        }
    }

    public boolean updateMembers(ConversationPage p2pConversation, ArrayList<Long> currentMemberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().addOrUpdateChats(p2pConversation, currentMemberId);
        }
        return false;
    }

    public long getLatestTime(long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().getLatestTime(conversationId);
        }
        return 0L;
    }

    public boolean deleteParticipantFromConversation(long conversationId, long memberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().deleteParticipantFromConversation(conversationId, memberId);
        }
        return false;
    }

    public int getNotificationEnabled(Long memberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> values = ConversationDao.getInstance().getNotificationFlag(memberId);
            return values == null || values.size() <= 0 ? 1 : values.get(0).getAsInteger(Conversations.IS_NOTIFICATION_ENABLED.name());
        }
        return 1;
    }

    public boolean deleteConversation(long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().deleteConversation(conversationId);
        }
        return false;
    }

    public ArrayList<ConversationParticipant> getParticipants(Long memberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> rawParticipants = ConversationDao.getInstance().getParticipantsByConversationId(memberId);
            ArrayList<ConversationParticipant> result = new ArrayList<>();
            for (ContentValues rawParticipant : rawParticipants) {
                result.add(new ConversationParticipant(rawParticipant));
            }
            return result;
        }
        return null;
    }

    public boolean deleteConversationWithRelatedData(long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().deleteConversationWithRelatedData(conversationId);
        }
        return false;
    }

    public ConversationParticipant getParticipant(Long conversationId, Long currentMemberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ContentValues rawParticipant = ConversationDao.getInstance().getParticipantByConversationAndMember(conversationId, currentMemberId);
            return rawParticipant != null && rawParticipant.size() > 0 ? new ConversationParticipant(rawParticipant) : null;
        }
        return null;
    }

    public boolean deleteEmptyConversations() {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().deleteEmptyConversations();
        }
        return false;
    }

    @Nullable
    public ConversationParticipant getParticipantRecord(long currentMemberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ConversationDao participantsDao = ConversationDao.getInstance();
            return new ConversationParticipant(participantsDao.getParticipantByMemberId(currentMemberId));
        }
        return null;
    }

    @Nullable
    public ArrayList<String> getSubjects(String partialSubject, long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> values = ConversationDao.getInstance().findActiveConversationsWithSimilarSubject(partialSubject, conversationId);
            ArrayList<String> arrayList = new ArrayList<>();
            if (values != null) {
                if (values.size() > 0) {
                    for (ContentValues value : values) {
                        arrayList.add(value.getAsString(Conversations.SUBJECT.name()));
                    }
                }
            }
            return arrayList;
        }
        return null;
    }

    public ArrayList<ContactBean> getParticipantsForCollageAvatar(long conversationId, int limit) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContactBean> result = new ArrayList<>();
            ArrayList<ContentValues> rawParticipants = ConversationDao.getInstance().getParticipantsForCollageAvatar(conversationId, limit);

            if (rawParticipants != null && rawParticipants.size() > 0) {
                for (ContentValues rawParticipant : rawParticipants) {
                    result.add(new ContactBean(rawParticipant));
                }
            }

            return result;
        }
        return null;
    }

    @Nullable
    public Long findConversationIdByMember(@Nullable Long originator, long currentMemberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> id = ConversationDao.getInstance().getOneToOneConversationIdsByMemberId(originator, currentMemberId);
            return id.size() > 0 ? id.get(0).getAsLong(Conversations.CONVERSATION_ID.name()) : null;
        }
        return null;
    }

    public int getParticipantsQuantity(long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().getParticipantsQuantity(conversationId);
        }
        return 0;
    }

    public void findConversationIdByMemberAsync(@Nullable Long originator, long conversationId, ResultCallback<Long> callback) {
        BackgroundExecutor.getInstance().execute(() -> {
            Long result = findConversationIdByMember(originator, conversationId);
            BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(result));
        });
    }

    public void getParticipantsQuantityAsync(long conversationId, @NonNull ResultCallback<Integer> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                int result = getParticipantsQuantity(conversationId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(result));
            });
        } else {
            callback.onResult(null);
        }
    }

    @Nullable
    public Long findConversationIdForParticipant(@Nullable Long originator, long contactId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> conversationIds = ConversationDao.getInstance().getOneToOneConversationIdsByContactId(originator, contactId);
            return conversationIds.size() > 0 ? conversationIds.get(0).getAsLong(Conversations.CONVERSATION_ID.name()) : null;
        }
        return null;
    }

    public LinkedHashMap<Long, Integer> getUnreadCountsByConversation(long currentMemberId) {
        ArrayList<Conversation> threads = new ArrayList<>();
        LinkedHashMap<Long, Integer> map = new LinkedHashMap<>();
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ConversationDao dao = ConversationDao.getInstance();
            String clause = Conversations.CURRENT_MEMBER_ID + "=?";
            String[] args = {String.valueOf(currentMemberId)};
            String[] columns = {Conversations.CONVERSATION_ID.name(), Conversations.UNREAD_MSGS.name()};
            ArrayList<ContentValues> values = dao.selectColumnsByCriteria(TABLE_CONVERSATION.name(), columns, clause, args);
            for (int i = 0; i < values.size(); i++) {
                Long key = values.get(i).getAsLong(Conversations.CONVERSATION_ID.name());
                Integer value = values.get(i).getAsInteger(Conversations.UNREAD_MSGS.name());
                if (value > 0) {
                    map.put(key, value);
                }
            }
            return map;
        }
        return null;
    }

    public void findConversationIdForParticipantAsync(@Nullable Long originator, long contactId, ResultCallback<Long> callback) {
        BackgroundExecutor.getInstance().execute(() -> {
            Long result = findConversationIdForParticipant(originator, contactId);
            BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(result));
        });
    }

    public int getUnreadMessagesCountForAllConversations(long currentMemberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().getUnreadMessagesCountForAllConversations(currentMemberId);
        }
        return 0;
    }

    @Nullable
    public Long findLatestConversationId(@Nullable Long originator, long contactId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> conversationIds = ConversationDao.getInstance().getUnreadOneToOneConversationIds(originator, contactId);
            return conversationIds.size() > 0 ? conversationIds.get(0).getAsLong(Conversations.CONVERSATION_ID.name()) : null;
        }
        return null;
    }

    @NonNull
    public ArrayList<ActiveNotifications.NotificationData> getRecentConversations(@Nullable Long originator, @Nullable Long contactId) {
        ArrayList<ActiveNotifications.NotificationData> result = new ArrayList<>();
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> rawContacts = ConversationDao.getInstance().getUnreadMessagesForNotification(originator, contactId);
            if (rawContacts != null) {
                if (rawContacts.size() > 0) {
                    for (ContentValues rawContact : rawContacts) {
                        result.add(new ActiveNotifications.NotificationData(rawContact));
                    }
                }
            }
        }
        return result;
    }

    @Nullable
    public ArrayList<String> getCachedPaths(long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> rawPaths = ConversationDao.getInstance().getAllCachedFilesPathRelatedToTheConversation(conversationId);
            if (rawPaths != null) {
                ArrayList<String> list = new ArrayList<>();
                if (rawPaths.size() > 0) {
                    for (ContentValues rawPath : rawPaths) {
                        String value = rawPath.getAsString(Files2.CACHED_PATH.name());
                        if (value != null) {
                            list.add(value);
                        }
                    }
                }
                return list;
            }
        }
        return null;
    }

    public int getUnreadCount(long currentMemberId, long conversationId) {
        int result = 0;
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ConversationDao dao = ConversationDao.getInstance();
            String clause = Conversations.CURRENT_MEMBER_ID + "=? AND " + Conversations.CONVERSATION_ID + "=?";
            String[] args = {String.valueOf(currentMemberId), String.valueOf(conversationId)};
            String[] columns = {Conversations.UNREAD_MSGS.name()};
            ArrayList<ContentValues> values = dao.selectColumnsByCriteria(TABLE_CONVERSATION.name(), columns, clause, args);
            if (values != null && values.size() > 0) {
                result = values.get(0).getAsInteger(Conversations.UNREAD_MSGS.name());
            }
        }
        return result;
    }

    @Deprecated
    public ArrayList<Conversation> getMembersFiltered(long currentMemberId, Integer start, Integer capacity) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ConversationDao dao = ConversationDao.getInstance();
            ArrayList<Conversation> conversations = new ArrayList<>();
            ArrayList<ContentValues> rawValues;
            rawValues = dao.getConversationsWithFullInfoFiltered(null, start, capacity);
            if (rawValues.size() > 0) {
                for (ContentValues value : rawValues) {
                    if (value.getAsInteger(Conversations.CURRENT_MEMBER_ID.name()) == currentMemberId) {
                        conversations.add(new Conversation(value));
                    }
                }
            }
            return conversations;
        }
        return null;
    }

    public void getUnreadCountAsync(long currentMemberId, long conversationId, @NonNull ResultCallback<Integer> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                int result = getUnreadCount(currentMemberId, conversationId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(result));
            });
        } else {
            callback.onResult(null);
        }
    }

    @NonNull
    public ArrayList<ContactBean> getAllConversations(long currentMemberId, long conversationId) {
        return getConversationList(currentMemberId, conversationId, true, true);
    }

    public void hasLeftConversationAsync(long conversationId, long currentMemberId, @NonNull ResultCallback<Boolean> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            final WeakReference<ResultCallback<Boolean>> reference = new WeakReference<>(callback);
            BackgroundExecutor.getInstance().execute(() -> {
                Boolean result = hasLeftConversation(conversationId, currentMemberId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> {
                    ResultCallback<Boolean> listener = reference.get();
                    if (listener != null) {
                        listener.onResult(result);
                    }
                });
            });
        } else {
            callback.onResult(null);
        }
    }

    @NonNull
    public ArrayList<ContactBean> getConversationList(long currentMemberId, long conversationId, boolean includePrimaryContacts, boolean includeSecondaryContacts) {
        ArrayList<ContactBean> result = new ArrayList<>();
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> rawValues = ConversationDao.getInstance().getConversationContacts(conversationId, false, includePrimaryContacts, includeSecondaryContacts);
            if (rawValues != null) {
                if (rawValues.size() > 0) {
                    for (ContentValues rawValue : rawValues) {
                        ContactBean contactBean = new ContactBean(rawValue);
                        result.add(contactBean);
                        contactBean.setStatusCode(rawValue.getAsInteger(ConversationParticipants.IS_INITIATOR.name()));
                        contactBean.setPresenceFlags(rawValue.getAsInteger(ConversationParticipants.IS_ADMIN.name()));
                        contactBean.setRowId(rawValue.getAsLong(ConversationParticipants.PARTICIPANT_ID.name()));
                        contactBean.setSecure(contactBean.getMemberType() == ContactInfo.Visibility.Secure.ordinal());

                        if (contactBean.isExternalStandard()) {
                            contactBean.setStandardId(rawValue.getAsLong(ConversationParticipants.STANDARD_CONTACT_ID.name()));
                        }

                        if (contactBean.getMemberId() == currentMemberId) {
                            // Patch user's contact with new values
                            MemberInfo memberInfo = SyncManager.getInstance().loadContactInfo(currentMemberId);
                            if (memberInfo != null) {
                                contactBean.setDisplayName(memberInfo.getDisplayName());
                                contactBean.setDisplayNameAlt(memberInfo.getFormattedName());
                                contactBean.setFirstName(memberInfo.getFirstName());
                                contactBean.setLastName(memberInfo.getLastName());
                                contactBean.setPresenceStatusCode(memberInfo.getPresenceStatus());
                                contactBean.updateSections();
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    public boolean hasLeftConversation(long conversationId, long currentMemberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().hasLeftConversation(conversationId, currentMemberId);
        }
        return false;
    }

    public void getAllConversationsAsync(long currentMemberId, long conversationId, ResultCallback<ArrayList<ContactBean>> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                ArrayList<ContactBean> result = CommonUtils.sortSortables(getAllConversations(currentMemberId, conversationId));
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(result));
            });
        } else {
            callback.onResult(null);
        }
    }

    public void incrementUnreadCount(long memberId, long p2pConversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BaseDao baseDao = SecureLineDatabase.getInstance();
            String clause = Conversations.CONVERSATION_ID + "=?";
            ContentValues values = new ContentValues();
            int currentCount = getUnreadCount(memberId, p2pConversationId);
            values.put(Conversations.UNREAD_MSGS.name(), ++currentCount);

            baseDao.updateRows(TABLE_CONVERSATION.name(), clause, values, new String[]{String.valueOf(p2pConversationId)});
        }
    }

    @NonNull
    public ArrayList<ContactBean> getPrimaryConversations(long memberId, long currentMemberId) {
        return getConversationList(memberId, currentMemberId, true, false);
    }

    public void insertConversation(ContentValues reverseConversationValues) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            SecureLineDatabase.getInstance().insertRow(TABLE_CONVERSATION.name(), reverseConversationValues);
        }
    }

    @NonNull
    public ArrayList<ContactBean> getSecondaryConversations(long conversationId, long currentMemberId) {
        return getConversationList(conversationId, currentMemberId, false, true);
    }

    public boolean isConversationExists(long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().isConversationExists(conversationId);
        }
        return false;
    }

    public boolean markConversationDeleted(long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().markConversationDeleted(conversationId);
        }
        return false;
    }

    public ArrayList<ContactBean> getFullConversationList(long memberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContactBean> result = new ArrayList<>();
            ArrayList<ContentValues> rawValues = ConversationDao.getInstance().getConversationContacts(memberId, true, true, true);
            if (rawValues != null) {
                if (rawValues.size() > 0) {
                    for (ContentValues rawValue : rawValues) {
                        result.add(new ContactBean(rawValue));
                    }
                }
            }
            return result;
        }
        return null;
    }

    public boolean isConversationHaveAnyMessages(long currentMemberId, long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().isConversationHaveAnyMessages(currentMemberId, conversationId);
        }
        return true;
    }

    public boolean setConversationSecure(long currentMemberId, long conversationId, boolean secure) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().setConversationSecure(currentMemberId, conversationId, secure);
        }
        return false;
    }

    @Nullable
    public Conversation getCurrentMember(long currentMemberId) {
        Conversation result = null;
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> rawValues = ConversationDao.getInstance().getAllConversationsWithFullInfo(currentMemberId);
            if (rawValues != null) {
                if (rawValues.size() > 0) {
                    result = new Conversation(rawValues.get(0));
                    refreshMemberState(AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext()), result);
                }
            }
        }
        return result;
    }

    @Nullable
    public Conversation getMemberByUserId(long p2pMemberId, long originator) {
        Conversation result = null;
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> rawValues = ConversationDao.getInstance().getAllConversationsWithFullInfo(p2pMemberId);
            if (rawValues != null) {
                if (rawValues.size() > 0) {
                    // Without a match, the last row read is returned
                    for (ContentValues rawValue : rawValues) {
                        result = new Conversation(rawValue);
                        if (result.getCurrentMemberId() != null && result.getCurrentMemberId().equals(originator)) {
                            refreshMemberState(originator, result);
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    public boolean isConversationMarkedDeleted(long currentMemberId, long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().isConversationMarkedDeleted(currentMemberId, conversationId);
        }
        return false;
    }

    public void updateSubject(long conversationId, String newSubject) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ContentValues values = new ContentValues();
            values.put(Conversations.SUBJECT.name(), newSubject);
            String clause = Conversations.CONVERSATION_ID + "=?";

            SecureLineDatabase.getInstance().updateRows(TABLE_CONVERSATION.name(), clause, values, new String[]{String.valueOf(conversationId)});
        }
    }

    public void getMemberByUserIdAsync(long p2pMemberId, long originator, @NonNull ResultCallback<Conversation> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                Conversation result = getMemberByUserId(p2pMemberId, originator);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(result));
            });
        } else {
            callback.onResult(null);
        }
    }

    @Nullable
    public Boolean isConversationSecure(long currentMemberId, long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().isConversationSecure(currentMemberId, conversationId);
        }
        return null;
    }

    public void updateConversationState(long conversationId, int unreadCount, String lastMessage, long lastMessageTime, long lastUpdate) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ContentValues values = new ContentValues();
            values.put(Conversations.UNREAD_MSGS.name(), unreadCount);
            values.put(Conversations.LAST_MSG.name(), lastMessage);
            values.put(Conversations.LAST_MSG_TIME.name(), lastMessageTime);
            values.put(Conversations.LAST_UPDATE.name(), lastUpdate);
            String clause = Conversations.CONVERSATION_ID + "=?";

            SecureLineDatabase.getInstance().updateRows(TABLE_CONVERSATION.name(), clause, values, new String[]{String.valueOf(conversationId)});
        }
    }

    public void getCurrentMemberAsync(long currentMemberId, @NonNull ResultCallback<Conversation> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                Conversation result = getCurrentMember(currentMemberId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(result));
            });
        } else {
            callback.onResult(null);
        }
    }

    public void isConversationSecureAsync(long currentMemberId, long conversationId, @NonNull ResultCallback<Boolean> callback) {
        BackgroundExecutor.getInstance().execute(() -> {
            Boolean result = isConversationSecure(currentMemberId, conversationId);
            BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(result));
        });
    }

    public boolean updateDraftFlag(long conversationId, boolean hasDraft) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().updateDraftFlag(conversationId, hasDraft);
        }
        return false;
    }

    @Nullable
    public AvatarManager.ContactRecord getConversationDetails(long p2pMemberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ContentValues values = ConversationDao.getInstance().getConversationSummary(p2pMemberId);
            if (values != null) {
                return new AvatarManager.ContactRecord(values);
            }
        }
        return null;
    }

    public boolean isSyncHistoryComplete(Long conversationId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> complete = ConversationDao.getInstance().getSyncHistoryComplete(conversationId);
            return complete.size() > 0 && BaseDao.isPositive(complete.get(0).getAsInteger(Conversations.SYNC_HISTORY_COMPLETE.name()));
        }
        return false;
    }

    public boolean setLastMessagesSyncTime(Long conversationId, Long lastMessagesSyncTime) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().setLastMessagesSyncTime(conversationId, lastMessagesSyncTime);
        }
        return false;
    }

    public Long findConversationIdByKey(String key) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> rawRows = ConversationDao.getInstance().getOneToOneConversationIdByPhoneNumber(key);
            return rawRows.size() > 0 ? rawRows.get(0).getAsLong(Conversations.CONVERSATION_ID.name()) : null;
        }
        return null;
    }

    @Nullable
    public Boolean isMemberGroupConversationAdmin(long conversationId, long memberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().isMemberGroupConversationAdmin(conversationId, memberId);
        }
        return null;
    }

    public boolean updateParticipants(long conversationId, ArrayList<app.conversation2.ConversationParticipant> result) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return ConversationDao.getInstance().addOrUpdateConversationParticipants(conversationId, result);
        }
        return false;
    }

    public Long getConversationIdOf(long currentMemberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> rawParticipants = ConversationDao.getInstance().getOneToOneConversationIdByMemberId(currentMemberId);
            return rawParticipants.size() > 0 ? rawParticipants.get(0).getAsLong(Conversations.CONVERSATION_ID.name()) : null;
        }
        return null;
    }

    public void isMemberGroupConversationAdminAsync(long conversationId, long memberId, @NonNull ResultCallback<Boolean> callback) {
        BackgroundExecutor.getInstance().execute(() -> {
            Boolean result = isMemberGroupConversationAdmin(conversationId, memberId);
            BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(result));
        });
    }

    public void updateConversationStatus(long conversationId, int status) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ContentValues values = new ContentValues();
            values.put(Conversations.STATUS.name(), status);
            String clause = Conversations.CONVERSATION_ID + "=?";

            SecureLineDatabase.getInstance().updateRows(TABLE_CONVERSATION.name(), clause, values, new String[]{String.valueOf(conversationId)});
        }
    }
}
