/*
 * Shows scheduled messages in a RecyclerView and passes row taps and long presses to an
 * ItemActionListener. setItems replaces the content: it keeps a copy in allItems, diffs the list
 * now shown against the new one with DiffCallback, swaps the shown list, and then lets DiffUtil
 * issue the insert, remove, move and change notifications. removeItem and updateItemStatus edit
 * single rows by message id. onBindViewHolder fills each row from displayedItems, which is the
 * only list the RecyclerView reads.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.list_scheduled_msg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.data.model.schedule.ScheduledMessage;
import app.data.model.schedule.ScheduledMessage.ScheduledMessageStatus;
import app.contacts.adapter.BaseContactAdapter;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.DateTimeUtils;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.List;

public class ScheduledMessageListAdapter extends BaseContactAdapter<ScheduledMessage, ScheduledMessageListAdapter.ScheduledMessageViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * After setItems this holds the same message objects as displayedItems, so a status set
     * through updateItemStatus shows in both lists, while removeItem drops an entry only from
     * displayedItems.
     */
    private ArrayList<ScheduledMessage> allItems;
    /**
     * Backs getItemCount and onBindViewHolder; every position passed to a notifyItem call is an
     * index into this list.
     */
    private ArrayList<ScheduledMessage> displayedItems;
    /**
     * Receives the message stored in the tag of the pressed row.
     */
    private ItemActionListener itemListener;

    public ScheduledMessageListAdapter(ItemActionListener itemListener) {
        this.allItems = new ArrayList<>();
        this.displayedItems = new ArrayList<>();

        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    @Override
    public void onClick(View v) {
        // Only rows bound by onBindViewHolder carry a ScheduledMessage tag, so clicks on any other
        // view are ignored.
        if (v.getId() == R.id.row && v.getTag() instanceof ScheduledMessage) {
            itemListener.onItemClick((ScheduledMessage) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.row && v.getTag() instanceof ScheduledMessage) {
            itemListener.onItemLongClick((ScheduledMessage) v.getTag());
            // Returning true consumes the long press, so it is not also handled as a click;
            // untagged views return false and the event passes on.
            return true;
        }

        return false;
    }


    public void reset() {
    }

    /*
     * Remove an item from the list
     */
    public void removeItem(long messageId) {
        // Linear search by id: only the first match is removed, and an unknown id leaves both the
        // list and the RecyclerView unchanged.
        for (int i = 0; i < displayedItems.size(); i++) {
            ScheduledMessage scheduledMessage = displayedItems.get(i);
            if (scheduledMessage.getId() == messageId) {
                displayedItems.remove(i);
                // Notifying with the same index i keeps RecyclerView's positions in step with
                // displayedItems, and later rows shift up by one.
                notifyItemRemoved(i);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(ScheduledMessageViewHolder holder, int position) {
        ScheduledMessage scheduledMessage = displayedItems.get(position);

        holder.bodyText.setText(scheduledMessage.getBody());
        holder.statusText.setText(ScheduledMessageStatus
                .getLabelFor(scheduledMessage.getStatus(),
                        holder.statusText.getContext()));
        holder.scheduledTimeText.setText(DateTimeUtils
                .formatTime(holder.scheduledTimeText.getContext(),
                        scheduledMessage.getScheduledTime(), 7));
        holder.urgentIcon.setVisibility(scheduledMessage.isUrgent() ? View.VISIBLE : View.GONE);

        // The status text and the scheduled time share the colour chosen for the status, so both
        // show the same state.
        int color = ScheduledMessageStatus
                .getColorFor(scheduledMessage.getStatus(), holder.statusText.getContext());
        holder.statusText.setTextColor(color);
        holder.scheduledTimeText.setTextColor(color);

        // Holders are recycled, so the tag and listeners are set again on every bind; the tag is
        // what onClick and onLongClick read back.
        holder.row.setTag(scheduledMessage);
        holder.row.setOnClickListener(this);
        holder.row.setOnLongClickListener(this);
    }

    @Override
    public ScheduledMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are built for it.
        return new ScheduledMessageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scheduled_message_list_item, parent, false));
    }

    /*
     * Set all items list.
     */
    public void setItems(List<ScheduledMessage> scheduledMessages) {
        // allItems is refilled from the argument, while the diff below compares against
        // displayedItems, the list currently shown.
        allItems.clear();
        allItems.addAll(scheduledMessages);
        updateItems(scheduledMessages);
    }

    /*
     * update items
     */
    private void updateItems(List<ScheduledMessage> items) {
        // The snapshot keeps the old contents for DiffCallback, because applyDiff clears and
        // refills displayedItems before the result is dispatched.
        ArrayList<ScheduledMessage> oldListItems = new ArrayList<>(displayedItems);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallback(oldListItems, items));
        dispatchDiff(items, diffResult);
    }

    /*
     * Helper method to dispatch diff result
     */
    private void dispatchDiff(List<ScheduledMessage> scheduledMessages, DiffUtil.DiffResult result) {
        applyDiff(scheduledMessages, result);
    }

    private void applyDiff(List<ScheduledMessage> scheduledMessages, DiffUtil.DiffResult result) {
        // The backing list is replaced before dispatching, so that when RecyclerView rebinds
        // changed positions, getItemCount and onBindViewHolder already see the new content.
        displayedItems.clear();
        displayedItems.addAll(scheduledMessages);

        result.dispatchUpdatesTo(this);
    }

    public void updateItemStatus(long messageId, ScheduledMessageStatus status) {
        for (int i = 0; i < displayedItems.size(); i++) {
            ScheduledMessage scheduledMessage = displayedItems.get(i);
            if (scheduledMessage.getId() == messageId) {
                // Status is stored as the enum's ordinal, so this depends on
                // ScheduledMessageStatus keeping its constant order; the shared object is changed
                // in place and only its row is rebound.
                scheduledMessage.setStatus(status.ordinal());
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Looks up the row's child views once at creation, so onBindViewHolder only has to set their
     * content.
     */
    public static class ScheduledMessageViewHolder extends RecyclerView.ViewHolder {

        View row;
        SecureTextView bodyText;
        SecureTextView statusText;
        SecureTextView scheduledTimeText;
        View urgentIcon;

        ScheduledMessageViewHolder(View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.row);
            bodyText = itemView.findViewById(R.id.bodyText);
            statusText = itemView.findViewById(R.id.statusText);
            scheduledTimeText = itemView.findViewById(R.id.scheduledTime);
            urgentIcon = itemView.findViewById(R.id.urgentIcon);
        }
    }

    /**
     * Implemented by the screen that owns the list; both callbacks come from this adapter's click
     * listeners on the UI thread.
     */
    public interface ItemActionListener {

        void onItemLongClick(ScheduledMessage scheduledMessage);

        void onItemClick(ScheduledMessage scheduledMessage);
    }

    /**
     * Tells DiffUtil which old and new entries are the same message (isSameIdentity) and whether a
     * matched message changed (isSameContent). A match with changed content yields a change
     * notification, and unmatched entries become removals or insertions.
     */
    private class DiffCallback extends DiffUtil.Callback {

        private final List<ScheduledMessage> oldList;
        private final List<ScheduledMessage> newList;

        public DiffCallback(List<ScheduledMessage> oldList, List<ScheduledMessage> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return ScheduledMessage.isSameContent(oldList.get(oldItemPosition), newList.get(newItemPosition));
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return ScheduledMessage.isSameIdentity(oldList.get(oldItemPosition), newList.get(newItemPosition));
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
}
