/*
 * Declares the two sides of the conference profile screen. View2 is implemented by the activity
 * and driven by the presenter with display and navigation calls, and Presenter is what the
 * activity calls to start loading and to read ids. Each presenter handler checks the view's
 * isValid before calling into it.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.call.conference_call_profile;

import androidx.annotation.NonNull;

import app.contacts.model2.ContactBean;
import app.task.base.Checkable;
import app.task.base.Startable;

import java.util.ArrayList;

public class ConferenceCallProfileContract {
    interface View2 extends Checkable {
        void closeScreen();

        void showParticipantsLoading();

        void hideParticipantsLoading();

        void setSharedFilesCount(int count);

        void setParticipantCount(int count);

        void setSubject(@NonNull String subject);

        void showAddParticipants();

        void hideAddParticipants();

        void showCreatedByYou();

        void setCreatedBy(@NonNull String firstName, @NonNull String lastName);

        void setCreatedTime(long createdTime);

        void showGroupChatType();

        void loadAvatar(long conversationId);

        void setParticipants(@NonNull ArrayList<ContactBean> groupMembers);

        void onNameUpdated(@NonNull String newConversationName, boolean subjectEdited);

        /**
         * presenceStatus carries a conference event type, not a PresenceStatus ordinal; the
         * activity maps 3 to Busy and anything else to Available.
         */
        void updateParticipantStatus(@NonNull String participantKey, int presenceStatus);

        void openSharedFiles(long conversationId);

        void openAddParticipants(long conversationId);

        void openMessageScreen(long conversationId);

        void showNoNetworkError();

        void showToast(String message);

        void showServerError();

        void showProgressDialog();

        void dismissProgressDialog();

        boolean isActivityAlive();
    }

    interface Presenter extends Startable {
        /**
         * Returns the id stored as currentConversationId in start(), not the call id given to the
         * constructor; it is 0 until start() resolves a call.
         */
        long getCallId();

        void loadContent();

        void createOrOpenConversation(long memberId, long standardContactId);

        /**
         * Returns the conference id; it is available only after start() has resolved a call or
         * call-log row that has one.
         */
        long getConversationId();
    }
}
