/*
 * Declares the two halves of the member profile screen's MVP contract: a passive view that
 * receives text, show and hide toggles, list entries and call or navigation commands, and a state
 * object that drives loading, refreshing and the screen's actions for one profile. The outer class
 * holds nothing but these two package-private nested interfaces. The view also inherits
 * Checkable's contract and the state inherits Startable's.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.member_profile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.ContactKind.AddressKind;
import app.contacts.model2.ContactKind.EmailKind;
import app.contacts.model2.ContactKind.PhoneKind;
import app.contacts.model2.MobileNumber;
import app.contacts.model3.PresenceStatus;
import app.task.base.Checkable;
import app.task.base.Startable;

import com.dravenex.secureline.core.api.interfaces.VoiceFacade;

/**
 * Mvp Contracts for Member Profile Screen
 * containing view abstractions and state definition
 */
public class MemberProfileContract {

    /**
     * Every method returns void except isReady. All String parameters are annotated non-null, so
     * callers pass text rather than null even when there is nothing to show; only the kind
     * arguments and the last-seen time may be null.
     */
    interface MemberProfileView extends Checkable {

        void setName(@NonNull String name);

        void setCompany(@NonNull String company);

        void setEmail(@NonNull String email);

        void setBottomBarBlue();

        void setBottomBarGreen();

        void setStandardTitle();

        void setSecureTitle();

        void setAvatarEditable(boolean editable);

        void hideAvatarChange();

        void showTimeZone();

        void hideTimeZoneArrow();

        void hideTimeZone();

        void setTimeZoneOffset(@NonNull String hour, @NonNull String UTC);

        void showUnknownLocation();

        void setLocationText(int geoRegion);

        void hideLocation();

        void setFavoriteState(boolean isFavorite);

        void setPresenceStatus(@NonNull PresenceStatus status);

        void hidePresence();

        void hideEmail();

        void hideEmailContainer();

        void hideCompany();

        void setTitle(@NonNull String title);

        void hideTitle();

        /**
         * The phone text must be non-null, but its kind may be null, so the view must cope with a
         * number whose type is unknown.
         */
        void setTitleWithStatus(@NonNull String phone, @Nullable PhoneKind primaryPhoneType);

        void setAttachedFilesCount(int count);

        void hideFavoriteButton();

        void hideOptionsButton();

        void hideMbnArrow();

        void showMbnList();

        void setMessageHistory(long timestamp);

        void setStatus(@NonNull PresenceStatus status);

        /**
         * The status is required, while lastSeenTime is a boxed Long that may be null.
         */
        void setLastSeenStatus(@NonNull PresenceStatus status, @Nullable Long lastSeenTime);

        /**
         * Voice and message entries are added through separate methods with their own flag, so one
         * number can be callable without being messageable, or the other way round.
         */
        void addMbnVoiceItem(@NonNull MobileNumber metaInfo, boolean isPrimary, boolean canCall);

        void addMbnMessageItem(@NonNull MobileNumber metaInfo, boolean isPrimary, boolean canMessage);

        void setVoiceMbnTitle(int count);

        void setMessageMbnTitle(int count);

        void clearMbnLists();

        void hideCallVia();

        void setCallViaSimState(boolean canOpen, boolean isEnabled);

        void setCallHistory(long theStartTime);

        void showNoCalls();

        void showNoMessages();

        void showSyncingMessage();

        void showToast(@NonNull String text);

        /**
         * Both start methods take a number as a long, whereas startVideoCallById takes a contact
         * id instead.
         */
        void startVideoCall(final long number);

        void startVideoCallById(long contactId);

        void startVoiceCall(final long number);

        void showAvatarUpdatingToast();

        void showCreatingChatProgress();

        void showAvatarUpdatingProgress();

        void dismissProgressDialog();

        void hideActions();

        void hideMediaSection();

        void hideStatus();

        void hideProfileDetails();

        void openChatAndFinish(long convId);

        void clearContactLists();

        /**
         * Each kind argument may be null, while the value shown beside it may not.
         */
        void addPhoneItem(@Nullable PhoneKind phoneType, @NonNull String number);

        void addEmailItem(@Nullable EmailKind emailType, @NonNull String value);

        void addAddressItem(@Nullable AddressKind addressType, @NonNull String address);

        void setEmailItem(@NonNull String value);

        void setMobileItem(@NonNull String value);

        void hidePhoneItem();

        void showErrorDialog(@NonNull VoiceFacade.CallResult error);

        void showNoPhoneToast();

        /**
         * This is the only query on the view.
         */
        boolean isReady();

        void showNoNetworkToast();

        void closeWithAnimation();

        void showSystemUnknownToast();

        void setTimeZoneCurrent(@NonNull String time);

        void showActions();

        void showCallButtons();

        void hideCallButtons();
    }

    /**
     * Besides its own methods it inherits Startable's contract; getId and isSecure let callers ask
     * which profile it holds and which kind it is.
     */
    interface ProfileState extends Startable {
        long getId();

        boolean isSecure();

        /** Resets the sections and loads the profile. */
        void renderView();

        /** Opens the one-to-one conversation, asking the server for it when there is none. */
        void refreshConnectionState();

        void toggleFavorite();

        /** Calls the given number of the member, or its preferred one when null. */
        void updateName(@Nullable String number);

        /** The call button: checks the network and a running call first. */
        void onPrimaryAction();

        boolean canCommunicate();

        void syncProfile();

        void onAvatarChanged();
    }

}
