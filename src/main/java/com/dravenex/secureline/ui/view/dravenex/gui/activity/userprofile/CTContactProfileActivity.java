/*
 * Shows one contact's profile in one of two modes. A member contact is used when memberId is not
 * -1. Otherwise it is a standard contact, whose id comes from the STANDARD_ID_EXTRA intent extra.
 * onCreate reads the contact, fills the views and starts async lookups whose callbacks later fill
 * the counters and the last call and message times. The call, message, favourite, media and avatar
 * buttons all go through onClick. EventBus listeners are added in onStart and removed in
 * onDestroy. handleUIEvent turns each event name into a MSG_ code and hands it to EventHandler,
 * which runs a matching Runnable 50 ms later to refresh the views.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.common.util.AppPreferences;
import app.messaging.tasks.SyncResult;
import app.contacts.model2.ContactBean;
import app.contacts.model2.ContactKind.PhoneKind;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.data.manager.CallRepository;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.MessageManager;
import app.data.manager.ResultCallback;
import app.member.model.TimeRangeInfo;
import app.member.model.UserProfile;
import app.contacts.model.ResultWrapper;
import app.events.EventBus;
import app.contacts.model3.MbnInfo3;
import app.contacts.model3.PresenceStatus;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade.CallResult;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener;
import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener.CallUserData;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTChangeAvatarDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTChangeAvatarDialog.AvatarChangeListener;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.DateTimeUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

@Deprecated
public class CTContactProfileActivity extends BaseUserProfileActivity
		implements AvatarChangeListener {
	private static final String TAG = CTContactProfileActivity.class
			.getSimpleName();

	/**
	 * Created with the activity itself, so it is bound to that thread's looper and the runnables
	 * it posts run on the UI thread.
	 */
	private EventHandler eventHandler = new EventHandler();

	/**
	 * Intent extra key holding the standard contact id; onCreate falls back to -1 when it is
	 * absent, which selects the member-contact path.
	 */
	public static final String STANDARD_ID_EXTRA = "standard_id_extra";

	/**
	 * Every code is positive, because handleUIEvent only sends a message whose arg1 is above 0; a
	 * new code must also be above 0 and be added to both switches in handleUIEvent and to
	 * EventHandler.
	 */
	private static final int MSG_CONVERSATION_CREATED = 1,
			MSG_CONVERSATION_FAILED = 2, MSG_CONTACT_PROFILE = 3,
			MSG_STANDARD_PROFILE = 4, MSG_CONTACT_LIST = 5,
			MSG_CALL_INITIATED = 6, MSG_CONTACT_AVATAR_UPDATED = 7,
			MSG_STANDARD_AVATAR_DELETED = 8, MSG_MBN_STATUS = 9,
			MSG_STANDARD_AVATAR_FAILED = 10;
	private SecureTextView callHistoryDayView, callHistoryTimeView,
			messageHistoryDayView, messageHistoryTimeView, secureCategoryView,
			statusValueView, statusCategoryView;
	private LinearLayout messageButton, callButton;
	private ImageView favoriteIcon;
	private View viewMediaButton, mbnLocationInfoContainer, changeAvatarIcon;
	/**
	 * Both ids use -1 for "not set"; currentUserId comes from AppPreferences.getCachedTimestamp,
	 * the same value other methods compare against.
	 */
	private long currentUserId, standardContactId;
	private String contactNumber;

	/**
	 * loadCallCount recomputes this from memberId, and updateSecureSection and openMedia read it
	 * afterwards.
	 */
	private boolean isSecure = true;
	/**
	 * Seeded from the contact in loadContact and flipped only by toggleFavoriteIcon.
	 */
	private boolean isFavorite = false;
	private ContactBean contact = null;

	/**
	 * The icon is toggled first, so setOptionFlags receives the new state. Its boolean argument
	 * says whether the id passed is a member id (true) or a standard contact id (false).
	 */
	private void onFavoriteClicked() {
		toggleFavoriteIcon();
		if (memberId != -1) {
			ContactManager.getInstance().setOptionFlags(memberId, true, isFavorite);
		} else {
			ContactManager.getInstance().setOptionFlags(standardContactId, false,
					isFavorite);
		}
		EventBus.getInstance().dispatchEvent(
				"EVENT_CONTACT_LIST_UPDATED", null);
	}

	/**
	 * Uses the same id selection as loadCallCount: the member id in secure mode, otherwise the
	 * standard contact id.
	 */
	private void openMedia() {
		startActivity(ScreenIntents.sharedFilesForUserIntent(this,
				isSecure ? memberId : standardContactId, isSecure));
		overridePendingTransition(R.anim.screen_vertical_appear, 0);
	}

	/**
	 * phoneNumber is null for the main call button and a number taken from an mbn_call_icon tag
	 * otherwise. For a member contact, the number comes from the argument, else the member's
	 * preferred number, else contactNumber with isGuid set to true. A standard contact needs a
	 * stored phone number, or a toast is shown and nothing is dialled. A VOICE_SUCCESS result
	 * closes this screen, and any other result shows the matching error.
	 */
	private void startCall(@Nullable String phoneNumber) {
		final long myUserId = AppPreferences
				.getCachedTimestamp(CTAppExtension.getAppContext());
		CallResult callResult = CallResult.VOICE_SUCCESS;
		VoiceCallListener callListener = new VoiceCallListener();
		final CallUserData data = callListener.new CallUserData();
		data.createMethod = "actionCallButton";
		if (memberId != -1) {
			if (phoneNumber != null) {
				data.phoneNumber = phoneNumber;
				data.isGuid = false;
			} else {
				String number = ContactManager.getInstance().getPreferredNumber(
						memberId, false);
				if (number != null) {
					data.phoneNumber = number;
					data.isGuid = false;
				} else {
					data.phoneNumber = contactNumber;
					data.isGuid = true;
				}
			}
			data.isSecure = true;
			data.memberId = memberId;
			String myPhone = ContactManager.getInstance().getPreferredNumber(
					myUserId, false);
			callResult = VoiceCallUtils.placeCall(myUserId,
					data.phoneNumber, myPhone, data);
		} else {
			// Fetched fresh rather than reusing the contact field, so a number added since
			// loadContact is still found.
			ContactBean callTo = ContactManager.getInstance().getContactByStandardId(
					standardContactId);
			if (callTo != null
					&& !TextUtils.isEmpty(callTo.getPhoneNumber())) {
				callResult = VoiceCallUtils.callContact(myUserId, callTo);
			} else {
				Toast.makeText(this, R.string.contactHaveNoAnyPhoneNumber,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if (callResult == CallResult.VOICE_SUCCESS) {
			overridePendingTransition(R.anim.screen_vertical_appear, 0);
			finish();
		} else {
			VoiceCallUtils.showVoiceCallError(this, callResult);
		}
	}

	/**
	 * Reuses an existing conversation when one is found, and openConversation then finishes this
	 * screen. If none exists, a creation is requested and a progress dialog stays up until
	 * ConversationCreatedRunnable or ConversationFailedRunnable dismisses it.
	 */
	private void onMessageClicked() {
		final long myUserId = AppPreferences
				.getCachedTimestamp(CTAppExtension.getAppContext());
		Long conversationId = null;
		if (memberId != -1) {
			conversationId = ConversationManager.getInstance()
					.findConversationIdByMember(myUserId, memberId);
		} else {
			conversationId = ConversationManager.getInstance()
					.findConversationIdForParticipant(myUserId,
							standardContactId);
		}

		if (conversationId == null) {

			SyncResult result = null;
			// check if this contact exist in the contacts list
			if (memberId == -1 || ContactManager.getInstance().getContactById(memberId) != null) {
				result = (memberId != -1) ? AppUtils.getOneToOneConversation(
						this, memberId) : AppUtils.getOneToOneConversationByPeer(
						this, standardContactId);
			} else {
				result = AppUtils.getOneToOneConversationLegacy(this, memberId);
			}

			// The progress dialog appears only when checkSyncResult accepts the result; otherwise
			// no dialog is left waiting for an event.
			if (checkSyncResult(result)) {
				createProgressDialog(R.string.createNewChatProgress);
				showProgressDialog();
			}

		} else {
			openConversation(conversationId);
		}

	}

	/**
	 * Reads the contact field, so it must run after loadContact; onCreate and
	 * StandardContactProfileRunnable both keep that order. With a null contact, the location code
	 * and excludedPhone keep their previous values.
	 */
	private void refreshContact() {
		if (contact != null) {
			setLocationCode(contact.getLocationId());
			excludedPhone = contact.getPhoneNumber();
		}
		if (standardContactId != -1) {
			mbnLocationInfoContainer.setVisibility(View.GONE);
		}

		// getLinks receives both ids, one of which is normally -1, and the returned entries are
		// rebound each time.
		bindContactEntries(ContactManager.getInstance().getLinks(memberId,
				standardContactId));

	}

	/**
	 * The dialog always targets the standard contact id; only standard contacts have the avatar or
	 * the change icon wired to this method.
	 */
	private void showChangeAvatarDialog() {
		CTChangeAvatarDialog dialog = CTChangeAvatarDialog
				.newContactInstance(standardContactId);
		CommonUtils.showDialogSafely(this, CTChangeAvatarDialog.TAG, dialog);
	}

	/**
	 * Swaps the stored flag and the drawable together, so the icon always shows the new value of
	 * isFavorite.
	 */
	private void toggleFavoriteIcon() {
		if (isFavorite) {
			isFavorite = false;
			favoriteIcon.setImageDrawable(ContextCompat.getDrawable(
					this, R.drawable.profile_favorite_icon));
		} else {
			isFavorite = true;
			favoriteIcon.setImageDrawable(ContextCompat.getDrawable(
					this, R.drawable.profile_favorite_icon_yellow_selected));
		}
	}

	/**
	 * Runs before loadContact in onCreate, so when loadContact later clears the call button's
	 * listener, that removal is not undone. changeAvatarIcon gets its listener in
	 * updateSecureSection instead.
	 */
	@Override
	protected void setClickListeners() {
		super.setClickListeners();
		messageButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
		viewMediaButton.setOnClickListener(this);
		favoriteIcon.setOnClickListener(this);
		if (standardContactId != -1) {
			avatarView.setOnClickListener(this);
		}
	}

	/**
	 * Both the avatar and the change-avatar icon open the same dialog.
	 */
	@Override
	public void onClick(View view) {
		final int viewId = view.getId();
		switch (viewId) {
		case R.id.changeAvatarIcon:
		case R.id.profileUserAvatar:
			showChangeAvatarDialog();
			break;
		case R.id.exit_page:
			onBackPressed();
			break;
		case R.id.profileCallBtn:
			startCall(null);
			break;
		case R.id.profileMessageBtn:
			onMessageClicked();
			break;
		case R.id.favorite:
			onFavoriteClicked();
			break;
		case R.id.view_media:
			openMedia();
			break;
		case R.id.mbn_call_icon:
			// An mbn_call_icon without a String tag is ignored rather than calling the default
			// number.
			if (view.getTag() instanceof String)
				startCall((String) view.getTag());
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_profile);
		// When ensureLaunched fails, only the layout is set, and none of the loads or listeners
		// below run.
		if (!ensureLaunched()) {
			return;
		}

		standardContactId = getIntent().getLongExtra(
				CTContactProfileActivity.STANDARD_ID_EXTRA, -1);
		setMbnFilterEnabled(true);
		currentUserId = AppPreferences
				.getCachedTimestamp(CTContactProfileActivity.this);

		// Order matters. findViews must precede anything that touches views. loadCallCount sets
		// isSecure for updateSecureSection. loadContact sets isFavorite and unusedCount for the
		// icon block and updateStatus. refreshContact runs last because it needs the loaded
		// contact.
		findViews();
		setClickListeners();
		loadCallCount();
		loadCallHistory();
		loadMessageHistory();
		loadContact();
		updateSecureSection();
		updateStatus();
		optionsMenuButton.setVisibility(View.INVISIBLE);

		// Sets the starting drawable directly from the value loaded by loadContact; calling
		// toggleFavoriteIcon here would invert it.
		if (isFavorite) {
			favoriteIcon.setImageDrawable(ContextCompat.getDrawable(
					CTContactProfileActivity.this,
					R.drawable.profile_favorite_icon_yellow_selected));
		} else {
			favoriteIcon.setImageDrawable(ContextCompat.getDrawable(
					CTContactProfileActivity.this,
					R.drawable.profile_favorite_icon));
		}

		refreshContact();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterEvents();
	}

	/** Call after the activity first creates, and again when it regains focus */
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so an avatar changed while another screen was on top is shown
		// on return.
		AvatarManager.getInstance().showContactAvatar(avatarView, memberId,
				standardContactId, true, ImageSize.USER_PROFILE);
	}

	/** Calls after the activity creates and is about to become visible. */
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with unregisterEvents, which runs only in onDestroy.
		registerEvents();
	}

	/**
	 * Closes the profile after starting the conversation screen.
	 */
	private void openConversation(Long conversationId) {
		AppUtils.openConversation(this, conversationId);
		finish();
	}

	/**
	 * Also derives isSecure. The text view is cleared before the async count arrives, so a stale
	 * number is not shown meanwhile, and a null count is displayed as 0.
	 */
	private void loadCallCount() {
		isSecure = (memberId != -1) ? true : false;
		attachedFilesView.setText("");
		MessageManager.getInstance().countRowsAsync(currentUserId,
				isSecure ? memberId : standardContactId, isSecure,
				new ResultCallback<Integer>() {

					@Override
					public void onResult(@Nullable Integer count) {
						attachedFilesView
								.setText(String.valueOf(count != null ? count
										: 0));
					}

				});
	}

	/**
	 * The same timestamp is formatted twice with different format codes, once for the day view and
	 * once for the time view. With no call, only the day view gets the "no calls" text.
	 * CallInitiatedRunnable calls this again to refresh the views after a call starts.
	 */
	private void loadCallHistory() {
		CallRepository.getInstance().fetchCallDate(memberId,
				standardContactId, new ResultCallback<Long>() {

					@Override
					public void onResult(Long callDate) {
						if (callDate != null) {
							callHistoryDayView.setText(DateTimeUtils
									.formatTime(
											CTContactProfileActivity.this,
											callDate.longValue(),
											5));
							callHistoryTimeView
									.setText(DateTimeUtils.formatTime(
											CTContactProfileActivity.this,
											callDate.longValue(),
											4));
						} else {// there is no Calls
							callHistoryDayView
									.setText(R.string.thereAreNoCalls);
						}
					}
				});
	}

	/**
	 * Mirrors loadCallHistory using the last message time; with no messages, only the day view
	 * changes.
	 */
	private void loadMessageHistory() {
		ConversationManager.getInstance().getLastMessageTimeAsync(memberId,
				standardContactId, new ResultCallback<Long>() {

					@Override
					public void onResult(Long msgDate) {
						if (msgDate != null) {
							messageHistoryDayView.setText(DateTimeUtils
									.formatTime(
											CTContactProfileActivity.this,
											msgDate.longValue(),
											5));
							messageHistoryTimeView.setText(DateTimeUtils
									.formatTime(
											CTContactProfileActivity.this,
											msgDate.longValue(),
											4));
						} else {// there is no message history for this contact
							messageHistoryDayView
									.setText(R.string.thereAreNoMessages);

						}
					}

				});
	}

	/**
	 * Standard contacts have no presence, so the status views are hidden, the header gets the
	 * green background and the change-avatar icon becomes clickable and visible. In secure mode
	 * the icon is hidden.
	 */
	private void updateSecureSection() {
		if (isSecure) {
			secureCategoryView.setText(R.string.profSecureTitle);
		} else {// Standard
			presenceStatusView.setVisibility(View.GONE);
			statusCategoryView.setVisibility(View.GONE);
			statusValueView.setVisibility(View.GONE);
			topView.setBackground(ContextCompat.getDrawable(
					this, R.drawable.ct_green_round0));
			secureCategoryView.setText(R.string.profStandardTitle);

			changeAvatarIcon.setOnClickListener(this);
		}
		changeAvatarIcon.setVisibility(isSecure ? View.GONE : View.VISIBLE);
	}

	/**
	 * With a null lookup result, contactNumber, the name views, unusedCount and isFavorite keep
	 * their earlier values. StandardContactProfileRunnable calls this again when a fresh profile
	 * arrives.
	 */
	private void loadContact() {

		if (memberId != -1) {
			contact = ContactManager.getInstance().getContactById(
					memberId);
		} else {
			contact = ContactManager.getInstance().getContactByStandardId(
					standardContactId);

			if (contact != null) {

				// The title is rebuilt from the formatted number plus the phone kind's short
				// label. For example, a kind whose label reads Mobile gives "<formatted number> -
				// Mobile", and a null kind gives the formatted number alone.
				PhoneKind kind = contact.getStandardPhoneType();
				String type = kind != null ? " - "
						+ getString(kind.getShortLabelRes()) : "";
				contact.setTitle(TextFormatUtils.formatPhoneNumber(contact
						.getPhoneNumber()) + type);
			}

			timeZoneContainer.setVisibility(View.GONE);
		}

		if (contact != null) {
			// Kept as the fallback target in startCall, where it is sent with isGuid set to true.
			contactNumber = contact.getGlobalId();
			setFullNameText(contact.getFirstName(), contact.getLastName(),
					contact.getMiddleName());

			titleView.setText(contact.getTitle());

			// The status code stored here is what updateStatus turns into a PresenceStatus.
			unusedCount = contact.getStatusCode();
			CommonUtils.setIconResource(presenceStatusView, unusedCount);

			if (contact.getEmail() != null) {
				emailView.setText(contact.getEmail());
			}
			setCompanyName(contact.getCompany(), false);

			isFavorite = contact.isFavorite();
		}

		// The call button's listener is cleared when the signed-in member's account has no SIP settings to call with.
		if (!VoiceFacade.getInstance().isCallable(currentUserId)) {
			callButton.setOnClickListener(null);
		}
	}

	/**
	 * An unknown presence ordinal leaves the status view unchanged. The time is appended only when
	 * loadContact found a contact with a last-seen value.
	 */
	private void updateStatus() {
		PresenceStatus status = PresenceStatus.fromOrdinal(unusedCount);
		if (status == null) {
			return;
		}

		statusValueView.setTextColor(status.getColor(this));
		if (status.equals(PresenceStatus.LastSeenAt)) {
			String lastSeen = getString(R.string.textLastSeenShort);
			if (contact != null && contact.getLastSeen() != null) {
				String time = DateTimeUtils.formatTime(this,
						contact.getLastSeen().longValue(),
						1);
				lastSeen += " " + time;
			}
			statusValueView.setText(lastSeen);
		} else {
			statusValueView.setText(status.getTextRes());
		}

	}

	/**
	 * Registers eleven event names, matching those removed in unregisterEvents and those handled
	 * in handleUIEvent. All three lists must change together, or an event is dropped or the bus
	 * keeps a listener for a destroyed activity.
	 */
	private void registerEvents() {
		EventBus.getInstance().addListener(
				"EVENT_CONVERSATION_CREATED",
				CTContactProfileActivity.this);
		EventBus.getInstance().addListener(
				"EVENT_CONVERSATION_CREATED_FAILURE",
				CTContactProfileActivity.this);
		EventBus.getInstance().addListener(
				"EVENT_CONTACT_PROFILE_RECEIVED",
				CTContactProfileActivity.this);
		EventBus.getInstance().addListener(
				"EVENT_STANDARD_CONTACT_PROFILE_RECEIVED",
				CTContactProfileActivity.this);
		EventBus.getInstance().addListener(
				"EVENT_CONTACT_LIST_RECEIVED",
				CTContactProfileActivity.this);
		EventBus.getInstance().addListener(
				"EVENT_OUTGOING_CALL_INITIATED",
				CTContactProfileActivity.this);
		EventBus.getInstance().addListener(
				"EVENT_INCOMING_CALL_INITIATED",
				CTContactProfileActivity.this);
		EventBus.getInstance().addListener(
				"EVENT_CONTACT_AVATAR_UPDATED",
				CTContactProfileActivity.this);
		EventBus.getInstance().addListener(
				"EVENT_STANDARD_CONTACT_AVATAR_DELETED",
				CTContactProfileActivity.this);
		EventBus.getInstance().addListener(
				"EVENT_MBN_STATUS_UPDATED",
				CTContactProfileActivity.this);
		EventBus.getInstance().addListener(
				"EVENT_STANDARD_CONTACT_AVATAR_UPDATED_FAILURE",
				CTContactProfileActivity.this);

	}

	private void unregisterEvents() {
		EventBus.getInstance().removeListener(
				"EVENT_CONVERSATION_CREATED",
				CTContactProfileActivity.this);
		EventBus.getInstance().removeListener(
				"EVENT_CONVERSATION_CREATED_FAILURE",
				CTContactProfileActivity.this);
		EventBus.getInstance().removeListener(
				"EVENT_CONTACT_PROFILE_RECEIVED",
				CTContactProfileActivity.this);
		EventBus.getInstance().removeListener(
				"EVENT_STANDARD_CONTACT_PROFILE_RECEIVED",
				CTContactProfileActivity.this);
		EventBus.getInstance().removeListener(
				"EVENT_CONTACT_LIST_RECEIVED",
				CTContactProfileActivity.this);
		EventBus.getInstance().removeListener(
				"EVENT_OUTGOING_CALL_INITIATED",
				CTContactProfileActivity.this);
		EventBus.getInstance().removeListener(
				"EVENT_INCOMING_CALL_INITIATED",
				CTContactProfileActivity.this);
		EventBus.getInstance().removeListener(
				"EVENT_CONTACT_AVATAR_UPDATED",
				CTContactProfileActivity.this);
		EventBus.getInstance().removeListener(
				"EVENT_STANDARD_CONTACT_AVATAR_DELETED",
				CTContactProfileActivity.this);
		EventBus.getInstance().removeListener(
				"EVENT_MBN_STATUS_UPDATED",
				CTContactProfileActivity.this);

		EventBus.getInstance().removeListener(
				"EVENT_STANDARD_CONTACT_AVATAR_UPDATED_FAILURE",
				CTContactProfileActivity.this);
	}

	/**
	 * The payload is cast to Long without a type check; a value of -1 means the conversation was
	 * not created. On success, openConversation already finishes the activity, and
	 * finishWithAnimation then applies the exit animation.
	 */
	class ConversationCreatedRunnable implements Runnable {

		Object payload;

		ConversationCreatedRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			dismissProgressDialog();

			if (((Long) payload).longValue() != -1) {
				Toast.makeText(CTContactProfileActivity.this,
						getString(R.string.chatCreatedSuccessfully),
						Toast.LENGTH_SHORT).show();
				openConversation(((Long) payload).longValue());
				finishWithAnimation(0, R.anim.screen_vertical_disappear);
			} else {
				Toast.makeText(CTContactProfileActivity.this,
						getString(R.string.groupWasntCreated),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The toast uses the application context, so it can still be shown while this activity is
	 * finishing.
	 */
	class ConversationFailedRunnable implements Runnable {

		Object payload;

		ConversationFailedRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			dismissProgressDialog();
			Logger.debug(TAG, "Conversation creation failed: " + payload);
			Toast.makeText(CTAppExtension.getAppContext(),
					getString(R.string.failedToCreateChat), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Ignores payloads of other types and profiles of other members. A matching profile rebinds
	 * the view and stores its presence into unusedCount before updateStatus reads it.
	 */
	class ContactProfileRunnable implements Runnable {

		Object payload;

		ContactProfileRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			Logger.debug(TAG, "ContactProfileReceived runnable: ");
			if (payload instanceof MbnInfo3) {
				MbnInfo3 profileInfo = (MbnInfo3) payload;
				if (profileInfo.getMemberId() == memberId) {
					bindProfile(profileInfo);
					unusedCount = profileInfo.getPresenceStatus();
					updateStatus();
				}
			}
		}
	}

	/**
	 * Applies only when both the profile's user id matches standardContactId and its update time
	 * equals AppPreferences.getCachedTimestamp. Then the contact is reloaded, the status redrawn
	 * and refreshContact run, in the order refreshContact needs.
	 */
	class StandardContactProfileRunnable implements Runnable {
		Object payload;

		StandardContactProfileRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			Logger.debug(TAG, "StandardContactProfileReceived runnable: ");
			if (payload instanceof UserProfile) {
				UserProfile profile = (UserProfile) payload;
				if (profile.getUserId() == standardContactId
						&& profile.getUpdateTime() == AppPreferences
								.getCachedTimestamp(CTContactProfileActivity.this)) {
					loadContact();
					updateStatus();
					refreshContact();
				}
			}
		}
	}

	/**
	 * The payload is not inspected; any contact-list event rebinds the entries from the already
	 * loaded contact.
	 */
	class ContactListRunnable implements Runnable {
		Object payload;

		ContactListRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			Logger.debug(TAG, "ContactListReceived runnable: ");
			refreshContact();
		}
	}

	/**
	 * Both incoming and outgoing call events arrive here and re-query the last call date.
	 */
	class CallInitiatedRunnable implements Runnable {
		@Override
		public void run() {
			Logger.logDebug(TAG, LogSection.Voice,
					"CallInititated runnable: ");
			loadCallHistory();
		}

	}

	/**
	 * The wrapped result's member id must equal the signed-in id from getCachedTimestamp. Then
	 * isReady decides whether getTimestamp is compared with memberId (true) or standardContactId
	 * (false), and only a match redraws the avatar.
	 */
	class ContactAvatarUpdatedRunnable implements Runnable {
		Object payload;

		ContactAvatarUpdatedRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			if (payload instanceof ResultWrapper) {
				ResultWrapper result = (ResultWrapper) payload;
				long myMemberId = AppPreferences
						.getCachedTimestamp(getApplicationContext());
				if (result.getResult().getMemberId() == myMemberId) {
					if (result.isReady()) {
						if (memberId == result.getTimestamp()) {
							refreshAvatar();
						}
					} else {
						if (standardContactId == result.getTimestamp()) {
							refreshAvatar();
						}
					}
				}
			}

		}
	}

	/**
	 * Wrapped in runOnUiThread so it is safe to call from any caller thread; it draws the same
	 * avatar request as onResume.
	 */
	private void refreshAvatar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AvatarManager.getInstance().showContactAvatar(avatarView, memberId,
						standardContactId, true, ImageSize.USER_PROFILE);
			}
		});

	}

	/**
	 * Redraws only when the info's toTime equals getCachedTimestamp and its fromTime equals
	 * standardContactId.
	 */
	class StandardAvatarDeletedRunnable implements Runnable {

		Object payload;

		StandardAvatarDeletedRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			if (payload instanceof TimeRangeInfo) {
				TimeRangeInfo info = (TimeRangeInfo) payload;
				if (info.getToTime() == AppPreferences
						.getCachedTimestamp(CTContactProfileActivity.this)
						&& info.getFromTime() == standardContactId) {
					refreshAvatar();
				}
			}
		}
	}

	/**
	 * A String payload is shown directly as the toast text; other payload types only log.
	 */
	class StandardAvatarFailedRunnable implements Runnable {

		Object payload;

		StandardAvatarFailedRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			Logger.error(TAG, "Standard Contact Avatar updated FAILURE: ");
			if (payload instanceof String) {
				Toast.makeText(CTContactProfileActivity.this,
						payload.toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Carries no payload; it only asks the base class to reload its mbn entries.
	 */
	class MbnStatusRunnable implements Runnable {

		@Override
		public void run() {
			Logger.debug(TAG, "MBN status updated");
			loadMbnEntries();
		}

	}

	/**
	 * Called by CTChangeAvatarDialog's listener and only shows a toast; the avatar view is redrawn
	 * later by refreshAvatar from the avatar event runnables.
	 */
	public @Override
	void onAvatarChanged() {
		Toast.makeText(this, R.string.updatingAvatarProgress,
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void handleUIEvent(String event, Object payload) {
		// the event is handed over to the UI thread through the Handler
		int msg = 0;
		Message message = eventHandler.obtainMessage();
		message.arg1 = 0;
		switch (event) {
		case "EVENT_CONVERSATION_CREATED": {
			msg = MSG_CONVERSATION_CREATED;
		}
			break;
		case "EVENT_CONVERSATION_CREATED_FAILURE": {
			msg = MSG_CONVERSATION_FAILED;
		}
			break;
		case "EVENT_INCOMING_CALL_INITIATED":
			msg = MSG_CALL_INITIATED;
			break;
		case "EVENT_OUTGOING_CALL_INITIATED":
			msg = MSG_CALL_INITIATED;
			break;
		case "EVENT_CONTACT_PROFILE_RECEIVED":
			msg = MSG_CONTACT_PROFILE;
			break;
		case "EVENT_STANDARD_CONTACT_PROFILE_RECEIVED":
			msg = MSG_STANDARD_PROFILE;
			break;
		case "EVENT_CONTACT_LIST_RECEIVED":
			msg = MSG_CONTACT_LIST;
			break;
		case "EVENT_CONTACT_AVATAR_UPDATED":
			msg = MSG_CONTACT_AVATAR_UPDATED;
			break;
		case "EVENT_STANDARD_CONTACT_AVATAR_DELETED":
			msg = MSG_STANDARD_AVATAR_DELETED;
			break;
		case "EVENT_MBN_STATUS_UPDATED":
			msg = MSG_MBN_STATUS;
			break;
		case "EVENT_STANDARD_CONTACT_AVATAR_UPDATED_FAILURE":
			msg = MSG_STANDARD_AVATAR_FAILED;
			break;

		// Names not listed above return here, and the obtained Message is never sent.
		default:
			return;
		}

		// Each message's arg1 is its MSG_ constant, and EventHandler dispatches on arg1 alone.
		switch (msg) {
		case MSG_CONVERSATION_CREATED:
			message.arg1 = MSG_CONVERSATION_CREATED;
			message.obj = payload;
			break;
		case MSG_CONVERSATION_FAILED:
			message.arg1 = MSG_CONVERSATION_FAILED;
			message.obj = payload;
			break;
		case MSG_CALL_INITIATED:
			message.arg1 = MSG_CALL_INITIATED;
			message.obj = payload;
			break;
		case MSG_CONTACT_LIST:
			message.arg1 = MSG_CONTACT_LIST;
			message.obj = payload;
			break;
		case MSG_CONTACT_PROFILE:
			message.arg1 = MSG_CONTACT_PROFILE;
			message.obj = payload;
			break;
		case MSG_STANDARD_PROFILE:
			message.arg1 = MSG_STANDARD_PROFILE;
			message.obj = payload;
			break;
		case MSG_CONTACT_AVATAR_UPDATED: {
			message.arg1 = MSG_CONTACT_AVATAR_UPDATED;
			message.obj = payload;
			break;
		}
		case MSG_STANDARD_AVATAR_FAILED: {
			message.arg1 = MSG_STANDARD_AVATAR_FAILED;
			message.obj = payload;
			break;
		}
		case MSG_STANDARD_AVATAR_DELETED: {
			message.arg1 = MSG_STANDARD_AVATAR_DELETED;
			message.obj = payload;
			break;
		}
		// No payload is attached because MbnStatusRunnable takes none.
		case MSG_MBN_STATUS: {// refresh contact entries
			message.arg1 = MSG_MBN_STATUS;
			break;
		}
		default:
			return; // nothing to do
		}

		// message to the UI Thread, given the original data
		if (message.arg1 > 0) {
			eventHandler.sendMessage(message);
		}
	}

	/**
	 * Each known arg1 posts its runnable 50 ms later on this handler's looper. The Thread wrapper
	 * is only used as a Runnable and is never started, so run() executes on the UI thread. Unknown
	 * codes reach only super.handleMessage.
	 */
	public class EventHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == MSG_CONVERSATION_CREATED) {
				postDelayed(
						new Thread(new ConversationCreatedRunnable(msg.obj)),
						50);
			} else if (msg.arg1 == MSG_CONVERSATION_FAILED) {
				postDelayed(new Thread(new ConversationFailedRunnable(msg.obj)),
						50);
			} else if (msg.arg1 == MSG_CONTACT_PROFILE) {
				postDelayed(new Thread(new ContactProfileRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_STANDARD_PROFILE) {
				postDelayed(
						new Thread(new StandardContactProfileRunnable(msg.obj)),
						50);
			} else if (msg.arg1 == MSG_CONTACT_LIST) {
				postDelayed(new Thread(new ContactListRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_CALL_INITIATED) {
				postDelayed(new Thread(new CallInitiatedRunnable()), 50);
			} else if (msg.arg1 == MSG_CONTACT_AVATAR_UPDATED) {
				postDelayed(new Thread(new ContactAvatarUpdatedRunnable(msg.obj)), 50);
			} else if (msg.arg1 == MSG_STANDARD_AVATAR_FAILED) {
				postDelayed(
						new Thread(new StandardAvatarFailedRunnable(msg.obj)),
						50);
			} else if (msg.arg1 == MSG_STANDARD_AVATAR_DELETED) {
				postDelayed(
						new Thread(new StandardAvatarDeletedRunnable(msg.obj)),
						50);
			} else if (msg.arg1 == MSG_MBN_STATUS) {
				postDelayed(new Thread(new MbnStatusRunnable()), 50);
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * The base views are looked up first. The casts assume the ct_profile layout uses these widget
	 * types for the given ids.
	 */
	@Override
	protected void findViews() {
		super.findViews();
		viewMediaButton = findViewById(R.id.view_media);
		callHistoryDayView = (SecureTextView) findViewById(R.id.callHistoryDay);
		callHistoryTimeView = (SecureTextView) findViewById(R.id.callHistoryTime);
		messageHistoryDayView = (SecureTextView) findViewById(R.id.messageHistoryDay);
		messageHistoryTimeView = (SecureTextView) findViewById(R.id.messageHistoryTime);
		secureCategoryView = (SecureTextView) findViewById(R.id.secure_category);
		statusValueView = (SecureTextView) findViewById(R.id.status_value);
		statusCategoryView = (SecureTextView) findViewById(R.id.status_category);

		messageButton = (LinearLayout) findViewById(R.id.profileMessageBtn);
		callButton = (LinearLayout) findViewById(R.id.profileCallBtn);
		favoriteIcon = (ImageView) findViewById(R.id.favorite);
		mbnLocationInfoContainer = findViewById(R.id.mbnLocationInfoContainer);
		changeAvatarIcon = findViewById(R.id.changeAvatarIcon);
	}
}
