package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import b.a.a.a.a.f.enums.ConversationType;
import app.contacts.model2.Conversation;
import app.events.EventBus;
import app.events.UiEventListener;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

/**
 * Full-screen picker listing the given conversations, then the message list and new message rows.
 * It observes EVENT_NEW_MESSAGE_ARRIVED from onAttach until onDetach.
 */
public class CTPickMessageDialog extends DialogFragment implements UiEventListener {

	// bundle argument keys
	private static final String ARG_CONTACT_LIST = "CONTACT_LIST_ARG";
	private static final String ARG_CURRENT_MEMBER_ID = "CURRENT_MEMBER_ID_ARG";

	// tag
	public static final String TAG = CTPickMessageDialog.class.getSimpleName();

	// view items tag
	public static final String MESSAGE_LIST_TAG = "MESSAGE_LIST_TAG";
	public static final String NEW_MESSAGE_TAG = "NEW_MESSAGE_TAG";

	// handler message for a newly arrived message
	private static final int MSG_NEW_MESSAGE = 1;

	/**
	 * These fields are reused for each row in onCreateView. Afterwards they refer only to the last
	 * conversation row.
	 */
	private View rootView;
	private LinearLayout itemsContainer;
	private View itemView;
	private View clickableArea;
	private ImageView avatarView;
	private SecureTextView initialsView;
	private SecureTextView titleView;
	private SecureTextView countView;

	private Context context;
	private ArrayList<Conversation> conversations;
	private long currentMemberId;

	/**
	 * The no-argument Handler constructor binds it to the looper of the thread that constructs the
	 * fragment.
	 */
	private EventHandler handler = new EventHandler();

	// Opens the new message screen
	private View.OnClickListener newMessageClickListener = new View.OnClickListener() {

		// The request code 200 appears both in the intent builder and in startActivityForResult.
		// Keep the two equal.
		@Override
		public void onClick(View view) {

			// Builds intent
			Intent intent = ScreenIntents.contactsSelectorByPurposeIntent(getActivity(), 200);

			// Starts the activity for a result
			startActivityForResult(intent, 200);

			// Overrides transition animation
			getActivity().overridePendingTransition(
					R.anim.screen_vertical_appear, 0);

			// Dismisses dialog
			dismiss();
		}
	};

	private View.OnClickListener messageListClickListener = new View.OnClickListener() {

		// Opens the main screen on the messages tab. The cast assumes onAttach stored an Activity.
		@Override
		public void onClick(View view) {

			// Creates an intent for main activity
			Intent intent = ScreenIntents.mainScreenIntent(context,
					MainScreenTabHolderActivity.TabPosition.CT_MESSAGES, 0L);

			// Transitions screens
			startActivity(intent);
			((Activity) context).overridePendingTransition(
					R.anim.screen_vertical_appear, 0);

			// Dismisses the dialog
			dismiss();
		}
	};

	private View.OnClickListener conversationClickListener = new View.OnClickListener() {

		// A conversation id of -1 leaves the dialog open and opens nothing.
		@Override
		public void onClick(View view) {

			// Retrieve tag
			Conversation tag = (Conversation) view.getTag();

			// Check Id of the conversation
			if (tag.getConversationId() != -1L) {

				// Opens the conversation
				AppUtils.openConversation(context,
						tag.getConversationId());

				// Dismisses the dialog
				dismiss();
			}
		}
	};

	/**
	 * Used to inflate the static items.
	 */
	private void addStaticItems(LayoutInflater inflater, LinearLayout root) {

		/**
		 * LIST OF MESSAGES VIEW =================================
		 */
		View view = inflater.inflate(R.layout.dialog_pick_static_item, null);

		/**
		 * GET COMPONENTS ====================================
		 */
		View itemClickableArea = view.findViewById(R.id.clickableArea);
		ImageView avatarImage = (ImageView) view.findViewById(R.id.itemIcon);
		SecureTextView avatarTitle = (SecureTextView) view
				.findViewById(R.id.itemName);

		/**
		 * CLICK EVENT SETTINGS ====================================
		 */
		itemClickableArea.setTag(MESSAGE_LIST_TAG);
		itemClickableArea.setOnClickListener(messageListClickListener);

		/**
		 * SET DATA TO UI COMPONENTS ====================================
		 */
		avatarImage.setImageResource(R.drawable.msg_menu_list);
		avatarTitle.setText(R.string.messageList);

		/**
		 * ADD VIEW TO UI ====================================
		 */
		root.addView(view);

		/**
		 * NEW MESSAGE VIEW =================================
		 */
		view = inflater.inflate(R.layout.dialog_pick_static_item, null);

		/**
		 * GET COMPONENTS ====================================
		 */
		itemClickableArea = view.findViewById(R.id.clickableArea);
		avatarImage = (ImageView) view.findViewById(R.id.itemIcon);
		avatarTitle = (SecureTextView) view.findViewById(R.id.itemName);

		/**
		 * CLICK EVENT SETTINGS ====================================
		 */
		itemClickableArea.setTag(NEW_MESSAGE_TAG);
		itemClickableArea.setOnClickListener(newMessageClickListener);

		/**
		 * SET DATA TO UI COMPONENTS ====================================
		 */
		avatarImage.setImageResource(R.drawable.edit_icon);
		avatarTitle.setText(R.string.newMessage);

		/**
		 * ADD VIEW TO UI ====================================
		 */
		root.addView(itemClickableArea);
	}

	/**
	 * An empty title falls back to the display name. getSubject must not return null, or
	 * equalsIgnoreCase throws.
	 */
	private String getConversationName(Conversation conversation) {

		String name = null;

		if (conversation.getSubject().equalsIgnoreCase(""))
			name = conversation.getUsername();
		else
			name = conversation.getSubject();

		return name;
	}

	public static CTPickMessageDialog newInstance(ArrayList<Conversation> contactList,
			long memberId) {

		CTPickMessageDialog cpmd = new CTPickMessageDialog();
		Bundle bundle = new Bundle();
		// The list is stored with putSerializable, so every Conversation in it must be
		// serializable.
		bundle.putSerializable(ARG_CONTACT_LIST, contactList);
		bundle.putLong(ARG_CURRENT_MEMBER_ID, memberId);
		cpmd.setArguments(bundle);

		return cpmd;
	}

	/**
	 * The stored type is used as an ordinal into ConversationType.values(). The enum order must
	 * match the stored ints, and an out-of-range value throws ArrayIndexOutOfBoundsException.
	 * Types not listed in the switch leave the image unchanged.
	 */
	private void setAvatar(ImageView avatar, Conversation conversation) {

		// Retrieve conversation type from conversation
		ConversationType conversationType = ConversationType.values()[conversation
				.getType()];

		// Checks conversation type
		switch (conversationType) {

		case Dispatch:

			// Set avatar dispatch image
			avatar.setImageResource(R.drawable.ct_dispatch_avatar);

			break;

		case Group:

			// Set avatar group image
			avatar.setImageResource(R.drawable.ct_group_avatar);

			break;

		case OneToOne:

			// Update cached information for item contact
			AvatarManager
					.getInstance()
					.showContactAvatar(avatar, conversation.getMemberId(),
							conversation.getStandardContactId(), false,
							ImageSize.CONTACT_ITEM);

			break;
		}
	}

	private void setupWindow() {

		final WindowManager.LayoutParams wlp = getDialog().getWindow()
				.getAttributes();
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.MATCH_PARENT;

		getDialog().getWindow().setAttributes(wlp);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().setGravity(Gravity.CENTER);
		getDialog().setCancelable(true);
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		Bundle bundle = getArguments();

		if (bundle != null) {

			// Retrieve list of contacts and current member Id
			conversations = (ArrayList<Conversation>) bundle
					.getSerializable(ARG_CONTACT_LIST);
			// getLong returns 0 when the key is absent.
			currentMemberId = bundle.getLong(ARG_CURRENT_MEMBER_ID);
		}

		// Registration here is paired with removal in onDetach. Moving one without the other
		// leaves this fragment registered after it is gone.
		context = activity;

		// Adds observables
		EventBus.getInstance().addListener(
				"EVENT_NEW_MESSAGE_ARRIVED", this);
	}

	@Nullable
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		setupWindow();

		rootView = inflater.inflate(R.layout.dialog_pick_layout, null);

		// Retrieve list of items
		itemsContainer = (LinearLayout) rootView.findViewById(R.id.itemsContainer);

		// Fill out list and add listeners + tags for each item
		if (conversations != null && !conversations.isEmpty()) {
			// Group types use the display name directly. Other types use the title unless it is
			// empty.
			for (Conversation conversation : conversations) {

				// Get items components
				itemView = inflater.inflate(R.layout.dialog_pick_item, null);
				clickableArea = itemView.findViewById(R.id.clickableArea);
				avatarView = (ImageView) itemView.findViewById(R.id.itemAvatar);
				initialsView = (SecureTextView) itemView.findViewById(R.id.avatarInitials);
				titleView = (SecureTextView) itemView.findViewById(R.id.itemTitle);
				countView = (SecureTextView) itemView.findViewById(R.id.countIndicator);

				// Retrieve all names at one
				String itemName = conversation.getType() != ConversationType.OneToOne.ordinal()
						? conversation.getSubject() : getConversationName(conversation);

				// Sets image
				setAvatar(avatarView, conversation);

				// Sets name
				titleView.setText(itemName);

				// Set and available message count
				if (conversation.getUnreadMessagesCount() != 0) {
					// Any non-zero unread count, negative included, is shown as text. Zero hides
					// the counter.
					countView.setText(String.valueOf(conversation.getUnreadMessagesCount()));
					countView.setVisibility(View.VISIBLE);
				}
				else
					countView.setVisibility(View.GONE);

				// ADD ITEM TO THE UI
				itemsContainer.addView(itemView);

				// ADD LISTENERS + TAGS
				clickableArea.setTag(conversation);
				// The tag is the Conversation itself. conversationClickListener casts it back.
				clickableArea.setOnClickListener(conversationClickListener);
			}
		}

		// add static items to UI
		addStaticItems(inflater, itemsContainer);

		// return view
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context = null;
	}

	@Override
	public void onDetach() {

		super.onDetach();
		context = null;

		// Remove observable
		EventBus.getInstance().removeListener("EVENT_NEW_MESSAGE_ARRIVED", this);
	}

	@Override
	public void handleUIEvent(String eventId, Object contactItem) {

		// Message initialization
		Message message = new Message();
		// arg1 0 marks an unhandled event id. Only values above 0 are dispatched.
		message.arg1 = 0;

		switch (eventId) {

		case "EVENT_NEW_MESSAGE_ARRIVED":

			message.arg1 = MSG_NEW_MESSAGE;
			message.obj = contactItem;

			break;
		}

		// handleMessage is called directly, so it runs synchronously on the thread that raised the
		// event. The only work it queues is the delayed post.
		if (message.arg1 > 0)
			handler.handleMessage(message);
	}

	public class EventHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// The Thread is only used as a Runnable. Its run() executes on this handler's looper
			// about 50 ms later, and no thread is started.
			switch (msg.arg1) {

			/**
			 * NEW MESSAGE
			 */
			case MSG_NEW_MESSAGE:

				// Post with delay
				postDelayed(
						new Thread(
								new RefreshTask(
										msg.obj)),
						50);

				break;
			}

			super.handleMessage(msg);
		}
	}

	class RefreshTask implements Runnable {

		Long memberId;

		/**
		 * A payload that is not a Long, including null, falls back to the current member id.
		 */
		public RefreshTask(Object param) {

			if (param instanceof Long) {

				memberId = (Long) param;
			} else {

				// Falls back to the current member id
				memberId = currentMemberId;
			}
		}

		@Override
		public void run() {

			// Compares with the current member id; nothing is refreshed
			if (memberId.equals(currentMemberId)) {
			}
		}
	}
}
