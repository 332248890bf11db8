/*
 * Lists candidate recipients, each row with a checkbox, name, lock icon, avatar, and either a
 * presence icon for secure contacts or a formatted phone number for others. setContacts replaces
 * the rows through a DiffUtil pass over a copy of the current list. A tap toggles the contact's
 * flag and the row's checkbox directly and reports the change to the listener. deselectContact
 * lets outside code clear a selection, after which a rebind redraws the checkbox from the flag.
 * detach makes later setContacts calls no-ops and drops the listener.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.contactpicker.checked.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.adapter.BaseContactAdapter;
import app.contacts.model2.ContactKind;
import app.contacts.model2.ContactBean;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Lets the user pick recipients. Each tap flips the selection flag stored on the ContactBean
 * itself and reports the change to the listener.
 */
public class ScheduledContactAdapter extends BaseContactAdapter<ContactBean, ScheduledContactAdapter.ScheduledViewHolder> implements View.OnClickListener {

    /**
     * Gets select and deselect events from onClick; detach sets it to null.
     */
    private SelectionListener listener;
    /**
     * True from construction until detach; only setContacts checks it.
     */
    private boolean attached;
    /**
     * The backing rows; applyDiff refills this list in place.
     */
    private ArrayList<ContactBean> contacts;
    private String unknownUserName;

    public interface SelectionListener{
        public void onContactSelected(ContactBean contact);
        /**
         * id is the member id when isSecure is true and the standard id otherwise.
         */
        public void onContactDeselected(long id, boolean isSecure);

    }

    public ScheduledContactAdapter(Context context, SelectionListener listener){
        this.listener = listener;
        this.attached = true;
        this.contacts = new ArrayList<>();
        this.unknownUserName = context.getString(R.string.chatUnknownUserName);
    }

    private void applyDiff(List<ContactBean> newList, DiffUtil.DiffResult result) {
        // Rows are replaced before dispatching, so any rebind the dispatch causes binds the new
        // data.
        contacts.clear();
        contacts.addAll(newList);
        result.dispatchUpdatesTo(this);
    }

    private void updateContacts(List<ContactBean> newContactList) {
        // The copy keeps the callback's old list fixed while applyDiff clears and refills
        // contacts.
        final List<ContactBean> oldListCopy = new ArrayList<>(contacts);

        final DiffUtil.Callback diffCallback = new ScheduledDiffCallback(oldListCopy, newContactList);
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);

        applyDiff(newContactList, diffResult);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.itemContainer:
                Object tag = v.getTag();
                // Clicks on a container without a ContactBean tag are ignored.
                if(tag instanceof ContactBean){
                    ContactBean contact = (ContactBean) tag;
                    // The checkbox is ticked here directly instead of through notifyItemChanged,
                    // so the row is not rebound on a tap.
                    CheckBox checkBox = v.findViewById(R.id.checkBox);
                    if(contact.isSelected()) {
                        contact.setSelected(false);
                        checkBox.setChecked(false);
                        // For a deselect, the listener gets member id when secure, standard id
                        // otherwise, with isSecure set to the contact's isSecure.
                        listener.onContactDeselected(contact.isSecure()? contact.getMemberId() : contact.getStandardId(), contact.isSecure());
                    }else{
                        contact.setSelected(true);
                        checkBox.setChecked(true);
                        // A select passes the whole bean, while a deselect passes only an id and a
                        // flag.
                        listener.onContactSelected(contact);
                    }
                }
                break;
        }
    }

    public void detach(){
        this.attached = false;
        this.listener = null;
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduledViewHolder holder, int position) {
        ContactBean contact = this.contacts.get(position);
        // The row's context resolves the drawables and strings below.
        Context context = holder.itemContainer.getContext();

        holder.itemContainer.setTag(contact);
        holder.itemContainer.setOnClickListener(this);
        // Both branches are needed because holders are recycled; otherwise a reused row would keep
        // the previous contact's tick.
        if(contact.isSelected()){
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }

        String displayName = TextUtils.isEmpty(contact.getDisplayName()) ? unknownUserName : contact.getDisplayName();
        holder.nameView.setText(displayName);

        Drawable lockDrawable;
        // The lock icon is blue for secure contacts and white for the rest.
        if(contact.isSecure()){
            lockDrawable = ContextCompat.getDrawable(context, R.drawable.lock_icon_blue);
        } else {
            lockDrawable = ContextCompat.getDrawable(context, R.drawable.lock_icon_white);
        }
        holder.lockView.setImageDrawable(lockDrawable);

        // Each branch sets both views' visibility, for the same recycling reason as the checkbox.
        if(contact.isSecure()){
            holder.numberView.setVisibility(View.GONE);
            holder.presenceView.setVisibility(View.VISIBLE);
            CommonUtils.setIconResource(holder.presenceView, contact.getPresenceStatus());
        }else{
            holder.numberView.setVisibility(View.VISIBLE);
            holder.presenceView.setVisibility(View.GONE);
            ContactKind.PhoneKind phoneKind = contact.getStandardPhoneType();
            // A missing phone type falls back to the generic Phone label.
            if (phoneKind == null) phoneKind = ContactKind.PhoneKind.Phone;
            // The format string joins the formatted number and the type label, for example a
            // number followed by its "Mobile" label.
            holder.numberView.setText(context.getString(R.string.standardContactPhoneWithType, TextFormatUtils.formatPhoneNumber(contact.getPhoneNumber()), phoneKind.getLabel(context)));
        }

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
    public ScheduledViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.sched_msg_select_contact_item, parent, false);
        return new ScheduledViewHolder(view);
    }

    /**
     * isSecure chooses whether member id or standard id is matched. Only the first match is cleared,
     * and notifyItemChanged rebinds it so its checkbox unticks.
     */
    public void deselectContact(long id, boolean isSecure){
        for(int i = 0; i<contacts.size(); i++){
            ContactBean contact = contacts.get(i);
            if((isSecure ? contact.getMemberId() : contact.getStandardId()) == id){
                contact.setSelected(false);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void setContacts(List<ContactBean> contacts){
        // Once detached, new lists are dropped and the rows shown stay as they were.
        if(attached) {
            updateContacts(contacts);
        }
    }

    /**
     * Caches one row's views so binding does not repeat findViewById.
     */
    class ScheduledViewHolder extends RecyclerView.ViewHolder{

        View itemContainer;
        ImageView avatarView;
        SecureTextView nameView;
        SecureTextView numberView;
        ImageView lockView;
        ImageView presenceView;
        CheckBox checkBox;

        public ScheduledViewHolder(@NonNull View view) {
            super(view);
            itemContainer = view.findViewById(R.id.itemContainer);
            // This view id comes from a different R class than the other ids here.
            avatarView = view.findViewById(com.solmetro.gd.R.id.icon);
            checkBox = view.findViewById(R.id.checkBox);
            nameView = view.findViewById(R.id.name);
            numberView = view.findViewById(R.id.number);
            lockView = view.findViewById(R.id.secureStatus);
            presenceView = view.findViewById(R.id.presenceStatus);
        }
    }

    private class ScheduledDiffCallback extends DiffUtil.Callback {

        private final List<ContactBean> oldList;
        private final List<ContactBean> newList;

        ScheduledDiffCallback(List<ContactBean> oldList, List<ContactBean> newList) {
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

        // Same content only when the display name matches and the selection state matches
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            final ContactBean oldContact = oldList.get(oldItemPosition);
            final ContactBean newContact = newList.get(newItemPosition);

            // An empty new name also counts as a match. If both lists hold the same bean instance,
            // the selection check always matches because the flag lives on that shared object.
            return (TextUtils.isEmpty(newContact.getDisplayName()) || newContact.getDisplayName().equals(oldContact.getDisplayName())) &&
                   oldContact.isSelected() == newContact.isSelected();
        }
    }
}
