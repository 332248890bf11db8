/*
 * Shows a list of conversations in a RecyclerView, where each row has a lock icon, an avatar, a
 * title, a type label and a remove button. setItems diffs a copy of the current list against the
 * new one with DiffUtil, swaps in the new contents and then dispatches the updates. removeItem
 * drops a single row by conversation id. Rows whose id is -1 are drawn as deleted placeholders.
 * After disable, setItems, removeItem and remove clicks are ignored and the listener is dropped,
 * but clearItems still empties the list.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.details;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.model2.Conversation;
import app.contacts.adapter.DiffListAdapter;
import b.a.a.a.a.f.enums.ConversationType;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.List;

class ExistingConversationAdapter extends DiffListAdapter<Conversation, ExistingConversationAdapter.ItemViewHolder> {

  /**
   * Receives the conversation id kept in the remove button's tag, only when that button is clicked
   * while the adapter is enabled.
   */
  public interface OnRemoveListener {
    void onRemove(long id);
  }

  /**
   * Treats two rows as the same item when they share a conversation id. Their contents match when
   * the type matches and, depending on type, the subject or the username matches.
   */
  private class ItemDiffCallback extends DiffUtil.Callback {
    private final List<Conversation> oldList;
    private final List<Conversation> newList;

    ItemDiffCallback(List<Conversation> oldItems, List<Conversation> newItems) {
      this.oldList = oldItems;
      this.newList = newItems;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
      Conversation oldItem = this.oldList.get(oldItemPosition);
      Conversation newItem = this.newList.get(newItemPosition);

      // Once the types are equal, the checks below need to look at only one item's type.
      if (oldItem.getType() != newItem.getType()) {
        return false;
      }

      // Subjects are compared only for non-one-to-one items.
      if (oldItem.getType() != ConversationType.OneToOne.ordinal() &&
          !TextUtils.equals(oldItem.getSubject(), newItem.getSubject())) {
        return false;
      }

      // A one-to-one username is compared only when the new one is non-empty, so old "ann" against
      // new "" or null still counts as unchanged and the row is not rebound.
      if (oldItem.getType() == ConversationType.OneToOne.ordinal() &&
          !TextUtils.isEmpty(newItem.getUsername())) {

        return newItem.getUsername().equals(oldItem.getUsername());
      }

      return true;
    }


    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
      // Identity uses the conversation id, not getId, so a deleted placeholder (id -1) replacing a
      // real row with the same conversation id is diffed as a content change rather than a remove
      // plus insert.
      return oldList.get(oldItemPosition).getConversationId() == newList.get(newItemPosition).getConversationId();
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

  /**
   * Looks up the row's child views once, when the holder is created, so binding does not search
   * the layout again.
   */
  class ItemViewHolder extends RecyclerView.ViewHolder {
    ImageView statusIcon;
    ImageView avatarIcon;
    SecureTextView nameView;
    SecureTextView typeView;
    ImageView removeButton;

    public ItemViewHolder(View itemView) {
      super(itemView);
      statusIcon = itemView.findViewById(R.id.secureStatus);
      avatarIcon = itemView.findViewById(com.solmetro.gd.R.id.icon);
      nameView = itemView.findViewById(R.id.name);
      typeView = itemView.findViewById(R.id.type);
      removeButton = itemView.findViewById(R.id.remove);
    }
  }

  private OnRemoveListener listener;
  /**
   * Backing list for the adapter; it is cleared and refilled in place but never reassigned, and
   * getItemCount reads its size.
   */
  private ArrayList<Conversation> items;

  /**
   * Both strings are read from resources once, in the constructor. unknownUserName is the title
   * fallback for any conversation with no username or subject.
   */
  private String unknownUserName;
  private String deletedConversationName;
  /**
   * Starts true; disable is the only place it changes, and it never returns to true.
   */
  private boolean enabled = true;

  public ExistingConversationAdapter(Context context,
                                     OnRemoveListener listener) {
    this.listener = listener;
    this.items = new ArrayList<>();
    this.unknownUserName = context.getString(R.string.chatUnknownUserName);
    this.deletedConversationName = context.getString(R.string.deletedConversation);
  }

  @Override
  public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ItemViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.scheduled_message_details_existing_conv_item, parent, false));
  }

  /**
   * Removes only the first row whose conversation id matches and notifies that position so the row
   * animates out. It does nothing when disabled or when no row matches.
   */
  public void removeItem(long conversationId) {
    if (!enabled) {
      return;
    }

    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).getConversationId() == conversationId) {
        items.remove(i);
        notifyItemRemoved(i);
        break;
      }
    }
  }

  public void setItems(List<Conversation> items) {
    if (!enabled) {
      return;
    }
    updateItems(items);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  /**
   * Not gated by enabled, so a disabled adapter can still be emptied. notifyDataSetChanged rebinds
   * everything.
   */
  public void clearItems() {
    this.items.clear();
    notifyDataSetChanged();
  }

  /**
   * Clearing the listener as well means a click already queued cannot reach it.
   */
  public void disable() {
    this.enabled = false;
    this.listener = null;
  }

  @Override
  public void onBindViewHolder(ItemViewHolder holder, int position) {
    Conversation conversation = items.get(position);

    // An id of -1 marks a conversation that no longer exists
    if (conversation.getId() == -1L) {
      // INVISIBLE rather than GONE keeps the row's layout the same as for live conversations.
      holder.statusIcon.setVisibility(View.INVISIBLE);
      holder.avatarIcon.setImageDrawable(ContextCompat.getDrawable(holder.avatarIcon.getContext(), R.drawable.user_default_avatar));
      holder.nameView.setText(deletedConversationName);
      // Views are recycled, so the type label must be cleared here or a label from an earlier row
      // would remain.
      holder.typeView.setText("");
    } else {
      holder.statusIcon.setVisibility(View.VISIBLE);
      // getSecure may be null; null and false both give the white lock, and only true gives the
      // blue one.
      holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(holder.avatarIcon.getContext(),
          conversation.getSecure() != null && conversation.getSecure() ? R.drawable.lock_icon_blue : R.drawable.lock_icon_white));
      setAvatar(holder.avatarIcon, conversation);
      holder.nameView.setText(getTitle(holder.nameView.getContext(), conversation));
      holder.typeView.setText(getTypeLabel(holder.typeView.getContext(), conversation));
    }

    holder.removeButton.setOnClickListener(this::onClick);
    // The tag carries the conversation id, boxed as a Long, so onClick can report it without
    // knowing the row position.
    holder.removeButton.setTag(conversation.getConversationId());
  }

  private void setAvatar(ImageView imageView, Conversation conversation) {
    // The stored type is used as an enum ordinal; a value outside the enum's range throws
    // ArrayIndexOutOfBoundsException.
    ConversationType type = ConversationType.values()[conversation.getType()];
    switch (type) {
      case Dispatch:
        imageView.setImageResource(R.drawable.ct_dispatch_avatar);
        break;
      case Group:
        imageView.setImageResource(R.drawable.ct_group_avatar);
        break;
      case OneToOne:
        // The contact avatar is loaded only when both ids are present; otherwise the default
        // avatar is shown.
        if (conversation.getMemberId() != null && conversation.getStandardContactId() != null) {
          AvatarManager.getInstance().showContactAvatar(imageView, conversation.getMemberId(),
              conversation.getStandardContactId(), false, ImageSize.CONTACT_ITEM);
        } else {
          imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), R.drawable.user_default_avatar));
        }
        break;
    }
  }

  private void updateItems(List<Conversation> items) {
    // The copy keeps the old contents for the callback, which the DiffResult still holds while
    // applyDiff clears and refills this.items.
    ArrayList<Conversation> oldItems = new ArrayList<>(this.items);
    DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ItemDiffCallback(oldItems, items));
    applyDiff(items, result);
  }

  private void onClick(View view) {
    int id = view.getId();
    // Both the view id and enabled are checked, so a click after disable is dropped even if a
    // bound row still carries this listener.
    if (id == R.id.remove && enabled) {
      if (listener != null) {
        listener.onRemove((Long) view.getTag());
      }
    }
  }

  /**
   * The backing list is replaced before dispatchUpdatesTo, so any rebinding triggered by the
   * notifications reads the new items.
   */
  private void applyDiff(List<Conversation> items, DiffUtil.DiffResult result) {
    this.items.clear();
    this.items.addAll(items);
    result.dispatchUpdatesTo(this);
  }

  /**
   * One-to-one rows use the username and all other types use the subject. A null or empty value
   * falls back to unknownUserName; for example, a group with subject "" is titled with the unknown
   * user name.
   */
  private String getTitle(Context context, Conversation conversation) {
    String name = null;

    if (conversation.getType() == ConversationType.OneToOne.ordinal()) {
      name = conversation.getUsername() != null && !conversation.getUsername().isEmpty() ? conversation.getUsername() : unknownUserName;
    } else {
      name = conversation.getSubject() != null && !conversation.getSubject().isEmpty() ? conversation.getSubject() : unknownUserName;
    }

    return name;
  }

  /**
   * The default branch shares the one-to-one label, so any type other than Dispatch and Group is
   * labelled one-to-one.
   */
  private String getTypeLabel(Context context, Conversation conversation) {
    ConversationType type = ConversationType.values()[conversation.getType()];

    switch (type) {
      case Dispatch:
        return context.getString(R.string.dispatch);
      case Group:
        return context.getString(R.string.group);
      case OneToOne:
      default:
        return context.getString(R.string.oneToOne);
    }
  }
}
