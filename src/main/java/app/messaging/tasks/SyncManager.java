/*
 * Builds incremental sync requests for member accounts and hands them to TaskDispatcher:
 * conversations, messages, contacts, groups, configurations, call logs and scheduled messages.
 * Most requests carry the LastUpdateTracker time for their module, so only changes are fetched.
 * fullSync queues every module for the current member and then for each other account. partialSync
 * repeats profile, configuration and account sync for all accounts. A static syncing flag is
 * raised at the start of fullSync and cleared by a task it submits after the rest. Opened and
 * delivered events are debounced on a main-looper Handler, keyed by string tokens kept in
 * pendingTokens.
 */
package app.messaging.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.cache.store.MemberAccountDao;
import app.cache.util.CacheUtils;
import app.calllog.data.CachedFileDao;
import app.chat.request.CustomRequest;
import app.chat.request.GetConversationDetailsRequest;
import app.chat.request.GetMyProfileRequest;
import app.chat.request.ListContactsRequest;
import app.chat.request.ListConversationsRequest;
import app.chat.request.ListGroupsRequest;
import app.chat.request.ListMessagesRequest;
import app.chat.request.SendMessageRequest;
import app.common.util.AppPreferences;
import app.contacts.model2.ChatMessage2;
import app.contacts.model2.LogSection;
import app.contacts.model2.MemberMessage;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.MemberInfo;
import app.data.manager.CallRepository;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.LastUpdateTracker;
import app.data.manager.MessageManager;
import app.data.manager.MessageRepository;
import app.data.manager.PropertyManager;
import app.data.manager.ResultCallback;
import app.data.manager.SyncTimestampStore;
import app.events.EventBus;
import app.listener.ConversationCallback;
import app.log.Logger;
import app.member.MemberAccount;
import app.member.model.MemberFullInfoDao;
import app.notification.payload.FileMessagePayload;
import app.observer.MessageEventNotifier;
import app.scheduledmessage.ListScheduledMessages;
import app.search.filter.ListFilter;
import app.tests.vcard.TaskExecutor;
import b.a.a.a.a.f.config.BackOfficeConfiguration;
import b.a.a.a.a.f.config.MessagingConfiguration;
import b.a.a.a.a.f.config.NotificationConfiguration;
import b.a.a.a.a.f.config.VoiceConfiguration;
import user.profile.config.ConfigKey;

import com.dravenex.secureline.executive.service.SessionExecutors;
import com.dravenex.secureline.ui.controller.manager.events.MessageEventListener;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.MainAppManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lazily created process-wide singleton; every per-event helper reaches it through getInstance.
 */
public class SyncManager {
    private static final String TAG = SyncManager.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object to another thread.
     */
    private static volatile SyncManager instance = null;
    /**
     * Page size for the conversation request that syncHistory sends; the other conversation
     * requests here set no page size.
     */
    private static final int PAGE_SIZE=100;
    /**
     * Becomes true when startMessageSync runs; after that it changes only through
     * setMessagesSynced.
     */
    private boolean messagesSynced=false;
    /**
     * One canonical string per debounce key. Handler matches tokens by object identity, so later
     * posts must reuse the same instance that earlier posts used. dedupeToken adds entries and
     * removeToken drops them once nothing is queued under them.
     */
    private ConcurrentLinkedQueue<String> pendingTokens = new ConcurrentLinkedQueue<>();
    @NonNull
    protected Handler handler = new Handler(Looper.getMainLooper());

    private SyncManager(){
    }

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the second check inside the lock stops two racing threads from both constructing one.
     */
    public static SyncManager getInstance() {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if(instance == null){
                    instance = new SyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * Requests one page of up to PAGE_SIZE conversations, with deleted ones excluded, and then a
     * history message list. start, end and fetchStrategy are passed through unchanged. fullSync
     * calls this with (1,10,64) for the current member and (1,0,64) for the other accounts.
     */
    private void syncHistory(long memberId, int start,int end,int fetchStrategy){
        Logger.logDebug(TAG, LogSection.Sync, "syncHistoryMemberAccount: currentMemberId = "+memberId);
        ListConversationsRequest request = new ListConversationsRequest();
        request.setMemberId(memberId);
        request.setIncludeParticipants(true);
        request.setIncludeDeleted(false);
        request.setPageSize(PAGE_SIZE);
        request.setFromLastUpdate(LastUpdateTracker.getInstance().getLastUpdateTime(memberId, LastUpdateTracker.ModuleName.ListConversations));
        TaskDispatcher.getInstance().getConversationList(CTAppExtension.getAppContext(), request);

        TaskDispatcher.getInstance().syncHistoryMessageList(CTAppExtension.getAppContext(),memberId,start,end,fetchStrategy);
    }

    // Returns the already queued instance of an equal token, so handler callbacks can be removed by that token object.
    private synchronized String dedupeToken(String token) {
        // Linear scan by equals, because equal strings built separately are distinct objects; the
        // method is synchronized on this, so two callers cannot both add the same key.
        for (String existingToken : pendingTokens) {
            if (existingToken.equals(token)) return existingToken;
        }
        // The first caller's string becomes the canonical token that all later equal keys resolve
        // to.
        pendingTokens.add(token);
        return token;
    }

    /**
     * Used when a sent message or file refers to a conversation not stored locally. It asks for
     * changed conversations including deleted ones, and for their participants.
     */
    private void syncConversations(long memberId){
        ListConversationsRequest request = new ListConversationsRequest();
        request.setMemberId(memberId);
        request.setIncludeParticipants(true);
        request.setIncludeDeleted(true);
        request.setFromLastUpdate(LastUpdateTracker.getInstance().getLastUpdateTime(memberId, LastUpdateTracker.ModuleName.ListConversations));
        TaskDispatcher.getInstance().getConversationList(CTAppExtension.getAppContext(), request);
    }
    /**
     * Fetches the first page of changed messages. forceRefresh becomes includeHidden, and
     * isAssociated becomes the payload's notify flag, with limit 0. Callers pass (true,false) for
     * an unknown incoming message, (false,false) from the background timer and for a missing
     * message or file, and (false,true) when the conversation itself was unknown.
     */
    private void syncMessages(long memberId, boolean forceRefresh, boolean isAssociated){

        // SyncState is an inner class, so it has to be created through an instance of
        // MessageEventListener.
        final MessageEventListener.SyncState state = new MessageEventListener().new SyncState();
        state.notify = isAssociated;
        state.limit = 0;

        ListMessagesRequest request = new ListMessagesRequest();
        request.setMemberId(memberId);
        request.setFromLastUpdate(LastUpdateTracker.getInstance().getLastUpdateTime(memberId, LastUpdateTracker.ModuleName.ListMessages));
        request.setPageIndex(1);
        request.setPayload(state);
        request.setIncludeHidden(forceRefresh);

        TaskDispatcher.getInstance().getMessageList(CTAppExtension.getAppContext(), request);

    }
    /**
     * Reads the static flag that fullSync sets and that its final queued task clears.
     */
    public static boolean isSyncing() {
        return syncing.get();
    }
    /**
     * True while a full sync runs, or when no partial sync has been flagged as required. fullSync
     * sets that flag only when it finishes.
     */
    public static boolean isSyncBlocked(Context appContext) {
        return syncing.get() || !AppPreferences.isPartialSyncRequired(appContext);
    }
    /**
     * A posted Runnable travels as a Message with what 0 and the token as obj. Here the key is
     * kept while another post under the same token is still queued, so a newer debounce post keeps
     * its canonical instance. Synchronized on this, like the posting blocks, so a re-post cannot
     * slip between the check and the removal.
     */
    private synchronized void removeToken(String token) {
        if (!handler.hasMessages(0, token)) {
            pendingTokens.remove(token);
        }
    }
    /**
     * Sends again each locally pending outgoing message whose id, as a string, is not among
     * SessionExecutors' pending items. The same string is used as the request's tracking id, so a
     * message already in flight is not sent twice.
     */
    private void syncMissingContacts(long memberId){
        List<String> pendingItems = SessionExecutors.getInstance().getPendingItems();
        List<ChatMessage2> list = MessageRepository.getInstance().getPendingMessages(memberId);
        for (ChatMessage2 message : list) {
            if (!pendingItems.contains(String.valueOf(message.getId()))) {
                SendMessageRequest request = new SendMessageRequest();
                request.setConversationId(message.getConversationId());
                request.setUrgent(message.isUrgent());
                request.setTrackingId(String.valueOf(message.getId()));
                request.setBody(message.getBody());
                request.setTimestamp(message.getSentTime());
                request.setMemberId(memberId);
                TaskDispatcher.getInstance().sendMessage(CTAppExtension.getAppContext(), request);
            }
        }
    }
    /**
     * Each call cancels any earlier post for this member and posts again 180,000 ms (3 minutes)
     * ahead. The task therefore runs 3 minutes after the last opened or delivered event. Example:
     * member 42 uses token "42ListMessagesTask". uptimeMillis does not advance during deep sleep.
     */
    private void scheduleListMessages(long memberId) {
        synchronized (this) {
            String token = dedupeToken(Long.toString(memberId) + ListMessagesTask.class.getSimpleName());
            handler.removeCallbacksAndMessages(token);
            handler.postAtTime(new ListMessagesTask(memberId, token), token, SystemClock.uptimeMillis() + (1000 * 60 * 3));
        }
    }
    /**
     * This method is used to go to only sync call logs data.
     * @param currentMemberId current member Id
     */
    public void syncCallLogs(long currentMemberId) {
        // A null value means call logs were never fetched for this member.
        String lastUpdate = LastUpdateTracker.getInstance().getLastUpdateTime(currentMemberId, LastUpdateTracker.ModuleName.GetVoiceServerRecodedCalls);
        boolean isDeleted = false;
        // First fetch: the window starts seven days back (604,800,000 ms, which fits in an int)
        // and deleted records are included.
        if (lastUpdate == null) {
            lastUpdate = CacheUtils.formatGmtIsoMillisValue(System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000));
            isDeleted = true;
            boolean getLogsByRecord = AppPreferences.isGetCallLogsByLastRecord(CTAppExtension.getAppContext());
            // When the preference is on and the member's stored call time is newer than seven days
            // ago, the window starts at that call instead, so less is fetched.
            if (getLogsByRecord) {
                Long callTime = CallRepository.getInstance().getCallTime(currentMemberId);
                if (callTime != null && callTime > (System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000))) {
                    lastUpdate = CacheUtils.formatGmtIsoMillisValue(callTime);
                }
            }
        }
        // Incremental fetches start at the tracked last update and leave deleted records out.
        ListFilter listFilter = new ListFilter();
        listFilter.setMemberId(currentMemberId);
        listFilter.setCreatedTime(lastUpdate);
        listFilter.setIncludeDeleted(isDeleted);
        TaskDispatcher.getInstance().getVoiceServerJalraRex(CTAppExtension.getAppContext(), listFilter);
    }
    /**
     * Queues four independent configuration requests (messaging, notification, back office, voice)
     * for one member.
     */
    public void syncProfiles(long currentMemberId) {
        MessagingConfiguration messagingConfiguration = new MessagingConfiguration(currentMemberId);
        TaskDispatcher.getInstance().getMessagingConfiguration(CTAppExtension.getAppContext(), messagingConfiguration);
        NotificationConfiguration notificationConfiguration = new NotificationConfiguration(currentMemberId);
        TaskDispatcher.getInstance().getNotificationConfiguration(CTAppExtension.getAppContext(), notificationConfiguration);
        BackOfficeConfiguration backOfficeConfiguration = new BackOfficeConfiguration(currentMemberId);
        TaskDispatcher.getInstance().getBoConfiguration(CTAppExtension.getAppContext(), backOfficeConfiguration);
        VoiceConfiguration voiceConfiguration = new VoiceConfiguration(currentMemberId);
        TaskDispatcher.getInstance().getVoiceConfiguration(CTAppExtension.getAppContext(), voiceConfiguration);

    }
    /**
     * Sends the contacts last-update time, which may be null; deriveIncludeDeleted is called only
     * after that value is set.
     */
    public void syncContacts(long member) {
        ListContactsRequest request = new ListContactsRequest();
        request.setMemberId(member);
        request.setLastUpdate(LastUpdateTracker.getInstance().getLastUpdateTime(member, LastUpdateTracker.ModuleName.ListContacts));
        request.deriveIncludeDeleted();
        TaskDispatcher.getInstance().refreshAllContacts(CTAppExtension.getAppContext(), request);
    }
    public void syncGroups(long member) {
        ListGroupsRequest request = new ListGroupsRequest();
        request.setMemberId(member);
        request.setLastUpdate(LastUpdateTracker.getInstance().getLastUpdateTime(member, LastUpdateTracker.ModuleName.ListGroups));
        request.deriveIncludeDeleted();
        TaskDispatcher.getInstance().getListGroups(CTAppExtension.getAppContext(), request);
    }
    /**
     * Differs from syncGroups only by asking for page 1 and for active groups only.
     */
    public void syncGroupsFull(long member) {
        ListGroupsRequest request = new ListGroupsRequest();
        request.setMemberId(member);
        request.setLastUpdate(LastUpdateTracker.getInstance().getLastUpdateTime(member, LastUpdateTracker.ModuleName.ListGroups));
        request.setPageIndex(1);
        request.setOnlyActive(true);
        request.deriveIncludeDeleted();
        TaskDispatcher.getInstance().getListGroups(CTAppExtension.getAppContext(), request);
    }

    /**
     * A preference flag may ask for the conversation last-update to be moved back. When a value
     * exists, it is set to now minus the configured retention days, or 90 days when no policy is
     * configured. The next conversation fetch then covers that window again. Example: retention
     * "30" gives 30×86,400,000 = 2,592,000,000 ms, which is past the int range, so the product
     * becomes long at the 1000L factor. The flag is not cleared here; partialSync clears it after
     * the loop, so every account is moved back.
     */
    public void syncMemberAccount(long currentMemberId) {
        try {
            boolean needToResetLastUpdate = AppPreferences.isResetConversationLastUpdateValue(CTAppExtension.getAppContext());
            if (needToResetLastUpdate) {
                Logger.debug(TAG,"[Mixed Conv migraion] Flag set and requires resetting last update.");
                String currentLastUpdate = LastUpdateTracker.getInstance().getLastUpdateTime(currentMemberId, LastUpdateTracker.ModuleName.ListConversations);
                Logger.debug(TAG,"[Mixed Conv migraion] Last update time is " + currentLastUpdate);
                if (currentLastUpdate != null) {
                    Pair<Long, String> retentionFromConfig = PropertyManager.getInstance().getConfiguration(ConfigKey.RetentionPolicy, currentMemberId);
                    long lastUpdate = 0;
                    if (retentionFromConfig != null) {
                        lastUpdate = System.currentTimeMillis() - (Integer.parseInt(retentionFromConfig.second) * 24 * 60 * 60 * 1000L);
                        Logger.debug(TAG,"[Mixed Conv migraion] Retention policy is from configurations");
                    } else {
                        lastUpdate = System.currentTimeMillis() -  (90 * 24 * 60 * 60 * 1000L);
                        Logger.debug(TAG,"[Mixed Conv migraion] Retention policy by default");
                    }
                    Logger.debug(TAG,"[Mixed Conv migraion] Last update time set to " + lastUpdate);
                    LastUpdateTracker.getInstance().setLastUpdateTime(currentMemberId, LastUpdateTracker.ModuleName.ListConversations, lastUpdate);
                } else {
                    Logger.debug(TAG,"[Mixed Conv migraion] Mixed Conv migraion. Skip. LastUpdate is null");
                }
            }
        }catch (Exception ex) {
            Logger.debug(TAG,"[Mixed Conv migraion] Error on mixed conv migration=" + ex.getMessage());
        }

        Logger.logDebug(TAG, LogSection.Sync, "syncMemberAccount: currentMemberId = "+currentMemberId);
        // Then conversations including deleted ones, the message list, call logs, and a resend of
        // locally pending messages.
        ListConversationsRequest request = new ListConversationsRequest();
        request.setMemberId(currentMemberId);
        request.setIncludeParticipants(true);
        request.setIncludeDeleted(true);
        request.setFromLastUpdate(LastUpdateTracker.getInstance().getLastUpdateTime(currentMemberId, LastUpdateTracker.ModuleName.ListConversations));
        TaskDispatcher.getInstance().getConversationList(CTAppExtension.getAppContext(), request);
        TaskDispatcher.getInstance().syncMessageList(CTAppExtension.getAppContext(),currentMemberId);
        syncCallLogs(currentMemberId);
        syncMissingContacts(currentMemberId);
    }

    /**
     * Marks messages as synced before the requests are even dispatched. forceSync maps to the
     * request's forceRefresh.
     */
    public void startMessageSync(long memberId,boolean forceSync){
        messagesSynced = true;

        ListConversationsRequest request = new ListConversationsRequest();
        request.setMemberId(memberId);
        request.setIncludeDeleted(true);
        request.setIncludeParticipants(true);
        request.setFromLastUpdate(LastUpdateTracker.getInstance().getLastUpdateTime(memberId, LastUpdateTracker.ModuleName.ListConversations));
        TaskDispatcher.getInstance().getConversationList(CTAppExtension.getAppContext(),request);

        ListMessagesRequest messagesRequest=new ListMessagesRequest();
        messagesRequest.setMemberId(memberId);
        messagesRequest.setFromLastUpdate(LastUpdateTracker.getInstance().getLastUpdateTime(memberId, LastUpdateTracker.ModuleName.ListMessages));
        messagesRequest.setPageIndex(1);
        messagesRequest.setForceRefresh(forceSync);

        TaskDispatcher.getInstance().getMessageList(CTAppExtension.getAppContext(), messagesRequest);
    }
    /**
     * If it has been more than the module's preferred time since the last sync, module's contents will be synced
     */
    public void syncModuleIfStale(final long memberId, final SyncTimestampStore.SyncCategory possiblyStaleModule) {
        // A module is stale when no sync time is recorded, or when more than its category duration
        // has passed. Example: a 1-hour category last synced 2 hours ago is synced again. Any
        // category not named in the switch does nothing.
        SyncTimestampStore.getInstance().fetchLastSyncTime(memberId,possiblyStaleModule, new ResultCallback<Long>() {
            @Override
            public void onResult(@Nullable Long result) {
                boolean isStale = result == null || System.currentTimeMillis() - result > possiblyStaleModule.getDurationMillis();
                Logger.debug(TAG, "MODULE_SYNC: MODULE=" + possiblyStaleModule.name() + ". SYNCTIME=" + result + ". CURR=" + System.currentTimeMillis() +
                        "\nPREFORMED=" + isStale);

                if (isStale) {
                    switch (possiblyStaleModule) {
                        case Profiles:
                            syncProfile(memberId);
                            break;
                        case CallLogs:
                            syncCallLogs(memberId);
                            break;
                        case Contacts:
                            syncContacts(memberId);
                            break;
                        case Groups:
                            syncGroups(memberId);
                            break;
                        // Same requests as startMessageSync, but without forceRefresh and without
                        // setting messagesSynced.
                        case Messages:
                            ListConversationsRequest request = new ListConversationsRequest();
                            request.setMemberId(memberId);
                            request.setIncludeDeleted(true);
                            request.setIncludeParticipants(true);
                            request.setFromLastUpdate(LastUpdateTracker.getInstance().getLastUpdateTime(memberId, LastUpdateTracker.ModuleName.ListConversations));
                            TaskDispatcher.getInstance().getConversationList(CTAppExtension.getAppContext(),request);

                            ListMessagesRequest messagesRequest=new ListMessagesRequest();
                            messagesRequest.setMemberId(memberId);
                            messagesRequest.setFromLastUpdate(LastUpdateTracker.getInstance().getLastUpdateTime(memberId, LastUpdateTracker.ModuleName.ListMessages));
                            messagesRequest.setPageIndex(1);

                            TaskDispatcher.getInstance().getMessageList(CTAppExtension.getAppContext(), messagesRequest);
                            break;
                    }

                }
            }
        });
    }
    public void syncProfile(long currentMemberId) {
        GetMyProfileRequest request = new GetMyProfileRequest();
        request.setMemberId(currentMemberId);
        TaskDispatcher.getInstance().refreshMyProfile(CTAppExtension.getAppContext(), request);
    }
    /**
     * A null or empty url sends nothing; otherwise the url goes out as the request name to
     * getProfileAvatar.
     */
    public void syncConversationName(long memberAccountId, String url) {
        if (url != null && url.length() > 0) {
            CustomRequest customRequest = new CustomRequest();
            customRequest.setMemberId(memberAccountId);
            customRequest.setName(url);
            TaskDispatcher.getInstance().getProfileAvatar(CTAppExtension.getAppContext(), customRequest);
        }
    }
    /**
     * Turns each string in the standard quick-message resource array into a MemberMessage for this
     * member with its flag set to true. All of them are stored in one batch call.
     */
    public void syncQuickMessages(long memberId) {
        String[] quickMessageStrings = CTAppExtension.getAppContext().getResources().getStringArray(R.array.quickMessagesStandardArray);
        ArrayList<app.contacts.model2.MemberMessage> quickMessages = new ArrayList<app.contacts.model2.MemberMessage>();
        for (int i = 0; i < quickMessageStrings.length; i++) {
            quickMessages.add(new MemberMessage(quickMessageStrings[i], true, memberId));
        }
        MessageRepository.getInstance().addOrUpdateQuickMessages(quickMessages);
    }
    /**
     * The first fetch (no last update) leaves deleted entries out; later incremental fetches
     * include them, so removals reach the local store.
     */
    public void syncScheduledMessages(long currentMemberId) {
        Logger.logDebug(TAG, LogSection.Sync, "syncScheduledMessages: currentMemberId = "+currentMemberId);
        String lastUpdate = LastUpdateTracker.getInstance().getLastUpdateTime(currentMemberId, LastUpdateTracker.ModuleName.ListScheduledMessages);
        boolean includeDeleted = false;
        if (lastUpdate != null) {
            includeDeleted = true;
        }
        ListScheduledMessages request = new ListScheduledMessages();
        request.setMemberId(currentMemberId);
        request.setIncludeDeleted(includeDeleted);
        request.setIncludeMessageDetails(true);
        request.setFromLastUpdate(lastUpdate);
        TaskDispatcher.getInstance().listScheduledMessages(CTAppExtension.getAppContext(), request);
    }
    /**
     * Saves two built-in contact entries, for voicemail and for an unknown caller, in one batch
     * under member id -1L rather than a real account.
     */
    public void syncNotifications() {
        ArrayList<ContactInfo> contactInfoList = new ArrayList<ContactInfo>();
        contactInfoList.add(VoiceCallUtils.createVoiceMailInfo());
        contactInfoList.add(VoiceCallUtils.createUnknownCallerInfo());
        ContactManager.getInstance().saveContactsBatch(
                AppPreferences.isAddNewContact(CTAppExtension.getAppContext()),
                -1L,
                contactInfoList);
    }
    //******************************************************* Data sync ************************************************************

    private static AtomicBoolean syncing = new AtomicBoolean(false);
    /**
     * Does nothing until the main app is ready, or while a full sync runs. For each stored account
     * it queues the profile, the configurations and syncMemberAccount, then posts a completion
     * event carrying false.
     */
    public void partialSync() {
        if(!MainAppManager.isMainAppReady()){
            return;
        }
        if(syncing.get()){
            return;
        }
        final ArrayList<MemberAccount> allMembers = MemberAccountDao.getInstance().getAllMembers();
        if(allMembers != null){
            MemberAccount singleMember;
            long memberId;
            for (int i = 0; i < allMembers.size(); i++) {
                singleMember = allMembers.get(i);
                memberId = singleMember.getMemberId();

                syncProfile(memberId);
                syncProfiles(memberId);
                syncMemberAccount(memberId);
            }
            // Cleared only after every account went through syncMemberAccount, so the last-update
            // rewind applies to all of them in this pass.
            if(AppPreferences.isResetConversationLastUpdateValue(CTAppExtension.getAppContext())){
                AppPreferences.setResetConversationLastUpdateValue(CTAppExtension.getAppContext(), false);
            }
        }
        // Submitted after all the account requests, and skipped entirely once TaskDispatcher is
        // shut down.
        TaskDispatcher.getInstance().submitNetworkTask(new Runnable() {
            @Override
            public void run() {
                if(TaskDispatcher.shutdown){
                    return;
                }
                try {
                    Thread.sleep(10);
                    EventBus.getInstance().dispatchEvent("EVENT_SYNC_COMPLETE",false);
                    CommonUtils.fallbackEnabled = false;
                    Logger.logDebug(TAG,LogSection.Sync, "----------------------- Partial Sync Complete ------------------------");
                } catch (InterruptedException e) {
                    Logger.logErrorWithException(TAG,LogSection.Sync, "Partial Sync Complete Exception", e);
                } catch (Exception e) {
                    Logger.logErrorWithException(TAG,LogSection.Sync, "Partial Sync Complete Exception", e);
                }
            }
        });
    }
    /**
     * Queues every module for the current member, then for each other stored account. Completion
     * is signalled twice: EVENT_SYNC_COMPLETE with true after the current member's first requests,
     * and a final task that clears the syncing flag.
     */
    public void fullSync(Context context) {
        ArrayList<MemberAccount> allMembers = MemberAccountDao.getInstance().getAllMembers();

        MemberAccount singleMember;
        long memberId;

        // The member treated as current in the rest of this method is read from this preference
        // value.
        long currentMemberId = AppPreferences.getCachedTimestamp(context);
        // Raised before any request is queued, so partialSync returns early and isSyncBlocked
        // reports true from here on.
        syncing.set(true);

        syncNotifications();
        syncProfile(currentMemberId);
        syncConversationInfo(currentMemberId);
        syncProfiles(currentMemberId);

        syncContacts(currentMemberId);
        syncGroups(currentMemberId);
        syncQuickMessages(currentMemberId);

        // Tells listeners to start message sync, from the foreground executor; skipped after
        // shutdown.
        TaskDispatcher.getInstance().submitForegroundTask(new Runnable() {
            @Override
            public void run() {
                if(TaskDispatcher.shutdown){
                    return;
                }
                EventBus.getInstance().dispatchEvent("EVENT_SYNC_MESSAGES", null);
            }
        });
        // First history window: start 1, end 10.
        syncHistory(currentMemberId,1,10,64);
        TaskDispatcher.getInstance().syncMessageList(context,currentMemberId);
        // Queued after the current member's conversation and message requests but before the other
        // accounts, so the UI can continue while they sync.
        TaskDispatcher.getInstance().submitNetworkTask(new Runnable() {
            @Override
            public void run() {
                if(TaskDispatcher.shutdown){
                    return;
                }
                try {
                    Thread.sleep(10);
                    EventBus.getInstance().dispatchEvent("EVENT_SYNC_COMPLETE", true);
                    CommonUtils.fallbackEnabled = false;
                    Logger.logDebug(TAG,LogSection.Sync, "----------------------- Initial Sync Complete ------------------------");
                } catch (InterruptedException e) {
                    Logger.logErrorWithException(TAG,LogSection.Sync, "Sync Complete Exception", e);
                } catch (Exception e) {
                    Logger.logErrorWithException(TAG,LogSection.Sync, "Sync Complete Exception", e);
                }
            }
        });
        // Second history request for the current member, starting at 11 with end 0.
        TaskDispatcher.getInstance().syncHistoryMessageList(context,currentMemberId,11,0,64);
        CallRepository.getInstance().purgeOldCalls();

        CallRepository.getInstance().addVoicemailMember(currentMemberId);

        syncScheduledMessages(currentMemberId);
        syncCallLogs(currentMemberId);

        // Other accounts get the same modules, with history from start 1 and end 0; the current
        // member is skipped because it was handled above.
        if (allMembers != null && !allMembers.isEmpty()) {
            for (int i = 0; i < allMembers.size(); i++) {
                singleMember = allMembers.get(i);
                memberId = singleMember.getMemberId();

                if (memberId != currentMemberId) {

                    CallRepository.getInstance().addVoicemailMember(memberId);
                    syncProfiles(memberId);
                    syncContacts(memberId);
                    syncProfile(memberId);
                    syncGroups(memberId);
                    syncQuickMessages(memberId);

                    syncHistory(memberId,1,0,64);
                    TaskDispatcher.getInstance().syncMessageList(context,memberId);
                    syncScheduledMessages(memberId);
                    syncCallLogs(memberId);
                }
            }
        } else {
            Logger.logError(TAG, LogSection.Sync, "List of members accounts is NULL or empty! fullSync() method");
        }
        // Last task submitted: it clears syncing and flags partial sync as required, which makes
        // isSyncBlocked false. If shutdown is set, or the sleep is interrupted, it returns before
        // clearing, and syncing stays true.
        TaskDispatcher.getInstance().submitNetworkTask(new Runnable() {
            @Override
            public void run() {
                if(TaskDispatcher.shutdown){
                    return;
                }
                try {
                    Thread.sleep(10);
                    syncing.set(false);
                    AppPreferences.setPartialSyncRequired(context,true);
                    Logger.logDebug(TAG,LogSection.Sync, "----------------------- Full Sync Complete ------------------------");
                } catch (InterruptedException e) {
                    Logger.logErrorWithException(TAG, LogSection.Sync, "Starting Timer Exception", e);
                } catch (Exception e) {
                    Logger.logErrorWithException(TAG, LogSection.Sync, "Starting Timer Exception", e);
                }
            }
        });
    }


    //******************************************************* Task runnables ************************************************************

    private class ListMessagesTask implements Runnable {
        /**
         * Member whose messages are fetched when the timer fires.
         */
        long memberId;
        /**
         * Canonical token this task was posted under; released by removeToken once it has run.
         */
        String token;

        ListMessagesTask(long memberId, String token) {
            this.memberId = memberId;
            this.token = token;
        }

        /**
         * Fetches messages only if the app is in the background. The token is released in every
         * case, including when there is no app context.
         */
        @Override
        public void run() {
            TaskExecutor.getInstance().execute(() -> {
                Logger.logDebug(TAG, LogSection.Message, "====================== ListMessagesRunnable(3 min)");
                if (CTAppExtension.getAppContext() != null) {
                    if (!CommonUtils.isAppInForeground(CTAppExtension.getAppContext())) {
                        Logger.logDebug(TAG, LogSection.Message, "====================== ListMessagesRunnable(3 min) Getting messages list (app in Background)");
                        SyncManager.getInstance().syncMessages(memberId, false, false);
                    }
                }
                removeToken(token);
            }, true);
        }
    }

    /**
     * Fires the opened event once the 3-second debounce set in onMessageOpened has passed.
     */
    private class MessageOpenedTask implements Runnable {
        ConversationCallback.Timing statusEvent;
        String token;

        MessageOpenedTask(ConversationCallback.Timing ev, String token) {
            statusEvent = ev;
            this.token = token;
        }

        @Override
        public void run() {
            TaskExecutor.getInstance().execute(() -> {
                Logger.logDebug(TAG, LogSection.Message, "====================== MessageStatusOpenedRunnable");
                // Only the Timing built in onMessageOpened is passed; the two middle arguments are
                // null.
                MessageEventNotifier.getInstance().onEvent("EVENT_MESSAGE_OPENED", null, null, statusEvent);
                removeToken(token);
            }, true);
        }
    }

    /**
     * Fires the delivered event once the 3-second debounce set in onMessageDelivered has passed.
     */
    private class MessageReceiptTask implements Runnable {
        ConversationCallback.Timing receiptEvent;
        String token;

        MessageReceiptTask(ConversationCallback.Timing ev, String token) {
            receiptEvent = ev;
            this.token = token;
        }

        @Override
        public void run() {
            TaskExecutor.getInstance().execute(() -> {
                Logger.logDebug(TAG, LogSection.Message, "====================== MessageStatusReceiptRunnable");
                MessageEventNotifier.getInstance().onEvent("EVENT_MESSAGE_DELIVERED", null, null, receiptEvent);
                removeToken(token);
            }, true);
        }
    }

    /**
     * Asks for details of one conversation under the tag UNKNOWN_CONV_ON_NEW_MSG_ARRIVE; the
     * result comes back through resultCallback.
     */
    @UiThread
    public void fetchNewMessageConversation(long memberId, long conversationId,@NonNull TaskDispatcher.ResultCallback resultCallback) {

        GetConversationDetailsRequest request = new GetConversationDetailsRequest();
        request.setMemberId(memberId);
        request.setConversationId(conversationId);
        TaskDispatcher.getInstance().getSingleConversationDetailsForGcmWithCallback(CTAppExtension.getAppContext(),request, "UNKNOWN_CONV_ON_NEW_MSG_ARRIVE",resultCallback);

    }
    /**
     * Same request and tag as fetchNewMessageConversation, with no callback.
     */
    public void fetchUnknownConversation(long memberId, long conversationId) {

        GetConversationDetailsRequest request = new GetConversationDetailsRequest();
        request.setMemberId(memberId);
        request.setConversationId(conversationId);
        TaskDispatcher.getInstance().getSingleConversationDetailsForGcm(CTAppExtension.getAppContext(),request, "UNKNOWN_CONV_ON_NEW_MSG_ARRIVE");

    }

    public boolean isMessagesSynced(){
        return messagesSynced;
    }

    /**
     * Unknown conversation: fetch it and refresh messages, including hidden ones. Known
     * conversation but unknown message: refresh messages only. Both already stored: nothing is
     * done.
     */
    public void onIncomingMessage(long memberId, long conversationId,long messageId){
        Logger.logDebug(TAG, LogSection.Message, "getIncomingMessage: currentMemberId = "+memberId+ " conversationId = "+conversationId);
        if(!ConversationManager.getInstance().isConversationExists(conversationId))
        {
            SyncManager.getInstance().fetchUnknownConversation(memberId, conversationId);
            SyncManager.getInstance().syncMessages(memberId,true,false);
        }
        else if(!MessageRepository.getInstance().isMessageExists(messageId))
        {
            SyncManager.getInstance().syncMessages(memberId,true,false);
        }
    }

    /**
     * Packs the ids and the elapsed value into a Timing through its setters. The enabled flag is
     * the stored message's outgoing state, or null when no message is found.
     */
    public void onMessageOpened(long memberId, boolean isOutgoing ,long conversationId, long elapsedTime){
        ConversationCallback.Timing ev = new ConversationCallback.Timing();
        ev.setStartTime(memberId);
        ev.setEndTime(conversationId);
        ev.setElapsed(elapsedTime);
        ChatMessage2 msg = MessageRepository.getInstance().getMessageByMessageId(elapsedTime);
        Boolean isSender = null != msg ? msg.isOutgoing() : null;
        ev.setEnabled(isSender);
        ev.setActive(isOutgoing);
        synchronized (this) {
            // isSender takes part in the key as "true", "false" or "null". Example: member 7,
            // conversation 15, sender true gives "715trueMessageOpenedTask". Repeats within 3
            // seconds replace the pending post, so only the last event fires.
            String token = dedupeToken(Long.toString(memberId) + Long.toString(conversationId) + isSender + MessageOpenedTask.class.getSimpleName());
            handler.removeCallbacksAndMessages(token);
            handler.postAtTime(new MessageOpenedTask(ev, token), token, SystemClock.uptimeMillis() + 3000);
        }
        // Each opened event also restarts the member's 3-minute background message timer.
        scheduleListMessages(memberId);
    }
    /**
     * Debounces delivery events per member and conversation by 3 seconds, and restarts the
     * 3-minute message timer.
     */
    public void onMessageDelivered(long memberId, long conversationId, long elapsedTime){
        ConversationCallback.Timing ev = new ConversationCallback.Timing();
        ev.setStartTime(memberId);
        ev.setEndTime(conversationId);
        ev.setElapsed(elapsedTime);
        synchronized (this) {
            String token = dedupeToken(Long.toString(memberId) + Long.toString(conversationId) + MessageReceiptTask.class.getSimpleName());
            handler.removeCallbacksAndMessages(token);
            handler.postAtTime(new MessageReceiptTask(ev, token), token, SystemClock.uptimeMillis() + 3000);
        }
        scheduleListMessages(memberId);
    }

    /**
     * Unknown conversation: refresh conversations and messages, with notify on. Known conversation
     * but file not cached: refresh messages only. Otherwise the file details already in the
     * payload update the stored message directly.
     */
    public void onFileSent(long memberId,long conversationId, long fileId, FileMessagePayload payload){
        Logger.logDebug(TAG, LogSection.Message, "processSentFile: currentMemberId = "+memberId+ " conversationId = "+conversationId+" fileId = "+fileId);

        if(!ConversationManager.getInstance().isConversationExists(conversationId))
        {
            SyncManager.getInstance().syncConversations(memberId);

            SyncManager.getInstance().syncMessages(memberId,false,true);
        }
        else if(!CachedFileDao.getInstance().hasFile(fileId))
        {
            SyncManager.getInstance().syncMessages(memberId,false,false);
        }
        else
        {
            MessageManager.getInstance().updateMessageFileInfo(payload);
        }
    }
    /**
     * Unknown conversation: refresh conversations and messages, with notify on. Known conversation
     * but unknown message: refresh messages. Otherwise nothing is done.
     */
    public void onMessageSent(long memberId, long conversationId, long messageId){
        Logger.logDebug(TAG, LogSection.Message, "processSentMessage: currentMemberId = "+memberId+ " conversationId = "+conversationId+" messageId = "+messageId);
        if(!ConversationManager.getInstance().isConversationExists(conversationId))
        {
            SyncManager.getInstance().syncConversations(memberId);
            SyncManager.getInstance().syncMessages(memberId,false,true);
        }
        else if(!MessageRepository.getInstance().isMessageExists(messageId))
        {
            SyncManager.getInstance().syncMessages(memberId,false,false);
        }
    }
    /**
     * The only way besides startMessageSync to change messagesSynced.
     */
    public void setMessagesSynced(boolean value){
        messagesSynced = value;
    }

    /**
     * Does nothing when the member profile is not stored. Otherwise it requests the thumbnail
     * through syncConversationName, then the domain logo when the member type is 0, or the
     * organization logo for any other type.
     */
    public void syncConversationInfo(long currentMemberId){
         MemberInfo memberProfile = MemberFullInfoDao.getInstance().getMemberById(currentMemberId);
        if (memberProfile != null) {
            syncConversationName(currentMemberId, memberProfile.getThumbnail());
            if (memberProfile.getMemberType() == 0) {
                TaskDispatcher.getInstance().getProfileDomainLogo(CTAppExtension.getAppContext(), currentMemberId);
            } else {
                TaskDispatcher.getInstance().getProfileOrganizationLogo(CTAppExtension.getAppContext(), currentMemberId);
            }
        }
    }
}
