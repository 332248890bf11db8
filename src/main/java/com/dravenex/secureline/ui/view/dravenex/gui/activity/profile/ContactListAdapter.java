/*
 * Binds a list of ContactBean entries to group_contact_item rows in a RecyclerView and reports row
 * taps and long presses to a ContactActionListener. The adapter keeps the list passed to its
 * constructor as its backing data. The update, remove and replace methods edit that same list,
 * then send the matching RecyclerView notification. Each bind formats the name with a name format
 * loaded once at construction, picks an avatar, sets the secure and presence icons, and in
 * MODE_DEFAULT adds an owner or admin label. Clicks reach the listener through the ContactBean
 * stored as the row container's tag during binding.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.profile;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.adapter.BaseContactAdapter;
import app.contacts.model2.ContactBean;
import app.contacts.model3.ContactInfo;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class ContactListAdapter extends BaseContactAdapter<ContactBean, ContactListAdapter.ContactViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * MODE_DEFAULT shows the owner/admin label on rows and MODE_COMPACT hides it; ListModeDef
     * limits int parameters to these two values at source level only.
     */
    public static final int MODE_DEFAULT    = 0;
    public static final int MODE_COMPACT    = 1;

    @IntDef({MODE_DEFAULT, MODE_COMPACT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ListModeDef{};

    /**
     * The caller's list itself is stored, not a copy; the mutators below change it in place and
     * notify by position.
     */
    protected ArrayList<ContactBean> contacts;

    @ListModeDef
    private int    mode;
    /**
     * A row whose member id equals this id gets the conversation avatar instead of the contact
     * avatar.
     */
    private long   ownUserId;

    private ContactActionListener listener;
    /**
     * Read from saved settings once in the constructor; a later change to the saved format reaches
     * only adapters built afterwards.
     */
    private ContactsNameFormat    nameFormat;
    /**
     * Tint applied to the white lock icon of contacts without a member id.
     */
    private ColorStateList        greenTint;

    public ContactListAdapter(@NonNull Context ctx, @NonNull ContactActionListener listener, @ListModeDef int mode, long ownUserId, @NonNull ArrayList<ContactBean> contactBeans) {
        this.contacts = contactBeans;
        this.mode = mode;
        this.listener = listener;
        this.ownUserId = ownUserId;

        this.nameFormat = ContactsNameFormat.loadSaved(ctx);

        int light_green_color = ContextCompat.getColor(ctx, R.color.ct_light_green);
        greenTint = ColorStateList.valueOf(light_green_color);
    }

    @Override
    public void applyFilter(String filter) {

    }

    public interface ContactActionListener {
        void onContactClick(ContactBean contactItem);

        void onContactLongClick(ContactBean contactItem);
    }

    @Nullable
    private SpannableString formatName(Context ctx, ContactBean bean) {
        
        SpannableString contactName;
        // Stays null in the default case, so no highlight span is applied to the unknown-user
        // name.
        int[] hilightRanges = null;
        
        switch (nameFormat) {
            case FIRST_LAST:
                // A missing display name returns null, and onBindViewHolder then shows the
                // unknown-user string instead.
                if (bean.getDisplayName() == null) {
                    return null;
                }
                contactName = new SpannableString(bean.getDisplayName());
                hilightRanges = bean.getDisplayNameHighlight();
                break;

            case LAST_FIRST:
                if (bean.getDisplayName() == null) {
                    return null;
                }
                // The alternate name value and its own highlight range are used here, while the
                // null check above is made on the primary display name.
                contactName = new SpannableString(bean.getDisplayNameAltValue());
                hilightRanges = bean.getAltNameHighlight();
                break;

            default:
                contactName = new SpannableString(ctx.getString(R.string.chatUnknownUserName));
        }

        // The first two entries are the span's start (inclusive) and end (exclusive); for example
        // {0, 3} on "Alice" colours "Ali" black.
        if (hilightRanges != null) {
            contactName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.black)), hilightRanges[0], hilightRanges[1], 0);
        }

        return contactName;
    }

    /**
     * Only the first row matching the id is refreshed; isMemberIdType chooses whether id is
     * compared with member ids or standard ids.
     */
    public synchronized void notifyContactChanged(long id, boolean isMemberIdType) {

        for (int idx = 0; idx < contacts.size(); ++idx) {
            ContactBean bean = contacts.get(idx);
            if (isMemberIdType && bean.getMemberId() == id) {
                notifyItemChanged(idx);
                break;
            } else if (!isMemberIdType && bean.getStandardId() == id) {
                notifyItemChanged(idx);
                break;
            }
        }
    }

    public void updateContact(long standardId, String firstName, String middleName, String lastName) {
        for (ContactBean bean : contacts) {
            // Only entries of Standard visibility type match, so an entry of another type sharing
            // the standard id is left unchanged.
            if (bean.getType() == ContactInfo.Visibility.Standard.ordinal() && bean.getStandardId() == standardId) {
                bean.setFirstName(firstName);
                bean.setMiddleName(middleName);
                bean.setLastName(lastName);
                int index = contacts.indexOf(bean);
                notifyItemChanged(index);
                break;
            }
        }
    }

    public void updateContactPresence(long memberId, int presenceStatus) {
        for (ContactBean bean : contacts) {
            if (bean.getMemberId() == memberId) {
                // Changes only the first entry with this member id and redraws just that row.
                bean.setPresenceStatusCode(presenceStatus);
                int index = contacts.indexOf(bean);
                notifyItemChanged(index);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.contactContainer) {
            if (v.getTag() instanceof ContactBean) {
                // The tag is set in onBindViewHolder; rows bound as removed members have no click
                // listener, so their taps never reach here.
                listener.onContactClick((ContactBean) v.getTag());
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.contactContainer) {
            if (v.getTag() instanceof ContactBean) {
                listener.onContactLongClick((ContactBean) v.getTag());
            }

            //Return true so that the click listener will not trigger when long click is consumed
            return true;
        }

        return false;
    }

    /**
     * Remove contactlst item with given memberId
     *
     * @param memberId
     */
    public synchronized void removeContactById(long memberId) {
        /* Check if there is an existing member with same memberId */

        if (contacts == null || contacts.isEmpty()) {
            return;
        }

        // Only the first row with this member id is removed; removeAt receives both the position
        // and the backing list.
        for (int i = 0; i < contacts.size(); i++) {
            if (memberId == contacts.get(i).getMemberId()) {
                removeAt(i, contacts);
                break;
            }
        }
    }

    public void detachListener() {
        listener = null;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {

        ContactBean contactBean = contacts.get(position);

        if (contactBean == null || contactBean.getDisplayName() == null) {
            // Without a contact or display name the entry is shown as a member removed from the domain.
            holder.container.setOnClickListener(null);
            holder.container.setOnLongClickListener(null);
            holder.nameText.setText(Html.fromHtml("<font color=#aaaaaa>Member is removed from Domain</font>"));
            holder.avatar.setImageDrawable(ContextCompat.getDrawable(holder.avatar.getContext(), R.drawable.user_default_avatar));
            holder.secureStatusIcon.setVisibility(View.GONE);
            holder.onlineIcon.setVisibility(View.GONE);
            holder.initiatorText.setVisibility(View.GONE);
            return;
        }

        // Setup click listener
        holder.container.setTag(contactBean);
        // The adapter itself handles both click kinds and reads the bean back from the tag set
        // above.
        holder.container.setOnClickListener(this);
        holder.container.setOnLongClickListener(this);

        SpannableString contactName = formatName(holder.nameText.getContext(), contactBean);

        if (contactName != null){
            holder.nameText.setText(contactName);
        } else {
            holder.nameText.setText(holder.nameText.getContext().getString(R.string.chatUnknownUserName));
        }

        AvatarManager avatarManager = AvatarManager.getInstance();

        // Handle the avatar update
        if (contactBean.getMemberId() == ownUserId) {
            avatarManager.showConversationAvatar(holder.avatar, contactBean.getMemberId(), false, ImageSize.CONTACT_ITEM);
        } else {
            avatarManager.showContactAvatar(holder.avatar, contactBean.getMemberId(), contactBean.getStandardId(), false, ImageSize.CONTACT_ITEM);
        }

        // Handle the contactbean status
        boolean isSecured = contactBean.getMemberId() != -1;

        // Made visible on every normal bind because the removed-member branch may have hidden it
        // in this reused holder.
        holder.secureStatusIcon.setVisibility(View.VISIBLE);
        if (isSecured) {
            // The value from getPresenceStatus is handed to CommonUtils.setIconResource as the
            // icon to show.
            int onlineIconResacheid = contactBean.getPresenceStatus();
            CommonUtils.setIconResource(holder.onlineIcon, onlineIconResacheid);
            holder.onlineIcon.setVisibility(View.VISIBLE);

            holder.secureStatusIcon.setImageResource(R.drawable.lock_icon_blue);
            // The tint is cleared because a recycled holder may still carry greenTint from a row
            // without a member id.
            holder.secureStatusIcon.setImageTintList(null);

        } else {

            holder.onlineIcon.setVisibility(View.GONE);

            holder.secureStatusIcon.setImageResource(R.drawable.lock_icon_white);
            holder.secureStatusIcon.setImageTintList(greenTint);
        }

        // Handle the contactBean label
        if (contactBean.getStatusCode() == 1 || contactBean.isPresenceSet()) {
            if (mode == MODE_DEFAULT) {
                holder.initiatorText.setVisibility(View.VISIBLE);
                if (contactBean.getStatusCode() == 1) {
                    holder.initiatorText.setText(R.string.userOwner);
                } else {
                    holder.initiatorText.setText(R.string.admin);
                }
            } else {
                holder.initiatorText.setVisibility(View.GONE);

            }

        } else {
            holder.initiatorText.setVisibility(View.GONE);
        }
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses group_contact_item whatever the viewType; attachToRoot is false because
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_contact_item, parent, false);
        return new ContactViewHolder(view);
    }

    /**
     * Removes the missing content from the contact adapter
     *
     * @param existingContacts
     */
    public synchronized void removeMissingContacts(ArrayList<ContactBean> existingContacts) {

        ArrayList<ContactBean> inValidContacts = new ArrayList<>();

        // A null or empty adapter list, or a null incoming list, leaves the adapter unchanged.
        if ( contacts == null || contacts.isEmpty() || existingContacts == null ) {
            return;
        }

        // Find out the contacts present locally, but are missing in the existingContacts
        for (ContactBean localContact : contacts) {

            // Entries are matched by member id only; an entry counts as present if any incoming
            // entry has the same member id.
            boolean isPresent = false;
            for (ContactBean searchContact : existingContacts ) {
                if ( localContact.getMemberId() == searchContact.getMemberId() ) {
                    isPresent = true;
                    break;
                }
            }

            if ( !isPresent ) {
                inValidContacts.add(localContact);
            }
        }

        // Now remove the invalid contact from contactlst adapter
        if ( !existingContacts.isEmpty() ) {
            // An empty incoming list removes nothing, even though every entry was collected as
            // missing; removal is a second pass so the list is not changed while the first loop
            // iterates over it.
            for (ContactBean contactBean : inValidContacts) {
                for (int index = 0; index < contacts.size(); index++) {
                    if (contacts.get(index).getMemberId() == contactBean.getMemberId()) {
                        // Each removal notifies with the position it had at that moment, so later
                        // positions stay correct; for example member ids [5, 7, 9] against
                        // incoming [5, 9] remove 7 at position 1 and notify position 1.
                        contacts.remove(index);
                        notifyItemRemoved(index);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Directly updates the contactlst adapter with given contactlst list
     *
     * @param newContacts
     */
    public void replaceContacts(ArrayList<ContactBean> newContacts) {
        // Clearing and refilling keeps the same list instance, so the caller who passed that list
        // to the constructor sees the new contents too; a full data-set change is signalled
        // because individual positions are not tracked.
        this.contacts.clear();
        this.contacts.addAll(newContacts);
        this.notifyDataSetChanged();
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once per holder and reused across binds.
         */
        View container;
        FrameLayout checkButton;
        ImageView avatar;
        ImageView onlineIcon;
        SecureTextView nameText;
        SecureTextView initiatorText;
        ImageView secureStatusIcon;

        ContactViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.contactContainer);
            checkButton = view.findViewById(R.id.buttonCheck);

            avatar = view.findViewById(R.id.userAvatar);
            onlineIcon = view.findViewById(R.id.iconOnline);
            nameText = view.findViewById(R.id.userName);
            initiatorText = view.findViewById(R.id.initiator);
            secureStatusIcon = view.findViewById(R.id.contactSecureStatus);
        }
    }

}
