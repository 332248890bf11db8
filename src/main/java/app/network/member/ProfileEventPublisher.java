/*
 * Runs profile-related MemberService calls and turns each outcome into a named event on the
 * ProfileEventNotifier singleton. Each handler makes one service call and often attaches the
 * request, or part of it, to the response so listeners can tell which member or account it
 * concerns. It then fires a success event when the response is non-null and isSuccess() holds, and
 * a failure event otherwise. Failure payloads differ per handler: the raw response (possibly
 * null), a display error string, a wrapper, or no event at all. The class keeps no state beyond
 * the lazily created instance.
 */
package app.network.member;

import android.text.TextUtils;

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
import app.error.codes.ServerErrorCode;
import app.member.ApiResponse;
import app.member.model.AccountSettings;
import app.member.model.AvatarInfo;
import app.member.model.BaseResponse;
import app.member.model.FileResponse;
import app.member.model.ProfileData;
import app.member.model.ResultCopy;
import app.member.model.ResultHolder;
import app.observer.ProfileEventNotifier;

public class ProfileEventPublisher {

    private static final String TAG = "a";

    private static ProfileEventPublisher instance = null;

    /**
     * Created on the first call and reused afterwards. Handlers depend only on their arguments,
     * not on instance fields.
     */
    public static ProfileEventPublisher getInstance() {
        if (instance == null) {
            instance = new ProfileEventPublisher();
        }
        return instance;
    }

    public void onPresenceStatusChanged(ChangePresenceStatusRequest request) {
        ApiResponse response = MemberService.getInstance().changePresenceStatus(request);

        if (response != null && response.isSuccess()) {
            // Both the success and failure events carry the requested status from the request
            // rather than the response, so listeners learn which status was attempted.
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_PRESENCE_STATUS_CHANGED", null, null, request.getStatus());
        } else {
            ProfileEventNotifier.getInstance().onEvent("EVENT_PRESENCE_STATUS_CHANGED_FAILURE", null, null, request.getStatus());
        }
    }

    public void onMemberDisclaimerTextDeleted(DeleteMemberDisclaimerTextRequest request) {
        BaseResponse response = MemberService.getInstance().deleteMemberDisclaimerText(request);

        // For BaseResponse results the success test is isSuccess(), used here as a boolean.
        if (response != null && response.isSuccess()) {
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_DELETE_MEMBER_DISCLAIMER_TEXT_SUCCESS", null, null, response);
        } else {
            // The failure payload is a String: the server's display message, or the localized
            // SYS_UNKNOWN text when the service returned null.
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_DELETE_MEMBER_DISCLAIMER_TEXT_FAILURE", null, null, (response != null) ? response.getDisplayErrorMessage() : ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage());
        }
    }

    public void onAvatarDeleteStatusUpdated(DeleteMemberAvatarRequest request) {
        ApiResponse response = MemberService.getInstance().deleteMemberAvatar(request);

        // No event is sent on failure, so listeners only hear about successful deletes. The
        // success payload is built fresh: an AvatarInfo wrapping a CustomRequest that holds only
        // the member id, which tells listeners whose avatar was removed.
        if (response != null && response.isSuccess()) {
            AvatarInfo avatarInfo = new AvatarInfo();
            CustomRequest info = new CustomRequest();
            info.setMemberId(request.getMemberId());
            avatarInfo.setMediaInfo(info);

            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_AVATAR_DELETE_STATUS_UPDATED", null, null, avatarInfo);
        }
    }

    public void onAutomaticRepliesReceived(GetMyProfileAliasRequest request) {
        AccountSettings response = MemberService.getInstance().getMyProfile(request);
        // The request is attached before the success test, so a non-null failure response also
        // carries it. A null response is passed as-is to the failure event.
        if (response != null) {
            response.setAccount(request);
        }

        if (response != null && response.isSuccess()) {
            ProfileEventNotifier.getInstance().onEvent("EVENT_AUTOMATIC_REPLIES_RECEIVED", null, null, response);
        } else {
            ProfileEventNotifier.getInstance().onEvent("EVENT_AUTOMATIC_REPLIES_RECEIVED_FAILURE", null, null, response);
        }
    }

    public void onMemberDisclaimerTextReceived(ContactIdRequest request) {
        // Uses the same getMyProfile service call as the other profile handlers, with a
        // ContactIdRequest. Only the attached request and the event names differ.
        AccountSettings response = MemberService.getInstance().getMyProfile(request);
        if (response != null) {
            response.setAccount(request);
        }

        if (response != null && response.isSuccess()) {
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_MEMBER_DISCLAIMER_TEXT_RECEIVED", null, null, response);
        } else {
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_MEMBER_DISCLAIMER_TEXT_RECEIVED_FAILURE", null, null, response);
        }
    }

    public void onPresenceStatusReceived(GetPresenceStatusRequest request) {
        BaseResponse response = MemberService.getInstance().getPresenceStatus(request);

        if (response != null && response.isSuccess()) {
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_PRESENCE_STATUS_RECEIVED", null, null, response);
        } else {
            // The failure payload is the raw response, which is null when the service returned
            // nothing.
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_PRESENCE_STATUS_RECEIVED_FAILURE", null, null, response);
        }
    }

    public void onProfileReceived(GetMyProfileRequest request) {
        AccountSettings response = MemberService.getInstance().getMyProfile(request);
        if (response != null) {
            response.setAccount(request);
        }

        if (response != null && response.isSuccess()) {
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_RECEIVED", null, null, response);
        } else {
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_RECEIVED_FAILURE", null, null, response);
        }
    }

    public void onAvatarReceived(CustomRequest request) {
        AvatarInfo response = MemberService.getInstance().getProfileAvatar(request);
        // Attaches the originating request as media info so listeners can match the avatar to the
        // member it was fetched for.
        if (response != null) {
            response.setMediaInfo(request);
        }

        if (response != null && response.isSuccess()) {
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_AVATAR_RECEIVED", null, null, response);
        } else {
            // Listeners must subscribe with this exact event string.
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_AVATAR_RECEEIVED_FAILURE", null, null, response);
        }
    }

    public void onDetailsReceived(GetMemberDetailsRequest request) {
        ProfileData response = MemberService.getInstance().getMemberDetails(request);
        if (response != null) {
            // Stores the request's member id on the response through setTimestamp, so listeners
            // can match the details to the member that was asked for.
            response.setTimestamp(request.getMemberId());
        }

        if (response != null && response.isSuccess()) {
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_DETAILS_RECEIVED", null, null, response);
        } else {
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_DETAILS_RECEIVED_FAILURE", null, null, response);
        }
    }

    public void onLogoReceived(CustomRequest request) {
        AvatarInfo response = MemberService.getInstance().getProfileLogo(request);
        // Follows the same pattern as onAvatarReceived, with the request attached and the
        // logo-specific event names.
        if (response != null) {
            response.setMediaInfo(request);
        }

        if (response != null && response.isSuccess()) {
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_LOGO_RECEIVED", null, null, response);
        } else {
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_LOGO_RECEIVED_FAILURE", null, null, response);
        }
    }

    public void onMbnSetAsPrimary(SetMbnAsPrimaryRequest request) {
        BaseResponse response = MemberService.getInstance().setMbnAsPrimary(request);
        // The ResultHolder pairs the response with the request, but it is only sent on success.
        // The failure event carries an error string instead.
        ResultHolder wrapper = new ResultHolder();
        wrapper.setResponse(response);
        wrapper.setResult(request);

        if (response != null && response.isSuccess()) {
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_SET_MBN_AS_PRIMARY", null, null, wrapper);
        } else {
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_SET_MBN_AS_PRIMARY_FAILURE", null, null, (response != null) ? response.getDisplayErrorMessage() : ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage());
        }
    }

    public void onAutomaticReplyUpdated(UpdateMemberAutomaticRepliesRequest request) {
        BaseResponse response = MemberService.getInstance().updateMemberAutomaticReplies(request);

        if (response != null && response.isSuccess()) {
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_UPDATE_AUTOMATIC_REPLY_SUCCESS", null, null, response);
        } else {
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_UPDATE_AUTOMATIC_REPLY_FAILURE", null, null, (response != null) ? response.getDisplayErrorMessage() : ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage());
        }
    }

    public void onMbnSimCallingUpdated(UpdateMbnSimCallingRequest request) {
        BaseResponse response = MemberService.getInstance().updateMbnSimCalling(request);

        // The wrapper is built even when the response is null: response fields are copied only if
        // present, and the request is always set. Both events therefore get a non-null payload
        // that carries the request.
        ResultCopy wrapper = new ResultCopy();
        if (response != null) {
            wrapper.copyFrom(response);
        }
        wrapper.setInfo(request);

        if (response != null && response.isSuccess()) {
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_UPDATE_MBN_SIM_CALLING", null, null, wrapper);
        } else {
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_UPDATE_MBN_SIM_CALLING_FAILURE", null, null, wrapper);
        }
    }

    public void onMemberDisclaimerTextUpdated(UpdateMemberDisclaimerTextRequest request) {
        BaseResponse response = MemberService.getInstance().updateMemberDisclaimerText(request);

        if (response != null && response.isSuccess()) {
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_UPDATE_MEMBER_DISCLAIMER_TEXT_SUCCESS", null, null, response);
        } else {
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_UPDATE_MEMBER_DISCLAIMER_TEXT_FAILURE", null, null, (response != null) ? response.getDisplayErrorMessage() : ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage());
        }
    }

    public void onAvatarUpdated(UpdateMemberAvatarRequest request) {
        FileResponse response = MemberService.getInstance().updateMemberAvatar(request);

        // Success also requires a non-empty file name. A success response without one is reported
        // through the failure event, with that response as payload.
        if (response != null && response.isSuccess() && !TextUtils.isEmpty(response.getFileName())) {
            // Before dispatch, the request's member id goes into setFileSize and its avatar into
            // setTempFile, so the success payload carries both.
            response.setFileSize(request.getMemberId());
            response.setTempFile(request.getAvatar());
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_AVATAR_UPDATED", null, null, response);
        } else {
            ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_AVATAR_UPDATED_FAILURE", null, null, response);
        }
    }

}
