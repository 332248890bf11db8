/*
 * Shows the contacts the user has already checked, each row with a name, which falls back to a
 * localized unknown-user string, and an avatar. The row list changes in two ways: setContacts
 * diffs a whole new list against a copy of the current one and dispatches the changes, while
 * addContact and removeContact edit the list one row at a time and fire matching notify calls.
 * Tapping a row sends its id and secure flag to the listener. After detach, setContacts does
 * nothing and the listener reference is dropped.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.contactpicker.checked.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.adapter.BaseContactAdapter;
import app.contacts.model2.ContactBean;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CheckedContactAdapter extends BaseContactAdapter<ContactBean, CheckedContactAdapter.CheckedContactViewHolder> implements View.OnClickListener {
    /**
     * Receives unchecks from onClick; detach sets it to null.
     */
    private CheckedListener listener;
    /**
     * True from construction until detach; only setContacts reads it.
     */
    private boolean attached;
    /**
     * The single list RecyclerView reads from; every update mutates it in place rather than
     * replacing it.
     */
    private ArrayList<ContactBean> contacts;
    private String unknownUserName;

    public interface CheckedListener {
        /**
         * id is the member id when isMember is true and the standard id otherwise.
         */
        public void onContactUnchecked(long id, boolean isMember);

    }

    public CheckedContactAdapter(Context context, CheckedListener listener){
        this.listener = listener;
        this.contacts = new ArrayList<>();
        this.attached = true;
        this.unknownUserName = context.getString(R.string.chatUnknownUserName);
    }

    private void updateContacts(List<ContactBean> newContactList) {
        // applyDiff clears and refills contacts in place, and the callback keeps its old list, so
        // without this copy the old side of the diff would change underneath it.
        final List<ContactBean> oldListCopy = new ArrayList<>(contacts);

        final DiffUtil.Callback diffCallback = new ContactDiffCallback(oldListCopy, newContactList);
        // The one-argument calculateDiff also looks for moves, and it runs on the calling thread.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);

        applyDiff(newContactList, diffResult);
    }

    private void applyDiff(List<ContactBean> newList, DiffUtil.DiffResult result) {
        // The list is swapped before dispatching, so any rebinds the dispatch triggers already
        // read the new rows.
        contacts.clear();
        contacts.addAll(newList);
        result.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onClick(View v) {
        // Only the row container gets this listener, and its tag is the ContactBean set in
        // onBindViewHolder.
        switch (v.getId()) {
            case R.id.checkedItem:
                ContactBean contact = (ContactBean) v.getTag();
                // The id is chosen the same way addContact and removeContact match: the member id
                // for secure contacts, the standard id otherwise.
                listener.onContactUnchecked(contact.isSecure()? contact.getMemberId() : contact.getStandardId(), contact.isSecure());
                break;
        }
    }

    public void addContact(ContactBean newContact){
        boolean wasFound = false;
        // Which id is compared depends on the existing contact's isSecure, not the new one's. For
        // example, an existing secure row with member id 7 blocks any new contact whose member id
        // is 7.
        for(ContactBean contact : contacts){
            if(contact.isSecure()){
                if(contact.getMemberId() == newContact.getMemberId()){
                    wasFound = true;
                    break;
                }
            }else{
                if(contact.getStandardId() == newContact.getStandardId()){
                    wasFound = true;
                    break;
                }
            }
        }
        if(!wasFound){
            contacts.add(newContact);
            // The row is appended, so its index is the new size minus one: with 3 rows, the new
            // row is at index 3.
            notifyItemInserted(contacts.size()-1);
        }
    }

    public void removeContact(long id, boolean isSecure){
        for(int i = 0; i <  contacts.size(); i++){
            ContactBean contact = contacts.get(i);
            // Only the first match is removed; the break stops the loop before the shifted indices
            // could be skipped.
            if(isSecure ? contact.getMemberId() == id : contact.getStandardId() == id) {
                contacts.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }


    /**
     * Row data is untouched, so the rows already shown stay visible.
     */
    public void detach() {
        attached = false;
        listener = null;
    }

    @Override
    public void onBindViewHolder(@NonNull CheckedContactViewHolder holder, int position) {
        final ContactBean contact = this.contacts.get(position);

        // A null or empty display name both show the unknown-user text.
        String name = TextUtils.isEmpty(contact.getDisplayName()) ? unknownUserName : contact.getDisplayName();
        holder.nameView.setText(name);
        // onClick reads this tag to find which contact was tapped.
        holder.container.setTag(contact);
        holder.container.setOnClickListener(this);

        AvatarManager.getInstance()
                .showContactAvatar(
                    holder.avatarView,
                    contact.getMemberId(),
                    contact.getStandardId(),
                    false,
                    ImageSize.CONTACT_ITEM
                );
    }

    @NonNull
    @Override
    public CheckedContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        final View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.checked_contact_item, parent, false);
        return new CheckedContactViewHolder(item);
    }

    public void setContacts(List<ContactBean> contacts){
        // Once detached, incoming lists are ignored and the rows stay as they are.
        if(attached) {
            updateContacts(contacts);
        }
    }

    private class ContactDiffCallback extends DiffUtil.Callback {

        private final List<ContactBean> oldList;
        private final List<ContactBean> newList;

        ContactDiffCallback(List<ContactBean> oldList, List<ContactBean> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            final ContactBean oldContact = oldList.get(oldItemPosition);
            final ContactBean newContact = newList.get(newItemPosition);

            // Identity relies on ContactBean.equals, so an equal item at another index is reported
            // as a move.
            return Objects.equals(oldContact, newContact);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            final ContactBean oldContact = oldList.get(oldItemPosition);
            final ContactBean newContact = newList.get(newItemPosition);

            // An empty new name counts as unchanged, so old "Ann" and new "" give true and the row
            // is not rebound; old "Ann" and new "Bo" give false.
            return TextUtils.isEmpty(newContact.getDisplayName()) || newContact.getDisplayName().equals(oldContact.getDisplayName());
        }
    }

    /**
     * Holds the row's avatar, name and clickable container, looked up once per inflated row.
     */
    public static class CheckedContactViewHolder extends RecyclerView.ViewHolder{
        ImageView avatarView;
        SecureTextView nameView;
        LinearLayout container;

        CheckedContactViewHolder(View itemView) {
            super(itemView);

            this.nameView = itemView.findViewById(R.id.userName);
            this.container = itemView.findViewById(R.id.checkedItem);
            this.avatarView = itemView.findViewById(R.id.userAvatar);

        }
    }
}
