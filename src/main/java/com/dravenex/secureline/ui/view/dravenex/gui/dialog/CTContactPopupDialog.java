/*
 * Shows a contact's quick-action popup as a full-screen, transparent dialog with delete, call,
 * message and, for standard contacts, update rows. newInstance stores the secure member id, the
 * standard contact id and the current member id in the arguments, and onAttach reads them back.
 * Each row is tagged with its ContactOption ordinal, and onClick maps that tag back to the option.
 * Most actions are sent as named events on the EventBus instead of to a listener; update opens the
 * add-standard-contact dialog. Every click dismisses the popup.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.common.util.NetworkUtil;
import app.contacts.model2.ContactBean;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.ContactRecord;
import app.data.manager.ContactManager;
import app.events.EventBus;

import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.R;

import java.util.HashMap;

public class CTContactPopupDialog extends DialogFragment implements View.OnClickListener, CTLocalContactsDialog.ContactDialogActions {

	public static final String TAG = CTContactPopupDialog.class.getSimpleName();
	private Context context;
	private static final String CONTACT_MEMBER_ID_KEY = "CONTACT_MEMBER_ID_LONG_EXTRA";
	private static final String STANDARD_CONTACT_ID_KEY = "STANDARD_CONTACT_ID_LONG_EXTRA";
	private static final String CURRENT_MEMBER_ID_KEY = "CURRENT_MEMBER_ID_LONG_EXTRA";
	/**
	 * Sentinel for an absent id. If the arguments bundle itself is missing, the id fields keep
	 * Java's default of 0, not this value.
	 */
	private static final long NO_ID = -1;

	private long contactMemberId;
	private long standardContactId;
	private long currentMemberId;

	public static CTContactPopupDialog newInstance(long contactMemberId, long standardContactId, long currentMemberId) {
		CTContactPopupDialog ctContactPopupDialog = new CTContactPopupDialog();
		Bundle bundle = new Bundle();
		bundle.putLong(CONTACT_MEMBER_ID_KEY, contactMemberId);
		bundle.putLong(STANDARD_CONTACT_ID_KEY, standardContactId);
		bundle.putLong(CURRENT_MEMBER_ID_KEY, currentMemberId);
		ctContactPopupDialog.setArguments(bundle);
		return ctContactPopupDialog;
	}

	private void configureWindow() {
		WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes(lp);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().setGravity(Gravity.CENTER);
		getDialog().setCancelable(true);
	}

	public void openAddContact(ContactBean contact, int type) {
		CTAddStandardContactDialog ctAddStandardContactDialog = CTAddStandardContactDialog.newInstanceForStandardContact(contact);
		CommonUtils.showDialogSafely(getContext(), CTAddStandardContactDialog.TAG, ctAddStandardContactDialog);
	}

	private void addOption(LayoutInflater inflater, LinearLayout linearLayout, ContactOption contactOption) {
		View progressItem = inflater.inflate(R.layout.dialog_pick_static_item, null);

		View clickableArea = progressItem.findViewById(R.id.clickableArea);
		SecureTextView itemName = (SecureTextView) progressItem.findViewById(R.id.itemName);
		ImageView itemIcon = (ImageView) progressItem.findViewById(R.id.itemIcon);
		// The tag is the enum ordinal, and onClick indexes ContactOption.values() with it, so
		// reordering the constants changes which action a row runs.
		clickableArea.setTag(contactOption.ordinal());
		clickableArea.setOnClickListener(this);
		itemName.setText(contactOption.loadTitle(itemName.getContext()));
		itemIcon.setImageDrawable(contactOption.loadIcon(itemName.getContext()));
		linearLayout.addView(clickableArea);

		// The call row is always added first and then disabled when calling isn't possible, by
		// greying its text and removing its listener. Tapping it then does nothing and does not
		// dismiss the popup.
		if (contactOption.equals(ContactOption.CALL) && !VoiceFacade.getInstance().isCallable(currentMemberId)) {
			itemName.setTextColor(ContextCompat.getColor(context, R.color.textInactiveColor));
			clickableArea.setOnClickListener(null);
		}
	}

	/**
	 * The indices 0 to 3 follow the declaration order DELETE, CALL, MESSAGE, UPDATE_CONTACT.
	 * Update is only offered when a standard contact id was passed.
	 */
	private void addOptions(LayoutInflater inflater, LinearLayout linearLayout) {
		addOption(inflater, linearLayout, ContactOption.values()[0]); // DELETE
		addOption(inflater, linearLayout, ContactOption.values()[1]); // CALL
		addOption(inflater, linearLayout, ContactOption.values()[2]); // MESSAGE
		if (standardContactId != NO_ID) {
			addOption(inflater, linearLayout, ContactOption.values()[3]); // UPDATE_CONTACT
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle args = getArguments();
		if (args != null) {
			contactMemberId = args.getLong(CONTACT_MEMBER_ID_KEY, NO_ID);
			standardContactId = args.getLong(STANDARD_CONTACT_ID_KEY, NO_ID);
			// This read has no explicit default, so a missing current member id becomes 0.
			currentMemberId = args.getLong(CURRENT_MEMBER_ID_KEY);
		}

		this.context = activity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		configureWindow();

		View view = inflater.inflate(R.layout.dialog_pick_layout, null);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.itemsContainer);
		addOptions(inflater, linearLayout);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Clicks without an Integer tag skip every action but still dismiss the popup below.
		if (v.getTag() != null && (v.getTag() instanceof Integer)) {
			// At least one id must be set. For every action that uses both ids, the secure member
			// id wins over the standard contact id.
			if (contactMemberId != NO_ID || standardContactId != NO_ID) {
				int optPos = (Integer) v.getTag();
				HashMap<String, Long> map = new HashMap<>();

				ContactOption option = ContactOption.values()[optPos];
				switch (option) {
					case CALL:
						if (contactMemberId != NO_ID) {
							EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_SECURE_ITEM_POPUP_CALL", contactMemberId);
						} else {
							EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_STANDARD_ITEM_POPUP_CALL", standardContactId);
						}
						break;
					case DELETE:
						// Delete and message need a network connection; without one, the popup
						// shows the unavailable notice instead of sending an event.
						if (NetworkUtil.isNetworkAvailable(context)) {
							if (contactMemberId != NO_ID) {
								EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_ITEM_POPUP_DELETE", contactMemberId);
							} else {
								EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_STANDARD_ITEM_POPUP_DELETE", standardContactId);
							}
						} else {
							NetworkUtil.showNetworkUnavailable(context);
						}
						break;
					case MESSAGE:
						if (NetworkUtil.isNetworkAvailable(context)) {
							if (contactMemberId != NO_ID) {
								map.put("MemberId", contactMemberId);
								// The message event carries a map whose ContactType value is the
								// visibility ordinal as a long. For example, a secure contact
								// sends its member id together with the Secure ordinal.
								map.put("ContactType", (long) ContactInfo.Visibility.Secure.ordinal());
								EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_ITEM_POPUP_MESSAGE", map);
							} else {
								map.put("MemberId", standardContactId);
								map.put("ContactType", (long) ContactInfo.Visibility.Standard.ordinal());
								EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_ITEM_POPUP_MESSAGE", map);
							}
						} else {
							NetworkUtil.showNetworkUnavailable(context);
						}
						break;
					case UPDATE_CONTACT:
						// Update looks up the contact only by its standard id. The value 3 passed
						// as the type is not used by openAddContact.
						ContactBean contact = ContactManager.getInstance().getContactByStandardId(standardContactId);
						openAddContact(contact, 3);
						break;
					default:
						break;
				}
			}
		}
		// The popup closes after every click that reaches this method, whether or not an action
		// ran.
		dismiss();
	}

	@Override public void onDestroy() {
		super.onDestroy();
		context = null;
	}

	@Override public void onDetach() {
		super.onDetach();
		context = null;
	}

	/**
	 * The four contact-dialog callbacks have empty bodies, so any such events sent to this popup
	 * are ignored.
	 */
	@Override
	public void onCallContact(ContactRecord record) {

	}

	@Override
	public void onItemSelected(ContactRecord record) {

	}

	@Override
	public void onAddContact(ContactRecord record, boolean setFavorite) {

	}

	@Override
	public void onMessageContact(ContactRecord record) {

	}

	/**
	 * Each option pairs a drawable with a title string, and both are resolved from the row's
	 * context when the row is built.
	 */
	private enum ContactOption {
		DELETE (R.drawable.ct_cancel, R.string.delete),
		CALL (R.drawable.call_gray_icon, R.string.call),
		MESSAGE (R.drawable.ct_im_icon, R.string.message),
		UPDATE_CONTACT (R.drawable.round_icon_contact, R.string.updateContact);

		private final int titleRes;
		@DrawableRes
		private final int iconRes;

		/**
		 * The constructor takes the icon first and then the title, which is the reverse of how the
		 * fields are declared; the constants pass their arguments in that same icon-then-title
		 * order.
		 */
		ContactOption(@DrawableRes int iconRes, int titleRes) {
			this.titleRes = titleRes;
			this.iconRes = iconRes;
		}

		private Drawable loadIcon(Context context) {
			return ContextCompat.getDrawable(context, iconRes);
		}

		private String loadTitle(Context context) {
			return context.getString(titleRes);
		}
	}
}
