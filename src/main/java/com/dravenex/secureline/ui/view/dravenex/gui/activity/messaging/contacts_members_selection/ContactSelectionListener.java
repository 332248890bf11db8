package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection;

import androidx.annotation.NonNull;

/**
 * The screen hosting the contact picker tabs: it receives the member, standard contact or
 * directory member the user picked.
 */
public interface ContactSelectionListener {

    void onSecureContactCallSelected(long memberId, @NonNull String globalId);

    void onVoiceContactSelected(long standardId, String phoneNumber);

    void addDirectoryMemberForCall(long memberId, boolean removeFromMembersList);
}
