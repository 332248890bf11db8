/*
 * Wraps the app's default SharedPreferences in static, typed getter and setter pairs, with one key
 * constant for each stored value, and passes a few session values through to the SessionManager
 * singleton. Every preference read and write goes through getPreferences, which caches the first
 * SharedPreferences instance in the static prefs field. Getters return a fixed default when their
 * key is absent. Setters write with apply(), while clearPreferences uses commit() so it can report
 * success. loadAll is meant for startup: it reads almost every value once and discards the
 * results.
 */
package app.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.store.SessionManager;
import app.calls.sip.Codec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
 * AppPreferences class provides static methods for reading and writing values in the default SharedPreferences.
 *
 * Methods:
 *  static methods isUserLoggedIn, setUserLoggedIn are related to if user is currently logged in to the app
 *  static void loadAll(Context context) reads the preference values for app initialization
 */

public class AppPreferences {


    /**
     * Set on the first getPreferences call and never reset, so the Context passed to any later
     * call is not used to look up preferences.
     */
    private static SharedPreferences prefs;

    /**
     * Each key string below is the name its value is saved under, so changing a string leaves
     * existing saved data under the old name and the getter falls back to its default.
     */
    public static final String USER_LOGGED_IN_KEY = "user_logged_in";

    public static final String USER_REGISTERED_KEY = "user_registered";

    public static final String GET_CALL_LOGS_BY_LAST_RECORD_KEY = "GET_CALL_LOGS_BY_LAST_RECORD";

    public static final String SERVER_NAME_KEY = "server_name";

    public static final String IS_ADD_NEW_CONTACT_KEY = "IS_ADD_NEW_CONTACT";

    public static final String IS_LAUNCHED_FIRST_KEY = "IS_LAUNCHED_FIRST";

    public static final String DB_ACCESSIBLE_KEY = "DB_ACCESSIBLE";

    public static final String NEED_TO_REMOVE_DB_AT_FIRST_APP_LAUNCH_KEY = "NEED_TO_REMOVE_DB_AT_FIRST_APP_LAUNCH";

    public static final String NEED_TO_RESET_APP_ICON_BADGE_KEY = "NEED_TO_RESET_APP_ICON_BADGE";

    public static final String WIPING_LOGS_LAST_CHECK_TIME_KEY = "WIPING_LOGS_LAST_CHECK_TIME";

    public static final String DATA_TO_BE_DELETED_ON_LOGOUT_KEY = "DATA_TO_BE_DELETED_ON_LOGOUT";

    public static final String HISTORY_DATA_TO_BE_DELETED_ON_LOGOUT_KEY = "HISTORY_DATA_TO_BE_DELETED_ON_LOGOUT";

    public static final String ACCOUNT_DATA_TO_BE_DELETED_ON_LOGOUT_KEY = "ACCOUNT_DATA_TO_BE_DELETED_ON_LOGOUT";

    public static final String VOICE_PUSH_ENABLED_KEY = "VOICE_PUSH_ENABLED";

    public static final String IN_APP_UPDATE_TYPE_IN_PROGRESS_KEY = "IN_APP_UPDATE_TYPE_IN_PROGRESS";

    public static final String PARTIAL_SYNC_REQUIRED_KEY = "PARTIAL_SYNC_REQUIRED";

    public static final String LOG_IN_SYSTEM_INFO_KEY = "LOG_IN_SYSTEM_INFO";

    public static final String CURRENT_TIME_ZONE_KEY = "CURRENT_TIME_ZONE";

    public static final String IS_APP_FORCE_CLOSED_KEY = "IS_APP_FORCE_CLOSED";

    public static final String LAST_BACK_OFFICE_INTERACTION_TIME_KEY = "LAST_BACK_OFFICE_INTERACTION_TIME";

    public static final String VOICE_CODEC_IN_USE_STRING_INDEXES_ARR_KEY = "VOICE_CODEC_IN_USE_STRING_INDEXES_ARR";

    public static final String BACKGROUND_RESTRICTION_LAST_CHECK_TIME_KEY = "BACKGROUND_RESTRICTION_LAST_CHECK_TIME";

    public static final String UNREAD_MESSAGES_NOTIFICATION_CHANNEL_LAST_CHECK_TIME_KEY = "UNREAD_MESSAGES_NOTIFICATION_CHANNEL_LAST_CHECK_TIME";

    public static final String MISSED_CALLS_VOICEMAILS_NOTIFICATION_CHANNEL_LAST_CHECK_TIME_KEY = "MISSED_CALLS_VOICEMAILS_NOTIFICATION_CHANNEL_LAST_CHECK_TIME";

    public static final String INCOMING_CALLS_NOTIFICATION_CHANNEL_LAST_CHECK_TIME_KEY = "INCOMING_CALLS_NOTIFICATION_CHANNEL_LAST_CHECK_TIME";

    public static final String ALL_NOTIFICATIONS_ENABLED_LAST_CHECK_TIME_KEY = "ALL_NOTIFICATIONS_ENABLED_LAST_CHECK_TIME";

    public static final String USE_CAMERAX_IMAGE_KEY = "USE_CAMERAX_IMAGE";

    public static final String USE_CAMERAX_VIDEO_KEY = "USE_CAMERAX_VIDEO";

    public static final String TKH_SET_KEY = "T_K_H_SET";

    public static final String SHOW_SCHEDULED_MSG_DISCLAIMER_KEY = "SHOW_SCHEDULED_MSG_DISCLAIMER";

    public static final String RESET_CONVERSATION_LAST_UPDATE_VALUE_KEY = "RESET_CONVERSATION_LAST_UPDATE_VALUE";

    /**
     * Calls nearly every getter once and ignores the results, so prefs is resolved and cached and
     * the SessionManager getters are touched at startup. SharedPreferences reads block until the
     * file has loaded, so doing this early moves that wait to initialization. isAppForceClosed,
     * isNeedToRemoveDbAtFirstAppLaunch, isGetCallLogsByLastRecord,
     * isResetConversationLastUpdateValue and getDeviceId are not called.
     */
    public static void loadAll(Context context) {
        isUserLoggedIn(context);
        isUserRegistered(context);
        isDbAccessible(context);
        isVoicePushEnabled(context);
        getToken(context);
        getDomainName(context);
        getServerName(context);
        getCachedTimestamp(context);
        isAddNewContact(context);
        isLaunchedFirst(context);
        isNeedToResetAppIconBadge(context);
        isDataToBeDeletedOnLogout(context);
        isHistoryDataToBeDeletedOnLogout(context);
        isAccountDataToBeDeletedOnLogout(context);
        isPartialSyncRequired(context);
        getLastBackOfficeInteractionTime(context);
        getBackgroundRestrictionLastCheckTime(context);
        getUnreadMessagesNotificationChannelLastCheckTime(context);
        getUnreadMessagesNotificationChannelLastCheckTime(context);
        getMissedCallsVoicemailsNotificationChannelLastCheckTime(context);
        getIncomingCallsNotificationChannelLastCheckTime(context);
        getAllNotificationsEnabledLastCheckTime(context);
        getAllNotificationsEnabledLastCheckTime(context);
        getLogInSystemInfo(context);
        getCurrentTimeZone(context);
        getVoiceCodecInUseStringIndexesArr(context);
        getTkhSet(context);
        isShowScheduledMsgDisclaimer(context);
        isUseCameraxImage(context);
        isUseCameraxVideo(context);
        getWipingLogsLastCheckTime(context);
        // The 0 is only the fallback for this discarded read and stores nothing.
        getInAppUpdateTypeInProgress(context, 0);
    }

    // Key based SharedPreference methods

    public static boolean isAccountDataToBeDeletedOnLogout(Context context) {
        // A missing key yields the literal default passed to getBoolean, here false, and
        // clearPreferences brings this flag back to that default.
        return getPreferences(context).getBoolean(ACCOUNT_DATA_TO_BE_DELETED_ON_LOGOUT_KEY, false);
    }

    /**
     * Value comes before Context here, as in several other setters, while others take Context
     * first; the types differ, so the compiler rejects a swapped call.
     */
    public static void setAccountDataToBeDeletedOnLogout(boolean accountDataToBeDeletedOnLogout, Context context) {
        getPreferences(context).edit().putBoolean(ACCOUNT_DATA_TO_BE_DELETED_ON_LOGOUT_KEY, accountDataToBeDeletedOnLogout).apply();
    }

    public static boolean isAddNewContact(Context context) {
        return getPreferences(context).getBoolean(IS_ADD_NEW_CONTACT_KEY, false);
    }

    public static void setIsAddNewContact(Context context, boolean isAddNewContact) {
        getPreferences(context).edit().putBoolean(IS_ADD_NEW_CONTACT_KEY, isAddNewContact).apply();
    }

    public static boolean isNeedToResetAppIconBadge(Context context) {
        // Defaults to true, so on a fresh install or after clearPreferences a badge reset is
        // reported as needed until it is set to false.
        return getPreferences(context).getBoolean(NEED_TO_RESET_APP_ICON_BADGE_KEY, true);
    }

    public static void setNeedToResetAppIconBadge(Context context, boolean isNeedToResetAppIconBadge) {
        getPreferences(context).edit().putBoolean(NEED_TO_RESET_APP_ICON_BADGE_KEY, isNeedToResetAppIconBadge).apply();
    }

    public static boolean isLaunchedFirst(Context context) {
        // A missing key counts as first launch. After clearPreferences this reads true again until
        // setLaunchedFirst is called with false.
        return getPreferences(context).getBoolean(IS_LAUNCHED_FIRST_KEY, true);
    }

    public static void setLaunchedFirst(Context context, boolean launchedFirst) {
        getPreferences(context).edit().putBoolean(IS_LAUNCHED_FIRST_KEY, launchedFirst).apply();
    }

    public static boolean isAppForceClosed(Context context) {
        // False unless setAppForceClosed(true, …) has been stored.
        return getPreferences(context).getBoolean(IS_APP_FORCE_CLOSED_KEY, false);
    }

    public static void setAppForceClosed(boolean isAppForceClosed, Context context) {
        getPreferences(context).edit().putBoolean(IS_APP_FORCE_CLOSED_KEY, isAppForceClosed).apply();
    }

    public static boolean isDbAccessible(Context context) {
        // False when never written, so database access is reported as unavailable until
        // setDbAccessible(true, …) runs.
        return getPreferences(context).getBoolean(DB_ACCESSIBLE_KEY, false);
    }

    public static void setDbAccessible(boolean isDbAccessible, Context context) {
        getPreferences(context).edit().putBoolean(DB_ACCESSIBLE_KEY, isDbAccessible).apply();
    }

    public static boolean isDataToBeDeletedOnLogout(Context context) {
        return getPreferences(context).getBoolean(DATA_TO_BE_DELETED_ON_LOGOUT_KEY, false);
    }

    public static void setDataToBeDeletedOnLogout(boolean dataToBeDeletedOnLogout, Context context) {
        getPreferences(context).edit().putBoolean(DATA_TO_BE_DELETED_ON_LOGOUT_KEY, dataToBeDeletedOnLogout).apply();
    }

    @Deprecated
    public static boolean isNeedToRemoveDbAtFirstAppLaunch(Context context) {
        // Defaults to true while the key is absent.
        return getPreferences(context).getBoolean(NEED_TO_REMOVE_DB_AT_FIRST_APP_LAUNCH_KEY, true);
    }

    @Deprecated
    public static void setNeedToRemoveDbAtFirstAppLaunch(Context context, boolean isNeedToRemoveDbAtFirstAppLaunch) {
        // Builds the editor explicitly, which has the same effect as the chained put-and-apply
        // form used by the other setters.
        final SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(NEED_TO_REMOVE_DB_AT_FIRST_APP_LAUNCH_KEY, isNeedToRemoveDbAtFirstAppLaunch);
        editor.apply();
    }

    public static boolean isHistoryDataToBeDeletedOnLogout(Context context) {
        return getPreferences(context).getBoolean(HISTORY_DATA_TO_BE_DELETED_ON_LOGOUT_KEY, false);
    }

    public static void setHistoryDataToBeDeletedOnLogout(boolean dataToBeDeletedOnLogout, Context context) {
        getPreferences(context).edit().putBoolean(HISTORY_DATA_TO_BE_DELETED_ON_LOGOUT_KEY, dataToBeDeletedOnLogout).apply();
    }

    public static boolean isPartialSyncRequired(Context context) {
        return getPreferences(context).getBoolean(PARTIAL_SYNC_REQUIRED_KEY, false);
    }

    public static void setPartialSyncRequired(Context context, boolean partialSyncRequired) {
        getPreferences(context).edit().putBoolean(PARTIAL_SYNC_REQUIRED_KEY, partialSyncRequired).apply();
    }

    public static boolean isUserLoggedIn(Context context) {
        // Reads false when the key is absent, including after clearPreferences.
        return getPreferences(context).getBoolean(USER_LOGGED_IN_KEY, false);
    }

    public static void setUserLoggedIn(Context context, boolean isLoggedIn) {
        // apply() updates the in-memory value at once, so an immediate isUserLoggedIn sees it, but
        // the disk write runs in the background and may not finish if the process dies first.
        getPreferences(context).edit().putBoolean(USER_LOGGED_IN_KEY, isLoggedIn).apply();
    }

    public static boolean isUserRegistered(Context context) {
        return getPreferences(context).getBoolean(USER_REGISTERED_KEY, false);
    }

    public static void setUserRegistered(Context context, boolean isRegistered) {
        getPreferences(context).edit().putBoolean(USER_REGISTERED_KEY, isRegistered).apply();
    }

    public static boolean isUseCameraxImage(Context context) {
        // Both CameraX flags default to true when unset.
        return getPreferences(context).getBoolean(USE_CAMERAX_IMAGE_KEY, true);
    }

    public static void setUseCameraxImage(Context context, boolean isUseCameraxImage) {
        getPreferences(context).edit().putBoolean(USE_CAMERAX_IMAGE_KEY, isUseCameraxImage).apply();
    }

    public static boolean isUseCameraxVideo(Context context) {
        return getPreferences(context).getBoolean(USE_CAMERAX_VIDEO_KEY, true);
    }

    public static void setUseCameraxVideo(Context context, boolean isUseCameraxVideo) {
        getPreferences(context).edit().putBoolean(USE_CAMERAX_VIDEO_KEY, isUseCameraxVideo).apply();
    }

    public static boolean isShowScheduledMsgDisclaimer(Context context) {
        // Defaults to true, so the disclaimer counts as shown until it is turned off.
        return getPreferences(context).getBoolean(SHOW_SCHEDULED_MSG_DISCLAIMER_KEY, true);
    }

    public static void setShowScheduledMsgDisclaimer(Context context, boolean isShowScheduledMsgDisclaimer) {
        getPreferences(context).edit().putBoolean(SHOW_SCHEDULED_MSG_DISCLAIMER_KEY, isShowScheduledMsgDisclaimer).apply();
    }

    public static boolean isResetConversationLastUpdateValue(Context context) {
        // Defaults to false when the key is absent.
        return getPreferences(context).getBoolean(RESET_CONVERSATION_LAST_UPDATE_VALUE_KEY, false);
    }

    public static void setResetConversationLastUpdateValue(Context context, boolean isResetConversationLastUpdateValue) {
        getPreferences(context).edit().putBoolean(RESET_CONVERSATION_LAST_UPDATE_VALUE_KEY, isResetConversationLastUpdateValue).apply();
    }

    public static boolean isVoicePushEnabled(Context context) {
        // False until setVoicePushEnabled stores true.
        return getPreferences(context).getBoolean(VOICE_PUSH_ENABLED_KEY, false);
    }

    public static void setVoicePushEnabled(Context context, boolean isVoicePushEnabled) {
        getPreferences(context).edit().putBoolean(VOICE_PUSH_ENABLED_KEY, isVoicePushEnabled).apply();
    }

    public static int getInAppUpdateTypeInProgress(Context context, int defaultUpdateType) {
        // The caller supplies the fallback, so an unset key returns whatever defaultUpdateType was
        // passed in.
        return getPreferences(context).getInt(IN_APP_UPDATE_TYPE_IN_PROGRESS_KEY, defaultUpdateType);
    }

    public static void setInAppUpdateTypeInProgress(Context context, int isInAppUpdateInProgress) {
        getPreferences(context).edit().putInt(IN_APP_UPDATE_TYPE_IN_PROGRESS_KEY, isInAppUpdateInProgress).apply();
    }

    @Nullable
    public static String getServerName(Context context) {
        // Null when never set. Passing null to putString in setServerName removes the key, so this
        // returns null again afterwards.
        return getPreferences(context).getString(SERVER_NAME_KEY, null);
    }

    public static void setServerName(String serverName, Context context) {
        getPreferences(context).edit().putString(SERVER_NAME_KEY, serverName).apply();
    }

    public static boolean isGetCallLogsByLastRecord(Context context) {
        // Defaults to false when the key is absent.
        return getPreferences(context).getBoolean(GET_CALL_LOGS_BY_LAST_RECORD_KEY, false);
    }

    public static void setGetCallLogsByLastRecord(Context context, boolean isGetCallLogsByLastRecord) {
        getPreferences(context).edit().putBoolean(GET_CALL_LOGS_BY_LAST_RECORD_KEY, isGetCallLogsByLastRecord).apply();
    }

    @Nullable
    public static String getLogInSystemInfo(Context context) {
        // Null until setLogInSystemInfo or appendLogInSystemInfo stores a value.
        return getPreferences(context).getString(LOG_IN_SYSTEM_INFO_KEY, null);
    }

    public static void appendLogInSystemInfo(Context context, String logInSystemInfo) {
        // Reads the current text and writes back the concatenation with no separator, so callers
        // must add their own delimiter. With "A" stored, appending "B" stores "AB"; with nothing
        // stored, it stores "B". Because apply() updates memory at once, a second append right
        // after sees the first.
        final String existingLogInSystemInfo = getLogInSystemInfo(context);
        // The null branch is needed because concatenating a null reference in Java yields the text
        // "null", so appending "B" would otherwise store "nullB".
        if (existingLogInSystemInfo == null) {
            getPreferences(context).edit().putString(LOG_IN_SYSTEM_INFO_KEY, logInSystemInfo).apply();
        } else {
            getPreferences(context).edit().putString(LOG_IN_SYSTEM_INFO_KEY, existingLogInSystemInfo + logInSystemInfo).apply();
        }
    }

    public static void setLogInSystemInfo(Context context, String logInSystemInfo) {
        // Replaces the whole stored text, unlike appendLogInSystemInfo.
        getPreferences(context).edit().putString(LOG_IN_SYSTEM_INFO_KEY, logInSystemInfo).apply();
    }

    @NonNull
    public static String getCurrentTimeZone(Context context) {
        // Returns an empty string rather than null when unset, which keeps the @NonNull contract.
        return getPreferences(context).getString(CURRENT_TIME_ZONE_KEY, "");
    }

    public static void setCurrentTimeZone(Context context, String currentTimeZone) {
        final SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(CURRENT_TIME_ZONE_KEY, currentTimeZone);
        editor.apply();
    }

    public static ArrayList<Codec> getVoiceCodecInUseStringIndexesArr(Context context) {
        // The codec list is kept as one string produced by Codec.joinPayloadTypes. An unset key
        // reads as "" and yields Codec.defaultCodecs(); any other text is rebuilt by
        // Codec.parseList.
        final String codecListCsv = getPreferences(context).getString(VOICE_CODEC_IN_USE_STRING_INDEXES_ARR_KEY, "");
        return codecListCsv.isEmpty() ? Codec.defaultCodecs() : Codec.parseList(codecListCsv);
    }

    public static void setVoiceCodecInUseStringIndexesArr(@NonNull ArrayList<Codec> voiceCodecInUseStringIndexesArr, Context context) {
        // A round trip depends on Codec.parseList reading back exactly what Codec.joinPayloadTypes
        // writes.
        getPreferences(context).edit().putString(VOICE_CODEC_IN_USE_STRING_INDEXES_ARR_KEY, Codec.joinPayloadTypes(voiceCodecInUseStringIndexesArr)).apply();
    }

    public static String getLastBackOfficeInteractionTime(Context context) {
        // Holds the formatted text written by ClientUtils.saveBackOfficeTimestamp, or "" when none
        // has been recorded.
        return getPreferences(context).getString(LAST_BACK_OFFICE_INTERACTION_TIME_KEY, "");
    }

    public static void setLastBackOfficeInteractionTime(Context context, String lastBackOfficeInteractionTime) {
        getPreferences(context).edit().putString(LAST_BACK_OFFICE_INTERACTION_TIME_KEY, lastBackOfficeInteractionTime).apply();
    }

    public static long getWipingLogsLastCheckTime(Context context) {
        // This and the other last-check-time getters return 0 when unset, so a caller subtracting
        // the value from the current time in milliseconds gets the full epoch span on first run.
        return getPreferences(context).getLong(WIPING_LOGS_LAST_CHECK_TIME_KEY, 0);
    }

    public static void setWipingLogsLastCheckTime(Context context, long wipingLogsLastCheckTime) {
        getPreferences(context).edit().putLong(WIPING_LOGS_LAST_CHECK_TIME_KEY, wipingLogsLastCheckTime).apply();
    }

    public static long getBackgroundRestrictionLastCheckTime(Context context) {
        return getPreferences(context).getLong(BACKGROUND_RESTRICTION_LAST_CHECK_TIME_KEY, 0);
    }

    public static void setBackgroundRestrictionLastCheckTime(Context context, long backgroundRestrictionLastCheckTime) {
        getPreferences(context).edit().putLong(BACKGROUND_RESTRICTION_LAST_CHECK_TIME_KEY, backgroundRestrictionLastCheckTime).apply();
    }

    public static long getUnreadMessagesNotificationChannelLastCheckTime(Context context) {
        return getPreferences(context).getLong(UNREAD_MESSAGES_NOTIFICATION_CHANNEL_LAST_CHECK_TIME_KEY, 0);
    }

    public static void setUnreadMessagesNotificationChannelLastCheckTime(Context context, long unreadMessagesNotificationChannelLastCheckTime) {
        getPreferences(context).edit().putLong(UNREAD_MESSAGES_NOTIFICATION_CHANNEL_LAST_CHECK_TIME_KEY, unreadMessagesNotificationChannelLastCheckTime).apply();
    }

    public static long getMissedCallsVoicemailsNotificationChannelLastCheckTime(Context context) {
        return getPreferences(context).getLong(MISSED_CALLS_VOICEMAILS_NOTIFICATION_CHANNEL_LAST_CHECK_TIME_KEY, 0);
    }

    public static void setMissedCallsVoicemailsNotificationChannelLastCheckTime(Context context, long missedCallsVoicemailsNotificationChannelLastCheckTime) {
        getPreferences(context).edit().putLong(MISSED_CALLS_VOICEMAILS_NOTIFICATION_CHANNEL_LAST_CHECK_TIME_KEY, missedCallsVoicemailsNotificationChannelLastCheckTime).apply();
    }

    public static long getIncomingCallsNotificationChannelLastCheckTime(Context context) {
        return getPreferences(context).getLong(INCOMING_CALLS_NOTIFICATION_CHANNEL_LAST_CHECK_TIME_KEY, 0);
    }

    public static void setIncomingCallsNotificationChannelLastCheckTime(Context context, long incomingCallsNotificationChannelLastCheckTime) {
        getPreferences(context).edit().putLong(INCOMING_CALLS_NOTIFICATION_CHANNEL_LAST_CHECK_TIME_KEY, incomingCallsNotificationChannelLastCheckTime).apply();
    }

    public static long getAllNotificationsEnabledLastCheckTime(Context context) {
        return getPreferences(context).getLong(ALL_NOTIFICATIONS_ENABLED_LAST_CHECK_TIME_KEY, 0);
    }

    public static void setAllNotificationsEnabledLastCheckTime(Context context, long allNotificationsEnabledLastCheckTime) {
        getPreferences(context).edit().putLong(ALL_NOTIFICATIONS_ENABLED_LAST_CHECK_TIME_KEY, allNotificationsEnabledLastCheckTime).apply();
    }


    public static void setTkhSet(@NonNull List<String> list, @NonNull Context context) {
        // Copying into a HashSet drops duplicates and order, so ["x","x","y"] is stored as two
        // entries. Later changes to the caller's list do not affect the stored set.
        Set<String> set = new HashSet<>(list);
        getPreferences(context).edit().putStringSet(TKH_SET_KEY, set).apply();
    }

    public static void clearTkhSet(@NonNull Context context) {
        // Removing the key makes getTkhSet return null, which differs from storing an empty list,
        // after which getTkhSet returns an empty list.
        getPreferences(context).edit().remove(TKH_SET_KEY).apply();
    }

    @Nullable
    public static List<String> getTkhSet(Context context) {
        // Copies into a new ArrayList in the set's iteration order, not in the order given to
        // setTkhSet. Callers never receive the set instance SharedPreferences returned, which must
        // not be modified.
        Set<String> set = getPreferences(context).getStringSet(TKH_SET_KEY, null);
        if (set != null) {
            return new ArrayList<>(set);
        } else {
            return null;
        }
    }

    public static boolean clearPreferences(Context context) {
        // &= does not short-circuit, so both clears run even if the first fails. The result is
        // true only when both report true.
        boolean status = true;
        status &= SessionManager.getInstance().clearUserData();
        // commit() writes synchronously and returns whether it succeeded, which apply() cannot
        // report. clear() empties the whole default preferences file, including keys not declared
        // here.
        status &= getPreferences(context).edit().clear().commit();
        return status;
    }

    private static SharedPreferences getPreferences(Context context) {
        // The first Context passed in decides which SharedPreferences every later call uses.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs;
    }

    // Key based SharedPreference methods end.

    // Session values are delegated to SessionManager; the Context parameters are unused.

    public static boolean setToken(String token, Context ctx) {
        return SessionManager.getInstance().setToken(token);
    }

    /**
     * Stores the SessionManager device id and returns setDeviceId's result;
     * getDeviceId reads it back.
     */
    public static boolean setDeviceId(Context context, long deviceId) {
        return SessionManager.getInstance().setDeviceId(deviceId);
    }

    public static long getDeviceId(Context context) {
        return SessionManager.getInstance().getDeviceId();
    }

    public static String getToken(Context context) {
        return SessionManager.getInstance().getToken();
    }

    /**
     * Stores the SessionManager member id and returns setMemberId's result;
     * getCachedTimestamp reads it back.
     */
    public static boolean setMemberId(long memberId, Context context) {
        return SessionManager.getInstance().setMemberId(memberId);
    }

    public static String getDomainName(Context context) {
        return SessionManager.getInstance().getDomainName();
    }

    /**
     * Stores the SessionManager domain name and returns setDomainName's result;
     * getDomainName reads it back.
     */
    public static boolean setDomainName(String domainName, Context context) {
        return SessionManager.getInstance().setDomainName(domainName);
    }

    public static long getCachedTimestamp(Context context) {
        return SessionManager.getInstance().getMemberId();
    }


}
