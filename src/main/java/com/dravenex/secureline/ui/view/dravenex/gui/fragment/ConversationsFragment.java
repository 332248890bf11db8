/*
 * Shows the signed-in member's conversation list in a RecyclerView and keeps it current by
 * reacting to event-bus notifications. handleUIEvent maps each action name to a MSG_ code and
 * hands it to MessageHandler. The handler posts a small Runnable for that code 50 ms later on its
 * looper, where the runnable reloads the list, updates one row, changes selection mode or shows a
 * toast. Database lookups run on TaskExecutor, and their results come back through the same
 * handler before they touch the adapter. Listeners are added in onAttachContext, onStart, onResume
 * and registerLeaveListeners and removed in onStop and onDetach, and the runnables share userId,
 * adapter, needsReload and isResumed.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat.request.LeaveConversationRequest;
import b.a.a.a.a.f.enums.ConversationType;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.tests.vcard.TaskExecutor;
import app.contacts.model2.Conversation;
import app.log.Logger;
import app.data.manager.ConversationManager;
import app.data.manager.ResultCallback;
import app.member.model.ExportResponse;
import app.member.model.UserProfile;
import app.contacts.model.ResultWrapper;
import app.messages.response.ReceiptResponse;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.MbnInfo3;
import app.contacts.adapter.ChatListAdapter2;
import app.events.ConversationDeletingManager;
import app.events.EventBus;
import app.events.UiEventListener;
import app.chat.member.event.MemberEvent;
import app.messaging.tasks.SyncManager;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.events.ConversationCallback;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTFABSubMenu;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.BaseRemoveAlertDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTAddStandardContactDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTChatListLongPressDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.LongPressAction;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.LinearLayoutManagerSafe;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Purpose: Fragment class for my Conversations Screen
 * Description: Contains list of conversations with currently logged in user
 */

public class ConversationsFragment extends FabProgressFragment
		implements View.OnClickListener, ChatListAdapter2.Listener, ConversationCallback,
		UiEventListener, CTChatListLongPressDialog.LongPressListener {

	/**
	 * Codes written into Message.arg1 by handleUIEvent and read by MessageHandler. arg1 stays 0
	 * for an unrecognised action, and only positive codes are dispatched, so any new code must be
	 * above zero and distinct from the others.
	 */
	private static final int MSG_RELOAD_CONVERSATIONS = 1;
	private static final int MSG_CONVERSATION_REFRESHED = 2;
	private static final int MSG_MESSAGE_LIST_REFRESHED = 3;
	private static final int MSG_SEARCH_QUERY_CHANGED = 4;
	private static final int MSG_EDIT_MODE_STARTED = 5;
	private static final int MSG_EDIT_MODE_CLOSED = 6;
	private static final int MSG_PICK_ALL = 7;
	private static final int MSG_DELETE_REQUESTED = 8;
	private static final int MSG_DELETE_APPROVED = 9;
	private static final int MSG_CONVERSATION_DETAILS_UPDATED = 10;
	private static final int MSG_CONTACT_PROFILE_RECEIVED = 11;
	private static final int MSG_STANDARD_PROFILE_RECEIVED = 12;
	private static final int MSG_NEW_MESSAGE = 13;
	private static final int MSG_NAME_FORMAT_UPDATED = 14;
	private static final int MSG_STANDARD_PROFILE_UPDATED = 15;
	private static final int MSG_CONVERSATION_STATUS_UPDATED = 16;
	private static final int MSG_LEAVE_APPROVED = 17;
	private static final int MSG_LEAVE_CONVERSATION = 18;
	private static final int MSG_LEAVE_FAILED = 19;
	private static final int MSG_AVATAR_UPDATED = 20;
	private static final int MSG_ADD_STANDARD_CONTACT = 21;
	private static final int MSG_STANDARD_CONTACT_EXISTS = 22;
	private static final int MSG_PULL_DOWN_SYNC_COMPLETED = 23;
	private static final int MSG_NEW_STANDARD_PROFILE_FOR_CONVERSATION = 24;
	private static final int MSG_MESSAGE_DELETED = 25;
	private static final int MSG_PARTICIPANTS_UPDATED = 26;

	/**
	 * Bundle key under which newInstance stores its single string argument.
	 */
	public static final String EXTRA_MESSAGE_KEY = "EXTRA_MESSAGE";
	public static final String TAG = ConversationsFragment.class.getSimpleName();

	private View rootView;
	/**
	 * Created with Handler's no-argument constructor, so it is bound to the looper of the thread
	 * that constructs the fragment. Background lookups post their adapter updates through it.
	 */
	private MessageHandler messageHandler = new MessageHandler();
	private ChatListAdapter2 adapter;
	private RecyclerView conversationList;
	private SecureTextView conversationCountView;
	private FrameLayout filterButton;
	/**
	 * False right after setupConversationList starts a load. onResume reloads only when it is true
	 * and then sets it true, so the first resume after setup skips a second load and later resumes
	 * reload. The refresh runnables also set it when an event arrives while paused.
	 */
	private boolean needsReload;
	/**
	 * Read from AppPreferences.getCachedTimestamp in setupConversationList and
	 * LeaveApprovedRunnable. It is passed to the ConversationManager lookups and compared against
	 * event payloads to skip events that belong to another member.
	 */
	private long userId;
	/**
	 * Set true in onAttachContext and onResume and false in onPause and onDetach. The refresh
	 * runnables reload immediately only while it is true.
	 */
	private boolean isResumed;
	private SwipeRefreshLayout swipeRefreshLayout;


	/**
	 * Executes a background task using the TaskExecutor to load conversations asynchronously.
	 */
	@WorkerThread
	private class ConversationsLoader implements Runnable {
		@Override
		public void run() {
			// Runs on a TaskExecutor thread, so the blocking getMemberStates call stays off the
			// handler's looper.
			final ArrayList<Conversation> conversations = ConversationManager.getInstance().getMemberStates(userId);
			// The adapter and views are touched only inside this posted block, 400 ms later on the
			// handler's looper. isAdded guards getActivity, which returns null once the fragment
			// is detached, but setProgressVisible(false) runs either way.
			messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					adapter.onItemsAdded(conversations);
					if (isAdded()) {
						conversationCountView.setText(getActivity().getString(R.string.textAllConversations, adapter.getItemCount()));
					}
					setProgressVisible(false);
				}
			}, 400);
		}
	}

	/**
	 * Sets up the conversation list, initializes the adapter, and handles progress indicators.
	 */
	private void setupConversationList() {
		// Called from onCreateView and again on MEMBER_ID_CHANGED, so userId and the adapter are
		// rebuilt for whichever value the preferences return now.
		userId = AppPreferences.getCachedTimestamp(getActivity());
		adapter = new ChatListAdapter2(getActivity(), this, userId);
		conversationList.setAdapter(adapter);

		// The progress bar is bound and shown before the background load starts, and
		// ConversationsLoader hides it when its posted block runs.
		bindProgressBar(rootView);
		setProgressVisible(true);

		TaskExecutor.getInstance().execute(new ConversationsLoader());
		// Cleared so that the first onResume after this load does not start a second load through
		// loadConversations.
		needsReload = false;

	}

	/**
	 * Configures the swipe-to-refresh layout to trigger message syncing.
	 * Handles network connectivity checks and syncs messages if necessary.
	 */
	private void setupRefreshLayout() {
		swipeRefreshLayout.setColorSchemeResources(R.color.mainBlueColor);
		// Three outcomes are possible. If a sync is running or blocked, a toast is shown. With no
		// network, the connection error is shown. Otherwise a message sync starts, but only if
		// messages are not yet synced. In every case except a started sync the spinner stops here;
		// after a started sync, PullDownSyncRunnable stops it when
		// EVENT_MESSAGES_PULL_DOWN_SYNC_COMPLETED arrives.
		swipeRefreshLayout.setOnRefreshListener(() -> {
			if (!SyncManager.isSyncing() && !SyncManager.isSyncBlocked(getActivity())) {
				if (NetworkUtil.isConnected(getActivity())) {
					if (!SyncManager.getInstance().isMessagesSynced()) {
						SyncManager.getInstance().startMessageSync(userId, true);
					} else {
						swipeRefreshLayout.setRefreshing(false);
					}
				} else {
					NetworkUtil.showNoConnectionError(getActivity());
					swipeRefreshLayout.setRefreshing(false);
				}
			} else {
				Toast.makeText(getActivity(), R.string.sl2IsSyncingNow, Toast.LENGTH_SHORT).show();
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	public static ConversationsFragment newInstance(String messages) {
		ConversationsFragment fragment = new ConversationsFragment();
		// The Bundle is sized for its one entry, the string stored under EXTRA_MESSAGE_KEY.
		Bundle args = new Bundle(1);
		args.putString(EXTRA_MESSAGE_KEY, messages);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Displays a popup filter menu with options
	 * (All, Unread, Urgent) for conversation filtering.
	 */
	private void showFilterPopup(View anchor) {
		// Inflated without a parent, so the layout root's own size parameters are dropped and the
		// popup's WRAP_CONTENT size applies.
		View popupContent = getActivity().getLayoutInflater().inflate(R.layout.conversation_filter_popup_window, null);

		final PopupWindow popupWindow = new PopupWindow(
				popupContent,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);

		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // To make outside clicks dismiss it
		popupWindow.setOutsideTouchable(true);

		LinearLayout allContainer = popupContent.findViewById(R.id.allContainer);
		LinearLayout unreadContainer = popupContent.findViewById(R.id.unreadContainer);
		LinearLayout urgentContainer = popupContent.findViewById(R.id.urgentContainer);

		// Each of the three rows applies its filter through the adapter and then dismisses the
		// popup, so one tap both filters and closes.
		allContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				adapter.filterByType(getActivity(), ChatListAdapter2.FilterType.ALL);
				popupWindow.dismiss();
			}
		});

		unreadContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				adapter.filterByType(getActivity(), ChatListAdapter2.FilterType.UNREAD);
				popupWindow.dismiss();
			}
		});

		urgentContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				adapter.filterByType(getActivity(), ChatListAdapter2.FilterType.URGENT);
				popupWindow.dismiss();
			}
		});

		// Show popup below the anchor view
		popupWindow.showAsDropDown(anchor);
	}

	/**
	 * Registers event listeners for conversation leave actions and leave failures.
	 */
	private void registerLeaveListeners() {
		// Called from LeaveApprovedRunnable just before the leave request is sent, so the result
		// events reach handleUIEvent. onDetach removes both listeners.
		EventBus.getInstance().addListener("EVENT_CONVERSATION_LEAVE", this);
		EventBus.getInstance().addListener("EVENT_CONVERSATION_LEAVE_FAILURE", this);
	}

	/**
	 * Asynchronously loads the list of conversations and refreshes the UI.
	 */
	private void loadConversations() {
		// The callback replaces the whole list only when the result is non-null and the fragment,
		// adapter and list view still exist. A null result leaves the current rows in place.
		ConversationManager.getInstance().getMemberStatesAsync(userId,
				new ResultCallback<ArrayList<Conversation>>() {
					@Override
					public void onResult(ArrayList<Conversation> conversations) {
						if (conversations != null && isAdded() && adapter != null && conversationList != null) {
							adapter.setItems(conversations);
						}
					}
				});
	}

	/**
	 * Updates the conversation count text view with the given count.
	 */
	private void updateConversationCount(int count) {
		// Uses the application context instead of getActivity, so the text can still be set after
		// the fragment is detached. The null check covers calls that arrive before onCreateView.
		if (conversationCountView != null) {
			conversationCountView.setText(
					CTAppExtension.getAppContext().getString(R.string.textAllConversations, count)
			);
		}
	}

	/**
	 * Opens the selected conversation's profile screen.
	 */
	private void openConversation(Conversation item) {
		// Opens the conversation's profile screen, not the message thread; onItemClicked opens the
		// thread.
		Intent profileIntent = ScreenIntents.conversationProfileIntent(getActivity(), item.getConversationId());
		startActivity(profileIntent);
	}

	@Override
	public void onCountChanged(int count) {
		updateConversationCount(count);
	}

	@Override
	public void onNotSelectable() {
		Toast.makeText(CTAppExtension.getAppContext(), R.string.youAreNotOwnerOfConversation, Toast.LENGTH_SHORT).show();
	}


	/**
	 * Handles long-click actions on conversations and shows a long press dialog.
	 */
	@Override
	public void onItemLongClicked(Conversation item) {
		// The dialog receives this fragment as its listener, so the chosen action comes back
		// through onItemLongPressed.
		CTChatListLongPressDialog dialog = CTChatListLongPressDialog.newInstance(this, item, AppPreferences.getCachedTimestamp(getActivity()));
		CommonUtils.showDialogSafely(getActivity(), CTChatListLongPressDialog.TAG, dialog);
	}

	@Override
	public void onAvatarClicked(Conversation conversation) {
		Intent intent = ScreenIntents.conversationProfileIntent(getActivity(), conversation.getConversationId());
		startActivity(intent);
	}

	@Override
	public void onListUpdated() {
		if (isAdded()) {
			// Brings the first row into view. NewMessageRunnable calls this for new messages while
			// the fragment is resumed, and the call is skipped once the fragment is detached.
			conversationList.scrollToPosition(0);
		}
	}

	/**
	 * RemoveConversationRunnable passes true when more than one item is selected. The dialog is
	 * built before the isAdded check, so when the fragment is detached it is simply discarded.
	 */
	public void showRemoveDialog(boolean foAllChecked) {
		RemoveAlertDialogFragment dialog = RemoveAlertDialogFragment.newInstance(BaseRemoveAlertDialog.RemoveType.REMOVE_CONVERSATION, foAllChecked);
		if (isAdded()) {
			CommonUtils.showDialogSafely(getActivity(), RemoveAlertDialogFragment.TAG, dialog);
		}
	}

	/**
	 * Handles various long press actions on conversation list items
	 * such as starting voice/video calls, leaving a group, opening a conversation, etc.
	 */
	@Override
	public void onItemLongPressed(LongPressAction itemClicked) {
		Conversation model = itemClicked.getConversation();
		String action = itemClicked.getAction();

		// Stays -1 for any action string that is not listed, and no branch of the second switch
		// runs for it.
		int actionType = -1;

		// map the action name to an action type
		switch (action) {
			case "voice_call":
				actionType = 1;
				break;
			case "video_call":
				actionType = 2;
				break;
			case "open_conversation":
				actionType = 5;
				break;
			case "close_conversation":
				actionType = 4;
				break;
			case "view_profile":
				actionType = 0;
				break;
			case "leave_group":
				actionType = 3;
				break;
			case "remove_conversation":
				actionType = 6;
				break;
			case "leave_conversation":
				actionType = 7;
				break;
			case "add_contact":
				actionType = 8;
				break;
		}

		// The remove and leave branches check connectivity first and show the standard
		// no-connection error instead when offline.
		switch (actionType) {
			case 5:
				RemoveAlertDialogFragment dialog = RemoveAlertDialogFragment.newInstanceWithId(BaseRemoveAlertDialog.RemoveType.OPEN_CONVERSATION, model.getConversationId(), false);
				CommonUtils.showDialogSafely(getActivity(), RemoveAlertDialogFragment.TAG, dialog);
				break;
			case 0:
				openConversation(model);
				break;
			case 1:
				VoiceFacade.CallResult result;

				// One-to-one conversations are matched by comparing the stored int type with the
				// enum ordinal, so the order of the ConversationType constants matters. Other
				// types place an extension call that uses the owner id and the conversation id.
				if (model.getType() == ConversationType.OneToOne.ordinal()) {
					result = VoiceCallUtils.placeConversationCall(getActivity(), model);
				} else {
					result = VoiceCallUtils.placeExtensionCall(userId, model.getOwnerId(), model.getConversationId(), false);
				}

				// Any result other than VOICE_SUCCESS is reported to the user through
				// VoiceCallUtils.
				if (result != VoiceFacade.CallResult.VOICE_SUCCESS) {
					VoiceCallUtils.showVoiceCallError(getActivity(), result);
				}
				break;
			case 4:
				RemoveAlertDialogFragment dialogAfterOpenedCT = RemoveAlertDialogFragment.newInstanceWithId(BaseRemoveAlertDialog.RemoveType.CLOSE_CONVERSATION, model.getConversationId(), false);
				CommonUtils.showDialogSafely(getActivity(), RemoveAlertDialogFragment.TAG, dialogAfterOpenedCT);
				break;
			case 6:
				if (NetworkUtil.isConnected(getActivity())) {
					// Nothing is removed here. The conversation is handed to the event bus as the
					// payload, and nothing is dispatched while offline.
					EventBus.getInstance().dispatchEvent("EVENT_START_EDIT_ITEMS_TAB_HOLDER", model);
				} else {
					NetworkUtil.showNoConnectionError(getActivity());
				}
				break;
			case 8:
				CTAddStandardContactDialog addStandardContactDialog = CTAddStandardContactDialog.newInstanceForConversation(model);
				CommonUtils.showDialogSafely(getActivity(), CTAddStandardContactDialog.TAG, addStandardContactDialog);
				break;
			case 7:
				if (NetworkUtil.isConnected(getActivity())) {
					RemoveAlertDialogFragment leaveDialog = RemoveAlertDialogFragment.newInstanceWithId(BaseRemoveAlertDialog.RemoveType.LEAVE_CONVERSATION, model.getConversationId(), false);
					CommonUtils.showDialogSafely(getActivity(), RemoveAlertDialogFragment.TAG, leaveDialog);
				} else {
					NetworkUtil.showNoConnectionError(getActivity());
				}
				break;
		}
	}

	@Override
	public void handle(MemberEvent event) {
		switch (event) {
			case MEMBER_ID_CHANGED:

				if (adapter != null) {
					// The old adapter is cleared and released before setupConversationList
					// replaces it with one for the new id. The null check covers a view that was
					// never set up.
					adapter.clearItems();
					adapter.release();
				}
				setupConversationList();

				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the filter button is handled. The popup is anchored to the stored filterButton
		// view.
		if (v.getId() == R.id.buttonFilter) {
			showFilterPopup(filterButton);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_chats_list, container, false);
		conversationList = (RecyclerView) rootView.findViewById(R.id.chatsList);
		conversationCountView = (SecureTextView) rootView.findViewById(R.id.conversationsQuantity);
		filterButton = (FrameLayout) rootView.findViewById(R.id.buttonFilter);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeToRefreshConversationsAndMessages);
		// The layout manager is set before the ensureSecureLaunch check, so the list has one even
		// when the method returns early.
		LinearLayoutManagerSafe layoutManager = new LinearLayoutManagerSafe(getActivity(), LinearLayoutManager.VERTICAL, false);
		conversationList.setLayoutManager(layoutManager);

		// When this check fails, the view is returned without an adapter, FAB, filter listener or
		// refresh listener, and adapter stays null.
		if (!ensureSecureLaunch()) {
			return rootView;
		}
		setupConversationList();
		setupFab(rootView, R.drawable.edit_white_toolbar_icon, CTFABSubMenu.SubMenuType.MESSAGES);
		filterButton.setOnClickListener(this);
		setupRefreshLayout();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Released here and also in handle before a replacement is built. adapter can be null when
		// onCreateView returned early.
		if (adapter != null) {
			adapter.release();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		isResumed = false;
		// Removes the listeners added in onAttachContext, the removal listener from onStart, the
		// new-message listener from onResume and the two leave listeners.
		// EVENT_CONVERSATION_REFRESHED is removed in onStop instead.
		EventBus.getInstance().removeListeners(
				new String[]{
						"EVENT_SEARCH_QUERY_CHANGED",
						"EVENT_EDIT_ITEMS_TAB_HOLDER_STARTED",
						"EVENT_EDIT_ITEMS_TAB_HOLDER_CLOSED",
						"EVENT_EDIT_ITEMS_TAB_HOLDER_PICK_ALL",
						"EVENT_EDIT_ITEMS_TAB_HOLDER_DELETE",
						"EVENT_ITEMS_TAB_HOLDER_DELETE_APPROVED",
						"EVENT_ITEMS_TAB_HOLDER_LEAVE_APPROVED",
						"EVENT_CONVERSATION_DETAILS_UPDATED",
						"EVENT_CONTACT_PROFILE_RECEIVED",
						"EVENT_CONTACT_LIST_PREFERENCES_UPDATED_NAME_FORMAT",
						"EVENT_STANDARD_CONTACT_PROFILE_UPDATED",
						"EVENT_BRAND_NEW_STANDARD_CONTACT_PROFILE_RECEIVED_FOR_CONVERSATION",
						"EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER",
						"EVENT_CONVERSATION_REMOVED",
						"EVENT_NEW_MESSAGE_ARRIVED",
						"EVENT_CONVERSATION_STATUS_UPDATED",
						"EVENT_CONVERSATION_LEAVE",
						"EVENT_CONVERSATION_LEAVE_FAILURE",
						"EVENT_CONTACT_AVATAR_UPDATED",
						"EVENT_ADD_STANDARD_CONTACT",
						"EVENT_STANDARD_CONTACT_PROFILE_RECEIVED",
						"EVENT_STANDARD_CONTACT_ALREADY_EXIST",
						"EVENT_MESSAGES_PULL_DOWN_SYNC_COMPLETED",
						"EVENT_MESSAGE_DELETED",
						"EVENT_CONVERSATION_PARTICIPANTS_UPDATED"
				},
				this);
		// Stops any spinner left running by a sync that pull-to-refresh started.
		swipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;

		// Added on every resume. EVENT_CONVERSATION_REFRESHED is removed again in onStop, while
		// EVENT_NEW_MESSAGE_ARRIVED stays until onDetach.
		EventBus.getInstance().addListener("EVENT_CONVERSATION_REFRESHED", this);
		EventBus.getInstance().addListener("EVENT_NEW_MESSAGE_ARRIVED", this);

		// Worked example: setupConversationList leaves needsReload false, so the first resume only
		// sets it to true. A later pause and resume then finds it true and calls
		// loadConversations.
		if (needsReload) {
			loadConversations();
		}
		needsReload = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered in onStart and removed only in onDetach, so removals are still heard while
		// the fragment is stopped and reload the list through ReloadRunnable.
		EventBus.getInstance().addListener("EVENT_CONVERSATION_REMOVED", this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getInstance().removeListener("EVENT_CONVERSATION_REFRESHED", this);
	}

	@Override
	public void handleUIEvent(String actionName, Object payload) {
		// arg1 starts at 0. An action name with no case below leaves it at 0, and the check at the
		// end drops the message.
		Message msg = new Message();
		msg.arg1 = 0;

		switch (actionName) {
			case "EVENT_STANDARD_CONTACT_ALREADY_EXIST":
				msg.arg1 = MSG_STANDARD_CONTACT_EXISTS;
				msg.obj = payload;
				break;
			case "EVENT_ADD_STANDARD_CONTACT":
				msg.arg1 = MSG_ADD_STANDARD_CONTACT;
				msg.obj = payload;
				break;
			case "EVENT_CONTACT_AVATAR_UPDATED":
				msg.arg1 = MSG_AVATAR_UPDATED;
				msg.obj = payload;
				break;
			case "EVENT_CONVERSATION_LEAVE":
				msg.arg1 = MSG_LEAVE_CONVERSATION;
				msg.obj = payload;
				break;
			case "EVENT_CONVERSATION_LEAVE_FAILURE":
				msg.arg1 = MSG_LEAVE_FAILED;
				msg.obj = payload;
				break;
			case "EVENT_CONVERSATION_STATUS_UPDATED":
				msg.arg1 = MSG_CONVERSATION_STATUS_UPDATED;
				msg.obj = payload;
				break;
			case "EVENT_CONVERSATION_REMOVED":
				msg.arg1 = MSG_RELOAD_CONVERSATIONS;
				msg.obj = payload;
				break;
			case "EVENT_CONVERSATION_REFRESHED":
				msg.arg1 = MSG_CONVERSATION_REFRESHED;
				msg.obj = payload;
				break;
			case "EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER":
				msg.arg1 = MSG_MESSAGE_LIST_REFRESHED;
				msg.obj = payload;
				break;
			case "EVENT_SEARCH_QUERY_CHANGED":
				msg.arg1 = MSG_SEARCH_QUERY_CHANGED;
				msg.obj = payload;
				break;
			case "EVENT_EDIT_ITEMS_TAB_HOLDER_STARTED":
				msg.arg1 = MSG_EDIT_MODE_STARTED;
				msg.obj = payload;
				break;
			case "EVENT_EDIT_ITEMS_TAB_HOLDER_CLOSED":
				msg.arg1 = MSG_EDIT_MODE_CLOSED;
				msg.obj = payload;
				break;
			case "EVENT_EDIT_ITEMS_TAB_HOLDER_PICK_ALL":
				msg.arg1 = MSG_PICK_ALL;
				msg.obj = payload;
				break;
			case "EVENT_EDIT_ITEMS_TAB_HOLDER_DELETE":
				msg.arg1 = MSG_DELETE_REQUESTED;
				msg.obj = payload;
				break;
			case "EVENT_ITEMS_TAB_HOLDER_DELETE_APPROVED":
				msg.arg1 = MSG_DELETE_APPROVED;
				msg.obj = payload;
				break;
			case "EVENT_ITEMS_TAB_HOLDER_LEAVE_APPROVED":
				msg.arg1 = MSG_LEAVE_APPROVED;
				msg.obj = payload;
				break;
			case "EVENT_CONVERSATION_DETAILS_UPDATED":
				msg.arg1 = MSG_CONVERSATION_DETAILS_UPDATED;
				msg.obj = payload;
				break;
			case "EVENT_MESSAGES_PULL_DOWN_SYNC_COMPLETED":
				msg.arg1 = MSG_PULL_DOWN_SYNC_COMPLETED;
				msg.obj = payload;
				break;
			case "EVENT_CONTACT_PROFILE_RECEIVED":
				msg.arg1 = MSG_CONTACT_PROFILE_RECEIVED;
				msg.obj = payload;
				break;
			case "EVENT_STANDARD_CONTACT_PROFILE_RECEIVED":
				msg.arg1 = MSG_STANDARD_PROFILE_RECEIVED;
				msg.obj = payload;
				break;
			case "EVENT_BRAND_NEW_STANDARD_CONTACT_PROFILE_RECEIVED_FOR_CONVERSATION":
				msg.arg1 = MSG_NEW_STANDARD_PROFILE_FOR_CONVERSATION;
				// Only a Long payload is forwarded. Otherwise obj stays null, and MessageHandler
				// ignores the message because it requires a Long.
				if (payload instanceof Long) {
					msg.obj = payload;
				}
				break;
			case "EVENT_NEW_MESSAGE_ARRIVED":
				msg.arg1 = MSG_NEW_MESSAGE;
				msg.obj = payload;
				break;
			// No payload is carried; NameFormatRunnable reloads the format from saved preferences.
			case "EVENT_CONTACT_LIST_PREFERENCES_UPDATED_NAME_FORMAT":
				msg.arg1 = MSG_NAME_FORMAT_UPDATED;
				break;
			case "EVENT_STANDARD_CONTACT_PROFILE_UPDATED":
				msg.arg1 = MSG_STANDARD_PROFILE_UPDATED;
				// The payload is reduced to its standard contact id, and MessageHandler uses it
				// only if that value is a Long.
				if (payload instanceof ExportResponse) {
					ExportResponse exportResponse = (ExportResponse) payload;
					msg.obj = exportResponse.getContent().getStandardContactId();
				}
				break;
			case "EVENT_MESSAGE_DELETED":
				msg.arg1 = MSG_MESSAGE_DELETED;
				msg.obj = payload;
				break;
			case "EVENT_CONVERSATION_PARTICIPANTS_UPDATED":
				msg.arg1 = MSG_PARTICIPANTS_UPDATED;
				msg.obj = payload;
				break;
		}

		// handleMessage is called directly on the caller's thread instead of being queued. The
		// actual work is still posted to the handler's looper 50 ms later.
		if (msg.arg1 > 0) {
			messageHandler.handleMessage(msg);
		}
	}

	@Override
	public void onItemClicked(Conversation listItem) {
		// A tap opens the conversation screen with a vertical appear animation. Long presses and
		// avatar taps go to their own handlers.
		Intent intent = ScreenIntents.conversationIntent(getActivity(), listItem.getConversationId(), true, 0L);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.screen_vertical_appear, 0);
	}

	/**
	 * Maps each MSG_ code to its runnable and posts it 50 ms later. Posting a Thread object only
	 * calls its run method on this handler's looper, and no new thread starts.
	 * MSG_CONVERSATION_DETAILS_UPDATED reuses the refreshed runnable, and four contact-related
	 * codes share ConversationDetailsRunnable.
	 */
	public class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == MSG_RELOAD_CONVERSATIONS) {
				postDelayed(new Thread(new ReloadRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_CONVERSATION_REFRESHED) {
				postDelayed(new Thread(new ConversationsRefreshedRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_MESSAGE_LIST_REFRESHED) {
				postDelayed(new Thread(new MessageListRefreshedRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_SEARCH_QUERY_CHANGED) {
				postDelayed(new Thread(new SearchRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_EDIT_MODE_STARTED) {
				postDelayed(new Thread(new EditStartedRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_EDIT_MODE_CLOSED) {
				postDelayed(new Thread(new EditClosedRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_PICK_ALL) {
				postDelayed(new Thread(new SelectionRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_DELETE_REQUESTED) {
				postDelayed(new Thread(new RemoveConversationRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_DELETE_APPROVED) {
				postDelayed(new Thread(new DeleteApprovedRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_CONVERSATION_DETAILS_UPDATED) {
				postDelayed(new Thread(new ConversationsRefreshedRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_CONTACT_PROFILE_RECEIVED) {
				postDelayed(new Thread(new ContactProfileRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_STANDARD_PROFILE_RECEIVED) {
				postDelayed(new Thread(new StandardProfileRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_NEW_MESSAGE) {
				postDelayed(new Thread(new NewMessageRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_NAME_FORMAT_UPDATED) {
				postDelayed(new Thread(new NameFormatRunnable()), 50);
			} else if (msg.arg1 == MSG_STANDARD_PROFILE_UPDATED) {
				// A non-Long obj, such as the null that handleUIEvent leaves when the payload was
				// not an ExportResponse, posts nothing.
				if (msg.obj instanceof Long) {
					long memberId = (long) msg.obj;
					postDelayed(new Thread(new ConversationDetailsRunnable(memberId)), 50);
				}
			} else if (msg.arg1 == MSG_NEW_STANDARD_PROFILE_FOR_CONVERSATION) {
				if (msg.obj instanceof Long) {
					long userId = (long) msg.obj;
					postDelayed(new Thread(new ConversationDetailsRunnable(userId)), 50);
				}
			} else if (msg.arg1 == MSG_ADD_STANDARD_CONTACT) {
				Object obj = msg.obj;
				// Both contact events carry a ContactInfo whose id is used for the participant
				// lookup. Any other payload is ignored.
				if (obj instanceof ContactInfo) {
					ContactInfo contactInfo = (ContactInfo) obj;
					postDelayed(new Thread(new ConversationDetailsRunnable(contactInfo.getId())), 50);
				}
			} else if (msg.arg1 == MSG_STANDARD_CONTACT_EXISTS) {
				Object obj = msg.obj;
				if (obj instanceof ContactInfo) {
					ContactInfo contactInfo = (ContactInfo) obj;
					postDelayed(new Thread(new ConversationDetailsRunnable(contactInfo.getId())), 50);
				}
			} else if (msg.arg1 == MSG_CONVERSATION_STATUS_UPDATED) {
				postDelayed(new Thread(new ConversationRefreshRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_LEAVE_APPROVED) {
				postDelayed(new Thread(new LeaveApprovedRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_LEAVE_CONVERSATION) {
				postDelayed(new Thread(new LeaveConversationRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_LEAVE_FAILED) {
				postDelayed(new Thread(new SyncFailureToastRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_AVATAR_UPDATED) {
				postDelayed(new Thread(new AvatarUpdateRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_PULL_DOWN_SYNC_COMPLETED) {
				postDelayed(new Thread(new PullDownSyncRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_MESSAGE_DELETED) {
				postDelayed(new Thread(new ProfileRefreshRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_PARTICIPANTS_UPDATED) {
				postDelayed(new Thread(new ParticipantsRefreshRunnable(msg.obj)), 50);
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onAttachContext(Context context) {
		super.onAttachContext(context);
		// isResumed becomes true at attach, before onResume, so refresh events that arrive during
		// startup reload right away. The listeners added here stay until onDetach.
		isResumed = true;

		EventBus.getInstance().addListeners(new String[]{
				"EVENT_SEARCH_QUERY_CHANGED",
				"EVENT_EDIT_ITEMS_TAB_HOLDER_STARTED",
				"EVENT_EDIT_ITEMS_TAB_HOLDER_CLOSED",
				"EVENT_EDIT_ITEMS_TAB_HOLDER_PICK_ALL",
				"EVENT_EDIT_ITEMS_TAB_HOLDER_DELETE",
				"EVENT_ITEMS_TAB_HOLDER_DELETE_APPROVED",
				"EVENT_ITEMS_TAB_HOLDER_LEAVE_APPROVED",
				"EVENT_CONVERSATION_DETAILS_UPDATED",
				"EVENT_CONTACT_PROFILE_RECEIVED",
				"EVENT_CONTACT_LIST_PREFERENCES_UPDATED_NAME_FORMAT",
				"EVENT_STANDARD_CONTACT_PROFILE_UPDATED",
				"EVENT_BRAND_NEW_STANDARD_CONTACT_PROFILE_RECEIVED_FOR_CONVERSATION",
				"EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER",
				"EVENT_CONVERSATION_STATUS_UPDATED",
				"EVENT_CONTACT_AVATAR_UPDATED",
				"EVENT_ADD_STANDARD_CONTACT",
				"EVENT_STANDARD_CONTACT_PROFILE_RECEIVED",
				"EVENT_STANDARD_CONTACT_ALREADY_EXIST",
				"EVENT_MESSAGES_PULL_DOWN_SYNC_COMPLETED",
				"EVENT_MESSAGE_DELETED",
				"EVENT_CONVERSATION_PARTICIPANTS_UPDATED"
		}, this);
	}

	@Override
	public void onSelectionChanged(boolean isAllSelected) {
		// Reports the adapter's all-selected state on the event bus, with the boolean as the
		// payload.
		EventBus.getInstance().dispatchEvent("EVENT_EDIT_ITEMS_TAB_HOLDER_UPDATE_ALL_STATE", isAllSelected);
	}

	@Override
	public void onResponse(String actionName, Object eventType, Object payload) throws Exception {

	}

	class ReloadRunnable implements Runnable {
		Object payload;

		ReloadRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			// Performs the same guarded full replacement as loadConversations, but it runs whether
			// or not the fragment is resumed and does not depend on the payload.
			ConversationManager.getInstance().getMemberStatesAsync(userId,
					new ResultCallback<ArrayList<Conversation>>() {
						@Override
						public void onResult(ArrayList<Conversation> conversations) {
							if (conversations != null && isAdded() && adapter != null && conversationList != null) {
								adapter.setItems(conversations);
							}
						}
					});
		}
	}

	class ContactProfileRunnable implements Runnable {
		Object payload;

		ContactProfileRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			Logger.debug(TAG, "ContactProfileReceived runnable: ");

			// Only MbnInfo3 payloads for the current member are handled. The conversation id
			// lookup and the row fetch run on TaskExecutor, and the row is updated back on the
			// handler's looper.
			if (payload instanceof MbnInfo3) {
				MbnInfo3 mbnInfo3 = (MbnInfo3) payload;

				if (mbnInfo3.getCurrentMemberId() == userId) {
					TaskExecutor.getInstance().execute(() -> {
						final Long convoId = ConversationManager.getInstance().findConversationIdByMember(userId, mbnInfo3.getMemberId());

						if (convoId != null) {
							final Conversation conversation = ConversationManager.getInstance().getMemberByUserId(convoId, userId);

							if (conversation != null) {
								messageHandler.post(() -> {
									if (isAdded()) {
										adapter.updateItem(conversation);
									}
								});
							}
						}
					});
				}
			}
		}
	}

	class StandardProfileRunnable implements Runnable {
		Object payload;

		StandardProfileRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			Logger.debug(TAG, "StandardContactProfileReceived runnable: ");

			if (payload instanceof UserProfile) {
				UserProfile profile = (UserProfile) payload;

				// The payload's getUpdateTime value is compared with userId. The lookup searches
				// by participant rather than by member, unlike ContactProfileRunnable.
				if (profile.getUpdateTime() == userId) {
					TaskExecutor.getInstance().execute(() -> {
						final Long convoId = ConversationManager.getInstance().findConversationIdForParticipant(userId, profile.getUserId());

						if (convoId != null) {
							final Conversation conversation = ConversationManager.getInstance().getMemberByUserId(convoId, userId);

							if (conversation != null) {
								messageHandler.post(() -> {
									if (isAdded()) {
										adapter.updateItem(conversation);
									}
								});
							}
						}
					});
				}
			}
		}
	}


	class NewMessageRunnable implements Runnable {

		Long convoId;

		public NewMessageRunnable(Object payload) {
			// A non-Long payload falls back to userId, so the equality check in run passes.
			// Example: with userId 7, a payload of 42L does nothing, while a null payload scrolls
			// to the top if the fragment is resumed.
			if (payload instanceof Long) {
				convoId = (Long) payload;
			} else {
				convoId = userId;
			}
		}

		@Override
		public void run() {
			if (convoId.equals(userId) && isResumed) {
				onListUpdated();
			}
		}
	}

	class NameFormatRunnable implements Runnable {

		@Override
		public void run() {
			if (isAdded()) {
				// Reloads the saved contact name format and hands it to the adapter, but only
				// while the fragment is attached.
				adapter.setNameFormat(ContactsNameFormat.loadSaved(CTAppExtension.getAppContext()));
			}
		}
	}

	/**
	 * The id is looked up as a participant of the current member's conversations. If a
	 * conversation id and its row data are both found, that single row is updated on the handler's
	 * looper.
	 */
	class ConversationDetailsRunnable implements Runnable {
		long id;

		public ConversationDetailsRunnable(long payload) {
			id = payload;
		}

		@Override
		public void run() {

			TaskExecutor.getInstance().execute(() -> {
				final Long convoId = ConversationManager.getInstance().findConversationIdForParticipant(userId, id);

				if (convoId != null) {
					final Conversation conversation = ConversationManager.getInstance().getMemberByUserId(convoId, userId);

					if (conversation != null) {
						messageHandler.post(() -> {
							if (isAdded()) {
								adapter.updateItem(conversation);
							}
						});


					}
				}

			});
		}
	}

	/**
	 * Used for EVENT_CONVERSATION_REFRESHED and EVENT_CONVERSATION_DETAILS_UPDATED. While paused
	 * it only sets needsReload, so onResume reloads once later.
	 */
	class ConversationsRefreshedRunnable implements Runnable {
		Object payload;

		ConversationsRefreshedRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			Logger.debug(TAG, "ConversationsRefreshedRunnable: Conversation refreshed");
			if (isResumed) {
				loadConversations();
			} else {
				needsReload = true;
			}
		}
	}

	class MessageListRefreshedRunnable implements Runnable {
		Object payload;

		MessageListRefreshedRunnable(Object payload) {
			this.payload = payload;
		}


		@Override
		public void run() {
			// An ArrayList payload is ignored. Any other payload, including null, reloads the list
			// or marks it for reload.
			if (payload instanceof ArrayList) {
			} else {
				Logger.debug(TAG, "MessageListRefreshedRunnable: Conversation Messages Refreshed");
				if (isResumed) {
					loadConversations();
				} else {
					needsReload = true;
				}
			}
		}
	}

	class SearchRunnable implements Runnable {
		Object payload;

		SearchRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			// Filtering needs a String payload and an attached fragment. Any other payload leaves
			// the current filter unchanged.
			if (payload instanceof String && isAdded()) {
				adapter.applyFilterWithContext(getActivity(), (String) payload);
			}
		}
	}

	class EditStartedRunnable implements Runnable {
		Object payload;

		EditStartedRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			// The FAB is hidden during edit mode. A Conversation payload starts edit mode with
			// that item selected, and anything else only turns selection mode on.
			rootView.findViewById(R.id.fab).setVisibility(View.GONE);
			if (payload instanceof Conversation) {
				adapter.selectItem(true, (Conversation) payload);
			} else {
				adapter.setSelectionMode(true);
			}
		}
	}

	class EditClosedRunnable implements Runnable {
		Object payload;

		EditClosedRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			// Restores the FAB hidden by EditStartedRunnable and leaves selection mode.
			rootView.findViewById(R.id.fab).setVisibility(View.VISIBLE);
			adapter.setSelectionMode(false);
		}
	}

	class SelectionRunnable implements Runnable {
		Object payload;

		SelectionRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			// The payload must be a non-null Boolean, because the cast unboxes it and throws
			// otherwise.
			adapter.selectAll((boolean) payload);
		}
	}

	class RemoveConversationRunnable implements Runnable {
		Object payload;

		RemoveConversationRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			// With nothing selected and the fragment attached, a toast is shown. Otherwise the
			// remove dialog opens with its flag true only for more than one item: two selected
			// gives true, one gives false. With nothing selected while detached, showRemoveDialog
			// runs but shows nothing because of its own isAdded check.
			if (adapter.getSelectedItems().isEmpty() && isAdded()) {
				Toast.makeText(getActivity(), R.string.removeConversationsNothingSelectedToast, Toast.LENGTH_SHORT).show();
			} else {
				showRemoveDialog(adapter.getSelectedItems().size() > 1);
			}
		}
	}

	class DeleteApprovedRunnable implements Runnable {
		Object payload;

		DeleteApprovedRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {

			// A null payload means the current selection is deleted. The selection list is copied
			// before the background task, so later selection changes do not change which items are
			// removed. A non-null payload skips deletion but still reaches the selection-mode
			// check below.
			if (payload == null) {
				ArrayList<Conversation> selected = new ArrayList<>(adapter.getSelectedItems());
				TaskExecutor.getInstance().execute(() -> {
					ConversationDeletingManager.getInstance().removeConversations(selected);
				});
			}

			if (adapter.isSelectionMode() && isAdded()) {
				// While selection mode is on and the fragment is attached, the activity's back
				// handling is invoked.
				getActivity().onBackPressed();
			}
		}
	}

	class LeaveApprovedRunnable implements Runnable {
		Object payload;

		LeaveApprovedRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			if (payload instanceof Long) {
				// The leave listeners are registered before the request is sent, so
				// EVENT_CONVERSATION_LEAVE or its failure event reaches this fragment.
				registerLeaveListeners();

				// userId is read again from preferences before it goes into the request.
				userId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
				LeaveConversationRequest param = new LeaveConversationRequest();
				param.setMemberId(userId);
				param.setConversationId((Long) payload);

				if (isAdded()) {
					// The request is sent only while the fragment is attached, because it needs
					// the activity. The listeners above are registered either way.
					TaskDispatcher.getInstance().deleteConversation(getActivity(), param);
				}
			}
		}
	}

	class SyncFailureToastRunnable implements Runnable {
		Object payload;

		SyncFailureToastRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			if (isAdded()) {
				// A String payload is shown as the message itself. Anything else falls back to the
				// generic error text.
				if (payload instanceof String) {
					Toast.makeText(getActivity(), (String) payload, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), R.string.errorOccurredTryAgain, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}


	class LeaveConversationRunnable implements Runnable {
		Object payload;

		LeaveConversationRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			if (payload instanceof Long) {
				// The Long payload is passed to getCurrentMemberAsync. The toast appears when the
				// lookup returns, even if no conversation is found, and the row is updated only
				// for a non-null result.
				ConversationManager.getInstance().getCurrentMemberAsync((Long) payload, new ResultCallback<Conversation>() {
					@Override
					public void onResult(Conversation conversation) {
						if (isAdded()) {
							Toast.makeText(getActivity(), R.string.youLeftConversationToast, Toast.LENGTH_SHORT).show();
							if (conversation != null) {
								adapter.updateItem(conversation);
							}
						}
					}
				});
			}
		}
	}


	class ConversationRefreshRunnable implements Runnable {
		/**
		 * Stays null when the payload is not a Long, and run then does nothing.
		 */
		Long id = null;

		public ConversationRefreshRunnable(Object payload) {
			if (payload instanceof Long) {
				id = (Long) payload;
			}
		}

		@Override
		public void run() {

			if (id != null) {
				// The id is passed with userId to getMemberByUserIdAsync, and the matching row is
				// updated only while the fragment is attached.
				ConversationManager.getInstance().getMemberByUserIdAsync(id, userId, new ResultCallback<Conversation>() {
					@Override
					public void onResult(Conversation bean) {
						if (bean != null && isAdded()) {
							adapter.updateItem(bean);
						}
					}
				});
			}
		}
	}

	class AvatarUpdateRunnable implements Runnable {
		Object payload;

		AvatarUpdateRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			if (payload instanceof ResultWrapper) {
				final ResultWrapper wrapper = (ResultWrapper) payload;

				TaskExecutor.getInstance().execute(() -> {
					Long id = null;

					// isReady decides how the wrapper's getTimestamp value is searched: as a
					// member with findConversationIdByMember, otherwise as a participant.
					if (wrapper.isReady()) {
						id = ConversationManager.getInstance().findConversationIdByMember(userId, wrapper.getTimestamp());
					} else {
						id = ConversationManager.getInstance().findConversationIdForParticipant(userId, wrapper.getTimestamp());
					}

					if (id != null) {
						// Copied to an effectively final long so that the posted lambda can
						// capture it.
						final long willDo = id;

						messageHandler.post(() -> {
							if (isAdded()) {
								adapter.refreshItemById(willDo);
							}
						});
					}
				});
			}
		}
	}

	class PullDownSyncRunnable implements Runnable {
		Object payload;

		PullDownSyncRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			// Stops the spinner that setupRefreshLayout leaves running after it starts a sync,
			// whether or not the fragment is attached.
			if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}

			if (isAdded()) {
				// Only an explicit false shows the failure toast. True, null or a non-Boolean
				// payload shows nothing.
				if (payload instanceof Boolean) {
					boolean performed = (boolean) payload;
					if (!performed) {
						Toast.makeText(getActivity(), R.string.pullDownFailedSyncMessages, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	class ProfileRefreshRunnable implements Runnable {
		Object payload;

		ProfileRefreshRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			if (payload instanceof ReceiptResponse) {
				ReceiptResponse receiptResponse = (ReceiptResponse) payload;
				// Only successful receipts whose record belongs to the current member are handled.
				// The record's conversation is then reloaded and its row updated.
				if (receiptResponse.isSuccess() && isAdded() && receiptResponse.getReceiptRecord().getMemberId() == userId) {
					// Reload the conversation referenced by the receipt record and update it in the adapter
					ConversationManager.getInstance().getMemberByUserIdAsync(receiptResponse.getReceiptRecord().getConversationId(), userId, new ResultCallback<Conversation>() {
						@Override
						public void onResult(Conversation conversationToUpdate) {
							if (conversationToUpdate != null && isAdded()) {
								adapter.updateItem(conversationToUpdate);
							}
						}
					});
				}
			}
		}
	}

	class ParticipantsRefreshRunnable implements Runnable {
		Object payload;

		ParticipantsRefreshRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			// The unchecked cast assumes a list of Longs. Each element is unboxed in the loop, so
			// a null element would throw. Each id starts its own lookup and row update.
			if (payload instanceof List) {
				List<Long> participants = (List<Long>) payload;
				for (long id : participants) {
					ConversationManager.getInstance().getMemberByUserIdAsync(id, userId, new ResultCallback<Conversation>() {
						@Override
						public void onResult(Conversation conversationToUpdate) {
							if (conversationToUpdate != null && isAdded()) {
								adapter.updateItem(conversationToUpdate);
							}
						}
					});
				}
			}
		}
	}
}
