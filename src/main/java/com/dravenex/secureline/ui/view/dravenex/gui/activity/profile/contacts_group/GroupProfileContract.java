/*
 * Declares the two interfaces through which the group profile screen and its presenter talk. The
 * presenter pushes group data, progress, confirmations and errors into the view, and the view
 * passes user choices back to the presenter; the view also extends Checkable and the presenter
 * Startable.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.contacts_group;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.ContactBean;
import app.contacts.model2.MobileNumber;
import app.task.base.Checkable;
import app.task.base.Startable;

import java.util.ArrayList;

public class GroupProfileContract {
    /**
     * Implemented by GroupProfileActivity, where isActivityVisible reports the resumed state and
     * show calls update widgets directly, so they are meant for the main thread.
     */
    interface GroupProfileView extends Checkable {
        void closeScreen();

        boolean isActivityVisible();

        void showOptionsButton();

        void showMembersCount(int count);

        void showContacts(@NonNull ArrayList<ContactBean> contacts);

        void showRemoveGroupConfirmation();

        void showProgressDialog();

        void hideProgressDialog();

        void hideParticipantsLoading();

        void showParticipantsLoading();

        void showGroupNameExists(@NonNull String name);

        void showGroupName(@NonNull String name);

        void showGroupCreatedDate(long millisecondsSinceEpoch);

        void showContactAvatar(long memberId, boolean clearCache);

        void showError(String message);

        void showNoNetworkError();

        void showUnknownServerError();

        /**
         * The activity treats this value as a member id and receives it back through its remove
         * confirmation callback.
         */
        void showRemoveContactConfirmation(long standardId);

        void showLastContactRemoveConfirmation();

        void onContactChanged(long memberId);

        void onContactPresenceChanged(long memberId, int presenceStatus);

        void onGroupDeleted();

        void onContactsRemoved(@NonNull ArrayList<Long> memberIds);

        void openConversation(long conversationId);

        void onMbnChanged(@Nullable MobileNumber mbnRecord);
    }

    /**
     * Implemented by GroupDetailsPresenter, which the activity builds with itself and the group
     * id, starts, and then asks to reload; getGroupName must not return null because the activity
     * calls equals on it.
     */
    interface GroupProfilePresenter extends Startable {
        @NonNull
        String getGroupName();

        long getGroupId();

        @Nullable
        Long getAssignedMbnId();

        long getCurrentUserId();

        void onDeleteGroupClicked();

        void reloadGroup();

        void onRemoveContactClicked(long memberId);

        void openConversationWithContact(long memberId);

        /**
         * Receives the id that came back from the member removal confirmation dialog.
         */
        void removeContact(long memberId);

        void deleteGroup();

        void validateGroupName(@NonNull String name);

        void onMbnSelected(@Nullable MobileNumber mobileNumber);
    }
}
