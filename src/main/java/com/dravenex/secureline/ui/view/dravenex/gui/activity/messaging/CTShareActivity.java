/*
 * An activity that shows the user's conversations so the items carried in a serialized share
 * parcel can be sent into one of them, or routes the user through a floating-button submenu to
 * other share screens. onCreate reads the value from AppPreferences.getCachedTimestamp into userId
 * and reads the intent extras, then wires views, listeners and the adapter, and loads
 * conversations after a short delay. A tap on a conversation runs state checks, then shareAll,
 * which stores each item as an outgoing message record and passes a matching send request to
 * TaskDispatcher. If any item succeeds, the conversation screen opens. Back presses close the
 * submenu first, then search, and only then show the leave alert, whose onLeave callback finishes
 * the activity.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat.request.SendFileRequest;
import app.chat.request.SendMessageRequest;
import b.a.a.a.a.f.enums.ConversationType;
import b.a.a.a.a.f.enums.GroupState;
import app.common.util.AppPreferences;
import app.data.DateUtils2;
import app.contacts.model2.ChatMessage2;
import app.contacts.model2.Conversation;
import app.contacts.model2.MessageType;
import app.log.Logger;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.MessageRepository;
import app.data.manager.ResultCallback;
import app.contacts.adapter.ChatListAdapter2;
import app.chat.member.model.ComposeOption;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTFABSubMenu;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.ShareLeaveAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.util.cache.NativeCacheManager;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Requires {@link CTShareActivity#EXTRA_SHARE_PARCEL} at start to populate its items
 */
public class CTShareActivity extends BaseAnimatedActivity
		implements ChatListAdapter2.Listener, ShareLeaveAlertDialogFragment.LeaveListener {

	/**
	 * Key for the Serializable ShareParcel; readIntentExtras casts whatever is stored here, and a
	 * missing extra leaves shareParcel null.
	 */
	public static final String EXTRA_SHARE_PARCEL			= "SHARE_PARCEL_EXTRA";
	/**
	 * When true, onCreate opens the floating-button submenu at once; it defaults to false when
	 * absent.
	 */
	public static final String EXTRA_IS_NEW_CONVERSATION	= "IS_NEW_CONVERSATION_EXTRA";

	private View shareHeader;
	private View searchHeader;
	private ChatListAdapter2 conversationAdapter;
	private View initializeProgressBar;
	private View searchButton;
	private View closeSearchButton;
	private View fabSubmenuArea;
	private SecureEditText searchEditText;
	private RecyclerView conversationsList;
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Every edit re-filters the list with the field's whole current text, not just the changed
	 * span.
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		@Override
		public void afterTextChanged(Editable s) {
			// String.valueOf turns a null Editable into the text "null" rather than throwing.
			filterConversations(String.valueOf(s));
		}
	};

	/**
	 * Read once in onCreate, then handed to the floating-button targets, the description view and
	 * shareAll.
	 */
	private CTShareDialogActivity.ShareParcel shareParcel;
	private boolean isNewConversation;
	/**
	 * Used as the sender id for shared messages and as the member id for loading conversations and
	 * checking whether a conversation was left.
	 */
	private long userId;

	/**
	 * Together with isFabSubmenuVisible, this decides what onBackPressed closes first.
	 */
	private boolean isSearching;
	private boolean isFabSubmenuVisible;

//region methods

	private static long sendFileMessage(File file, MessageType messageType, long chatGroupId, long senderId) {
		Context context		= CTAppExtension.getAppContext();
		// If the app context is null, the body falls back to an empty string instead of the
		// formatted file-name text.
		String bodyText		= (context != null) ? context.getString( R.string.conversationFileWasSent, file.getName() ) : "";
		ChatMessage2 dbItem = new ChatMessage2();
		dbItem.setConversationId(chatGroupId);
		// The type is stored as the enum ordinal, so reordering MessageType constants changes the
		// values written.
		dbItem.setType( messageType.ordinal() );
		dbItem.setBody( bodyText );
		dbItem.setUrgent( false );
		dbItem.setSenderParticipantId( senderId );
		// A cached thumbnail path is attached only for FILE messages, and only when the cache
		// returns a path.
		if ( MessageType.FILE.equals(messageType) ) {
			NativeCacheManager cacheManager = NativeCacheManager.getInstance();
			String imagePath = cacheManager.getPathFor( file );
			if ( imagePath != null ) {
				dbItem.setTempImageThumb( imagePath );
			}
		}
		// Returns the id of the inserted row; shareItem treats -1 as a failed insert.
		return MessageRepository.getInstance().insertOutgoingMessage( dbItem );
	}

	/**
	 * Builds the same record as sendFileMessage, except the body is the raw text and no thumbnail
	 * is attached.
	 */
	private static long sendTextMessage(String text, MessageType messageType, long chatGroupId, long senderId) {
		ChatMessage2 dbItem = new ChatMessage2();
		dbItem.setConversationId( chatGroupId );
		dbItem.setType( messageType.ordinal() );
		dbItem.setBody( text );
		dbItem.setUrgent( false );
		dbItem.setSenderParticipantId( senderId );
		return MessageRepository.getInstance().insertOutgoingMessage( dbItem );
	}

	/**
	 * Must run after setContentView; each cast assumes the layout uses these widget types.
	 */
	private void initViews() {
		fabSubmenuArea			= findViewById(R.id.fabSubmenuArea);
		conversationsList		= (RecyclerView) findViewById(R.id.conversationsList);
		initializeProgressBar	= findViewById(R.id.initializeProgressBar);
		shareHeader				= findViewById(R.id.shareHeader);
		searchHeader			= findViewById(R.id.searchHeader);
		searchButton			= findViewById(R.id.searchButton);
		searchEditText			= (SecureEditText) findViewById(R.id.searchEditText);
		closeSearchButton		= findViewById(R.id.closeSearchButton);
		swipeRefreshLayout 		= (SwipeRefreshLayout)findViewById(R.id.swipeToRefreshConversations);
	}

	private void onFabSubmenuItemClicked(View sourceView){
		// Views whose tag is not an OptionType are ignored. On a match, the target screen starts
		// and this activity finishes with no animation, so the share screen is not left behind.
		if (sourceView.getTag() instanceof ComposeOption.OptionType) {
			ComposeOption.OptionType selectedOption = (ComposeOption.OptionType) sourceView.getTag();
			Intent intent = null;
			switch (selectedOption) {
				case WRITE_MESSAGE:
					intent = ScreenIntents.shareToContactIntentPlaceholder(this, shareParcel);
					break;

				case DISPATCH_MESSAGE:
					intent = ScreenIntents.shareToGroupSelectorIntent(this, ConversationType.Dispatch, shareParcel);
					break;

				case GROUP_MESSAGE:
					intent = ScreenIntents.shareToGroupSelectorIntent(this, ConversationType.Group, shareParcel);
					break;
			}
			if (intent != null){
				startActivity(intent);
				overridePendingTransition(0, 0);
				finishWithAnimation(0, 0);
			}
		}
	}

	private void setFabSubmenuVisible(boolean isVisible){
		isFabSubmenuVisible = isVisible;
		if (!isVisible) {
			fabSubmenuArea.setVisibility(View.GONE);
		} else {
			fabSubmenuArea.setVisibility(View.VISIBLE);
			long memberId = AppPreferences.getCachedTimestamp(this);
			ContactManager.getInstance().fetchCount(memberId, new ResultCallback<Integer>() {
				@Override
				public void onResult(@Nullable Integer count) {
					// A null count counts as multiple, so dispatch and group stay disabled unless
					// the count is 0 or 1; for example, a count of 2 disables both.
					boolean isMultiple = count == null || count > 1;

					ArrayList<ComposeOption> options = new ArrayList<>();
					options.add( ComposeOption.builder()
							.withType( ComposeOption.OptionType.DISPATCH_MESSAGE )
							.withPriority( 1 )
							.withLabel( getString( R.string.fabDispatchMessage ) )
							.withIconRes( R.drawable.msg_broadcast )
							.withEnabled(!isMultiple)
							.build() );
					options.add( ComposeOption.builder()
							.withType( ComposeOption.OptionType.GROUP_MESSAGE )
							.withPriority( 2 )
							.withLabel( getString( R.string.fabGroupMessage ) )
							.withIconRes( R.drawable.ct_groups )
							.withEnabled(!isMultiple)
							.build() );
					// No withEnabled call is made for this option, so it is built in the builder's
					// default enabled state.
					options.add( ComposeOption.builder()
							.withType( ComposeOption.OptionType.WRITE_MESSAGE )
							.withPriority( 3 )
							.withLabel( getString( R.string.fabWriteMessage ) )
							.withIconRes( R.drawable.edit_white_toolbar_icon )
							.build() );

					/** Creates the FAB submenu view dynamically, based on a list of {@link ComposeOption} items. */
					((LinearLayout) findViewById(R.id.fab_submenu_container)).removeAllViews();
					// The container is emptied just before this, so reopening the submenu replaces
					// its items instead of appending duplicates.
					CTFABSubMenu.populateSubmenu(CTShareActivity.this, CTShareActivity.this, options);
				}
			});
		}
	}

	private void setSearchMode(boolean isSearching) {
		// Clearing the text fires the watcher, which resets any filter before the mode changes.
		searchEditText.setText( "" );
		this.isSearching = isSearching;
		shareHeader.setVisibility(isSearching ? View.INVISIBLE : View.VISIBLE);
		searchHeader.setVisibility(this.isSearching ? View.VISIBLE : View.INVISIBLE);
		if ( isSearching ) {
			// Focus is requested before showSoftInput so the keyboard attaches to the search
			// field.
			searchEditText.requestFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
			imm.showSoftInput( searchEditText, 0 );
		}
		else {
			InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
			imm.hideSoftInputFromWindow( searchEditText.getWindowToken(), 0 );
			// Moving focus to the close button takes it off the hidden search field.
			closeSearchButton.requestFocus();
		}
	}

	private void filterConversations(String filterString) {
		// The guard matters because onCreate calls setSearchMode before the adapter exists, and
		// that call fires the watcher with empty text.
		if ( (conversationAdapter != null) && (conversationsList != null) ) {
			conversationAdapter.applyFilterWithContext( this, filterString );
			// Jumps back to the top so the first filtered match is visible.
			conversationsList.scrollToPosition( 0 );
		}
	}

	private void loadConversationsDelayed() {

		// The progress bar stays visible until a non-null result arrives.
		initializeProgressBar.setVisibility( View.VISIBLE );

		// new Handler() binds to the looper of the calling thread, which is the main thread when
		// called from onCreate. The query starts 250 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ConversationManager.getInstance().getMemberStatesAsync(userId, new ResultCallback<ArrayList<Conversation>>() {
					@Override
					public void onResult(ArrayList<Conversation> conversations) {
						// Results are dropped if the activity is finishing. onItemsAdded appends
						// here, while refreshConversations replaces the items with setItems.
						if ( !isFinishing() && (conversations != null) && (conversationAdapter != null) && (conversationsList != null) ) {
							conversationAdapter.onItemsAdded( conversations );
							initializeProgressBar.setVisibility( View.GONE );
						}
					}
				});
			}
		}, 250 );

	}

	private void readIntentExtras(Intent originIntent) {
		// This cast fails if the extra holds any other Serializable type.
		shareParcel = (CTShareDialogActivity.ShareParcel) originIntent.getSerializableExtra(EXTRA_SHARE_PARCEL);
		isNewConversation = originIntent.getBooleanExtra(EXTRA_IS_NEW_CONVERSATION, false);
	}

	private void setupSwipeToRefresh() {
		swipeRefreshLayout.setColorSchemeResources(R.color.mainBlueColor);
		// The pull gesture calls refreshConversations, which stops the spinner only when a
		// non-null result arrives.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshConversations();
			}
		});
	}

	private void setupFab() {
		ImageView ivFabIcon = null;
		// If the fab view is missing, setOnClickListener throws and the exception is logged.
		// ivFabIcon is already assigned by then, so the icon can still be set.
		try {
			ivFabIcon = (ImageView) findViewById(R.id.fab_icon);
			View fab = findViewById(R.id.fab);
			fab.setOnClickListener(this);
		}
		catch (Exception e) {
			Logger.errorWithException(CTShareActivity.class.getSimpleName(), "FAB layout not found", e);
		}
		if (ivFabIcon != null) {
			Drawable icon = ContextCompat.getDrawable(this, R.drawable.edit_white_toolbar_icon);
			ivFabIcon.setImageDrawable(icon);
		}
	}

	/**
	 * Method to send a single item.
	 */
	public static boolean shareItem(CTShareDialogActivity.ShareItem item, BaseAnimatedActivity activity, long chatGroupId, long senderId) {
		long dbId;
		boolean result 	= false;
		File file		= null;

		// A missing or absent file shows a toast and returns false before any record is written.
		if ( item.fileFlag ) {
			file = item.getFile();
			if ( file == null || !file.exists() ) {
				Toast.makeText(activity, R.string.fileLoadingError, Toast.LENGTH_SHORT).show();
				return false;
			}
			dbId = sendFileMessage(file, MessageType.FILE, chatGroupId, senderId);
		} else {
			String text = item.getTextOrNullString();
			// Both branches assign dbId, so it is always set before the -1 check.
			dbId = sendTextMessage(text, MessageType.IP, chatGroupId, senderId);
		}

		// A failed insert (-1) sends no request and leaves the result false.
		if ( dbId != -1 ) {
			if ( item.fileFlag ) {
				SendFileRequest sendFileRequest = new SendFileRequest();
				sendFileRequest.setMemberId(senderId);
				sendFileRequest.setFile(file);
				sendFileRequest.setUrgent(false);
				sendFileRequest.setConversationId(chatGroupId);
				// The database row id, as a string, links the network request to the local record.
				sendFileRequest.setTrackingId(String.valueOf(dbId));
				sendFileRequest.setSentTime( DateUtils2.currentTimeMillis() );
				// The pending flag comes from item.temporary, and the finished flag comes from
				// item.isCopied().
				sendFileRequest.setPending(item.temporary);
				sendFileRequest.setFinished(item.isCopied());
				// handleSyncResult turns the dispatcher's return value into this method's boolean
				// result.
				result = ScreenActivity.handleSyncResult(activity, TaskDispatcher.getInstance().sendFile(activity, sendFileRequest));
			}
			else {
				SendMessageRequest sendTextRequest = new SendMessageRequest();
				sendTextRequest.setConversationId( chatGroupId );
				sendTextRequest.setUrgent( false );
				sendTextRequest.setTrackingId( String.valueOf( dbId ) );
				sendTextRequest.setBody( item.getTextOrNullString() );
				sendTextRequest.setTimestamp( DateUtils2.currentTimeMillis() );
				sendTextRequest.setMemberId( senderId );
				result = ScreenActivity.handleSyncResult( activity, TaskDispatcher.getInstance().sendMessage( activity, sendTextRequest ) );
			}
		}

		return result;
	}

	/**
	 * Method to send all items.
	 */
	public static boolean shareAll(CTShareDialogActivity.ShareParcel shareParcel, BaseAnimatedActivity activity, long chatGroupId, long senderId) {
		boolean result = false;
		// Items are sent in list order into the same conversation.
		List<CTShareDialogActivity.ShareItem> items = shareParcel.getItems();
		for ( CTShareDialogActivity.ShareItem item : items ) {
			boolean flag = shareItem(item, activity, chatGroupId, senderId);
			// The result is true if at least one item succeeded, and a failure does not stop later
			// items. For example, with three items where the second file is missing, a toast shows
			// but the result is true. An empty list returns false.
			result = result | flag;
		}
		return result;
	}

	private void refreshConversations() {
		// Unlike the first load, this replaces the adapter's items. The spinner keeps spinning if
		// the result is null or the activity is finishing.
		ConversationManager.getInstance()
				.getMemberStatesAsync(userId, new ResultCallback<ArrayList<Conversation>>() {
					@Override
					public void onResult(ArrayList<Conversation> conversations) {
						if ( !isFinishing() && (conversations != null) && (conversationAdapter != null) && (conversationsList != null) ) {
							conversationAdapter.setItems(conversations);
							swipeRefreshLayout.setRefreshing(false);
						}
					}
				});
	}

	private void openConversation(long chatGroupId) {
		// The activity finishes with a vertical exit animation before the conversation screen
		// starts.
		finishWithAnimation( 0, R.anim.screen_vertical_disappear );
		startActivity( ScreenIntents.conversationIntent(this, chatGroupId, true, 0L) );
	}

	private void setupListeners(){
		// All clicks, including the fab's, go through this activity's onClick.
		fabSubmenuArea.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		closeSearchButton.setOnClickListener(this);
		searchEditText.addTextChangedListener(searchTextWatcher);
	}

	private void setupShareDescription() {
		View mainContainer = findViewById(R.id.shareDescriptionContainer);
		// The shared description layout is bound with the flag set to false.
		CTShareToContactActivity.bindDescription(this, mainContainer, shareParcel, false);
	}

//endregion

//region override ChatListAdapter2.Listener

	@Override
	public void onListUpdated() {
	}

	@Override
	public void onItemClicked(Conversation chatGroup) {
		// Checks run in order: deleted, then closed (status equal to the Closed ordinal), then
		// left by this user. Items are sent only when all three pass.
		if ( chatGroup.isDeleted() ) {
			Toast.makeText( this, R.string.conversationRemoved, Toast.LENGTH_LONG ).show();
		}
		else if (chatGroup.getStatus() == GroupState.Closed.ordinal()) {
			Toast.makeText(this, R.string.conversationClosedByOwner, Toast.LENGTH_LONG).show();
		}
		else if ( ConversationManager.getInstance().hasLeftConversation(chatGroup.getConversationId(), userId) ) {
			Toast.makeText( this, R.string.youLeftConversation, Toast.LENGTH_LONG ).show();
		}
		else {
			boolean result = CTShareActivity.shareAll(this.shareParcel, this, chatGroup.getConversationId(),
					this.userId );
			// If every item failed, the activity stays open on the list.
			if ( result ) {
				openConversation(chatGroup.getConversationId());
			}
		}
	}

	@Override
	public void onAvatarClicked(Conversation chatGroup) {
		// A tap on the avatar behaves exactly like a tap on the row.
		onItemClicked(chatGroup);
	}

	@Override
	public void onItemLongClicked(Conversation chatGroup) {
	}

	@Override
	public void onSelectionChanged(boolean isSelected) {
	}

	@Override
	public void onCountChanged(int count) {
		
	}

//endregion

//region override overriding platform hardware key presses

	@Override
	public void onBackPressed() {
		// Back closes the submenu first, then search mode, and only then shows the leave
		// confirmation.
		if(isFabSubmenuVisible){
			setFabSubmenuVisible(false);
		} else if (isSearching) {
			setSearchMode(false);
		} else {
			CTShareDialogActivity.showLeaveAlert(this);
		}
	}

//endregion

//region override DialogFragment listener

	@Override
	public void onLeave() {
		// Called after the user confirms leaving; the activity finishes with no transition.
		finishWithAnimation(0, 0);
	}

//endregion


	@Override
	public void onNotSelectable() {

	}

	@Override
	public void onClick(View view) {
		// Dispatches on view id, since this activity is the click listener for several views.
		switch (view.getId()){
			case R.id.searchButton:{
				setSearchMode(true);
				break;
			}

			case R.id.closeSearchButton:{
				setSearchMode(false);
				break;
			}

			case R.id.fab:{
				if (view.getTag() != null){ // if tag of view isn't empty -> we detect submenu item
					onFabSubmenuItemClicked(view);
				} else {
					// An untagged fab is the main button, so tapping it opens the submenu.
					setFabSubmenuVisible(true);
				}
				break;
			}

			case R.id.fabSubmenuArea:{
				// A tap on the area around the submenu closes it.
				setFabSubmenuVisible(false);
				break;
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );

		// userId must be set before the adapter is built and conversations are loaded, because
		// both use it.
		userId = AppPreferences.getCachedTimestamp(this);
		readIntentExtras(getIntent());

		// The layout must be set before initViews, or every lookup returns null.
		setContentView( R.layout.activity_share );

		initViews();
		setupListeners();
		setupFab();
		// Must follow initViews, because it touches fabSubmenuArea.
		setFabSubmenuVisible(isNewConversation);
		setSearchMode(false);

		LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		conversationsList.setLayoutManager(llm);

		// The activity is passed as the adapter's listener, so row taps arrive in onItemClicked.
		conversationAdapter = new ChatListAdapter2( this, this, userId );
		conversationsList.setAdapter(conversationAdapter);
		loadConversationsDelayed();

		setupSwipeToRefresh();
		setupShareDescription();
	}

	@Override
	protected void onDestroy() {
		// The watcher is detached before the view tree is destroyed so late text events cannot
		// call filterConversations.
		searchEditText.removeTextChangedListener( searchTextWatcher );
		super.onDestroy();
	}

	@Override
	public void onResponse(String responseType, Object entity, Object option) throws Exception {
	}
}
