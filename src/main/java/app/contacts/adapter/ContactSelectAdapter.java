/*
 * Presents a filterable, checkable list of contacts for picking several at once. Each contact's
 * checked state lives on the ContactBean itself through setPinned, so it survives filtering and
 * view reuse. onBindViewHolder reads that state back, and onClick writes it and tells the
 * ContactSelectionListener. allContacts stays the full set, while applyFilter rebuilds
 * visibleContacts by name and uses DiffListAdapter.syncList to animate the change row by row.
 * selectAll and deselectContact change pinned flags directly and then refresh the rows.
 */
package app.contacts.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.AppPreferences;
import app.contacts.model2.ContactBean;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class ContactSelectAdapter extends DiffListAdapter<ContactBean, ContactSelectAdapter.ContactViewHolder> implements View.OnClickListener {

    /**
     * The rows currently shown. applyFilter clears this list and then swaps in a new one, so a
     * list taken earlier from getVisibleContacts becomes empty after the next filter.
     */
    private ArrayList<ContactBean> visibleContacts;
    /**
     * Copied from the constructor argument and never modified afterwards, so later changes to the
     * caller's list do not reach it. The beans themselves are shared.
     */
    private ArrayList<ContactBean> allContacts;
    private String filterQuery;
    private ContactsNameFormat nameFormat;
    private ContactSelectionListener selectionListener;
    private ContactViewHolder lastHolder;
    private long ownId;

    public ContactSelectAdapter(Context context, ArrayList<ContactBean> contacts, ContactSelectionListener listener) {
        selectionListener = listener;
        visibleContacts = new ArrayList<>();
        visibleContacts.addAll(contacts);
        allContacts = new ArrayList<>();
        allContacts.addAll(contacts);
        nameFormat = ContactsNameFormat.loadSaved(context);
        // Compared with each contact's member id in onBindViewHolder to choose the avatar call for
        // the matching entry.
        ownId = AppPreferences.getCachedTimestamp(context);
    }

    /**
     * Unpins the contact whether or not it is shown, but only asks for a redraw when equals finds
     * it in visibleContacts. A hidden contact shows the new state once a filter brings it back.
     */
    public void deselectContact(ContactBean contact) {
        if (visibleContacts.contains(contact)) {
            int index = visibleContacts.indexOf(contact);
            contact.setPinned(false);
            notifyItemChanged(index);
        } else {
            contact.setPinned(false);
        }
    }

    @Override
    public int getItemCount() {
        return visibleContacts.size();
    }

    @Override
    public void onClick(View v) {
        int clickedId = v.getId();

        if (clickedId == R.id.contactContainer) {
            if (v.getTag() instanceof ContactBean) {
                ContactBean clickedContact = (ContactBean) v.getTag();
                // Depends on the contact_item layout: the container's first child is the check
                // frame, and that frame's first child is the CheckBox. A tap on the row toggles
                // the box by hand.
                FrameLayout checkButton = (FrameLayout) ((ViewGroup) v).getChildAt(0);
                CheckBox checkBox = (CheckBox) checkButton.getChildAt(0);
                //toggle checked states
                boolean selected = !checkBox.isChecked();
                checkBox.setChecked(selected);
                // The bean is pinned from the box's state so the two stay in step. The listener
                // then gets onSelected or onDeselected to match.
                clickedContact.setPinned(checkBox.isChecked());

                if (checkBox.isChecked()) {
                    selectionListener.onSelected(clickedContact);
                } else {
                    selectionListener.onDeselected(clickedContact);
                }
            }
        } else if (clickedId == R.id.checkBox) {
            if (v.getTag() instanceof ContactBean) {
                ContactBean clickedContact = (ContactBean) v.getTag();
                // A CheckBox has already flipped its own state when its click listener runs, so
                // here the state is only read, not toggled again.
                CheckBox checkBox = (CheckBox) v;
                clickedContact.setPinned(checkBox.isChecked());

                if (checkBox.isChecked()) {
                    selectionListener.onSelected(clickedContact);
                } else {
                    selectionListener.onDeselected(clickedContact);
                }
            }
        }
    }

    @Override
    public void applyFilter(String query) {
        // The query is lowercased once. A contact with a null display name is compared as an empty
        // string, so it stays visible only while the query is empty.
        filterQuery = query.toLowerCase();

        ArrayList<ContactBean> newVisibles = new ArrayList<>();

        for (ContactBean contact : allContacts) {
            String name = contact.getDisplayName();
            String nameFormatted = (name != null) ? name.toLowerCase() : "";

            if (nameFormatted.contains(filterQuery)) {
                newVisibles.add(contact);
            }
        }

        // syncList removes, inserts and moves rows in the current list, notifying for each one,
        // before the reference is swapped to newVisibles.
        syncList(newVisibles, visibleContacts);

        visibleContacts.clear();
        visibleContacts = newVisibles;
    }

    /**
     * Every contact is unpinned first, so contacts hidden by the current filter always end up
     * unselected. Visible ones are then set to select. With true this returns the live
     * visibleContacts list, not a copy; with false it returns a new empty list.
     */
    public ArrayList<ContactBean> selectAll(boolean select) {
        //make sure all are deselected
        for (ContactBean contact : allContacts) {
            contact.setPinned(false);
        }

        //now sync visible
        for (ContactBean contact : visibleContacts) {
            contact.setPinned(select);
        }

        //re-render the whole list
        notifyDataSetChanged();

        //return the affected (visible) contacts
        return select ? visibleContacts : new ArrayList<ContactBean>();
    }

    /**
     * Returns the live list used for binding. getVisibleCopy gives a snapshot that later filtering
     * leaves alone.
     */
    public ArrayList<ContactBean> getVisibleContacts() {
        return visibleContacts;
    }

    public ArrayList<ContactBean> getVisibleCopy() {
        return new ArrayList<>(visibleContacts);
    }

    @NonNull
    public ArrayList<ContactBean> getAllContacts() {
        return allContacts;
    }

    public int getAllCount() {
        return allContacts.size();
    }

    @Override
    public void onBindViewHolder(final @NonNull ContactViewHolder holder, int position) {
        ContactBean contact = visibleContacts.get(position);

        // Set on every bind because holders are reused and may still show the previous contact's
        // state.
        if (contact.isPinned()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // The box and the row container both carry the contact and share this adapter as listener.
        // onClick tells them apart by view id.
        holder.checkBox.setTag(contact);
        holder.checkBox.setOnClickListener(this);

        holder.container.setTag(contact);
        holder.container.setOnClickListener(this);

        holder.statusIcon.setVisibility(View.VISIBLE);

        if (contact.isSecure()) {
            holder.onlineIcon.setVisibility(View.VISIBLE);
            CommonUtils.setIconResource(holder.onlineIcon, contact.getPresenceStatus());
            holder.statusIcon.setImageResource(R.drawable.lock_icon_blue);
            holder.phoneTypeText.setVisibility(View.GONE);
        } else {
            holder.onlineIcon.setVisibility(View.GONE);
            holder.statusIcon.setImageResource(R.drawable.lock_icon_white);
            holder.phoneTypeText.setVisibility(View.VISIBLE);

            if (contact.getStandardPhoneType() != null) {
                holder.phoneTypeText.setText(contact.getStandardPhoneType().getLabel(holder.phoneTypeText.getContext()));
            }
        }

        // Overrides the VISIBLE set above, so a non-secure contact with no phone type shows no
        // label.
        if (contact.isSecure() || contact.getStandardPhoneType() == null) {
            holder.phoneTypeText.setVisibility(View.GONE);
        }

        //if own Member, show a member avatar
        if (contact.getMemberId() == ownId) {
            // A contact whose member id equals ownId gets the conversation avatar. Every other
            // contact gets the contact avatar, keyed by member id and standard id.
            AvatarManager.getInstance().showConversationAvatar(holder.avatar, contact.getMemberId(), false, ImageSize.CONTACT_ITEM);
        } else {
            //show avatar for others
            AvatarManager.getInstance().showContactAvatar(holder.avatar, contact.getMemberId(), contact.getStandardId(), false, ImageSize.CONTACT_ITEM);
        }

        if (contact.getDisplayName() != null) {
            String name;

            // Builds colored HTML in the order of the saved name format, with the first name grey
            // and the last name white. A null last name becomes an empty string.
            if (nameFormat.equals(ContactsNameFormat.FIRST_LAST)) {
                name = "<font color=#aaaaaa>" + contact.getFirstName() + " </font> " + "<font color=#FFFFFF>" + ((contact.getLastName() != null) ? contact.getLastName() : "") + "</font>";
            } else {
                name = "<font color=#FFFFFF>" + ((contact.getLastName() != null) ? contact.getLastName() : "") + "</font> " + "<font color=#aaaaaa>" + contact.getFirstName() + " </font>";
            }

            holder.nameText.setText(Html.fromHtml(name));
        } else {
            // A contact with no display name gets a fixed notice, and the default avatar replaces
            // the image requested above.
            holder.nameText.setText(Html.fromHtml("<font color=#aaaaaa>Member is removed from Domain</font>"));
            holder.avatar.setImageDrawable(ContextCompat.getDrawable(holder.avatar.getContext(), R.drawable.user_default_avatar));
        }
    }

    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, parent, false);
        lastHolder = new ContactViewHolder(itemView);
        return lastHolder;
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        View container;
        FrameLayout checkButton;
        ImageView avatar;
        ImageView onlineIcon;
        SecureTextView nameText;
        CheckBox checkBox;
        SecureTextView phoneTypeText;
        ImageView statusIcon;

        ContactViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.contactContainer);
            checkButton = itemView.findViewById(R.id.buttonCheck);
            avatar = itemView.findViewById(R.id.userAvatar);
            onlineIcon = itemView.findViewById(R.id.iconOnline);
            nameText = itemView.findViewById(R.id.userName);
            checkBox = itemView.findViewById(R.id.checkBox);
            statusIcon = itemView.findViewById(R.id.secureStatus);
            phoneTypeText = itemView.findViewById(R.id.phoneTypeStandard);
        }
    }

    public interface ContactSelectionListener {
        void onSelected(ContactBean contact);

        void onDeselected(ContactBean contact);
    }
}
