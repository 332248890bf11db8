/*
 * Shows a RecyclerView list of existing conversations that the user can tick as targets for a
 * scheduled message, backed by the adapter's own `items` list. setItems diffs each incoming list
 * against a snapshot of the current rows with ConversationDiffCallback, swaps the rows in, and
 * dispatches only the resulting change notifications. Binding fills each row's name, type label,
 * avatar, lock icon and presence icon. It also tags the clickable views with their Conversation so
 * onClick can toggle its taggedToRemove flag and report the change to the SelectionListener. After
 * detach, later setItems calls are ignored and the listener reference is cleared.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.existing_conversations.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.adapter.DiffListAdapter;
import app.contacts.model2.Conversation;
import b.a.a.a.a.f.enums.ConversationType;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ExistingConversationsAdapter extends DiffListAdapter<Conversation, ExistingConversationsAdapter.ConversationViewHolder> implements View.OnClickListener {
    /**
     * Fallback name for rows with no usable username or subject, resolved once from resources in
     * the constructor.
     */
    private String unknownUserName;
    private SelectionListener listener;
    /**
     * Gate for setItems: true from construction until detach is called, after which incoming lists
     * are dropped.
     */
    private boolean updatesEnabled;
    /**
     * The adapter's backing rows; replaceItems refills this same list, and clicks and deselectById
     * change the Conversation objects in it directly.
     */
    private ArrayList<Conversation> items;

    public ExistingConversationsAdapter(Context context, SelectionListener listener) {
        super();
        this.listener = listener;
        updatesEnabled = true;
        items = new ArrayList<>();
        unknownUserName = context.getString(R.string.chatUnknownUserName);
    }

    private void setAvatar(ImageView iconView, Conversation conversationInfo) {
        // The stored int type is used as an index into ConversationType.values(), so it must be a
        // valid ordinal or this throws ArrayIndexOutOfBoundsException; a type with no case below
        // leaves the icon as it was.
        ConversationType type = ConversationType.values()[conversationInfo.getType()];
        switch (type) {
            case OneToOne:
                // AvatarManager needs both the member id and the standard contact id, so if either
                // is missing the bundled default avatar is shown instead.
                if (conversationInfo.getMemberId() == null || conversationInfo.getStandardContactId() == null) {
                    iconView.setImageDrawable(ContextCompat.getDrawable(iconView.getContext(), R.drawable.user_default_avatar));
                    break;
                }
                AvatarManager.getInstance().showContactAvatar(iconView, conversationInfo.getMemberId(), conversationInfo.getStandardContactId(), false, ImageSize.CONTACT_ITEM);
                break;
            case Group:
                iconView.setImageResource(R.drawable.ct_group_avatar);
                break;
            case Dispatch:
                iconView.setImageResource(R.drawable.ct_dispatch_avatar);
                break;
        }
    }

    private void submitList(List<Conversation> newItems) {
        // A snapshot is needed because replaceItems clears and refills `items`, and the diff must
        // compare against a list that does not change under it.
        List<Conversation> oldItems = new ArrayList<>(items);
        // calculateDiff runs synchronously on the calling thread and compares the snapshot with
        // the new list by conversation id and displayed fields.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ConversationDiffCallback(oldItems, newItems));
        replaceItems(newItems, result);
    }

    private void bindConversation(ConversationViewHolder viewHolder, Conversation conversationInfo) {
        Context context = viewHolder.nameText.getContext();
        // Both clickable views carry the bound Conversation as their tag, so onClick reads the
        // row's data straight from the view without a position lookup.
        viewHolder.checkButton.setTag(conversationInfo);
        viewHolder.itemArea.setTag(conversationInfo);
        viewHolder.itemArea.setOnClickListener(this);
        viewHolder.checkButton.setOnClickListener(this);
        // The checkbox is set in both branches because a recycled holder may still show the
        // previous row's checked state.
        if (conversationInfo.isTaggedToRemove()) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }

        setTypeLabel(context, viewHolder, conversationInfo);
        viewHolder.nameText.setText(getDisplayName(viewHolder.nameText.getContext(), conversationInfo));
        setAvatar(viewHolder.conversationIcon, conversationInfo);

        if (conversationInfo.getSecure()) {
            viewHolder.secureStatusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.lock_icon_blue));
        } else {
            viewHolder.secureStatusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.lock_icon_white));
        }

        // Presence is shown only for secure one-to-one rows; INVISIBLE rather than GONE keeps the
        // space so rows stay the same width.
        if (conversationInfo.getType() == ConversationType.OneToOne.ordinal() && conversationInfo.getSecure()) {
            // A null presence status falls back to 3 before CommonUtils maps it to an icon.
            int presenceStatus = conversationInfo.getPresenceStatus() != null ? conversationInfo.getPresenceStatus() : 3;
            CommonUtils.setIconResource(viewHolder.presenceIcon, presenceStatus);
            viewHolder.presenceIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.presenceIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Order matters: `items` must already hold the new rows when dispatchUpdatesTo fires
     * notifications, because RecyclerView may then call getItemCount and onBindViewHolder against
     * it.
     */
    private void replaceItems(List<Conversation> newItems, DiffUtil.DiffResult result) {
        items.clear();
        items.addAll(newItems);
        result.dispatchUpdatesTo(this);
    }

    private void setTypeLabel(Context context, ConversationViewHolder viewHolder, Conversation conversationInfo) {
        // Same ordinal-as-index lookup as setAvatar, with the same requirement that the type be a
        // valid ConversationType ordinal.
        ConversationType type = ConversationType.values()[conversationInfo.getType()];
        switch (type) {
            case OneToOne:
                // Secure one-to-one rows, or rows with no phone type, get the generic label.
                // Otherwise the phone type's label is shown.
                if (conversationInfo.getSecure() || conversationInfo.getStandardPhoneType() == null) {
                    viewHolder.typeText.setText(R.string.oneToOne);
                } else {
                    viewHolder.typeText.setText(conversationInfo.getStandardPhoneType().getLabel(viewHolder.typeText.getContext()));
                }
                break;
            case Group:
                viewHolder.typeText.setText(R.string.group);
                break;
            case Dispatch:
                viewHolder.typeText.setText(R.string.dispatch);
                break;
        }
    }

    /**
     * One-to-one rows use the username and all other types use the subject; null or empty falls
     * back, e.g. a group with subject "Team" shows "Team", a one-to-one with username "" shows
     * unknownUserName.
     */
    private String getDisplayName(Context context, Conversation conversationInfo) {
        String displayName = unknownUserName;
        if (conversationInfo.getType() == ConversationType.OneToOne.ordinal()) {
            if (conversationInfo.getUsername() != null && !conversationInfo.getUsername().isEmpty()) {
                displayName = conversationInfo.getUsername();
            }
        } else {
            if (conversationInfo.getSubject() != null && !conversationInfo.getSubject().isEmpty()) {
                displayName = conversationInfo.getSubject();
            }
        }
        return displayName;
    }

    /**
     * Linear scan by conversation id; only the first match is unflagged and rebound, and unlike
     * onClick it does not notify the listener, so it suits a selection cleared elsewhere.
     */
    public void deselectById(long id) {
        for (int position = 0; position < items.size(); position++) {
            Conversation data = items.get(position);
            if (data.getConversationId() == id) {
                data.setTaggedToRemove(false);
                notifyItemChanged(position);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ConversationViewHolder viewHolder, int position) {
        Conversation item = items.get(position);
        bindConversation(viewHolder, item);
    }

    @Override
    public ExistingConversationsAdapter.ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 'parent' is the recycler view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ConversationViewHolder(inflater.inflate(R.layout.conversation_list_item_scheduled_messages, parent, false));
    }

    /**
     * Has no effect once detach has run, so late updates do not reach a list whose owner is gone.
     */
    public void setItems(List<Conversation> newItems) {
        if (updatesEnabled) {
            submitList(newItems);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if ((id == R.id.buttonCheck
                || id == R.id.conversationItemArea)
                && v.getTag() instanceof Conversation) {
            Conversation conversationEntry = (Conversation) v.getTag();
            CheckBox checkBox = v.findViewById(R.id.checkBox);
            // Toggles the flag, e.g. an unflagged row becomes flagged, checked and reported
            // through onSelected with the whole conversation; clicking again unflags it and
            // reports onDeselected with just its id.
            if (conversationEntry.isTaggedToRemove()) {
                conversationEntry.setTaggedToRemove(false);
                checkBox.setChecked(false);
                listener.onDeselected(conversationEntry.getConversationId());
            } else {
                conversationEntry.setTaggedToRemove(true);
                checkBox.setChecked(true);
                listener.onSelected(conversationEntry);
            }
        }
    }

    /**
     * Call when the owning screen's views go away; afterwards setItems does nothing and no
     * listener is held.
     */
    public void detach() {
        this.updatesEnabled = false;
        this.listener = null;
    }

    /**
     * Callback for selection changes: a selection passes the whole conversation, a deselection
     * only its id.
     */
    public interface SelectionListener {
        void onSelected(Conversation conversationEntry);

        void onDeselected(long conversationId);
    }

    /**
     * Caches the row's view lookups once per inflated row so binding does no findViewById calls.
     */
    class ConversationViewHolder extends RecyclerView.ViewHolder {
        FrameLayout itemAreaFrame;
        ImageView secureStatusIcon;
        ImageView conversationIcon;
        SecureTextView nameText;
        SecureTextView typeText;
        LinearLayout avatarContainer;
        ImageView presenceIcon;
        View itemArea;
        View checkButton;
        CheckBox checkBox;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            itemAreaFrame = itemView.findViewById(R.id.conversationItemAreaFrame);
            secureStatusIcon = itemView.findViewById(R.id.messageSecureStatus);
            conversationIcon = itemView.findViewById(R.id.conversationIcon);
            nameText = itemView.findViewById(R.id.chatName);
            typeText = itemView.findViewById(R.id.conversationTypeText);
            itemArea = itemView.findViewById(R.id.conversationItemArea);
            avatarContainer = itemView.findViewById(R.id.avatarContainer);
            presenceIcon = itemView.findViewById(R.id.presenceStatus);
            checkButton = itemView.findViewById(R.id.buttonCheck);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }

    /**
     * Diff rules over two fixed lists: identity is the conversation id, and contents compare type
     * plus the fields that decide a row's text and icons for its type.
     */
    private class ConversationDiffCallback extends DiffUtil.Callback {
        private final List<Conversation> oldList;
        private final List<Conversation> newList;

        ConversationDiffCallback(List<Conversation> oldList, List<Conversation> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Rows with the same conversation id are the same item, so an edited row is reported
            // as a change instead of a removal and insertion.
            return oldList.get(oldItemPosition).getConversationId() == newList.get(newItemPosition).getConversationId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Conversation oldItem = oldList.get(oldItemPosition);
            Conversation newItem = newList.get(newItemPosition);
            // A type change always counts as changed, since label, avatar and name source all
            // depend on the type.
            if (oldItem.getType() != newItem.getType()) {
                return false;
            }
            // Group and dispatch rows are compared only by type and subject.
            if (oldItem.getType() != ConversationType.OneToOne.ordinal()) {
                // for group and dispatch compare the subject
                if (!TextUtils.equals(oldItem.getSubject(), newItem.getSubject())) {
                    return false;
                }
            }

            // One-to-one rows compare the secure flag and presence status with Objects.equals, so
            // two nulls count as equal.
            if (oldItem.getType() == ConversationType.OneToOne.ordinal()) {
                if (!Objects.equals(oldItem.getSecure(), newItem.getSecure())
                        || !Objects.equals(oldItem.getPresenceStatus(), newItem.getPresenceStatus())) {
                    return false;
                }
                // A null or empty new username is not compared, e.g. old "alice" and new "" with
                // equal other fields counts as unchanged.
                if (!TextUtils.isEmpty(newItem.getUsername())) {
                    if (!newItem.getUsername().equals(oldItem.getUsername())) {
                        return false;
                    }
                }
            }
            return true;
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
