/*
 * Handles profile-related server callbacks from SessionCallback and turns each one into local
 * store updates and EventBus events for the UI. Success callbacks for the profile, member details,
 * avatars, logos, presence and MBN status rebuild or patch cached member data through SyncManager,
 * MemberFullInfoDao, MemberStore and ContactManager, and then usually dispatch a named event,
 * often only when the store write reports success. Failure callbacks either only log or forward
 * the error text or the message to a matching failure event. Image callbacks crop, rotate and
 * PNG-encode bitmaps, store the bytes and recycle the bitmaps. SimCallingInfo and LogoInfo travel
 * as request payloads and are cast back when the response arrives, so each request must carry the
 * matching type.
 */
package com.dravenex.secureline.ui.controller.manager.events;

import android.content.ContentValues;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.listener.SessionCallback;
import app.error.codes.ServerErrorCode;
import app.chat.request.CustomRequest;
import app.chat.request.GetMyProfileRequest;
import app.chat.request.UpdateMbnSimCallingRequest;
import b.a.a.a.a.f.enums.PresenceStatus;
import app.cache.store.DomainDao;
import app.cache.store.DomainStore;
import app.cache.store.MemberStore;
import app.member.DomainInfo;
import app.member.MemberAccount;
import app.member.MemberPresence;
import app.contact.model.Contact;
import app.calls.sip.SipAccount;
import app.messaging.tasks.SyncManager;
import app.messaging.tasks.TaskDispatcher;
import app.contacts.model2.LogSection;
import app.data.schema.DatabaseSchema;
import app.log.Logger;
import app.member.model.AccountSettings;
import app.member.model.FileResponse;
import app.member.model.AvatarInfo;
import app.member.model.BaseResponse;
import app.member.model.Interval;
import app.member.model.MemberFullInfoDao;
import app.member.model.ProfileData;
import app.member.model.ResultCopy;
import app.member.model.ResultHolder;
import app.member.model.UserAccount;
import app.messages.response.ModelMapper;
import app.data.manager.ContactManager;
import app.data.manager.SyncTimestampStore;
import app.events.EventBus;
import app.contacts.model3.MbnInfo3;
import app.contacts.model3.MemberInfo;
import app.contacts.model3.RoutingMode;

import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;
import com.dravenex.secureline.ui.view.dravenex.util.AvatarLoader;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.CTAppExtension;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds no fields apart from the static TAG; every callback reads and writes only the shared
 * singletons it calls.
 */
public class ProfileEventHandler implements SessionCallback {

    private static final String TAG = "q";

    /**
     * Payload attached to a logo request and read back in onMessageDeleted, where square picks the
     * square or the regular logo column. It is an inner, non-static class, so creating one needs
     * an enclosing ProfileEventHandler instance.
     */
    public class LogoInfo {

        public boolean square = false;
    }

    // used to preserve data through message data round-trip
    public static class SimCallingInfo {

        /**
         * Read in onPresenceUpdated: when SIM calling is on, true starts SIP provisioning and
         * false sets the SIM_CALLING route instead.
         */
        boolean provisionSim = false;
        long updatedAt = 0;

        /**
         * Copied into SipAccount.setMbn during provisioning, just as msisdn goes to setSimNumber
         * and imsi to setMbnExtras.
         */
        @NonNull
        public String iccid = "";

        @Nullable
        public String msisdn = "";
        public String imsi = "";
        public int priority = 0;

        /**
         * priority is not a constructor argument, so it keeps its default of 0 unless it is
         * assigned later.
         */
        public SimCallingInfo(boolean provisionSim, long updatedAt, @NonNull String iccid, @Nullable String msisdn, String imsi) {
            this.provisionSim = provisionSim;
            this.updatedAt = updatedAt;
            this.iccid = iccid;
            this.msisdn = msisdn;
            this.imsi = imsi;
        }
    }

    @Override
    public void onPeerAdded(AccountSettings message) {
        Logger.logDebug(TAG, LogSection.Network, "Success: Profile Received");

        // Copies the content base URL and domain URL of the first stored domain onto the incoming
        // domain details, so the saved copy keeps the locally known URLs. An empty domain list
        // makes get(0) throw IndexOutOfBoundsException.
        ArrayList<DomainInfo> domainInfos = DomainDao.getInstance().getAllDomains();
        String domainContentBaseUrl = domainInfos.get(0).getContentBaseUrl();
        String domainUrl = domainInfos.get(0).getDomainUrl();
        DomainInfo domainInfo = message.getDomainDetails();
        domainInfo.setContentBaseUrl(domainContentBaseUrl);
        domainInfo.setDomainUrl(domainUrl);
        DomainStore.getInstance().addOrUpdateDomain(domainInfo, CTAppExtension.getAppContext(), false);


        MbnInfo3 mbnInfo = message.getProfile();
        ArrayList<MemberAccount> memberAccounts = new ArrayList<>();
        // Maps the profile field by field, passing an empty string as the 23rd argument, and wraps
        // the result in a one-element list because ModelMapper and updateMemberInfos both work on
        // lists.
        MemberAccount memberAccount =
                new MemberAccount(mbnInfo.getMemberId(),
                        mbnInfo.getCreatedTimeString(),
                        mbnInfo.getMemberType(),
                        mbnInfo.getGlobalId(),
                        mbnInfo.getFirstName(),
                        mbnInfo.getLastName(),
                        mbnInfo.getOrganizationId(),
                        mbnInfo.getOrganizationName(),
                        mbnInfo.getOrganizationLogo(),
                        mbnInfo.getOrganizationLogoSquare(),
                        mbnInfo.getTitle(),
                        mbnInfo.getEmail(),
                        mbnInfo.getPhoneNumber(),
                        mbnInfo.getZipCode(),
                        mbnInfo.getLocationId(),
                        mbnInfo.getThumbnail(),
                        mbnInfo.getContactAddresses(),
                        mbnInfo.getContactPhones(),
                        mbnInfo.getContactInternets(),
                        mbnInfo.getMbns(),
                        mbnInfo.getLastActivityTimeString(),
                        mbnInfo.getLastUpdateTimeString(),
                        "",
                        mbnInfo.getSipUrl(),
                        mbnInfo.getSipPort(),
                        mbnInfo.getPresenceStatus(),
                        mbnInfo.getMbnCreatedTimeString(),
                        mbnInfo.getStatusMessage(),
                        mbnInfo.getTimeZone());

        memberAccounts.add(memberAccount);

        ArrayList<Contact> remoteDocuments = ModelMapper.toRemoteDocuments(memberAccounts);

        // success reflects only this member write. The voicemail greeting, conversation sync and
        // logo fetch below run whatever it returns, and the sync time at the end is stamped even
        // on failure.
        boolean success = app.core.base.feature.data.manager.SyncManager.getInstance().updateMemberInfos(remoteDocuments);

        // An unknown country id gives an empty name.
        String localeBasedAvatar = AvatarLoader.getCountryName(mbnInfo.getLocationId());


        // The greeting is updated with both the raw location id and the country name derived from
        // it.
        VoiceCallUtils.updateVoiceMailGreeting(mbnInfo.getLocationId(), localeBasedAvatar);

        String thumbnail = memberAccount.getThumbnail();

        // Passes the member's thumbnail to syncConversationName together with the member id.
        SyncManager.getInstance().syncConversationName(memberAccount.getMemberId(), thumbnail);

        // Member type 0 queues a domain logo fetch, and any other type queues an organization logo
        // fetch, both keyed by the member id.
        if (memberAccount.getMemberType() == 0)
            TaskDispatcher.getInstance().getProfileDomainLogo(CTAppExtension.getAppContext(), memberAccount.getMemberId());
        else
            TaskDispatcher.getInstance().getProfileOrganizationLogo(CTAppExtension.getAppContext(), memberAccount.getMemberId());

        if (success) {
            Logger.logDebug(TAG, LogSection.Network, "Success: profile Received and updated");

            // Two events go out: the details event carries the MbnInfo3 profile, and the received
            // event carries the whole AccountSettings.
            EventBus.getInstance().dispatchEvent("EVENT_PROFILE_DETAILS_RECEIVED", mbnInfo);
            EventBus.getInstance().dispatchEvent("EVENT_PROFILE_RECEIVED", message);

        } else {
            Logger.logWarning(TAG, LogSection.Network, "Failure: Profile Received but unable to update");
        }

        // Stamps the current wall-clock time for the account under the Profiles category.
        SyncTimestampStore.getInstance().setLastSyncTime(message.getAccountId(), SyncTimestampStore.SyncCategory.Profiles, System.currentTimeMillis());
    }

    @Override
    public void onPeerUpdated(AccountSettings message) {
        // Only the settings part of the message is forwarded as the event payload.
        EventBus.getInstance().dispatchEvent("EVENT_PROFILE_GET_MEMBER_DISCLAIMER_TEXT", message.getSettings());
    }

    @Override
    public void onRosterLoaded(BaseResponse message) {
        // The whole BaseResponse is forwarded unchanged.
        EventBus.getInstance().dispatchEvent("EVENT_PROFILE_UPDATE_MEMBER_DISCLAIMER_TEXT_SUCCESS", message);
    }

    @Override
    public void onRosterChanged(BaseResponse message) {
        EventBus.getInstance().dispatchEvent("EVENT_PROFILE_DELETE_MEMBER_DISCLAIMER_TEXT_SUCCESS", message);
    }

    @Override
    public void onMemberDisclaimerTextDeleteFailed(String message) {
        EventBus.getInstance().dispatchEvent("EVENT_PROFILE_DELETE_MEMBER_DISCLAIMER_TEXT_FAILURE", message);
    }

    @Override
    public void onPeerHidden(AccountSettings message) {
        // Only the automatic-replies part of the message is forwarded.
        EventBus.getInstance().dispatchEvent("EVENT_PROFILE_GET_AUTOMATIC_REPLY", message.getAutomaticReplies());
    }

    @Override
    public void onStatusChanged(UserAccount message) {
        EventBus.getInstance().dispatchEvent("EVENT_PROFILE_UPDATE_AUTOMATIC_REPLY_SUCCESS", message);
    }

    /**
     * The raw string becomes the payload of the update-disclaimer failure event.
     */
    @Override
    public void onTopicChanged(String message) {
        EventBus.getInstance().dispatchEvent("EVENT_PROFILE_UPDATE_MEMBER_DISCLAIMER_TEXT_FAILURE", message);
    }

    @Override
    public void onPresenceChanged(ResultCopy message) {
        Logger.logWarning(TAG, LogSection.Network, "Failure: Profile Update MBN SIM Calling");

        // On failure, resets the member's SIP account message type to 0 if an account exists, then
        // dispatches the failure event with a null payload, so listeners get no details from it.
        SipAccount acc = SipAccount.findByMemberId(message.getInfo().getMemberId());
        if (acc != null) acc.setMessageType(0);
        
        EventBus.getInstance().dispatchEvent("EVENT_PROFILE_UPDATE_MBN_SIM_CALLING_FAILURE", null);
    }

    /**
     * Three outcomes. Not SIM calling: route set to NORMAL. SIM calling without provisioning:
     * route set to SIM_CALLING. SIM calling with provisioning: the route is left alone, the SIP
     * account, if the member has one, is filled and a SIM message is sent. The success event is
     * only sent in the first two cases.
     */
    @Override
    public void onPresenceUpdated(ResultCopy message) {
        Logger.logDebug(TAG, LogSection.Network, "Success: Profile Update MBN SIM Calling");

        UpdateMbnSimCallingRequest info = message.getInfo();

        // The request payload must be a SimCallingInfo: any other type makes this cast throw
        // ClassCastException, and a null payload fails on the next line.
        SimCallingInfo ud = (SimCallingInfo) info.getPayload();
        String msisdn = ud.msisdn;
        // bugReport only records that setRouteType returned false. It leads to a warning and does
        // not affect the branch chosen below.
        boolean bugReport = false;

        if (!info.isSimCalling()) {
            // Routes are keyed by the MBN id, while the SIP account lookup below uses the member
            // id.
            if (!ContactManager.getInstance().setRouteType(info.getMbnId(), RoutingMode.NORMAL))
                bugReport = true;
        } else if (!ud.provisionSim) {
            if (!ContactManager.getInstance().setRouteType(info.getMbnId(), RoutingMode.SIM_CALLING))
                bugReport = true;
        }

        if (bugReport)
            Logger.logWarning(TAG, LogSection.Network, "onUpdateMbnSimCalling: Unable to update database");

        // Example: isSimCalling true with provisionSim false set the SIM_CALLING route above and
        // falls through to the else here, so the success event fires. With provisionSim true no
        // route is written and no event is sent here.
        if (info.isSimCalling() && ud.provisionSim) {
            Logger.logWarning(TAG, LogSection.Network, "onUpdateMbnSimCalling: Provisioning SIM");

            // Copy the saved SIM data into the SIP account and start provisioning
            String iccid = ud.iccid;
            String imsi = ud.imsi;

            SipAccount acc = SipAccount.findByMemberId(info.getMemberId());
            // A member without a SIP account has nothing to provision.
            if (acc == null) return;
            acc.setMbn(iccid);
            acc.setSimNumber(msisdn);
            acc.setMbnExtras(imsi);

            acc.setExtension("810");

            // The whole SimCallingInfo, not just the copied fields, is attached to the account
            // before the SIM message is sent.
            acc.setUserData(ud);

            acc.sendSimMessage();
        } else {
            EventBus.getInstance().dispatchEvent("EVENT_PROFILE_UPDATE_MBN_SIM_CALLING", null);
        }
    }

    @Override
    public void onPeerSelected(AccountSettings message) {
        // Forwards the display error text instead of the whole message.
        EventBus.getInstance().dispatchEvent("EVENT_PROFILE_GET_MEMBER_DISCLAIMER_TEXT_FAILURE", message.getDisplayErrorMessage());
    }

    @Override
    public void onPeerChanged(AccountSettings message) {
        Logger.logWarning(TAG, LogSection.Network, "Failure: Profile Received");
        // Starts from the localized SYS_UNKNOWN text and a fixed English text, and replaces each
        // one only when a message exists. The localized text goes into the failure event, and the
        // raw error text only into the log.
        String localizedMessage = ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage();
        if (message != null) {
            localizedMessage = message.getDisplayErrorMessage();
        }

        String errorMsg = "Unknown server error";

        if (message != null) {
            errorMsg = message.getErrorMessage();
        }
        Logger.logWarning(TAG, LogSection.Network, "Error caught in getting Profile: " + errorMsg);

        EventBus.getInstance().dispatchEvent("EVENT_PROFILE_DETAILS_RECEIVED_FAILURE", localizedMessage);

    }

    @Override
    public void onPeerRemoved(AccountSettings message) {
        // Forwards only the display error text to the automatic-reply failure event.
        EventBus.getInstance().dispatchEvent("EVENT_PROFILE_GET_AUTOMATIC_REPLY_FAILURE", message.getDisplayErrorMessage());
    }

    /**
     * The failure event always carries a non-null FileResponse, an empty one when the message is
     * null. The temp file is deleted only after listeners have received the message.
     */
    @Override
    public void onInviteSent(FileResponse message) {
        Logger.logDebug(TAG, LogSection.Network, "Success: Profile Avatar Updated Failure");

        String errorMsg = "Unknown server error";

        if (message != null) {
            errorMsg = message.getErrorMessage();
        }

        Logger.logWarning(TAG, LogSection.Network, "Error caught in Profile Avatar Update: " + errorMsg);

        if (message != null) {

            EventBus.getInstance().dispatchEvent("EVENT_PROFILE_AVATAR_UPDATED_FAILURE", message);

            message.deleteTempFile();
        } else {
            FileResponse fileInfo = new FileResponse();

            EventBus.getInstance().dispatchEvent("EVENT_PROFILE_AVATAR_UPDATED_FAILURE", fileInfo);
        }
    }

    @Override
    public void onInviteAccepted(FileResponse message) {
        Logger.logDebug(TAG, LogSection.Network, "Success: Profile Avatar Updated");

        // The temp file is deleted and a new avatar fetch is queued only when the store accepts
        // the new name and size. The success event fires either way.
        if (app.core.base.feature.data.manager.SyncManager.getInstance().updateMemberAvatar(message.getFileName(), message.getFileSize())) {
            //deleting temp image
            message.deleteTempFile();

            CustomRequest customRequest = new CustomRequest();

            customRequest.setMemberId(message.getFileSize());
            customRequest.setName(message.getFileName());

            TaskDispatcher.getInstance().getProfileAvatar(CTAppExtension.getAppContext(), customRequest);

        }

        //successful update of the avatar
        EventBus.getInstance().dispatchEvent("EVENT_PROFILE_AVATAR_UPDATE_SUCCESSFUL", message);
    }

    @Override
    public void onMessageSent(MemberPresence message) {
        // Only logs. No event is dispatched for this failure, so listeners are not told about it.
        Logger.logWarning(TAG, LogSection.Network, "Success: Profile Status Received Failure");

        String errorMsg = "Unknown server error";

        if (message != null) {
            errorMsg = message.getErrorMessage();
        }
        Logger.logWarning(TAG, LogSection.Network, "Error caught in getting Presence Status: " + errorMsg);
    }

    /**
     * All three stores are updated, but the event fires only when MemberStore reports that
     * the status changed.
     */
    @Override
    public void onProfileStatusReceived(MemberPresence message) {
        Logger.logDebug(TAG, LogSection.Network, "Success: Profile Status Received");

        boolean statusChanged = MemberStore.getInstance().updateMemberPresence(message);
        ContactManager.getInstance().addRecord(message);
        app.core.base.feature.data.manager.SyncManager.getInstance().updateContactStatus(message);

        if (statusChanged) {
            EventBus.getInstance().dispatchEvent("EVENT_MEMBER_STATUS_UPDATED", message);
        }
    }

    @Override
    public void onMessageReceived(AvatarInfo message) {
        Logger.logDebug(TAG, LogSection.Network, "Success: Profile Avatar Received");

        // The member id from the media info keys both the database row update and the avatar cache
        // eviction below.
        long mbnId = message.getMediaInfo().getMemberId();

        Bitmap bitmapAvatar = message.getAvatar();
        // Clears the bitmap reference on the message before the event below, so listeners get the
        // message without a bitmap, which this method recycles.
        message.setAvatar(null);

        // Crops to square first and then applies the rotation given by message.getIndex(), so the
        // stored PNG is the rotated square.
        Bitmap rotatedAvatar = BitmapUtils.cropToSquare(bitmapAvatar);
        rotatedAvatar = BitmapUtils.applyExifRotation(rotatedAvatar, message.getIndex());

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
            rotatedAvatar.compress(Bitmap.CompressFormat.PNG, 100, stream);

        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Network, "onProfileAvatarReceived: ", e);
        }

        // If compress threw, the stream holds nothing, and the empty array is neither written to
        // AVATAR_DATA nor announced.
        final byte[] byteArray = stream.toByteArray();

        //closing the stream
        try {
            stream.close();
        } catch (IOException e) {
            Logger.logError(TAG, LogSection.Network, "onProfileAvatarReceived stream.close() exception: " + e.getMessage());
        }

        // Both bitmaps are recycled before the early return below, so they are released even when
        // nothing is stored.
        if (null != bitmapAvatar)
            bitmapAvatar.recycle();

        if (null != rotatedAvatar)
            rotatedAvatar.recycle();

        if (byteArray.length == 0)
            return;

        ContentValues cValues = new ContentValues();
        // The PNG bytes go into the AVATAR_DATA column of the member's row.
        cValues.put(DatabaseSchema.Contacts.AVATAR_DATA.name(), byteArray);

        MemberFullInfoDao.getInstance().updateMemberById(cValues, mbnId);
        // Evicts the cached avatars for this member after the row is written, so later reads load
        // the new bytes.
        AvatarManager.getInstance().evictAvatars(mbnId, -1L, true);

        EventBus.getInstance().dispatchEvent("EVENT_PROFILE_AVATAR_UPDATE", message);
    }

    @Override
    public void onProfileAvatarDeleted(AvatarInfo message) {
        Logger.logDebug(TAG, LogSection.Network, "Success: Profile Avatar Delete Status Update Received");

        // The media id serves as the member key for both the deletion and the cache eviction.
        app.core.base.feature.data.manager.SyncManager.getInstance().deleteMemberAvatar(message.getMediaId());
        AvatarManager.getInstance().evictAvatars(message.getMediaId(), -1L, true);

        EventBus.getInstance().dispatchEvent("EVENT_PROFILE_AVATAR_UPDATE", message);
    }

    @Override
    public void onMessagePinned(AvatarInfo message) {

        // Only logs. No event is dispatched when the logo fetch fails.
        Logger.logWarning(TAG, LogSection.Network, "Failure: Profile Logo Received Failure");

        String errorMsg = "Unknown server error";

        if (message != null) {
            errorMsg = message.getErrorMessage();
        }
        Logger.logWarning(TAG, LogSection.Network, "Error caught in getting Profile Logo: " + errorMsg);
    }

    @Override
    public void onMessageDeleted(AvatarInfo message) {
        Logger.logDebug(TAG, LogSection.Network, "Success: Profile Logo Received");

        long mbnId = message.getMediaInfo().getMemberId();

        // The media payload must be a LogoInfo, or the cast throws ClassCastException. Its square
        // flag picks the column the logo is written to.
        LogoInfo customRequest = (LogoInfo) message.getMediaInfo().getPayload();
        byte[] byteArray;
        Bitmap bitmapAvatar = message.getAvatar();

        // With a null bitmap nothing is stored, but EVENT_UPDATE_LOGO below still fires with the
        // member id.
        if (bitmapAvatar != null) {

            // Corrects orientation
            Bitmap rotatedBitamp =
                    BitmapUtils.applyExifRotation(bitmapAvatar, message.getIndex());

            // Non-square logos are stored full size and rotated, as PNG bytes in
            // ORGANIZATION_LOGO_IMG.
            if (!customRequest.square) {
                message.setAvatar(null);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                rotatedBitamp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byteArray = stream.toByteArray();

                //closing the stream
                try {
                    stream.close();
                } catch (IOException e) {
                    Logger.logError(TAG, LogSection.Network, "onProfileLogoReceived stream.close() exception: " + e.getMessage());
                }

                rotatedBitamp.recycle();

                //saving the organization logo
                ContentValues cValues = new ContentValues();
                cValues.put(DatabaseSchema.Members.ORGANIZATION_LOGO_IMG.name(), byteArray);
                MemberFullInfoDao.getInstance().updateMemberById(cValues, mbnId);

            } else {

                // Crops image to square
                rotatedBitamp =
                        BitmapUtils.cropToSquare(message.getAvatar());
                message.setAvatar(null);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                rotatedBitamp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byteArray = stream.toByteArray();

                //closing the stream
                try {
                    stream.close();
                } catch (IOException e) {
                    Logger.logError(TAG, LogSection.Network, "onProfileLogoReceived stream.close() exception: " + e.getMessage());
                }

                rotatedBitamp.recycle();

                //saving the organization logo square
                ContentValues cValues = new ContentValues();
                cValues.put(DatabaseSchema.Members.ORGANIZATION_LOGO_SQUARE_IMG.name(), byteArray);
                MemberFullInfoDao.getInstance().updateMemberById(cValues, mbnId);

            }
        }

        // Fires on every call, whether or not a logo was written. The payload is only the member
        // id.
        EventBus.getInstance().dispatchEvent("EVENT_UPDATE_LOGO", mbnId);
    }

    @Override
    public void onNoticeShown(ProfileData message) {
        Logger.logDebug(TAG, LogSection.Network, "Success: Profile Details Received");
        ArrayList<MemberAccount> memberAccounts = new ArrayList<>();
        MbnInfo3 mbnInfo = message.getProfile();

        // Same mapping as onPeerAdded, except that the fourth argument is a fixed string instead
        // of the global id and the 23rd is a single space.
        MemberAccount memberAccount =
                new MemberAccount(mbnInfo.getMemberId(),
                        mbnInfo.getCreatedTimeString(),
                        mbnInfo.getMemberType(),
                        "DOE TODO: GUID",
                        mbnInfo.getFirstName(),
                        mbnInfo.getLastName(),
                        mbnInfo.getOrganizationId(),
                        mbnInfo.getOrganizationName(),
                        mbnInfo.getOrganizationLogo(),
                        mbnInfo.getOrganizationLogoSquare(),
                        mbnInfo.getTitle(),
                        mbnInfo.getEmail(),
                        mbnInfo.getPhoneNumber(),
                        mbnInfo.getZipCode(),
                        mbnInfo.getLocationId(),
                        mbnInfo.getThumbnail(),
                        mbnInfo.getContactAddresses(),
                        mbnInfo.getContactPhones(),
                        mbnInfo.getContactInternets(),
                        mbnInfo.getMbns(),
                        mbnInfo.getLastActivityTimeString(),
                        mbnInfo.getLastUpdateTimeString(),
                        " ",
                        mbnInfo.getSipUrl(),
                        mbnInfo.getSipPort(),
                        mbnInfo.getPresenceStatus(),
                        mbnInfo.getMbnCreatedTimeString(),
                        mbnInfo.getStatusMessage(),
                        mbnInfo.getTimeZone());
        memberAccounts.add(memberAccount);

        // Loads the stored member, if any, only to compare thumbnails. A member not yet stored
        // gets no avatar request.
        MemberInfo info = app.core.base.feature.data.manager.SyncManager.getInstance().loadContactInfo(mbnInfo.getMemberId());

        String currentAvatarName = "";
        if (info != null) {
            currentAvatarName = info.getThumbnail();
        }

        // Request the new avatar when a known member's thumbnail changed
        if (info != null && (!currentAvatarName.equalsIgnoreCase(mbnInfo.getThumbnail()))) {

            // Example: a stored thumbnail "a.png" against an incoming "A.PNG" sends no request,
            // because the comparison ignores case. A null incoming thumbnail compares unequal and
            // does send one.
            CustomRequest customRequest = new CustomRequest();


            // The request is keyed by getCurrentMemberId(), which is a different getter from the
            // getMemberId() used for the lookup above.
            customRequest.setMemberId(mbnInfo.getCurrentMemberId());
            customRequest.setName(mbnInfo.getThumbnail());

            TaskDispatcher.getInstance().getProfileAvatar(CTAppExtension.getAppContext(), customRequest);
        }

        ArrayList<Contact> remoteDocuments = ModelMapper.toRemoteDocuments(memberAccounts);

        // The member write runs after the avatar request is queued. Its result only decides
        // whether the event fires or a warning is logged.
        boolean success = app.core.base.feature.data.manager.SyncManager.getInstance().updateMemberInfos(remoteDocuments);

        if (success) {
            Logger.logDebug(TAG, LogSection.Network, "Success: Member Details received and updated");

            EventBus.getInstance().dispatchEvent("EVENT_PROFILE_DETAILS_RECEIVED", mbnInfo);

        } else {
            Logger.logWarning(TAG, LogSection.Network, "Failure:  Member Details Received");
        }
    }

    @Override
    public void onNoticeDismissed(ProfileData message) {
        // Only logs. No failure event is dispatched for member details.
        Logger.logWarning(TAG, LogSection.Network, "Failure: Profile Details Received");
    }

    @Override
    public void onTypingStarted(ResultHolder stateMessage) {
        Logger.logDebug(TAG, LogSection.Network, "Success: Set MBN as Primary");

        // A fresh profile fetch is queued for the member on every success, whether or not the MBN
        // ended up primary. The event fires only when isPrimary() is true.
        GetMyProfileRequest info = new GetMyProfileRequest();
        info.setMemberId(stateMessage.getResult().getMemberId());
        TaskDispatcher.getInstance().refreshMyProfile(CTAppExtension.getAppContext(), info);

        if (stateMessage.getResult().isPrimary()) {
            EventBus.getInstance().dispatchEvent("EVENT_SET_MBN_AS_PRIMARY", stateMessage);
        }
    }

    @Override
    public void onTypingStopped(Interval context) {
        // getEnd() and isActive() are passed straight to updateMbnStatus. A returned count of 0
        // only logs a debug line, and any other value fires the event with the whole Interval.
        int updated = app.core.base.feature.data.manager.SyncManager.getInstance().updateMbnStatus(context.getEnd(), context.isActive());
        if (updated != 0) EventBus.getInstance().dispatchEvent("EVENT_MBN_STATUS_UPDATED", context);
        else Logger.debug(TAG, "MBN status update failed in database");
    }

    @Override
    public void onLabelChanged(String message) {
        Logger.logWarning(TAG, LogSection.Network, "Failure: Set MBN as Primary");
        // Forwards the raw failure string as the event payload.
        EventBus.getInstance().dispatchEvent("EVENT_SET_MBN_AS_PRIMARY_FAILURE", message);
    }

    @Override
    public void onMediaLoaded(PresenceStatus msg) {
        Logger.logWarning(TAG, LogSection.Network, "Failure: Profile Presence Status Changed");
        // Forwards the PresenceStatus that failed to apply, so listeners can tell which status was
        // rejected.
        EventBus.getInstance().dispatchEvent("EVENT_PRESENCE_STATUS_CHANGE_FAILURE", msg);
    }

    @Override
    public void onMediaUpdated(PresenceStatus msg) {
        Logger.logDebug(TAG, LogSection.Network, "Success: Profile Presence Status Changed");

        // The contact presence is written to the store before the event is dispatched.
        app.core.base.feature.data.manager.SyncManager.getInstance().updateContactPresence(msg);

        EventBus.getInstance().dispatchEvent("EVENT_PRESENCE_STATUS_CHANGED", msg);
    }

    @Override
    public void onMessageStarred(AvatarInfo message) {
        // Only logs. No event is dispatched when the avatar fetch fails.
        Logger.logWarning(TAG, LogSection.Network, "Failure: Profile Avatar Received Failure");

        String errorMsg = "Unknown server error";

        if (message != null) {
            errorMsg = message.getErrorMessage();
        }
        Logger.logWarning(TAG, LogSection.Network, "Error caught in getting Profile Avatar:" + errorMsg);
    }

    @Override
    public void onNameUpdated(String message) {
        // The raw string becomes the payload of the automatic-reply update failure event.
        EventBus.getInstance().dispatchEvent("EVENT_PROFILE_UPDATE_AUTOMATIC_REPLY_FAILURE", message);
    }
}
