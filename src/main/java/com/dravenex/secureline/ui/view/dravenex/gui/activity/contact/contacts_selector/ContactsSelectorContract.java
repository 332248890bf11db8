/*
 * Declares the two sides of a view–presenter pair for the contact selector. View is what the
 * activity exposes to the presenter: current selections and field text, toasts, dialogs, progress
 * and navigation. Presenter is what the activity calls on lifecycle events and user actions, and
 * what it asks for the purpose, conversation type and selection mode.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.contacts_selector;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.contacts.model2.ContactBean;
import app.contacts.model2.MobileNumber;
import app.task.base.Checkable;
import app.task.base.Startable;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTShareDialogActivity;

import java.util.ArrayList;

class ContactsSelectorContract {

    /**
     * Implemented by ContactsSelectorActivity. The getters return live UI state, and the other
     * methods only change the screen.
     */
    interface View extends Checkable {
        @NonNull
        ArrayList<ContactBean> getSelectedContacts();

        void setupContactListFromSelection(@NonNull ArrayList<ContactBean> allContacts);

        void updateSelectedContacts(@NonNull ArrayList<ContactBean> entities);

        void setSelectAllState(boolean active);

        void openConversationScreen(long entityId, boolean isGroup);

        void finishScreen();

        void showError(@Nullable String errorMsg);

        void showGroupExistsToast(String entityName);

        void showChatCreatedToast();

        void showNoNetworkToast();

        void showGroupCreatedToast();

        void showGroupNotCreatedToast();

        void showAddGroupFailedToast();

        void showContactsNotSelectedToast();

        @NonNull
        ArrayList<ContactBean> getAllContacts();

        void openGroupsTab(long entityId);

        void showContactNotAddedToast();

        void showSubjectEmptyToast();

        void showGroupNameEmptyToast();

        @NonNull
        String getMessageText();

        @NonNull
        String getGroupName();

        void showConversation(long entityId, @NonNull String entityName);

        /**
         * Takes one of ContactsSelectorActivity's purpose constants, which selects the progress
         * message.
         */
        void showProgress(int screenPurpose);

        void showRemoveLastContactDialog();

        void hideLoading();

        void dismissProgress();

        void showConversationDeletedToast();

        void showRemoveContactsDialog(@NonNull ArrayList<Long> removed);

        int getAllCount();

        void showToast(@StringRes int res);

        boolean isScreenActive();

        BaseAnimatedActivity getActivity();

        void onMbnChanged(@Nullable MobileNumber mbn);

        void onDialogResult(@Nullable String jsonData);
    }


    /**
     * The activity calls start in onCreate and stop in onDestroy. It reads the purpose,
     * conversation type, share parcel and selection mode from here when laying out and updating
     * the screen.
     */
    interface Presenter extends Startable {

        void loadContacts();

        void removeLastContact();


        void onMbnSelected(@NonNull MobileNumber mbn);

        void onConfirm();

        void unassignMbn();

        void setEventListening(boolean joinDisposables);


        void removeContacts(@Nullable long[] customData);

        int getScreenPurpose();

        @Nullable CTShareDialogActivity.ShareParcel getShareParcel();

        /**
         * When true, the activity keeps at most one selected contact and replaces it on each new
         * pick.
         */
        boolean isSingleSelection();

        /**
         * The activity compares this value with ConversationType ordinals.
         */
        int getConversationType();

        void clearSelection();
    }
}
