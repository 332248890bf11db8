/*
 * Holds the selected ContactBean entries for a RecyclerView, each row showing a name and an
 * avatar. Entries arrive one at a time through addItem or in bulk through setItems and leave
 * through removeItem, with duplicates and absent entries ignored. At bind time the row's tag
 * carries the bean to onClick, which passes it to the SelectedContactListener, and loadAvatar
 * picks one of several AvatarManager calls from the bean's member, standard and row ids. The name
 * format and the id compared against member ids are both read once in the constructor.
 */
package app.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.AppPreferences;
import app.contacts.model2.ContactBean;
import app.member.model.MemberInfo;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class SelectedContactAdapter extends DiffListAdapter<ContactBean, SelectedContactAdapter.SelectedContactViewHolder> implements View.OnClickListener {

    protected ArrayList<ContactBean> items;
    private SelectedContactViewHolder lastViewHolder;
    private SelectedContactListener listener;
    private ContactsNameFormat nameFormat;
    /**
     * Read from AppPreferences.getCachedTimestamp at construction and compared with each bean's
     * member id to choose the conversation-avatar path.
     */
    private long currentUserId;

    public SelectedContactAdapter(Context context, SelectedContactListener listener) {
        this.listener = listener;
        items = new ArrayList<>();
        nameFormat = ContactsNameFormat.loadSaved(context);
        currentUserId = AppPreferences.getCachedTimestamp(context);
    }

    /**
     * Chooses the avatar source by the ids: member and standard id both zero use the row data;
     * member id -1 uses the standard id; any other member id loads by member id when the row id is
     * not -1, or builds a MemberInfo from the bean when it is.
     */
    private void loadAvatar(ImageView avatar, ContactBean contactBean) {
        // Examples: member 0 and standard 0 fall to the row-data branch; member -1 with standard 7
        // loads by standard id 7; member 0 with standard 7 passes this test and, as 0 is not -1,
        // is loaded by member id 0.
        if (contactBean.getMemberId() != 0 || contactBean.getStandardId() != 0) {
            //Если обычный
            if (contactBean.getMemberId() != -1) {
                //Если контакт
                if (contactBean.getRowId() != -1) {
                    //Если из контакта себя, то грузить свой, а то чужой
                    if (contactBean.getMemberId() == currentUserId) {
                        // A member id equal to currentUserId switches to showConversationAvatar
                        // instead of showContactAvatar.
                        AvatarManager.getInstance().showConversationAvatar(avatar, contactBean.getMemberId(), false, ImageSize.CONTACT_ITEM);
                    } else {
                        // -1 is passed in the standard-id slot because this path loads by member
                        // id alone.
                        AvatarManager.getInstance().showContactAvatar(avatar, contactBean.getMemberId(), -1, false, ImageSize.CONTACT_ITEM);
                    }
                } else {
                    // Если не из контакта и не стандарт
                    //cобираем MemberInfo
                    MemberInfo memberInfo = new MemberInfo();
                    // Only the names, thumbnail and member id are copied; every other MemberInfo
                    // field keeps its default.
                    memberInfo.setFirstName(contactBean.getFirstName());
                    memberInfo.setLastName(contactBean.getLastName());
                    memberInfo.setThumbnail(contactBean.getThumbnail());
                    memberInfo.setMemberId(contactBean.getMemberId());
                    AvatarManager.getInstance().showContactRecordAvatar(avatar, memberInfo, false, ImageSize.CONTACT_ITEM);
                }
            } else {
                //Если стандарт, то грузим с конфID
                AvatarManager.getInstance().showContactAvatar(avatar, contactBean.getMemberId(), contactBean.getStandardId(), false, ImageSize.CONTACT_ITEM);
            }

        } else {
            //Нет memberId и standardId — грузим по данным контакта
            AvatarManager.getInstance().showUserAvatar(avatar,
                    contactBean.getRowId(), contactBean.getThumbnail(),
                    contactBean.getFirstName(), contactBean.getLastName(),
                    false, ImageSize.CONTACT_ITEM);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkedItem:
                ContactBean contactBean = (ContactBean) view.getTag();
                listener.onItemClicked(contactBean);
        }
    }

    /**
     * Appends and notifies only the new last position; a bean already present by equals is
     * ignored.
     */
    public void addItem(ContactBean contactBean) {
        if (!items.contains(contactBean)) {
            items.add(contactBean);
            notifyItemInserted(items.size() - 1);
        }
    }

    @NonNull
    public ArrayList<ContactBean> getItems() {
        // Returns the live list; edits made through it are not reported to the RecyclerView.
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedContactViewHolder holder, int position) {
        ContactBean contactBean = items.get(position);
        // FIRST_LAST shows getDisplayName; any other format shows getDisplayNameAltValue.
        if (nameFormat.equals(ContactsNameFormat.FIRST_LAST)) {
            holder.nameView.setText(contactBean.getDisplayName());
        } else {
            holder.nameView.setText(contactBean.getDisplayNameAltValue());
        }
        holder.checkedItem.setTag(contactBean);
        holder.checkedItem.setOnClickListener(this);
        loadAvatar(holder.avatar, contactBean);
    }

    @NonNull
    @Override
    public SelectedContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.checked_contact_item, parent, false);
        lastViewHolder = new SelectedContactViewHolder(view);
        return lastViewHolder;
    }

    /**
     * The index is read before removal so notifyItemRemoved names the slot the bean held.
     */
    public void removeItem(ContactBean contactBean) {
        if (items.contains(contactBean)) {
            int indexOf = items.indexOf(contactBean);
            items.remove(indexOf);
            notifyItemRemoved(indexOf);
        }
    }

    @Override
    public void applyFilter(String filterString) {

    }

    /**
     * Replaces the contents with the given entries in their order, adding them to the adapter's
     * own list rather than keeping the argument list, then refreshes everything; unlike addItem,
     * duplicates in the argument are kept.
     */
    public void setItems(ArrayList<ContactBean> contactsFromPref) {
        items.clear();
        items.addAll(contactsFromPref);
        notifyDataSetChanged();
    }

    public static class SelectedContactViewHolder extends RecyclerView.ViewHolder {
        SecureTextView nameView;
        LinearLayout checkedItem;
        ImageView avatar;

        SelectedContactViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.userName);
            checkedItem = itemView.findViewById(R.id.checkedItem);
            avatar = itemView.findViewById(R.id.userAvatar);
        }
    }

    public interface SelectedContactListener {
        void onItemClicked(ContactBean contactBean);
    }
}
