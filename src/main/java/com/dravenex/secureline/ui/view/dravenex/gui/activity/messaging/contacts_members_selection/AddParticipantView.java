/*
 * Callbacks a participant-adding screen implements so its logic can show, hide or finish loading
 * and report the current Addressee.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

public interface AddParticipantView {

    void hideLoading();

    void completeLoading();

    /**
     * The addressee may be null; the boolean is passed alongside it unchanged.
     */
    void onAddresseeUpdated(@Nullable Addressee addressee, boolean isAddressee);

    /**
     * Shows loading with a message taken from the given string resource id.
     */
    public void showLoading(@StringRes int stringResId);
}
