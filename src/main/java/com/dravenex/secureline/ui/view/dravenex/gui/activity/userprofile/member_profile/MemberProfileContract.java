package com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.member_profile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.ContactKind;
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
     * View side of the member profile screen. The presenter in this package hands its results to
     * the view only through callbacks posted to the main thread, so these methods are meant to be
     * called on the main thread.
     */
    interface MemberProfileView extends Checkable {

        void showMessageBlocked();

        /**
         * The two flags are passed through to the view unchanged and select how the details are
         * shown.
         */
        void showMbnDetails(@NonNull MobileNumber audienceInfo, boolean shortVariant, boolean fromDetails);

        void showConversation(long convId);

        void showMbnEditor(@NonNull MobileNumber info, boolean editButton, boolean longTapFinish);

        void showLoading();

        void setPresenceStatus(int onlineStatus);

        void showRemoveConfirm();

        void showNameError(@NonNull String error);

        void showName(@NonNull String firstName, @NonNull String lastName);

        void setStatusCode(int statusCode);

        void showPresence(@NonNull PresenceStatus status);

        void showStatusMessage(@NonNull String statusMessage);

        void showUnreadCount(int unreadCount);

        void onCallResult(@NonNull VoiceFacade.CallResult fromDetails);

        void showContactId(long contactId);

        void showEmail(@NonNull String email);

        void showPhone(@NonNull String phone);

        void showEmptyState();

        /**
         * The phone type may be null, so implementations need a label for a number with no type.
         */
        void showPhoneNumber(@NonNull String standardPhone, @Nullable ContactKind.PhoneType type);

        void showType(int type);

        /**
         * lastActive may be null, so the view must be able to show a status without a time.
         */
        void showPresenceWithTime(@NonNull PresenceStatus presenceStatus, @Nullable Long lastActive);

        void setFlags(boolean isHidden, boolean isDeleted);

        void showDeleteDialog();

        void setEmail(@NonNull String email);

        void setName(@NonNull String name);

        void onMessageClicked();

        void onCallClicked();

        void showDone();

        void hideKeyboard();

        void showRetry();

        void showEmptyList();

        void showLoadingIndicator();

        void hideLoadingIndicator();

        void showDialog();

        void finishView();

        void showSettings();

        void dismiss();

        void showTypedNumber(@Nullable ContactKind.PhoneType phoneType, @NonNull String number);

        void showCopied();

        void showShare();

        void refresh();

        void showAvatarPicker();

        void showAvatarDefault();

        boolean isEditable();

        void showNotes();

        void showStatus(@NonNull PresenceStatus status);

        void showMemberId(long recordId);

        void showEmailOfKind(@Nullable ContactKind.EmailKind emailKind, @NonNull String email);

        void showTitle();

        void showSubtitle();

        void showLabel(@NonNull String label);

        void showFooter();

        void showSecureBadge();

        void showGroup(long groupId);

        void showDivider();

        void showAddress(@Nullable ContactKind.AddressKind homeAddr, @NonNull String addr);

        void showHeader();

        void showCallButton();

        void showMessageButton();

        void showSavedMessage();

        void setBlocked(boolean blocked);

        void showVideoButton();

        void showInfo();

        void setNotificationsEnabled(boolean muted);

        void showRecordId(long contactId);

        void showEmptyContent();

        void showAccountId(long userId);

        void showOffline();

        void showOnline();
        void navigateBack();


        void showError(@NonNull String error);
    }

    /**
     * Screen state that the presenter side reads, such as the profile id and whether secure
     * calling is offered. It also drives the progress, error and navigation feedback.
     */
    interface ProfileState extends Startable {
        long getId();

        void setPhoneNumber(@Nullable String standardPhone);

        boolean isSecure();

        void hideProgress();

        boolean isSecureCallAvailable();

        void showError();
        void onMessageClicked();
        void onCallClicked();
        void navigateBack();
    }

}
