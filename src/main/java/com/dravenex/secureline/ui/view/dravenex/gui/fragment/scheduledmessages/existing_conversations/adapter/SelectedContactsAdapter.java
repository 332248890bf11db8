package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.existing_conversations.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import b.a.a.a.a.f.enums.ConversationType;
import app.contacts.model2.Conversation;
import app.contacts.adapter.BaseContactAdapter;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the selected conversations as a horizontal strip of items, each with an avatar and a name.
 * setItems replaces the whole list through a DiffUtil diff, while addItem and removeItem change
 * one position and send a single notify. Tapping an item sends its conversationId to the
 * RemoveListener. After detach, setItems does nothing and taps reach no listener.
 */
public class SelectedContactsAdapter extends BaseContactAdapter<Conversation, SelectedContactsAdapter.ContactViewHolder> implements View.OnClickListener {

    private RemoveListener listener;
    /**
     * The adapter owns this list. setItems copies the incoming elements into it instead of keeping
     * the caller's list.
     */
    private ArrayList<Conversation> items;
    /**
     * Becomes false in detach, after which setItems calls are ignored.
     */
    private boolean active;
    /**
     * Read once from resources and used when a name or subject is null or empty.
     */
    private String unknownUserName;


    public SelectedContactsAdapter(Context context, RemoveListener listener) {
        this.listener = listener;
        items = new ArrayList<>();
        active = true;
        this.unknownUserName = context.getString(R.string.chatUnknownUserName);
    }

    private void bindAvatar(ImageView avatar, Conversation conversation) {
        // getType is used as an index into ConversationType.values(), so it must be a valid
        // ordinal. A one-to-one avatar is loaded only when both the member id and the standard
        // contact id are present; otherwise the default drawable is shown.
        ConversationType conversationType = ConversationType.values()[conversation.getType()];
        switch (conversationType) {
            case Dispatch:
                avatar.setImageResource(R.drawable.ct_dispatch_avatar);
                break;

            case Group:
                avatar.setImageResource(R.drawable.ct_group_avatar);
                break;

            case OneToOne:
                if (conversation.getMemberId() != null && conversation.getStandardContactId() != null) {
                    AvatarManager.getInstance().showContactAvatar(avatar, conversation.getMemberId(), conversation.getStandardContactId(), false, ImageSize.CONTACT_ITEM);
                } else {
                    avatar.setImageDrawable(ContextCompat.getDrawable(avatar.getContext(), R.drawable.user_default_avatar));
                }
                break;
        }
    }

    private void updateItems(List<Conversation> addressedList) {
        // Takes a copy of the old items before the diff, because applyDiffResult clears and
        // refills that same list.
        ArrayList<Conversation> oldItems = new ArrayList<>(this.items);
        ContactDiffCallback diffCallback = new ContactDiffCallback(oldItems, addressedList);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        applyDiffResult(addressedList, diffResult);
    }

    private void applyDiffResult(List<Conversation> items, DiffUtil.DiffResult diffResult) {
        // The data must already be the new list when dispatchUpdatesTo sends its notifications, so
        // the swap happens first.
        this.items.clear();
        this.items.addAll(items);
        diffResult.dispatchUpdatesTo(this);
    }

    private String displayName(Context context, Conversation conversation) {
        // One-to-one conversations show the username and the other types show the subject. Either
        // falls back to unknownUserName.
        if (conversation.getType() == ConversationType.OneToOne.ordinal()) {
            return (conversation.getUsername() == null || conversation.getUsername().isEmpty() ? unknownUserName : conversation.getUsername());
        } else {
            return (conversation.getSubject() == null || conversation.getSubject().isEmpty() ? unknownUserName : conversation.getSubject());
        }
    }

    public void setItems(List<Conversation> conversations) {
        if (active)
            updateItems(conversations);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.checkedItem) {
            // The tag is the Long conversationId set in onBindViewHolder, and the cast unboxes it.
            listener.onRemove((long) v.getTag());
        }
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {

        LinearLayout checkedItem;
        ImageView avatar;
        SecureTextView userName;

        ContactViewHolder(View view) {
            super(view);
            this.userName = view.findViewById(R.id.userName);
            this.checkedItem = view.findViewById(R.id.checkedItem);
            this.avatar = view.findViewById(R.id.userAvatar);
        }

    }

    /**
     * Rows are matched by conversationId. Example for the contents rule: an old one-to-one row
     * named "ann" and a new one with an empty username count as unchanged, so the row is not bound
     * again.
     */
    private class ContactDiffCallback extends DiffUtil.Callback {

        private final List<Conversation> oldList;
        private final List<Conversation> newList;

        ContactDiffCallback(List<Conversation> oldList, List<Conversation> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Conversation oldConversation = oldList.get(oldItemPosition);
            Conversation newConversation = newList.get(newItemPosition);

            // Different types always count as changed. Group or Dispatch rows compare subjects.
            // One-to-one rows compare usernames only when the new one is non-empty. In every other
            // case the row counts as unchanged.
            if (oldConversation.getType() != newConversation.getType()) {
                return false;
            }

            //Group or Dispatch.
            if (oldConversation.getType() != ConversationType.OneToOne.ordinal()) {
                return TextUtils.equals(oldConversation.getSubject(), newConversation.getSubject());
            }
            //1 on 1
            else if (oldConversation.getType() == ConversationType.OneToOne.ordinal()
                    && !TextUtils.isEmpty(newConversation.getUsername())) {
                return newConversation.getUsername().equals(oldConversation.getUsername());
            }
            return true;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Conversation oldConversation = oldList.get(oldItemPosition);
            Conversation newConversation = newList.get(newItemPosition);
            return oldConversation.getConversationId() == newConversation.getConversationId();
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

    @Override
    public SelectedContactsAdapter.ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checked_contact_item, parent, false);
        return new ContactViewHolder(view);
    }

    public interface RemoveListener {
        void onRemove(long conversationId);
    }

    public void addItem(Conversation conversation) {
        // Ignores a conversation whose id is already in the list. Example: with [7, 3], adding 3
        // changes nothing, while adding 5 inserts it at index 2.
        for (Conversation item: items) {
            if (item.getConversationId() == conversation.getConversationId())
                return;
        }

        items.add(conversation);
        notifyItemInserted(items.size() - 1);
    }

    public void removeItem(long conversationId) {
        // Removes only the first match and sends a notify for its index. An id that is not in the
        // list changes nothing.
        for (int i = 0; i < items.size(); i++) {
            Conversation conversation = items.get(i);
            if (conversation.getConversationId() == conversationId) {
                items.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    public void detach() {
        // Clears the listener, so the fragment is no longer referenced after its view is
        // destroyed.
        active = false;
        listener = null;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // The tag and click listener are set on every bind because view holders are reused for
        // other rows.
        Conversation conversation = items.get(position);
        holder.userName.setText(displayName(holder.userName.getContext(), conversation));
        holder.checkedItem.setTag(conversation.getConversationId());
        holder.checkedItem.setOnClickListener(this);
        bindAvatar(holder.avatar, conversation);
    }

}
