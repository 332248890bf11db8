/*
 * RecyclerView adapter for the selectable group list. Each group's loaded flag serves as its
 * checkbox state, and taps are reported to a GroupsAdapterListener. setItems diffs the incoming
 * list against the current one with DiffUtil and dispatches only the changes. Tapping a row flips
 * the flag in place and calls onGroupSelected or onGroupDeselected, while deselectItem lets the
 * host clear a flag from outside. release stops later list updates and drops the listener.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.new_conversation.group_dispatch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.model2.ContactGroup;
import app.contacts.adapter.DiffListAdapter;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.List;

public class GroupsAdapter extends DiffListAdapter<ContactGroup, GroupsAdapter.GroupViewHolder> implements View.OnClickListener {
    private GroupsAdapterListener listener;
    /**
     * Cleared by release; while false, setItems ignores new lists.
     */
    private boolean active;
    /**
     * Holds the bound list; applyDiff replaces its contents rather than the reference.
     */
    private ArrayList<ContactGroup> items;

    public GroupsAdapter(GroupsAdapterListener listener){
        this.listener = listener;
        this.active = true;
        this.items = new ArrayList<>();
    }

    class GroupViewHolder extends RecyclerView.ViewHolder{
        View itemContainer;
        CheckBox checkBox;
        SecureTextView nameView, descriptionView, membersCounterView;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemContainer = itemView.findViewById(R.id.itemContainer);
            checkBox = itemView.findViewById(R.id.checkBox);
            nameView = itemView.findViewById(R.id.name);
            descriptionView = itemView.findViewById(R.id.description);
            membersCounterView = itemView.findViewById(R.id.membersCounter);
        }
    }

    /**
     * items must already hold the new list when dispatchUpdatesTo sends its notifications, because
     * RecyclerView then rebinds positions by reading items.
     */
    private void applyDiff(List<ContactGroup> newItems, DiffUtil.DiffResult diff) {
        items.clear();
        items.addAll(newItems);
        diff.dispatchUpdatesTo(this);
    }

    private void updateItems(List<ContactGroup> newItems) {
        // A snapshot is taken because applyDiff clears items; diffing against items itself would
        // compare with a list about to be overwritten.
        ArrayList<ContactGroup> previousItems = new ArrayList<>(items);

        final DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new ItemDiffCallback(previousItems, newItems));

        applyDiff(newItems, diff);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // Only taps on the row container count, and only when its tag is a ContactGroup as set in
        // onBindViewHolder.
        if(v.getId() != R.id.itemContainer){
            return;
        }
        final Object tag = v.getTag();
        if(! (tag instanceof ContactGroup)){
            return;
        }
        final ContactGroup group = (ContactGroup) tag;
        final CheckBox checkBox = v.findViewById(R.id.checkBox);
        // The flag flips on the bound object itself and the checkbox is set directly, so no notify
        // call is needed for this row.
        if(group.isLoaded()){
            group.setLoaded(false);
            checkBox.setChecked(false);
            listener.onGroupDeselected(group.getGroupId());
        } else {
            group.setLoaded(true);
            checkBox.setChecked(true);
            listener.onGroupSelected(group);
        }
    }

    public void release(){
        this.active = false;
        this.listener = null;
    }


    /**
     * Rows are the same item when their group ids match, and the same content when name and loaded
     * flag match, so a change only in description or member count triggers no rebind.
     */
    private class ItemDiffCallback extends DiffUtil.Callback {
        private final List<ContactGroup> oldItems;
        private final List<ContactGroup> newItems;

        ItemDiffCallback(List<ContactGroup> oldItems, List<ContactGroup> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).getGroupId() == newItems.get(newItemPosition).getGroupId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            final ContactGroup oldItem = oldItems.get(oldItemPosition);
            final ContactGroup newItem = this.newItems.get(newItemPosition);

            // The new item's name must not be null, since equals is called on it.
            return newItem.getName().equals(oldItem.getName()) && (oldItem.isLoaded() == newItem.isLoaded());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        final ContactGroup group = items.get(position);
        final Context context = holder.itemContainer.getContext();
        // The tag carries the group to onClick, and one listener instance, the adapter, serves
        // every row.
        holder.itemContainer.setTag(group);
        holder.itemContainer.setOnClickListener(this);

        if(group.isLoaded()){
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.nameView.setText(group.getName());

        // Null and empty descriptions both hide the view; VISIBLE is set again explicitly because
        // a recycled holder may come from a row that hid it.
        if(group.getDescription() == null || group.getDescription().isEmpty()){
            holder.descriptionView.setVisibility(View.GONE);
        } else {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(group.getDescription());
        }
        // A null count means unknown and shows blank text. Otherwise the count picks the plural
        // form and is also the format argument, so 3 yields the form for 3 with 3 in the text.
        if(group.getMembersCount() != null){
            holder.membersCounterView.setText(context.getResources().getQuantityString(R.plurals.membersInGroupPluralParametrized, group.getMembersCount(), group.getMembersCount()));
        } else {
            holder.membersCounterView.setText("");
        }
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.sched_msg_select_contact_group_item, parent, false);
        return new GroupViewHolder(v);
    }

    /**
     * Stops at the first matching id and rebinds only that row; an id not in the list changes
     * nothing.
     */
    public void deselectItem(long groupId) {
        for(int i = 0; i < items.size(); i++){
            final ContactGroup item = items.get(i);

            if(item.getGroupId() == groupId){
                item.setLoaded(false);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void setItems(List<ContactGroup> groups) {
        if(active){
            updateItems(groups);
        }
    }

    public interface GroupsAdapterListener {
        void onGroupSelected(ContactGroup group);

        void onGroupDeselected(long groupId);
    }
}
