/*
 * Shows a contact list with a search filter and an optional checkbox selection mode. `allItems`
 * holds every contact and `visibleItems` holds the filtered subset that the RecyclerView positions
 * refer to. Both lists reference the same contact objects, so a contact's pinned flag serves as
 * its selection mark in either list. `selectedItems` follows clicks and select-all, while the
 * counts and `getSelectedItems` are taken from the pinned flags over all contacts, including
 * hidden ones. `applyFilter` rebuilds the visible list through DiffUtil, and `addItems` appends
 * new contacts while respecting the current query.
 */
package app.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.model2.ContactBean;
import app.member.model.MemberInfo;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.List;

public class SelectableContactAdapter extends DiffListAdapter<ContactBean, SelectableContactAdapter.ContactViewHolder> implements View.OnClickListener {

    public interface SelectionListener {
        void onItemClicked(ContactBean c);

        void onSelectionChanged();
    }

    /**
     * Holds the contacts matching `searchQuery`, kept in `allItems` order; every adapter position
     * indexes this list.
     */
    private ArrayList<ContactBean> visibleItems;
    private ArrayList<ContactBean> allItems;
    /**
     * Holds the contacts picked by click or by `selectAll`; `isAllSelected` checks these against
     * the visible list.
     */
    private ArrayList<ContactBean> selectedItems;
    private SelectionListener listener;
    private ContactsNameFormat nameFormat;
    private ContactViewHolder lastViewHolder;
    private boolean selectionMode;

    /**
     * Stored lowercased; it is null before the first `applyFilter` and "" after an empty query.
     */
    private String searchQuery;

    public SelectableContactAdapter(Context context, ArrayList<ContactBean> names, @NonNull SelectionListener listener) {
        this.listener = listener;
        visibleItems = new ArrayList<>();
        visibleItems.addAll(names);
        allItems = new ArrayList<>();
        // `addAll` copies references, so both lists share the same ContactBean objects and their
        // pinned flags.
        allItems.addAll(names);
        selectedItems = new ArrayList<>();
        nameFormat = ContactsNameFormat.loadSaved(context);
        selectionMode = false;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_list_selectable_item, parent, false);

        lastViewHolder = new ContactViewHolder(itemView);

        return lastViewHolder;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        ContactBean c = visibleItems.get(position);

        holder.rowContent.setTag(c);
        holder.rowContent.setOnClickListener(this);

        // Only secure contacts show a presence icon; INVISIBLE keeps the icon's space in the row.
        if (c.isSecure()) {
            holder.onlineIcon.setVisibility(View.VISIBLE);

            if (c.getPresenceStatus() != null)
                CommonUtils.setIconResource(holder.onlineIcon, c.getPresenceStatus());
        } else
            holder.onlineIcon.setVisibility(View.INVISIBLE);

        loadAvatar(holder.avatar, c);

        // `searchQuery` may still be null here if no filter has been applied yet.
        if (nameFormat.equals(ContactsNameFormat.FIRST_LAST))
            holder.nameView.setText(TextFormatUtils.highlightMatch(searchQuery, c.getDisplayName()));
        else
            holder.nameView.setText(TextFormatUtils.highlightMatch(searchQuery, c.getDisplayNameAltValue()));

        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The checkbox mirrors the contact's pinned flag.
            holder.checkBox.setChecked(c.isPinned());
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * The avatar source depends on the ids. Member id 0 with standard id 0 uses the row id,
     * thumbnail and names. Any member id other than -1 uses either the member id with standard id
     * -1 (when the row id is not -1) or a MemberInfo built from the bean's fields. Member id -1
     * uses both ids.
     */
    private void loadAvatar(ImageView image, ContactBean c) {

        if (c.getMemberId() == 0 && c.getStandardId() == 0) {
            AvatarManager.getInstance().showUserAvatar(image, c.getRowId(), c.getThumbnail(), c.getFirstName(), c.getLastName(), false, ImageSize.CONTACT_ITEM);
        } else if (c.getMemberId() != -1) {
            if (c.getRowId() != -1)
                AvatarManager.getInstance().showContactAvatar(image, c.getMemberId(), -1L, false, ImageSize.CONTACT_ITEM);
            else {
                MemberInfo mi = new MemberInfo();
                mi.setFirstName(c.getFirstName());
                mi.setLastName(c.getLastName());
                mi.setThumbnail(c.getThumbnail());
                mi.setMemberId(c.getMemberId());
                AvatarManager.getInstance().showContactRecordAvatar(image, mi, false, ImageSize.CONTACT_ITEM);
            }
        } else {
            AvatarManager.getInstance().showContactAvatar(image, c.getMemberId(), c.getStandardId(), false, ImageSize.CONTACT_ITEM);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rowContent:
                onRowClicked(v);
                break;
        }
    }

    /**
     * The add or remove on `selectedItems` is decided from the pinned flag before that flag is
     * flipped. The clicked row's checkbox is updated directly instead of rebinding the row.
     */
    private void onRowClicked(View v) {
        if (v.getTag() instanceof ContactBean) {
            ContactBean c = (ContactBean) v.getTag();
            if (selectionMode) {
                if (c.isPinned())
                    selectedItems.remove(c);
                else
                    selectedItems.add(c);

                c.setPinned(!c.isPinned());
                ((CheckBox) v.findViewById(R.id.checkItem)).setChecked(c.isPinned());
                listener.onSelectionChanged();
            } else
                listener.onItemClicked(c);
        }
    }

    /**
     * Both lists are cleared, so a contact held only in `visibleItems` is covered as well, and
     * then every row is rebound.
     */
    private void clearSelection() {
        for (ContactBean contact : allItems)
            contact.setPinned(false);
        for (ContactBean contact : visibleItems)
            contact.setPinned(false);
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Only visible contacts change, so under a filter the hidden ones keep their state. The entry
     * found by `indexOf` (equality) in `allItems` is also updated, in case it is a different
     * object from the visible one.
     */
    public void selectAll(boolean selected) {
        for (ContactBean names : visibleItems) {
            int ix = allItems.indexOf(names);
            if (ix != -1)
                allItems.get(ix).setPinned(selected);

            if (selected) {
                if (!selectedItems.contains(names))
                    selectedItems.add(names);
            } else
                selectedItems.remove(names);
            names.setPinned(selected);
        }
        notifyDataSetChanged();
        listener.onSelectionChanged();
    }

    /**
     * Turning the mode either on or off always clears the current selection.
     */
    public void setSelectionMode(boolean value) {
        selectionMode = value;
        clearSelection();
        listener.onSelectionChanged();
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public void applyFilter(final String query) {
        // Matching is a case-insensitive substring test on the display name. Example: query "AN"
        // becomes "an" and, from Anna, Ben and Hannah, keeps Anna and Hannah.
        if (query != null && query.length() > 0) {
            searchQuery = query.toLowerCase();

            ArrayList<ContactBean> newList = new ArrayList<>();
            for (ContactBean contact : allItems) {
                if (contact.getDisplayName().toLowerCase().contains(searchQuery))
                    newList.add(contact);
            }

            // The callback keeps a reference to `visibleItems`, not a copy, so the diff must be
            // computed before that list is cleared and refilled.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ContactDiffCallback(visibleItems, newList));
            visibleItems.clear();
            visibleItems.addAll(newList);
            result.dispatchUpdatesTo(this);
        } else {
            searchQuery = "";
            visibleItems.clear();
            visibleItems.addAll(allItems);
            notifyDataSetChanged();
        }
    }

    // Appends items; while a query is set, only matching ones become visible
    public void addItems(ArrayList<ContactBean> items) {
        // New contacts always join `allItems`; under a query, each matching one is appended to the
        // end of `visibleItems` and notified on its own.
        allItems.addAll(items);

        if (searchQuery != null && searchQuery.length() > 0) {
            for (ContactBean c : items) {
                if (c.getDisplayName().toLowerCase().contains(searchQuery)) {
                    visibleItems.add(c);
                    notifyItemInserted(visibleItems.size() - 1);
                }
            }
        } else {
            // `pos` is the old visible size. Example: 5 rows shown and 3 added gives
            // `notifyItemRangeInserted(5, 3)`.
            int pos = visibleItems.isEmpty() ? 0 : visibleItems.size();
            visibleItems.addAll(items);
            notifyItemRangeInserted(pos, items.size());
        }
    }

    public int getAllCount() {
        return allItems != null ? allItems.size() : 0;
    }

    @NonNull
    public ArrayList<ContactBean> getSelectedItems() {
        ArrayList<ContactBean> selected = new ArrayList<>();

        for (ContactBean names : allItems)
            if (names.isPinned())
                selected.add(names);

        return selected;
    }

    /**
     * Counts pinned contacts across `allItems`, so selected contacts hidden by the filter are
     * included.
     */
    public int getSelectedCount() {
        int count = 0;
        for (ContactBean names : allItems)
            if (names.isPinned())
                count++;

        return count;
    }

    // true only if all list is checked
    public boolean isAllSelected() {
        // Example: with 4 visible contacts all pinned this returns true, but one more pinned
        // contact hidden by the filter raises `getSelectedCount` to 5 and the result becomes
        // false.
        if (selectedItems.size() > 0 && (getItemCount() == getSelectedCount())) {
            for (ContactBean contact : selectedItems) {
                if (!visibleItems.contains(contact))
                    return false;
            }
            return true;
        }
        return false;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rowContent;
        FrameLayout buttonCheck;
        ImageView avatar;
        ImageView onlineIcon;
        SecureTextView nameView;
        CheckBox checkBox;

        ContactViewHolder(View v) {
            super(v);

            rowContent = v.findViewById(R.id.rowContent);
            buttonCheck = v.findViewById(R.id.buttonCheck);
            avatar = v.findViewById(R.id.userAvatar);
            onlineIcon = v.findViewById(R.id.iconOnline);
            nameView = v.findViewById(R.id.userName);
            checkBox = v.findViewById(R.id.checkItem);
        }
    }

    // <editor-fold desc="Diff callback">
    private class ContactDiffCallback extends DiffUtil.Callback {
        /**
         * An item's identity is decided by `equals`, and whether its row needs rebinding is
         * decided by `isSameContact`.
         */
        private final List<ContactBean> oldList, newList;

        public ContactDiffCallback(List<ContactBean> oldList, List<ContactBean> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).isSameContact(newList.get(newItemPosition));
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }
    }
    // </editor-fold>
}
