/*
 * Backs a RecyclerView of contacts with three row kinds: a header row for the local (own) contact,
 * letter section rows inserted by sortList, and ordinary contact rows. Most public setters queue
 * work on one single-thread executor. That work rebuilds a list from allContacts (filtering by the
 * query, inserting section rows, and dropping the header while filtering or selecting), diffs it
 * against a copy of displayedContacts, and posts the result to a Handler, which swaps
 * displayedContacts and notifies the adapter. Selection lives both in each ContactBean's selected
 * flag and in selectedContacts. destroy() clears isActive, shuts the executor and drops pending
 * posts, so later setter calls are skipped and queued posts return early.
 */
package app.contacts.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.model2.ContactBean;
import app.contacts.model2.MobileNumber;
import app.contacts.model3.PresenceStatus;
import app.icons.ThemeManager;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ContactsSortBy;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.component.gif.GifMovieView;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.DateTimeUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The adapter is its own click and long-click listener. Every row, the header and each check
 * button carry their ContactBean as the view tag, so the two handlers below serve all of them.
 */
public class ContactsAdapter extends DiffListAdapter<ContactBean, RecyclerView.ViewHolder> implements
        View.OnClickListener, View.OnLongClickListener {
    private String tag = ContactsAdapter.class.getSimpleName();
    /**
     * Being single-threaded, queued tasks run one at a time in submission order. Each task can
     * therefore read and rewrite allContacts, searchQuery, sortBy and the flags without racing
     * another task.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Built with no Looper argument, so it binds to the looper of the thread that constructs the
     * adapter. Every UI update below is posted through it, so construction must happen on the main
     * thread.
     */
    private final Handler handler = new Handler();
    /**
     * Scratch slot written by onCreateViewHolder; it keeps whatever holder was created last.
     */
    private RecyclerView.ViewHolder viewHolder;
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_LETTER = 2;
    private static final int TYPE_HEADER = 3;
    /**
     * Full unfiltered list as last passed to setContacts, without section rows. Index 0 is treated
     * as the own contact by setSortBy, refreshFirstContact and applySelectionMode.
     */
    private ArrayList<ContactBean> allContacts = new ArrayList<>();
    /**
     * Exactly the rows on screen, so an index here is an adapter position. It is normally replaced
     * only in posted main-thread runnables, after diffing against a snapshot copy.
     */
    private ArrayList<ContactBean> displayedContacts = new ArrayList<>();
    /**
     * Contacts ticked in selection mode, kept in step with each bean's selected flag by onClick,
     * selectAll and selectContact.
     */
    private ArrayList<ContactBean> selectedContacts = new ArrayList<>();
    private ContactsSortBy sortBy;
    /**
     * Loaded from saved settings each time a view holder is created, and also set by
     * setNameFormat. It decides which name variant highlightName and bindHeader show.
     */
    private ContactsNameFormat nameFormat;
    private boolean selectionMode;
    /**
     * Member id of the user's own contact; a rebuilt list whose first entry has this member id
     * loses that entry while filtering or selecting.
     */
    private long ownContactId;
    /**
     * Cleared by destroy(); every posted runnable checks it before touching the adapter.
     */
    private boolean isActive;
    private boolean isFiltering = false;
    /**
     * Always stored lowercased, by applyFilter and filterList. An empty string means no filter is
     * applied.
     */
    private String searchQuery;
    private ContactListener listener;

    /**
     * Callbacks of the contact list, invoked on the main thread.
     */
    public interface ContactListener {
        void onContactClicked(long memberId, long standardId, boolean isNew);
        void onContactLongClicked(long memberId, long standardId);
        /**
         * Receives areAllSelected() after each check-button tap.
         */
        void onSelectAllChanged(boolean isAllSelected);
        /**
         * Receives countVisible() of each submitted list, which counts only ordinary contact rows
         * and never section rows or the header.
         */
        void onCountChanged(int count);
        /**
         * Sent only when submitDiff runs with notifyListUpdated true, which happens through
         * applyFilter and setFilterEnabled(false).
         */
        void onListUpdated();
    }

    /**
     * Starts outside selection mode with an empty query. nameFormat stays unset until the first
     * view holder is created or setNameFormat runs.
     */
    public ContactsAdapter(long ownContactId, ContactsSortBy sortBy, ContactListener listener) {
        this.sortBy = sortBy;
        this.ownContactId = ownContactId;
        searchQuery = "";
        this.listener = listener;
        this.selectionMode = false;
        this.isActive = true;
    }

    /**
     * DiffUtil callback over two lists. Rows are the same item when ContactBean.equals holds, and
     * unchanged when isSameContact holds. submitDiff passes it a snapshot copy of
     * displayedContacts, so the positions DiffUtil reads cannot shift while it works.
     */
    private class ContactDiffCallback extends DiffUtil.Callback {
        private final List<ContactBean> oldList;
        private final List<ContactBean> newList;

        public ContactDiffCallback(List<ContactBean> oldContacts, List<ContactBean> newContacts) {
            this.oldList = oldContacts;
            this.newList = newContacts;
        }

        @Override
        public boolean areItemsTheSame(final int oldItemPosition, final int newItemPosition) {
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(final int oldItemPosition, final int newItemPosition) {
            return oldList.get(oldItemPosition).isSameContact(newList.get(newItemPosition));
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
     * Thin hop to updateList, used only by submitDiff when the snapshot still matches the live
     * list.
     */
    private void dispatchDiff(List<ContactBean> newList, DiffUtil.DiffResult diffResult) {
        updateList(newList, diffResult);
    }

    /**
     * Fills the own-contact header: conversation avatar, the "my profile" label, the name chosen
     * by nameFormat, and up to two number rows for the call and chat numbers.
     */
    private void bindHeader(RecyclerView.ViewHolder viewHolder, ContactBean contact) {
        HeaderViewHolder header = (HeaderViewHolder) viewHolder;
        AvatarManager.getInstance().showConversationAvatar(header.avatar, contact.getMemberId(), false, ImageSize.CONTACT_ITEM);
        TextView profileText = header.myProfileText;
        profileText.setText(profileText.getContext().getString(R.string.toolsMyProfile));
        // FIRST_LAST shows getDisplayName and LAST_FIRST shows getDisplayNameAltValue. Any other
        // format shows the unknown-user string instead of a name.
        switch (nameFormat) {
            case FIRST_LAST:
                header.nameText.setText(contact.getDisplayName());
                break;
            case LAST_FIRST:
                header.nameText.setText(contact.getDisplayNameAltValue());
                break;
            default:
                TextView nameText = header.nameText;
                nameText.setText(nameText.getContext().getString(R.string.chatUnknownUserName));
                break;
        }
        Context context = header.headerLayout.getContext();
        // Both numbers must be present, and their raw strings are compared with equals before
        // formatting, so numbers that differ only in formatting still take the two-row branch.
        if (contact.getCallMbn() != null && contact.getChatMbn() != null
                && contact.getCallMbn().getMbn().equals(contact.getChatMbn().getMbn())) {
            // same number for call and chat: one row shows both icons
            header.firstMbnContainer.setVisibility(View.VISIBLE);
            if (contact.getCallMbn().getAvatar() != null) {
                header.firstMbnFlag.setImageBitmap(contact.getCallMbn().getAvatar());
            }
            String number = TextFormatUtils.formatPhoneNumber(contact.getCallMbn().getMbn());
            // The formatted number is passed into the textMNB format string.
            header.firstMbnNumber.setText(context.getString(R.string.textMNB, number));
            header.firstMbnCallIcon.setVisibility(View.VISIBLE);
            header.firstMbnChatIcon.setVisibility(View.VISIBLE);
            header.secondMbnContainer.setVisibility(View.GONE);
        } else {
            MobileNumber callMbn = contact.getCallMbn();
            if (callMbn != null) {
                header.firstMbnContainer.setVisibility(View.VISIBLE);
                if (callMbn.getAvatar() != null) {
                    header.firstMbnFlag.setImageBitmap(callMbn.getAvatar());
                }
                String number = TextFormatUtils.formatPhoneNumber(callMbn.getMbn());
                header.firstMbnNumber.setText(context.getString(R.string.textMNB, number));
                header.firstMbnCallIcon.setVisibility(View.VISIBLE);
                header.firstMbnChatIcon.setVisibility(View.GONE);
            } else {
                header.firstMbnContainer.setVisibility(View.GONE);
            }
            MobileNumber chatMbn = contact.getChatMbn();
            if (chatMbn != null) {
                header.secondMbnContainer.setVisibility(View.VISIBLE);
                if (chatMbn.getAvatar() != null) {
                    header.secondMbnFlag.setImageBitmap(chatMbn.getAvatar());
                }
                String number = TextFormatUtils.formatPhoneNumber(chatMbn.getMbn());
                header.secondMbnNumber.setText(context.getString(R.string.textMNB, number));
                header.secondMbnCallIcon.setVisibility(View.GONE);
                header.secondMbnChatIcon.setVisibility(View.VISIBLE);
            } else {
                header.secondMbnContainer.setVisibility(View.GONE);
            }
        }
        // The tag lets onClick read the own contact. The header carries no buttonCheck id, so its
        // click reaches onContactClicked unless selection mode is on.
        header.headerLayout.setTag(contact);
        header.headerLayout.setOnClickListener(this);
        // The new-contacts container is emptied on every bind, and nothing in this class adds
        // children to it.
        header.newContactsContainer.removeAllViews();
    }

    /**
     * Fills an ordinary contact row. pickerMode changes the background and drops long-click, but
     * onBindViewHolder, the only caller here, always passes false.
     */
    private void bindContact(RecyclerView.ViewHolder viewHolder, ContactBean contact, boolean pickerMode) {
        ContactViewHolder holder = (ContactViewHolder) viewHolder;
        // The online icon appears only for secure contacts, with its image chosen from the
        // presence status.
        if (contact.isSecure()) {
            holder.onlineIcon.setVisibility(View.VISIBLE);
            CommonUtils.setIconResource(holder.onlineIcon, contact.getPresenceStatus());
        } else {
            holder.onlineIcon.setVisibility(View.GONE);
        }
        // The static avatar is always the one shown here; the GIF view stays hidden.
        holder.avatar.setVisibility(View.VISIBLE);
        holder.gifAvatar.setVisibility(View.GONE);
        AvatarManager.getInstance().showContactAvatar(holder.avatar, contact.getMemberId(), contact.getStandardId(),
                false, ImageSize.CONTACT_ITEM);
        // highlightName returns null when the bean has no display name, and the unknown-user
        // string is shown then.
        SpannableString name = highlightName(holder.nameText.getContext(), contact);
        if (name != null) {
            holder.nameText.setText(name);
        } else {
            TextView nameText = holder.nameText;
            nameText.setText(nameText.getContext().getString(R.string.chatUnknownUserName));
        }
        // While filtering with a query, this replaces the spans set above. getText().toString()
        // drops them, and highlightQuery then marks the query within the plain text.
        if (isFiltering && !searchQuery.isEmpty()) {
            TextView nameText = holder.nameText;
            nameText.setText(TextFormatUtils.highlightQuery(searchQuery, nameText.getText().toString()));
        }
        // The lock icon is visible in both branches. Only its image differs: the theme's lock
        // resource for secure contacts, and the white lock drawable for others.
        if (contact.isSecure()) {
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.lockIcon.setImageDrawable(ContextCompat.getDrawable(holder.row.getContext(),
                    ThemeManager.getInstance().lockIconRes));
        } else {
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.lockIcon.setImageDrawable(ContextCompat.getDrawable(holder.row.getContext(),
                    R.drawable.lock_icon_white));
        }
        if (contact.isFavorite()) {
            holder.favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.favoriteIcon.setVisibility(View.GONE);
        }
        holder.row.setTag(contact);
        // In picker mode a member id of -1 gets the manual-add background and every other row gets
        // the video-call background. Only a click listener is set then, while the normal path also
        // sets a long-click listener.
        if (pickerMode) {
            if (contact.getMemberId() == -1L) {
                holder.rowContent.setBackgroundColor(ContextCompat.getColor(holder.row.getContext(),
                        R.color.addContactManualBackgroundColor));
            } else {
                holder.rowContent.setBackgroundColor(ContextCompat.getColor(holder.row.getContext(),
                        R.color.videoCallBackgroundColor));
            }
            holder.row.setOnClickListener(this);
        } else {
            holder.row.setOnClickListener(this);
            holder.row.setOnLongClickListener(this);
        }
        // Last-seen text shows only when the presence status number equals the LastSeenAt ordinal
        // and a timestamp exists. It is the short label, a space, then the formatted time.
        if (contact.getPresenceStatus().intValue() == PresenceStatus.LastSeenAt.ordinal() && contact.getLastSeen() != null) {
            holder.lastSeenText.setVisibility(View.VISIBLE);
            long lastSeen = contact.getLastSeen();
            String text = holder.lastSeenText.getContext().getString(R.string.textLastSeenShort) + " "
                    + DateTimeUtils.formatTimestamp(holder.lastSeenText.getContext(), lastSeen, 1);
            holder.lastSeenText.setText(text);
        } else {
            holder.lastSeenText.setVisibility(View.GONE);
        }
        // The phone type label (for example a home or mobile type) shows only for non-secure
        // contacts that have a standard phone type.
        if (!contact.isSecure() && contact.getStandardPhoneType() != null) {
            holder.phoneTypeText.setText(contact.getStandardPhoneType().getLabel(holder.phoneTypeText.getContext()));
            holder.phoneTypeText.setVisibility(View.VISIBLE);
        } else {
            holder.phoneTypeText.setVisibility(View.GONE);
        }
        // In selection mode the check button gets the contact tag and this listener. The box
        // mirrors the bean's selected flag, not membership in selectedContacts.
        if (selectionMode) {
            holder.checkButton.setVisibility(View.VISIBLE);
            holder.checkButton.setTag(contact);
            holder.checkButton.setOnClickListener(this);
            if (contact.isSelected()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkButton.setVisibility(View.GONE);
        }
    }

    /**
     * Section rows are ContactBeans built from a section string, so their display name is the
     * letter to show.
     */
    private void bindLetter(RecyclerView.ViewHolder viewHolder, ContactBean contact) {
        ((LetterViewHolder) viewHolder).letterText.setText(contact.getDisplayName());
    }

    /**
     * Replaces the contents in place before dispatching. The adapter answers getItemCount and
     * binds from displayedContacts, so the new list must already be there when DiffUtil sends its
     * insert, remove and change notifications.
     */
    private void updateList(List<ContactBean> newList, DiffUtil.DiffResult diffResult) {
        displayedContacts.clear();
        displayedContacts.addAll(newList);
        diffResult.dispatchUpdatesTo(this);
    }

    @WorkerThread
    private void filterList(ArrayList<ContactBean> list, String query) {
        this.searchQuery = query.toLowerCase();
        int index = 0;
        Iterator<ContactBean> it = list.iterator();
        while (it.hasNext()) {
            final ContactBean contact = it.next();
            if (index == 0 && isFiltering) {
                // the first entry is dropped while filtering
                it.remove();
            } else if (!contact.getDisplayNameValue().toLowerCase().contains(searchQuery)){
                it.remove();
            }
            index++;
        }
    }

    /**
     * Counts the entries that are neither letter sections nor the header.
     */
    private int countVisible(List<ContactBean> list) {
        int count = 0;
        for (ContactBean contact : list) {
            if (!contact.isNameOnly() && !contact.isLocal()) count++;
        }
        return count;
    }

    @Nullable
    private SpannableString highlightName(Context context, ContactBean contact) {
        int[] highlightPos = null;
        SpannableString name;
        switch (nameFormat) {
            case FIRST_LAST:
                if (contact.getDisplayName() == null) return null;
                name = new SpannableString(contact.getDisplayName());
                highlightPos = contact.getDisplayNameHighlight();
                break;
            case LAST_FIRST:
                if (contact.getDisplayName() == null) return null;
                name = new SpannableString(contact.getDisplayNameAltValue());
                highlightPos = contact.getAltNameHighlight();
                break;
            default:
                name = new SpannableString(context.getString(R.string.chatUnknownUserName));
                break;
        }
        if (highlightPos != null) {
            name.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)), highlightPos[0],
                    highlightPos[1], 0);
            name.setSpan(new StyleSpan(Typeface.BOLD), highlightPos[0], highlightPos[1],
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return name;
    }

    @UiThread
    public void selectContact(boolean enableSelection, @Nullable ContactBean contact) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    applySelectionMode(enableSelection);
                    if (contact != null) {
                        // Looked up with equals, so a different instance that compares equal still
                        // matches. Absent contacts are skipped.
                        int index = displayedContacts.indexOf(contact);
                        if (index != -1) {
                            displayedContacts.get(index).setSelected(true);
                            selectedContacts.add(displayedContacts.get(index));
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isActive) notifyItemChanged(index);
                                }
                            });
                        }

                        int index2 = allContacts.indexOf(contact);
                        if (index2 != -1) {
                            allContacts.get(index2).setSelected(true);
                        }
                    }
                }
            });
        }
    }

    @WorkerThread
    private void applySelectionMode(boolean enableSelection) {
        selectionMode = enableSelection;
        selectedContacts.clear();
        for (ContactBean contact : displayedContacts) contact.setSelected(false);
        final ContactBean headerContact = allContacts.size() > 0 && allContacts.get(0).isLocal()
                ? allContacts.get(0) : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isActive) return;
                if (enableSelection) {
                    // remove header contact
                    if (displayedContacts.size() > 0 && displayedContacts.get(0).isLocal()) {
                        displayedContacts.remove(0);
                    }
                } else {
                    // add header contact
                    if (headerContact != null
                            && (displayedContacts.isEmpty() || !displayedContacts.get(0).isLocal())) {
                        displayedContacts.add(0, headerContact);
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Outside selection mode this only rebinds. Inside it, the worker sets the flag on every
     * ordinary displayed row, skipping the header and section rows. The main thread then empties
     * selectedContacts and, when checking, refills it from those same rows.
     */
    public void selectAll(boolean isChecked) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (selectionMode) {
                        for (ContactBean contact : displayedContacts) {
                            if (!contact.isLocal() && !contact.isNameOnly()) {
                                contact.setSelected(isChecked);
                            }
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (selectionMode) {
                                selectedContacts.clear();
                                if (isChecked) {
                                    for (ContactBean contact : displayedContacts) {
                                        if (!contact.isLocal() && !contact.isNameOnly()) {
                                            selectedContacts.add(contact);
                                        }
                                    }
                                }
                            }
                            if (isActive) notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * Inserts the letter section rows according to the sort order.
     */
    @WorkerThread
    private void sortList(ArrayList<ContactBean> list) {
        switch (sortBy) {
            case FIRST_NAME:
                sortByFirstName(list);
                break;
            case LAST_NAME:
                sortByLastName(list);
                break;
        }
    }

    @WorkerThread
    private void sortByFirstName(ArrayList<ContactBean> list) {
        int i;
        if (list.size() > 1 && list.get(0).isLocal()) {
            // skip own contact
            i = 1;
            ContactBean contact = list.get(i);
            list.add(i, new ContactBean(contact.getFirstNameSection()));
        } else if (list.size() > 0 && !list.get(0).isLocal()) {
            i = 0;
            ContactBean contact = list.get(i);
            list.add(i, new ContactBean(contact.getFirstNameSection()));
        } else {
            i = 0;
        }

        // size() grows with each insert, so the loop also walks over the rows it just added.
        while (i + 1 <= list.size() - 1) {
            ContactBean currentContact = list.get(i);
            ContactBean nextContact = list.get(i + 1);
            // A name-only row is never compared, so the section row just inserted does not trigger
            // another insert.
            if (!currentContact.isNameOnly() &&
                    !currentContact.getFirstNameSection().trim().toLowerCase().equals(nextContact.getFirstNameSection().toLowerCase())) {
                list.add(i + 1, new ContactBean(nextContact.getFirstNameSection()));
            }
            i++;
        }
    }

    @WorkerThread
    private void sortByLastName(ArrayList<ContactBean> list) {
        int i;
        if (list.size() > 1 && list.get(0).isLocal()) {
            // skip own contact
            i = 1;
            ContactBean contact = list.get(i);
            list.add(i, new ContactBean(contact.getDisplayNameSection()));
        } else if (list.size() > 0 && !list.get(0).isLocal()) {
            i = 0;
            ContactBean contact = list.get(i);
            list.add(i, new ContactBean(contact.getDisplayNameSection()));
        } else {
            i = 0;
        }

        while (i + 1 <= list.size() - 1) {
            ContactBean currentContact = list.get(i);
            ContactBean nextContact = list.get(i + 1);
            if (!currentContact.isNameOnly() &&!currentContact.getDisplayNameSection().trim().toLowerCase().
                    equals(nextContact.getDisplayNameSection().toLowerCase())) {
                list.add(i + 1, new ContactBean(nextContact.getDisplayNameSection()));
            }
            i++;
        }
    }

    /**
     * Submits a new list without notifying the listener of the update.
     */
    @WorkerThread
    private void submitList(final List<ContactBean> newContacts, boolean refreshAll) {
        submitDiff(newContacts, false, refreshAll);
    }

    @WorkerThread
    private void submitDiff(final List<ContactBean> newContacts, boolean notifyListUpdated,
                            boolean refreshAll) {
        final List<ContactBean> currentContacts = new ArrayList<>(displayedContacts);
        final DiffUtil.DiffResult diffContacts = DiffUtil.calculateDiff(
                new ContactDiffCallback(currentContacts, newContacts));

        final int visibleCount = countVisible(newContacts);

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    if (displayedContacts.equals(currentContacts)) {
                        dispatchDiff(newContacts, diffContacts);
                    } else {
                        displayedContacts.clear();
                        displayedContacts.addAll(newContacts);
                        notifyDataSetChanged();
                    }
                    if (refreshAll) notifyDataSetChanged();
                    listener.onCountChanged(visibleCount);
                    if (notifyListUpdated) listener.onListUpdated();
                }
            }
        });
    }

    /**
     * shutdown lets tasks already queued finish, but their later posts meet isActive false.
     * Setters check isShutdown first, so nothing new is queued after this.
     */
    public void destroy() {
        isActive = false;
        executor.shutdown();
        handler.removeCallbacksAndMessages(null);
    }

    @Nullable
    public ContactBean findContact(long contactId, boolean isMemberId) {
        for (ContactBean bean : allContacts) {
            if (isMemberId) {
                if (bean.getMemberId() == contactId) return bean;
            } else {
                if (bean.getStandardId() == contactId) return bean;
            }
        }
        return null;
    }

    /**
     * Returns the live list, which onClick and selectAll keep changing.
     */
    public ArrayList<ContactBean> getSelectedContacts() {
        return selectedContacts;
    }

    /**
     * True when the selected count equals allContacts size minus one, so one entry, the own
     * contact at index 0, is left out of the count. Example: own contact plus four others with
     * four selected gives 5 - 1 == 4, so true.
     */
    public boolean areAllSelected() {
        return allContacts != null && selectedContacts != null && allContacts.size() - 1 == selectedContacts.size();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean isFiltering() {
        return isFiltering;
    }

    /**
     * Enabling drops a leading local row from the current rows and submits them without
     * onListUpdated; with no local row at 0 nothing is submitted. Disabling clears the query,
     * rebuilds section rows over a copy of allContacts, and submits with onListUpdated and a full
     * rebind. isFiltering is set first so the rebuild and later tasks see it.
     */
    public void setFilterEnabled(final boolean enabled) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    isFiltering = enabled;
                    if (enabled) {
                        ArrayList<ContactBean> tempContacts = new ArrayList<>(displayedContacts);
                        // remove first item (header contact)
                        if (tempContacts.size() > 0 && tempContacts.get(0).isLocal()) {
                            tempContacts.remove(0);
                            submitList(tempContacts, false);
                        }
                    } else {
                        searchQuery = "";
                        ArrayList<ContactBean> tempContacts = new ArrayList<>(allContacts);
                        sortList(tempContacts);
                        submitDiff(tempContacts, true, true);
                    }
                }
            });
        }
    }

    /**
     * Stores a copy of the given beans in allContacts, with no section rows. Each new bean
     * inherits the selected flag of the displayed bean that equals it, so ticks survive a reload.
     * The caller's list is then filtered, given section rows and stripped of the header in place
     * before being submitted.
     */
    public void setContacts(final ArrayList<ContactBean> contacts) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    allContacts.clear();
                    allContacts.addAll(contacts);
                    ArrayList<ContactBean> tempContacts = new ArrayList<>(displayedContacts);
                    for (ContactBean contact : contacts) {
                        int index = tempContacts.indexOf(contact);
                        if (index != -1) {
                            ContactBean oldBean = tempContacts.get(index);
                            // keep the previous selection state
                            if (oldBean != null) contact.setSelected(oldBean.isSelected());
                        }
                    }

                    // filterList is applied only for a non-empty query; while isFiltering it also
                    // drops position 0.
                    if (!searchQuery.isEmpty()) filterList(contacts, searchQuery);
                    sortList(contacts);
                    // The header is recognised by member id matching ownContactId, not by isLocal.
                    if ((isFiltering || selectionMode) && !contacts.isEmpty() && contacts.get(0).getMemberId() == ownContactId) {
                        // remove header contact
                        contacts.remove(0);
                    }
                    submitList(contacts, false);
                }
            });
        }
    }

    /**
     * Scans a snapshot of the displayed rows for the first row whose member id or standard id
     * matches. It posts a single-row refresh for that position, and the bound is checked again on
     * the main thread because the list may have shrunk by then.
     */
    public void notifyContactChanged(final long contactId, final boolean isMemberId) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<ContactBean> tempContacts = new ArrayList<>(displayedContacts);
                    for (int i = 0; i < tempContacts.size(); i++) {
                        final ContactBean contact = tempContacts.get(i);
                        if (contact == null) continue;
                        if (isMemberId) {
                            if (contact.getMemberId() == contactId) {
                                final int position = i;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isActive && position < displayedContacts.size()) {
                                            notifyItemChanged(position);
                                        }
                                    }
                                });
                                break;
                            }
                        } else {
                            if (contact.getStandardId() == contactId) {
                                final int position = i;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isActive && position < displayedContacts.size()) {
                                            notifyItemChanged(position);
                                        }
                                    }
                                });
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * update a contact data and notify changes to adapter
     */
    public void updateContact(final ContactBean contact) {
        if (contact == null) return;

        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    int index = allContacts.indexOf(contact);
                    if (index != -1) {
                        allContacts.remove(index);
                        allContacts.add(index, contact);
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isActive) return;
                            final int indexDisplayed = displayedContacts.indexOf(contact);
                            if (indexDisplayed != -1) {
                                displayedContacts.remove(indexDisplayed);
                                displayedContacts.add(indexDisplayed, contact);
                                notifyItemChanged(indexDisplayed);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The emptiness check runs on the calling thread. The task rebinds allContacts[0] only when
     * its member id matches, at the position found by equals in the displayed rows, and does
     * nothing if it is not displayed.
     */
    public void refreshFirstContact(final long memberId) {
        if (allContacts.isEmpty()) return;

        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // only when the first contact has the given member id
                    ContactBean contact = allContacts.get(0);
                    if (contact.getMemberId() != memberId) return;

                    final int index = displayedContacts.indexOf(contact);
                    if (index > -1) {
                        // notify update again on main thread
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isActive) notifyItemChanged(index);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The field is written on the worker, then every row is rebound so names switch format.
     * onCreateViewHolder reloads the saved format whenever it creates a holder, which replaces
     * this value.
     */
    public void setNameFormat(final ContactsNameFormat nameFormat) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ContactsAdapter.this.nameFormat = nameFormat;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isActive) notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * Puts allContacts[0] aside as the own contact, re-sorts the rest with sortSortables, and puts
     * it back at 0. It then rebuilds the shown list as applyFilter does and submits it with a full
     * rebind but without onListUpdated.
     */
    public void setSortBy(final ContactsSortBy sortBy) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ContactsAdapter.this.sortBy = sortBy;
                    if (allContacts != null && !allContacts.isEmpty()) {
                        final ContactBean self = allContacts.get(0);
                        allContacts.remove(0);
                        // The field now points at the list returned by sortSortables.
                        allContacts = CommonUtils.sortSortables(allContacts);
                        allContacts.add(0, self);
                    }
                    final ArrayList<ContactBean> list = new ArrayList<>(allContacts);
                    if (!searchQuery.isEmpty()) filterList(list, searchQuery);
                    sortList(list);
                    if ((isFiltering || selectionMode) && !list.isEmpty() && list.get(0).getMemberId() == ownContactId) {
                        // remove header contact
                        list.remove(0);
                    }
                    // submitList, and so the diff computation, runs here on the worker thread.
                    submitList(list, true);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        ContactBean contact = displayedContacts.get(position);
        if (contact.isNameOnly()) {
            return TYPE_LETTER;
        } else if (contact.isLocal()) {
            return TYPE_HEADER;
        } else {
            // normal contacts
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        return displayedContacts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactBean contact = displayedContacts.get(position);

        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
                bindContact(holder, contact, false);
                break;
            case TYPE_LETTER:
                bindLetter(holder, contact);
                break;
            case TYPE_HEADER:
                bindHeader(holder, contact);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        nameFormat = ContactsNameFormat.loadSaved(parent.getContext());

        switch (viewType) {
            case TYPE_ITEM:
                View row = inflater.inflate(R.layout.contact_list_item, parent, false);
                viewHolder = new ContactViewHolder(row);
                break;
            case TYPE_LETTER:
                View letter = inflater.inflate(R.layout.contact_list_letter, parent, false);
                viewHolder = new LetterViewHolder(letter);
                break;
            case TYPE_HEADER:
                View header = inflater.inflate(R.layout.contact_list_header, parent, false);
                viewHolder = new HeaderViewHolder(header);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onClick(View view) {
        ContactBean contact;
        switch (view.getId()) {
            case R.id.buttonCheck:
                if (view.getTag() instanceof ContactBean) {
                    contact = (ContactBean) view.getTag();
                    if (contact != null) {
                        // findViewById searches the tapped button's own subtree, so it finds the
                        // checkbox of that row.
                        CheckBox checkBox = view.findViewById(R.id.checkBox);
                        if (contact.isSelected()) {
                            contact.setSelected(false);
                            checkBox.setChecked(false);
                            if (selectedContacts.contains(contact)) {
                                selectedContacts.remove(contact);
                            }
                        } else {
                            contact.setSelected(true);
                            checkBox.setChecked(true);
                            if (!selectedContacts.contains(contact)) {
                                selectedContacts.add(contact);
                            }
                        }
                        listener.onSelectAllChanged(areAllSelected());
                    }
                }
                break;
            default:
                // row clicked
                if (!selectionMode) {
                    contact = (ContactBean) view.getTag();
                    listener.onContactClicked(contact.getMemberId(), contact.getStandardId(), contact.isNew());
                }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (!selectionMode) {
            ContactBean contact = (ContactBean) v.getTag();
            listener.onContactLongClicked(contact.getMemberId(), contact.getStandardId());
            return true;
        } else return false;
    }

    @Override
    public void applyFilter(final String query) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    searchQuery = query.toLowerCase();
                    final ArrayList<ContactBean> filteredList = new ArrayList<>(allContacts);
                    if (!searchQuery.isEmpty()) filterList(filteredList, searchQuery);
                    sortList(filteredList);
                    if ((isFiltering || selectionMode) && !filteredList.isEmpty() &&
                            filteredList.get(0).getMemberId() == ownContactId) {
                        // remove header contact
                        filteredList.remove(0);
                    }
                    submitDiff(filteredList, true, true);
                }
            });
        }
    }

    /**
     * Views of one ordinary contact row from contact_list_item, looked up once per holder.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        LinearLayout row;
        RelativeLayout rowContent;
        ImageView avatar;
        GifMovieView gifAvatar;
        ImageView onlineIcon;
        SecureTextView nameText;
        SecureTextView lastSeenText;
        SecureTextView phoneTypeText;
        ImageView lockIcon;
        ImageView favoriteIcon;

        View checkButton;
        CheckBox checkBox;

        ContactViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.userAvatar);
            onlineIcon =itemView.findViewById(R.id.iconOnline);
            lockIcon = itemView.findViewById(R.id.lock);
            favoriteIcon = itemView.findViewById(R.id.favorite);
            nameText = itemView.findViewById(R.id.userName);
            lastSeenText = itemView.findViewById(R.id.lastSeenInfo);
            phoneTypeText = itemView.findViewById(R.id.phoneTypeStandard);
            row = itemView.findViewById(R.id.row);
            rowContent = itemView.findViewById(R.id.rowContent);
            gifAvatar = itemView.findViewById(R.id.gifAvatarImageView);
            checkButton = itemView.findViewById(R.id.buttonCheck);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }

    /**
     * Holds the single text view of a letter section row.
     */
    public static class LetterViewHolder extends RecyclerView.ViewHolder {
        SecureTextView letterText;

        LetterViewHolder(View itemView) {
            super(itemView);
            letterText = itemView.findViewById(R.id.letter);
        }
    }

    /**
     * Views of the own-contact header from contact_list_header, including two identical number
     * rows.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        SecureTextView myProfileText;
        ImageView avatar;
        SecureTextView nameText;
        LinearLayout headerLayout;

        // new contacts
        View newContactsLayout;
        LinearLayout newContactsContainer;
        GifMovieView gifAvatar;
        View firstMbnContainer;
        View secondMbnContainer;
        ImageView firstMbnFlag;
        ImageView secondMbnFlag;
        SecureTextView firstMbnNumber;
        SecureTextView secondMbnNumber;
        View firstMbnCallIcon;
        View secondMbnCallIcon;
        View firstMbnChatIcon;
        View secondMbnChatIcon;

        HeaderViewHolder(View itemView) {
            super(itemView);
            myProfileText = itemView.findViewById(R.id.myProfileText);
            avatar = itemView.findViewById(R.id.userAvatar);
            nameText = itemView.findViewById(R.id.userName);
            headerLayout = itemView.findViewById(R.id.header);

            newContactsLayout = itemView.findViewById(R.id.newContactsLayout);
            newContactsContainer = itemView.findViewById(R.id.newContactsContainer);
            gifAvatar = itemView.findViewById(R.id.gifAvatarImageView);
            firstMbnContainer = itemView.findViewById(R.id.firstMbnContainer);
            secondMbnContainer = itemView.findViewById(R.id.secondMbnContainer);
            // Each lookup is scoped to its container because both number rows reuse the same child
            // ids; a lookup on itemView would find only the first.
            firstMbnFlag = firstMbnContainer.findViewById(R.id.mbn_country_flag);
            secondMbnFlag = secondMbnContainer.findViewById(R.id.mbn_country_flag);
            firstMbnNumber = firstMbnContainer.findViewById(R.id.mbn_number);
            secondMbnNumber = secondMbnContainer.findViewById(R.id.mbn_number);
            firstMbnCallIcon = firstMbnContainer.findViewById(R.id.mbn_call_icon);
            secondMbnCallIcon = secondMbnContainer.findViewById(R.id.mbn_call_icon);
            firstMbnChatIcon = firstMbnContainer.findViewById(R.id.mbn_chat_icon);
            secondMbnChatIcon = secondMbnContainer.findViewById(R.id.mbn_chat_icon);
        }
    }
}
