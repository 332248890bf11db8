/*
 * Callback interface reporting, by item id, selection toggles and edits to an entry's phone number
 * or name.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection;

import androidx.annotation.NonNull;

public interface AddresseeSelectionListener {

    void onSelectionChanged(long id, boolean isSelected);

    void onNumberChanged(long id, @NonNull String phoneNumber);

    void onNameChanged(long id, String standardContactId);

}
