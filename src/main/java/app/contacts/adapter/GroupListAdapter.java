/*
 * Feeds a RecyclerView of contact groups and routes taps on them to a GroupActionListener. Two
 * lists are kept: allGroups holds every known group, and visibleGroups holds the ones currently
 * shown, so applyFilter can rebuild the shown list from the full one. addGroups, updateGroups and
 * the remove methods change both lists under a lock on the adapter and send matching item
 * notifications. Rows whose group reports isEnabled() are drawn and handled as a create-group
 * entry; the rest are normal groups with a menu button. Opening that menu records the tapped group
 * in selectedGroup, which the popup's item listener later passes to the listener before closing
 * the popup.
 */
package app.contacts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.model2.ContactGroup;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.BadgedImageView;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseContactAdapter<ContactGroup, GroupListAdapter.GroupViewHolder>
        implements View.OnClickListener {
    /**
     * Receives every row and menu action; it is called without a null check.
     */
    private GroupActionListener listener;
    /**
     * Every known group, including ones the current filter hides; applyFilter rebuilds the shown
     * list from it.
     */
    private ArrayList<ContactGroup> allGroups;
    /**
     * The groups the RecyclerView actually shows; positions in every notification refer to this
     * list.
     */
    private ArrayList<ContactGroup> visibleGroups;
    /**
     * Last filter string, stored lowercase so matching in applyFilter ignores case.
     */
    private String filterText;
    /**
     * Group whose row was last tapped; set in onClick before a menu opens, read by
     * menuClickListener, and cleared by both remove methods.
     */
    private ContactGroup selectedGroup;
    /**
     * Popup currently open from a row's menu button; it is dropped once a menu item is chosen.
     */
    private PopupWindow menuPopup;
    /**
     * Only stored and returned through its getter and setter; nothing else in this class sets or
     * reads it.
     */
    private int selectedPosition;
    /**
     * Loaded once in the constructor and never reloaded, so a later change to the saved format
     * shows only in a new adapter.
     */
    private ContactsNameFormat nameFormat;
    /**
     * Shared by every item of each popup built in createMenuPopup; the clicked view's id picks the
     * action, which is always applied to selectedGroup.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dispatchGroup:
                    listener.onGroupDispatch(selectedGroup);
                    break;
                case R.id.messageGroup:
                    listener.onGroupMessage(selectedGroup);
                    break;
                case R.id.editGroup:
                    listener.onGroupEdit(selectedGroup);
                    break;
                case R.id.deleteGroup:
                    listener.onGroupDelete(selectedGroup);
                    break;
            }
            // The popup is closed and forgotten for any id, including one that matched no case.
            menuPopup.dismiss();
            menuPopup = null;
        }
    };

    class GroupViewHolder extends RecyclerView.ViewHolder {
        View itemContainer;
        ImageView avatar;
        SecureTextView nameText;
        SecureTextView activityText;
        View participantsContainer;
        SecureTextView participantsCountText;
        SecureTextView participantsNamesText;
        ImageButton menuButton;
        BadgedImageView unreadBadge;

        public GroupViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.groupItemContainer);
            avatar = itemView.findViewById(R.id.groupAvatar);
            nameText = itemView.findViewById(R.id.groupName);
            activityText = itemView.findViewById(R.id.groupActivity);
            participantsContainer = itemView.findViewById(R.id.groupParticipantsContainer);
            participantsCountText = itemView.findViewById(R.id.groupParticipantsCount);
            participantsNamesText = itemView.findViewById(R.id.groupParticipantsNames);
            menuButton = itemView.findViewById(R.id.groupListMenu);
            unreadBadge = itemView.findViewById(R.id.unreadMessagesCount);
        }
    }

    public GroupListAdapter(Context context, GroupActionListener groupActionListener) {
        listener = groupActionListener;
        allGroups = new ArrayList<>();
        visibleGroups = new ArrayList<>();
        filterText = "";
        nameFormat = ContactsNameFormat.loadSaved(context);
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new GroupViewHolder(inflater.inflate(R.layout.group_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        // Enabled groups are drawn as the create-group row, and all others as ordinary group rows.
        ContactGroup group = visibleGroups.get(position);
        if (group.isEnabled()) {
            bindCreateRow(holder, group);
        } else {
            bindGroupRow(holder, group);
        }
    }

    /**
     * Holders are recycled, so this sets the participants block and menu button back to VISIBLE,
     * because bindCreateRow may have hidden them on the same holder.
     */
    private void bindGroupRow(@NonNull GroupViewHolder holder,
                              ContactGroup group) {
        AvatarManager.getInstance().showGroupAvatar(holder.avatar, group.getGroupId(), false, ImageSize.USER_PROFILE);
        holder.nameText.setText(group.getName());
        // Clears any activity text left from a create-group row bound earlier to this holder.
        holder.activityText.setText("");

        // Participants
        holder.participantsContainer.setVisibility(View.VISIBLE);
        holder.participantsCountText.setText(String.valueOf(group.getMembers().size()));
        holder.participantsNamesText.setText(group.getDisplayName(nameFormat));

        // Menu button
        holder.menuButton.setVisibility(View.VISIBLE);
        // The group is kept as the view tag so the shared onClick can recover it without a
        // position lookup.
        holder.menuButton.setTag(group);
        holder.menuButton.setOnClickListener(this);
        holder.itemContainer.setTag(group);
        holder.itemContainer.setOnClickListener(this);

        // The badge stays hidden; its value is set but not shown.
        holder.unreadBadge.setVisibility(View.INVISIBLE);
        holder.unreadBadge.setBadgeValue(1);
    }

    /**
     * Callbacks for row and menu actions; onGroupDetails is not called anywhere in this adapter.
     */
    public interface GroupActionListener {
        void onGroupClick(@Nullable ContactGroup group);

        void onGroupMessage(@Nullable ContactGroup group);

        void onGroupDetails(@Nullable ContactGroup group);

        void onCreateGroupClick();

        void onGroupDispatch(@Nullable ContactGroup group);

        void onGroupEdit(@Nullable ContactGroup group);

        void onGroupDelete(@Nullable ContactGroup group);
    }

    @Override
    public int getItemCount() {
        return visibleGroups.size();
    }

    @Override
    public void onClick(View v) {
        // Only views tagged by the bind methods carry a ContactGroup; taps on any other view are
        // ignored.
        if (!(v.getTag() instanceof ContactGroup)) {
            return;
        }
        ContactGroup group = (ContactGroup) v.getTag();
        // Recorded for every handled tap, so a later menu action applies to the group whose button
        // opened the popup.
        selectedGroup = group;
        switch (v.getId()) {
            case R.id.groupItemContainer:
                if (group.isEnabled()) {
                    listener.onCreateGroupClick();
                } else {
                    listener.onGroupClick(group);
                }
                break;
            case R.id.groupListMenu:
                // A new popup is built on every menu tap and shown below the button.
                menuPopup = createMenuPopup(v.getContext());
                menuPopup.showAsDropDown(v);
                break;
        }
    }

    @Override
    public void applyFilter(String text) {
        // Locks on the adapter, the same monitor the other list-changing methods use.
        synchronized (this) {
            filterText = text.toLowerCase();
            ArrayList<ContactGroup> filteredGroups = new ArrayList<>();
            for (ContactGroup item : allGroups) {
                // Enabled entries pass any filter; others match when their lowercase name contains
                // the filter, so an empty filter keeps every group. Example: the filter "Te"
                // becomes "te" and keeps a group named "Team A".
                if (item.isEnabled()) {
                    filteredGroups.add(item);
                } else if (item.getName().toLowerCase().contains(filterText)) {
                    filteredGroups.add(item);
                }
            }
            // syncList gets the new list and the old one before visibleGroups is replaced; the old
            // list is then emptied and dropped.
            syncList(filteredGroups, visibleGroups);
            visibleGroups.clear();
            visibleGroups = filteredGroups;
        }
    }

    public void addGroups(ArrayList<ContactGroup> groups) {
        synchronized (this) {
            // Both branches give the current size, so new rows start right after the last visible
            // row: with 3 shown and 2 added, rows 3 and 4 are announced.
            int startPosition = visibleGroups.isEmpty() ? 0 : visibleGroups.size();
            allGroups.addAll(groups);
            // New groups go into the shown list directly, without being checked against
            // filterText.
            visibleGroups.addAll(groups);

            notifyItemRangeInserted(
                    startPosition,
                    groups.size()
            );
        }
    }

    /**
     * Not synchronized, unlike the other list changes; it empties both lists and redraws
     * everything.
     */
    public void reset() {
        visibleGroups.clear();
        allGroups.clear();
        notifyDataSetChanged();
    }

    private PopupWindow createMenuPopup(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the PopupWindow below gives it WRAP_CONTENT size in both
        // directions.
        View popupMenu = inflater.inflate(R.layout.group_list_item_popup_window, null);
        LinearLayout popupItems = popupMenu.findViewById(R.id.popupItems);
        PopupWindow popupWindow = new PopupWindow(
                popupMenu,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // A background drawable together with setOutsideTouchable lets a tap outside close the
        // popup, and setFocusable lets the popup take key events such as back.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Only direct children of popupItems get the listener, and their ids must match the cases
        // in menuClickListener to do anything beyond closing the popup.
        for (int i = 0; i < popupItems.getChildCount(); i++) {
            View item = popupItems.getChildAt(i);
            item.setOnClickListener(menuClickListener);
        }
        return popupWindow;
    }

    /**
     * Requests a rebind for each shown row whose group id is in groupIDs; hidden groups and
     * unknown ids are skipped.
     */
    public void notifyGroupsChanged(ArrayList<Long> groupIDs) {
        synchronized (this) {
            for (int i = 0; i < visibleGroups.size(); i++) {
                if (groupIDs.contains(visibleGroups.get(i).getGroupId())) {
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Uses a fixed icon and fixed strings instead of the group's data, and hides the participants
     * block, menu button and badge. The container still carries the group, so onClick can see that
     * it is enabled.
     */
    private void bindCreateRow(@NonNull GroupViewHolder holder,
                               ContactGroup group) {
        Context context = holder.avatar.getContext();
        holder.avatar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.create_group_icon));
        holder.nameText.setText(context.getString(R.string.addGroupNameListItemText));
        holder.activityText.setText(context.getString(R.string.addGroupActivityListItemText));
        holder.participantsContainer.setVisibility(View.INVISIBLE);
        holder.menuButton.setVisibility(View.INVISIBLE);
        holder.unreadBadge.setVisibility(View.INVISIBLE);
        holder.itemContainer.setTag(group);
        holder.itemContainer.setOnClickListener(this);
    }

    /**
     * Removes the first entry equal to the group, if there is one; no notification is sent because
     * allGroups is not shown directly.
     */
    private void removeFromAll(ContactGroup group) {
        if (allGroups.contains(group)) {
            int index = allGroups.indexOf(group);
            allGroups.remove(index);
        }
    }

    /**
     * Merges newGroups into visibleGroups by position. An item found at another index is replaced
     * in place and handed to moveItem for index i; an item already at i is replaced only if
     * isSameGroupAs reports a difference; a missing item is inserted at i. Shown groups absent
     * from newGroups stay, and a null list changes nothing. Example: shown [A, C] and new [A, B,
     * C]: A is left alone, B is inserted at 1, and C, now at 2, already matches.
     */
    public void updateGroups(List<ContactGroup> newGroups) {
        synchronized (this) {
            if (newGroups != null) {
                for (int i = 0; i < newGroups.size(); i++) {
                    ContactGroup item = newGroups.get(i);
                    if (visibleGroups.contains(item)) {
                        int index = visibleGroups.indexOf(item);
                        if (index != i) {
                            // The replacement happens at the old index, so the change notification
                            // refers to the row before it moves.
                            visibleGroups.remove(index);
                            visibleGroups.add(index, item);
                            notifyItemChanged(index);
                            moveItem(
                                    index,
                                    i,
                                    visibleGroups
                            );
                        } else if (!item.isSameGroupAs(visibleGroups.get(index))) {
                            visibleGroups.remove(index);
                            visibleGroups.add(index, item);
                            notifyItemChanged(index);
                        }
                    } else {
                        visibleGroups.add(i, item);
                        notifyItemInserted(i);
                    }
                }
                // allGroups gets the same merge, without notifications.
                syncAllGroups(newGroups);
            }
        }
    }

    /**
     * Matches by equals; the group is dropped from allGroups even if the filter had hidden it.
     */
    public void removeGroup(ContactGroup group) {
        synchronized (this) {
            if (visibleGroups.contains(group)) {
                int position = visibleGroups.indexOf(group);
                visibleGroups.remove(position);
                notifyItemRemoved(position);
            }
            removeFromAll(group);
            // Cleared after any removal, not only when the removed group was the selected one.
            selectedGroup = null;
        }
    }

    /**
     * Called only from updateGroups, under its lock. Unlike the visible merge, an item found at
     * another index is moved straight to i.
     */
    private void syncAllGroups(List<ContactGroup> newGroups) {
        for (int i = 0; i < newGroups.size(); i++) {
            ContactGroup group = newGroups.get(i);
            if (allGroups.contains(group)) {
                int index = allGroups.indexOf(group);
                if (index != i) {
                    allGroups.remove(index);
                    allGroups.add(i, group);
                } else if (!group.isSameGroupAs(allGroups.get(index))) {
                    allGroups.remove(index);
                    allGroups.add(index, group);
                }
            } else {
                allGroups.add(i, group);
            }
        }
    }

    /**
     * Matches by group id instead of equals, and removes only the first match in each list.
     */
    public void removeGroupById(long id) {
        synchronized (this) {
            for (int i = 0; i < visibleGroups.size(); i++) {
                if (visibleGroups.get(i).getGroupId() == id) {
                    visibleGroups.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
            for (int i = 0; i < allGroups.size(); i++) {
                if (allGroups.get(i).getGroupId() == id) {
                    allGroups.remove(i);
                    break;
                }
            }
            selectedGroup = null;
        }
    }

    public ContactGroup getSelectedGroup() {
        return selectedGroup;
    }

    public void setSelectedGroup(ContactGroup group) {
        selectedGroup = group;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int i) {
        selectedPosition = i;
    }
}
