/*
 * Shows the signed-in member's contact list in a RecyclerView, with that member's own entry at the
 * top, and keeps it in step with events from the EventBus. Event callbacks reach handleUIEvent,
 * which either acts at once (popup actions on one contact) or tags the event with an arg1 code and
 * sends it to MessageHandler, which runs a matching Runnable 50 ms later on its own looper.
 * Contacts are read on the TaskExecutor in loadContacts and handed back through the handler to
 * showContacts and the ContactsAdapter, which holds selection, filtering, sorting and per-item
 * refreshes. Listeners are added in onAttachContext and onResume and removed in onPause and
 * onDetach; popup listeners live from a long click until one popup action runs or the fragment
 * detaches.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.member.event.MemberEvent;
import app.chat.request.RemoveMembersRequest;
import app.chat.request.RemoveStandardContactRequest;
import app.chat.request.UpdateStandardContactProfileRequest;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.contacts.adapter.ContactsAdapter;
import app.contacts.model.ResultWrapper;
import app.contacts.model2.ContactBean;
import app.contacts.model2.MobileNumber;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.MbnInfo3;
import app.contacts.model3.MemberInfo;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.events.EventBus;
import app.events.UiEventListener;
import app.log.Logger;
import app.member.model.AvatarInfo;
import app.member.model.MemberFullInfoDao;
import app.member.model.TimeRangeInfo;
import app.member.model.UserProfile;
import app.messaging.tasks.TaskDispatcher;
import app.tests.vcard.TaskExecutor;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ContactsSortBy;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.executive.service.BulkDeviceContactsImportIntentService;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTFABSubMenu;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.BaseRemoveAlertDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTContactPopupDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.AvatarLoader;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.LinearLayoutManagerSafe;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fragment class for displaying the list of contacts.
 */
public class ContactListFragment extends FabProgressFragment implements View.OnClickListener, UiEventListener
{
	public static final String TAG = ContactListFragment.class.getSimpleName();
	/**
	 * The codes below go in Message.arg1; handleUIEvent sends a message only when arg1 ends above
	 * 0, so 0 must stay unused as a code.
	 */
	private final static int CONTACT_LIST_UPDATED_CODE = 1;
	private final static int CONTACTS_REFRESHED_CODE = 5;
	private final static int CONVERSATION_CREATED_CODE = 6;
	private final static int CONVERSATION_FAILED_CODE = 7;
	private final static int SEARCH_QUERY_CODE = 8;
	private final static int SEARCH_OPENED_CODE = 9;
	private final static int SEARCH_CLOSED_CODE = 10;
	private final static int AVATAR_UPDATED_CODE = 11;
	private final static int PROFILE_RECEIVED_CODE = 12;
	private final static int STANDARD_PROFILE_RECEIVED_CODE = 13;
	private final static int NAME_FORMAT_CODE = 14;
	private final static int SORT_BY_CODE = 15;
	private final static int AVATAR_DELETED_CODE = 16;
	private static final int PROFILE_DETAILS_CODE = 17;
	private static final int PROFILE_AVATAR_CODE = 20;
	private static final int EDIT_MODE_STARTED_CODE = 21;
	private static final int EDIT_MODE_CLOSED_CODE = 22;
	private static final int PICK_ALL_CODE = 23;
	private static final int EDIT_DELETE_CODE = 24;
	private static final int DELETE_APPROVED_CODE = 25;
	private static final int LEAVE_APPROVED_CODE = 26;
	private static final int PHONE_ADDED_CODE = 27;
	private static final int STATUS_UPDATED_CODE = 28;
	private static final int BULK_IMPORT_STARTED_CODE = 29;
	private static final int BULK_IMPORT_ENDED_CODE = 30;
	private SecureTextView contactsQuantityText;
	private RecyclerView contactsRecyclerView;
	private SecureTextView notificationText;
	private ContactsAdapter contactsAdapter;
	private long currentUserId;
	private View rootView;
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the fragment; every Runnable and callback posted through it runs there.
	 */
	private MessageHandler messageHandler = new MessageHandler();
	private ProgressDialog progressDialog;
	/**
	 * Written and read on the handler thread; loadContacts reads it to choose the executor
	 * argument, and ContactListUpdatedRunnable reads it to skip a reload.
	 */
	private boolean bulkImportInProgress = false;
	/**
	 * Atomic because loadContacts sets it on a TaskExecutor thread while
	 * ContactListUpdatedRunnable reads it on the handler thread.
	 */
	private AtomicBoolean contactsFetchInProgress = new AtomicBoolean(false);

	public ContactListFragment()
	{
	}

	/**
	 * Refresh the sort.
	 */
	private void refreshSortOrder()
	{
		// Skipped when detached, because loadSaved needs the activity as its context.
		if(isAdded()) {
			ContactsSortBy sort = ContactsSortBy.loadSaved(getActivity());
			contactsAdapter.setSortBy(sort);
		}
	}

	/**
	 * Refresh a contact.
	 */
	private void refreshContactProfile(Object payload)
	{
		// Only UserProfile payloads are handled; any other object is ignored.
		if(payload instanceof UserProfile) {
			UserProfile userProfile = (UserProfile)payload;

			// The profile is applied only when its getUpdateTime value equals currentUserId; the
			// contact is then fetched by getUserId as a standard id, and the adapter is updated in
			// the callback only if the result is non-null and the fragment is still added.
			if(userProfile.getUpdateTime() == currentUserId) {
				ContactManager.getInstance().fetchContactByStandardId(userProfile.getUserId(), std -> {
					if(std != null && isAdded()) {
						contactsAdapter.updateContact(std);
					}
				});
			}
		}
	}

	/**
	 * Present the list of contacts.
	 */
	private void showContacts(ArrayList<ContactBean> contacts, ArrayList<ContactBean> newContacts) {
		// Results can arrive after the fragment is detached, since loading runs on another thread,
		// so a late result is dropped here.
		if (!isAdded()) return;

		// loadContacts always inserts the current member's own item at index 0, so it is not
		// counted; for example 4 stored contacts give a list of 5 and a count of 4, and an empty
		// store gives 0 and shows the empty-list notice.
		int quantity = contacts.size() - 1;

		contactsQuantityText.setText(getActivity().getString(R.string.textAllContacts, quantity));
		setProgressVisible(false);

		if (quantity > 0) {
			notificationText.setVisibility(View.INVISIBLE);
		} else {
			notificationText.setVisibility(View.VISIBLE);
			notificationText.setText(R.string.empty_contacts_list);
		}
		// The full list, own item included, is handed to the adapter; newContacts is not used
		// here.
		contactsAdapter.setContacts(contacts);
	}

	/**
	 * Bind the views to the layout.
	 */
	private void bindViews(View view)
	{
		contactsQuantityText = view.findViewById(R.id.contactsQuantity);
		contactsRecyclerView = view.findViewById(R.id.contactsList);
		notificationText = view.findViewById(R.id.textNotification);
	}

	/**
	 * Create the conversation progress dialog.
	 */
	private void createProgressDialog() {
		// No dialog is built while detached or while the activity is finishing; progressDialog
		// then stays as it was.
		if (!isAdded() || (getActivity() != null && getActivity().isFinishing())) return;

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.createNewChatProgress));
		progressDialog.setCancelable(false);
	}

	/******
	 * Remove the given contacts: the registered contacts in one request, the
	 * non-registered contacts hidden if they have a conversation, else removed.
	 *
	 * @param deviceContacts
	 */

	@WorkerThread
	private void importDeviceContacts(final ArrayList<ContactBean> deviceContacts)
	{
		// Handles a snapshot of the selected contacts and runs on a TaskExecutor thread: secure
		// contacts are removed with one RemoveMembersRequest, and each non-secure contact is
		// either hidden or removed depending on whether a conversation with it exists.
		final long currentMemberId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());

		final RemoveMembersRequest removeMembersRequest = new RemoveMembersRequest();
		removeMembersRequest.setMemberId(currentMemberId);

		//Remove Contacts Registered first
		ArrayList<Long> secureContactIds = new ArrayList<Long>();
		for(ContactBean contact : deviceContacts)
		{
			if(contact.isSecure())
			{
				secureContactIds.add(contact.getMemberId());
			}
		}

		// The removal request is sent only when at least one secure contact was selected; with
		// none, no request is made.
		if(!secureContactIds.isEmpty())
		{
			removeMembersRequest.setMemberIds(secureContactIds);
			TaskDispatcher.getInstance().removeContact(getActivity(), removeMembersRequest);
		}

		//Check if a conversation exists with the standard contact

		for(ContactBean contact : deviceContacts)
		{
			if(!contact.isSecure())
			{

				// A conversation found for this standard contact means its record is kept but
				// hidden, so the conversation still has a participant to show.
				Long conversationId = ConversationManager.getInstance().findConversationIdForParticipant(currentMemberId, contact.getStandardId());
				if(conversationId!=null)
				{
					//Update standardContact
					UpdateStandardContactProfileRequest updateStandardContactProfile = new UpdateStandardContactProfileRequest();
					// The hidden record keeps the phone number as its first name and blanks the
					// email, thumbnail, last name and company.
					updateStandardContactProfile.setStandardContactId(contact.getStandardId());
					updateStandardContactProfile.setPhoneNumber(contact.getPhoneNumber());
					updateStandardContactProfile.setEmail("");
					updateStandardContactProfile.setFirstName(contact.getPhoneNumber());
					updateStandardContactProfile.setThumbnail("");
					updateStandardContactProfile.setLastName("");
					updateStandardContactProfile.setCompany("");
					updateStandardContactProfile.setHidden(true);

					TaskDispatcher.getInstance().updateStandardContactProfile(getActivity(), updateStandardContactProfile);

				}
				else
				{
					//Remove StandardContact
					RemoveStandardContactRequest removeStandardContactRequest = new RemoveStandardContactRequest();
					removeStandardContactRequest.setStandardContactId(contact.getStandardId());

					if(isAdded())
						TaskDispatcher.getInstance().removeStandardContact(getActivity(), removeStandardContactRequest);
				}
			}
		}
	}

	@UiThread
	private void loadContacts(@NonNull final ContactsLoadedCallback callback)
	{
		// Captured on the UI thread when the load is requested, so a later change of
		// bulkImportInProgress does not affect a load already queued; the value goes to
		// TaskExecutor.execute as its second argument.
		final boolean poolAvailable = !bulkImportInProgress;

		TaskExecutor.getInstance().execute(new Runnable()
		{
			// Keeps the entries whose isNew is true, in list order; the current member's own item
			// at index 0 is checked like any other entry.
			private ArrayList<ContactBean> filterNewContacts(@NonNull final ArrayList<ContactBean> entries)
			{
				final ArrayList<ContactBean> out = new ArrayList<>();

				for(final ContactBean next : entries)
				{
					if(next.isNew())
					{
						out.add(next);
					}
				}

				return out;
			}

			@Override
			public void run()
			{
				/**
				 * Contact list is still fetching
				 */
				contactsFetchInProgress.set(true);

				final ArrayList<ContactBean> deviceContacts = ContactManager.getInstance().getContactsSorted(currentUserId, ContactsSortBy.loadSaved(CTAppExtension.getAppContext()));
				final ArrayList<ContactBean> sortedContacts;

				// A null result from ContactManager becomes an empty list, so the own item is
				// still added and the screen shows zero contacts instead of failing.
				if(deviceContacts != null)
					sortedContacts = CommonUtils.sortSortables(deviceContacts);
				else
					sortedContacts = new ArrayList<>();

				final ContactBean currentItem = buildContactItem(currentUserId);
				// Inserted after sorting so the current member's own item stays first whatever the
				// sort order; showContacts and refreshFirstContact rely on that position.
				sortedContacts.add(0, currentItem);

				final ArrayList<ContactBean> newContacts = filterNewContacts(sortedContacts);

				/**
				 * Contact list fetching is done.
				 */
				contactsFetchInProgress.set(false);

				// The callback runs on the handler's looper, so the adapter and views are only
				// touched from that thread.
				messageHandler.post(() -> callback.onContactsLoaded(sortedContacts, newContacts));
			}
		}, poolAvailable);
	}

	@WorkerThread
	private static ContactBean buildContactItem(long currentMemberId)
	{
		// Builds the list item for one member from its stored MemberInfo, with the voice route as
		// the primary image and the messaging route as the secondary image.
		final MemberInfo profile = MemberFullInfoDao.getInstance().getMemberById(currentMemberId);
		final ContactBean contact = new ContactBean(profile);

		final MobileNumber primaryNumber = ContactManager.getInstance().getVoiceRoute(currentMemberId);
		// The avatar is loaded from the route's country code only when the route exists; a null
		// route is still passed to the ContactBean as is.
		if(primaryNumber != null) primaryNumber.setAvatar(AvatarLoader.loadAvatar(CTAppExtension.getAppContext(), primaryNumber.getCountryCode()));
		contact.setPrimaryImage(primaryNumber);

		final MobileNumber secondaryNumber = ContactManager.getInstance().getMessagingRoute(currentMemberId);
		if(secondaryNumber != null) secondaryNumber.setAvatar(AvatarLoader.loadAvatar(CTAppExtension.getAppContext(), secondaryNumber.getCountryCode()));
		contact.setSecondaryImage(secondaryNumber);
		return contact;
	}

	/**
	 * Set the adapter that provides the contact list.
	 */
	private void setupAdapter()
	{
		// A new adapter replaces any previous one on every call; reloadContacts calls this each
		// time, so selection and filter state held by the old adapter are not carried over.
		if (!isAdded()) return;

		contactsAdapter = new ContactsAdapter(currentUserId, ContactsSortBy.loadSaved(getActivity()), new ContactsAdapter.ContactListener() {
			@Override
			public void onListUpdated() {
				// Scrolls back to the top after the adapter reports a list change, while the
				// fragment is added and the list view is bound.
				if (!isAdded()) return;

				if ((contactsRecyclerView != null)) {
					contactsRecyclerView.scrollToPosition(0);
				}
			}

			@Override
			public void onCountChanged(int contactsCount) {
				if (isAdded()) {
					// Shows the count the adapter reports directly, with no adjustment for the own
					// item.
					contactsQuantityText.setText(getActivity().getString(R.string.textAllContacts, contactsCount));
				}
			}

			@Override
			public void onSelectAllChanged(boolean isAllSelected) {
				// Forwards the select-all state so the tab holder can update its own control.
				EventBus.getInstance().dispatchEvent("EVENT_EDIT_ITEMS_TAB_HOLDER_UPDATE_ALL_STATE", isAllSelected);
			}

			@Override
			public void onContactLongClicked(long contactId, long stdContactId) {
				try
				{
					// Opens the per-contact popup and then starts listening for its actions; each
					// action handler removes these listeners again after it runs.
					CTContactPopupDialog popupDialog = CTContactPopupDialog.newInstance(contactId, stdContactId, currentUserId);
					CommonUtils.showDialogSafely(ContactListFragment.this.getActivity(), CTContactPopupDialog.TAG, popupDialog);

					registerContactEvents();
				}
				catch (Exception ex) {
					// Any exception from showing the dialog is logged and swallowed, and the popup
					// listeners are then left unregistered.
					Logger.error(TAG, "Activity is null or "+ex.getMessage());
				}
			}

			@Override
			public void onContactClicked(long contactId, long stdContactId, boolean isSecure) {
				// A normal tap opens the conversation directly, with no popup.
				AppUtils.startConversationActivity(ContactListFragment.this.getActivity(), contactId, stdContactId, isSecure);
			}
		});

		contactsRecyclerView.setAdapter(contactsAdapter);
	}

	/**
	 * Set the layout manager for the list.
	 */
	private void setupLayoutManager()
	{
		// Vertical, non-reversed list.
		LinearLayoutManagerSafe llman = new LinearLayoutManagerSafe(getActivity()
				, LinearLayoutManager.VERTICAL, false);
		contactsRecyclerView.setLayoutManager(llman);
	}

	public static ContactListFragment newInstance()
	{
		return new ContactListFragment();
	}

	/***
	 * Perform the copy action from the 3 dots on the contact item.
	 */
	private void copyContact(long contactId)
	{
		// Shows a short toast and then drops the popup listeners like every other popup action.
		Toast.makeText(getActivity(), "button Copy", Toast.LENGTH_SHORT).show();
		unregisterContactEvents();
	}

	/***
	 *  Perform the delete action from the 3 dots on the contact item.
	 */
	private void startDelete(long id, boolean isMember)
	{
		// With a network, the contact found by id and kind (member or standard) is sent with the
		// start-edit event; without one, a dialog is shown. The popup listeners are removed either
		// way.
		boolean hasNetwork = NetworkUtil.isNetworkAvailable(getActivity());
		if(hasNetwork) {
			EventBus.getInstance().dispatchEvent("EVENT_START_EDIT_ITEMS_TAB_HOLDER", contactsAdapter.findContact(id, isMember));
		}
		else {
			NetworkUtil.showNoNetworkDialog(getActivity());
		}
		unregisterContactEvents();
	}

	/***
	 * Perform the call action from the 3 dots on the contact item.
	 */

	private void startCall(long decryptedMemberId, boolean hasPhoneNumber)
	{
		Context context = getActivity();
		long currentMemberId = AppPreferences.getCachedTimestamp(context);
		VoiceFacade.CallResult callResult = VoiceFacade.CallResult.VOICE_SUCCESS;
		// The flag picks how the id is looked up: true looks it up as a contact id and calls with
		// a null third argument, false looks it up as a standard contact id. Secure popup calls
		// pass true and standard ones pass false.
		if (hasPhoneNumber) {
			ContactBean contact = ContactManager.getInstance().getContactById(decryptedMemberId);
			callResult = VoiceCallUtils.callContactWithNumber(currentMemberId, contact, null);
		} else {
			callResult = VoiceCallUtils.callContact(currentMemberId, ContactManager.getInstance().getContactByStandardId(decryptedMemberId));
		}

		// Only a successful call start changes the screen transition; any other result is shown as
		// a call error.
		if (callResult == VoiceFacade.CallResult.VOICE_SUCCESS) {
			getActivity().overridePendingTransition(R.anim.screen_vertical_appear, 0);
		} else {
			VoiceCallUtils.showVoiceCallError(context, callResult);
		}

		unregisterContactEvents();
	}


	/***
	 *  Open the conversation with the contact, or request one to be created.
	 */
	private void openMessage(HashMap<String, Long> hashMap)
	{
		// The payload map carries "MemberId" and "ContactType"; a type equal to the Secure
		// visibility ordinal looks the conversation up by member, any other type by participant.
		Long memberId = hashMap.get("MemberId");
		Long contactType = hashMap.get("ContactType");
		Long conversationId;

		if ((contactType != null) && (contactType.intValue() == ContactInfo.Visibility.Secure.ordinal())) {
			conversationId = ConversationManager.getInstance().findConversationIdByMember(currentUserId, memberId);
		} else {
			conversationId = ConversationManager.getInstance().findConversationIdForParticipant(currentUserId, memberId);
		}

		// Null or -1 means no conversation exists yet; the progress dialog is shown and creation
		// is requested, and the outcome arrives through EVENT_CONVERSATION_CREATED or
		// EVENT_CONVERSATION_CREATED_FAILURE, whose runnables dismiss the dialog.
		if ((conversationId != null) && (conversationId.longValue() != -1L)) {
			AppUtils.openConversation(getActivity(), conversationId.longValue());
		} else {
			progressDialog.show();
			// Type 0 requests a conversation by member id, any other type by peer.
			if (contactType.longValue() == 0L) {
				AppUtils.getOneToOneConversation(getActivity(), memberId);
			} else {
				AppUtils.getOneToOneConversationByPeer(getActivity(), memberId);
			}
		}

		unregisterContactEvents();
	}

	/***
	 * Perform the share from the 3 dots on the contact item.
	 */
	private void shareContact(long viewHolderId)
	{
		// Shows a short toast and then drops the popup listeners like every other popup action.
		Toast.makeText(getActivity(), "button Share", Toast.LENGTH_SHORT).show();
		unregisterContactEvents();
	}

	/**
	 * Reload the contacts.
	 */
	private void reloadContacts()
	{
		// Re-reads the member id before building the adapter, since the adapter is created with
		// currentUserId and a member change can make the old value stale.
		final Activity activity = getActivity();
		if (activity != null) {
			currentUserId = AppPreferences.getCachedTimestamp(activity);
		}
		// The progress bar stays visible until showContacts hides it when the load finishes.
		setProgressVisible(true);
		setupAdapter();
		loadContacts(new ContactsLoadedCallback()
		{
			@Override
			public void onContactsLoaded(ArrayList<ContactBean> contacts, ArrayList<ContactBean> newContacts)
			{
				showContacts(contacts, newContacts);
			}
		});
	}

	/**
	 *  Add the events for the contact.
	 */
	private void registerContactEvents()
	{
		// Listens for the popup actions; unregisterContactEvents removes the same seven names, so
		// both lists must stay in step.
		EventBus.getInstance().addListener("EVENT_CONTACT_LIST_ITEM_POPUP_COPY", this);
		EventBus.getInstance().addListener("EVENT_CONTACT_LIST_ITEM_POPUP_DELETE", this);
		EventBus.getInstance().addListener("EVENT_CONTACT_LIST_STANDARD_ITEM_POPUP_DELETE", this);
		EventBus.getInstance().addListener("EVENT_CONTACT_LIST_ITEM_POPUP_SHARE", this);
		EventBus.getInstance().addListener("EVENT_CONTACT_LIST_SECURE_ITEM_POPUP_CALL", this);
		EventBus.getInstance().addListener("EVENT_CONTACT_LIST_STANDARD_ITEM_POPUP_CALL", this);
		EventBus.getInstance().addListener("EVENT_CONTACT_LIST_ITEM_POPUP_MESSAGE", this);
	}

	/**
	 * Remove the events for the contact.
	 */
	private void unregisterContactEvents()
	{
		EventBus.getInstance().removeListener("EVENT_CONTACT_LIST_ITEM_POPUP_COPY", this);
		EventBus.getInstance().removeListener("EVENT_CONTACT_LIST_ITEM_POPUP_DELETE", this);
		EventBus.getInstance().removeListener("EVENT_CONTACT_LIST_STANDARD_ITEM_POPUP_DELETE", this);
		EventBus.getInstance().removeListener("EVENT_CONTACT_LIST_ITEM_POPUP_SHARE", this);
		EventBus.getInstance().removeListener("EVENT_CONTACT_LIST_SECURE_ITEM_POPUP_CALL", this);
		EventBus.getInstance().removeListener("EVENT_CONTACT_LIST_STANDARD_ITEM_POPUP_CALL", this);
		EventBus.getInstance().removeListener("EVENT_CONTACT_LIST_ITEM_POPUP_MESSAGE", this);
	}


	/***
	 * Event handler to refresh the contact if the profile is received.
	 */
	private void refreshContact(long id)
	{
		// The adapter is updated only if the lookup returns a contact and the fragment is still
		// added when the callback runs.
		ContactManager.getInstance().fetchContactById(id, (contactBean -> {
			if(contactBean != null && isAdded()) {
				contactsAdapter.updateContact(contactBean);
			}
		}));
	}

	/**
	 * Load the item on the task executor.
	 * @param memberId
	 */
	private void loadContactItemAsync(long memberId)
	{
		// Rebuilds the item off the UI thread and posts the adapter update back to the handler's
		// looper.
		TaskExecutor.getInstance().execute(() -> {
			ContactBean contactBean = buildContactItem(memberId);

			messageHandler.post(() -> {
				contactsAdapter.updateContact(contactBean);
			});
		});
	}

	@Override
	public void handle(MemberEvent event) {
		// Only a member id change matters; it rebuilds the adapter and reloads with the new id.
		switch (event) {
			case MEMBER_ID_CHANGED:
				reloadContacts();
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(@NonNull View view) {
		switch (view.getId()) {
			case R.id.buttonFilter:
				// Search is driven by the host activity, so the button does nothing in any other
				// host.
				if (getActivity() instanceof MainScreenTabHolderActivity) {
					((MainScreenTabHolderActivity)getActivity()).clickSearchButton();
				}
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.contact_list_filter_view, container, false);

		// When ensureSecureLaunch fails, the bare inflated view is returned and none of the setup
		// below runs, so views, adapter and progress dialog stay unset.
		if (!ensureSecureLaunch()) return rootView;

		setupFab(rootView, R.drawable.add_contacts, CTFABSubMenu.SubMenuType.CONTACTS);

		// Must precede reloadContacts, which builds the adapter with this id, and bindViews must
		// precede setupLayoutManager and reloadContacts because both use contactsRecyclerView.
		currentUserId = AppPreferences.getCachedTimestamp(getActivity());
		bindProgressBar(rootView);
		setProgressVisible(true);
		bindViews(rootView);
		onPrepareViews();
		setupLayoutManager();
		reloadContacts();
		createProgressDialog();

		// Read after reloadContacts, so the first load has already captured the previous value;
		// later loads and ContactListUpdatedRunnable see this one.
		bulkImportInProgress = BulkDeviceContactsImportIntentService.isServiceRunning(getActivity());

		return rootView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The adapter may be null if onCreateView returned early or detached before setup.
		if (contactsAdapter != null) {
			contactsAdapter.destroy();
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Removes the same names that onAttachContext adds, so the two lists must stay in step.
		EventBus.getInstance().removeListeners(new String[]{
				"EVENT_CONTACT_LIST_UPDATED",
				"EVENT_CONTACTS_REFRESHED",
				"EVENT_SEARCH_QUERY_CHANGED",
				"EVENT_SEARCH_OPENED",
				"EVENT_SEARCH_CLOSED",
				"EVENT_PROFILE_AVATAR_UPDATE",
				"EVENT_CONTACT_AVATAR_UPDATED",
				"EVENT_CONTACT_PROFILE_RECEIVED",
				"EVENT_STANDARD_CONTACT_PROFILE_RECEIVED",
				"EVENT_CONTACT_LIST_PREFERENCES_UPDATED_NAME_FORMAT",
				"EVENT_CONTACT_LIST_PREFERENCES_UPDATED_SORT_BY",
				"EVENT_CONVERSATION_CREATED",
				"EVENT_CONVERSATION_CREATED_FAILURE",
				"EVENT_STANDARD_CONTACT_AVATAR_DELETED",
				"EVENT_PROFILE_DETAILS_RECEIVED",
				"EVENT_EDIT_ITEMS_TAB_HOLDER_STARTED",
				"EVENT_EDIT_ITEMS_TAB_HOLDER_CLOSED",
				"EVENT_EDIT_ITEMS_TAB_HOLDER_PICK_ALL",
				"EVENT_EDIT_ITEMS_TAB_HOLDER_DELETE",
				"EVENT_ITEMS_TAB_HOLDER_DELETE_APPROVED",
				"EVENT_ITEMS_TAB_HOLDER_LEAVE_APPROVED",
				"EVENT_STANDARD_CONTACT_METADATA_PHONE_ADDED",
				"EVENT_CONTACT_STATUS_UPDATED",
				"EVENT_ADDING_BULK_STANDARD_CONTACT_VIA_SERVICE_STARTED",
				"EVENT_ADDING_BULK_STANDARD_CONTACT_VIA_SERVICE_ENDED"
		}, this);
		// Also removes the popup listeners in case a popup was left open.
		unregisterContactEvents();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The conversation events are removed while paused and added again in onResume, so a
		// conversation created meanwhile is not handled here.
		EventBus.getInstance().removeListener("EVENT_CONVERSATION_CREATED", this);
		EventBus.getInstance().removeListener("EVENT_CONVERSATION_CREATED_FAILURE", this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		EventBus.getInstance().addListener("EVENT_CONVERSATION_CREATED", this);
		EventBus.getInstance().addListener("EVENT_CONVERSATION_CREATED_FAILURE", this);
	}

	@Override
	public void handleUIEvent(String eventName, Object payload) {
		// Popup actions run at once on the calling thread; every other known event becomes a
		// message whose arg1 stays 0 for unknown names, so nothing is sent for them.
		final Message message = messageHandler.obtainMessage();
		message.arg1 = 0;

		switch (eventName) {
			case "EVENT_CONTACT_LIST_UPDATED":
				message.arg1 = CONTACT_LIST_UPDATED_CODE;
				message.obj = payload;
				break;
			case "EVENT_CONTACTS_REFRESHED":
				message.arg1 = CONTACTS_REFRESHED_CODE;
				message.obj = payload;
				break;
			case "EVENT_CONVERSATION_CREATED":
				message.arg1 = CONVERSATION_CREATED_CODE;
				message.obj = payload;
				break;
			case "EVENT_CONVERSATION_CREATED_FAILURE":
				message.arg1 = CONVERSATION_FAILED_CODE;
				message.obj = payload;
				break;
			case "EVENT_SEARCH_QUERY_CHANGED":
				message.arg1 = SEARCH_QUERY_CODE;
				message.obj = payload;
				break;
			case "EVENT_SEARCH_OPENED":
				message.arg1 = SEARCH_OPENED_CODE;
				message.obj = payload;
				break;
			case "EVENT_SEARCH_CLOSED":
				message.arg1 = SEARCH_CLOSED_CODE;
				message.obj = payload;
				break;
			case "EVENT_PROFILE_AVATAR_UPDATE":
				message.arg1 = PROFILE_AVATAR_CODE;
				message.obj = payload;
				break;
			case "EVENT_CONTACT_AVATAR_UPDATED":
				message.arg1 = AVATAR_UPDATED_CODE;
				message.obj = payload;
				break;
			case "EVENT_CONTACT_PROFILE_RECEIVED":
				message.arg1 = PROFILE_RECEIVED_CODE;
				message.obj = payload;
				break;
			case "EVENT_STANDARD_CONTACT_PROFILE_RECEIVED":
				message.arg1 = STANDARD_PROFILE_RECEIVED_CODE;
				message.obj = payload;
				break;
			case "EVENT_CONTACT_LIST_PREFERENCES_UPDATED_NAME_FORMAT":
				message.arg1 = NAME_FORMAT_CODE;
				message.obj = payload;
				break;
			case "EVENT_CONTACT_LIST_PREFERENCES_UPDATED_SORT_BY":
				message.arg1 = SORT_BY_CODE;
				message.obj = payload;
				break;
			case "EVENT_CONTACT_LIST_ITEM_POPUP_COPY":
				if (payload instanceof Long)
					copyContact((long) payload);
				break;
			case "EVENT_CONTACT_LIST_ITEM_POPUP_DELETE":
				if (payload instanceof Long)
					startDelete((long) payload, true);
				break;
			case "EVENT_CONTACT_LIST_STANDARD_ITEM_POPUP_DELETE":
				if (payload instanceof Long)
					startDelete((long) payload, false);
				break;
			case "EVENT_CONTACT_LIST_ITEM_POPUP_SHARE":
				if (payload instanceof Long)
					shareContact((long) payload);
				break;
			case "EVENT_CONTACT_LIST_SECURE_ITEM_POPUP_CALL":
				if (payload instanceof Long)
					startCall((Long) payload, true);
				break;
			case "EVENT_CONTACT_LIST_STANDARD_ITEM_POPUP_CALL":
				if (payload instanceof Long)
					startCall((Long) payload, false);
				break;
			case "EVENT_CONTACT_LIST_ITEM_POPUP_MESSAGE":
				if (payload instanceof HashMap)
					openMessage((HashMap<String, Long>) payload);
				break;
			case "EVENT_STANDARD_CONTACT_AVATAR_DELETED":
				message.arg1 = AVATAR_DELETED_CODE;
				message.obj = payload;
				break;
			case "EVENT_PROFILE_DETAILS_RECEIVED":
				message.arg1 = PROFILE_DETAILS_CODE;
				message.obj = payload;
				break;
			case "EVENT_EDIT_ITEMS_TAB_HOLDER_STARTED":
				message.arg1 = EDIT_MODE_STARTED_CODE;
				message.obj = payload;
				break;
			case "EVENT_EDIT_ITEMS_TAB_HOLDER_CLOSED":
				message.arg1 = EDIT_MODE_CLOSED_CODE;
				message.obj = payload;
				break;
			case "EVENT_EDIT_ITEMS_TAB_HOLDER_PICK_ALL":
				message.arg1 = PICK_ALL_CODE;
				message.obj = payload;
				break;
			case "EVENT_EDIT_ITEMS_TAB_HOLDER_DELETE":
				message.arg1 = EDIT_DELETE_CODE;
				message.obj = payload;
				break;
			case "EVENT_ITEMS_TAB_HOLDER_DELETE_APPROVED":
				message.arg1 = DELETE_APPROVED_CODE;
				message.obj = payload;
				break;
			case "EVENT_ITEMS_TAB_HOLDER_LEAVE_APPROVED":
				message.arg1 = LEAVE_APPROVED_CODE;
				message.obj = payload;
				break;
			case "EVENT_STANDARD_CONTACT_METADATA_PHONE_ADDED":
				message.arg1 = PHONE_ADDED_CODE;
				message.obj = payload;
				break;
			case "EVENT_CONTACT_STATUS_UPDATED":
				message.arg1 = STATUS_UPDATED_CODE;
				message.obj = payload;
				break;
			// Bulk import events carry no payload; only the start or end state matters.
			case "EVENT_ADDING_BULK_STANDARD_CONTACT_VIA_SERVICE_STARTED":
				message.arg1 = BULK_IMPORT_STARTED_CODE;
				break;
			case "EVENT_ADDING_BULK_STANDARD_CONTACT_VIA_SERVICE_ENDED":
				message.arg1 = BULK_IMPORT_ENDED_CODE;
				break;
		}

		// Only known, deferred events reach the handler; a recycled message that stays at 0 is not
		// sent.
		if(message.arg1 > 0)
			messageHandler.sendMessage(message);
	}

	@Override
	protected void onAttachContext(Context context)
	{
		super.onAttachContext(context);
		// Registered on attach, so events can arrive before onCreateView has built the views and
		// adapter.
		EventBus.getInstance().addListeners(new String[]{
			"EVENT_CONTACT_LIST_UPDATED",
			"EVENT_CONTACTS_REFRESHED",
			"EVENT_CONVERSATION_CREATED",
			"EVENT_CONVERSATION_CREATED_FAILURE",
			"EVENT_SEARCH_QUERY_CHANGED",
			"EVENT_SEARCH_OPENED",
			"EVENT_SEARCH_CLOSED",
			"EVENT_PROFILE_AVATAR_UPDATE",
			"EVENT_CONTACT_AVATAR_UPDATED",
			"EVENT_CONTACT_PROFILE_RECEIVED",
			"EVENT_STANDARD_CONTACT_PROFILE_RECEIVED",
			"EVENT_CONTACT_LIST_PREFERENCES_UPDATED_NAME_FORMAT",
			"EVENT_CONTACT_LIST_PREFERENCES_UPDATED_SORT_BY",
			"EVENT_STANDARD_CONTACT_AVATAR_DELETED",
			"EVENT_PROFILE_DETAILS_RECEIVED",
			"EVENT_EDIT_ITEMS_TAB_HOLDER_STARTED",
			"EVENT_EDIT_ITEMS_TAB_HOLDER_CLOSED",
			"EVENT_EDIT_ITEMS_TAB_HOLDER_PICK_ALL",
			"EVENT_EDIT_ITEMS_TAB_HOLDER_DELETE",
			"EVENT_ITEMS_TAB_HOLDER_DELETE_APPROVED",
			"EVENT_ITEMS_TAB_HOLDER_LEAVE_APPROVED",
			"EVENT_STANDARD_CONTACT_METADATA_PHONE_ADDED",
			"EVENT_CONTACT_STATUS_UPDATED",
			"EVENT_ADDING_BULK_STANDARD_CONTACT_VIA_SERVICE_STARTED",
			"EVENT_ADDING_BULK_STANDARD_CONTACT_VIA_SERVICE_ENDED"
		}, this);
	}

	/**
	 * Called from onCreateView between binding views and setting up the layout manager; it has no
	 * body.
	 */
	private void onPrepareViews()
	{
	}

	/**
	 * The interface the called on contacts loaded.
	 */
	private interface ContactsLoadedCallback
	{
		/**
		 * Receives the sorted list, own item first, and the subset whose isNew is true.
		 */
		void onContactsLoaded(ArrayList<ContactBean> contacts, ArrayList<ContactBean> newContacts);
	}

	/****
	 * The message handler for the view.
	 *   This is where the view is updated.
	 */
	public class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Most codes post their Runnable 50 ms later; wrapping it in a Thread only makes it a
			// Runnable, so run is called on this handler's looper and no new thread starts.
			if(msg.arg1 == CONTACT_LIST_UPDATED_CODE)
			{
				postDelayed(new Thread(new ContactListUpdatedRunnable(msg.obj)), 50);
			}
			else if(msg.arg1 == CONTACTS_REFRESHED_CODE)
			{
				postDelayed(new Thread(new ContactsRefreshRunnable(msg.obj)), 50);
			}
			else if(msg.arg1 == CONVERSATION_CREATED_CODE)
			{
				postDelayed(new Thread(new ConversationCreatedRunnable(msg.obj)), 50);
			}
			else if(msg.arg1 == CONVERSATION_FAILED_CODE)
			{
				postDelayed(new Thread(new ConversationFailedRunnable(msg.obj)), 50);
			}
			else if(msg.arg1 == SEARCH_QUERY_CODE)
			{
				postDelayed(new Thread(new SearchQueryRunnable(msg.obj)), 50);
			}
			else if(msg.arg1 == SEARCH_OPENED_CODE)
			{
				postDelayed(new Thread(new SearchOpenedRunnable(msg.obj)), 50);
			}
			else if(msg.arg1 == SEARCH_CLOSED_CODE)
			{
				postDelayed(new Thread(new SearchClosedRunnable(msg.obj)), 50);
			}
			else if(msg.arg1 == PROFILE_AVATAR_CODE)
			{
				postDelayed(new Thread(new ProfileAvatarRunnable(msg.obj)), 50);
			}
			else if(msg.arg1 == AVATAR_UPDATED_CODE)
			{
				postDelayed(new Thread(new AvatarUpdatedRunnable(msg.obj)), 50);
			}
			else if(msg.arg1 == STANDARD_PROFILE_RECEIVED_CODE)
			{
				// Standard profile and profile-received events are handled at once, without the 50
				// ms delay.
				refreshContactProfile(msg.obj);
			}
			else if(msg.arg1 == PROFILE_RECEIVED_CODE)
			{
				// The payload is cast to MbnInfo3 without a type check.
				MbnInfo3 info = (MbnInfo3) msg.obj;
				refreshContact(info.getMemberId());
			}
			else if(msg.arg1 == NAME_FORMAT_CODE)
			{
				postDelayed(new Runnable() {
					@Override
					public void run() {
						// Re-reads the saved name format and hands it to the adapter.
						contactsAdapter.setNameFormat(ContactsNameFormat.loadSaved(getActivity()));
					}
				}, 50);
			}
			else if(msg.arg1 == SORT_BY_CODE)
			{
				postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshSortOrder();
					}
				}, 50);
			}
			else if(msg.arg1 == AVATAR_DELETED_CODE)
			{
				postDelayed(new Thread(new AvatarDeletedRunnable(msg.obj)), 50);
			}
			else if(msg.arg1 == PROFILE_DETAILS_CODE)
			{
				postDelayed(new Thread(new ProfileDetailsRunnable(msg.obj)), 50);
			}
			else if(msg.arg1 == EDIT_MODE_STARTED_CODE)
			{
				postDelayed(new Thread(new EditModeStartedRunnable(msg.obj)), 50);
			}
			else if(msg.arg1 == EDIT_MODE_CLOSED_CODE)
			{
				postDelayed(new Thread(new EditModeClosedRunnable(msg.obj)), 50);
			}
			else if(msg.arg1 == PICK_ALL_CODE)
			{
				postDelayed(new Thread(new PickAllRunnable(msg.obj)), 50);
			}
			else if(msg.arg1 == EDIT_DELETE_CODE)
			{
				postDelayed(new Thread(new DeleteSelectionRunnable(msg.obj)), 50);
			}
			else if(msg.arg1 == DELETE_APPROVED_CODE)
			{
				postDelayed(new Thread(new DeleteApprovedRunnable(msg.obj)), 50);
			}
			else if(msg.arg1 == PHONE_ADDED_CODE)
			{
				postDelayed(new Thread(new ContactUpdateRunnable(msg.obj)), 50);
			}
			else if(msg.arg1 == STATUS_UPDATED_CODE)
			{
				// A status update reloads the whole list, the same as a contacts refresh.
				postDelayed((new Thread(new ContactsRefreshRunnable(msg.obj))), 50);
			}
			else if(msg.arg1 == BULK_IMPORT_STARTED_CODE)
			{
				postDelayed((new Thread(new BulkImportRunnable(true))), 50);
			}
			else if(msg.arg1 == BULK_IMPORT_ENDED_CODE)
			{
				postDelayed((new Thread(new BulkImportRunnable(false))), 50);
			}

			// Passes the message on to the base Handler after dispatching.
			super.handleMessage(msg);
		}
	}

	/****
	 * This thread is for the BulkImport call.
	 *  If started, it will make the bulkImported flag to true
	 *  If stopped, it will make the bulkImported flag to false and reload the contacts
	 */
	class BulkImportRunnable implements Runnable
	{
		/**
		 * True for an import start and false for its end; the end case also reloads the list so
		 * imported contacts appear.
		 */
		boolean bulkImporting;

		BulkImportRunnable(boolean isBulkImport)
		{
			bulkImporting = isBulkImport;
		}

		@Override
		public void run()
		{
			// Starting an import only sets the flag; later loads pass the changed executor
			// argument and ContactListUpdatedRunnable may skip reloads until the end.
			bulkImportInProgress = (bulkImporting);
			if(bulkImportInProgress == false)
			{
				loadContacts(new ContactsLoadedCallback()
				{
					@Override
					public void onContactsLoaded(ArrayList<ContactBean> contacts, ArrayList<ContactBean> newContacts)
					{
						showContacts(contacts, newContacts);
					}
				});
			}
		}
	}

	/**
	 * Update the contact.
	 */
	class ContactUpdateRunnable implements Runnable
	{
		Object payload;

		ContactUpdateRunnable(Object object)
		{
			payload = object;
		}

		@Override
		public void run()
		{
			// Only Long payloads are handled, taken as a standard contact id.
			if(payload instanceof Long)
			{
				ContactManager.getInstance().fetchContactByStandardId((long)payload, (contactBean -> {
					if(contactBean != null && isAdded())
						contactsAdapter.updateContact(contactBean);
				}));
			}
		}
	}

	/****
	 * Approved to delete the contacts.
	 */
	class DeleteApprovedRunnable implements Runnable
	{
		Object payload;

		DeleteApprovedRunnable(Object object)
		{
			payload = object;
		}

		@Override
		public void run()
		{
			// Runs after the user approves the delete dialog; it needs the fragment attached and a
			// network, otherwise it stops with nothing removed.
			if(!isAdded())
			{
				return;
			}

			if(NetworkUtil.isNetworkAvailable(getActivity()) == false)
			{
				NetworkUtil.showNoNetworkDialog(getActivity());
				return;
			}

			// Only a null payload starts removal; the selection is copied first so later changes
			// to the adapter's selection do not affect the background work.
			if(payload == null)
			{
				final ArrayList<ContactBean> contactList = new ArrayList<>(contactsAdapter.getSelectedContacts());
				// remove the contacts in the task executor
				TaskExecutor.getInstance().execute(() -> importDeviceContacts(contactList));
			}

			// Leaves selection mode through the activity's back handling, whatever the payload
			// was.
			if(contactsAdapter.isSelectionMode() && isAdded())
			{
				getActivity().onBackPressed();
			}
		}
	}

	/**
	 * Start to delete the selection of contacts.
	 */
	class DeleteSelectionRunnable implements Runnable
	{
		Object payload;

		DeleteSelectionRunnable(Object object)
		{
			payload = object;
		}

		@Override
		public void run()
		{
			// With nothing selected, a toast is shown instead of the dialog.
			if(contactsAdapter.getSelectedContacts().isEmpty() && isAdded())
			{
				Toast.makeText(getActivity(), R.string.contactsNotSelectedToastText, Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The second argument is true for more than one selected contact; for example 3
				// selected gives true and 1 gives false.
				RemoveAlertDialogFragment alertDialogFragment = RemoveAlertDialogFragment.newInstance(BaseRemoveAlertDialog.RemoveType.DELETE_CONTACTS,
						contactsAdapter.getSelectedContacts().size() > 1);
				if(isAdded())
				CommonUtils.showDialogSafely(getActivity(), RemoveAlertDialogFragment.TAG, alertDialogFragment);
			}
		}
	}

	/**
	 * Select all of the contacts.
	 */
	class PickAllRunnable implements Runnable
	{
		Object payload;

		PickAllRunnable(Object object)
		{
			payload = object;
		}

		@Override
		public void run()
		{
			// The payload is cast to boolean and passed to the adapter as the select-all state.
			contactsAdapter.selectAll((boolean)payload);
		}
	}

	/**
	 *  Edit mode closed.
	 */
	class EditModeClosedRunnable implements Runnable
	{
		Object payload;

		EditModeClosedRunnable(Object object)
		{
			payload = object;
		}

		@Override
		public void run()
		{
			// The add button is shown again and the selection is cleared as edit mode ends.
			rootView.findViewById(R.id.fab).setVisibility(View.VISIBLE);
			contactsAdapter.selectContact(false, null);
		}
	}

	/**
	 * Started the edit mode.
	 * The payload may hold the ContactBean to select.
	 */
	class EditModeStartedRunnable implements Runnable
	{
		Object payload;

		EditModeStartedRunnable(Object object)
		{
			payload = object;
		}

		@Override
		public void run()
		{
			// The add button is hidden for edit mode; a ContactBean payload becomes the first
			// selected item, any other payload starts with nothing selected.
			rootView.findViewById(R.id.fab).setVisibility(View.GONE);
			if(payload instanceof ContactBean)
				contactsAdapter.selectContact(true, (ContactBean) payload);
			else
				contactsAdapter.selectContact(true, null);
		}
	}

	/**
	 * Rebuild the member's item after the profile details are received.
	 */
	class ProfileDetailsRunnable implements Runnable
	{
		Object payload;

		ProfileDetailsRunnable(Object object)
		{
			payload = object;
		}

		@Override
		public void run() {
			if (payload instanceof MbnInfo3)
			{
				MbnInfo3 info = (MbnInfo3) payload;
				long decryptedMemberId = info.getCurrentMemberId();
				long currentMemberId = currentUserId;

				// Rebuilds the item for the id from getCurrentMemberId in the background and
				// replaces it in the adapter.
				loadContactItemAsync(info.getCurrentMemberId());
			}
		}
	}

	/***
	 * The avatar was deleted.
	 */
	class AvatarDeletedRunnable implements Runnable
	{
		Object payload;

		AvatarDeletedRunnable(Object object)
		{
			payload = object;
		}

		@Override
		public void run() {
			// Acts only on TimeRangeInfo whose getToTime equals currentUserId, passing getFromTime
			// to the adapter with false.
			if (payload instanceof TimeRangeInfo)
			{
				TimeRangeInfo info = (TimeRangeInfo) payload;
				if (info.getToTime() == currentUserId) {
					contactsAdapter.notifyContactChanged(info.getFromTime(), false);
				}
			}
		}
	}

	/***
	 * The avatar of a contact was updated.
	 */
	class AvatarUpdatedRunnable implements Runnable
	{
		Object payload;

		AvatarUpdatedRunnable(Object object)
		{
			payload = object;
		}

		@Override
		public void run() {
			if (payload instanceof ResultWrapper)
			{
				ResultWrapper data = (ResultWrapper)payload;

				// Acts only when getMediaId equals currentUserId, passing getTimestamp and isReady
				// to the adapter.
				if (data.getMediaId() == currentUserId) {
					contactsAdapter.notifyContactChanged(data.getTimestamp(), data.isReady());
				}
			}
		}
	}

	/***
	 * Update the avatar.
	 */
	class ProfileAvatarRunnable implements Runnable
	{
		Object payload = null;

		ProfileAvatarRunnable(Object object)
		{
			payload = object;
		}

		@Override
		public void run()
		{
			if(payload instanceof AvatarInfo)
			{
				AvatarInfo avatarInfo = (AvatarInfo) payload;

				// Acts only when getMediaId equals currentUserId, then refreshes the first list
				// entry, which holds the current member's own item.
				if (avatarInfo.getMediaId() == currentUserId) {
					contactsAdapter.refreshFirstContact(avatarInfo.getMediaId());
				}
			}
		}
	}

	/***
	 * The search was closed.
	 */
	class SearchClosedRunnable implements Runnable
	{
		Object payload;

		SearchClosedRunnable(Object object)
		{
			payload = object;
		}

		@Override
		public void run()
		{
			// Turns filtering off in the adapter when search closes.
			contactsAdapter.setFilterEnabled(false);
		}
	}


	/***
	 * Show the view on a open search.
	 */
	class SearchOpenedRunnable implements Runnable
	{
		Object payload;

		SearchOpenedRunnable(Object object)
		{
			payload = object;
		}

		@Override
		public void run()
		{
			// Turns filtering on in the adapter when search opens; the query comes later with
			// SearchQueryRunnable.
			contactsAdapter.setFilterEnabled(true);
		}
	}

	/****
	 * Search query has changed.
	 */
	class SearchQueryRunnable implements Runnable
	{
		Object payload;

		SearchQueryRunnable(Object object)
		{
			payload = object;
		}

		@Override
		public void run()
		{
			// The payload is cast to String and used as the filter text.
			contactsAdapter.applyFilter((String) payload);
		}
	}

	/***
	 * Show the failed conversation.
	 */
	class ConversationFailedRunnable implements Runnable
	{
		Object payload;

		ConversationFailedRunnable(Object object)
		{
			payload = object;
		}

		@Override
		public void run()
		{
			// Dismisses the dialog opened by openMessage, then shows the payload as the failure
			// text if still attached.
			progressDialog.dismiss();
			if(isAdded())
			Toast.makeText(getActivity(), (String) payload, Toast.LENGTH_SHORT).show();
		}
	}

	/***
	 * Open the created conversation.
	 *
	 */
	class ConversationCreatedRunnable implements Runnable
	{
		Object payload;

		ConversationCreatedRunnable(Object object)
		{
			payload = object;
		}

		@Override
		public void run()
		{
			// Dismissed before the attachment check so the dialog does not stay open; a payload of
			// -1 means nothing was created and only a toast is shown, any other id opens that
			// conversation.
			progressDialog.dismiss();
			if(!isAdded()) return;

			if ((long) payload != -1L) {
				Toast.makeText(getActivity(), getString(R.string.chatCreatedSuccessfully), Toast.LENGTH_SHORT).show();
				AppUtils.openConversation(getActivity(), (long) payload);
			} else {
				Toast.makeText(getActivity(), getString(R.string.groupWasntCreated), Toast.LENGTH_SHORT).show();
			}

		}
	}

	/***
	 * Refresh the contacts and view.
	 */
	class ContactsRefreshRunnable implements Runnable
	{
		Object payload;

		ContactsRefreshRunnable(Object object)
		{
			payload = object;
		}

		@Override
		public void run()
		{
			// Reloads the whole list; the payload is not used.
			loadContacts(new ContactsLoadedCallback()
			{
				@Override
				public void onContactsLoaded(ArrayList<ContactBean> contacts, ArrayList<ContactBean> newContacts)
				{
					showContacts(contacts, newContacts);
				}
			});
		}
	}

	/**
	 * The list of contacts.
	 */
	class ContactListUpdatedRunnable implements Runnable
	{
		Object payload;

		ContactListUpdatedRunnable(Object object)
		{
			payload = object;
		}

		@Override
		public void run()
		{
			Logger.debug(TAG, "ContactListUpdated: runnable");

			// In there are two special cases
			// 1. User opens contact list tab. It fetch Contact List and then later bulk is started
			// 2. While whole contact list is updating, Bulk is started and ADAPTER_UPDATE is still received
			// In such two cases, don't update, it will automatically update later
			if(bulkImportInProgress && contactsFetchInProgress.get()==true)
			{
				Logger.debug(TAG, "ContactListUpdated: Ignore Updating. Bulk is in progress and fetching contacts also");
				return;
			}

			loadContacts(new ContactsLoadedCallback()
			{
				@Override
				public void onContactsLoaded(ArrayList<ContactBean> contacts, ArrayList<ContactBean> newContacts)
				{
					showContacts(contacts, newContacts);
				}
			});
		}
	}
}
