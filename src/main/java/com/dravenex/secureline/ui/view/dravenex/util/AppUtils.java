package com.dravenex.secureline.ui.view.dravenex.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.text.Spannable;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.cache.store.DomainStore;
import app.cache.store.MemberStore;
import app.chat.request.CreateConversationRequest;
import app.common.util.AppPreferences;
import app.data.manager.ConversationManager;
import app.error.codes.ServerErrorCode;
import app.log.Logger;
import app.member.MemberAccount;
import app.member.model.MemberInfo;
import app.messaging.tasks.SyncResult;
import app.messaging.tasks.TaskDispatcher;
import app.settings.cache.ConfigCache;
import b.a.a.a.a.f.enums.ConversationType;
import device.identity.DeviceUtils;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;

/**
 * App-level helpers: opening or starting one-to-one conversations, the file size policy, the
 * signed-in account's identity, and app/device descriptions for logs and problem reports.
 */
public final class AppUtils {

    private static final String TAG = AppUtils.class.getSimpleName();

    private AppUtils() {
    }

    public static String sha256Hex(String value) {
        return DigestUtils.sha256Hex(value);
    }

    public static String[] appendElement(String[] array, String element) {
        String[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = element;
        return result;
    }

    /** Opens the conversation screen. */
    public static void openConversation(Context context, long conversationId) {
        context.startActivity(ScreenIntents.conversationIntent(context, conversationId, false, 0L));
    }

    /**
     * Opens the one-to-one conversation with a member (secure) or a standard contact; when none
     * exists yet, asks the server to create it, and the conversation-created event opens it.
     */
    public static void startConversationActivity(Context context, long memberId, long standardId, boolean secure) {
        long selfId = AppPreferences.getCachedTimestamp(context);
        if (memberId == selfId) {
            // the own id (the settings' profile row, the dashboard's avatar) opens the own profile
            context.startActivity(ScreenIntents.memberProfileIntent(context, memberId, true));
            return;
        }
        // a contact with a member id is a member, though a member contact also keeps the server's contact id as its standard id
        boolean byMember = secure || memberId > 0L || standardId == -1L;
        Long conversationId = byMember
                ? ConversationManager.getInstance().findConversationIdByMember(selfId, memberId)
                : ConversationManager.getInstance().findConversationIdForParticipant(selfId, standardId);
        if (conversationId != null && conversationId != -1L) {
            openConversation(context, conversationId);
            return;
        }
        SyncResult result = byMember ? getOneToOneConversation(context, memberId)
                : getOneToOneConversationByPeer(context, standardId);
        SyncResult.handleResult(context, result);
    }

    /** The conversation (secure) or the profile of a contact, as the caller chooses. */
    public static void openConversationChoosing(Context context, long contactId, boolean secure, boolean showProfile) {
        if (showProfile) {
            context.startActivity(ScreenIntents.memberOrStandardProfileIntent(context, contactId, secure));
        } else {
            startConversationActivity(context, secure ? contactId : -1L, secure ? -1L : contactId, secure);
        }
    }

    /** Asks the server for the one-to-one conversation with a member. */
    public static SyncResult getOneToOneConversation(Context context, long memberId) {
        CreateConversationRequest request = newOneToOneRequest(context);
        request.addMemberId(memberId);
        return TaskDispatcher.getInstance().startConversation(context, request);
    }

    /** Asks the server for the one-to-one conversation with a standard contact. */
    public static SyncResult getOneToOneConversationByPeer(Context context, long standardContactId) {
        CreateConversationRequest request = newOneToOneRequest(context);
        request.addStandardContactId(standardContactId);
        return TaskDispatcher.getInstance().startConversation(context, request);
    }

    /** For a member not in the contact list: the same request by member id. */
    public static SyncResult getOneToOneConversationLegacy(Context context, long memberId) {
        return getOneToOneConversation(context, memberId);
    }

    private static CreateConversationRequest newOneToOneRequest(Context context) {
        CreateConversationRequest request = new CreateConversationRequest();
        request.setMemberId(AppPreferences.getCachedTimestamp(context));
        request.setConversationType(ConversationType.OneToOne);
        return request;
    }

    /** Drops the signed-in user's own accounts from a member list. */
    public static void removeOwnEntries(@Nullable List<MemberInfo> members) {
        if (members == null) {
            return;
        }
        ArrayList<Long> ownIds = MemberStore.getInstance().getAllMemberIds();
        for (Iterator<MemberInfo> it = members.iterator(); it.hasNext(); ) {
            if (ownIds.contains(it.next().getMemberId())) {
                it.remove();
            }
        }
    }

    /** A readable file within the organization's size limit. */
    public static boolean checkFileAllowed(Context context, @Nullable File file) {
        return file != null && file.isFile() && file.canRead()
                && checkFileSizeAllowed(AppPreferences.getCachedTimestamp(context), context, file.length());
    }

    /**
     * True when the size is within the member's organization limit (MaxMediaFileSize); otherwise
     * tells the user the limit and returns false.
     */
    public static boolean checkFileSizeAllowed(long memberId, Context context, long size) {
        long limit = ConfigCache.getInstance().getMaxMediaFileSize(memberId);
        if (size <= limit) {
            return true;
        }
        Toast.makeText(context, getMaxFileSizeMessage(String.valueOf(limit / (1024 * 1024)), context,
                Formatter.formatShortFileSize(context, size)), Toast.LENGTH_LONG).show();
        return false;
    }

    /** The "file too large" text with the limit in megabytes and the file's size. */
    public static String getMaxFileSizeMessage(String megaThreshold, Context context, String fileSizeText) {
        return context.getString(ServerErrorCode.SYS_1057.getStringResId(), megaThreshold, fileSizeText);
    }

    /** The signed-in user's login e-mail, lowercased: the key of the stored account entries. */
    @Nullable
    public static String getOwnLoginEmail() {
        ArrayList<MemberAccount> members = MemberStore.getInstance().getAllMembers();
        if (members == null || members.isEmpty() || members.get(0).getEmail() == null) {
            return null;
        }
        return members.get(0).getEmail().toLowerCase();
    }

    /** The URL of the signed-in domain, stored with the account entries. */
    @Nullable
    public static String getSignedInDomainUrl(Context context) {
        return DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
    }

    /** First and last name of the current member, for log lines. */
    public static String getOwnDisplayName() {
        ArrayList<MemberAccount> members = MemberStore.getInstance().getAllMembers();
        if (members != null) {
            long selfId = AppPreferences.getCachedTimestamp(com.dravenex.sl2_bb.CTAppExtension.getAppContext());
            for (MemberAccount member : members) {
                if (member.getMemberId() == selfId) {
                    return member.getFirstName() + " " + member.getLastName();
                }
            }
        }
        return "";
    }

    /** Logs and returns the device description. */
    public static String getDeviceInfo() {
        String info = SystemInfo.getDeviceDescription();
        Logger.debug(TAG, "Device: " + info);
        return info;
    }

    /** Logs and returns the app name and version. */
    public static String getAppVersionInfo(Context context) {
        String info = DeviceUtils.getAppName(context) + " " + DeviceUtils.getAppVersion(context);
        Logger.debug(TAG, "App: " + info);
        return info;
    }

    public static String getAppInfoSummary() {
        return "App: " + getAppVersionInfo(com.dravenex.sl2_bb.CTAppExtension.getAppContext());
    }

    public static String getDeviceInfoSummary(Context context) {
        return "Device: " + SystemInfo.getDeviceDescription()
                + " Type:" + DeviceUtils.getDeviceType(context)
                + " Network:" + DeviceUtils.getNetworkTypeName(context);
    }

    /** Link handling for text views that survives links no installed app can open. */
    /**
     * The bytes of the problem-report zip password. The constant is not in this tree, so there is
     * none, and the report is zipped without a password.
     */
    @Nullable
    public static byte[] getConstantBytes() {
        return null;
    }

    @Nullable
    public static String bytesToUtf8String(@Nullable byte[] bytes) {
        return bytes == null ? null : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static class SafeLinkMovementMethod extends LinkMovementMethod {

        private static SafeLinkMovementMethod instance;

        public static SafeLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new SafeLinkMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            try {
                return super.onTouchEvent(widget, buffer, event);
            } catch (ActivityNotFoundException e) {
                Logger.warn(TAG, "No app to open the link: " + e.getMessage());
                return true;
            }
        }
    }
}
