/*
 * Feeds a RecyclerView with conversation rows, keeping a full source list and a separate displayed
 * list that search, type filters and updates narrow or reorder. List changes are computed on a
 * single background thread, which diffs the old and new displayed lists and posts the result to
 * the main-thread Handler, where the displayed list is swapped and the diff dispatched. Selection
 * mode tags conversations for removal, tracks them in a selection list, and reports changes
 * through the Listener. After release, posted UI work no longer acts, and methods that hand work
 * to the executor skip it.
 */
package app.contacts.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.data.manager.ConversationManager;
import app.contacts.model2.Conversation;
import app.log.Logger;

import b.a.a.a.a.f.enums.ConversationType;
import b.a.a.a.a.f.enums.GroupState;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.DateTimeUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The adapter is also its own click and long-click listener for row parts. Conversations reach it
 * through setItems, updateItem, onItemsAdded and the filter methods.
 */
public class ChatListAdapter2 extends BaseContactAdapter<Conversation, ChatListAdapter2.ChatViewHolder>
        implements ContactListCallback<Conversation>, View.OnClickListener, View.OnLongClickListener {

    /**
     * View types are chosen per row by getItemViewType. Rows with unread messages inflate the
     * not-viewed layout, and all others inflate the viewed one.
     */
    public static final int VIEW_TYPE_UNREAD = 0;
    public static final int VIEW_TYPE_READ = 1;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the adapter. Worker results reach the views only if that thread is the main thread.
     */
    private final Handler handler = new Handler();
    private ContactsNameFormat nameFormat;
    private long currentUserId;

    /**
     * The list the RecyclerView shows. Executor tasks read it and the main thread replaces it, so
     * it is volatile, and workers copy it before diffing instead of keeping the reference.
     */
    private volatile ArrayList<Conversation> items;
    /**
     * Unfiltered conversations, and the starting point for search and type filters. It is changed
     * inside executor tasks, except in clearItems, which runs on the caller's thread.
     */
    private ArrayList<Conversation> sourceItems;
    /**
     * Conversations tagged for removal in selection mode. Worker tasks fill it, and so do checkbox
     * clicks on the main thread. getSelectedItems returns this same list.
     */
    private ArrayList<Conversation> selectedItems;
    private boolean selectionMode;

    private Listener listener;
    /**
     * Lowercased search text, empty when no search is active. applyFilterWithContext sets it, and
     * filterItems, filterByType and setItems read it.
     */
    private String searchQuery;
    /**
     * Cleared by release. Worker tasks still finishing after shutdown may post afterwards, and
     * this check stops those posts from touching views or the released listener.
     */
    private boolean isActive;
    private String unknownContactName;
    private String unknownUserName;
    /**
     * Single-threaded, so queued tasks run one at a time in submission order. selectItem relies on
     * this to clear the old selection before it tags the new item.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface Listener {
        void onItemClicked(Conversation item);

        void onItemLongClicked(Conversation item);

        void onAvatarClicked(Conversation item);

        void onSelectionChanged(boolean allSelected);

        void onNotSelectable();

        /**
         * Called on the main thread with the displayed count after each submitted list is applied.
         */
        void onCountChanged(int count);

        /**
         * Called after a submitted list is applied, but only when the submission asks for it:
         * searches, type filters, and moved or new top items.
         */
        void onListUpdated();
    }

    /**
     * Type filter for filterByType. ALL keeps every item that passes the current search.
     */
    public enum FilterType {
        ALL,
        UNREAD,
        URGENT
    }

    /**
     * Reads the saved name format and the two fallback names once. Later format changes go through
     * setNameFormat.
     */
    public ChatListAdapter2(Context context, Listener listener, long currentUserId) {
        super();
        this.listener = listener;
        this.searchQuery = "";
        this.items = new ArrayList<>();
        this.sourceItems = new ArrayList<>();
        this.selectedItems = new ArrayList<>();
        this.selectionMode = false;
        this.nameFormat = ContactsNameFormat.loadSaved(context);
        this.currentUserId = currentUserId;
        this.isActive = true;
        this.unknownContactName = context.getString(R.string.chatUnknownContactName);
        this.unknownUserName = context.getString(R.string.chatUnknownUserName);
    }

    /**
     * Synchronized on the adapter, the same lock setItems holds while it queues work.
     */
    private synchronized void applyDiff(final List<Conversation> newItems, final DiffUtil.DiffResult diffResult) {
        this.replaceItems(newItems, diffResult);
    }

    /**
     * Removes in place every entry whose lowercased display name does not contain searchQuery, and
     * entries with a null name stay. Example: the query "ann" keeps "Joanna" and drops "Bob".
     */
    @WorkerThread
    private void filterItems(ArrayList<Conversation> entries) {
        for (Iterator<Conversation> iterator = entries.iterator(); iterator.hasNext(); ) {
            final Conversation item = iterator.next();
            final String chatName = getDisplayName(item);
            if (chatName != null) {
                if (!chatName.toLowerCase().contains(this.searchQuery)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Chooses the row title. Types with an ordinal above OneToOne use the subject, or the
     * unknown-contact text when the subject is null. One-to-one chats use the formatted contact
     * name when secure or linked to a standard contact (id set and not -1), and otherwise the
     * subject. An empty result becomes the unknown-user text.
     */
    @Nullable
    private String getDisplayName(Conversation item) {
        String chatName;
        if (item.getType() > ConversationType.OneToOne.ordinal()) {
            chatName = item.getSubject() == null ? this.unknownContactName : item.getSubject();
        } else {
            if (item.getSecure()) {
                chatName = nameFormat.equals(ContactsNameFormat.FIRST_LAST) ? item.getUsername() : item.getUsernameAlternative();
            } else {
                if (item.getStandardContactId() != null && item.getStandardContactId() != -1) {
                    chatName = nameFormat.equals(ContactsNameFormat.FIRST_LAST) ? item.getUsername() : item.getUsernameAlternative();
                } else {
                    chatName = item.getSubject();
                }
            }
            if (TextUtils.isEmpty(chatName)) {
                chatName = this.unknownUserName;
            }
        }
        return chatName;
    }

    /**
     * Runs the search on the executor: it stores the lowercased query, keeps the source items
     * whose display name contains it, and submits them with onListUpdated requested. Each call
     * rebuilds from sourceItems, so a shorter query widens the list again. The type filter is not
     * reapplied here.
     */
    @UiThread
    @Override
    public void applyFilterWithContext(final Context context, final String query) {
        if (!this.executor.isShutdown()) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Set inside the task so that it changes in order with other queued work that
                    // reads it.
                    searchQuery = query.toLowerCase();
                    final ArrayList<Conversation> filteredList = new ArrayList<>();
                    for (Conversation item : sourceItems) {
                        String displayName = getDisplayName(item);
                        if (displayName != null && displayName.toLowerCase().contains(searchQuery)) {
                            filteredList.add(item);
                        }
                    }
                    submitItems(filteredList, true);
                }
            });
        }
    }

    /**
     * Picks the avatar by conversation type. A one-to-one item needs both a member id and a
     * standard contact id to get a contact avatar; otherwise the default avatar is shown and the
     * item is logged. Indexing values() by getType requires the stored type to be a valid ordinal.
     */
    private void loadAvatar(ImageView thumbView, Conversation item) {
        switch (ConversationType.values()[item.getType()]) {
            case OneToOne:
                if (item.getMemberId() != null && item.getStandardContactId() != null) {
                    AvatarManager.getInstance().showContactAvatar(thumbView, item.getMemberId(), item.getStandardContactId(), false, ImageSize.CONTACT_ITEM);
                } else {
                    thumbView.setImageDrawable(ContextCompat.getDrawable(thumbView.getContext(), R.drawable.user_default_avatar));
                    Logger.debug(ChatListAdapter2.class.getSimpleName(), "Item has one of ID is NULL:" + item.toString());
                }
                break;
            case Group:
                thumbView.setImageResource(R.drawable.ct_group_avatar);
                break;
            case Dispatch:
                thumbView.setImageResource(R.drawable.ct_dispatch_avatar);
                break;
        }
    }

    /**
     * Resets selection state: it sets the mode, empties the selection and untags every source
     * item. It then posts a full refresh so rows show or hide their checkboxes.
     */
    @WorkerThread
    private void applySelectionMode(final boolean isEnabled) {
        this.selectionMode = isEnabled;
        this.selectedItems.clear();
        for (Conversation item : this.sourceItems) {
            item.setTaggedToRemove(false);
        }
        // we are on thread now so give it to main to process
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Submits without requesting onListUpdated. Batch additions and in-place item updates use this
     * path.
     */
    @WorkerThread
    private void updateItems(final List<Conversation> newItems) {
        submitItems(newItems, false);
    }

    /**
     * Diffs a snapshot of the displayed list against newItems on the worker, then applies the
     * result on the main thread. If items still equals the snapshot, the diff is dispatched. If
     * another submission changed items in between, the diff no longer matches, so the list is
     * swapped and fully refreshed instead. The count callback always follows, and onListUpdated
     * follows only when notifyOnMainThread is true.
     */
    @WorkerThread
    private void submitItems(final List<Conversation> newItems, final boolean notifyOnMainThread) {
        // Copied so that later swaps of items cannot change the list the diff was computed from.
        final ArrayList<Conversation> oldItems = new ArrayList<>(ChatListAdapter2.this.items);
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ItemDiffCallback(oldItems, newItems));
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    if (items.equals(oldItems)) {
                        applyDiff(newItems, diffResult);
                    } else {
                        items = new ArrayList<>(newItems);
                        notifyDataSetChanged();
                    }
                    listener.onCountChanged(getItemCount());
                    if (notifyOnMainThread) {
                        listener.onListUpdated();
                    }
                }
            }
        });
    }

    /**
     * On the executor, and only in selection mode, this untags all source and displayed items.
     * When isSelected is true, it then tags and collects the displayed items for which
     * acceptsOwner passes for the current user. Items hidden by filters stay unselected. A refresh
     * is posted even outside selection mode.
     */
    public void selectAll(final boolean isSelected) {
        if (!this.executor.isShutdown()) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (selectionMode) {
                        for (Conversation item : sourceItems) {
                            item.setTaggedToRemove(false);
                        }
                        List<Conversation> newSelected = new ArrayList<>();
                        for (Conversation item : items) {
                            item.setTaggedToRemove(false);
                            if (isSelected && item.acceptsOwner(currentUserId)) {
                                item.setTaggedToRemove(true);
                                newSelected.add(item);
                            }
                        }
                        // Rebuilt rather than added to, so selecting all twice gives no duplicates
                        // and deselecting leaves it empty.
                        selectedItems.clear();
                        if (isSelected) {
                            selectedItems.addAll(newSelected);
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isActive) {
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs directly on the calling thread rather than on the executor, emptying both lists and
     * refreshing at once.
     */
    public void clearItems() {
        this.items.clear();
        this.sourceItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Order matters here. isActive is cleared first so a task still finishing on the worker cannot
     * post UI work that acts. The shutdown makes later executor-based calls skip their work. Then
     * pending posts are dropped and the listener reference is released.
     */
    public void release() {
        this.isActive = false;
        this.executor.shutdown();
        this.handler.removeCallbacksAndMessages(null);
        this.listener = null;
    }

    /**
     * Filtering starts from the full source list, narrowed by the search when one is active.
     * UNREAD means an unread count above zero; URGENT ignores the
     * unread count.
     */
    public void filterByType(final Context context, final FilterType filterType) {
        if (!this.executor.isShutdown()) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Both branches copy sourceItems, so filtering never mutates the source list.
                    // The search narrows the copy only when a query is set.
                    final ArrayList<Conversation> freshItems;
                    if (!TextUtils.isEmpty(searchQuery)) {
                        freshItems = new ArrayList<>(sourceItems);
                        filterItems(freshItems);
                    } else {
                        freshItems = new ArrayList<>(sourceItems);
                    }
                    if (filterType.equals(FilterType.ALL)) {
                        submitItems(freshItems, true);
                    } else {
                        ArrayList<Conversation> filteredList = new ArrayList<>();
                        if (filterType.equals(FilterType.UNREAD)) {
                            for (Conversation item : freshItems) {
                                if (item.getUnreadMessagesCount() > 0) {
                                    filteredList.add(item);
                                }
                            }
                        } else {
                            // Any type other than ALL and UNREAD lands here, so URGENT keeps only
                            // items flagged urgent.
                            for (Conversation item : freshItems) {
                                if (item.isUrgent()) {
                                    filteredList.add(item);
                                }
                            }
                        }
                        submitItems(filteredList, true);
                    }
                    // Posted after submitItems' own post on the same handler. It therefore runs
                    // after the new list is in place, and isAllSelected compares against that
                    // list.
                    if (selectionMode) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isActive) {
                                    listener.onSelectionChanged(isAllSelected());
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    public ArrayList<Conversation> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Compares counts only. Three displayed and three selected gives true, while an empty list
     * gives false even when nothing is selected.
     */
    public boolean isAllSelected() {
        return items != null
                && selectedItems != null
                && items.size() == selectedItems.size()
                && items.size() != 0;
    }

    public boolean isSelectionMode() {
        return this.selectionMode;
    }

    /**
     * Searches the displayed list on the worker for the first item with the id and posts a rebind
     * of that position. No match means no refresh. The position used is the one found at search
     * time.
     */
    public void refreshItemById(final long conversationId) {
        if (!this.executor.isShutdown()) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getConversationId() == conversationId) {
                            final int position = i;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isActive) {
                                        notifyItemChanged(position);
                                    }
                                }
                            });
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Binding always reads the displayed list, which only the main thread replaces.
     */
    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        final Conversation item = this.items.get(position);
        this.bindItem(holder, item);
    }

    /**
     * viewType comes from getItemViewType, so unread and read rows use separate layouts and are
     * recycled separately.
     */
    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_UNREAD) {
            view = inflater.inflate(R.layout.chat_list_item_not_viewed, parent, false);
        } else {
            view = inflater.inflate(R.layout.chat_list_item_viewed, parent, false);
        }
        return new ChatViewHolder(view);
    }

    /**
     * Sets both the shown and hidden states for most parts, because holders are reused across
     * conversations and would otherwise keep the previous row's look.
     */
    private void bindItem(final ChatViewHolder viewHolder, final Conversation item) {
        Context context = viewHolder.nameView.getContext();

        // check selection checkbox
        if (this.selectionMode) {
            // The checkbox button carries the item as its tag, and onClick reads that tag to
            // toggle selection.
            viewHolder.checkButton.setVisibility(View.VISIBLE);
            viewHolder.checkButton.setTag(item);
            viewHolder.checkButton.setOnClickListener(this);
            // Items that fail acceptsOwner for the current user show a disabled, unchecked box.
            // Clicking the button still reaches onClick, which reports onNotSelectable.
            if (item.acceptsOwner(currentUserId)) {
                viewHolder.checkBox.setEnabled(true);
                if (item.isTaggedToRemove()) {
                    viewHolder.checkBox.setChecked(true);
                } else {
                    viewHolder.checkBox.setChecked(false);
                }
            } else {
                // not selectable
                viewHolder.checkBox.setEnabled(false);
                viewHolder.checkBox.setChecked(false);
            }
        } else {
            viewHolder.checkButton.setVisibility(View.GONE);
        }

        // check message type to set message partial body
        bindLastMessage(context, viewHolder, item);

        // chat name is set
        viewHolder.nameView.setText(getDisplayName(item));

        //set urgent status if needed
        if (item.isUrgent() && item.getUnreadMessagesCount() > 0) {
            viewHolder.urgentIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.urgentIcon.setVisibility(View.GONE);
        }

        //set unread message indicator if needed
        if (item.getUnreadMessagesCount() > 0) {
            viewHolder.unreadCountView.setVisibility(View.VISIBLE);
            viewHolder.unreadCountView.setText(String.valueOf(item.getUnreadMessagesCount()));
        } else {
            viewHolder.unreadCountView.setVisibility(View.GONE);
        }

        // display the draft icon if there's a draft
        if (item.hasDraft()) {
            viewHolder.draftView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.draftView.setVisibility(View.GONE);
        }

        //set message date
        if (item.getLastMsgTime() != null
                && item.getLastMsgTime() > 0) {
            viewHolder.dateView.setText(DateTimeUtils.formatTime(context, item.getLastMsgTime(), 2));
        } else {
            viewHolder.dateView.setText("");
        }

        // set chat icon
        loadAvatar(viewHolder.avatar, item);

        //set onClickListener and tag (tag is used in listener)
        if (selectionMode) {
            viewHolder.itemArea.setOnClickListener(null);
            viewHolder.itemArea.setOnLongClickListener(null);
            viewHolder.avatarContainer.setOnClickListener(null);
        } else {
            viewHolder.itemArea.setTag(item);
            viewHolder.itemArea.setOnClickListener(this);
            viewHolder.itemArea.setOnLongClickListener(this);

            viewHolder.avatarContainer.setTag(item);
            viewHolder.avatarContainer.setOnClickListener(this);
        }
        // Presence appears only for secure one-to-one chats. INVISIBLE rather than GONE keeps the
        // icon's space in the layout.
        if (item.getType() == ConversationType.OneToOne.ordinal() && item.getSecure()) {
            // presence status used when none is known
            int pStatus = 3;
            if (item.getPresenceStatus() != null) {
                pStatus = item.getPresenceStatus();
            }
            CommonUtils.setIconResource(viewHolder.presenceIcon, pStatus);
            viewHolder.presenceIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.presenceIcon.setVisibility(View.INVISIBLE);
        }

        // set the lock icon
        if (!item.getSecure()) {
            // set non-blue lock icon
            viewHolder.secureStatusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.lock_icon_white)); // non secure - white lock
        } else {
            // set blue lock icon
            viewHolder.secureStatusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.lock_icon_blue)); // secure - blue lock
        }

        // DELETED|CLOSED conversation - use the deleted conversation background, others get a semi-transparent black one
        if (item.isDeleted()
                || GroupState.Closed.ordinal() == item.getStatus()) {
            viewHolder.frame.setBackgroundColor(ContextCompat.getColor(context, R.color.deletedConversationColor));
        } else {
            viewHolder.frame.setBackgroundColor(ContextCompat.getColor(context, R.color.black_transp_50));
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Read and unread rows use different view types, so a change in unread count rebinds the row
     * into the other layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.items.get(position).getUnreadMessagesCount() > 0) {
            return VIEW_TYPE_UNREAD;
        }
        return VIEW_TYPE_READ;
    }

    /**
     * The list must be swapped before dispatching, because the dispatched notifications make the
     * RecyclerView read items and getItemCount for the new positions.
     */
    private void replaceItems(List<Conversation> newResults, DiffUtil.DiffResult diffResult) {
        this.items = new ArrayList<>(newResults);
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Fills the preview lines. fittedTextView tracks which view receives the call or attachment
     * label. That is the main last-message line, except for groups that list a participant count,
     * where it becomes the group line so the count is kept.
     */
    private void bindLastMessage(final Context context, final ChatViewHolder viewHolder, final Conversation item) {
        // view that receives the call/attachment label below
        TextView fittedTextView;
        fittedTextView = viewHolder.lastMessageView;
        switch (ConversationType.values()[item.getType()]) {
            case OneToOne:
                viewHolder.lastMessageView.setText(item.getLastMsg());
                viewHolder.lastMessageView.setVisibility(View.VISIBLE);
                // Unsecured one-to-one chats with a phone type show its label. Other one-to-one
                // chats hide the label and keep the group line's space.
                if (!item.getSecure() && item.getStandardPhoneType() != null) {
                    viewHolder.contactTypeView.setVisibility(View.VISIBLE);
                    viewHolder.groupLastMessageView.setVisibility(View.GONE);
                    viewHolder.contactTypeView.setText(item.getStandardPhoneType().getLabel(viewHolder.contactTypeView.getContext()));
                } else {
                    viewHolder.contactTypeView.setVisibility(View.GONE);
                    viewHolder.groupLastMessageView.setVisibility(View.INVISIBLE);
                }
                break;
            case Group:
            case Dispatch:
                viewHolder.contactTypeView.setVisibility(View.GONE);
                viewHolder.groupLastMessageView.setVisibility(View.VISIBLE);
                viewHolder.groupLastMessageView.setText("");
                // A dispatch owned by a different secure user shows the last message on the main
                // line instead of a participant count.
                if (ConversationType.Dispatch.equals(ConversationType.values()[item.getType()])
                        && item.isOwnerSecure()
                        && item.getOwnerId() != null
                        && item.getOwnerId() != currentUserId) {
                    fittedTextView.setText(item.getLastMsg());
                    fittedTextView.setVisibility(View.VISIBLE);
                } else {
                    // Uses the item's recipient count when present and otherwise asks
                    // ConversationManager. A count of zero or less hides the line. Example: 4
                    // recipients gives the participants-count string filled with 4.
                    int participants = 0;
                    if (item.getRecipientsCount() != null) {
                        participants = item.getRecipientsCount();
                    } else {
                        participants = ConversationManager.getInstance().getParticipantsQuantity(item.getConversationId());
                    }
                    if (participants > 0) {
                        fittedTextView.setVisibility(View.VISIBLE);
                        fittedTextView.setText(context.getString(R.string.chatListParticipantsCount, participants));
                    } else {
                        fittedTextView.setVisibility(View.GONE);
                    }
                    viewHolder.groupLastMessageView.setText(item.getLastMsg());
                    // From here on, the type label overwrites the group line, not the participant
                    // count.
                    fittedTextView = viewHolder.groupLastMessageView;
                }
                break;
        }
        // Types other than CALL and FILE leave the text already set. A null type clears the group
        // line, even for one-to-one chats where that line is invisible.
        if (item.getLastMsgType() != null) {
            switch (item.getLastMsgType()) {
                case CALL:
                    fittedTextView.setText(context.getString(R.string.call));
                    break;
                case FILE:
                    // Example: a parsed type label "Image" gives "Image " followed by the
                    // attachment string. A null or empty label falls back to the attachment string
                    // alone.
                    if (item.getAttachmentMimeTypeParsed() != null && !item.getAttachmentMimeTypeParsed().isEmpty()) {
                        fittedTextView.setText(item.getAttachmentMimeTypeParsed() + " " + context.getString(R.string.attachment));
                    } else {
                        fittedTextView.setText(context.getString(R.string.attachment));
                    }
                    break;
            }
        } else {
            viewHolder.groupLastMessageView.setText("");
        }
        // The lock drawable sits at the start of the last-message line: blue for secure chats,
        // white otherwise.
        if (item.getSecure()) {
            viewHolder.lastMessageView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.lock_icon_blue), null, null, null);
        } else {
            viewHolder.lastMessageView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.lock_icon_white), null, null, null);
        }
    }

    /**
     * Appends the batch to the source list on the worker, then submits it through updateItems, so
     * onListUpdated is not requested.
     */
    @Override
    public void onItemsAdded(final List<Conversation> newItems) {
        if (!this.executor.isShutdown()) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    sourceItems.addAll(newItems);
                    updateItems(newItems);
                }
            });
        }
    }

    /**
     * Left empty, so this callback changes neither list.
     */
    @Override
    public void onItemsLoaded(List<Conversation> items) {
    }

    /**
     * Left empty, so removed items stay in both lists until a later setItems or clearItems.
     */
    @Override
    public void onItemsRemoved(List<Conversation> items) {
    }

    /**
     * Queues the mode change so it runs after any earlier selection or list task. Both enabling
     * and disabling empty the selection.
     */
    @UiThread
    public void setSelectionMode(final boolean isEnabled) {
        if (!this.executor.isShutdown()) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    applySelectionMode(isEnabled);
                }
            });
        }
    }

    /**
     * Queues a mode change and then the tagging. With one worker thread, the reset from
     * setSelectionMode runs first, so the item ends up as the only selection. The item is found by
     * equals and tagged in both lists. If it is not displayed, only the source copy is tagged and
     * selectedItems is unchanged.
     */
    @UiThread
    public void selectItem(boolean selectionMode, final Conversation item) {
        setSelectionMode(selectionMode);
        if (!this.executor.isShutdown()) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    int index = items.indexOf(item);
                    if (index != -1) {
                        items.get(index).setTaggedToRemove(true);
                        selectedItems.add(items.get(index));
                        final int pos = index;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isActive) {
                                    notifyItemChanged(pos);
                                }
                            }
                        });
                    }
                    int sourceIndex = sourceItems.indexOf(item);
                    if (sourceIndex != -1) {
                        sourceItems.get(sourceIndex).setTaggedToRemove(true);
                    }
                }
            });
        }
    }

    /**
     * The format is replaced on the worker, so searches queued earlier still use the old one. A
     * full refresh follows because every row title can change.
     */
    public void setNameFormat(final ContactsNameFormat nameFormat) {
        if (!this.executor.isShutdown()) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    ChatListAdapter2.this.nameFormat = nameFormat;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isActive) {
                                ChatListAdapter2.this.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Replaces the source list and submits a new displayed list on the worker. With a search
     * active, the caller's list is filtered in place before submission. The type filter is not
     * reapplied.
     */
    public synchronized void setItems(final ArrayList<Conversation> items) {
        if (items != null && !this.executor.isShutdown()) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    sourceItems.clear();
                    sourceItems.addAll(items);

                    if (!TextUtils.isEmpty(searchQuery)) {
                        filterItems(items);
                    }

                    ArrayList<Conversation> oldItems = new ArrayList<>(ChatListAdapter2.this.items);
                    boolean hasNewUpdate = false;
                    // Requests onListUpdated when the new first item was absent from the old list
                    // or not already at its top. Example: old [A, B, C] and new [B, A, C] gives
                    // position 1, so true. New [A, C] gives 0, so false. An empty list gives
                    // false.
                    if (items.size() > 0) {
                        int position = oldItems.indexOf(items.get(0));
                        if (position > 0 || position == -1) {
                            hasNewUpdate = true;
                        }
                    }
                    ChatListAdapter2.this.submitItems(items, hasNewUpdate);
                }
            });
        }
    }

    /**
     * Left empty. updateItem is the method that inserts a single conversation.
     */
    @Override
    public void onItemAdded(Conversation item) {
    }

    /**
     * Dispatches by view id. Each branch acts only when the tag holds a Conversation, as set in
     * bindItem.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chatItemArea: {
                if (v.getTag() instanceof Conversation) {
                    listener.onItemClicked((Conversation) v.getTag());
                }
            }
            break;

            // Toggles the tag and the checkbox directly instead of rebinding, and keeps
            // selectedItems free of duplicates. It then reports whether all displayed items are
            // selected.
            case R.id.buttonCheck: {
                if (v.getTag() instanceof Conversation) {
                    Conversation item = (Conversation) v.getTag();
                    if (item.acceptsOwner(this.currentUserId)) {
                        // Looked up within the clicked button's own view tree.
                        CheckBox checkBoxView = v.findViewById(R.id.checkBox);
                        if (item.isTaggedToRemove()) {
                            item.setTaggedToRemove(false);
                            checkBoxView.setChecked(false);
                            if (this.selectedItems.contains(item)) {
                                this.selectedItems.remove(item);
                            }
                        } else {
                            item.setTaggedToRemove(true);
                            checkBoxView.setChecked(true);
                            if (!this.selectedItems.contains(item)) {
                                this.selectedItems.add(item);
                            }
                        }
                        listener.onSelectionChanged(isAllSelected());
                    } else {
                        listener.onNotSelectable();
                    }
                }
            }
            break;

            case R.id.avatarContainer: {
                if (v.getTag() instanceof Conversation) {
                    listener.onAvatarClicked((Conversation) v.getTag());
                }
            }
            break;
        }
    }

    /**
     * Returns true only when the long click reached the listener, so other long presses fall
     * through to default handling.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.chatItemArea: {
                if (v.getTag() instanceof Conversation) {
                    listener.onItemLongClicked((Conversation) v.getTag());
                    return true;
                }
            }
            break;
        }
        return false;
    }

    /**
     * Works on a copy of the displayed list. An existing item is replaced where it stands and
     * submitted without onListUpdated. If its content changed, it was not first, and it is newer
     * than the first item, it is moved to the top and submitted again with onListUpdated. A new
     * item goes straight to the top. The source list gets the same replacement, but only new items
     * are moved to its front.
     */
    public void updateItem(final Conversation item) {
        if (!this.executor.isShutdown()) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Conversation> freshItems = new ArrayList<>(items);
                    // chat list
                    if (freshItems.contains(item)) { // existing item
                        // update old item
                        int itemIndex = freshItems.indexOf(item);
                        // Compared before the replacement, so isSame compares the stored version
                        // with the incoming one.
                        boolean isSame = item.isSameAs(freshItems.get(itemIndex));
                        freshItems.remove(itemIndex);
                        freshItems.add(itemIndex, item);
                        // A copy is submitted because freshItems may still be reordered below, and
                        // the first submission's list must keep its own order.
                        updateItems(new ArrayList<>(freshItems));
                        // move updated item to first position
                        if (itemIndex != 0 && !isSame) {
                            if (freshItems.size() > 1) {
                                // Compared with the item at index 0, the current top conversation.
                                if (item.isNewerThan(freshItems.get(0))) {
                                    freshItems.remove(itemIndex);
                                    freshItems.add(0, item);
                                    submitItems(freshItems, true);
                                }
                            }
                        }
                    } else { // new item
                        freshItems.add(0, item);
                        submitItems(freshItems, true);
                    }

                    // source list update
                    if (sourceItems.contains(item)) {
                        int sourceItemIndex = sourceItems.indexOf(item);
                        sourceItems.remove(sourceItemIndex);
                        sourceItems.add(sourceItemIndex, item);
                    } else {
                        sourceItems.add(0, item);
                    }
                }
            });
        }
    }

    /**
     * Diff rules for submitItems. equals decides identity, so moves are detected, and isSameAs
     * decides whether a row kept across both lists needs rebinding.
     */
    private class ItemDiffCallback extends DiffUtil.Callback {
        private final List<Conversation> oldItems;
        private final List<Conversation> newItems;

        public ItemDiffCallback(List<Conversation> oldItems, List<Conversation> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        // called by the DiffUtil to decide whether two object represent the same Item
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return Objects.equals(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
        }

        // called by the DiffUtil when it wants to check whether two items have the same data
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).isSameAs(newItems.get(newItemPosition));
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }
    }

    /**
     * Looks up each child view once per holder, so bindItem can reuse the references for every
     * conversation the holder shows.
     */
    class ChatViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frame;
        ImageView secureStatusIcon;
        ImageView avatar;
        ImageView presenceIcon;
        SecureTextView nameView;
        SecureTextView contactTypeView;
        SecureTextView lastMessageView;
        SecureTextView groupLastMessageView;
        SecureTextView dateView;
        View urgentIcon;
        SecureTextView unreadCountView;
        SecureTextView draftView;
        View itemArea;
        LinearLayout avatarContainer;
        View checkButton;
        CheckBox checkBox;

        public ChatViewHolder(View itemView) {
            super(itemView);

            frame = itemView.findViewById(R.id.chatItemAreaFrame);
            secureStatusIcon = itemView.findViewById(R.id.messageSecureStatus);
            avatar = itemView.findViewById(R.id.chatIcon);
            presenceIcon = itemView.findViewById(R.id.presenceStatus);
            nameView = itemView.findViewById(R.id.chatName);
            contactTypeView = itemView.findViewById(R.id.standardContactType);
            lastMessageView = itemView.findViewById(R.id.lastMessageText);
            groupLastMessageView = itemView.findViewById(R.id.lastMessageTextForGroup);
            dateView = itemView.findViewById(R.id.recentMessageDate);
            urgentIcon = itemView.findViewById(R.id.urgentStatusIcon);
            unreadCountView = itemView.findViewById(R.id.unreadMessagesCount);
            draftView = itemView.findViewById(R.id.messageHasDraft);
            itemArea = itemView.findViewById(R.id.chatItemArea);
            avatarContainer = itemView.findViewById(R.id.avatarContainer);
            checkButton = itemView.findViewById(R.id.buttonCheck);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
