/*
 * Lists the three contact sources a selection screen can show.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection;

public enum ContactsTab {
    SL2_CONTACTS,
    DIRECTORY,
    DEVICE_CONTACTS
}
