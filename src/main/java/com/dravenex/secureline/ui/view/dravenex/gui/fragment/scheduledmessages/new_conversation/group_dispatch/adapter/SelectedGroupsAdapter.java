/*
 * RecyclerView adapter for the strip of groups already chosen, each row showing the group name
 * with the same group icon. addItem adds one row, skipping a group id already present, and
 * removeItemById removes one. setItems replaces the whole list through a DiffUtil diff, and
 * release stops those bulk updates and drops the listener. Tapping a row passes its group id to
 * Listener.onGroupRemoved, and the adapter does not drop the row on its own.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.new_conversation.group_dispatch.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.model2.ContactGroup;
import app.contacts.adapter.DiffListAdapter;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.List;

public class SelectedGroupsAdapter extends DiffListAdapter<ContactGroup, SelectedGroupsAdapter.ViewHolder> implements View.OnClickListener {
    private Listener listener;
    private ArrayList<ContactGroup> items;
    /**
     * Cleared by release; while false, setItems ignores new lists.
     */
    private boolean active;

    public SelectedGroupsAdapter(Listener listener) {
        this.listener = listener;
        this.items = new ArrayList<>();
        this.active = true;
    }

    private void updateItems(List<ContactGroup> newItems) {
        // A snapshot is taken because applyDiff clears items before the diff is dispatched.
        ArrayList<ContactGroup> previousItems = new ArrayList<>(items);

        final DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new ItemDiffCallback(previousItems, newItems));

        applyDiff(newItems, diff);
    }

    /**
     * The list is replaced before dispatchUpdatesTo so that rebinds triggered by its notifications
     * read the new items.
     */
    private void applyDiff(List<ContactGroup> newItems, DiffUtil.DiffResult diff) {
        items.clear();
        items.addAll(newItems);
        diff.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.checkedItem){
            // The tag is the group id boxed when set in onBindViewHolder, so this cast unboxes it.
            final long groupId = (long)v.getTag();
            listener.onGroupRemoved(groupId);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        SecureTextView nameView;
        LinearLayout container;
        ImageView avatarView;
        ViewHolder(View v){
            super(v);
            nameView = v.findViewById(R.id.userName);
            container = v.findViewById(R.id.checkedItem);
            avatarView = v.findViewById(R.id.userAvatar);
        }
    }

    /**
     * Linear scan by group id; a new group goes at the end and only that position is notified.
     */
    public void addItem(ContactGroup group){
        for(ContactGroup item : items){
            if(item.getGroupId() == group.getGroupId()){
                return;
            }
        }
        items.add(group);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Only the first match is removed; the index is notified after the removal, which is the
     * position RecyclerView expects for it.
     */
    public void removeItemById(long groupId){
        for(int i = 0; i < items.size(); i++){
            if(items.get(i).getGroupId() == groupId){
                items.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * After this setItems does nothing, while addItem and removeItemById still change the list.
     */
    public void release(){
        this.active = false;
        this.listener = null;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ContactGroup item = items.get(position);
        holder.nameView.setText(item.getName());
        // The id goes on the container view, whose R.id.checkedItem is the id onClick checks for.
        holder.container.setTag(item.getGroupId());
        holder.container.setOnClickListener(this);
        holder.avatarView.setImageDrawable(holder.avatarView.getContext().getDrawable(R.drawable.ct_groups));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.checked_contact_item, parent, false);
        return new ViewHolder(v);
    }

    public void setItems(List<ContactGroup> groups) {
        if(active){
            updateItems(groups);
        }
    }

    /**
     * Same rules as in GroupsAdapter: identity by group id, contents by name and loaded flag.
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

    public interface Listener {
        void onGroupRemoved(long groupId);
    }

}
