/*
 * Builds the Intents, plus one PendingIntent, that open the app's own screens and a few system
 * screens. Each static method returns a ready Intent and leaves starting it to the caller. Most
 * builders name one activity class, attach that screen's extras under fixed string keys, then
 * apply setFlags with newTaskFlag followed by addFlags with clearTopFlag. Login and dashboard
 * builders also clear the task, while several builders set no flags and rely on the caller's task.
 * Enum arguments travel as ordinals, so the receiving screen must map the int back through the
 * same enum.
 */
package com.dravenex.secureline.ui.controller.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b.a.a.a.a.f.enums.ConversationType;
import app.member.ApiResponse;
import app.common.util.AppPreferences;
import app.chat.member.model.ConversationItem;
import app.contacts.model2.ChatMessage2;
import app.contacts.model2.LogSection;
import app.intents.PendingIntentFactory;

import com.dravenex.secureline.ui.controller.manager.receivers.NotificationBroadcastReceiver;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTFABSubMenu;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTLogoutActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.CTIncomingCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.CTIncomingSimCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.CTOutgoingCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.CTRecentCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.conference_call_profile.ConferenceCallProfileActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.camera.CTCamera2Activity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.CTAddMembersToContactListActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.CTAddStandardContactActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.CTDeviceContactsActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.CTLocalContactsActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.contacts_selector.ContactsSelectorActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.domain.CTAvailableActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.domain.CTDomainActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.domain.CTDomainActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.file.CTExoPlayerActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.file.CTOriginalPictureActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.file.CTSharedFilesListActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.log.CTHistoryActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.log.CTLogsActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.log.CTLogsSectionsActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.login.CTBiometricActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.login.CTForgotPasswordActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.login.CTGoodLoginActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.login.CTGoodPreLoginPermissionsActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.login.CTIntuneInitActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.login.CTOnBoardingActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.login.CTResetPasswordActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.login.CTSamlLoginActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.login.CTShortUla;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.login.login_default.LoginActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTConversationActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTCreateConversationPageForGood;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTMessageInfoActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTNewOneToOneMessageActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTQuickMessageActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTShareActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTShareContactsActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTShareDialogActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTShareTextToStandardContactActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTShareToContactActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.add_update_scheduled_msg.AddUpdateScheduledMessageActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.CTAddConferenceParticipantActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.CTNewMessageOrCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.list_scheduled_msg.ListScheduledMessagesActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.contacts_group.GroupProfileActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.conversation.ConversationProfileActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.SetAboutScreen;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.SetAccountScreen;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.SetAttributionsScreen;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.SetAudioCodecActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.SetContactPreferencesScreen;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.SetContactUsScreen;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.SetHelpScreen;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.SetMyStatusScreen;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.SetNotificationScreen;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.SetPrivacyPoliceScreen;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.SetServerScreen;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.SetThirdPartyNoticeScreen;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.SetUlaScreen;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.SetVoiceScreen;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.reportproblem.ReportProblemActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.CTCallViaSimMbnScreen;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.CTChangePrimaryMbnScreen;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.CTContactProfileActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.CTMbnProfileScreen;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.CTProfileActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.CTSetAutomaticRepliesActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.CTSetPersonalSignatureActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.member_profile.MemberProfileActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.newmessage.BaseContactsFragment;

/**
 * Static-only collection of intent builders with no instance state; the two flag fields are the
 * only shared values.
 */
public class ScreenIntents
{
    /**
     * Private so the class is never instantiated; every member is reached statically.
     */
    private ScreenIntents()
    {
    }

    /**
     * Applied with setFlags, which replaces the whole flag set. It must therefore come before any
     * addFlags call on the same Intent, or flags added earlier would be wiped.
     */
    private static int newTaskFlag = Intent.FLAG_ACTIVITY_NEW_TASK;
    /**
     * Holds Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT and is OR-ed in with addFlags after newTaskFlag.
     * Both fields are plain static ints read on every call, so changing either one changes every
     * builder that uses it.
     */
    private static int clearTopFlag = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;

    /**
     * target is stored as its ordinal under SCREEN_TARGET, so reordering the ContactTarget
     * constants changes which mode the screen reads back. A null phoneNumber still adds the
     * number_provided key, holding null.
     */
    public static Intent newMessageOrCallIntent(Context actualContext, BaseContactsFragment.ContactTarget target, @Nullable String phoneNumber)
    {
        Intent toStartIntent = new Intent(actualContext, CTNewMessageOrCallActivity.class);
        toStartIntent.putExtra("SCREEN_TARGET", target.ordinal());
        toStartIntent.putExtra("number_provided", phoneNumber);
        toStartIntent.setFlags(newTaskFlag);
        toStartIntent.addFlags(clearTopFlag);
        return toStartIntent;
    }

    /**
     * Opens onboarding with the shared flag pair and no extras.
     */
    public static Intent onBoardingIntent(Context actualContext)
    {
        Intent onBoardingScreen = new Intent(actualContext, CTOnBoardingActivity.class);
        onBoardingScreen.setFlags(newTaskFlag);
        onBoardingScreen.addFlags(clearTopFlag);
        return onBoardingScreen;
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, which
     * setFlags supplies first. Any existing task is emptied before login starts, so login becomes
     * the root and Back cannot return to screens opened before it.
     */
    public static Intent loginIntent(Context actualContext)
    {
        Intent loginActivity = new Intent(actualContext, LoginActivity.class);
        loginActivity.setFlags(newTaskFlag);
        loginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        loginActivity.addFlags(clearTopFlag);
        return loginActivity;
    }

    /**
     * Uses the same three flags as loginIntent, but writes the Intent constants directly instead
     * of the static fields. A change to newTaskFlag or clearTopFlag therefore does not reach this
     * builder.
     */
    public static Intent intuneInitIntent(Context actualContext)
    {
        Intent initActivity = new Intent(actualContext, CTIntuneInitActivity.class);
        initActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        initActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        initActivity.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return initActivity;
    }

    /**
     * Builds a CTLocalContactsActivity intent with the shared flag pair and no extras.
     */
    @Deprecated
    public static Intent localContactsIntent(Context actualContext)
    {
        Intent localContactsIntent = new Intent(actualContext, CTLocalContactsActivity.class);
        localContactsIntent.setFlags(newTaskFlag);
        localContactsIntent.addFlags(clearTopFlag);
        return localContactsIntent;
    }

    /**
     * Returns a bare Intent with no flags or extras, so the screen joins the caller's task.
     * Starting it from a non-Activity context would need FLAG_ACTIVITY_NEW_TASK added by the
     * caller.
     */
    public static Intent addMembersToContactListIntent(Context actualContext)
    {
        return new Intent(actualContext, CTAddMembersToContactListActivity.class);
    }

    /**
     * FLAG_ACTIVITY_NO_ANIMATION is added on top of the shared pair, so the switch to the logout
     * screen has no transition. apiResponse may be null, and the API_RESPONSE_EXTRA key then holds
     * null.
     */
    public static Intent logoutIntent(Context actualContext, @Nullable ApiResponse apiResponse)
    {
        Intent logoutActivity = new Intent(actualContext, CTLogoutActivity.class);
        logoutActivity.setFlags(newTaskFlag);
        logoutActivity.addFlags(clearTopFlag);
        logoutActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        logoutActivity.putExtra("API_RESPONSE_EXTRA", apiResponse);
        return logoutActivity;
    }

    /**
     * Produces the same intent as setDomainIntent: CTDomainActivity with the shared flag pair and
     * no extras.
     */
    public static Intent domainIntent(Context actualContext)
    {
        Intent domainActivity = new Intent(actualContext, CTDomainActivity.class);
        domainActivity.setFlags(newTaskFlag);
        domainActivity.addFlags(clearTopFlag);
        return domainActivity;
    }

    /**
     * Both email and domain may be null. resetPasswordIntent writes the same EMAIL_EXTRAS and
     * DOMAIN_EXTRAS keys, so the two screens read these values the same way.
     */
    public static Intent forgotPasswordIntent(Context actualContext, @Nullable String email, @Nullable String domain)
    {
        Intent forgotPasswordActivity = new Intent(actualContext, CTForgotPasswordActivity.class);
        forgotPasswordActivity.putExtra("EMAIL_EXTRAS", email);
        forgotPasswordActivity.putExtra("DOMAIN_EXTRAS", domain);
        forgotPasswordActivity.setFlags(newTaskFlag);
        forgotPasswordActivity.addFlags(clearTopFlag);
        return forgotPasswordActivity;
    }

    /**
     * Same extras and flags as forgotPasswordIntent; only the target activity differs.
     */
    public static Intent resetPasswordIntent(Context actualContext, @Nullable String email, @Nullable String domain)
    {
        Intent forgotPasswordActivity = new Intent(actualContext, CTResetPasswordActivity.class);
        forgotPasswordActivity.putExtra("EMAIL_EXTRAS", email);
        forgotPasswordActivity.putExtra("DOMAIN_EXTRAS", domain);
        forgotPasswordActivity.setFlags(newTaskFlag);
        forgotPasswordActivity.addFlags(clearTopFlag);
        return forgotPasswordActivity;
    }

    /**
     * Opens CTGoodLoginActivity with the shared flag pair and no extras.
     */
    public static Intent goodLoginIntent(Context actualContext)
    {
        Intent goodLoginActivity = new Intent(actualContext, CTGoodLoginActivity.class);
        goodLoginActivity.setFlags(newTaskFlag);
        goodLoginActivity.addFlags(clearTopFlag);
        return goodLoginActivity;
    }

    /**
     * Opens the pre-login permissions screen with the shared flag pair and no extras.
     */
    public static Intent goodPreLoginPermissionsIntent(Context actualContext)
    {
        Intent goodPreLoginPermissionsActivity = new Intent(actualContext, CTGoodPreLoginPermissionsActivity.class);
        goodPreLoginPermissionsActivity.setFlags(newTaskFlag);
        goodPreLoginPermissionsActivity.addFlags(clearTopFlag);
        return goodPreLoginPermissionsActivity;
    }

    /**
     * name and value go unchanged under NAME_EXTRA and VALUE_EXTRA. The NonNull annotations are
     * not enforced at run time, so a null argument would still be stored as a null extra.
     */
    public static Intent biometricIntent(Context actualContext, @NonNull final String name, @NonNull final String value)
    {
        Intent biometricActivity = new Intent(actualContext, CTBiometricActivity.class);
        biometricActivity.putExtra("NAME_EXTRA", name);
        biometricActivity.putExtra("VALUE_EXTRA", value);
        biometricActivity.setFlags(newTaskFlag);
        biometricActivity.addFlags(clearTopFlag);
        return biometricActivity;
    }

    /**
     * Opens CTShortUla with the shared flag pair and no extras.
     */
    public static Intent shortUlaIntent(Context actualContext)
    {
        Intent shortUlaActivity = new Intent(actualContext, CTShortUla.class);
        shortUlaActivity.setFlags(newTaskFlag);
        shortUlaActivity.addFlags(clearTopFlag);
        return shortUlaActivity;
    }

    /**
     * Opens CTAvailableActivity with the shared flag pair and no extras.
     */
    public static Intent availableDomainIntent(Context actualContext)
    {
        Intent availableActivity = new Intent(actualContext, CTAvailableActivity.class);
        availableActivity.setFlags(newTaskFlag);
        availableActivity.addFlags(clearTopFlag);
        return availableActivity;
    }

    /**
     * Identical to domainIntent, but it is a separate method, so editing one does not affect
     * callers of the other.
     */
    public static Intent setDomainIntent(Context actualContext)
    {
        Intent domainActivity = new Intent(actualContext, CTDomainActivity.class);
        domainActivity.setFlags(newTaskFlag);
        domainActivity.addFlags(clearTopFlag);
        return domainActivity;
    }

    /**
     * Clears the task like loginIntent, so the SAML login screen becomes the root of a fresh task.
     */
    public static Intent samlLoginIntent(Context actualContext)
    {
        Intent samlLoginActivity = new Intent(actualContext, CTSamlLoginActivity.class);
        samlLoginActivity.setFlags(newTaskFlag);
        samlLoginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        samlLoginActivity.addFlags(clearTopFlag);
        return samlLoginActivity;
    }

    /**
     * First of the settings builders that share one pattern: a target class, no extras,
     * newTaskFlag set first and clearTopFlag added after it.
     */
    public static Intent serverSettingsIntent(Context actualContext)
    {
        Intent serverScreen = new Intent(actualContext, SetServerScreen.class);
        serverScreen.setFlags(newTaskFlag);
        serverScreen.addFlags(clearTopFlag);
        return serverScreen;
    }

    /**
     * Opens the automatic replies screen with the shared flag pair.
     */
    public static Intent automaticRepliesIntent(Context actualContext)
    {
        Intent automaticRepliesScreen = new Intent(actualContext, CTSetAutomaticRepliesActivity.class);
        automaticRepliesScreen.setFlags(newTaskFlag);
        automaticRepliesScreen.addFlags(clearTopFlag);
        return automaticRepliesScreen;
    }

    /**
     * Opens the personal signature screen with the shared flag pair.
     */
    public static Intent personalSignatureIntent(Context actualContext)
    {
        Intent personalSignatureScreen = new Intent(actualContext, CTSetPersonalSignatureActivity.class);
        personalSignatureScreen.setFlags(newTaskFlag);
        personalSignatureScreen.addFlags(clearTopFlag);
        return personalSignatureScreen;
    }

    /**
     * Opens CTCallViaSimMbnScreen with the shared flag pair and no extras.
     */
    public static Intent callViaSimMbnIntent(Context actualContext)
    {
        Intent callViaSimScreen = new Intent(actualContext, CTCallViaSimMbnScreen.class);
        callViaSimScreen.setFlags(newTaskFlag);
        callViaSimScreen.addFlags(clearTopFlag);
        return callViaSimScreen;
    }

    /**
     * Opens CTChangePrimaryMbnScreen with the shared flag pair and no extras.
     */
    public static Intent changePrimaryMbnIntent(Context actualContext)
    {
        Intent changePrimaryMbnScreen = new Intent(actualContext, CTChangePrimaryMbnScreen.class);
        changePrimaryMbnScreen.setFlags(newTaskFlag);
        changePrimaryMbnScreen.addFlags(clearTopFlag);
        return changePrimaryMbnScreen;
    }

    /**
     * Both ids are stored as long extras, so the screen must read them with getLongExtra. Reading
     * them as int would miss the stored values and return the default.
     */
    public static Intent mbnProfileIntent(Context actualContext, long memberId, long mbnId)
    {
        Intent mbnProfileScreen = new Intent(actualContext, CTMbnProfileScreen.class);
        mbnProfileScreen.putExtra("MEMBER_ID_EXTRA", memberId);
        mbnProfileScreen.putExtra("MBN_ID_EXTRA", mbnId);
        mbnProfileScreen.setFlags(newTaskFlag);
        mbnProfileScreen.addFlags(clearTopFlag);
        return mbnProfileScreen;
    }

    /**
     * Opens the status settings screen with the shared flag pair.
     */
    public static Intent myStatusSettingsIntent(Context actualContext)
    {
        Intent myStatusScreen = new Intent(actualContext, SetMyStatusScreen.class);
        myStatusScreen.setFlags(newTaskFlag);
        myStatusScreen.addFlags(clearTopFlag);
        return myStatusScreen;
    }

    /**
     * Opens the notification settings screen with the shared flag pair.
     */
    public static Intent notificationSettingsIntent(Context actualContext)
    {
        Intent notificationScreen = new Intent(actualContext, SetNotificationScreen.class);
        notificationScreen.setFlags(newTaskFlag);
        notificationScreen.addFlags(clearTopFlag);
        return notificationScreen;
    }

    /**
     * Opens the help screen with the shared flag pair.
     */
    public static Intent helpSettingsIntent(Context actualContext)
    {
        Intent helpScreen = new Intent(actualContext, SetHelpScreen.class);
        helpScreen.setFlags(newTaskFlag);
        helpScreen.addFlags(clearTopFlag);
        return helpScreen;
    }

    /**
     * Opens SetContactUsScreen. The report builders below use ReportProblemActivity instead.
     */
    public static Intent contactUsIntent(Context actualContext)
    {
        Intent contactUsScreen = new Intent(actualContext, SetContactUsScreen.class);
        contactUsScreen.setFlags(newTaskFlag);
        contactUsScreen.addFlags(clearTopFlag);
        return contactUsScreen;
    }

    /**
     * Opens the about screen with the shared flag pair.
     */
    public static Intent aboutSettingsIntent(Context actualContext)
    {
        Intent aboutScreen = new Intent(actualContext, SetAboutScreen.class);
        aboutScreen.setFlags(newTaskFlag);
        aboutScreen.addFlags(clearTopFlag);
        return aboutScreen;
    }

    /**
     * Opens SetPrivacyPoliceScreen with the shared flag pair.
     */
    public static Intent privacyPolicyIntent(Context actualContext)
    {
        Intent privacyPolicyScreen = new Intent(actualContext, SetPrivacyPoliceScreen.class);
        privacyPolicyScreen.setFlags(newTaskFlag);
        privacyPolicyScreen.addFlags(clearTopFlag);
        return privacyPolicyScreen;
    }

    /**
     * Opens the attributions screen with the shared flag pair.
     */
    public static Intent attributionsSettingsIntent(Context actualContext)
    {
        Intent attributionsScreen = new Intent(actualContext, SetAttributionsScreen.class);
        attributionsScreen.setFlags(newTaskFlag);
        attributionsScreen.addFlags(clearTopFlag);
        return attributionsScreen;
    }

    /**
     * Opens the third-party notice screen with the shared flag pair.
     */
    public static Intent thirdPartyNoticeIntent(Context actualContext)
    {
        Intent thirdPartyNoticeScreen = new Intent(actualContext, SetThirdPartyNoticeScreen.class);
        thirdPartyNoticeScreen.setFlags(newTaskFlag);
        thirdPartyNoticeScreen.addFlags(clearTopFlag);
        return thirdPartyNoticeScreen;
    }

    /**
     * Opens the account settings screen with the shared flag pair.
     */
    public static Intent accountSettingsIntent(Context actualContext)
    {
        Intent accountScreen = new Intent(actualContext, SetAccountScreen.class);
        accountScreen.setFlags(newTaskFlag);
        accountScreen.addFlags(clearTopFlag);
        return accountScreen;
    }

    /**
     * Opens the voice settings screen with the shared flag pair.
     */
    public static Intent voiceSettingsIntent(Context actualContext)
    {
        Intent voiceScreen = new Intent(actualContext, SetVoiceScreen.class);
        voiceScreen.setFlags(newTaskFlag);
        voiceScreen.addFlags(clearTopFlag);
        return voiceScreen;
    }

    /**
     * Opens SetAudioCodecActivity with the shared flag pair.
     */
    public static Intent audioCodecSettingsIntent(Context actualContext)
    {
        Intent audioCodecScreen = new Intent(actualContext, SetAudioCodecActivity.class);
        audioCodecScreen.setFlags(newTaskFlag);
        audioCodecScreen.addFlags(clearTopFlag);
        return audioCodecScreen;
    }

    /**
     * Opens SetUlaScreen with the shared flag pair.
     */
    public static Intent ulaSettingsIntent(Context actualContext)
    {
        Intent ulaScreen = new Intent(actualContext, SetUlaScreen.class);
        ulaScreen.setFlags(newTaskFlag);
        ulaScreen.addFlags(clearTopFlag);
        return ulaScreen;
    }

    /**
     * Last builder of the settings group; opens the contact preferences screen with the shared
     * flag pair.
     */
    public static Intent contactPreferencesIntent(Context actualContext)
    {
        Intent contactPreferencesScreen = new Intent(actualContext, SetContactPreferencesScreen.class);
        contactPreferencesScreen.setFlags(newTaskFlag);
        contactPreferencesScreen.addFlags(clearTopFlag);
        return contactPreferencesScreen;
    }

    /**
     * mbn goes under number_provided, the same key newMessageOrCallIntent uses for its optional
     * phone number.
     */
    @Deprecated
    public static Intent oneToOneMessageIntent(Context actualContext, String mbn)
    {
        Intent toStartIntent = new Intent(actualContext, CTNewOneToOneMessageActivity.class);
        toStartIntent.putExtra("number_provided", mbn);
        toStartIntent.setFlags(newTaskFlag);
        toStartIntent.addFlags(clearTopFlag);
        return toStartIntent;
    }

    /**
     * The activity depends on a comparison with the value AppPreferences.getCachedTimestamp
     * returns for this context. If memberId is 42 and that value is 42, CTProfileActivity opens;
     * if memberId is 43, CTContactProfileActivity opens. Both ids are passed unchanged under
     * lowercase keys.
     */
    @Deprecated
    public static Intent profileIntent(Context actualContext, long memberId, long standardId)
    {
        Intent profileActivity;
        if (memberId == AppPreferences.getCachedTimestamp(actualContext)) profileActivity = new Intent(actualContext, CTProfileActivity.class);
        else profileActivity = new Intent(actualContext, CTContactProfileActivity.class);
        profileActivity.putExtra("member_id_extra", memberId);
        profileActivity.putExtra("standard_id_extra", standardId);
        profileActivity.setFlags(newTaskFlag);
        profileActivity.addFlags(clearTopFlag);
        return profileActivity;
    }

    /**
     * The activity is chosen by comparing entityId with the same cached value as profileIntent,
     * whatever isMember says. Example: entityId 7 with isMember false gives member_id_extra -1 and
     * standard_id_extra 7.
     */
    @Deprecated
    public static Intent memberOrStandardProfileIntent(Context actualContext, long entityId, boolean isMember)
    {
        Intent profileActivity;
        if (entityId == AppPreferences.getCachedTimestamp(actualContext)) profileActivity = new Intent(actualContext, CTProfileActivity.class);
        else profileActivity = new Intent(actualContext, CTContactProfileActivity.class);
        // the id goes to the member or the standard extra, the other one is -1
        if (isMember)
        {
            profileActivity.putExtra("member_id_extra", entityId);
            profileActivity.putExtra("standard_id_extra", -1);
        }
        else
        {
            profileActivity.putExtra("member_id_extra", -1);
            profileActivity.putExtra("standard_id_extra", entityId);
        }
        profileActivity.setFlags(newTaskFlag);
        profileActivity.addFlags(clearTopFlag);
        return profileActivity;
    }

    /**
     * Always targets MemberProfileActivity, whatever the id. The id goes under ID_EXTRA and
     * isAMember under IS_SECURE_EXTRA, rather than the id being split across two keys as in the
     * deprecated builders.
     */
    public static Intent memberProfileIntent(Context actualContext, long entityId, boolean isAMember)
    {
        Intent profileActivity;

        profileActivity = new Intent(actualContext, MemberProfileActivity.class);
        profileActivity.putExtra("ID_EXTRA", entityId);
        profileActivity.putExtra("IS_SECURE_EXTRA", isAMember);

        profileActivity.setFlags(newTaskFlag);
        profileActivity.addFlags(clearTopFlag);
        return profileActivity;
    }

    /**
     * Sets only the new-task flag, without clearTopFlag. callIdToOpen is stored under
     * MEMBER_ID_TO_SWITCH, the same key mainScreenIntent and conversationWithNotificationIntent
     * use for their own long values.
     */
    public static Intent recentCallIntent(Context actualContext, long callIdToOpen)
    {
        Intent recentCallActivity = new Intent(actualContext, CTRecentCallActivity.class);
        recentCallActivity.setFlags(newTaskFlag);
        recentCallActivity.putExtra("MEMBER_ID_TO_SWITCH", callIdToOpen);
        return recentCallActivity;
    }

    public static Intent historyIntent(Context actualContext)
    {
        Intent historyActivity = new Intent(actualContext, CTHistoryActivity.class);
        historyActivity.setFlags(newTaskFlag);
        historyActivity.addFlags(clearTopFlag);
        return historyActivity;
    }

    /**
     * Returns a bare intent with no flags, so the caller's task and context type decide how it
     * opens.
     */
    public static Intent deviceContactsIntent(Context actualContext)
    {
        return new Intent(actualContext, CTDeviceContactsActivity.class);
    }

    /**
     * Returns a bare intent with no flags or extras, like deviceContactsIntent.
     */
    public static Intent addStandardContactIntent(Context actualContext)
    {
        return new Intent(actualContext, CTAddStandardContactActivity.class);
    }

    //CALLS
    public static Intent incomingCallIntent(Context actualContext)
    {
        // Carries no call data in the intent, only the shared flag pair.
        Intent incomingCallActivity = new Intent(actualContext, CTIncomingCallActivity.class);
        incomingCallActivity.setFlags(newTaskFlag);
        incomingCallActivity.addFlags(clearTopFlag);
        return incomingCallActivity;
    }

    /**
     * All three flags are set in one setFlags call. The screen starts in a new task cleared of
     * earlier activities, and FLAG_ACTIVITY_NO_HISTORY removes it from the back stack once the
     * user leaves it.
     */
    public static Intent incomingSimCallIntent(Context ctx, String callerName)
    {
        Intent intent = new Intent(ctx, CTIncomingSimCallActivity.class);
        intent.putExtra("CALLER_NAME", callerName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Uses the platform FLAG_ACTIVITY_CLEAR_TOP rather than clearTopFlag. If
     * CTOutgoingCallActivity is already in the task, the activities above it are finished and that
     * instance is reused.
     */
    public static Intent outgoingCallIntent(Context ctx, boolean toOpenFromContactsList)
    {
        Intent intent = new Intent(ctx, CTOutgoingCallActivity.class);
        intent.putExtra("OPEN_FROM_CONTACTS_LIST", toOpenFromContactsList);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * tabToOpen travels as its ordinal under the tabToOpen key, so the main screen must index
     * TabPosition values in the same order. extras goes under MEMBER_ID_TO_SWITCH as a long.
     */
    public static Intent mainScreenIntent(Context actualContext, MainScreenTabHolderActivity.TabPosition tabToOpen, long extras)
    {
        Intent mainActivity = new Intent(actualContext, MainScreenTabHolderActivity.class);
        mainActivity.putExtra("tabToOpen", tabToOpen.ordinal());
        mainActivity.putExtra("MEMBER_ID_TO_SWITCH", extras);
        mainActivity.setFlags(newTaskFlag);
        mainActivity.addFlags(clearTopFlag);
        return mainActivity;
    }

    /**
     * The four strings and memberId are copied unchanged, nulls included, under lowercase keys the
     * target page reads.
     */
    public static Intent createGoodConversationIntent(Context actualContext, long memberId, String action, String number, String originalNumber, String contactType)
    {
        Intent goodCreateConversation = new Intent(actualContext, CTCreateConversationPageForGood.class);
        goodCreateConversation.putExtra("member_id", memberId);
        goodCreateConversation.putExtra("number", number);
        goodCreateConversation.putExtra("original_number", originalNumber);
        goodCreateConversation.putExtra("action", action);
        goodCreateConversation.putExtra("contact_type", contactType);
        goodCreateConversation.setFlags(newTaskFlag);
        goodCreateConversation.addFlags(clearTopFlag);
        return goodCreateConversation;
    }

    /**
     * Delegates with isOpenedFromNotification set to false. Conversations opened this way differ
     * from notification launches only in OPEN_FROM_NOTIFICATIONS.
     */
    public static Intent conversationIntent(Context actualContext, long conversationId, boolean isOpenedFromMessagesList, long messageId)
    {
        return conversationWithNotificationIntent(actualContext, conversationId, isOpenedFromMessagesList, false, messageId);
    }

    /**
     * Base builder for the conversation screen, which the other two conversation builders reuse.
     * messageId is stored under MEMBER_ID_TO_SWITCH, and both booleans go in as given.
     */
    public static Intent conversationWithNotificationIntent(Context actualContext, long conversationId, boolean isOpenedFromMessagesList, boolean isOpenedFromNotification, long messageId)
    {
        Intent messageActivity = new Intent(actualContext, CTConversationActivity.class);
        messageActivity.putExtra("conversation_id_extra", conversationId);
        messageActivity.putExtra("open_from_messages_list_extra", isOpenedFromMessagesList);
        messageActivity.putExtra("MEMBER_ID_TO_SWITCH", messageId);
        messageActivity.putExtra("OPEN_FROM_NOTIFICATIONS", isOpenedFromNotification);
        messageActivity.setFlags(newTaskFlag);
        messageActivity.addFlags(clearTopFlag);
        return messageActivity;
    }

    public static Intent conversationWithSharedTextIntent(Context actualContext, long conversationId, boolean isOpenedFromMessagesList, boolean isOpenedFromNotification, long memberIdToSwitch, @Nullable String textToShare)
    {
        // Starting from the base builder keeps the same extras and flags. Only TEXT_TO_SHARE_EXTRA
        // is added, and a null text still adds the key.
        Intent messageActivity = conversationWithNotificationIntent(actualContext, conversationId, isOpenedFromMessagesList, isOpenedFromNotification, memberIdToSwitch);
        messageActivity.putExtra("TEXT_TO_SHARE_EXTRA", textToShare);
        return messageActivity;
    }

    /**
     * Only message.getMessageId() is copied, not the message object, so message must be non-null
     * or the call throws before the intent is built.
     */
    public static Intent messageInfoIntent(Context actualContext, ChatMessage2 message, boolean isGroupConversation, boolean isSecureConversation)
    {
        Intent messageInfoActivity = new Intent(actualContext, CTMessageInfoActivity.class);
        messageInfoActivity.putExtra("message_id_extra", message.getMessageId());
        messageInfoActivity.putExtra("group_conversation_extra", isGroupConversation);
        messageInfoActivity.putExtra("CONVERSATION_SECURE_EXTRA", isSecureConversation);
        messageInfoActivity.setFlags(newTaskFlag);
        messageInfoActivity.addFlags(clearTopFlag);
        return messageInfoActivity;
    }

    /**
     * Passes the call id as a long under call_id_extra.
     */
    public static Intent conferenceCallProfileIntent(Context actualContext, long callId)
    {
        Intent conferenceCallProfileActivity = new Intent(actualContext, ConferenceCallProfileActivity.class);
        conferenceCallProfileActivity.putExtra("call_id_extra", callId);
        conferenceCallProfileActivity.setFlags(newTaskFlag);
        conferenceCallProfileActivity.addFlags(clearTopFlag);
        return conferenceCallProfileActivity;
    }

    /**
     * Sends the fixed purpose code 209 and the optional share text. The purpose uses the same
     * SCREEN_PURPOSE_EXTRA key that contactsSelectorByPurposeIntent fills from its argument.
     */
    public static Intent shareTextContactsSelectorIntent(Context actualContext, @Nullable String schemeData)
    {
        Intent contactsSelectorActivity = new Intent(actualContext, ContactsSelectorActivity.class);
        contactsSelectorActivity.putExtra("SCREEN_PURPOSE_EXTRA", 209);
        contactsSelectorActivity.putExtra("SHARE_TEXT_EXTRA", schemeData);
        contactsSelectorActivity.setFlags(newTaskFlag);
        contactsSelectorActivity.addFlags(clearTopFlag);
        return contactsSelectorActivity;
    }

    /**
     * Generic form in which the caller chooses the purpose code. No ENTITY_ID_EXTRA is set, so the
     * selector sees that key as absent.
     */
    public static Intent contactsSelectorByPurposeIntent(Context actualContext, int purposeCode)
    {
        Intent contactsSelectorActivity = new Intent(actualContext, ContactsSelectorActivity.class);
        contactsSelectorActivity.putExtra("SCREEN_PURPOSE_EXTRA", purposeCode);
        contactsSelectorActivity.setFlags(newTaskFlag);
        contactsSelectorActivity.addFlags(clearTopFlag);
        return contactsSelectorActivity;
    }

    /**
     * Like contactsSelectorByPurposeIntent, but also stores entityId as a long under
     * ENTITY_ID_EXTRA.
     */
    public static Intent contactsSelectorForEntityIntent(Context actualContext, int purposeCode, long entityId)
    {
        Intent contactsSelectorActivity = new Intent(actualContext, ContactsSelectorActivity.class);
        contactsSelectorActivity.putExtra("SCREEN_PURPOSE_EXTRA", purposeCode);
        contactsSelectorActivity.putExtra("ENTITY_ID_EXTRA", entityId);
        contactsSelectorActivity.setFlags(newTaskFlag);
        contactsSelectorActivity.addFlags(clearTopFlag);
        return contactsSelectorActivity;
    }

    /**
     * Uses fixed purpose 207, the group id and the conversation type's ordinal.
     * conversationTypeProvided must be non-null because ordinal() is called on it.
     */
    public static Intent newGroupSelectorIntent(Context actualContext, long groupIdProvided, ConversationType conversationTypeProvided)
    {
        Intent contactsSelectorActivity = new Intent(actualContext, ContactsSelectorActivity.class);
        contactsSelectorActivity.putExtra("SCREEN_PURPOSE_EXTRA", 207);
        contactsSelectorActivity.putExtra("ENTITY_ID_EXTRA", groupIdProvided);
        contactsSelectorActivity.putExtra("NEW_GROUP_CONVERSATION_TYPE_EXTRA", conversationTypeProvided.ordinal());
        contactsSelectorActivity.setFlags(newTaskFlag);
        contactsSelectorActivity.addFlags(clearTopFlag);
        return contactsSelectorActivity;
    }

    /**
     * Uses fixed purpose 208 with the group id and no conversation type, unlike
     * newGroupSelectorIntent.
     */
    public static Intent contactsSelectorForConversationIntent(Context actualContext, long groupIdProvided)
    {
        Intent contactsSelectorActivity = new Intent(actualContext, ContactsSelectorActivity.class);
        contactsSelectorActivity.putExtra("SCREEN_PURPOSE_EXTRA", 208);
        contactsSelectorActivity.putExtra("ENTITY_ID_EXTRA", groupIdProvided);
        contactsSelectorActivity.setFlags(newTaskFlag);
        contactsSelectorActivity.addFlags(clearTopFlag);
        return contactsSelectorActivity;
    }

    /**
     * Uses fixed purpose 210 and passes the share parcel plus the type ordinal, with no entity id.
     */
    public static Intent shareToGroupSelectorIntent(Context actualContext, ConversationType conversationTypeProvided, CTShareDialogActivity.ShareParcel parcel)
    {
        Intent contactsSelectorActivity = new Intent(actualContext, ContactsSelectorActivity.class);
        contactsSelectorActivity.putExtra("SCREEN_PURPOSE_EXTRA", 210);
        contactsSelectorActivity.putExtra("SHARE_PARCEL_EXTRA", parcel);
        contactsSelectorActivity.putExtra("NEW_GROUP_CONVERSATION_TYPE_EXTRA", conversationTypeProvided.ordinal());
        contactsSelectorActivity.setFlags(newTaskFlag);
        contactsSelectorActivity.addFlags(clearTopFlag);
        return contactsSelectorActivity;
    }

    /**
     * Sets no flags, so the screen joins the caller's task. callId is stored under
     * CONVERSATION_ID_EXTRA next to the related member id.
     */
    public static Intent addConferenceParticipantIntent(Context ctx, long callId, long relatedMemberId)
    {
        Intent addParticipantActivity = new Intent(ctx, CTAddConferenceParticipantActivity.class);
        addParticipantActivity.putExtra("CONVERSATION_ID_EXTRA", callId);
        addParticipantActivity.putExtra("RELATED_MEMBER_ID_EXTRA", relatedMemberId);
        return addParticipantActivity;
    }

    /**
     * The group id goes under GROUP_ID_EXTRA as a long.
     */
    public static Intent groupProfileIntent(Context actualContext, long groupId)
    {
        Intent conversationProfileActivity = new Intent(actualContext, GroupProfileActivity.class);
        conversationProfileActivity.putExtra("GROUP_ID_EXTRA", groupId);
        conversationProfileActivity.setFlags(newTaskFlag);
        conversationProfileActivity.addFlags(clearTopFlag);
        return conversationProfileActivity;
    }

    /**
     * The id uses the same conversation_id_extra key as the conversation screen builders.
     */
    public static Intent conversationProfileIntent(Context actualContext, long conversationId)
    {
        Intent conversationProfileActivity = new Intent(actualContext, ConversationProfileActivity.class);
        conversationProfileActivity.putExtra("conversation_id_extra", conversationId);
        conversationProfileActivity.setFlags(newTaskFlag);
        conversationProfileActivity.addFlags(clearTopFlag);
        return conversationProfileActivity;
    }

    /**
     * videoSource is put as-is under VIDEO_DATA_EXTRA for the player to read back.
     */
    public static Intent videoPlayerIntent(Context actualContext, CTExoPlayerActivity.VideoSource videoSource)
    {
        Intent videoPlayerActivity = new Intent(actualContext, CTExoPlayerActivity.class);
        videoPlayerActivity.putExtra("VIDEO_DATA_EXTRA", videoSource);
        videoPlayerActivity.setFlags(newTaskFlag);
        videoPlayerActivity.addFlags(clearTopFlag);
        return videoPlayerActivity;
    }

    /**
     * The int argument is stored under CALL_ID_EXTRA, so the screen must read it as an int.
     */
    public static Intent quickMessageIntent(Context actualContext, int stringToCall)
    {
        Intent quickMessageActivity = new Intent(actualContext, CTQuickMessageActivity.class);
        quickMessageActivity.putExtra("CALL_ID_EXTRA", stringToCall);
        quickMessageActivity.setFlags(newTaskFlag);
        quickMessageActivity.addFlags(clearTopFlag);
        return quickMessageActivity;
    }

    /**
     * ACTION_CALL places the call at once and needs the CALL_PHONE permission. The number is
     * appended after "tel:" unencoded, and addFlags suffices because no earlier setFlags call
     * exists.
     */
    public static Intent callNumberIntent(String numberProvided)
    {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + numberProvided));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and needs no call permission.
     */
    public static Intent dialNumberIntent(String numberProvided)
    {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + numberProvided));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * New task, cleared task and the brought-to-front flag, so the dashboard becomes the only
     * activity in its task.
     */
    public static Intent dashboardIntent(Context context)
    {
        Intent dashBoardIntent = new Intent(context, CTDashboardActivity.class);
        dashBoardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dashBoardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        dashBoardIntent.addFlags(clearTopFlag);
        return dashBoardIntent;
    }

    /**
     * Same as dashboardIntent except that FLAG_ACTIVITY_CLEAR_TOP is added last.
     */
    public static Intent dashboardClearTopIntent(Context context)
    {
        Intent dashBoardIntent = new Intent(context, CTDashboardActivity.class);
        dashBoardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dashBoardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        dashBoardIntent.addFlags(clearTopFlag);
        dashBoardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return dashBoardIntent;
    }

    /**
     * The https form opens the store page in any app that handles web links; appId is appended
     * unencoded.
     */
    public static Intent playStoreIntent(@NonNull String appId)
    {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
    }

    /**
     * The market scheme resolves only where an installed app handles it, unlike the https link
     * from playStoreIntent.
     */
    public static Intent marketIntent(@NonNull String appId)
    {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
    }

    /**
     * Sets no flags. isFromOneToOneContacts is stored under IS_NEW_CONVERSATION_EXTRA, next to the
     * parcel.
     */
    public static Intent shareIntent(Context context, CTShareDialogActivity.ShareParcel parcelObject, boolean isFromOneToOneContacts)
    {
        Intent shareActivity = new Intent(context, CTShareActivity.class);
        shareActivity.putExtra("SHARE_PARCEL_EXTRA", parcelObject);
        shareActivity.putExtra("IS_NEW_CONVERSATION_EXTRA", isFromOneToOneContacts);
        return shareActivity;
    }

    /**
     * The share parcel goes under SHARE_PARCEL_EXTRA, the key shareIntent and
     * shareToGroupSelectorIntent also use.
     */
    public static Intent shareDialogIntent(Context context, CTShareDialogActivity.ShareParcel parcelObject)
    {
        Intent dialogActivity = new Intent(context, CTShareDialogActivity.class);
        dialogActivity.putExtra("SHARE_PARCEL_EXTRA", parcelObject);
        dialogActivity.setFlags(newTaskFlag);
        dialogActivity.addFlags(clearTopFlag);
        return dialogActivity;
    }

    public static Intent shareToContactIntentPlaceholder(Context context, CTShareDialogActivity.ShareParcel parcelObject)
    {
        Intent dialogActivity = new Intent(context, CTShareToContactActivity.class);
        // The target is fixed to the MESSAGE ordinal, so the screen opens in message mode whatever
        // the caller wants.
        dialogActivity.putExtra("SCREEN_TARGET", BaseContactsFragment.ContactTarget.MESSAGE.ordinal());
        dialogActivity.putExtra("SHARE_PARCEL_EXTRA", parcelObject);
        // The cast is needed because a bare null literal would match several putExtra overloads
        // and fail to compile. It selects the String overload, which stores a null value under the
        // key.
        dialogActivity.putExtra("number_provided", (String) null);
        dialogActivity.setFlags(newTaskFlag);
        dialogActivity.addFlags(clearTopFlag);
        return dialogActivity;
    }

    /**
     * The text's target is fixed to the SHARE_TEXT_TO_STANDARD ordinal, and the text goes under
     * its own key.
     */
    public static Intent shareTextToStandardContactIntent(Context context, @NonNull String text)
    {
        Intent dialogActivity = new Intent(context, CTShareTextToStandardContactActivity.class);
        dialogActivity.putExtra("SCREEN_TARGET", BaseContactsFragment.ContactTarget.SHARE_TEXT_TO_STANDARD.ordinal());
        dialogActivity.putExtra("TEXT_TO_SHARE_TO_STANDARD", text);
        dialogActivity.setFlags(newTaskFlag);
        dialogActivity.addFlags(clearTopFlag);
        return dialogActivity;
    }

    public static PendingIntent marketNotificationPendingIntent(Context ctx)
    {
        Intent intent = new Intent(ctx, NotificationBroadcastReceiver.class);
        Bundle bundle = new Bundle();
        // The receiver learns which action to take from OPERATION_EXTRA, not from the intent
        // action.
        bundle.putString("OPERATION_EXTRA", "OPEN_APP_PAGE_MARKET");
        intent.putExtras(bundle);
        // Masking with 0xFFFFFFF keeps the low 28 bits, so the int request code lies between 0 and
        // 268435455 and is never negative. For example, nanoTime 0x123456789 gives 54880137, and
        // the code changes from call to call.
        return PendingIntentFactory.getBroadcast(ctx, (int) (System.nanoTime() & 0xFFFFFFFL), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * ACTION_MAIN with CATEGORY_HOME resolves to the launcher. FLAG_ACTIVITY_NEW_TASK lets the
     * launcher be started from any context.
     */
    public static Intent homeIntent()
    {
        Intent setHomeScreen = new Intent(Intent.ACTION_MAIN);
        setHomeScreen.addCategory(Intent.CATEGORY_HOME);
        setHomeScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return setHomeScreen;
    }

    /**
     * The package URI comes from context.getPackageName(), so the system details page for this app
     * opens.
     */
    public static Intent appSettingsIntent(Context context)
    {
        Intent setAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        setAppSettings.setData(Uri.fromParts("package", context.getPackageName(), null));
        setAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return setAppSettings;
    }

    /**
     * Report type 1 is sent with the username and domain. reportOtherProblemIntent sends type 2
     * and no user data to the same activity.
     */
    public static Intent reportProblemIntent(Context actualContext, String username, String domain)
    {
        Intent reportProblemfromLogIn = new Intent(actualContext, ReportProblemActivity.class);
        reportProblemfromLogIn.putExtra("USER_NAME_EXTRAS", username);
        reportProblemfromLogIn.putExtra("DOMAIN_EXTRAS", domain);
        reportProblemfromLogIn.putExtra("EXTRA_REPORT_PROBLEM_TYPE", 1);
        reportProblemfromLogIn.setFlags(newTaskFlag);
        reportProblemfromLogIn.addFlags(clearTopFlag);
        return reportProblemfromLogIn;
    }

    /**
     * Long and Boolean arguments resolve to the putExtra(String, Serializable) overload, so a null
     * id or flag is stored as null and is never unboxed.
     */
    public static Intent addUpdateScheduledMessageIntent(Context ctx, @Nullable Long scheduledMessageId, @Nullable Boolean isClone)
    {
        Intent addUpdateActivity = new Intent(ctx, AddUpdateScheduledMessageActivity.class);
        addUpdateActivity.putExtra("SCHEDULED_MESSAGE_ID_TO_UPDATE_EXTRA", scheduledMessageId);
        addUpdateActivity.putExtra("SCHEDULED_MESSAGE_CLONE_REQUESTED_EXTRA", isClone);
        addUpdateActivity.setFlags(newTaskFlag);
        addUpdateActivity.addFlags(clearTopFlag);
        return addUpdateActivity;
    }

    /**
     * Passes Boolean.FALSE rather than null, so the clone extra is always present and false here.
     */
    public static Intent scheduledMessageIntent(Context ctx, @Nullable Long scheduledMessageId)
    {
        return addUpdateScheduledMessageIntent(ctx, scheduledMessageId, Boolean.FALSE);
    }

    public static Intent scheduledMessagesListIntent(Context ctx)
    {
        // Opens the scheduled messages list with the shared flag pair and no extras.
        Intent addUpdateActivity = new Intent(ctx, ListScheduledMessagesActivity.class);
        addUpdateActivity.setFlags(newTaskFlag);
        addUpdateActivity.addFlags(clearTopFlag);

        return addUpdateActivity;
    }

    /**
     * Sets no flags. The sub-menu type travels as its ordinal under screen_extra, so SubMenuType's
     * order must match on both sides.
     */
    public static Intent fabSubMenuIntent(Context context, CTFABSubMenu.SubMenuType screenType)
    {
        Intent scheduleMessageSubMenuIntent = new Intent(context, CTFABSubMenu.class);
        scheduleMessageSubMenuIntent.putExtra("screen_extra", screenType.ordinal());

        return scheduleMessageSubMenuIntent;
    }

    /**
     * recipientsPlayloadCount goes under CONVERSATION_ID as a long, and conversationType goes
     * under SCREEN_CODE as an int.
     */
    public static Intent shareContactsIntent(Context context, long recipientsPlayloadCount, int conversationType)
    {
        Intent shareContactActivity = new Intent(context, CTShareContactsActivity.class);
        shareContactActivity.putExtra("SCREEN_CODE", conversationType);
        shareContactActivity.putExtra("CONVERSATION_ID", recipientsPlayloadCount);
        shareContactActivity.setFlags(newTaskFlag);
        shareContactActivity.addFlags(clearTopFlag);

        return shareContactActivity;
    }

    /**
     * The boxed Long is stored as Serializable, so a null id stays null. No flags are set.
     */
    public static Intent sharedFilesIntent(Context context, Long conversationId)
    {
        Intent sharedFilesIntent = new Intent(context, CTSharedFilesListActivity.class);
        sharedFilesIntent.putExtra("CONVERSATION_ID", conversationId);

        return sharedFilesIntent;
    }

    /**
     * Opens the same activity as sharedFilesIntent, but sends RELATED_USER_ID and IS_SECURE_USER
     * instead of CONVERSATION_ID.
     */
    public static Intent sharedFilesForUserIntent(Context context, Long relatedMemberId, boolean isSecure)
    {
        Intent sharedFilesIntent = new Intent(context, CTSharedFilesListActivity.class);
        sharedFilesIntent.putExtra("RELATED_USER_ID", relatedMemberId);
        sharedFilesIntent.putExtra("IS_SECURE_USER", isSecure);

        return sharedFilesIntent;
    }

    /**
     * Image and MIME type go in as strings. The MIME key is shared with originalPictureUriIntent.
     */
    public static Intent externalPictureIntent(Context context, String image, String imageMimeType)
    {
        Intent showPictureUri = new Intent(context, CTOriginalPictureActivity.class);
        showPictureUri.putExtra("EXTERNAL_IMAGE_EXTRA", image);
        showPictureUri.putExtra("EXTERNAL_IMAGE_MIME_EXTRA", imageMimeType);
        showPictureUri.setFlags(newTaskFlag);
        showPictureUri.addFlags(clearTopFlag);
        return showPictureUri;
    }

    public static Intent originalPictureUriIntent(Context context, Uri image, String imageName, String imageMimeType)
    {
        Intent showPictureUri = new Intent(context, CTOriginalPictureActivity.class);
        // toString() is called on the Uri, so image must be non-null and the screen receives it as
        // a string, not a Uri.
        showPictureUri.putExtra("URI_IMAGE_EXTRA", image.toString());
        showPictureUri.putExtra("URI_IMAGE_NAME_EXTRA", imageName);
        showPictureUri.putExtra("EXTERNAL_IMAGE_MIME_EXTRA", imageMimeType);
        showPictureUri.setFlags(newTaskFlag);
        showPictureUri.addFlags(clearTopFlag);
        return showPictureUri;
    }

    /**
     * The whole item is passed under fullFileInfoExtra instead of separate image fields.
     */
    public static Intent originalFileIntent(Context context, ConversationItem item)
    {
        Intent showPictureUri = new Intent(context, CTOriginalPictureActivity.class);
        showPictureUri.putExtra("fullFileInfoExtra", item);
        showPictureUri.setFlags(newTaskFlag);
        showPictureUri.addFlags(clearTopFlag);
        return showPictureUri;
    }

    public static Intent logSectionsIntent(Context context)
    {
        // Opens the log sections list with the shared flag pair and no extras.
        Intent logSectionsIntent = new Intent(context, CTLogsSectionsActivity.class);
        logSectionsIntent.setFlags(newTaskFlag);
        logSectionsIntent.addFlags(clearTopFlag);

        return logSectionsIntent;
    }

    public static Intent logsIntent(Context context, @Nullable LogSection logSection)
    {
        Intent logsIntent = new Intent(context, CTLogsActivity.class);
        // A null section is sent as -1; otherwise its ordinal is sent, so a section with ordinal 2
        // arrives as 2.
        logsIntent.putExtra("LOG_SECTION_EXTRA", logSection != null ? logSection.ordinal() : -1);
        logsIntent.setFlags(newTaskFlag);
        logsIntent.addFlags(clearTopFlag);

        return logsIntent;
    }

    /**
     * Report type 2 is sent with no username or domain, unlike reportProblemIntent.
     */
    public static Intent reportOtherProblemIntent(Context context)
    {
        Intent contactUsIntent = new Intent(context, ReportProblemActivity.class);
        contactUsIntent.putExtra("EXTRA_REPORT_PROBLEM_TYPE", 2);
        contactUsIntent.setFlags(newTaskFlag);
        contactUsIntent.addFlags(clearTopFlag);
        return contactUsIntent;
    }

    /**
     * Sets no flags. outputUri goes under MediaStore.EXTRA_OUTPUT, the platform key for where
     * captured media should be written, and mediaType is stored as an int.
     */
    public static Intent cameraIntent(Context context, int mediaType, @NonNull Uri outputUri)
    {
        Intent cameraActivity = new Intent(context, CTCamera2Activity.class);
        cameraActivity.putExtra("MEDIA_TYPE_EXTRA", mediaType);
        cameraActivity.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        return cameraActivity;
    }
}
