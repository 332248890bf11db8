/*
 * Defines the two sides of the conversation profile screen: a Presenter that the activity calls on
 * lifecycle events and user actions, and a passive View2 through which the presenter pushes state.
 * The activity calls start in onResume, refresh after it, and stop in onDestroy, and it queries
 * the presenter directly for ids, the subject, the open state and permissions. View2 extends
 * Checkable, and the activity answers isValid with whether it is still not finishing.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.conversation;

import androidx.annotation.NonNull;

import b.a.a.a.a.f.enums.ConversationType;
import app.contacts.model2.ContactBean;
import app.task.base.Checkable;
import app.task.base.Startable;

import java.util.ArrayList;

/**
 * Package-private holder for the two nested interfaces only.
 */
class ConversationProfileContract {

    /**
     * Implemented by ConversationPresenter, which the activity creates with itself as the view and
     * the conversation id from the intent.
     */
    interface Presenter extends Startable {

        long getConversationId();

        @NonNull
        String getSubject();

        void refresh();

        void setNotificationsEnabled(boolean isSet);

        long getLocalUserId();

        void leaveConversation();

        void deleteConversation();

        void closeConversation();

        /**
         * Takes a profile version id, whereas removeParticipant takes the member id that comes
         * back from the confirmation dialog.
         */
        void onRemoveParticipantClicked(long profileVersionId);

        void onParticipantSelected(long memberId, long standardId);

        void onDeleteClicked();

        /**
         * Queried in the activity's long-press handler to decide whether an external standard
         * contact gets the action dialog.
         */
        boolean canManageParticipants();

        void onLeaveClicked();

        void openConversation();

        void onCloseOpenClicked();

        void updateSubject(@NonNull String subject);

        void removeParticipant(long memberId);

        boolean isOpen();

        boolean isAdmin(long memberId);
    }

    /**
     * Implemented by ConversationProfileActivity; the methods only change widgets, start screens
     * or show dialogs and toasts.
     */
    interface View2 extends Checkable {

        void showConversationTitle(@NonNull String title1, @NonNull String title2);

        void showAvatar(long profileVersionId, boolean isGroup);

        void resetAvatar();

        void setName(@NonNull String name);

        void showStatus(long mbnLastSeenTime);

        void showStandardParticipantsCount(int size);

        void showSharedFilesCount(int size);

        void showSecureParticipantsCount(int size);

        void showAdminsCount(int size);

        void showMbnContainer();

        void showMbnFlag(@NonNull String countryCodeIso3);

        void showMbnValue(@NonNull String msisdn);

        void showMbnNotAssigned();

        void showAddStandardParticipants();

        void hideAddStandardParticipants();

        void showAddSecureParticipants();

        void hideAddSecureParticipants();

        void showAddAdmins();

        void hideAddAdmins();

        void showParticipants(@NonNull ArrayList<ContactBean> participants);

        void updateParticipantPresence(long memberId, int presenceStatus);

        void refreshParticipant(long id, boolean isMemberId);

        void hideParticipantsLoading();

        void showLeaveButton();

        void hideLeaveButton();

        void showDeleteButton();

        void hideDeleteButton();

        void hideCloseOpenButton();

        /**
         * true means the conversation is open, so the button is labelled to close it.
         */
        void setCloseOpenButtonText(boolean isOpen);

        void showCreatedBy(@NonNull String name, @NonNull String surname);

        void showCreatedByYou();

        void showCreatedDateTime(long timestamp);

        void dismissProgress();

        void showCreatingProgress();

        void showUpdatingProgress();

        void openChat(long conversationId);

        void setNotificationToggle(boolean isSet);

        void showConversationType(@NonNull ConversationType type);

        void showSecureStatus(boolean isSecure, @NonNull ConversationType conversationType);

        void showDefaultAvatar();

        void showServerError();

        void showNoNetworkError();

        void showDeleteConfirmation();

        void showCloseConfirmation();

        void showOpenConfirmation();

        void showLeaveConfirmation();

        void showOptionsButton();

        void finishScreen();

        /**
         * The activity answers with the resumed flag of its base class.
         */
        boolean isInForeground();

        void showRemoveContactConfirmation(long memberId);

        void showToast(String string);

        void showConversationClosed();
    }
}
