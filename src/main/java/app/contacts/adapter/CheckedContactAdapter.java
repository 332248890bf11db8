/*
 * Keeps an in-memory list of checked MemberInfo entries and shows each as an avatar and name row
 * in a RecyclerView. Callers grow or shrink the list with addItem, setChecked and removeItem,
 * which skip members already present or absent and send the matching notify call. Binding stores
 * the member in the row's tag so onClick can hand it to the CheckedContactListener. The name
 * format is read once in the constructor and picks display name or full name at every bind.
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

import app.member.model.MemberInfo;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class CheckedContactAdapter extends DiffListAdapter<MemberInfo, CheckedContactAdapter.CheckedContactViewHolder> implements View.OnClickListener {

    /**
     * Owned list behind every count, bind and index; it starts empty, and because membership is
     * tested with contains, duplicates are judged by MemberInfo equality.
     */
    private ArrayList<MemberInfo> items;
    private CheckedContactViewHolder lastViewHolder;
    private CheckedContactListener listener;
    /**
     * Loaded once from saved settings, so a later change of the setting is not seen by this
     * adapter instance.
     */
    private ContactsNameFormat nameFormat;

    public CheckedContactAdapter(Context context, CheckedContactListener listener) {
        this.listener = listener;
        items = new ArrayList<>();
        nameFormat = ContactsNameFormat.loadSaved(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkedItem:
                MemberInfo memberInfo = (MemberInfo) view.getTag();
                listener.onContactClicked(memberInfo);
        }
    }

    /**
     * Appends and reports only the new slot, e.g. a list of 3 becomes 4 and position 3 is
     * inserted; a member already present causes no change and no notification.
     */
    public void addItem(MemberInfo memberInfo) {
        if(!items.contains(memberInfo)) {
            items.add(memberInfo);
            notifyItemInserted(items.size() - 1);
        }
    }

    /**
     * Adds the batch when addMode is true and removes it when false, skipping members already
     * present or absent, then refreshes the whole list because removal positions are not tracked.
     */
    public void setChecked(ArrayList<MemberInfo> members, boolean addMode) {
        if(addMode){
            for (MemberInfo member : members){
                if(!items.contains(member)){
                    items.add(member);
                }
            }
        }
        else{
            for (MemberInfo member : members){
                if(items.contains(member)){
                    items.remove(member);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it are not reported to the RecyclerView.
     */
    public ArrayList<MemberInfo> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull CheckedContactViewHolder holder, int position) {
        MemberInfo memberInfo = items.get(position);
        AvatarManager.getInstance().showContactRecordAvatar(holder.avatar, memberInfo, false, ImageSize.CONTACT_ITEM);
        // FIRST_LAST shows the display name; any other format shows the full name.
        if (nameFormat.equals(ContactsNameFormat.FIRST_LAST)) {
            holder.nameView.setText(memberInfo.getDisplayName());
        } else {
            holder.nameView.setText(memberInfo.getFullName());
        }
        // The tag carries the bound member to onClick, which casts it back.
        holder.checkedItem.setTag(memberInfo);
        holder.checkedItem.setOnClickListener(this);
    }

    @NonNull
    @Override
    public CheckedContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.checked_contact_item, parent, false);
        lastViewHolder = new CheckedContactViewHolder(view);
        return lastViewHolder;
    }

    /**
     * The index is taken before removal so the notification names the slot the member held; an
     * absent member leaves the list untouched.
     */
    public void removeItem(MemberInfo memberInfo) {
        if (items.contains(memberInfo)) {
            int indexOf = items.indexOf(memberInfo);
            items.remove(indexOf);
            notifyItemRemoved(indexOf);
        }
    }

    @Override
    public void applyFilter(String filterString) {
    }

    public static class CheckedContactViewHolder extends RecyclerView.ViewHolder {
        SecureTextView nameView;
        LinearLayout checkedItem;
        ImageView avatar;

        CheckedContactViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.userName);
            checkedItem = itemView.findViewById(R.id.checkedItem);
            avatar = itemView.findViewById(R.id.userAvatar);
        }
    }

    public interface CheckedContactListener {
        void onContactClicked(MemberInfo memberInfo);
    }
}
