/*
 * Pairs the presenter and view interfaces for choosing scheduled-message recipients as contacts or
 * as contact groups. The fragment in this package implements the view and creates the presenter.
 * The view forwards user input to the presenter, and the presenter changes lists, selections,
 * progress and error states through the view methods. Both interfaces are package-private, so only
 * this package can use them.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.new_conversation.group_dispatch;

import androidx.annotation.NonNull;

import app.contacts.model2.ContactGroup;
import app.contacts.model2.ContactBean;
import app.task.base.Checkable;
import app.task.base.Startable;

import java.util.List;

public class SelectContactsContract {

    /**
     * Besides the methods listed here, the fragment calls start() and stop(), which come through
     * Startable because this interface declares neither.
     */
    interface GroupDispatchPresenter extends Startable {

        void loadContacts();

        void setSubject(@NonNull String subject);

        void onSelectedGroupRemoved(long groupId);

        void toggleGroupById(long groupId);

        void onGroupClicked(ContactGroup group);

        void filterContacts(@NonNull String filter);

        boolean canSubmit();

        void useGroupMode();

        void useBroadcastMode();

        void onSecureContactClicked(ContactBean contact);

        void updateContactSelection(long memberId, boolean isChecked);

        void showContactsSegment();

        void showContactGroups();

        /**
         * The fragment's selected-contacts strip calls this when an item is toggled, while
         * updateContactSelection comes from deselections in the main contacts list.
         */
        void toggleContact(long memberId, boolean isChecked);
    }

    interface GroupDispatchView extends Checkable {

        void setSubjectText(@NonNull String contactGroupName);

        void showContactList();

        void showGroups();

        void addSelectedGroup(@NonNull ContactGroup contactGroup);

        void removeGroupFromSelection(long selectedGroupId);

        void updateGroupSelection(long groupId);

        void showGroupList(@NonNull List<ContactGroup> items);

        void showContacts(@NonNull List<ContactBean> items);

        void showListProgress();

        void hideEmptyPlaceholder();

        void showEmptyPlaceholder();

        void clearSearchInput();

        void hideListProgress();

        void showSearchProgress();

        void hideSearchProgress();

        void selectMembersSegment();

        void selectGroupsSegment();

        void addSelectedContact(@NonNull ContactBean groupMember);

        void setContactChecked(long memberId, boolean isChecked);

        /**
         * In the fragment, this removes the selected-groups strip and installs a selected-contacts
         * adapter in its place.
         */
        void resetSelectedGroups();

        /**
         * In the fragment, this does the opposite of its name: it removes the selected-contacts
         * strip and installs a selected-groups adapter.
         */
        void resetSelectedContacts();

        void showSelectedGroups(@NonNull List<ContactGroup> contactGroups);

        void showSelectedContacts(@NonNull List<ContactBean> selectedMembers);

        void updateSelectedContact(long memberId, boolean isChecked);

        void hideSubjectError();

        void showSubjectError();
    }
}
