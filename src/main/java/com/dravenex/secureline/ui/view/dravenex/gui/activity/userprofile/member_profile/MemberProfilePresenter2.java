package com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.member_profile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import app.member.MemberPresence;
import app.contacts.model2.CallMetadata;
import app.contacts.model2.ContactBean;
import app.contacts.model2.ContactKind;
import app.contacts.model2.MobileNumber;
import app.log.Logger;
import app.member.model.AvatarInfo;
import app.member.model.FileResponse;
import app.member.model.Interval;
import app.member.model.TimeRangeInfo;
import app.member.model.UserProfile;
import app.contacts.model.ResultWrapper;
import app.contacts.model3.MbnInfo3;
import app.contacts.model3.MbnType;
import app.contacts.model3.MemberInfo;
import app.contacts.model3.PresenceStatus;
import app.contacts.model3.ServiceType;
import app.events.UiEventListener;
import app.messaging.tasks.SyncResult;

import com.dravenex.secureline.core.api.interfaces.VoiceFacade;

import java.util.ArrayList;

/**
 * Presenter for one member profile screen. The member id and the secure flag are fixed at
 * construction. The view reference is cleared in stop(), so every callback re-checks the view
 * before touching it. Event bus subscriptions exist only between a visible start() and stop().
 */
public class MemberProfilePresenter2 implements MemberProfileContract.ProfileState, UiEventListener {
    private boolean isFavorite = false;
    private final String logTag = MemberProfilePresenter2.class.getName();
    private long memberId;
    private boolean isOwnProfile;
    @Nullable
    private MemberProfileContract.MemberProfileView view;
    private boolean secure;

    private MemberProfilePresenter dataProvider;
    private boolean isResumed;
    @Nullable
    private String lookupKey;

    /**
     * The secure path sends lookupKey, which stays null until showSecureContact has delivered a
     * contact. The non-secure path does not use fullName.
     */
    @Override
    public void updateName(@Nullable String fullName) {
        if(secure){
            dataProvider.updateDisplayName(memberId,lookupKey,fullName,this::onVoiceResult);
        }else{
            dataProvider.updateNonSecureName(memberId, this::onVoiceStatus);
        }
    }


    @Override
    public void refreshConnectionState() {
        // A null thread id means no conversation exists. The sync result then picks the message,
        // and any result other than NO_INTERNET_CONNECTION or SUCCESS shows nothing.
        dataProvider.loadConversation(memberId,secure,(threadId)->{
            if(view != null && view.isValid()) {
                if (threadId != null) {
                    view.showConversationCreated(threadId);
                } else {
                    SyncResult syncResult = dataProvider.getSyncResult(memberId, secure);
                    if(syncResult.equals(SyncResult.NO_INTERNET_CONNECTION)){
                        // no conversation, check sync result to see if we have no network to show appropriate
                        // error
                        view.showNoNetwork();
                    }
                    if(syncResult.equals(SyncResult.SUCCESS)){
                        view.showSyncSuccess();
                    }
                }
            }

        });
    }

    /**
     * isSecure is boxed so that a missing value can be told apart from false. Both checks throw
     * before any field other than view and dataProvider is set.
     */
    public MemberProfilePresenter2(@NonNull MemberProfileContract.MemberProfileView view, @Nullable Boolean isSecure, long id) {
        this.view = view;
        dataProvider = new MemberProfilePresenter();


        if (isSecure == null) {
            throw new RuntimeException("IS_SECURE extra must be provided");
        }
        this.secure = isSecure;


        // Only -1 counts as "not provided"; 0 and other negative ids are accepted as they are.
        if (id == -1) {
            throw new RuntimeException("ID extra must be provided");
        }
        this.memberId = id;

    }

    /**
     * Unsubscribes the same event list that start() subscribed. Observer callbacks that arrive
     * later return early because view is null.
     */
    @Override
    public void stop() {
        setEventSubscription(false);
        view = null;
    }

    /**
     * If the view is missing or not visible, this returns without subscribing, and renderView()
     * stays a no-op while isResumed is false.
     */
    @Override
    public void start() {
        if (view == null || !view.isValid()) {
            return;
        }

        if (!view.isVisible()) {
            isResumed = false;
            return;
        }
         isResumed = true;


        // isOwnProfile is decided only here. Handlers gated on it see false until start() has run
        // with a visible view.
        isOwnProfile = dataProvider.getCurrentMemberId() == memberId;

        setEventSubscription(true);
    }

    /**
     * The same array drives subscribe and unsubscribe, so an event added here is both registered
     * and released. It also needs a case in handleUIEvent, or it is dropped.
     */
    private void setEventSubscription(boolean subscribe) {
        String[] events = new String[]{
                "EVENT_MEMBER_STATUS_UPDATED",
                "EVENT_PROFILE_AVATAR_UPDATE_SUCCESSFUL",
                "EVENT_PROFILE_AVATAR_UPDATE",
                "EVENT_PROFILE_AVATAR_UPDATED_FAILURE",
                "EVENT_PROFILE_DETAILS_RECEIVED",
                "EVENT_MBN_STATUS_UPDATED",
                "EVENT_CONVERSATION_CREATED",
                "EVENT_CONVERSATION_CREATED_FAILURE",
                "EVENT_CONTACT_PROFILE_RECEIVED",
                "EVENT_STANDARD_CONTACT_PROFILE_RECEIVED",
                "EVENT_CONTACT_LIST_RECEIVED",
                "EVENT_OUTGOING_CALL_INITIATED",
                "EVENT_INCOMING_CALL_INITIATED",
                "EVENT_CONTACT_AVATAR_UPDATED",
                "EVENT_STANDARD_CONTACT_AVATAR_DELETED",
                "EVENT_STANDARD_CONTACT_AVATAR_UPDATED_FAILURE"
        };

        if (subscribe) {
            dataProvider.getEventBus().subscribe(events, this);
        } else {
            dataProvider.getEventBus().unsubscribe(events, this);
        }
    }

    @WorkerThread
    @Override
    public void handleUIEvent(String event, Object data) {
        switch (event) {
            case "EVENT_MEMBER_STATUS_UPDATED":
                dataProvider.dispatch(this::onMemberStatusUpdated, data);
                break;

            case "EVENT_PROFILE_AVATAR_UPDATE":
                dataProvider.dispatch(this::onProfileAvatarUpdate, data);
                break;

            case "EVENT_PROFILE_AVATAR_UPDATE_SUCCESSFUL":
                dataProvider.dispatch(this::onProfileAvatarUpdated, data);
                break;

            case "EVENT_PROFILE_AVATAR_UPDATED_FAILURE":
                dataProvider.dispatch(this::onProfileAvatarUpdateFailed, data);
                break;

            case "EVENT_PROFILE_DETAILS_RECEIVED":
                dataProvider.dispatch(this::onProfileDetailsReceived, data);
                break;

            case "EVENT_MBN_STATUS_UPDATED":
                dataProvider.dispatch(this::onMbnStatusUpdated, data);
                break;

            case "EVENT_CONVERSATION_CREATED":
                dataProvider.dispatch(this::onConversationCreated, data);
                break;

            case "EVENT_CONVERSATION_CREATED_FAILURE":
                dataProvider.dispatch(this::onConversationCreationFailed, data);
                break;
            case "EVENT_CONTACT_PROFILE_RECEIVED":
                dataProvider.dispatch(this::onContactProfileReceived, data);
                break;

            case "EVENT_STANDARD_CONTACT_PROFILE_RECEIVED":
                dataProvider.dispatch(this::onStandardContactProfileReceived, data);
                break;

            case "EVENT_CONTACT_LIST_RECEIVED":
                dataProvider.dispatch(this::onContactListReceived, data);
                break;

            // Incoming and outgoing calls both refresh the conversation id through the same
            // handler.
            case "EVENT_OUTGOING_CALL_INITIATED":
            case "EVENT_INCOMING_CALL_INITIATED":
                dataProvider.dispatch(this::onCallInitiated,data);
                break;
            case "EVENT_CONTACT_AVATAR_UPDATED":
                dataProvider.dispatch(this::onContactAvatarUpdated, data);
                break;

            case "EVENT_STANDARD_CONTACT_AVATAR_DELETED":
                dataProvider.dispatch(this::onStandardContactAvatarDeleted, data);
                break;

            case "EVENT_STANDARD_CONTACT_AVATAR_UPDATED_FAILURE":
                dataProvider.dispatch(this::onStandardContactAvatarUpdateFailed, data);
                break;
        }
    }

    @UiThread
    private void onConversationCreated(@Nullable Object data) {
        if (view == null || !view.isValid()) {
            return;
        }

        view.hideLoading();

        if (data instanceof Long) {
            view.showConversationCreated((Long) data);
        }
    }

    @UiThread
    private void onConversationCreationFailed(@Nullable Object data) {
        if (view == null || !view.isValid()) {
            return;
        }

        view.hideLoading();
        Logger.debug(logTag, "Conversation creation failed: " + data);
        if (data instanceof String) {
            view.showErrorMessage((String)data);
        }else{
            view.showGenericError();
        }
    }

    /**
     * Flips the local copy before saving it. The copy is overwritten whenever showSecureContact or
     * showStandardContact delivers a contact.
     */
    @Override
    public void toggleFavorite() {
        isFavorite = !isFavorite;
        dataProvider.setFavorite(memberId, secure, isFavorite);
        dataProvider.getEventBus().post("EVENT_CONTACT_LIST_UPDATED", null);

        if (view != null && view.isValid()) {
            view.setFavoriteState(isFavorite);
        }
    }

    @Override
    public void onPrimaryAction() {
        if (view == null || !view.isValid()) {
            return;
        }

        // Connectivity is checked first, so an offline device shows the no-network message even
        // while a call is active.
        if (!dataProvider.isConnected()) {
            view.showNoNetwork();
            return;
        }

        if (dataProvider.isCallActive()) {
            view.showInCallMessage();
        } else {
            dataProvider.placeCall();
        }
    }

    @Override
    public void onSecondaryAction() {
        if (view == null || !view.isValid()) {
            return;
        }

        if (isOwnProfile) {
            view.showRemoveContact();
        } else {
            view.showAddContact();
        }
    }

    /**
     * Requires start() to have marked the screen resumed. The view sections are reset here and
     * then filled asynchronously by the observers in loadProfile().
     */
    @Override
    public void renderView() {
        if (!isResumed) {
            return;
        }

        if (view == null || !view.isValid()) {
            return;
        }

        if (isOwnProfile) {
            view.refreshAvatar(memberId);
            view.showOwnProfileActions();
            view.clearDetails();
            view.setFavoriteVisible(false);
            view.showCallButtons();
            view.hideCallButtons();
            view.showEditProfile();
            view.showActions();
            view.hideContactInfo();
        } else {
            view.hideProfileMenu();

            view.hideActions();
            view.hideCapabilities();
            view.hideContactInfo();
            view.hideAddresses();

            if (secure) {
                view.showSecureMember(memberId);
                view.showSecureActions();
                view.showCallButtons();
                view.showSecureDetails();
            } else {
                view.showStandardMember(memberId);
                view.setFavoriteVisible(true);
                view.clearDetails();
                view.hidePresence();
                view.showStandardActions();
                view.hideSecureActions();
                view.clearChannels();
                view.hideStandardActions();
            }
        }
        loadProfile();
    }

    /**
     * The own-profile branch is tested first, so your own profile uses the member account even
     * when secure is true. Conversation observers are skipped for your own profile, and contact
     * details are observed in every case.
     */
    private void loadProfile() {
        if (isOwnProfile) {
            dataProvider.observeMemberAccount(memberId, this::showMemberAccount);
            dataProvider.observeContactChannels(memberId, this::showContactChannels);
            dataProvider.observeCapabilities(memberId, this::showCapabilities);
        } else if (secure) {
            dataProvider.observeSecureContact(memberId, this::showSecureContact);
            dataProvider.observeContactChannels(memberId, this::showContactChannels);
        } else { // Standard Contact
            dataProvider.observeStandardContact(memberId, this::showStandardContact);
        }

        if (!isOwnProfile) {
            dataProvider.observeUnreadCount(memberId, secure, this::updateUnreadCount);
            dataProvider.observeConversationId(memberId, secure, this::showConversationId);
            dataProvider.observeConversationLink(memberId, secure, this::showConversationLink);
        }
        dataProvider.observeContactDetails(memberId, secure, this::showContactDetails);
    }

    private void updateUnreadCount(@Nullable Integer count) {
        if (view == null || !view.isValid()) {
            return;
        }

        // A null count is shown as 0.
        view.setUnreadCount(count == null ? 0 : count);
    }

    // Secure & Own Profile
    private void showContactChannels(@Nullable ArrayList<MobileNumber> channels) {
        if (view == null || !view.isValid()) {
            return;
        }

        view.clearChannels();
        if (channels == null) {
            return;
        }

        // For another secure member, only primary channels are listed, classified by primary
        // service type. Otherwise every channel is listed, classified by MbnType.
        boolean showOnlyPrimary = !isOwnProfile && secure;
        int voiceChannelCount = 0;
        int messagingChannelCount = 0;
        for (MobileNumber mbnInfo : channels) {
            if (showOnlyPrimary && !mbnInfo.isPrimary()) {
                continue;
            }
            if ((showOnlyPrimary)) {
                // The ordinal is bounds-checked before values()[...], so unknown service types are
                // skipped instead of throwing ArrayIndexOutOfBoundsException.
                if (mbnInfo.getPrimaryType() < 0 || mbnInfo.getPrimaryType() >= ServiceType.values().length) {
                    continue;
                }

                ServiceType serviceType = ServiceType.values()[mbnInfo.getPrimaryType()];
                switch (serviceType) {
                    case Voice:
                        view.addVoiceChannel(mbnInfo, true, false);
                        voiceChannelCount++;
                        break;

                    case Messaging:
                        view.addMessagingChannel(mbnInfo, false, false);
                        messagingChannelCount++;
                        break;

                    case VoiceAndMessaging:
                        view.addVoiceChannel(mbnInfo, true, false);
                        voiceChannelCount++;
                        view.addMessagingChannel(mbnInfo, false, false);
                        messagingChannelCount++;
                        break;
                }
            } else {
                if (mbnInfo.getType() < 0 || mbnInfo.getType() >= MbnType.values().length) {
                    continue;
                }

                MbnType mbnType = MbnType.values()[mbnInfo.getType()];
                // A VoiceAndMessaging primary type marks both entries as primary. For example,
                // type VoiceAndMessaging with primary type Voice marks only the voice entry
                // primary.
                boolean isPrimary = mbnInfo.getPrimaryType() == ServiceType.VoiceAndMessaging.ordinal();
                switch (mbnType) {
                    case VoiceOnly:
                        view.addVoiceChannel(mbnInfo, false, isPrimary | mbnInfo.getPrimaryType() == ServiceType.Voice.ordinal());
                        voiceChannelCount++;
                        break;

                    case MessagingOnly:
                        view.addMessagingChannel(mbnInfo, false, isPrimary | mbnInfo.getPrimaryType() == ServiceType.Messaging.ordinal());
                        messagingChannelCount++;
                        break;

                    case VoiceAndMessaging:
                        view.addVoiceChannel(mbnInfo, false, isPrimary || mbnInfo.getPrimaryType() == ServiceType.Voice.ordinal());
                        voiceChannelCount++;

                        view.addMessagingChannel(mbnInfo, false, isPrimary || mbnInfo.getPrimaryType() == ServiceType.Messaging.ordinal());
                        messagingChannelCount++;
                        break;
                }
            }
        }

        // The counts include only entries actually added. Skipped or out-of-range channels are not
        // counted.
        view.setChannelCount(voiceChannelCount);
        view.setMessagingChannelCount(messagingChannelCount);

        // Actions are hidden only for your own profile when no channel of either kind was added.
        if (isOwnProfile) {
            if (voiceChannelCount == 0 && messagingChannelCount == 0) {
                view.hideActions();
            } else {
                view.showActions();
            }
        }
    }

    // Own Profile
    private void showMemberAccount(@Nullable MemberInfo member) {
        if (view == null || !view.isValid()) {
            return;
        }

        // A missing member is logged, and whatever the view last showed is left in place.
        if (member == null) {
            Logger.error(logTag, "Failed to get own Member Account from DB to display. MemberId=" + memberId);
            return;
        }

        view.setName(
                dataProvider.buildName(
                        member.getFirstName(), member.getLastName(), null
                )
        );

        view.setTitle(member.getTitle() != null ? member.getTitle() : "");
        view.clearEmail();

        String organization = member.getOrganization();
        if (organization == null || organization.isEmpty()) {
            view.hideOrganization();
        } else {
            String prefix = dataProvider.getOrganizationPrefix();
            if (prefix == null || prefix.isEmpty()) {
                view.setOrganization(organization);
            } else {
                // Joins the prefix and the organization with " - ". For example, "Ops" and "West"
                // become "Ops - West".
                view.setOrganization(prefix + " - " + organization);
            }
        }

        // A null from fromOrdinal is treated as an unknown status, and presence is hidden.
        PresenceStatus presenceStatus = PresenceStatus.fromOrdinal(member.getPresenceStatus());
        if (presenceStatus != null) {
            view.showPresenceStatus(presenceStatus);
        } else {
            view.hidePresence();
        }
        String phone = member.getPhoneNumber();
        String email = member.getEmail();

        // When both values are empty, the whole address block is hidden. Otherwise each empty
        // field is hidden on its own.
        if ((phone == null || phone.isEmpty()) && (email == null || email.isEmpty())) {
            // No Phone/Email stored on member account
            view.hideAddresses();
        } else {
            if (phone == null || phone.isEmpty()) {
                view.hidePhoneNumber();
            } else {
                view.setPhoneNumber(phone);
            }

            if (email == null || email.isEmpty()) {
                view.hideEmailAddress();
            } else {
                view.setEmailAddress(email);
            }
        }

        // The location id is passed on as the group count; showGroupCount hides it for values of 0
        // or below.
        int locationId = member.getLocationId();
        showGroupCount(locationId);
    }

    private void showContactDetails(@Nullable ArrayList<CallMetadata> contactDetails) {
        if (view == null || !view.isValid()) {
            return;
        }

        view.clearContactDetails();
        if (contactDetails == null) {
            return;
        }

        // Types outside ContactKind are skipped. A subtype out of range still adds the entry, with
        // a null kind. Kinds not handled by the switch add nothing.
        for (CallMetadata metadata : contactDetails) {
            int type = metadata.getType();
            if (type < 0 || type >= ContactKind.values().length) {
                continue;
            }
            ContactKind kind = ContactKind.values()[type];

            switch (kind) {
                case Address:
                    ContactKind.AddressKind addrKind = null;
                    if (metadata.getSubType() >= 0 && metadata.getSubType() < ContactKind.AddressKind.values().length) {
                        addrKind = ContactKind.AddressKind.values()[metadata.getSubType()];
                    }
                    view.addAddress(addrKind, metadata.getValue());
                    break;

                case Phone:
                    ContactKind.PhoneKind phoneKind = null;
                    if (metadata.getSubType() >= 0 && metadata.getSubType() < ContactKind.PhoneKind.values().length) {
                        phoneKind = ContactKind.PhoneKind.values()[metadata.getSubType()];
                    }
                    view.addPhone(phoneKind, metadata.getValue());
                    break;

                case Internet:
                    ContactKind.EmailKind emailKind = null;
                    if (metadata.getSubType() >= 0 && metadata.getSubType() < ContactKind.EmailKind.values().length) {
                        emailKind = ContactKind.EmailKind.values()[metadata.getSubType()];
                    }
                    view.addInternet(emailKind, metadata.getValue());
                    break;
            }
        }
    }

    // Secure Contact
    private void showSecureContact(@Nullable ContactBean contact) {
        if (view == null || !view.isValid()) {
            return;
        }

        if (contact == null) {
            Logger.error(logTag, "Failed to get Secure Contact from DB to display. MemberId=" + memberId);
            return;
        }

        view.setName(
                dataProvider.buildName(
                        contact.getFirstName3(),
                        contact.getLastName3(),
                        contact.getMiddleName()
                )
        );

        if (contact.getTitle() == null || contact.getTitle().isEmpty()) {
            view.hideTitle();
        } else {
            view.setTitle(contact.getTitle());
        }

        // LastSeenAt also shows the last-seen value. An unknown status hides presence and clears
        // the details.
        PresenceStatus presenceStatus = PresenceStatus.fromOrdinal(contact.getStatusCode());
        if (presenceStatus != null) {
            view.showPresenceStatus(presenceStatus);
            if (presenceStatus.equals(PresenceStatus.LastSeenAt)) {
                view.showLastSeen(presenceStatus, contact.getLastSeen());
            } else {
                view.showStatusOnly(presenceStatus);
            }
        } else {
            view.hidePresence();
            view.clearDetails();
        }

        if (contact.getEmail() == null || contact.getEmail().isEmpty()) {
            view.clearEmail();
        } else {
            view.setEmail(contact.getEmail());
        }

        if (contact.getCompany() == null || contact.getCompany().isEmpty()) {
            view.hideOrganization();
        } else {
            view.setOrganization(contact.getCompany());
        }

        int locationId = contact.getLocationId();
        showGroupCount(locationId);

        // The stored favorite flag replaces any local toggle state.
        isFavorite = contact.isFavorite();
        view.setFavoriteState(isFavorite);

        // Captured for updateName(), which needs it on the secure path.
        lookupKey = contact.getGlobalId();
    }

    // Own Profile
    @UiThread
    private void onMemberStatusUpdated(@Nullable Object data) {
        // Ignored until start() has set isOwnProfile. Out-of-range status values leave the last
        // shown status unchanged.
        if (view == null || !view.isValid() || !isOwnProfile) {
            return;
        }

        if (data instanceof MemberPresence) {
            int status = ((MemberPresence) data).getPresenceStatus();
            if (status >= 0 && status < PresenceStatus.values().length) {
                view.showPresenceStatus(PresenceStatus.values()[status]);
            }
        }
    }

    // Own Profile
    @UiThread
    private void onProfileAvatarUpdate(@Nullable Object data) {
        if (view == null || !view.isValid() || !isOwnProfile) {
            return;
        }

        if (!(data instanceof AvatarInfo)) {
            return;
        }

        // Loading is hidden for any AvatarInfo payload. The avatar is refreshed only when the
        // media id equals memberId.
        view.hideLoading();
        if (((AvatarInfo) data).getMediaId() == memberId) {
            view.refreshAvatar(memberId);
        }
    }

    // Own Profile
    @UiThread
    private void onProfileAvatarUpdated(@Nullable Object data) {
        if (view == null || !view.isValid() || !isOwnProfile) {
            return;
        }

        if (!(data instanceof FileResponse)) {
            return;
        }

        view.hideLoading();

        if (((FileResponse) data).getFileSize() == memberId) {
            view.refreshAvatar(memberId);
        }
    }

    // Own Profile
    @UiThread
    private void onProfileAvatarUpdateFailed(@Nullable Object data) {
        if (view == null || !view.isValid() || !isOwnProfile) {
            return;
        }

        if (!(data instanceof FileResponse)) {
            return;
        }

        view.hideLoading();

        // The failure text is carried in the file path field. Null or empty text falls back to the
        // generic error.
        String errorMsg = ((FileResponse) data).getFilePath();
        if (errorMsg == null || errorMsg.isEmpty()) {
            view.showGenericError();
        } else {
            view.showErrorMessage(errorMsg);
        }
    }

    // Own Profile
    @UiThread
    private void onProfileDetailsReceived(@Nullable Object data) {
        if (view == null || !view.isValid() || !isOwnProfile) {
            return;
        }

        // Needs an MbnInfo3 for this member. It then re-observes the same three sources as the
        // own-profile branch of loadProfile(), so keep the two in step.
        if (!(data instanceof MbnInfo3 && ((MbnInfo3) data).getMemberId() == memberId)) {
            return;
        }

        view.refreshAvatar(memberId);
        dataProvider.observeMemberAccount(memberId, this::showMemberAccount);
        dataProvider.observeContactChannels(memberId, this::showContactChannels);
        dataProvider.observeCapabilities(memberId, this::showCapabilities);
    }

    // Secure
    @UiThread
    private void onMbnStatusUpdated(@Nullable Object data) {
        if (view == null || !view.isValid()) {
            return;
        }

        // Only secure profiles react, and the payload's start value carries the member id.
        if (!secure || !(data instanceof Interval)) {
            return;
        }

        long mbn = ((Interval) data).getStart();
        if (mbn == memberId) {
            dataProvider.observeContactChannels(memberId, this::showContactChannels);
        }
    }

    @UiThread
    private void onContactListReceived(@Nullable Object data) {
        if (view == null || !view.isValid()) {
            return;
        }

        // Reloads only when the list belongs to the signed-in member. The instanceof check guards
        // the unboxing cast.
        if (data instanceof Long && ((long) data) == dataProvider.getCurrentMemberId()) {
            dataProvider.observeContactDetails(memberId, secure, this::showContactDetails);
        }
    }

    @UiThread
    private void onCallInitiated(@Nullable Object data) {
        if (view == null || !view.isValid() || isOwnProfile) {
            return;
        }
        // A call may create a conversation, so its id is observed again.
        dataProvider.observeConversationId(memberId, secure, (threadId) -> showConversationId(threadId));

    }

    @UiThread
    private void onContactAvatarUpdated(@Nullable Object data) {
        if (view == null || !view.isValid() || isOwnProfile) {
            return;
        }

        if (!(data instanceof ResultWrapper)) {
            return;
        }

        // The payload must match both the secure flag, via isReady, and this member, via
        // getTimestamp; anything else is ignored.
        if (!(((ResultWrapper) data).isReady() == secure && ((ResultWrapper) data).getTimestamp() == memberId)) {
            return;
        }
        if(secure){
            view.showSecureMember(memberId);
        }else{
            view.showStandardMember(memberId);
        }

    }

    // Secure
    @UiThread
    private void onContactProfileReceived(@Nullable Object data) {
        if (view == null || !view.isValid()) {
            return;
        }

        // Secure profiles only; a matching profile reloads every observer through loadProfile().
        if (!secure) {
            return;
        }

        if (data instanceof MbnInfo3 && ((MbnInfo3) data).getMemberId() == memberId) {
            loadProfile();
        }
    }

    // Own Profile
    private void showCapabilities(@Nullable boolean[] capabilities) {
        if (view == null || !view.isValid()) {
            return;
        }

        // A non-null array must have at least one element, because index 0 is read without a
        // length check. The second flag comes from hasCapability with false.
        if (capabilities == null) {
            view.hideCapabilities();
        } else if (!capabilities[0]) {
            view.setCapabilities(false, false);
        } else {
            if (dataProvider.hasCapability(memberId, false)) {
                view.setCapabilities(true, true);
            } else {
                view.setCapabilities(true, false);
            }
        }
    }

    private void showConversationId(@Nullable Long conversationId) {
        if (view != null && view.isValid()) {
            if (conversationId == null) {
                view.hideConversationId();
            } else {
                view.showConversationId(conversationId);
            }
        }
    }

    private void showConversationLink(@Nullable Long conversationId) {
        if (view != null && view.isValid()) {
            if (conversationId == null) {
                view.hideConversationLink();
            } else {
                view.showConversationLink(conversationId);
            }
        }
    }

    // Standard Contact
    @UiThread
    private void onStandardContactAvatarDeleted(@Nullable Object data) {
        if (view == null || !view.isValid() || isOwnProfile) {
            return;
        }

        if (secure || !(data instanceof TimeRangeInfo)) {
            return;
        }

        // Both ids must match: the to-time must be the signed-in member and the from-time this
        // contact.
        if (((TimeRangeInfo) data).getToTime() == dataProvider.getCurrentMemberId() &&
                ((TimeRangeInfo) data).getFromTime() == memberId) {
            view.showStandardMember(memberId);
        }
    }

    // Standard Contact
    @UiThread
    private void onStandardContactAvatarUpdateFailed(@Nullable Object data) {
        if (view == null || !view.isValid() || isOwnProfile) {
            return;
        }

        if (secure) {
            return;
        }

        // Non-string payloads are ignored, and no error is shown.
        if (data instanceof String) {
            view.showErrorMessage((String) data);
        }
    }

    // Standard Contact
    @UiThread
    private void onStandardContactProfileReceived(@Nullable Object data) {
        if (view == null || !view.isValid() || secure) {
            return;
        }

        if (data instanceof UserProfile) {
            if (((UserProfile) data).getUserId2() == memberId) {
                loadProfile();
            }
        }
    }

    // Standard Contact
    private void showStandardContact(@Nullable ContactBean contact) {
        if (view == null || !view.isValid()) {
            return;
        }

        if (contact == null) {
            Logger.error(logTag, "Failed to get Standard Contact from DB to display. StandardContactId=" + memberId);
            return;
        }

        view.setName(
                dataProvider.buildName(
                        contact.getFirstName3(),
                        contact.getLastName3(),
                        contact.getMiddleName()
                )
        );

        view.showStandardPhone(contact.getPhoneNumber(), contact.getStandardPhoneType());

        if (contact.getEmail() == null || contact.getEmail().isEmpty()) {
            view.clearEmail();
        } else {
            view.setEmail(contact.getEmail());
        }

        if (contact.getCompany() == null || contact.getCompany().isEmpty()) {
            view.hideOrganization();
        } else {
            view.setOrganization(contact.getCompany());
        }

        isFavorite = contact.isFavorite();
        view.setFavoriteState(isFavorite);
    }

    private void showContactInfo(@Nullable String[] data) {
        if (view == null || !view.isValid()) {
            return;
        }

        if (data == null) {
            view.hideContactInfo();
        } else {
            view.setContactInfo(data[0], data[1]);
            if (data[2] != null) {
                view.setStatusMessage(data[2]);
            }
        }
    }

    @Override
    public long getId() {
        return memberId;
    }

    @Override
    public boolean isSecure() {
        return secure;
    }

    private void onVoiceResult(@NonNull
                                       VoiceFacade.CallResult callResult) {
        if(view != null && view.isValid()) {

            if (callResult.equals(VoiceFacade.CallResult.VOICE_SUCCESS)) {
                view.showVoiceSuccess();
            } else {
                view.showVoiceError(callResult);
            }
        }
    }

    /**
     * Unlike onVoiceResult, a null result is expected here and hides the voice status.
     */
    private void onVoiceStatus(@Nullable VoiceFacade.CallResult result){
        if(view != null && view.isValid()) {
            if (result == null) {
                view.hideVoiceStatus();
            } else {
                if (result.equals(VoiceFacade.CallResult.VOICE_SUCCESS)) {
                    view.showVoiceSuccess();
                } else {
                    view.showVoiceError(result);
                }
            }
        }
    }

    /**
     * Values of 0 or below hide the count instead of showing it.
     */
    private void showGroupCount(int lGroupId) {
        if(view != null && view.isValid()) {
            if (lGroupId > 0) {
                view.setGroupCount(lGroupId);
            } else {
                view.hideGroupCount();
            }
        }
    }

    /**
     * Passes true, whereas showCapabilities queries the same member with false.
     */
    @Override
    public boolean canCommunicate() {
        return dataProvider.hasCapability(memberId,true);
    }
}
