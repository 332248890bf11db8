/*
 * Builds and hands off profile, presence, disclaimer, automatic-reply, avatar, logo and
 * MBN-setting requests. Every call reads the domain name and the token from AppPreferences at call
 * time, so a changed domain or a refreshed token applies on the next call; this class keeps no
 * copy of either. The domain name selects the base URL from DomainStore. Thirteen methods use
 * getDomainUrl and the two image fetches use getContentBaseUrl. Methods return nothing: the
 * caller's request object is changed in place and then passed to the matching
 * ProfileEventPublisher method.
 */
package com.dravenex.secureline.core.api.interfaces;

import android.content.Context;

import app.chat.request.ChangePresenceStatusRequest;
import app.chat.request.ContactIdRequest;
import app.chat.request.CustomRequest;
import app.chat.request.DeleteMemberAvatarRequest;
import app.chat.request.DeleteMemberDisclaimerTextRequest;
import app.chat.request.GetMemberDetailsRequest;
import app.chat.request.GetMyProfileAliasRequest;
import app.chat.request.GetMyProfileRequest;
import app.chat.request.GetPresenceStatusRequest;
import app.chat.request.SetMbnAsPrimaryRequest;
import app.chat.request.UpdateMbnSimCallingRequest;
import app.chat.request.UpdateMemberAutomaticRepliesRequest;
import app.chat.request.UpdateMemberAvatarRequest;
import app.chat.request.UpdateMemberDisclaimerTextRequest;
import app.cache.store.DomainStore;
import app.common.util.AppPreferences;
import app.network.member.ProfileEventPublisher;

/**
 * Profile and presence requests. Each method stamps the cached token and a base URL as the action,
 * then calls ProfileEventPublisher. No member id is set.
 */
public class ConversationApi {
    /**
     * Shared instance, created by getInstance on first use; the field is public and non-final, so
     * assigning it elsewhere changes what later getInstance calls return.
     */
    public static ConversationApi INSTANCE = null;
    private static final String TAG = "n";

    public static ConversationApi getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new ConversationApi();
        }
        return INSTANCE;
    }

    /**
     * Fetches the disclaimer text with a plain ContactIdRequest; the update and delete
     * counterparts take their own UpdateMemberDisclaimerTextRequest and
     * DeleteMemberDisclaimerTextRequest types.
     */
    public void getMemberDisclaimerText(Context context, ContactIdRequest request) {
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        // Both setters must run before the publisher call, because the publisher receives this
        // same request object and would otherwise see whatever token and action the caller left on
        // it.
        request.setAuthenticationToken(AppPreferences.getToken(context));
        request.setAction(action);
        ProfileEventPublisher.getInstance().onMemberDisclaimerTextReceived(request);
    }

    /**
     * Routes to onProfileReceived; member details go through getMemberDetails and
     * onDetailsReceived instead, each with its own request type.
     */
    public void getMyProfile(Context context, GetMyProfileRequest request) {
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(AppPreferences.getToken(context));
        request.setAction(action);
        ProfileEventPublisher.getInstance().onProfileReceived(request);
    }

    public void deleteMemberDisclaimerText(Context context, DeleteMemberDisclaimerTextRequest request) {
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(AppPreferences.getToken(context));
        request.setAction(action);
        ProfileEventPublisher.getInstance().onMemberDisclaimerTextDeleted(request);
    }

    public void getMemberDetails(Context context, GetMemberDetailsRequest request) {
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(AppPreferences.getToken(context));
        request.setAction(action);
        ProfileEventPublisher.getInstance().onDetailsReceived(request);
    }

    /**
     * Unlike most methods here, the action comes from getContentBaseUrl rather than getDomainUrl.
     * fetchProfileAvatar does the same, and both take a CustomRequest.
     */
    public void fetchProfileLogo(Context context, CustomRequest request) {
        // Uses the same domain-name key as the other methods, so the action differs from theirs
        // only when DomainStore holds different values for the two URLs.
        String action = DomainStore.getInstance().getContentBaseUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(AppPreferences.getToken(context));
        request.setAction(action);
        ProfileEventPublisher.getInstance().onLogoReceived(request);
    }

    /**
     * Reading and changing presence use separate request types and separate publisher methods,
     * onPresenceStatusReceived and onPresenceStatusChanged.
     */
    public void getPresenceStatus(Context context, GetPresenceStatusRequest request) {
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(AppPreferences.getToken(context));
        request.setAction(action);
        ProfileEventPublisher.getInstance().onPresenceStatusReceived(request);
    }

    public void changePresenceStatus(Context context, ChangePresenceStatusRequest request) {
        // The token is read into a local before the URL lookup; reading it inline gives the same
        // result, since neither lookup depends on the other.
        String token = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        request.setAuthenticationToken(token);
        request.setAction(action);

        ProfileEventPublisher.getInstance().onPresenceStatusChanged(request);
    }

    /**
     * Automatic replies are read with a GetMyProfileAliasRequest, a type no other method here
     * uses; changes go through updateMemberAutomaticReplies with its own request type.
     */
    public void getAutomaticReplies(Context context, GetMyProfileAliasRequest request) {
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(AppPreferences.getToken(context));
        request.setAction(action);
        ProfileEventPublisher.getInstance().onAutomaticRepliesReceived(request);
    }

    /**
     * MBN settings changed here use the domain URL like the profile calls, while MBN details and
     * lists are requested through FeedbackApi instead.
     */
    public void setMbnAsPrimary(Context context, SetMbnAsPrimaryRequest request) {
        String token = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(token);
        request.setAction(action);
        ProfileEventPublisher.getInstance().onMbnSetAsPrimary(request);
    }

    /**
     * Deleting and updating the avatar go to the domain URL, while reading it through
     * fetchProfileAvatar goes to the content base URL.
     */
    public void deleteMemberAvatar(Context context, DeleteMemberAvatarRequest request) {
        String token = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        request.setAuthenticationToken(token);
        request.setAction(action);

        ProfileEventPublisher.getInstance().onAvatarDeleteStatusUpdated(request);
    }

    public void updateMemberAutomaticReplies(Context context, UpdateMemberAutomaticRepliesRequest request) {
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(AppPreferences.getToken(context));
        request.setAction(action);
        ProfileEventPublisher.getInstance().onAutomaticReplyUpdated(request);
    }

    /**
     * Only the token and action are added; any MBN or setting values on the request come from the
     * caller, and no member id is set.
     */
    public void updateMbnSimCalling(Context context, UpdateMbnSimCallingRequest request) {
        String token = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(token);
        request.setAction(action);
        ProfileEventPublisher.getInstance().onMbnSimCallingUpdated(request);
    }

    /**
     * Any avatar data on the request is supplied by the caller; this method fills in only the
     * session fields.
     */
    public void updateMemberAvatar(Context context, UpdateMemberAvatarRequest request) {
        String token = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(token);
        request.setAction(action);
        ProfileEventPublisher.getInstance().onAvatarUpdated(request);
    }
    
    public void updateMemberDisclaimerText(Context context, UpdateMemberDisclaimerTextRequest request) {
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(AppPreferences.getToken(context));
        request.setAction(action);
        ProfileEventPublisher.getInstance().onMemberDisclaimerTextUpdated(request);
    }

    /**
     * Uses the same CustomRequest type and content base URL as fetchProfileLogo. The only difference is
     * the callback: onAvatarReceived here, onLogoReceived there.
     */
    public void fetchProfileAvatar(Context context, CustomRequest request) {
        String action = DomainStore.getInstance().getContentBaseUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(AppPreferences.getToken(context));
        request.setAction(action);

        ProfileEventPublisher.getInstance().onAvatarReceived(request);
    }
}
