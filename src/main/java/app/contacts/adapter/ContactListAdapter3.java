/*
 * Backs a RecyclerView list of members that can be checked for selection, with an optional loading
 * row at the end for lazy paging. A null entry in items stands for that loading row:
 * getItemViewType maps it to type 1, onCreateViewHolder inflates a progress bar for it, and
 * onBindViewHolder binds only contact rows. Selection lives on each MemberInfo through setActive,
 * so onClick, appendItems, setAllChecked and deselect all write that flag and bindContact reads it
 * back. Taps are reported to the SelectionListener given at construction.
 */
package app.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.member.model.MemberInfo;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class ContactListAdapter3 extends BaseContactAdapter<MemberInfo, ViewHolder> implements OnClickListener {

	private final int viewTypeContact = 0;
	private final int viewTypeProgress = 1;
	private ArrayList<MemberInfo> items;
	private SelectionListener selectionListener;
	private ContactsNameFormat nameFormat;
	private ViewHolder currentHolder;
	/**
	 * Lower-cased query passed to highlightMatch; it stays null until applyFilter receives a
	 * non-null text, and a later null argument keeps the previous filter.
	 */
	private String filterText;

	public ContactListAdapter3(Context context, ArrayList<MemberInfo> contactList, SelectionListener listener) {
		// The list is copied so later appends and clears do not touch the caller's list; the name
		// format is read once here, so a changed setting needs a new adapter.
		selectionListener = listener;
		items = new ArrayList<>();
		items.addAll(contactList);
		nameFormat = ContactsNameFormat.loadSaved(context);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Null entries are the loading placeholder; 1 and 0 match viewTypeProgress and
		// viewTypeContact.
		return items.get(position) == null ? 1 : 0;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		MemberInfo memberInfo = items.get(position);
		// Progress rows have nothing to bind, so only contact holders go further.
		if (holder instanceof ContactViewHolder) {
			bindContact(holder, memberInfo);
		}
	}

	private void bindContact(ViewHolder holder, MemberInfo memberInfo) {
		ContactViewHolder ch = (ContactViewHolder) holder;
		// set active(true) if Member was selected
		if (memberInfo.isActive()) {
			ch.checkBox.setChecked(true);
		} else {
			ch.checkBox.setChecked(false);
		}
		// The tag carries the member so the shared onClick can tell which row was tapped without a
		// position lookup; recycled views are re-tagged on every bind.
		ch.checkBox.setTag(memberInfo);
		ch.checkBox.setOnClickListener(this);
		ch.contactContainer.setTag(memberInfo);
		ch.contactContainer.setOnClickListener(this);
		CommonUtils.setIconResource(ch.onlineIcon, memberInfo.getPresenceStatus());
		AvatarManager.getInstance().showContactRecordAvatar(ch.avatar, memberInfo, false, ImageSize.CONTACT_ITEM);
		// FIRST_LAST shows the display name and any other format the full name, both with the
		// filter match highlighted.
		if (nameFormat.equals(ContactsNameFormat.FIRST_LAST)) {
			ch.nameText.setText(TextFormatUtils.highlightMatch(filterText, memberInfo.getDisplayName()));
		} else {
			ch.nameText.setText(TextFormatUtils.highlightMatch(filterText, memberInfo.getFullName()));
		}
	}

	public void deselect(MemberInfo member) {
		// The flag is cleared on the passed object whether or not it is listed; only a listed row
		// is redrawn.
		member.setActive(false);
		if (items.contains(member)) {
			notifyItemChanged(items.indexOf(member));
		}
	}

	public void refreshItem(long memberId) {
		// A probe holding only the id is used for indexOf, so a row is found only if MemberInfo
		// equality is decided by member id; -1 means the member is not loaded and nothing is
		// redrawn.
		MemberInfo memberInfo = new MemberInfo();
		memberInfo.setMemberId(memberId);
		final int index = items.indexOf(memberInfo);
		if (index != -1) notifyItemChanged(index);
	}

	/**
	 * Interface to notify about selection changes of the listed members
	 */
	public interface SelectionListener {
		void onItemSelected(MemberInfo member);

		void onItemDeselected(MemberInfo member);
	}

	@Override
	public void onClick(View view) {
		// A checkbox tap has already toggled the box, so its state is read as is; a row tap must
		// toggle the box itself before reading it.
		switch (view.getId()) {
			case R.id.checkBox:
				if (view.getTag() instanceof MemberInfo) {
					MemberInfo member = (MemberInfo) view.getTag();
					CheckBox checkButtonView = (CheckBox) view;
					member.setActive(checkButtonView.isChecked());
					if (checkButtonView.isChecked()) {
						selectionListener.onItemSelected(member);
					} else {
						selectionListener.onItemDeselected(member);
					}
				}
				break;
			case R.id.contactContainer:
				if (view.getTag() instanceof MemberInfo) {
					MemberInfo member = (MemberInfo) view.getTag();
					// Relies on the row's first child being a FrameLayout whose first child is the
					// CheckBox, as laid out in contact_item.
					FrameLayout buttonContainer = (FrameLayout) (((ViewGroup) view).getChildAt(0));
					CheckBox checkButtonView = (CheckBox) (buttonContainer.getChildAt(0));
					checkButtonView.setChecked(!(checkButtonView.isChecked()));
					member.setActive(checkButtonView.isChecked());
					if (checkButtonView.isChecked()) {
						selectionListener.onItemSelected(member);
					} else {
						selectionListener.onItemDeselected(member);
					}
				}
				break;
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		Context context = viewGroup.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View v;
		if (viewType == viewTypeContact) {
			v = inflater.inflate(R.layout.contact_item, viewGroup, false);
			currentHolder = new ContactViewHolder(v);
		} else if (viewType == viewTypeProgress) {
			v = inflater.inflate(R.layout.progress_bar, viewGroup, false);
			currentHolder = new ProgressViewHolder(v);
		}
		return currentHolder;
	}

	@Override
	public void applyFilter(String filterText) {
		// Only stores the query; rows show the new highlight when they are next bound.
		if (filterText != null) {
			this.filterText = filterText.toLowerCase();
		}
	}

	/**
	 * This method appends the new items to the list and sets the proper selection to the loaded items.
	 * This is done to have items selected even if they're loaded lazily.
	 *
	 * @param newItems      the newly loaded items to add to the adapter list.
	 * @param selectedItems the selected items.
	 */
	public void appendItems(ArrayList<MemberInfo> newItems, ArrayList<MemberInfo> selectedItems) {
		// Members found in selectedItems (by equals) are flagged before insertion, so their first
		// bind already shows them checked. With 20 rows and 10 new ones, the range notified starts
		// at 20 with count 10.
		if (!newItems.isEmpty()) {
			for (MemberInfo member : newItems) {
				if (selectedItems.contains(member)) {
					member.setActive(true);
				}
			}
			int currentSize = items.size();
			items.addAll(newItems);
			notifyItemRangeInserted(currentSize, newItems.size());
		}
	}

	public void setAllChecked(boolean checked) {
		for (MemberInfo storedMember : items) {
			// The null loading placeholder is skipped; every row is then redrawn.
			if (storedMember != null) {
				storedMember.setActive(checked);
			}
		}
		notifyDataSetChanged();
	}

	public ArrayList<MemberInfo> getItems() {
		// Returns the live list, so edits made through it skip the adapter notifications.
		return items;
	}

	/**
	 * View holder item specific for contacts
	 */
	public static class ContactViewHolder extends ViewHolder {
		// Resides in contact_item.xml
		View contactContainer;
		FrameLayout checkButtonContainer;
		ImageView avatar;
		ImageView onlineIcon;
		SecureTextView nameText;
		CheckBox checkBox;

		ContactViewHolder(View itemView) {
			super(itemView);
			contactContainer = itemView.findViewById(R.id.contactContainer);
			checkButtonContainer = (FrameLayout) itemView.findViewById(R.id.buttonCheck);
			avatar = (ImageView) itemView.findViewById(R.id.userAvatar);
			onlineIcon = (ImageView) itemView.findViewById(R.id.iconOnline);
			nameText = (SecureTextView) itemView.findViewById(R.id.userName);
			checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
		}
	}

	public static class ProgressViewHolder extends ViewHolder {
		ProgressBar progressBar;

		ProgressViewHolder(View itemView) {
			super(itemView);
			progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
		}
	}

	public void removeLoadingItem() {
		// Expects the placeholder at the end: with 31 entries index 30 is checked, a non-null last
		// entry leaves the list as is, and an empty list makes items.get(-1) throw
		// IndexOutOfBoundsException.
		int loadingItemPosition = items.size() - 1;
		if (items.get(loadingItemPosition) == null) {
			items.remove(loadingItemPosition);
			notifyItemRemoved(loadingItemPosition);
		}
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public void addLoadingItem() {
		// Appending null to a list of 30 makes 31 entries and notifies an insert at index 30.
		items.add(null);
		notifyItemInserted(items.size() - 1);
	}
}
