/*
 * Keeps two lists of ContactBean: allContacts holds everything ever added, and visibleContacts
 * holds the subset the RecyclerView shows, since item count and binding read only the visible
 * list. Additions go to both lists, or only to allContacts when silent. applyFilter rebuilds the
 * visible list from allContacts by a lowercase substring match on display name, and
 * setSelectedAddressee narrows it to at most one contact, both dispatching DiffUtil updates.
 * Binding uses searchQuery for highlighting and nameFormat to pick the name source. Each row
 * carries its ContactBean as a tag, and the adapter itself handles clicks, forwarding them to the
 * listener.
 */
package app.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.model2.ContactBean;
import app.member.model.MemberInfo;
import app.icons.ThemeManager;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.Addressee;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for the main ContactsList
 */
public class ContactListAdapter extends BaseContactAdapter<ContactBean, ContactListAdapter.ContactViewHolder> implements View.OnClickListener {

    /**
     * Receives the ContactBean stored as the tag of a tapped row; called from onClick.
     */
    public interface OnContactClickListener {
        void onContactClicked(ContactBean contact);
    }

    /**
     * Caches the child views of one contact_list_item row, looked up once on creation so binding
     * avoids repeated findViewById calls.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rowContent;

        LinearLayout checkButton;

        ImageView avatar;

        ImageView onlineIcon;

        SecureTextView nameText;

        SecureTextView phoneTypeText;

        ImageView lockIcon;

        ContactViewHolder(View view) {
            super(view);
            this.rowContent = (RelativeLayout) view.findViewById(R.id.rowContent);
            this.checkButton = (LinearLayout) view.findViewById(R.id.buttonCheck);
            this.avatar = (ImageView) view.findViewById(R.id.userAvatar);
            this.onlineIcon = (ImageView) view.findViewById(R.id.iconOnline);
            this.nameText = (SecureTextView) view.findViewById(R.id.userName);
            this.phoneTypeText = (SecureTextView) view.findViewById(R.id.phoneTypeStandard);
            this.lockIcon = (ImageView) view.findViewById(R.id.lock);
        }
    }

    /**
     * Compares the visible list before and after a filter or selection so DiffUtil can emit
     * insert, remove and move notifications instead of a full refresh.
     */
    private class ContactDiffCallback extends DiffUtil.Callback {

        private final List<ContactBean> oldList;

        private final List<ContactBean> newList;

        public ContactDiffCallback(List<ContactBean> oldItems, List<ContactBean> newItems) {
            this.oldList = oldItems;
            this.newList = newItems;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            ContactBean oldItem = oldList.get(oldItemPosition);
            ContactBean newItem = newList.get(newItemPosition);

            // Content equality is delegated to ContactBean.isSameContact; when it returns false
            // for a matching pair, DiffUtil reports a change and the row is rebound.
            return oldItem.isSameContact(newItem);
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            ContactBean oldItem = oldList.get(oldItemPosition);
            ContactBean newItem = newList.get(newItemPosition);

            // Identity uses ContactBean.equals, the same equality that indexOf and contains rely
            // on elsewhere in this adapter.
            return oldItem.equals(newItem);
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
     * Every contact handed to the adapter, filtered or not; each filter and addressee selection
     * rebuilds the visible list from it.
     */
    private ArrayList<ContactBean> allContacts;

    /**
     * The subset currently displayed; positions in notify calls and in onBindViewHolder index into
     * this list.
     */
    private ArrayList<ContactBean> visibleContacts;

    // Last view holder created
    private ContactViewHolder lastViewHolder;

    private OnContactClickListener listener;

    /**
     * Read once in the constructor; decides whether rows show getDisplayName or
     * getDisplayNameAltValue.
     */
    private ContactsNameFormat nameFormat;

    /**
     * Lowercased filter text, or empty or null when no filter; decides which new contacts become
     * visible and is used to highlight matches in bound names.
     */
    private String searchQuery;

    /**
     * When false, onBindViewHolder does not touch the lock icon or phone type text at all.
     */
    private boolean showLockIcons;

    public ContactListAdapter(Context context, ArrayList<ContactBean> contacts, boolean showLockIcons,
                              OnContactClickListener listener) {
        this.listener = listener;
        this.visibleContacts = new ArrayList<ContactBean>();
        // Both lists get their own copy of the incoming contacts, so clearing visibleContacts
        // during filtering leaves allContacts and the caller's list intact; a null argument yields
        // an empty adapter.
        if (contacts != null) {
            this.visibleContacts.addAll(contacts);
        }
        this.allContacts = new ArrayList<ContactBean>();
        if (contacts != null) {
            this.allContacts.addAll(contacts);
        }

        this.nameFormat = ContactsNameFormat.loadSaved(context);
        this.showLockIcons = showLockIcons;
    }

    public void addContacts(ArrayList<ContactBean> contacts) {
        // An empty batch is skipped so no zero-length insert is notified; contacts are appended
        // unfiltered even when a search query is active.
        if (!contacts.isEmpty()) {
            allContacts.addAll(contacts);
            // Both branches give visibleContacts.size(): with 5 visible rows and 3 new ones, an
            // insert at position 5 with count 3 is notified.
            int firstNewItemPosition = visibleContacts.isEmpty() ? 0 : visibleContacts.size() ;
            visibleContacts.addAll(contacts);
            notifyItemRangeInserted(firstNewItemPosition, contacts.size());
        }
    }

    public void addContactsFiltered(ArrayList<ContactBean> contacts, boolean silent) {

        // New contacts always join allContacts; when silent they stay hidden until the next
        // applyFilter rebuilds the visible list.
        allContacts.addAll(contacts);
        if (!silent) {
            // With an active query only matching contacts are appended, each notified as a single
            // insert at the end, e.g. query "an" adds "Anna" but skips "Bob".
            if (searchQuery != null && searchQuery.length() > 0) {
                for (ContactBean contact: contacts) {
                    if (contact.getDisplayName().toLowerCase().contains(searchQuery)) {
                        visibleContacts.add(contact);
                        notifyItemInserted(visibleContacts.size() - 1);
                    }
                }
            } else {
                int firstNewItemPosition = visibleContacts.isEmpty() ? 0 : visibleContacts.size() ;
                visibleContacts.addAll(contacts);
                notifyItemRangeInserted(firstNewItemPosition, contacts.size());
            }
        }
    }

    /**
     * A non-empty query diffs the current visible list against a rebuilt one; an empty or null
     * query restores all contacts with a full refresh.
     */
    @Override
    public void applyFilter(String query) {
        // New filter criteria applied
        if (query != null && query.length() > 0) {
            searchQuery = query.toLowerCase();
            ArrayList<ContactBean> newFiltered = new ArrayList<ContactBean>();
            for (ContactBean contact: allContacts) {
                if (contact.getDisplayName().toLowerCase().contains(searchQuery)) {
                    newFiltered.add(contact);
                }
                // Every contact still visible is marked changed so its row rebinds with the new
                // highlight; these notifications use positions in the old visible list, before the
                // diff is dispatched.
                int index = visibleContacts.indexOf(contact);
                if (index != RecyclerView.NO_POSITION) {
                    notifyItemChanged(index);
                }
            }
            // The diff is calculated while visibleContacts still holds the old rows, and the list
            // is replaced before dispatching so rebinds triggered by the dispatch read the new
            // contents.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ContactDiffCallback(visibleContacts, newFiltered));
            visibleContacts.clear();
            visibleContacts.addAll(newFiltered);
            result.dispatchUpdatesTo(this);

        } else {
            // if a filter is removed, empty string passed.
            searchQuery = "";
            visibleContacts.clear();

            if (allContacts != null) {
                visibleContacts.addAll(allContacts);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Empties both lists, including contacts that were added silently, then refreshes everything.
     */
    public void clearAll() {
        allContacts.clear();
        visibleContacts.clear();
        notifyDataSetChanged();
    }

    /**
     * Unpins the contact in every case but redraws its row only if it is currently shown.
     */
    public void deselectContact(ContactBean contact) {
        contact.setPinned(false);
        if (visibleContacts.contains(contact)) {
            notifyItemChanged(visibleContacts.indexOf(contact));
        }
    }

    /**
     * Counts all contacts, including those hidden by a filter or selection or added silently.
     */
    public int getAllContactCount() {
        return allContacts != null ? allContacts.size() : 0;
    }

    @Override
    public int getItemCount() {
        return visibleContacts.size();
    }


    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        ContactBean contact = visibleContacts.get(position);
        // The tag lets the shared onClick handler find the bound contact without a position
        // lookup.
        holder.rowContent.setTag(contact);
        holder.rowContent.setOnClickListener(this);

        // Show/hide the online indicator
        if (contact.isSecure()) {
            holder.onlineIcon.setVisibility(View.VISIBLE);
            // The presence icon is only set when a status exists; otherwise the view keeps
            // whatever image it already had.
            if (contact.getPresenceStatus() != null) {
                CommonUtils.setIconResource(holder.onlineIcon, contact.getPresenceStatus());
            }
        } else {
            holder.onlineIcon.setVisibility(View.INVISIBLE);
        }

        loadAvatar(holder.avatar, contact);

        // highlightMatch receives searchQuery as stored: lowercased, and possibly empty or null.
        if (nameFormat.equals(ContactsNameFormat.FIRST_LAST)) {
            holder.nameText.setText(TextFormatUtils.highlightMatch(searchQuery, contact.getDisplayName()));
        } else {
            holder.nameText.setText(TextFormatUtils.highlightMatch(searchQuery, contact.getDisplayNameAltValue()));
        }

        if (showLockIcons) {
            holder.lockIcon.setVisibility(View.VISIBLE);
            // Secure contacts get the theme's lock icon and no phone type; others get the white
            // lock and, when known, the standard phone type label.
            if (contact.isSecure()) {
                holder.lockIcon.setImageDrawable(ContextCompat.getDrawable(holder.lockIcon.getContext(), ThemeManager.getCurrentTheme().secureLockIcon));
                holder.phoneTypeText.setVisibility(View.GONE);
            } else {
                holder.lockIcon.setImageDrawable(ContextCompat.getDrawable(holder.lockIcon.getContext(), R.drawable.lock_icon_white));
                if (contact.getStandardPhoneType() != null) {
                    holder.phoneTypeText.setText(contact.getStandardPhoneType().getLabel(holder.phoneTypeText.getContext()));
                    holder.phoneTypeText.setVisibility(View.VISIBLE);
                } else {
                    holder.phoneTypeText.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_item, parent, false);
        lastViewHolder = new ContactViewHolder(view);
        return lastViewHolder;
    }

    @Override
    public void onClick(View view) {
        // Only clicks on a row container carrying a ContactBean tag are forwarded; the listener is
        // called without a null check.
        if (view.getId() == R.id.rowContent && view.getTag() instanceof ContactBean) {
            ContactBean contact = (ContactBean) view.getTag();
            listener.onContactClicked(contact);
        }
    }

    /**
     * Loads the appropriate avatar for the contact bean
     */
    private void loadAvatar(ImageView avatar, ContactBean contact) {

        // A contact whose member id and standard id are both 0 takes the first branch, with its
        // avatar built from row id, thumbnail and first and last name.
        if (contact.getMemberId() == 0 && contact.getStandardId() == 0) {
            // local only, load from rowId etc.
            AvatarManager.getInstance().showUserAvatar(avatar,
                    contact.getRowId(),
                    contact.getThumbnail(),
                    contact.getFirstName(),
                    contact.getLastName(),
                    false, ImageSize.CONTACT_ITEM);
        } else {
            // A member id other than -1 plus a row id other than -1 loads by member id alone;
            // without a row id, a MemberInfo is assembled from the contact's names, thumbnail and
            // member id for a record-based avatar.
            if (contact.getMemberId() != -1L) {
                if (contact.getRowId() != -1L) {
                    // both secure and local, load by member id
                    AvatarManager.getInstance().showContactAvatar(avatar, contact.getMemberId(), -1L, false, ImageSize.CONTACT_ITEM);
                } else {
                    // just secure, load secure avatar
                    MemberInfo m = new MemberInfo();
                    m.setFirstName(contact.getFirstName());
                    m.setLastName(contact.getLastName());
                    m.setThumbnail(contact.getThumbnail());
                    m.setMemberId(contact.getMemberId());
                    AvatarManager.getInstance().showContactRecordAvatar(avatar, m, false, ImageSize.CONTACT_ITEM);
                }
            } else {
                // just local, load local
                AvatarManager.getInstance().showContactAvatar(avatar, contact.getMemberId(), contact.getStandardId(), false, ImageSize.CONTACT_ITEM);
            }
        }
    }

    /**
     * Updates the contact list Adapter visibleContacts based on the addressee data
     */
    public void setSelectedAddressee(@NonNull Addressee addressee) {
        // Each case stops at the first match, so the visible list ends with zero or one contact;
        // an unhandled addressee type leaves it empty.
        ArrayList<ContactBean> filteredContacts = new ArrayList<ContactBean>();

        switch (addressee.type) {
            case SECURE_CONTACT:
            case SECURE_DOMAIN_MEMBER:      // loop through by memberId
                for (ContactBean contact: allContacts) {
                    if (contact.getMemberId() == addressee.memberId) {
                        filteredContacts.add(contact);
                        break;
                    }
                }
                break;
            case STANDARD_CONTACT:          // loop through by memberId, then by standardId if not already secured
                for (ContactBean contact: allContacts) {
                    // Checked per contact in list order: a member id match wins, otherwise a
                    // non-secure contact with the same standard id is accepted, whichever comes
                    // first.
                    if (addressee.memberId != -1L && addressee.memberId == contact.getMemberId()) {
                        filteredContacts.add(contact);
                        break;
                    }
                    if (!contact.isSecure() && contact.getStandardId() == addressee.standardContactId) {
                        filteredContacts.add(contact);
                        break;
                    }
                }
                break;
            case DEVICE_CONTACT:            // loop through by rowId
                for (ContactBean contact: allContacts) {
                    if (contact.getRowId() == addressee.deviceContactId) {
                        filteredContacts.add(contact);
                        break;
                    }
                }
                break;
            default:
        }

        // Same ordering as in applyFilter: diff against the old rows, replace the list, then
        // dispatch.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ContactDiffCallback(visibleContacts, filteredContacts));
        visibleContacts.clear();
        visibleContacts.addAll(filteredContacts);
        result.dispatchUpdatesTo(this);

        // Clearing the query and rebinding position 0 drops any highlight left on the remaining
        // row from an earlier filter.
        searchQuery = "";
        if (!visibleContacts.isEmpty()) {
            notifyItemChanged(0);
        }
    }
}
