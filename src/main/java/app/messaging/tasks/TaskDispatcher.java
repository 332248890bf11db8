/*
 * Dispatches the app's server requests (contacts, groups, conversations, messages, files,
 * profiles, scheduled messages and configuration) from callers on any thread onto SessionExecutors
 * queues, and runs them there against the ManagerHub managers, SecureLineApi or
 * ServiceEventReporter. Most asynchronous methods check the static shutdown flag before
 * submitting, then recheck it together with MainAppManager.isMainAppReady() inside the task,
 * because either can change while the task waits in its queue. Some also check
 * NetworkUtil.isNetworkAvailable first and report the outcome as a SyncResult, where SUCCESS means
 * only that the task was queued. Inside tasks, failures are caught and written to Logger, so no
 * error reaches the caller. The methods named Synchronously, and a few others, run on the caller's
 * thread instead and usually skip the shutdown check. SendMessageTask carries one outgoing message
 * through executeAndRecord, and ResultCallback reports back from a queued task.
 */
package app.messaging.tasks;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import app.net.http.ServerConnector;
import app.member.ApiResponse;
import app.member.DomainInfo;
import app.cache.store.DomainDao;
import app.cache.util.CacheUtils;
import app.common.util.NetworkUtil;
import app.chat.request.AccountRequest;
import app.chat.request.AddContactsRequest;
import app.chat.request.AddContactsToGroupRequest;
import app.chat.request.AddGroupRequest;
import app.chat.request.AddStandardContactPhoneRequest;
import app.chat.request.AuthenticateRequest;
import app.chat.request.ChangePresenceStatusRequest;
import app.chat.request.CompleteDeviceActionRequest;
import app.chat.request.ContactIdRequest;
import app.chat.request.ContactSyncRequest;
import app.chat.request.CreateConversationRequest;
import app.chat.request.CustomRequest;
import app.chat.request.DeleteConversationRequest;
import app.chat.request.DeleteMemberAvatarRequest;
import app.chat.request.DeleteMemberDisclaimerTextRequest;
import app.chat.request.DeleteMessageRequest;
import app.chat.request.DeleteStandardContactAvatarRequest;
import app.chat.request.DevicePongRequest;
import app.chat.request.GetContactProfileRequest;
import app.chat.request.GetConversationDetailsRequest;
import app.chat.request.GetFileDetailsRequest;
import app.chat.request.GetFileRequest;
import app.chat.request.GetMemberDetailsRequest;
import app.chat.request.GetMessageDetailsRequest;
import app.chat.request.GetMyProfileAliasRequest;
import app.chat.request.GetMyProfileRequest;
import app.chat.request.GetPresenceStatusRequest;
import app.chat.request.GetStandardContactProfileRequest;
import app.chat.request.LeaveConversationRequest;
import app.chat.request.ListContactsRequest;
import app.chat.request.ListConversationsRequest;
import app.chat.request.ListFilesRequest;
import app.chat.request.ListMembersRequest2;
import app.chat.request.ListGroupsRequest;
import app.chat.request.ListMembersRequest;
import app.chat.request.ListMessagesRequest;
import app.chat.request.ListStandardContactsRequest;
import app.chat.request.MemberDetailsRequest;
import app.chat.request.PasswordRecoveryMailRequest;
import app.chat.request.RemoveGroupRequest;
import app.chat.request.RemoveMembersFromGroupRequest;
import app.chat.request.RemoveMembersRequest;
import app.chat.request.RemoveStandardContactRequest;
import app.chat.request.SendFileRequest;
import app.chat.request.SendMessageRequest;
import app.chat.request.SetMbnAsPrimaryRequest;
import app.chat.request.SystemInfoRequest;
import app.chat.request.UpdateConversationAdminsRequest;
import app.chat.request.UpdateConversationDetailsRequest;
import app.chat.request.UpdateConversationStatusRequest;
import app.chat.request.UpdateIpMessageStatusRequest;
import app.chat.request.UpdateMbnSimCallingRequest;
import app.chat.request.UpdateMemberAutomaticRepliesRequest;
import app.chat.request.UpdateMemberAvatarRequest;
import app.chat.request.UpdateMemberDisclaimerTextRequest;
import app.chat.request.UpdateParticipantsRequest;
import app.chat.request.UpdatePushTokenRequest;
import app.chat.request.UpdateStandardContactAvatarRequest;
import app.chat.request.UpdateStandardContactProfileRequest;
import b.a.a.a.a.f.config.BackOfficeConfiguration;
import b.a.a.a.a.f.config.MessagingConfiguration;
import b.a.a.a.a.f.config.NotificationConfiguration;
import b.a.a.a.a.f.config.VoiceConfiguration;
import app.search.filter.ListFilter;
import b.a.a.a.a.f.models.GroupUpdateRequest;
import b.a.a.a.a.f.requests.MbnDetailsRequest;
import b.a.a.a.a.f.requests.MbnListRequest;
import app.scheduledmessage.AddScheduledMessage;
import app.scheduledmessage.DeleteScheduledMessage;
import app.scheduledmessage.DisableScheduledMessage;
import app.scheduledmessage.EnableScheduledMessage;
import app.scheduledmessage.GetScheduledMessageDetails;
import app.scheduledmessage.ListScheduledMessages;
import app.scheduledmessage.UpdateScheduledMessage;
import app.log.Logger;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.LastUpdateTracker;
import app.data.manager.MessageRepository;
import app.member.model.MemberFullInfoDao;
import app.file.Thumbnail;
import app.contacts.model2.ContactBean;
import app.contacts.model2.Conversation;
import app.contacts.model2.LogSection;
import app.events.EventBus;
import app.contacts.model3.MemberInfo;

import com.dravenex.secureline.core.api.interfaces.ConversationApi;
import com.dravenex.secureline.core.api.interfaces.ExtendedEventReporter;
import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.core.api.interfaces.PolicyApi;
import com.dravenex.secureline.core.api.interfaces.SecureLineApi;
import com.dravenex.secureline.core.api.interfaces.ServiceEventReporter;
import com.dravenex.secureline.executive.service.ExecutorManager;
import com.dravenex.secureline.executive.service.SessionExecutors;
import com.dravenex.secureline.ui.controller.manager.events.MessageEventListener;
import com.dravenex.secureline.ui.controller.manager.events.ProfileEventHandler;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.MainAppManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskDispatcher {
    /**
     * Created on the first getInstance call. The class has no instance fields, so all shared state
     * lives in the static fields below, and every call to getInstance returns the same object.
     */
    private static TaskDispatcher instance;
    /**
     * Passed as the tag to each Logger call in this class, including the calls in the nested
     * SendMessageTask.
     */
    private static final String logTag = "t";
    /**
     * True only while a token refresh task is running on the refresh executor. refreshAuthToken
     * reads it at call time and drops a new request while it is true. Because the task sets it
     * when it starts, not when it is submitted, two calls made before the first task starts both
     * get queued.
     */
    private static AtomicBoolean authRefreshing = new AtomicBoolean(false);

    /**
     * Public and mutable, and read both at submit time and inside each queued task. Once true,
     * tasks already in a queue return before doing any work. The login-related methods respond to
     * it by calling ExecutorManager.resume() instead of returning.
     */
    public static boolean shutdown;

    static {
        // Starts as false, so dispatch is open from class load until some other code sets the
        // flag.
        shutdown = false;
    }

    /**
     * Passes thumbnail names through TextFormatUtils.ellipsize before they are written to debug
     * logs. getContactAvatar, syncAllContactsAvatars and getProfileAvatar use it.
     */
    private static String maskThumbnail(String thumbnail) {
        return TextFormatUtils.ellipsize(thumbnail);
    }

    /**
     * Creates the dispatcher on the first call and returns that same object on every later call.
     */
    public static TaskDispatcher getInstance() {
        if (instance == null) {
            instance = new TaskDispatcher();
        }
        return instance;
    }

    /**
     * Queues a presence status lookup on the conversation manager. The check before submitting
     * means a stopped dispatcher queues nothing at all. The checks inside run() cover a shutdown,
     * or a main app that is not ready, that happens while the task waits in its queue.
     */
    public void getMemberPresence(final Context context, final GetPresenceStatusRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    // Each task pauses 10 ms before the server call. An InterruptedException from
                    // the sleep lands in the first catch, and any other failure lands in the
                    // second. Both catches log the same message and return nothing to the caller.
                    Thread.sleep(10);
                    ConversationApi conversationApi = ManagerHub.getInstance().getConversationManager();
                    conversationApi.getPresenceStatus(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Get Member Presence status Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Get Member Presence status Exception", e);
                }
            }
        });
    }

    /**
     * Asks SecureLineApi to refresh the auth token for the given member and idp, either of which
     * may be null. Every path that skips the refresh because of shutdown or readiness still calls
     * ServerConnector.tokenRefreshed(), so that signal is sent whether or not a refresh ran.
     */
    public void refreshAuthToken(final Context context, final @Nullable Long memberId, final @Nullable String idp) {
        if (shutdown) {
            // The flag is checked before submitting, so a stopped dispatcher signals right away
            // instead of queueing a task.
            ServerConnector.tokenRefreshed();
            return;
        }

        // Drops the call while another refresh task is running. Unlike the paths above, this one
        // returns without calling tokenRefreshed(), on the view that the running refresh will
        // reach its own end.
        if ( authRefreshing.get())
            return;

        // Token refreshes use their own executor, executeRefreshToken, separate from the immediate
        // and session queues the other requests use.
        SessionExecutors.getInstance().executeRefreshToken(() -> {
            if (shutdown) {
                ServerConnector.tokenRefreshed();
                return;
            }
            // A main app that is not ready also ends the refresh early with the completion signal,
            // the same as shutdown.
            if (!MainAppManager.isMainAppReady()) {
                ServerConnector.tokenRefreshed();
                return;
            }
            try {
                // The flag goes up as the work starts. A refreshAuthToken call arriving from now
                // on returns at the authRefreshing check.
                authRefreshing.set( true);
                SecureLineApi secureLineApi = SecureLineApi.getInstance();
                secureLineApi.refreshAuthToken(context, memberId, idp);
            } catch (Exception e) {
                Logger.logErrorWithException(logTag, LogSection.Network, "Refresh Auth Token Exception", e);
            } finally {
                // Clearing the flag in finally matters because a thrown refresh would otherwise
                // leave it true. Every later refreshAuthToken call would then be dropped.
                authRefreshing.set(false);
            }
        });
    }

    /**
     * Queues a SetMbnAsPrimaryRequest to ConversationApi.setMbnAsPrimary. It uses the same
     * shutdown, readiness and 10 ms pattern as getMemberPresence and returns nothing, so the
     * caller cannot tell whether the request ran.
     */
    public void setMbnPrimary(final Context context, final SetMbnAsPrimaryRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ConversationApi conversationApi = ManagerHub.getInstance().getConversationManager();
                    conversationApi.setMbnAsPrimary(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Set MBN as primary Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Set MBN as primary Task Exception", e);
                }
            }
        });
    }

    /**
     * Hands an automatic-replies update to ConversationApi.updateMemberAutomaticReplies on the
     * immediate executor. Errors are logged under LogSection.Network.
     */
    public void updateAutomaticReplies(final Context context, final UpdateMemberAutomaticRepliesRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ConversationApi conversationApi = ManagerHub.getInstance().getConversationManager();
                    conversationApi.updateMemberAutomaticReplies(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Update Automatic Replies Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Update Automatic Replies Exception", e);
                }
            }
        });
    }

    /**
     * Queues an UpdateMbnSimCallingRequest to the conversation manager's updateMbnSimCalling.
     * There is no network check here, so the request is queued even while offline.
     */
    public void updateMbnSimCalling(final Context context, final UpdateMbnSimCallingRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ConversationApi conversationApi = ManagerHub.getInstance().getConversationManager();
                    conversationApi.updateMbnSimCalling(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Update MBN SIM Calling Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Update MBN SIM Calling Task Exception", e);
                }
            }
        });
    }

    /**
     * Sends the caller's disclaimer-text request to ConversationApi.updateMemberDisclaimerText.
     * deleteMemberDisclaimerText below builds its own request from a member id instead.
     */
    public void updateMemberDisclaimerText(final Context context, final UpdateMemberDisclaimerTextRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ConversationApi conversationApi = ManagerHub.getInstance().getConversationManager();
                    conversationApi.updateMemberDisclaimerText(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Update Member Disclaimer Text Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Update Member Disclaimer Text Exception", e);
                }
            }
        });
    }

    /**
     * Queues an avatar update for the member through ConversationApi.updateMemberAvatar. Here a
     * single catch of Exception covers both the interrupted sleep and server failures.
     */
    public void updateMemberAvatar(final Context context, final UpdateMemberAvatarRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ConversationApi conversationApi = ManagerHub.getInstance().getConversationManager();
                    conversationApi.updateMemberAvatar(context, request);
                } catch (Exception taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Update Member Avatar Task Exception", taskException);
                }
            }
        });
    }

    /**
     * Runs a ListContactsRequest through the session manager's listContacts. It uses
     * executeInSession rather than executeImmediate, so it shares that queue with the other list
     * and sync tasks.
     */
    public void refreshAllContacts(final Context context, final ListContactsRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ServiceEventReporter sessionEventReporter = ManagerHub.getInstance().getSessionManager();
                    sessionEventReporter.listContacts(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "GetAllMembersContactsList: Refresh All Contacts Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "GetAllMembersContactsList: Refresh All Contacts Exception", e);
                }
            }
        });
    }

    /**
     * Fetches certificate pins for the given idp through SecureLineApi.fetchCertPins. Because it
     * can run before a session exists, it neither returns on shutdown nor checks main app
     * readiness.
     */
    public void sendIdpRequest(String idp) {
        if (shutdown) {
            // When the dispatcher is stopped, this resumes ExecutorManager instead of returning.
            // The task below still returns if shutdown is true at the time it runs.
            ExecutorManager.getInstance().resume();
        }
        SessionExecutors.getInstance().executeInSession(() -> {
            if (shutdown) {
                return;
            }
            try {
                SecureLineApi secureLineApi = SecureLineApi.getInstance();
                secureLineApi.fetchCertPins(idp);
            } catch (Exception e) {
                Logger.logErrorWithException(logTag, LogSection.Network, "IDP Task Exception", e);
            }
        });
    }

    /**
     * Queues a standard-contact list request to ServiceEventReporter.listStandardContacts,
     * obtained through ManagerHub.getSessionManager(). It runs on the immediate executor and has
     * no network check.
     */
    public void getStandardContactList(final Context context, final ListStandardContactsRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ServiceEventReporter sessionEventReporter = ManagerHub.getInstance().getSessionManager();
                    sessionEventReporter.listStandardContacts(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "GetStandardContactList:", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "GetStandardContactList:", e);
                }
            }
        });
    }

    /**
     * Logs in with a member id and a verification token. Like sendIdpRequest, it resumes
     * ExecutorManager when stopped and does not wait for main app readiness.
     */
    public void login(Context context, String action, long memberID, String VerificationToken) {
        if (shutdown) {
            ExecutorManager.getInstance().resume();
        }
        SessionExecutors.getInstance().executeInSession(() -> {
            if (shutdown) {
                return;
            }
            try {
                // The request is built inside the task, so the member id, token and action
                // captured at call time are applied only when the executor runs it.
                AuthenticateRequest authenticateRequest = new AuthenticateRequest();
                authenticateRequest.setMemberAuthentication(memberID, VerificationToken);
                authenticateRequest.setAction(action);
                SecureLineApi secureLineApi = SecureLineApi.getInstance();
                secureLineApi.login(context, authenticateRequest);
            } catch (Exception e) {
                Logger.logErrorWithException(logTag, LogSection.Network, "Login Task Exception", e);
            }
        });
    }

    /**
     * Logs in with email, auth token, domain URL and verification token, building the
     * AuthenticateRequest inside the task after a 10 ms pause. The shutdown handling and the
     * missing readiness check match login.
     */
    public void loginWithDetails(final Context context, final String domainUrl, final String action, final String email, final String gdAuthToken, final String verificationToken) {
        if (shutdown) {
            ExecutorManager.getInstance().resume();
        }
        SessionExecutors.getInstance().executeInSession(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    AuthenticateRequest request = new AuthenticateRequest();
                    request.setEmail(email);
                    request.setGdAuthToken(gdAuthToken);
                    request.setAction(action);
                    request.setDomainUrl(domainUrl);
                    request.setVerificationToken(verificationToken);
                    // updateVerificationHash is called after every setter above has run, so it
                    // sees the final email, token, action, domain and verification token values if
                    // it reads them.
                    request.updateVerificationHash();
                    SecureLineApi secureLineApi = SecureLineApi.getInstance();
                    secureLineApi.login(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Login Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Login Task Exception", e);
                }
            }
        });
    }

    /**
     * Returns SecureLineApi.sendLogout's response directly on the calling thread. There is no
     * shutdown, readiness or network check, and an exception from the call propagates to the
     * caller.
     */
    @WorkerThread
    public ApiResponse getAccountInfo(Context context) {
        SecureLineApi secureLineApi = SecureLineApi.getInstance();
        return secureLineApi.sendLogout(context);
    }

    /**
     * Builds a PasswordRecoveryMailRequest from email, server URL and context inside the task and
     * passes it to SecureLineApi. It resumes ExecutorManager when stopped and skips the readiness
     * check, like the login methods.
     */
    public void sendPasswordRecoveryMail(final Context context, final String serverUrl, final String email) {
        if (shutdown) {
            ExecutorManager.getInstance().resume();
        }
        SessionExecutors.getInstance().executeInSession(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    PasswordRecoveryMailRequest request = new PasswordRecoveryMailRequest(email, serverUrl, context);
                    SecureLineApi secureLineApi = SecureLineApi.getInstance();
                    secureLineApi.sendPasswordRecoveryMail(request);
                } catch (Exception taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "SendPasswordRecoveryMail Task Exception", taskException);
                }
            }
        });
    }

    /**
     * Returns SHUTDOWN or NO_INTERNET_CONNECTION without queueing anything. Otherwise it queues
     * ServiceEventReporter.addContacts and returns SUCCESS at once. The reporter comes from
     * ServiceEventReporter.getInstance() rather than from ManagerHub.
     */
    public SyncResult getAllContactsFromServer(final Context context, final AddContactsRequest request) {
        if (shutdown) {
            return SyncResult.SHUTDOWN;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return SyncResult.NO_INTERNET_CONNECTION;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ServiceEventReporter sessionEventReporter = ServiceEventReporter.getInstance();
                    sessionEventReporter.addContacts(context, request);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Get All Contacts From Server Exception", e);
                }
            }
        });
        // SUCCESS is returned before the task runs. A task that later stops on shutdown or
        // readiness, or whose addContacts call throws, does not change this result.
        return SyncResult.SUCCESS;
    }

    /**
     * Despite the method name, the task calls leaveConversation on the device manager, not
     * deleteConversation, with the LeaveConversationRequest. Errors are logged under
     * LogSection.Message.
     */
    public SyncResult deleteConversation(final Context context, final LeaveConversationRequest request) {
        if (shutdown) {
            return SyncResult.SHUTDOWN;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return SyncResult.NO_INTERNET_CONNECTION;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ExtendedEventReporter extendedEventReporter = ManagerHub.getInstance().getDeviceManager();
                    extendedEventReporter.leaveConversation(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "Delete Conversation Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "Delete Conversation Task Exception", e);
                }
            }
        });
        return SyncResult.SUCCESS;
    }

    /**
     * Queues AddGroupRequest to the message manager's addGroup after the shutdown and network
     * checks. It returns SyncResult.SUCCESS once queued.
     */
    public SyncResult addGroup(final Context context, final AddGroupRequest request) {
        if (shutdown) {
            return SyncResult.SHUTDOWN;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return SyncResult.NO_INTERNET_CONNECTION;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ManagerHub.getInstance().getMessageManager().addGroup(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Add Group Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Add Group Task Exception", e);
                }
            }
        });
        return SyncResult.SUCCESS;
    }

    /**
     * Asks the feedback manager to list MBNs on the session executor. When offline it returns
     * quietly, because the method is void and has no SyncResult. The task has no 10 ms pause.
     */
    @UiThread
    public void listMbns(final Context context, final MbnListRequest listMbnRequest) {
        if (shutdown) {
            return;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(() -> {
            if (shutdown) {
                return;
            }
            if (!MainAppManager.isMainAppReady()) {
                return;
            }
            try {
                ManagerHub.getInstance().getFeedbackManager().listMbns(context, listMbnRequest);
            } catch (Exception e) {
                Logger.logErrorWithException(logTag, LogSection.Network, "listMbns Task Exception", e);
            }
        });
    }

    /**
     * Queues an AddContactsToGroupRequest to MessageManager.addContactGroup. The SyncResult only
     * tells the caller whether the request was queued, was blocked by shutdown, or found no
     * network.
     */
    public SyncResult addContactGroup(final Context context, final AddContactsToGroupRequest request) {
        if (shutdown) {
            return SyncResult.SHUTDOWN;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return SyncResult.NO_INTERNET_CONNECTION;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ManagerHub.getInstance().getMessageManager().addContactGroup(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Add Contact Group Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Add Contact Group Task Exception", e);
                }
            }
        });
        return SyncResult.SUCCESS;
    }

    /**
     * Lists scheduled messages through the log manager on the session executor. When the network
     * is down it returns without queueing, and nothing tells the caller.
     */
    public void listScheduledMessages(final Context context, final ListScheduledMessages listScheduledMessages) {
        if (shutdown) {
            return;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ManagerHub.getInstance().getLogManager().listScheduledMessages(context, listScheduledMessages);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "ListScheduledMessages Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "ListScheduledMessages Task Exception", e);
                }
            }
        });
    }

    /**
     * Adds a scheduled message through the log manager. It runs on the immediate executor, unlike
     * the listing call, and is silently skipped when offline.
     */
    public void addScheduledMessage(final Context context, final AddScheduledMessage addScheduledMessage) {
        if (shutdown) {
            return;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ManagerHub.getInstance().getLogManager().addScheduledMessage(context, addScheduledMessage);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "addScheduledMessage Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "addScheduledMessage Task Exception", e);
                }
            }
        });
    }

    /**
     * Removes members through ServiceEventReporter.getInstance().removeMembers. There is no
     * network check, and interruption and server failures share one catch.
     */
    public void removeContact(final Context context, final RemoveMembersRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ServiceEventReporter sessionEventReporter = ServiceEventReporter.getInstance();
                    sessionEventReporter.removeMembers(context, request);
                } catch (Exception taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Remove Contact Exception", taskException);
                }
            }
        });
    }

    /**
     * Queues ServiceEventReporter.addStandardContact after the shutdown and network checks.
     * addStandardContactSynchronously makes the same call on the caller's thread.
     */
    public SyncResult addStandardContact(final Context context, final ContactSyncRequest request) {
        if (shutdown) {
            return SyncResult.SHUTDOWN;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return SyncResult.NO_INTERNET_CONNECTION;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ServiceEventReporter sessionEventReporter = ServiceEventReporter.getInstance();
                    sessionEventReporter.addStandardContact(context, request);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "AddStandardContact Exception", e);
                }
            }
        });
        return SyncResult.SUCCESS;
    }

    /**
     * Queues RemoveGroupRequest to the message manager. There is no network check, so the request
     * is queued while offline and left to the manager.
     */
    public void removeGroup(final Context context, final RemoveGroupRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ManagerHub.getInstance().getMessageManager().removeGroup(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Remove Group Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Remove Group Task Exception", e);
                }
            }
        });
    }

    /**
     * Runs addStandardContact on the calling worker thread. A main app that is not ready returns
     * SHUTDOWN, the same value as a real shutdown, so callers cannot tell the two apart. An
     * exception from addStandardContact is not caught here and reaches the caller.
     */
    @WorkerThread
    public SyncResult addStandardContactSynchronously(final Context context, final ContactSyncRequest request) {
        if (shutdown) {
            return SyncResult.SHUTDOWN;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return SyncResult.NO_INTERNET_CONNECTION;
        }
        if (!MainAppManager.isMainAppReady()) {
            return SyncResult.SHUTDOWN;
        }
        ServiceEventReporter sessionEventReporter = ServiceEventReporter.getInstance();
        sessionEventReporter.addStandardContact(context, request);
        return SyncResult.SUCCESS;
    }

    /**
     * Queues removal of members from a group through MessageManager.removeGroupContact on the
     * immediate executor, without a network check.
     */
    public void removeGroupContact(final Context context, final RemoveMembersFromGroupRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ManagerHub.getInstance().getMessageManager().removeGroupContact(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Remove Group Contact Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Remove Group Contact Task Exception", e);
                }
            }
        });
    }

    /**
     * Queues ServiceEventReporter.addStandardContactPhone, returning NO_INTERNET_CONNECTION when
     * offline and SUCCESS once queued.
     */
    public SyncResult addStandardContactPhone(final Context context, final AddStandardContactPhoneRequest request) {
        if (shutdown) {
            return SyncResult.SHUTDOWN;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return SyncResult.NO_INTERNET_CONNECTION;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ServiceEventReporter sessionEventReporter = ServiceEventReporter.getInstance();
                    sessionEventReporter.addStandardContactPhone(context, request);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "addStandardContactPhone Exception", e);
                }
            }
        });
        return SyncResult.SUCCESS;
    }

    /**
     * Queues removal of a standard contact through ServiceEventReporter.getInstance(). Every
     * exception, including interruption, goes to a single catch.
     */
    public void removeStandardContact(final Context context, final RemoveStandardContactRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ServiceEventReporter sessionEventReporter = ServiceEventReporter.getInstance();
                    sessionEventReporter.removeStandardContact(context, request);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "removeStandardContact Exception", e);
                }
            }
        });
    }

    /**
     * Despite the name, this returns the ApiResponse of SecureLineApi.completeDeviceAction for the
     * given request, on the caller's thread and with no checks.
     */
    @WorkerThread
    public ApiResponse getDeviceInfo(CompleteDeviceActionRequest completeDeviceActionRequest) {
        SecureLineApi secureLineApi = SecureLineApi.getInstance();
        return secureLineApi.completeDeviceAction(completeDeviceActionRequest);
    }

    /**
     * Queues the file upload on the session executor rather than the immediate one, through the
     * data manager's sendFile. SUCCESS here means queued, not uploaded.
     */
    public SyncResult sendFile(final Context context, final SendFileRequest request) {
        if (shutdown) {
            return SyncResult.SHUTDOWN;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return SyncResult.NO_INTERNET_CONNECTION;
        }
        SessionExecutors.getInstance().executeInSession(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ManagerHub.getInstance().getDataManager().sendFile(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Send File Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Send File Task Exception", e);
                }
            }
        });
        return SyncResult.SUCCESS;
    }

    /**
     * Creates a conversation through the device manager's createConversation. Errors are logged
     * under LogSection.Message, and SUCCESS is returned as soon as the task is queued.
     */
    public SyncResult startConversation(final Context context, final CreateConversationRequest startConversationRequest) {
        if (shutdown) {
            return SyncResult.SHUTDOWN;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return SyncResult.NO_INTERNET_CONNECTION;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ExtendedEventReporter extendedEventReporter = ManagerHub.getInstance().getDeviceManager();
                    extendedEventReporter.createConversation(context, startConversationRequest);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "Start Conversation Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "Start Conversation Task Exception", e);
                }
            }
        });
        return SyncResult.SUCCESS;
    }

    /**
     * Unlike the other methods, an offline state does not stop the send. The task is queued either
     * way, and the result tells the caller which path it will take.
     */
    public SyncResult sendMessage(final Context context, final SendMessageRequest sendMessageRequest) {
        if (shutdown) {
            return SyncResult.SHUTDOWN;
        }
        // inClient is true when ServerConnector reports its connection disabled. Example: with the
        // network down and the connection enabled, inClient is false and sendRequest is false. The
        // task then calls sendMessageNoNetwork, and the caller gets NO_INTERNET_CONNECTION. With
        // the connection disabled, sendRequest is true even while offline.
        boolean inClient = (ServerConnector.isConnectionEnabled()) ? false : true;
        boolean sendRequest = NetworkUtil.isNetworkAvailable(context) || inClient;
        // The flag becomes SendMessageTask.queued. True selects sendMessage; false selects
        // sendMessageNoNetwork.
        final SendMessageTask task = new SendMessageTask(sendMessageRequest, sendRequest);
        // executeAndRecord is used only here. The task's finally block removes the pending item
        // keyed by its tracking id once the task ends.
        SessionExecutors.getInstance().executeAndRecord(task);
        return (sendRequest) ? SyncResult.SUCCESS : SyncResult.NO_INTERNET_CONNECTION;
    }

    /**
     * Calls deleteConversation on the device manager with a DeleteConversationRequest. It reuses
     * the "Delete Conversation" log text of deleteConversation above, which actually leaves the
     * conversation.
     */
    public void clearConversation(final Context context, final DeleteConversationRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ExtendedEventReporter extendedEventReporter = ManagerHub.getInstance().getDeviceManager();
                    extendedEventReporter.deleteConversation(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "Delete Conversation Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "Delete Conversation Task Exception", e);
                }
            }
        });
    }

    /**
     * Pages back through a member's message history with a descending ListMessagesRequest. The
     * caller's uiLimit becomes the page index, extraLimit the page size, and maxLimit the
     * SyncState limit. A uiLimit of 0 ends the task after the begin event is dispatched and before
     * any fetch.
     */
    public void syncHistoryMessageList(final Context context, final long memberId, final int uiLimit, final int maxLimit, final int extraLimit) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    // The begin event goes out before the sleep and before the uiLimit check, so
                    // listeners see EVENT_SYNC_HISTORY_BEGIN even when uiLimit is 0 and nothing is
                    // fetched.
                    EventBus.getInstance().dispatchEvent("EVENT_SYNC_HISTORY_BEGIN", null);
                    Thread.sleep(10);
                    if (uiLimit == 0) {
                        return;
                    }
                    PolicyApi policyApi = ManagerHub.getInstance().getPolicyManager();
                    ListMessagesRequest listMessagesRequest = new ListMessagesRequest();
                    MessageEventListener eventListener = new MessageEventListener();
                    // SyncState is an inner class of MessageEventListener, so it needs a listener
                    // instance to be created. It rides on the request as its payload, and
                    // fetchMessageList reports progress back through its hasMore and reachedEnd
                    // fields.
                    MessageEventListener.SyncState syncState = eventListener.new SyncState();
                    syncState.notify = true;
                    syncState.refresh = true;
                    syncState.limit = maxLimit;
                    listMessagesRequest.setMemberId(memberId);
                    listMessagesRequest.setPageIndex(uiLimit);
                    listMessagesRequest.setPayload(syncState);
                    listMessagesRequest.setSortOrder(ListMessagesRequest.MessageSortOrder.Descending);
                    listMessagesRequest.setPageSize(extraLimit);
                    Logger.logDebug(logTag, LogSection.Sync, "syncHistoryMessageList: memberId = " + memberId);
                    // This second shutdown check sits right before the loop, so a shutdown during
                    // setup stops the task before the first fetch.
                    if (shutdown) {
                        return;
                    }
                    boolean exitLoop = false;
                    // The loop repeats while a fetch leaves hasMore true and reachedEnd false.
                    // Resetting hasMore after each pass means a fetch that does not set it again
                    // ends the loop. The request itself is passed unchanged on each pass, so only
                    // what the fetch changes on it or on syncState differs between passes.
                    while (!exitLoop) {
                        policyApi.fetchMessageList(context, listMessagesRequest);
                        exitLoop = !syncState.hasMore || syncState.reachedEnd;
                        syncState.hasMore = false;
                    }
                    Logger.logDebug(logTag, LogSection.Sync, "syncHistoryMessageList: Complete memberId = " + memberId);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Sync, "syncHistoryMessageList: Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Sync, "syncHistoryMessageList: Task Exception", e);
                }
            }
        });
    }

    /**
     * Queues a presence status change to ConversationApi.changePresenceStatus. The network check
     * comes before queueing, so an offline call returns NO_INTERNET_CONNECTION and queues nothing.
     */
    public SyncResult changePresenceStatus(final Context context, final ChangePresenceStatusRequest request) {
        if (shutdown) {
            return SyncResult.SHUTDOWN;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return SyncResult.NO_INTERNET_CONNECTION;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ConversationApi conversationApi = ManagerHub.getInstance().getConversationManager();
                    conversationApi.changePresenceStatus(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Change Presence Status Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Change Presence Status Task Exception", e);
                }
            }
        });
        return SyncResult.SUCCESS;
    }

    /**
     * Queues the message deletion on the policy manager. This task skips the 10 ms pause and logs
     * failures under LogSection.Message.
     */
    public SyncResult deleteMessage(final Context context, final DeleteMessageRequest request) {
        if (shutdown) {
            return SyncResult.SHUTDOWN;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return SyncResult.NO_INTERNET_CONNECTION;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    PolicyApi policyApi = ManagerHub.getInstance().getPolicyManager();
                    policyApi.deleteMessage(context, request);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "Delete Message Task Exception", e);
                }
            }
        });
        return SyncResult.SUCCESS;
    }

    /**
     * Fetches a member's messages that changed since the time LastUpdateTracker recorded for the
     * ListMessages module. It requests descending pages of 32 starting at index 1, and a SyncState
     * limit of 0, with no history depth.
     */
    public void syncMessageList(final Context context, final long memberId) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    MessageEventListener eventListener = new MessageEventListener();
                    MessageEventListener.SyncState syncState = eventListener.new SyncState();
                    syncState.notify = true;
                    syncState.limit = 0;
                    ListMessagesRequest listMessagesRequest = new ListMessagesRequest();
                    listMessagesRequest.setMemberId(memberId);
                    // A null or stale value here is passed on as is. What it selects on the server
                    // is up to fetchMessageList.
                    String fromLastUpdate = LastUpdateTracker.getInstance().getLastUpdateTime(memberId, LastUpdateTracker.ModuleName.ListMessages);
                    listMessagesRequest.setFromLastUpdate(fromLastUpdate);
                    listMessagesRequest.setSortOrder(ListMessagesRequest.MessageSortOrder.Descending);
                    listMessagesRequest.setPageSize(32);
                    listMessagesRequest.setPageIndex(1);
                    listMessagesRequest.setPayload(syncState);
                    Logger.logDebug(logTag, LogSection.Sync, "syncMessageList: Begin Sync memberId = " + memberId);
                    PolicyApi policyApi = ManagerHub.getInstance().getPolicyManager();
                    boolean exitLoop = false;
                    // This uses the same hasMore/reachedEnd loop as syncHistoryMessageList. One
                    // pass happens when the first fetch reports no more pages.
                    while (!exitLoop) {
                        policyApi.fetchMessageList(context, listMessagesRequest);
                        exitLoop = !syncState.hasMore || syncState.reachedEnd;
                        syncState.hasMore = false;
                    }
                    Logger.logDebug(logTag, LogSection.Sync, "syncMessageList: End Sync memberId = " + memberId);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Sync, "syncMessageList: Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Sync, "syncMessageList: Task Exception", e);
                }
            }
        });
    }

    /**
     * Builds a DeleteMemberDisclaimerTextRequest from the member id inside the task and hands it
     * to the conversation manager. The caller supplies only the id.
     */
    public void deleteMemberDisclaimerText(final Context context, final long memberId) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ConversationApi conversationApi = ManagerHub.getInstance().getConversationManager();
                    conversationApi.deleteMemberDisclaimerText(context, new DeleteMemberDisclaimerTextRequest(memberId));
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Delete Member Disclaimer Text Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Delete Member Disclaimer Text Exception", e);
                }
            }
        });
    }

    /**
     * Deletes a scheduled message through the log manager on the immediate executor. The call is
     * skipped with no signal when offline or stopped.
     */
    public void deleteScheduledMessage(final Context context, final DeleteScheduledMessage deleteScheduledMessage) {
        if (shutdown) {
            return;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ManagerHub.getInstance().getLogManager().deleteScheduledMessage(context, deleteScheduledMessage);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "deleteScheduledMessage Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "deleteScheduledMessage Task Exception", e);
                }
            }
        });
    }

    /**
     * Queues an admin update for a conversation through the device manager. The lambda catches
     * only Exception, so interruption and server errors share one log message.
     */
    public SyncResult updateConversationAdmins(final Context context, final UpdateConversationAdminsRequest request) {
        if (shutdown) {
            return SyncResult.SHUTDOWN;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return SyncResult.NO_INTERNET_CONNECTION;
        }
        SessionExecutors.getInstance().executeImmediate(() -> {
            if (shutdown) {
                return;
            }
            if (!MainAppManager.isMainAppReady()) {
                return;
            }
            try {
                Thread.sleep(10);
                ExtendedEventReporter extendedEventReporter = ManagerHub.getInstance().getDeviceManager();
                extendedEventReporter.updateConversationAdmins(context, request);
            } catch (Exception e) {
                Logger.logErrorWithException(logTag, LogSection.Message, "Update Conversation Admins Task Exception", e);
            }
        });
        return SyncResult.SUCCESS;
    }

    /**
     * Deletes the member's own avatar through ConversationApi.deleteMemberAvatar, with no network
     * check, and logs any failure under LogSection.Network.
     */
    public void deleteProfileAvatar(final Context context, final DeleteMemberAvatarRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ConversationApi conversationApi = ManagerHub.getInstance().getConversationManager();
                    conversationApi.deleteMemberAvatar(context, request);
                } catch (Exception taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Delete Profile Avatar Exception", taskException);
                }
            }
        });
    }

    /**
     * Deletes a standard contact's avatar through the session manager obtained from ManagerHub,
     * queued on the immediate executor.
     */
    public void deleteStandardContactAvatar(final Context context, final DeleteStandardContactAvatarRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ServiceEventReporter sessionEventReporter = ManagerHub.getInstance().getSessionManager();
                    sessionEventReporter.deleteStandardContactAvatar(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Delete Standard Contact Avatar Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Delete Standard Contact Avatar Task Exception", e);
                }
            }
        });
    }

    /**
     * Sends a participants update through the device manager's updateParticipants. It returns
     * SUCCESS once queued or an early SyncResult when stopped or offline.
     */
    public SyncResult updateConversationContacts(final Context context, final UpdateParticipantsRequest request) {
        if (shutdown) {
            return SyncResult.SHUTDOWN;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return SyncResult.NO_INTERNET_CONNECTION;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ExtendedEventReporter extendedEventReporter = ManagerHub.getInstance().getDeviceManager();
                    extendedEventReporter.updateParticipants(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "Update Conversation Contacts Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "Update Conversation Contacts Task Exception", e);
                }
            }
        });
        return SyncResult.SUCCESS;
    }

    /**
     * Walks the member's contact list from ContactManager and requests an avatar for each contact
     * that has a thumbnail. Each request is made in turn on the avatar executor, and the task
     * stops partway if shutdown or unreadiness appears between contacts.
     */
    @Deprecated
    public void syncAllContactsAvatars(final Context context, final long memberId) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeAvatar(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    // An empty list skips the loop and still logs that all avatars were received.
                    ArrayList<ContactBean> contacts = ContactManager.getInstance().getContactList(memberId, true, false);
                    for (int i = 0; i < contacts.size(); i++) {
                        if (shutdown) {
                            return;
                        }
                        if (!MainAppManager.isMainAppReady()) {
                            return;
                        }
                        ContactBean contactBean = contacts.get(i);
                        String thumbnail = contactBean.getThumbnail();
                        // Secure contacts are looked up by member id and others by standard id. A
                        // contact with isSecure false and standard id 42 therefore sends account
                        // id 42 and active false.
                        long contactId = (contactBean.isSecure()) ? contactBean.getMemberId() : contactBean.getStandardId();
                        // Contacts with a null or empty thumbnail are skipped, so no request goes
                        // out for contacts without an avatar.
                        if ((thumbnail != null) && (thumbnail.length() > 0)) {
                            Logger.logDebug(logTag, LogSection.Network, "Getting Contact Avatar: Contact Member Id = " + contactBean.getMemberId() + ", Thumbnail: " + maskThumbnail(thumbnail));
                            ServiceEventReporter sessionEventReporter = ManagerHub.getInstance().getSessionManager();
                            // A fresh AccountRequest is built for each contact, with the owning
                            // member id, the chosen contact id, the thumbnail as its name, and the
                            // secure flag as active.
                            AccountRequest accountRequest = new AccountRequest();
                            accountRequest.setMemberId(memberId);
                            accountRequest.setAccountId(contactId);
                            accountRequest.setName(thumbnail);
                            accountRequest.setActive(contactBean.isSecure());
                            sessionEventReporter.getContactAvatar(context, accountRequest);
                        }
                    }
                    Logger.logDebug(logTag, LogSection.Network, "All contacts avatars received Current Member Id = " + memberId);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "CTGetAllContactsAvatar: ServerTask Exception: ", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "CTGetAllContactsAvatar: ServerTask Exception: ", e);
                }
            }
        });
    }

    /**
     * Sends a device pong through SecureLineApi on the immediate executor, but only when the
     * dispatcher is running and the main app is ready.
     */
    public void devicePong(final Context context, final DevicePongRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    SecureLineApi secureLineApi = SecureLineApi.getInstance();
                    secureLineApi.sendDevicePong(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Device Pong Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Device Pong Exception", e);
                }
            }
        });
    }

    /**
     * Despite the name, the task sends UpdateConversationDetailsRequest to the device manager's
     * updateConversationDetails. Errors are logged with the same text as startConversation.
     */
    public void startConversationDirect(final Context context, final UpdateConversationDetailsRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ExtendedEventReporter extendedEventReporter = ManagerHub.getInstance().getDeviceManager();
                    extendedEventReporter.updateConversationDetails(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "Start Conversation Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "Start Conversation Task Exception", e);
                }
            }
        });
    }

    /**
     * Passes a GetMyProfileAliasRequest to ConversationApi.getAutomaticReplies on the immediate
     * executor. Failures are only logged.
     */
    public void getAutomaticReplies(final Context context, final GetMyProfileAliasRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ConversationApi conversationApi = ManagerHub.getInstance().getConversationManager();
                    conversationApi.getAutomaticReplies(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Get Automatic Replies Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Get Automatic Replies Exception", e);
                }
            }
        });
    }

    /**
     * Disables a scheduled message through the log manager. When offline or stopped it returns
     * before queueing, and the caller gets no signal.
     */
    public void disableScheduledMessage(final Context context, final DisableScheduledMessage disableScheduledMessage) {
        if (shutdown) {
            return;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ManagerHub.getInstance().getLogManager().disableScheduledMessage(context, disableScheduledMessage);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "disableScheduledMessage Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "disableScheduledMessage Task Exception", e);
                }
            }
        });
    }

    /**
     * Sends conversation status changes to the device manager. The single catch covers
     * interruption too, and logs under LogSection.Message.
     */
    public void updateConversationsStatus(final Context context, final UpdateConversationStatusRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ExtendedEventReporter extendedEventReporter = ManagerHub.getInstance().getDeviceManager();
                    extendedEventReporter.updateConversationStatus(context, request);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "Update conversations status: ", e);
                }
            }
        });
    }

    /**
     * Requests back-office configuration from the auth manager on the immediate executor, with no
     * 10 ms pause and no network check.
     */
    public void getBoConfiguration(final Context context, final BackOfficeConfiguration request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(() -> {
            if (shutdown) {
                return;
            }
            if (!MainAppManager.isMainAppReady()) {
                return;
            }
            try {
                ManagerHub.getInstance().getAuthManager().getBoConfiguration(context, request);
            } catch (Exception e) {
                Logger.logErrorWithException(logTag, LogSection.Network, "Get BO Configuration Exception", e);
            }
        });
    }

    /**
     * Despite the name, the task calls the log manager's enableScheduledMessage with the
     * EnableScheduledMessage argument. getScheduledMessageDetailsById performs the details lookup.
     */
    public void getScheduledMessageDetails(final Context context, final EnableScheduledMessage enableScheduledMessage) {
        if (shutdown) {
            return;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ManagerHub.getInstance().getLogManager().enableScheduledMessage(context, enableScheduledMessage);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "getScheduledMessageDetails Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "getScheduledMessageDetails Task Exception", e);
                }
            }
        });
    }

    /**
     * Passes the GroupUpdateRequest to MessageManager.updateGroup. It logs under the same "Update
     * conversations status" text as updateConversationsStatus, so the two share a log message.
     */
    public void updateConversationsStatusBatch(final Context context, final GroupUpdateRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ManagerHub.getInstance().getMessageManager().updateGroup(context, request);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Update conversations status: ", e);
                }
            }
        });
    }

    /**
     * Fetches one contact avatar on the avatar executor, which is the same queue
     * syncAllContactsAvatars, submitTask and the logo methods use. The debug line masks the
     * thumbnail stored in the request's name.
     */
    public void getContactAvatar(final Context context, final AccountRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeAvatar(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    Logger.logDebug(logTag, LogSection.Network, "Getting Contact Avatar: " +
                            "Current Member Id = " + request.getMemberId() + ", " +
                            "Contact Member Id = " + request.getAccountId() +
                            " Thumbnail: " + maskThumbnail(request.getName()));
                    ServiceEventReporter sessionEventReporter = ManagerHub.getInstance().getSessionManager();
                    sessionEventReporter.getContactAvatar(context, request);
                } catch (InterruptedException exception) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "CTGetContactAvatar: ServerTask Exception: ", exception);
                } catch (Exception exception) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "CTGetContactAvatar:ServerTask Exception: ", exception);
                }
            }
        });
    }

    /**
     * Puts a caller-built Runnable on the session executor. Only shutdown is checked, so the task
     * itself must deal with readiness and with its own errors.
     */
    public void submitNetworkTask(Runnable task) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(task);
    }

    /**
     * Marks a message as opened. When the local repository has not recorded the message as
     * delivered, it first sends a delivered update and lets that result decide whether the open
     * update follows.
     */
    @UiThread
    public void updateMessageStatus(final Context context, final UpdateIpMessageStatusRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(() -> {
            if (shutdown) {
                return;
            }
            if (!MainAppManager.isMainAppReady()) {
                return;
            }
            try {
                // A null result, meaning the status is unknown locally, is treated the same as
                // false, so both trigger the delivered-first path.
                Boolean markAsRead = MessageRepository.getInstance().getMessageStatus(request.getMemberId(), request.getConversationId(), request.getLastMessageId());
                final boolean isValid;
                if (markAsRead == null || !markAsRead) {
                    Logger.debug(logTag, "UpdateIpMessageStatus: " + "Attempt to READ not yet DELIVERED message(" + request.getLastMessageId() + ") - (BO RECIPIENTS_RECEIPT value is FALSE AND our local flag is FALSE).");
                    // mark message as DELIVERED on BO
                    UpdateIpMessageStatusRequest statusRequest = new UpdateIpMessageStatusRequest(request);
                    // Example: the local status is null. The first call goes out with markAsOpen
                    // false. If it returns true, the open update below is sent. If it returns
                    // false, only the debug line is logged and the message is not marked open.
                    statusRequest.setMarkAsOpen(false);
                    PolicyApi policyApi = ManagerHub.getInstance().getPolicyManager();
                    isValid = policyApi.updateMessageStatus(context, statusRequest);
                } else {
                    // With the message already recorded locally, the delivered call is skipped and
                    // the open update is sent on its own.
                    isValid = true;
                }
                // This sets the flag on the caller's own request object, so after the task runs
                // that object carries markAsOpen true.
                request.setMarkAsOpen(true);
                if (isValid) {
                    PolicyApi policyApi = ManagerHub.getInstance().getPolicyManager();
                    policyApi.updateMessageStatus(context, request);
                } else {
                    Logger.debug(logTag, "UpdateIpMessageStatus: message(" + request.getLastMessageId() + ") wasn't updated as READ. Because prepended UpdateIpMessageStatus-RECEIVED API call was failed.");
                }
            } catch (Exception taskException) {
                Logger.logErrorWithException(logTag, LogSection.Message, "updateMessageStatus Task Exception", taskException);
            }
        });
    }

    /**
     * Builds a details request with toMemberId as the current member id and fromMemberId as the
     * target member id.
     */
    public void refreshContactInfo(final Context context, final long toMemberId, final long fromMemberId) {
        // Runs a MemberDetailsRequest through the session manager's getContactDetails on the
        // session executor. The request object is built inside the task after the 10 ms pause.
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    MemberDetailsRequest request = new MemberDetailsRequest();
                    request.setMemberId(toMemberId);
                    request.setTargetMemberId(fromMemberId);
                    ServiceEventReporter sessionEventReporter = ManagerHub.getInstance().getSessionManager();
                    sessionEventReporter.getContactDetails(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Refresh Contact profile Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Refresh Contact profile Exception", e);
                }
            }
        });
    }

    /**
     * Puts a caller-built Runnable on the avatar executor. Only shutdown is checked, so readiness
     * and error handling are left to the task.
     */
    public void submitTask(Runnable task) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeAvatar(task);
    }

    /**
     * Sends the status update on the caller's worker thread with markAsOpen forced to false, which
     * changes the caller's request object. This path checks readiness but not shutdown, and never
     * marks the message as opened.
     */
    @WorkerThread
    public void updateMessageStatusSynchronously(Context context, UpdateIpMessageStatusRequest request) {
        if (!MainAppManager.isMainAppReady()) {
            return;
        }

        try {
            request.setMarkAsOpen(false);
            PolicyApi policyApi = ManagerHub.getInstance().getPolicyManager();
            policyApi.updateMessageStatus(context, request);
        } catch (Exception e) {
            Logger.logErrorWithException(logTag, LogSection.Network, "updateMessageStatusSynchronously " +
                    "Task Exception", e);
        }
    }

    /**
     * Queues a contact profile request to the session manager's getContactProfile on the session
     * executor. Failures are logged with the same text as refreshContactInfo.
     */
    public void refreshContactProfile(final Context context, final GetContactProfileRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ServiceEventReporter sessionEventReporter = ManagerHub.getInstance().getSessionManager();
                    sessionEventReporter.getContactProfile(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Refresh Contact profile Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Refresh Contact profile Exception", e);
                }
            }
        });
    }

    /**
     * Puts a caller-built Runnable on the immediate executor. Only shutdown is checked, so
     * readiness and error handling are left to the task.
     */
    public void submitForegroundTask(Runnable task) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(task);
    }

    /**
     * Sends the push token update through SecureLineApi on the session executor, not the immediate
     * one, after the usual shutdown and readiness checks.
     */
    public void updatePushToken(final Context context, final UpdatePushTokenRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    SecureLineApi secureLineApi = SecureLineApi.getInstance();
                    secureLineApi.updatePushToken(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Update Push Token Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Update Push Token Exception", e);
                }
            }
        });
    }

    /**
     * Queues a standard contact profile request to the session manager. Unlike its neighbours, its
     * failures are logged through Logger.errorWithException, without a LogSection.
     */
    @UiThread
    public void refreshContactStandardProfile(final Context context, final GetStandardContactProfileRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ServiceEventReporter sessionEventReporter = ManagerHub.getInstance().getSessionManager();
                    sessionEventReporter.getStandardContactProfile(context, request);
                } catch (InterruptedException taskException) {
                    Logger.errorWithException(logTag, "Refresh Contact profile Exception", taskException);
                } catch (Exception e) {
                    Logger.errorWithException(logTag, "Refresh Contact profile Exception", e);
                }
            }
        });
    }

    /**
     * Reads the member's conversations from ConversationManager and requests details for each in
     * turn. One GetConversationDetailsRequest object is reused, and its member and conversation
     * ids are overwritten before each call.
     */
    public void getConversationDetails(final Context context, final long memberId) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ArrayList<Conversation> conversationList = ConversationManager.getInstance().getMemberStates(memberId);
                    ExtendedEventReporter extendedEventReporter = ManagerHub.getInstance().getDeviceManager();
                    GetConversationDetailsRequest request = new GetConversationDetailsRequest();
                    Logger.logDebug(logTag, LogSection.Message, "getConversationDetails2: " + "Syncing memberId = " + memberId + " Number of Conversations = " + conversationList.size());
                    for (Conversation ci : conversationList) {
                        Logger.logDebug(logTag, LogSection.Message, "getConversationDetails2: " + "Syncing memberId= " + memberId + " conversationId = " + ci.getConversationId());
                        // Shutdown is rechecked before each conversation, so a long list stops
                        // partway once the flag is set. Readiness is not rechecked inside the
                        // loop.
                        if (shutdown) {
                            return;
                        }
                        request.setMemberId(memberId);
                        request.setConversationId(ci.getConversationId());
                        extendedEventReporter.getConversationDetails(context, request);
                    }
                    Logger.logDebug(logTag, LogSection.Message, "getConversationDetails2: Complete Member Id = " + memberId);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "getConversationDetails2n", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "getConversationDetails2", e);
                }
            }
        });
    }

    /**
     * Updates a scheduled message through the log manager on the immediate executor. It is skipped
     * with no signal when offline or stopped.
     */
    public void updateScheduledMessage(final Context context, final UpdateScheduledMessage updateScheduledMessage) {
        if (shutdown) {
            return;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ManagerHub.getInstance().getLogManager().updateScheduledMessage(context, updateScheduledMessage);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "updateScheduledMessage Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "updateScheduledMessage Task Exception", e);
                }
            }
        });
    }

    /**
     * Runs the standard contact profile request on the calling worker thread. It checks readiness
     * but not shutdown, and errors are logged rather than thrown.
     */
    @WorkerThread
    public void refreshContactStandardProfileSynchronously(Context context, final GetStandardContactProfileRequest request) {
        if (!MainAppManager.isMainAppReady()) {
            return;
        }

        try {
            ServiceEventReporter sessionEventReporter = ManagerHub.getInstance().getSessionManager();
            sessionEventReporter.getStandardContactProfile(context, request);
        } catch (Exception e) {
            Logger.logErrorWithException(logTag, LogSection.Network, "CTGetContactStandardProfileSynchronously " +
                    "Task Exception", e);
        }
    }

    /**
     * Lists conversations through the device manager on the session executor, with begin and end
     * debug lines keyed by the request's member id.
     */
    public void getConversationList(final Context context, final ListConversationsRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    Logger.logDebug(logTag, LogSection.Message, "getConversationList: Begin memberId = " + request.getMemberId());
                    ExtendedEventReporter extendedEventReporter = ManagerHub.getInstance().getDeviceManager();
                    extendedEventReporter.listConversations(context, request);
                    Logger.logDebug(logTag, LogSection.Message, "getConversationList: End memberId = " + request.getMemberId());
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "Get Conversation List Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "Get Conversation List Exception", e);
                }
            }
        });
    }

    /**
     * Updates a standard contact's avatar through the session manager on the immediate executor.
     * There is no network check.
     */
    public void updateStandardContactAvatar(final Context context, final UpdateStandardContactAvatarRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ServiceEventReporter sessionEventReporter = ManagerHub.getInstance().getSessionManager();
                    sessionEventReporter.updateStandardContactAvatar(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Update Standard Contact Avatar Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Update Standard Contact Avatar Task Exception", e);
                }
            }
        });
    }

    /**
     * Returns the data manager's attachment info on the caller's thread. It returns null when
     * stopped or when the main app is not ready, and callers must handle that null. Exceptions
     * from getAttachmentInfo are not caught here.
     */
    public Thumbnail getAttachmentInfo(final Context context, final GetFileRequest request) {
        if (shutdown) {
            return null;
        }
        if (!MainAppManager.isMainAppReady()) {
            return null;
        }
        return ManagerHub.getInstance().getDataManager().getAttachmentInfo(context, request);
    }

    /**
     * Lists groups through the message manager on the session executor, with no 10 ms pause.
     * getListGroupsSynchronously performs the same call on the calling thread.
     */
    @UiThread
    public void getListGroups(final Context context, final ListGroupsRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(() -> {
            if (shutdown) {
                return;
            }
            if (!MainAppManager.isMainAppReady()) {
                return;
            }
            try {
                ManagerHub.getInstance().getMessageManager().getListGroups(context, request);
            } catch (Exception e) {
                Logger.logErrorWithException(logTag, LogSection.Network, "Get List Groups Task Exception", e);
            }
        });
    }

    /**
     * Queues a standard contact profile update through ServiceEventReporter.getInstance(). It
     * returns an early SyncResult when stopped or offline, and SUCCESS once queued.
     */
    public SyncResult updateStandardContactProfile(final Context context, final UpdateStandardContactProfileRequest request) {
        if (shutdown) {
            return SyncResult.SHUTDOWN;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return SyncResult.NO_INTERNET_CONNECTION;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ServiceEventReporter sessionEventReporter = ServiceEventReporter.getInstance();
                    sessionEventReporter.updateStandardContactProfile(context, request);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "updateStandardContactProfile Exception", e);
                }
            }
        });
        return SyncResult.SUCCESS;
    }

    /**
     * Requests file details from the data manager on the session executor. Errors are logged under
     * LogSection.Message.
     */
    public void getFileDetails(final Context context, final GetFileDetailsRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ManagerHub.getInstance().getDataManager().getFileDetails(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "Get File Details Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "Get File Details Task Exception", e);
                }
            }
        });
    }

    /**
     * Lists groups on the calling worker thread, skipping the shutdown check. Failures are logged
     * and not thrown.
     */
    @WorkerThread
    public void getListGroupsSynchronously(final Context context, ListGroupsRequest request) {
        if (!MainAppManager.isMainAppReady()) {
            return;
        }
        try {
            ManagerHub.getInstance().getMessageManager().getListGroups(context, request);
        } catch (Exception e) {
            Logger.logErrorWithException(logTag, LogSection.Network, "Get List Groups Synchronously Task Exception", e);
        }
    }

    /**
     * Returns null when stopped, when the main app is not ready, or when
     * NetworkUtil.isConnectionAllowed refuses. These three cases cannot be told apart from the
     * result. An IOException from getBytes reaches the caller, since it is not caught.
     */
    @Nullable
    public ByteArrayOutputStream downloadFileBytes(final Context context, final GetFileRequest request) throws IOException {
        if ( shutdown) {
            return null;
        }

        if (!MainAppManager.isMainAppReady()) {
            return null;
        }

        // This uses isConnectionAllowed, not the isNetworkAvailable check the queued methods use.
        if (!NetworkUtil.isConnectionAllowed(context)) {
            return null;
        }

        return ManagerHub.getInstance().getDataManager().getBytes(context, request);
    }

    /**
     * Lists the files of a conversation through the data manager on the session executor.
     */
    public void getFilesForConversation(final Context context, final ListFilesRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ManagerHub.getInstance().getDataManager().getFilesForConversation(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "Get List Files for Conversation Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "Get List Files for Conversation Task Exception", e);
                }
            }
        });
    }

    /**
     * Requests MBN details from the feedback manager on the session executor, returning quietly
     * when stopped or offline.
     */
    @UiThread
    public void getMbnDetails(final Context context, final MbnDetailsRequest request) {
        if (shutdown) {
            return;
        }

        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return;
        }

        SessionExecutors.getInstance().executeInSession(() -> {
            if (shutdown) {
                return;
            }
            if (!MainAppManager.isMainAppReady()) {
                return;
            }
            try {
                ManagerHub.getInstance().getFeedbackManager().getMbnDetails(context, request);
            } catch (Exception e) {
                Logger.logErrorWithException(logTag, LogSection.Network, "getMbnDetails Task Exception", e);
            }
        });
    }

    /**
     * Refreshes all groups through MessageManager.refreshAllGroups on the session executor. There
     * is no network check.
     */
    public void refreshAllGroups(final Context context, final ListGroupsRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ManagerHub.getInstance().getMessageManager().refreshAllGroups(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Refresh All Group Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Refresh All Group Exception", e);
                }
            }
        });
    }

    /**
     * Requests MBN details on the calling worker thread. It checks readiness only, with no
     * shutdown or network check.
     */
    @WorkerThread
    public void getMbnDetailsSynchronously(Context context, MbnDetailsRequest request) {
        if (!MainAppManager.isMainAppReady()) {
            return;
        }
        try {
            ManagerHub.getInstance().getFeedbackManager().getMbnDetails(context, request);
        } catch (Exception e) {
            Logger.logErrorWithException(logTag, LogSection.Network, "getMbnDetailsSynchronously Task Exception", e);
        }
    }

    /**
     * Lists group members through the message manager on the session executor. The task has no 10
     * ms pause.
     */
    @UiThread
    public void getGroupMembers(final Context context, final ListMembersRequest2 request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(() -> {
            if (shutdown) {
                return;
            }
            if (!MainAppManager.isMainAppReady()) {
                return;
            }
            try {
                ManagerHub.getInstance().getMessageManager().getGroupMembers(context, request);
            } catch (Exception e) {
                Logger.logErrorWithException(logTag, LogSection.Network, "Get Group Members Exception", e);
            }
        });
    }

    /**
     * Queues ServiceEventReporter.listMembers with the ListMembersRequest. Its log message matches
     * getAllContactsFromServer, so failures of the two share one text.
     */
    public SyncResult getContactsFromServer(final Context context, final ListMembersRequest request) {
        if (shutdown) {
            return SyncResult.SHUTDOWN;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return SyncResult.NO_INTERNET_CONNECTION;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ServiceEventReporter sessionEventReporter = ServiceEventReporter.getInstance();
                    sessionEventReporter.listMembers(context, request);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Get All Contacts From Server Exception", e);
                }
            }
        });
        return SyncResult.SUCCESS;
    }

    /**
     * Lists group members on the calling worker thread. It checks readiness but not shutdown.
     */
    @WorkerThread
    public void getGroupMembersSynchronously(final Context context, ListMembersRequest2 request) {
        if (!MainAppManager.isMainAppReady()) {
            return;
        }

        try {
            ManagerHub.getInstance().getMessageManager().getGroupMembers(context, request);
        } catch (Exception e) {
            Logger.logErrorWithException(logTag, LogSection.Network, "Get Group Members Synchronously Exception", e);
        }
    }

    /**
     * Queues a message details request to the policy manager. It returns NO_INTERNET_CONNECTION or
     * SHUTDOWN without queueing, and SUCCESS once queued.
     */
    public SyncResult getMessageDetails(final Context context, final GetMessageDetailsRequest request) {
        if (shutdown) {
            return SyncResult.SHUTDOWN;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return SyncResult.NO_INTERNET_CONNECTION;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    PolicyApi policyApi = ManagerHub.getInstance().getPolicyManager();
                    policyApi.getMessageDetails(context, request);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "Get Message Details Task Exception", e);
                }
            }
        });
        return SyncResult.SUCCESS;
    }

    /**
     * Builds a ContactIdRequest from the member id inside the task and asks the conversation
     * manager for that member's disclaimer text.
     */
    public void getMemberDisclaimer(final Context context, final long memberId) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ConversationApi conversationApi = ManagerHub.getInstance().getConversationManager();
                    conversationApi.getMemberDisclaimerText(context, new ContactIdRequest(memberId));
                } catch (InterruptedException exception) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Get Member Disclaimer Exception", exception);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Get Member Disclaimer Exception", e);
                }
            }
        });
    }

    /**
     * Fetches one page of a conversation's messages through the policy manager. It may skip the
     * fetch when the conversation was already synced past the request's starting point.
     */
    public void getMessageList(final Context context, final ListMessagesRequest listMessagesRequest) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    String fromLastUpdate = listMessagesRequest.getFromLastUpdate();
                    // A request without fromLastUpdate is always fetched. One with it is dropped
                    // when ConversationManager's last sync time for the conversation is strictly
                    // greater than the truncated timestamp. Example: a last sync of 1000 against a
                    // truncated value of 900 skips the fetch, while 900 against 900 fetches.
                    if(fromLastUpdate != null) {
                        Long lastSyncTime = ConversationManager.getInstance().getLastMessagesSyncTime(listMessagesRequest.getConversationId());
                        if(lastSyncTime != null) {
                            Long timeTruncated = CacheUtils.parseTimestampTruncated(fromLastUpdate);
                            if(lastSyncTime > timeTruncated) {
                                Logger.logDebug(logTag, LogSection.Message, "getMessageList: Ignoring Runnable");
                                // the conversation was already synced past this request's fromLastUpdate
                                return;
                            }
                        }
                    }

                    Logger.logDebug(logTag, LogSection.Message, "getMessageList: conversationId = " + listMessagesRequest.getConversationId());
                    PolicyApi policyApi = ManagerHub.getInstance().getPolicyManager();
                    policyApi.fetchMessageList(context, listMessagesRequest);
                    Logger.logDebug(logTag, LogSection.Message, "getMessageList: Complete conversationId = " + listMessagesRequest.getConversationId());
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "getMessageList: Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Message, "getMessageList: Task Exception", e);
                }
            }
        });
    }

    /**
     * Requests messaging configuration from the auth manager on the immediate executor, with no
     * pause or network check.
     */
    public void getMessagingConfiguration(final Context context, final MessagingConfiguration request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(() -> {
            if (shutdown) {
                return;
            }
            if (!MainAppManager.isMainAppReady()) {
                return;
            }
            try {
                ManagerHub.getInstance().getAuthManager().getMessagingConfiguration(context, request);
            } catch (Exception e) {
                Logger.logErrorWithException(logTag, LogSection.Network, "Get Messaging Configuration Exception", e);
            }
        });
    }

    /**
     * Looks up one scheduled message's details through the log manager on the session executor. It
     * is silently skipped when offline.
     */
    public void getScheduledMessageDetailsById(final Context context, final GetScheduledMessageDetails getScheduledMessageDetails) {
        if (shutdown) {
            return;
        }
        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ManagerHub.getInstance().getLogManager().getScheduledMessageDetails(context, getScheduledMessageDetails);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "getScheduledMessageDetails Task Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "getScheduledMessageDetails Task Exception", e);
                }
            }
        });
    }

    /**
     * Requests notification configuration from the auth manager on the immediate executor.
     * Failures are only logged.
     */
    public void getNotificationConfiguration(final Context context, final NotificationConfiguration request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(() -> {
            if (shutdown) {
                return;
            }
            if (!MainAppManager.isMainAppReady()) {
                return;
            }
            try {
                ManagerHub.getInstance().getAuthManager().getNotificationConfiguration(context, request);
            } catch (Exception e) {
                Logger.logErrorWithException(logTag, LogSection.Network, "Get Notification Configuration Exception", e);
            }
        });
    }

    /**
     * Requests voice configuration from the auth manager on the immediate executor, after the
     * usual shutdown and readiness checks.
     */
    public void getVoiceConfiguration(final Context context, final VoiceConfiguration request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(() -> {
            if (shutdown) {
                return;
            }
            if (!MainAppManager.isMainAppReady()) {
                return;
            }
            try {
                ManagerHub.getInstance().getAuthManager().getVoiceConfiguration(context, request);
            } catch (Exception e) {
                Logger.logErrorWithException(logTag, LogSection.Network, "Get Voice Configuration Exception", e);
            }
        });
    }

    /**
     * Passes the request and conversation id to the device manager's getConversationDetailsForGcm
     * on the session executor. The two variants below do the same with a callback or on the
     * caller's thread.
     */
    @UiThread
    public void getSingleConversationDetailsForGcm(final Context context, final GetConversationDetailsRequest request, final String conversationId) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(() -> {
            if (shutdown) {
                return;
            }
            if (!MainAppManager.isMainAppReady()) {
                return;
            }
            try {
                ExtendedEventReporter deviceManager = ManagerHub.getInstance().getDeviceManager();
                deviceManager.getConversationDetailsForGcm(context, request, conversationId);
            } catch (Exception e) {
                Logger.logErrorWithException(logTag, LogSection.Message, "getSingleConversationDetailsForGCM Exception", e);
            }
        });
    }

    /**
     * Fetches the member's own profile through ConversationApi.getMyProfile on the immediate
     * executor.
     */
    public void refreshMyProfile(final Context context, final GetMyProfileRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ConversationApi conversationApi = ManagerHub.getInstance().getConversationManager();
                    conversationApi.getMyProfile(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Refresh My profile Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Refresh My profile Exception", e);
                }
            }
        });
    }

    /**
     * Same as getSingleConversationDetailsForGcm, but calls back with null once the device manager
     * call returns. On shutdown, on a main app that is not ready, or when the call throws, the
     * callback is never called, so callers must not wait on it without a timeout.
     */
    @UiThread
    public void getSingleConversationDetailsForGcmWithCallback(final Context context, final GetConversationDetailsRequest request, final String conversationId, @NonNull final ResultCallback callback) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(() -> {
            if (shutdown) {
                return;
            }
            if (!MainAppManager.isMainAppReady()) {
                return;
            }
            try {
                ExtendedEventReporter deviceManager = ManagerHub.getInstance().getDeviceManager();
                deviceManager.getConversationDetailsForGcm(context, request, conversationId);
                // The callback runs on the executor thread, which matches the WorkerThread
                // annotation on ResultCallback.onResult.
                callback.onResult(null);
            } catch (Exception e) {
                Logger.logErrorWithException(logTag, LogSection.Message, "getSingleConversationDetailsForGCM(with callback) Exception", e);
            }
        });
    }

    /**
     * Fetches the member's profile avatar through ConversationApi.fetchProfileAvatar, logging the
     * member id and the masked thumbnail name first.
     */
    public void getProfileAvatar(final Context context, final CustomRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    Logger.logDebug(logTag, LogSection.Network, "Getting Profile Avatar: " +
                            "Current Member Id = " + request.getMemberId() + ", " +
                            "Thumbnail: " + maskThumbnail(request.getName()));
                    ConversationApi conversationApi = ManagerHub.getInstance().getConversationManager();
                    conversationApi.fetchProfileAvatar(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Get Profile Avatar from ServerTask Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Get Profile Avatar from ServerTask Exception", e);
                }
            }
        });
    }

    /**
     * Runs the getConversationDetailsForGcm call on the calling worker thread. It checks readiness
     * but not shutdown.
     */
    @WorkerThread
    public void getSingleConversationDetailsForGcmSynchronously(final Context context, final GetConversationDetailsRequest request, final String conversationId) {
        if (!MainAppManager.isMainAppReady()) {
            return;
        }

        try {
            ExtendedEventReporter deviceManager = ManagerHub.getInstance().getDeviceManager();
            deviceManager.getConversationDetailsForGcm(context, request, conversationId);
        } catch (Exception e) {
            Logger.logErrorWithException(logTag, LogSection.Message, "getSingleConversationDetailsForGCMSynchronously Exception", e);
        }
    }

    /**
     * Requests member details through ConversationApi.getMemberDetails on the session executor.
     * Its log text matches the other contact refresh methods.
     */
    public void refreshContactDetails(final Context context, final GetMemberDetailsRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeInSession(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    ConversationApi conversationApi = ManagerHub.getInstance().getConversationManager();
                    conversationApi.getMemberDetails(context, request);
                } catch (InterruptedException taskException) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Refresh Contact profile Exception", taskException);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Refresh Contact profile Exception", e);
                }
            }
        });
    }

    /**
     * Despite the name, this sends the SystemInfoRequest through SecureLineApi.sendSystemInfo on
     * the immediate executor.
     */
    public void getMessageDetailsByRef(final Context context, final SystemInfoRequest request) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeImmediate(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    SecureLineApi secureLineApi = SecureLineApi.getInstance();
                    secureLineApi.sendSystemInfo(context, request);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "Get Message Details Task Exception", e);
                }
            }
        });
    }

    /**
     * Requests the first stored domain's logo twice on the avatar executor: first the regular URL
     * with LogoInfo.square false, then the square URL with square true.
     */
    public void getProfileDomainLogo(final Context context, final long memberId) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeAvatar(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    DomainDao domainDao = DomainDao.getInstance();
                    ArrayList<DomainInfo> domainInfoList = domainDao.getAllDomains();
                    // Only the first domain is used. An empty domain list throws here, and the
                    // catch below logs the exception, so no logo is requested.
                    String logoUrl = domainInfoList.get(0).getLogo();
                    String logoUrlSquare = domainInfoList.get(0).getLogoSquare();
                    CustomRequest logoRequest = new CustomRequest();
                    ProfileEventHandler eventHandler = new ProfileEventHandler();
                    ProfileEventHandler.LogoInfo logoInfo = eventHandler.new LogoInfo();
                    logoInfo.square = false;
                    logoRequest.setMemberId(memberId);
                    logoRequest.setName(logoUrl);
                    logoRequest.setPayload(logoInfo);
                    ConversationApi conversationApi = ManagerHub.getInstance().getConversationManager();
                    conversationApi.fetchProfileLogo(context, logoRequest);

                    // The same request and LogoInfo objects are reused for the square fetch, so
                    // their name and square flag are overwritten after the first fetchProfileLogo
                    // returns.
                    logoInfo.square = true;
                    logoRequest.setName(logoUrlSquare);
                    logoRequest.setPayload(logoInfo);
                    conversationApi.fetchProfileLogo(context, logoRequest);

                } catch (InterruptedException exception) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "CTGetProfileDomainLogo: ", exception);
                } catch (Exception e) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "CTGetProfileDomainLogo: ", e);
                }
            }
        });
    }

    /**
     * Passes the ListFilter to the voice facade's getVoiceServerJalraRex on the session executor,
     * returning quietly when stopped or offline.
     */
    @UiThread
    public void getVoiceServerJalraRex(final Context context, final ListFilter filterRequest) {
        if (shutdown) {
            return;
        }

        if (!(NetworkUtil.isNetworkAvailable(context))) {
            return;
        }

        SessionExecutors.getInstance().executeInSession(() -> {
            if (shutdown) {
                return;
            }
            if (!MainAppManager.isMainAppReady()) {
                return;
            }
            try {
                ManagerHub.getInstance().getVoiceFacade().getVoiceServerJalraRex(context, filterRequest);
            } catch (Exception e) {
                Logger.logErrorWithException(logTag, LogSection.Network, "getVoiceServerJalraRex Task Exception", e);
            }
        });
    }

    /**
     * Requests the member's organization logos. An empty organization logo URL falls back to the
     * first domain's regular logo, and the square URL is taken from the member with no fallback.
     */
    public void getProfileOrganizationLogo(final Context context, final long memberId) {
        if (shutdown) {
            return;
        }
        SessionExecutors.getInstance().executeAvatar(new Runnable() {
            public void run() {
                if (shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    DomainDao domainDao = DomainDao.getInstance();
                    ArrayList<DomainInfo> domainInfoList = domainDao.getAllDomains();
                    String defaultLogoUrl = domainInfoList.get(0).getLogo();
                    domainInfoList.get(0).getLogoSquare();

                    MemberFullInfoDao memberDao = MemberFullInfoDao.getInstance();
                    // A member missing from MemberFullInfoDao, or a null logo URL, would throw at
                    // the calls below. The second catch logs it, and no logo is requested.
                    MemberInfo memberInfo = memberDao.getMemberById(memberId);
                    String logoUrl = memberInfo.getOrganizationLogoUrl();
                    // Example: with an organization logo of "" and a domain logo set, the regular
                    // request uses the domain logo, while the square request still uses the
                    // member's organization square value.
                    if(logoUrl.equalsIgnoreCase("")){
                        logoUrl = defaultLogoUrl;
                    }

                    String logoUrlSquare = memberInfo.getOrganizationLogoSquare();
                    CustomRequest logoRequest = new CustomRequest();
                    ProfileEventHandler eventHandler = new ProfileEventHandler();
                    ProfileEventHandler.LogoInfo logoInfo = eventHandler.new LogoInfo();
                    logoInfo.square = false;
                    logoRequest.setMemberId(memberId);
                    logoRequest.setName(logoUrl);
                    logoRequest.setPayload(logoInfo);
                    ConversationApi conversationApi = ManagerHub.getInstance().getConversationManager();
                    conversationApi.fetchProfileLogo(context, logoRequest);

                    logoInfo.square = true;
                    logoRequest.setName(logoUrlSquare);
                    logoRequest.setPayload(logoInfo);
                    conversationApi.fetchProfileLogo(context, logoRequest);

                } catch (InterruptedException exception) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "CTGetProfileOrganizationLogo: ", exception);
                } catch (Exception exception) {
                    Logger.logErrorWithException(logTag, LogSection.Network, "CTGetProfileOrganizationLogo: ", exception);
                }
            }
        });
    }

    /**
     * Runs the getVoiceServerJalraRex call on the calling worker thread. It checks readiness only,
     * and logs rather than throws on failure.
     */
    @WorkerThread
    public void getVoiceServerJalraRexSynchronously(Context context, ListFilter filterRequest) {
        if (!MainAppManager.isMainAppReady()) {
            return;
        }

        try {
            ManagerHub.getInstance().getVoiceFacade().getVoiceServerJalraRex(context, filterRequest);
        } catch (Exception e) {
            Logger.logErrorWithException(logTag, LogSection.Network, "getVoiceServerJalraRexSynchronously Task Exception", e);
        }
    }

    /**
     * Runnable for one outgoing message, queued by sendMessage through executeAndRecord. The
     * queued flag chooses between a normal send and the no-network send. The app context comes
     * from CTAppExtension rather than from the caller.
     */
    public static class SendMessageTask implements Runnable {
        /**
         * Holds the request's tracking id despite its name. It is the key used to remove the
         * pending item when the task ends.
         */
        private String conversationId;
        private boolean queued;

        private SendMessageRequest pendingMessage;

        /**
         * Reads the tracking id once at construction, so the same value serves as the pending-item
         * key for the whole life of the task.
         */
        public SendMessageTask(SendMessageRequest pendingMessage, boolean queued) {
            this.pendingMessage = pendingMessage;
            this.queued = queued;
            conversationId = pendingMessage.getTrackingId();
        }

        public String getConversationId() {
            return conversationId;
        }

        /**
         * Each exit, including the early returns for shutdown and readiness, passes through the
         * finally block, so the pending item is removed even when nothing is sent.
         */
        public void run() {
            try {
                if (TaskDispatcher.shutdown) {
                    return;
                }
                if (!MainAppManager.isMainAppReady()) {
                    return;
                }
                Thread.sleep(10);
                PolicyApi policyApi = ManagerHub.getInstance().getPolicyManager();
                if (queued) {
                    policyApi.sendMessage(CTAppExtension.getAppContext(), pendingMessage);
                } else {
                    policyApi.sendMessageNoNetwork(CTAppExtension.getAppContext(), pendingMessage);
                }
            } catch (InterruptedException taskException) {
                Logger.logErrorWithException(logTag, LogSection.Message, "Send Message Task Exception", taskException);
            } catch (Exception taskException) {
                Logger.logErrorWithException(logTag, LogSection.Message, "Send Message Task Exception", taskException);
            } finally {
                // Removal happens after the send call returns or fails.
                SessionExecutors.getInstance().removePendingItem(conversationId);
            }
        }
    }

    public interface ResultCallback {
        /**
         * Called from an executor thread once the queued work completes. The value passed by
         * getSingleConversationDetailsForGcmWithCallback is null.
         */
        @WorkerThread
        void onResult(@Nullable Object data);
    }
}
