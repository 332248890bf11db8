/*
 * Drives one member profile screen in three modes: the user's own profile, a secure contact, or a
 * standard contact. The mode comes from the secure flag and from whether memberId equals
 * dataProvider.getUptime(). start() checks readiness and subscribes to named events, renderView()
 * lays out the view for the mode, and loadProfile() issues asynchronous fetches on
 * MemberProfilePresenter whose callbacks fill in the view. Events arrive on a worker thread in
 * handleUIEvent and are posted to the main thread, where each handler checks the view, the mode
 * and a matching id before refetching. The nullable view is the state every callback checks, so
 * after stop() clears it, late callbacks do nothing.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.member_profile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import app.calls.sip.CallSession;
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
 * Expected order of use is constructor, start(), renderView(), then stop(); the user actions below
 * can come at any point in between, and each one checks the view itself.
 */
public class MemberProfilePresenter2 implements MemberProfileContract.ProfileState, UiEventListener {
    /**
     * Holds the local favorite flag. showSecureContact and showStandardContact seed it from the
     * loaded contact, and toggleFavorite flips and persists it.
     */
    private boolean isFavorite = false;
    private final String logTag = MemberProfilePresenter2.class.getName();
    /**
     * Serves as the id of the shown profile and is also the id that event payloads must match. For
     * a standard contact it holds the standard contact id, as the error log in showStandardContact
     * labels it.
     */
    private long memberId;
    /**
     * Recomputed on every start(); every handler marked for the own profile returns early unless
     * this is true.
     */
    private boolean isOwnProfile;
    @Nullable
    private MemberProfileContract.MemberProfileView view;
    private boolean secure;

    /**
     * Built in the constructor and never replaced. It supplies data, the session manager for
     * events, and postToMain for switching threads.
     */
    private MemberProfilePresenter dataProvider;
    /**
     * renderView() does nothing until start() has found the view ready and set this to true.
     */
    private boolean isResumed;
    @Nullable
    private String lookupKey;

    @Override
    public void updateName(@Nullable String fullName) {
        if(secure){
            dataProvider.callContact(memberId,lookupKey,fullName,this::onVoiceResult);
        }else{
            dataProvider.callStandardContact(memberId, this::onVoiceStatus);
        }
    }


    @Override
    public void refreshConnectionState() {
        dataProvider.fetchConversationId(memberId,secure,(threadId)->{
            if(view != null && view.isValid()) {
                if (threadId != null) {
                    view.openChatAndFinish(threadId);
                } else {
                    // Read only when no thread id came back. Results other than the two checked
                    // below give the user no feedback.
                    SyncResult syncResult = dataProvider.getConversationResult(memberId, secure);
                    if(syncResult.equals(SyncResult.NO_INTERNET_CONNECTION)){
                        // no conversation, check sync result to see if we have no network to show appropriate
                        // error
                        view.showNoNetworkToast();
                    }
                    if(syncResult.equals(SyncResult.SUCCESS)){
                        // The progress shown here is dismissed later by onConversationCreated or
                        // onConversationCreationFailed, when the matching event arrives.
                        view.showCreatingChatProgress();
                    }
                }
            }

        });
    }

    /**
     * isSecure is boxed so that a missing value can be detected; null throws. Only an id of
     * exactly -1 is rejected, so other negative ids are accepted. The view and dataProvider are
     * assigned before these checks.
     */
    public MemberProfilePresenter2(@NonNull MemberProfileContract.MemberProfileView view, @Nullable Boolean isSecure, long id) {
        this.view = view;
        dataProvider = new MemberProfilePresenter();


        if (isSecure == null) {
            throw new RuntimeException("IS_SECURE extra must be provided");
        }
        this.secure = isSecure;


        if (id == -1) {
            throw new RuntimeException("ID extra must be provided");
        }
        this.memberId = id;

    }

    @Override
    public void stop() {
        setEventSubscription(false);
        view = null;
    }

    @Override
    public void start() {
        if (view == null || !view.isValid()) {
            return;
        }

        if (!view.isReady()) {
            isResumed = false;
            return;
        }
         isResumed = true;


        // Equality decides the own-profile layout. For example, if getUptime() returns 42 and
        // memberId is 42, isOwnProfile is true.
        isOwnProfile = dataProvider.getUptime() == memberId;

        setEventSubscription(true);
    }

    private void setEventSubscription(boolean subscribe) {
        // Subscribe and unsubscribe share this one list, so both always cover the same names. A
        // new event needs an entry here and a matching case in handleUIEvent.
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
            dataProvider.getSessionManager().addListeners(events, this);
        } else {
            dataProvider.getSessionManager().removeListeners(events, this);
        }
    }

    @WorkerThread
    @Override
    public void handleUIEvent(String event, Object data) {
        switch (event) {
            case "EVENT_MEMBER_STATUS_UPDATED":
                dataProvider.postToMain(() -> onMemberStatusUpdated(data));
                break;

            case "EVENT_PROFILE_AVATAR_UPDATE":
                dataProvider.postToMain(() -> onProfileAvatarUpdate(data));
                break;

            case "EVENT_PROFILE_AVATAR_UPDATE_SUCCESSFUL":
                dataProvider.postToMain(() -> onProfileAvatarUpdated(data));
                break;

            case "EVENT_PROFILE_AVATAR_UPDATED_FAILURE":
                dataProvider.postToMain(() -> onProfileAvatarUpdateFailed(data));
                break;

            case "EVENT_PROFILE_DETAILS_RECEIVED":
                dataProvider.postToMain(() -> onProfileDetailsReceived(data));
                break;

            case "EVENT_MBN_STATUS_UPDATED":
                dataProvider.postToMain(() -> onMbnStatusUpdated(data));
                break;

            case "EVENT_CONVERSATION_CREATED":
                dataProvider.postToMain(() -> onConversationCreated(data));
                break;

            case "EVENT_CONVERSATION_CREATED_FAILURE":
                dataProvider.postToMain(() -> onConversationCreationFailed(data));
                break;
            case "EVENT_CONTACT_PROFILE_RECEIVED":
                dataProvider.postToMain(() -> onContactProfileReceived(data));
                break;

            case "EVENT_STANDARD_CONTACT_PROFILE_RECEIVED":
                dataProvider.postToMain(() -> onStandardContactProfileReceived(data));
                break;

            case "EVENT_CONTACT_LIST_RECEIVED":
                dataProvider.postToMain(() -> onContactListReceived(data));
                break;

            // Outgoing and incoming call events share one handler.
            case "EVENT_OUTGOING_CALL_INITIATED":
            case "EVENT_INCOMING_CALL_INITIATED":
                dataProvider.postToMain(() -> onCallInitiated(data));
                break;
            case "EVENT_CONTACT_AVATAR_UPDATED":
                dataProvider.postToMain(() -> onContactAvatarUpdated(data));
                break;

            case "EVENT_STANDARD_CONTACT_AVATAR_DELETED":
                dataProvider.postToMain(() -> onStandardContactAvatarDeleted(data));
                break;

            case "EVENT_STANDARD_CONTACT_AVATAR_UPDATED_FAILURE":
                dataProvider.postToMain(() -> onStandardContactAvatarUpdateFailed(data));
                break;
        }
    }

    @UiThread
    private void onConversationCreated(@Nullable Object data) {
        if (view == null || !view.isValid()) {
            return;
        }

        view.dismissProgressDialog();

        if (data instanceof Long) {
            view.openChatAndFinish((Long) data);
        }
    }

    @UiThread
    private void onConversationCreationFailed(@Nullable Object data) {
        if (view == null || !view.isValid()) {
            return;
        }

        view.dismissProgressDialog();
        Logger.debug(logTag, "Conversation creation failed: " + data);
        if (data instanceof String) {
            view.showToast((String)data);
        }else{
            view.showSystemUnknownToast();
        }
    }

    @Override
    public void toggleFavorite() {
        isFavorite = !isFavorite;
        dataProvider.setOptions(memberId, secure, isFavorite);
        dataProvider.getSessionManager().dispatchEvent("EVENT_CONTACT_LIST_UPDATED", null);

        if (view != null && view.isValid()) {
            view.setFavoriteState(isFavorite);
        }
    }

    @Override
    public void onPrimaryAction() {
        if (view == null || !view.isValid()) {
            return;
        }

        if (!dataProvider.isConnected()) {
            view.showNoNetworkToast();
            return;
        }

        if (CallSession.getActiveCall() != null) {
            view.showErrorDialog(VoiceFacade.CallResult.VOICE_EXTENSION_NOT_IDLE);
        } else {
            updateName(null);
        }
    }

    @Override
    public void renderView() {
        if (!isResumed) {
            return;
        }

        if (view == null || !view.isValid()) {
            return;
        }

        if (isOwnProfile) {
            view.startVideoCallById(memberId);
            view.setAvatarEditable(true);
            view.hideStatus();
            view.hideFavoriteButton();
            view.showCallButtons();
            view.hideCallButtons();
            view.showMbnList();
            view.showActions();
            view.hideTimeZone();
        } else {
            view.hideOptionsButton();

            view.hideActions();
            view.hideCallVia();
            view.hideTimeZone();
            view.hideProfileDetails();

            if (secure) {
                // The secure branch calls startVoiceCall and the standard branch calls
                // startVideoCall; onContactAvatarUpdated repeats the same split.
                view.startVoiceCall(memberId);
                view.setSecureTitle();
                view.showCallButtons();
                view.setBottomBarBlue();
            } else {
                view.startVideoCall(memberId);
                view.hideStatus();
                view.hidePresence();
                view.setStandardTitle();
                view.setBottomBarGreen();
                view.clearMbnLists();
                view.hideMbnArrow();
            }
        }
        loadProfile();
    }

    private void loadProfile() {
        // Fetch plan: the own profile loads the member account, routes and flags; a secure contact
        // loads the contact and routes; a standard contact loads only the contact by standard id.
        // Contacts also load attachment count, last message and last call times, and every mode
        // loads metadata. Each callback fills its own part of the view.
        if (isOwnProfile) {
            dataProvider.getMemberInfo(memberId, this::showMemberAccount);
            dataProvider.fetchRoutes(memberId, this::showContactChannels);
            dataProvider.fetchFlags(memberId, this::showCapabilities);
        } else if (secure) {
            dataProvider.fetchContact(memberId, this::showSecureContact);
            dataProvider.fetchRoutes(memberId, this::showContactChannels);
        } else { // Standard Contact
            dataProvider.fetchContactByStandardId(memberId, this::showStandardContact);
        }

        if (!isOwnProfile) {
            dataProvider.countAttachments(memberId, secure, this::showAttachedFilesCount);
            dataProvider.fetchLastMessageTime(memberId, secure, this::showLastMessageTime);
            dataProvider.fetchCallDate(memberId, secure, this::showLastCallTime);
        }
        dataProvider.fetchMetadata(memberId, secure, this::showContactDetails);
    }

    private void showAttachedFilesCount(@Nullable Integer count) {
        if (view == null || !view.isValid()) {
            return;
        }

        // A null count is displayed as 0.
        view.setAttachedFilesCount(count == null ? 0 : count);
    }

    // Secure & Own Profile
    private void showContactChannels(@Nullable ArrayList<MobileNumber> channels) {
        // Clears the lists before the null check, so a null result leaves them empty and repeated
        // fetchRoutes calls from events never duplicate items.
        if (view == null || !view.isValid()) {
            return;
        }

        view.clearMbnLists();
        if (channels == null) {
            return;
        }

        // For another user's secure profile, only primary entries are listed, indexed by primary
        // type into ServiceType. In every other case, entries are indexed by getType() into
        // MbnType.
        boolean showOnlyPrimary = !isOwnProfile && secure;
        int voiceChannelCount = 0;
        int messagingChannelCount = 0;
        for (MobileNumber mbnInfo : channels) {
            if (showOnlyPrimary && !mbnInfo.isPrimary()) {
                continue;
            }
            if ((showOnlyPrimary)) {
                // Ordinals outside the enum are skipped rather than indexed, so unknown types from
                // the data cannot throw.
                if (mbnInfo.getPrimaryType() < 0 || mbnInfo.getPrimaryType() >= ServiceType.values().length) {
                    continue;
                }

                ServiceType serviceType = ServiceType.values()[mbnInfo.getPrimaryType()];
                switch (serviceType) {
                    case Voice:
                        view.addMbnVoiceItem(mbnInfo, false, true);
                        voiceChannelCount++;
                        break;

                    case Messaging:
                        view.addMbnMessageItem(mbnInfo, false, false);
                        messagingChannelCount++;
                        break;

                    // One entry can fill both lists. For example, a primary entry with primary
                    // type VoiceAndMessaging adds one voice item and one message item, so each
                    // count becomes 1.
                    case VoiceAndMessaging:
                        view.addMbnVoiceItem(mbnInfo, false, true);
                        voiceChannelCount++;
                        view.addMbnMessageItem(mbnInfo, false, false);
                        messagingChannelCount++;
                        break;
                }
            } else {
                if (mbnInfo.getType() < 0 || mbnInfo.getType() >= MbnType.values().length) {
                    continue;
                }

                MbnType mbnType = MbnType.values()[mbnInfo.getType()];
                // When the primary type is VoiceAndMessaging, the entry is flagged primary in
                // every list it joins. Otherwise it is flagged only in the list that matches its
                // primary type. For example, an MbnType VoiceAndMessaging entry with primary type
                // Voice gets a flagged voice item and an unflagged message item.
                boolean isPrimary = mbnInfo.getPrimaryType() == ServiceType.VoiceAndMessaging.ordinal();
                switch (mbnType) {
                    case VoiceOnly:
                        view.addMbnVoiceItem(mbnInfo, isPrimary | mbnInfo.getPrimaryType() == ServiceType.Voice.ordinal(), false);
                        voiceChannelCount++;
                        break;

                    case MessagingOnly:
                        view.addMbnMessageItem(mbnInfo, isPrimary | mbnInfo.getPrimaryType() == ServiceType.Messaging.ordinal(), false);
                        messagingChannelCount++;
                        break;

                    case VoiceAndMessaging:
                        view.addMbnVoiceItem(mbnInfo, isPrimary || mbnInfo.getPrimaryType() == ServiceType.Voice.ordinal(), false);
                        voiceChannelCount++;

                        view.addMbnMessageItem(mbnInfo, isPrimary || mbnInfo.getPrimaryType() == ServiceType.Messaging.ordinal(), false);
                        messagingChannelCount++;
                        break;
                }
            }
        }

        // Titles are set even when a count is 0.
        view.setVoiceMbnTitle(voiceChannelCount);
        view.setMessageMbnTitle(messagingChannelCount);

        // Only the own profile ties the actions to the channels; they are hidden when both counts
        // are 0.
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
        // A null member is logged and the view is left untouched.
        if (view == null || !view.isValid()) {
            return;
        }

        if (member == null) {
            Logger.error(logTag, "Failed to get own Member Account from DB to display. MemberId=" + memberId);
            return;
        }

        view.setName(
                dataProvider.buildDisplayName(
                        member.getFirstName(), member.getLastName(), null
                )
        );

        // A null title becomes an empty string here, whereas showSecureContact hides the title
        // instead.
        view.setTitle(member.getTitle() != null ? member.getTitle() : "");
        view.hideEmail();

        String organization = member.getOrganization();
        if (organization == null || organization.isEmpty()) {
            view.hideCompany();
        } else {
            // A non-empty server name is prefixed to the organization. For example, the server
            // name "Alpha" and organization "Ops" display as "Alpha - Ops".
            String prefix = dataProvider.getServerName();
            if (prefix == null || prefix.isEmpty()) {
                view.setCompany(organization);
            } else {
                view.setCompany(prefix + " - " + organization);
            }
        }

        // fromOrdinal returning null for an unknown code hides the presence indicator.
        PresenceStatus presenceStatus = PresenceStatus.fromOrdinal(member.getPresenceStatus());
        if (presenceStatus != null) {
            view.setPresenceStatus(presenceStatus);
        } else {
            view.hidePresence();
        }
        String phone = member.getPhoneNumber();
        String email = member.getEmail();

        // When neither phone nor email is present, the whole details section is hidden; otherwise
        // each missing item is hidden on its own.
        if ((phone == null || phone.isEmpty()) && (email == null || email.isEmpty())) {
            // No Phone/Email stored on member account
            view.hideProfileDetails();
        } else {
            if (phone == null || phone.isEmpty()) {
                view.hidePhoneItem();
            } else {
                view.setMobileItem(phone);
            }

            if (email == null || email.isEmpty()) {
                view.hideEmailContainer();
            } else {
                view.setEmailItem(email);
            }
        }

        // showGroupCount shows the location text only for ids above 0.
        int locationId = member.getLocationId();
        showGroupCount(locationId);
    }

    private void showContactDetails(@Nullable ArrayList<CallMetadata> contactDetails) {
        // Rebuilds the contact lists from scratch each time. Entries with an out-of-range type, or
        // with kinds other than Address, Phone and Internet, are skipped.
        if (view == null || !view.isValid()) {
            return;
        }

        view.clearContactLists();
        if (contactDetails == null) {
            return;
        }

        for (CallMetadata metadata : contactDetails) {
            int type = metadata.getType();
            if (type < 0 || type >= ContactKind.values().length) {
                continue;
            }
            ContactKind kind = ContactKind.values()[type];

            switch (kind) {
                case Address:
                    ContactKind.AddressKind addrKind = null;
                    // An out-of-range subtype still shows the value, passing a null kind to the
                    // view.
                    if (metadata.getSubType() >= 0 && metadata.getSubType() < ContactKind.AddressKind.values().length) {
                        addrKind = ContactKind.AddressKind.values()[metadata.getSubType()];
                    }
                    view.addAddressItem(addrKind, metadata.getValue());
                    break;

                case Phone:
                    ContactKind.PhoneKind phoneKind = null;
                    if (metadata.getSubType() >= 0 && metadata.getSubType() < ContactKind.PhoneKind.values().length) {
                        phoneKind = ContactKind.PhoneKind.values()[metadata.getSubType()];
                    }
                    view.addPhoneItem(phoneKind, metadata.getValue());
                    break;

                case Internet:
                    ContactKind.EmailKind emailKind = null;
                    if (metadata.getSubType() >= 0 && metadata.getSubType() < ContactKind.EmailKind.values().length) {
                        emailKind = ContactKind.EmailKind.values()[metadata.getSubType()];
                    }
                    view.addEmailItem(emailKind, metadata.getValue());
                    break;
            }
        }
    }

    // Secure Contact
    private void showSecureContact(@Nullable ContactBean contact) {
        // Fills a secure contact's header, presence, email, company and location. A null contact
        // is only logged.
        if (view == null || !view.isValid()) {
            return;
        }

        if (contact == null) {
            Logger.error(logTag, "Failed to get Secure Contact from DB to display. MemberId=" + memberId);
            return;
        }

        view.setName(
                dataProvider.buildDisplayName(
                        contact.getFirstName(),
                        contact.getLastName(),
                        contact.getMiddleName()
                )
        );

        if (contact.getTitle() == null || contact.getTitle().isEmpty()) {
            view.hideTitle();
        } else {
            view.setTitle(contact.getTitle());
        }

        PresenceStatus presenceStatus = PresenceStatus.fromOrdinal(contact.getStatusCode());
        if (presenceStatus != null) {
            view.setPresenceStatus(presenceStatus);
            // LastSeenAt also passes the contact's last-seen value; every other status goes
            // through setStatus.
            if (presenceStatus.equals(PresenceStatus.LastSeenAt)) {
                view.setLastSeenStatus(presenceStatus, contact.getLastSeen());
            } else {
                view.setStatus(presenceStatus);
            }
        } else {
            view.hidePresence();
            view.hideStatus();
        }

        if (contact.getEmail() == null || contact.getEmail().isEmpty()) {
            view.hideEmail();
        } else {
            view.setEmail(contact.getEmail());
        }

        if (contact.getCompany() == null || contact.getCompany().isEmpty()) {
            view.hideCompany();
        } else {
            view.setCompany(contact.getCompany());
        }

        int locationId = contact.getLocationId();
        showGroupCount(locationId);

        // Seeds the toggle state so that toggleFavorite flips the stored value rather than the
        // field's initial false.
        isFavorite = contact.isFavorite();
        view.setFavoriteState(isFavorite);

        // Set only when a contact was found; until then updateName passes null.
        lookupKey = contact.getGlobalId();
    }

    // Own Profile
    @UiThread
    private void onMemberStatusUpdated(@Nullable Object data) {
        // Applies only to the own profile. The payload's status is bounds-checked against
        // PresenceStatus, and an out-of-range value is ignored.
        if (view == null || !view.isValid() || !isOwnProfile) {
            return;
        }

        if (data instanceof MemberPresence) {
            int status = ((MemberPresence) data).getPresenceStatus();
            if (status >= 0 && status < PresenceStatus.values().length) {
                view.setPresenceStatus(PresenceStatus.values()[status]);
            }
        }
    }

    // Own Profile
    @UiThread
    private void onProfileAvatarUpdate(@Nullable Object data) {
        // Any AvatarInfo payload dismisses the progress dialog, but the view is refreshed only
        // when getMediaId() equals memberId.
        if (view == null || !view.isValid() || !isOwnProfile) {
            return;
        }

        if (!(data instanceof AvatarInfo)) {
            return;
        }

        view.dismissProgressDialog();
        if (((AvatarInfo) data).getMediaId() == memberId) {
            view.startVideoCallById(memberId);
        }
    }

    // Own Profile
    @UiThread
    private void onProfileAvatarUpdated(@Nullable Object data) {
        // Same pattern with a FileResponse payload, matched by comparing getFileSize() to
        // memberId.
        if (view == null || !view.isValid() || !isOwnProfile) {
            return;
        }

        if (!(data instanceof FileResponse)) {
            return;
        }

        view.dismissProgressDialog();

        if (((FileResponse) data).getFileSize() == memberId) {
            view.startVideoCallById(memberId);
        }
    }

    // Own Profile
    @UiThread
    private void onProfileAvatarUpdateFailed(@Nullable Object data) {
        // Like the success handler, this ignores payloads that are not a FileResponse, leaving the
        // progress dialog up.
        if (view == null || !view.isValid() || !isOwnProfile) {
            return;
        }

        if (!(data instanceof FileResponse)) {
            return;
        }

        view.dismissProgressDialog();

        // Null or empty failure text falls back to the generic error.
        String errorMsg = ((FileResponse) data).getErrorMessage();
        if (errorMsg == null || errorMsg.isEmpty()) {
            view.showSystemUnknownToast();
        } else {
            view.showToast(errorMsg);
        }
    }

    // Own Profile
    @UiThread
    private void onProfileDetailsReceived(@Nullable Object data) {
        // Needs an MbnInfo3 payload for this member. It reissues the three own-profile fetches
        // from loadProfile, but not fetchMetadata.
        if (view == null || !view.isValid() || !isOwnProfile) {
            return;
        }

        if (!(data instanceof MbnInfo3 && ((MbnInfo3) data).getMemberId() == memberId)) {
            return;
        }

        view.startVideoCallById(memberId);
        dataProvider.getMemberInfo(memberId, this::showMemberAccount);
        dataProvider.fetchRoutes(memberId, this::showContactChannels);
        dataProvider.fetchFlags(memberId, this::showCapabilities);
    }

    // Secure
    @UiThread
    private void onMbnStatusUpdated(@Nullable Object data) {
        // Applies in secure mode only, own profile included. It refetches routes when the
        // Interval's start equals memberId.
        if (view == null || !view.isValid()) {
            return;
        }

        if (!secure || !(data instanceof Interval)) {
            return;
        }

        long mbn = ((Interval) data).getStart();
        if (mbn == memberId) {
            dataProvider.fetchRoutes(memberId, this::showContactChannels);
        }
    }

    @UiThread
    private void onContactListReceived(@Nullable Object data) {
        if (view == null || !view.isValid()) {
            return;
        }

        // The payload must be a Long equal to dataProvider.getUptime(); the cast unboxes safely
        // because the instanceof test comes first.
        if (data instanceof Long && ((long) data) == dataProvider.getUptime()) {
            dataProvider.fetchMetadata(memberId, secure, this::showContactDetails);
        }
    }

    @UiThread
    private void onCallInitiated(@Nullable Object data) {
        // Refreshes only the last-message time; the last-call time is not refetched here.
        if (view == null || !view.isValid() || isOwnProfile) {
            return;
        }
        dataProvider.fetchLastMessageTime(memberId, secure, (lastMessageTime) -> showLastMessageTime(lastMessageTime));

    }

    @UiThread
    private void onContactAvatarUpdated(@Nullable Object data) {
        if (view == null || !view.isValid() || isOwnProfile) {
            return;
        }

        if (!(data instanceof ResultWrapper)) {
            return;
        }

        // Both the flag and the id must match. A secure and a standard contact with the same
        // numeric id are told apart by comparing isReady() with secure.
        if (!(((ResultWrapper) data).isReady() == secure && ((ResultWrapper) data).getTimestamp() == memberId)) {
            return;
        }
        if(secure){
            view.startVoiceCall(memberId);
        }else{
            view.startVideoCall(memberId);
        }

    }

    // Secure
    @UiThread
    private void onContactProfileReceived(@Nullable Object data) {
        // Runs the whole loadProfile() again, which also clears and rebuilds the channel and
        // contact lists.
        if (view == null || !view.isValid()) {
            return;
        }

        if (!secure) {
            return;
        }

        if (data instanceof MbnInfo3 && ((MbnInfo3) data).getMemberId() == memberId) {
            loadProfile();
        }
    }

    // Own Profile
    private void showCapabilities(@Nullable boolean[] capabilities) {
        // A null array hides the call-via row. When index 0 is false the state is (false, false);
        // otherwise the second flag comes from isVoiceAvailable(memberId, false), whereas
        // canCommunicate passes true.
        if (view == null || !view.isValid()) {
            return;
        }

        if (capabilities == null) {
            view.hideCallVia();
        } else if (!capabilities[0]) {
            view.setCallViaSimState(false, false);
        } else {
            if (dataProvider.isVoiceAvailable(memberId, false)) {
                view.setCallViaSimState(true, true);
            } else {
                view.setCallViaSimState(true, false);
            }
        }
    }

    /**
     * A null time shows the empty state instead of a date.
     */
    private void showLastMessageTime(@Nullable Long lastMessageTime) {
        if (view != null && view.isValid()) {
            if (lastMessageTime == null) {
                view.showNoMessages();
            } else {
                view.setMessageHistory(lastMessageTime);
            }
        }
    }

    /**
     * Same null rule as showLastMessageTime, applied to the call history.
     */
    private void showLastCallTime(@Nullable Long lastCallTime) {
        if (view != null && view.isValid()) {
            if (lastCallTime == null) {
                view.showNoCalls();
            } else {
                view.setCallHistory(lastCallTime);
            }
        }
    }

    // Standard Contact
    @UiThread
    private void onStandardContactAvatarDeleted(@Nullable Object data) {
        // Applies to standard contacts only. The payload must carry getToTime() equal to
        // dataProvider.getUptime() and getFromTime() equal to memberId.
        if (view == null || !view.isValid() || isOwnProfile) {
            return;
        }

        if (secure || !(data instanceof TimeRangeInfo)) {
            return;
        }

        if (((TimeRangeInfo) data).getToTime() == dataProvider.getUptime() &&
                ((TimeRangeInfo) data).getFromTime() == memberId) {
            view.startVideoCall(memberId);
        }
    }

    // Standard Contact
    @UiThread
    private void onStandardContactAvatarUpdateFailed(@Nullable Object data) {
        // Only a String payload produces a toast; anything else is ignored without feedback.
        if (view == null || !view.isValid() || isOwnProfile) {
            return;
        }

        if (secure) {
            return;
        }

        if (data instanceof String) {
            view.showToast((String) data);
        }
    }

    // Standard Contact
    @UiThread
    private void onStandardContactProfileReceived(@Nullable Object data) {
        // Reloads only for a UserProfile payload whose user id equals memberId.
        if (view == null || !view.isValid() || secure) {
            return;
        }

        if (data instanceof UserProfile) {
            if (((UserProfile) data).getUserId() == memberId) {
                loadProfile();
            }
        }
    }

    // Standard Contact
    private void showStandardContact(@Nullable ContactBean contact) {
        // Unlike showSecureContact, it sets no presence, location or lookupKey, and it builds the
        // subtitle from the phone number and its type.
        if (view == null || !view.isValid()) {
            return;
        }

        if (contact == null) {
            Logger.error(logTag, "Failed to get Standard Contact from DB to display. StandardContactId=" + memberId);
            return;
        }

        view.setName(
                dataProvider.buildDisplayName(
                        contact.getFirstName(),
                        contact.getLastName(),
                        contact.getMiddleName()
                )
        );

        view.setTitleWithStatus(contact.getPhoneNumber(), contact.getStandardPhoneType());

        if (contact.getEmail() == null || contact.getEmail().isEmpty()) {
            view.hideEmail();
        } else {
            view.setEmail(contact.getEmail());
        }

        if (contact.getCompany() == null || contact.getCompany().isEmpty()) {
            view.hideCompany();
        } else {
            view.setCompany(contact.getCompany());
        }

        isFavorite = contact.isFavorite();
        view.setFavoriteState(isFavorite);
    }

    private void showContactInfo(@Nullable String[] data) {
        if (view == null || !view.isValid()) {
            return;
        }

        if (data == null) {
            view.hideTimeZone();
        } else {
            view.setTimeZoneOffset(data[0], data[1]);
            if (data[2] != null) {
                view.setTimeZoneCurrent(data[2]);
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

    /**
     * Success shows nothing here; any other result opens an error dialog.
     */
    private void onVoiceResult(@NonNull
                                       VoiceFacade.CallResult callResult) {
        if(view != null && view.isValid()) {

            // On success the call screen takes over
            if (!callResult.equals(VoiceFacade.CallResult.VOICE_SUCCESS)) {
                view.showErrorDialog(callResult);
            }
        }
    }

    /**
     * A null result is reported as a missing phone through the toast; otherwise the same rule as
     * onVoiceResult applies.
     */
    private void onVoiceStatus(@Nullable VoiceFacade.CallResult result){
        if(view != null && view.isValid()) {
            if (result == null) {
                view.showNoPhoneToast();
            } else {
                if (!result.equals(VoiceFacade.CallResult.VOICE_SUCCESS)) {
                    view.showErrorDialog(result);
                }
            }
        }
    }

    /**
     * Only positive ids are shown; for example, 0 or -3 displays the unknown location.
     */
    private void showGroupCount(int lGroupId) {
        if(view != null && view.isValid()) {
            if (lGroupId > 0) {
                view.setLocationText(lGroupId);
            } else {
                view.showUnknownLocation();
            }
        }
    }

    /**
     * Own profile: a full sync, unless one is already running.
     */
    @Override
    public void syncProfile() {
        // No own-profile check is made here; while a sync is running, the view shows a message
        // instead of a second sync starting.
        if (view == null || !view.isValid()) {
            return;
        }
        if (dataProvider.isSyncBusy()) {
            view.showSyncingMessage();
        } else {
            dataProvider.startFullSync();
        }
    }

    /**
     * The new avatar arrives with the avatar events; the own profile waits behind a progress
     * dialog, a contact's profile only shows a toast.
     */
    @Override
    public void onAvatarChanged() {
        if (view == null || !view.isValid()) {
            return;
        }
        if (isOwnProfile) {
            view.showAvatarUpdatingProgress();
        } else {
            view.showAvatarUpdatingToast();
        }
    }

    @Override
    public boolean canCommunicate() {
        // Asks with true as the second argument, while showCapabilities asks with false.
        return dataProvider.isVoiceAvailable(memberId,true);
    }
}
