/*
 * Builds the long-press action menu for one conversation as a full-screen, transparent, untitled
 * dialog. newInstance puts the conversation and the current member id into the fragment arguments,
 * and onAttach reads them back and keeps the host activity. onCreateView then adds one row per
 * action that applies, based on the conversation type, the member's role and the conversation
 * state. Each row is tagged with a LongPressAction that holds the conversation and one of the
 * action keys below. A tap is forwarded to the activity, closes the dialog, and then hands the
 * action to the listener.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import b.a.a.a.a.f.enums.ConversationType;
import b.a.a.a.a.f.enums.GroupState;
import app.common.util.AppPreferences;
import app.contacts.model2.ContactBean;
import app.contacts.model2.Conversation;
import app.contacts.model2.ConversationParticipant;
import app.contacts.model3.ContactInfo;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;

import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

import java.util.List;

public class CTChatListLongPressDialog extends DialogFragment {

	public static final String TAG = CTChatListLongPressDialog.class.getSimpleName();

	public static final String VIEW_PROFILE = "view_profile";
	public static final String VOICE_CALL = "voice_call";
	public static final String VIDEO_CALL = "video_call";
	public static final String REMOVE_CONVERSATION = "remove_conversation";
	public static final String LEAVE_CONVERSATION = "leave_conversation";
	public static final String LEAVE_GROUP = "leave_group";
	public static final String CLOSE_CONVERSATION = "close_conversation";
	public static final String OPEN_CONVERSATION = "open_conversation";
	public static final String ADD_CONTACT = "add_contact";

	public static final String CONVERSATION_ARGS = "conversation_args";
	public static final String CURRENT_MEMBER_ID = "current_member_id";

	/**
	 * The listener lives only in a field, not in the arguments. If the framework recreates the
	 * fragment through the public no-arg constructor, callback stays null and taps still reach the
	 * activity but not the listener.
	 */
	@Deprecated
	private CTChatListLongPressDialog(LongPressListener callback) {
		super();
		this.callback = callback;
	}

	private Conversation conversation;
	private long currentMemberId;
	private Context context;
	private LongPressListener callback;

	//constructor
	public CTChatListLongPressDialog() {
	}

	/**
	 * The conversation is stored as a Serializable, so Conversation must be serializable. A member
	 * id of 0 is what onAttach falls back to when the key is missing.
	 */
	public static CTChatListLongPressDialog newInstance(LongPressListener callback, Conversation conversation, long currentMemberId) {
		CTChatListLongPressDialog ctLongPressDialog = new CTChatListLongPressDialog(callback);
		Bundle bundle = new Bundle();
		bundle.putSerializable(CONVERSATION_ARGS, conversation);
		bundle.putLong(CURRENT_MEMBER_ID, currentMemberId);
		ctLongPressDialog.setArguments(bundle);
		return ctLongPressDialog;
	}

	/**
	 * The host activity must implement View.OnClickListener, because it receives every tap before
	 * the dialog is dismissed. The listener is told only when the tapped view is a clickableArea
	 * row carrying a LongPressAction tag, and only while the listener is still set.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override public void onClick(View view) {
			((View.OnClickListener) context).onClick(view);
			dismiss();
			if (view.getId() == R.id.clickableArea && view.getTag() instanceof LongPressAction) {
				if (callback != null) {
					callback.onItemLongPressed((LongPressAction) view.getTag());
				}
			}
		}
	};

	/**
	 * The dialog is sized MATCH_PARENT both ways with a transparent background, so the centered
	 * item layout sets how it looks. Tapping outside or pressing back cancels it.
	 */
	private void configureWindow() {
		WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes(lp);
		// requestFeature only works before the window's content is set, which is why onCreateView
		// calls this method first.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().setGravity(Gravity.CENTER);
		getDialog().setCancelable(true);
	}

	public interface LongPressListener {
		void onItemLongPressed(LongPressAction pressAction);
	}

	/**
	 * conversation must come out non-null here, because onCreateView dereferences it without
	 * checking.
	 */
	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle args = getArguments();

		if (args != null) {
			conversation = (Conversation) args.getSerializable(CONVERSATION_ARGS);
			currentMemberId = args.getLong(CURRENT_MEMBER_ID, 0);

		}

		this.context = activity;
	}

	/**
	 * Rows appear in a fixed order: view profile, then the one-to-one rows (call, add contact),
	 * then the group or dispatch rows (leave, close or open), then remove. Every row is inflated
	 * from the same static item layout.
	 */
	@Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		configureWindow();

		View view = inflater.inflate(R.layout.dialog_pick_layout, null);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.itemsContainer);

		View fixedView = inflater.inflate(R.layout.dialog_pick_static_item, null);
		View clickableArea = fixedView.findViewById(R.id.clickableArea);
		ImageView itemIcon = (ImageView) fixedView.findViewById(R.id.itemIcon);
		SecureTextView itemName = (SecureTextView) fixedView.findViewById(R.id.itemName);

		clickableArea.setTag(new LongPressAction(conversation, VIEW_PROFILE));
		clickableArea.setOnClickListener(clickListener);
		// The icon is chosen by type ordinal: OneToOne gets the user avatar, Group gets the group
		// avatar, and every other type falls through to the dispatch avatar.
		itemIcon.setImageResource(
				conversation.getType() == ConversationType.OneToOne.ordinal() ? R.drawable.user_default_avatar : conversation.getType() == ConversationType.Group.ordinal() ? R.drawable.ct_group_avatar : R.drawable.ct_dispatch_avatar );
		itemName.setText(R.string.viewContactProfile);
		linearLayout.addView(clickableArea);

		if (conversation.getType() == ConversationType.OneToOne.ordinal()) {

			fixedView = inflater.inflate(R.layout.dialog_pick_static_item, null);
			clickableArea = fixedView.findViewById(R.id.clickableArea);
			itemIcon = (ImageView) fixedView.findViewById(R.id.itemIcon);
			itemName = (SecureTextView) fixedView.findViewById(R.id.itemName);

			clickableArea.setTag(new LongPressAction(conversation, VOICE_CALL));
			clickableArea.setOnClickListener(clickListener);
			itemIcon.setImageResource(R.drawable.profile_call_btn);
			// Voice call is still listed when isCallable is false, but it is greyed out and has
			// no listener. Tapping it neither dismisses the dialog nor notifies anyone.
			if (!VoiceFacade.getInstance().isCallable(currentMemberId)) {
				itemName.setTextColor(ContextCompat.getColor(context, R.color.textInactiveColor));
				clickableArea.setOnClickListener(null);
			}
			itemName.setText(R.string.voiceCall);
			linearLayout.addView(clickableArea);

			// Deciding if the add new contact option should be displayed:
			// shown when the other participant has no visible contact record
			long sContactId = 0;
			int type = 0;
			long conversationId = conversation.getConversationId();
			List<ConversationParticipant> conversationParticipants = ConversationManager.getInstance().getParticipants(conversationId);
			// The last participant that matches decides the result. A secure participant counts
			// only when its member id differs from the cached preference value; a participant of
			// any other visibility always overwrites the result with its standard contact id.
			for (ConversationParticipant participant : conversationParticipants) {
				if (participant.getType() == ContactInfo.Visibility.Secure.ordinal()) {
					if (participant.getMemberId() != AppPreferences.getCachedTimestamp(getContext())) {
						sContactId = participant.getMemberId();
						type = participant.getType();
					}
				} else {
					sContactId = participant.getStandardContactId();
					type = participant.getType();
				}
			}
			// If no participant matched, the lookup runs with id 0 and type 0. The add-contact row
			// appears whenever the lookup finds no record or finds one that is hidden or deleted.
			ContactBean bean = ContactManager.getInstance().getContactByIdAndType(sContactId, type);
			if (bean == null || bean.isHidden() || bean.isDeleted()) {
				fixedView = inflater.inflate(R.layout.dialog_pick_static_item, null);
				clickableArea = fixedView.findViewById(R.id.clickableArea);
				itemIcon = (ImageView) fixedView.findViewById(R.id.itemIcon);
				itemName = (SecureTextView) fixedView.findViewById(R.id.itemName);

				clickableArea.setTag(new LongPressAction(conversation, ADD_CONTACT));
				clickableArea.setOnClickListener(clickListener);
				itemIcon.setImageResource(R.drawable.add_contacts);
				itemName.setText(R.string.addContact);

				linearLayout.addView(clickableArea);
			}
		}

		// Leave / open / close options for group and dispatch conversations
		if (conversation.getType() == ConversationType.Group.ordinal() || conversation.getType() == ConversationType.Dispatch.ordinal()) {
			int convType = conversation.getType();
			boolean isGroup = convType == ConversationType.Group.ordinal();

			ContactBean contactBean = ConversationManager.getInstance().getConversation(conversation.getConversationId(), false);
			// A null result from the admin query counts as false, so the close/open row then
			// depends only on the member-id match.
			Boolean hideGroup = ConversationManager.getInstance().isMemberGroupConversationAdmin(conversation.getConversationId(), currentMemberId);
			boolean isGroupHidden = hideGroup == null ? false : hideGroup;
			boolean hasMemberLeftFlag = ConversationManager.getInstance().hasLeftConversation(conversation.getConversationId(), currentMemberId);

			// Leave is offered only to members whose id differs from the one on the conversation's
			// bean. They must not have left already, and the conversation must not be deleted or
			// in the Closed state.
			if (contactBean!= null && contactBean.getMemberId() != currentMemberId && !hasMemberLeftFlag && !conversation.isDeleted() && GroupState.Closed.ordinal() != conversation.getStatus()) {
				fixedView = inflater.inflate(R.layout.dialog_pick_static_item, null);
				clickableArea = fixedView.findViewById(R.id.clickableArea);
				itemIcon = (ImageView) fixedView.findViewById(R.id.itemIcon);
				itemName = (SecureTextView) fixedView.findViewById(R.id.itemName);
				clickableArea.setTag(new LongPressAction(conversation, LEAVE_CONVERSATION));
				clickableArea.setOnClickListener(clickListener);
				itemIcon.setImageResource(R.drawable.leave_conv);
				itemName.setText(R.string.leaveConversations);

				linearLayout.addView(clickableArea);
			}

			// Close/open is offered when the bean's member id equals the current member or the
			// admin flag is true. Unlike leave, it is also shown for a Closed conversation, so
			// that it can be reopened.
			if (contactBean != null && (contactBean.getMemberId() == currentMemberId || isGroupHidden) && !hasMemberLeftFlag  && !conversation.isDeleted()) {
				fixedView = inflater.inflate(R.layout.dialog_pick_static_item, null);
				clickableArea = fixedView.findViewById(R.id.clickableArea);
				itemIcon = (ImageView) fixedView.findViewById(R.id.itemIcon);
				itemName = (SecureTextView) fixedView.findViewById(R.id.itemName);

				clickableArea.setOnClickListener(clickListener);
				itemIcon.setImageResource(R.drawable.edit_icon);

				// Only the Open state gives the close action; any other status gives the open
				// action.
				if (conversation.getStatus() == GroupState.Open.ordinal()) {
					itemName.setText(R.string.closeConversation);
					clickableArea.setTag(new LongPressAction(conversation, CLOSE_CONVERSATION));
				} else {
					itemName.setText(R.string.openConversation);
					clickableArea.setTag(new LongPressAction(conversation, OPEN_CONVERSATION));
				}
				linearLayout.addView(clickableArea);
			}
		}

		// remove conversation option
		if (conversation.acceptsOwner(currentMemberId)) {
			fixedView = inflater.inflate(R.layout.dialog_pick_static_item, null);
			clickableArea = fixedView.findViewById(R.id.clickableArea);
			itemIcon = (ImageView) fixedView.findViewById(R.id.itemIcon);
			itemName = (SecureTextView) fixedView.findViewById(R.id.itemName);

			clickableArea.setTag(new LongPressAction(conversation, REMOVE_CONVERSATION));
			clickableArea.setOnClickListener(clickListener);
			itemIcon.setImageResource(R.drawable.ct_cancel);
			itemName.setText(R.string.removeConversation);
			linearLayout.addView(clickableArea);
		}
		return view;
	}

	/**
	 * The activity reference and the listener are both dropped here and in onDetach, so a late tap
	 * after teardown reaches no listener.
	 */
	@Override public void onDestroy() {
		super.onDestroy();
		context = null;
		callback = null;
	}

	@Override public void onDetach() {
		super.onDetach();
		context = null;
		callback = null;
	}
}
