/*
 * Lists contacts for sharing, filtered by name, with a check box on each row that reflects that
 * bean's pinned flag. A tap on a row only reports the contact to the ContactClickListener.
 * Selection changes arrive through markSelected and markDeselected, which set the flag and redraw
 * the matching visible row, found by standard id or row id depending on the contact source.
 * Filtering keeps allContacts fixed and reshapes visibleContacts through DiffListAdapter.syncList.
 * The last query is reused at bind time to highlight matching text.
 */
package app.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.contacts.model2.ContactBean;
import app.member.model.MemberInfo;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTShareContactsActivity;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class SharedContactsAdapter extends DiffListAdapter<ContactBean, SharedContactsAdapter.SharedViewHolder> implements View.OnClickListener {
    /**
     * The live list of shown rows. Each filter call clears it and swaps in a new list.
     */
    private ArrayList<ContactBean> visibleContacts;
    private ArrayList<ContactBean> allContacts;
    private ContactClickListener clickListener;
    /**
     * Chooses the identity key for markSelected and markDeselected: the standard id for
     * SL2_STANDARD_CONTACTS and the row id for DEVICE_CONTACTS.
     */
    private CTShareContactsActivity.ContactSource sourceMode;
    /**
     * Null until the first filter call. onBindViewHolder passes it to highlightMatch as it is.
     */
    private String filterQuery;
    private ContactsNameFormat nameFormat;
    private SharedViewHolder lastHolder;

    public SharedContactsAdapter(Context context, ArrayList<ContactBean> contacts, CTShareContactsActivity.ContactSource mode, ContactClickListener listener) {
        clickListener = listener;
        visibleContacts = new ArrayList<>();
        visibleContacts.addAll(contacts);
        allContacts = new ArrayList<>();
        allContacts.addAll(contacts);
        sourceMode = mode;
        nameFormat = ContactsNameFormat.loadSaved(context);
    }

    /**
     * Picks one of four avatar calls from the bean's ids. If the member id and standard id are
     * both 0, a user avatar is built from the row id, thumbnail and names. Otherwise, a member id
     * other than -1 uses the member avatar when the row id is not -1, and a MemberInfo built from
     * the bean when it is. A member id of -1 uses the member id and standard id together. Example:
     * member 0, standard 7 and row 3 skip the first branch and call showContactAvatar with member
     * 0 and standard -1.
     */
    private void loadAvatar(ImageView imageView, ContactBean contactBean) {
        if (contactBean.getMemberId() == 0 && contactBean.getStandardId() == 0) {
            AvatarManager.getInstance().showUserAvatar(imageView, contactBean.getRowId(), contactBean.getThumbnail(), contactBean.getFirstName(), contactBean.getLastName(), false, ImageSize.CONTACT_ITEM);
        } else if (contactBean.getMemberId() != -1) {
            if (contactBean.getRowId() != -1) {
                AvatarManager.getInstance().showContactAvatar(imageView, contactBean.getMemberId(), -1, false, ImageSize.CONTACT_ITEM);
            } else {
                // For a contact with no row id, the avatar record is built from the bean's own
                // names, thumbnail and member id.
                MemberInfo memberInfo = new MemberInfo();
                memberInfo.setFirstName(contactBean.getFirstName());
                memberInfo.setLastName(contactBean.getLastName());
                memberInfo.setThumbnail(contactBean.getThumbnail());
                memberInfo.setMemberId(contactBean.getMemberId());
                AvatarManager.getInstance().showContactRecordAvatar(imageView, memberInfo, false, ImageSize.CONTACT_ITEM);
            }
        } else {
            AvatarManager.getInstance().showContactAvatar(imageView, contactBean.getMemberId(), contactBean.getStandardId(), false, ImageSize.CONTACT_ITEM);
        }
    }

    @Override
    public int getItemCount() {
        return visibleContacts.size();
    }

    @Override
    public void applyFilterWithContext(Context context, String filterString) {
        // The context argument is not read, so this does the same as applyFilter.
        filterQuery = filterString.toLowerCase();

        ArrayList<ContactBean> visibles = new ArrayList<>();

        for (ContactBean fullContact : allContacts) {
            String contactName = fullContact.getDisplayName();
            // Display names are lowercased here without a null check, unlike in
            // ContactSelectAdapter, so every contact needs one.
            String formattedLowerCaseName = contactName.toLowerCase();

            if (formattedLowerCaseName.contains(filterQuery)) {
                visibles.add(fullContact);
            }
        }

        // syncList edits the current list with per-row notifications. The old list is then cleared
        // and replaced by visibles.
        syncList(visibles, visibleContacts);

        //finally replace old list with new list
        visibleContacts.clear();
        visibleContacts = visibles;
    }

    /**
     * Only taps on the row container are handled. The pinned flag is not changed here; the
     * listener just receives the tagged contact.
     */
    @Override
    public void onClick(View v) {
        int clickedId = v.getId();

        if (clickedId == R.id.rowContent) {
            if (v.getTag() instanceof ContactBean) {

                ContactBean contactBean = (ContactBean) v.getTag();

                clickListener.onContactClicked(contactBean);

            }
        }
    }

    @Override
    public void applyFilter(String filterString) {
        filterQuery = filterString.toLowerCase();

        ArrayList<ContactBean> visibles = new ArrayList<>();

        for (ContactBean fullContact : allContacts) {
            String contactName = fullContact.getDisplayName();
            String formattedLowerCaseName = contactName.toLowerCase();

            if (formattedLowerCaseName.contains(filterQuery)) {
                visibles.add(fullContact);
            }
        }

        syncList(visibles, visibleContacts);

        //finally replace old list with new list
        visibleContacts.clear();
        visibleContacts = visibles;
    }

    /**
     * Pins the passed bean, then redraws the first visible row whose key matches it under
     * sourceMode. A contact that is not currently visible is still pinned, but no row is
     * refreshed.
     */
    public void markSelected(ContactBean selectedContact) {
        ContactBean existing;
        int existingPosition = -1;
        int i;

        // A mode other than these two leaves existingPosition at -1, so only the flag changes.
        switch (sourceMode) {
            case SL2_STANDARD_CONTACTS:
                for (i = 0; i < visibleContacts.size(); i++) {
                    existing = visibleContacts.get(i);

                    if (existing.getStandardId() == selectedContact.getStandardId()) {
                        existingPosition = i;
                        break;
                    }
                }
                break;
            case DEVICE_CONTACTS:
                for (i = 0; i < visibleContacts.size(); i++) {
                    existing = visibleContacts.get(i);

                    if (existing.getRowId() == selectedContact.getRowId()) {
                        existingPosition = i;
                        break;
                    }
                }
                break;
        }

        selectedContact.setPinned(true);

        if (existingPosition >= 0) {
            notifyItemChanged(existingPosition);
        }
    }

    @Override
    public void onBindViewHolder(SharedViewHolder holder, final int position) {
        ContactBean contact = visibleContacts.get(position);

        // Set on every bind because holders are reused across contacts.
        if (contact.isPinned()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.rowContent.setTag(contact);
        holder.rowContent.setOnClickListener(this);

        CommonUtils.setIconResource(holder.onlineIcon, contact.getPresenceStatus());

        loadAvatar(holder.avatar, contact);

        // The saved name format decides which form of the name is shown, and highlightMatch marks
        // the current filter query inside it.
        if (nameFormat.equals(ContactsNameFormat.FIRST_LAST)) {
            holder.nameText.setText(TextFormatUtils.highlightMatch(filterQuery, contact.getDisplayName()));
        } else {
            holder.nameText.setText(TextFormatUtils.highlightMatch(filterQuery, contact.getDisplayNameAltValue()));
        }
    }

    @Override
    public SharedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_shared_list_item, parent, false);
        lastHolder = new SharedViewHolder(itemView);
        return lastHolder;
    }

    /**
     * Works like markSelected, but unpins the passed bean and redraws its visible row.
     */
    public void markDeselected(ContactBean selectedContact) {
        ContactBean existing;
        int existingPosition = -1;
        int i;

        switch (sourceMode) {
            case SL2_STANDARD_CONTACTS:
                for (i = 0; i < visibleContacts.size(); i++) {
                    existing = visibleContacts.get(i);

                    if (existing.getStandardId() == selectedContact.getStandardId()) {
                        existingPosition = i;
                        break;
                    }
                }
                break;
            case DEVICE_CONTACTS:
                for (i = 0; i < visibleContacts.size(); i++) {
                    existing = visibleContacts.get(i);

                    if (existing.getRowId() == selectedContact.getRowId()) {
                        existingPosition = i;
                        break;
                    }
                }
                break;
        }

        // The flag is cleared even when no visible row matches, so the contact shows as unchecked
        // once a filter shows it again.
        selectedContact.setPinned(false);

        if (existingPosition >= 0) {
            notifyItemChanged(existingPosition);
        }
    }

    public interface ContactClickListener {
        void onContactClicked(ContactBean clickedContact);
    }

    public static class SharedViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rowContent;
        FrameLayout checkFrame;
        ImageView avatar;
        ImageView onlineIcon;
        SecureTextView nameText;
        CheckBox checkBox;

        SharedViewHolder(View itemView) {
            super(itemView);

            rowContent = itemView.findViewById(R.id.rowContent);
            checkFrame = itemView.findViewById(R.id.buttonCheck);
            avatar = itemView.findViewById(R.id.userAvatar);
            onlineIcon = itemView.findViewById(R.id.iconOnline);
            nameText = itemView.findViewById(R.id.userName);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
