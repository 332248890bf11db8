/*
 * Displays a member's profile: name, title, presence, company, time zone, contact details and MBN
 * routes. When the member is the one whose id equals AppPreferences.getCachedTimestamp, a popup
 * also offers sync, avatar change, auto-reply and signature actions. onCreate fills the screen
 * from stored data in a fixed order, because showMemberDetails sets the member field that
 * refreshOwnMember and updateDetailsSection then read. Bus events registered in onStart are mapped
 * in handleUIEvent to message codes and sent to EventHandler. It replays them on its looper after
 * 50 ms as small runnables that update presence, the avatar, error toasts, MBN entries or bound
 * profile data.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.common.util.AppPreferences;
import app.common.util.ClientUtils;
import app.common.util.NetworkUtil;
import app.contacts.model3.MbnInfo3;
import app.contacts.model3.MemberInfo;
import app.data.manager.ContactManager;
import app.data.manager.ResultCallback;
import app.data.manager.SyncTimestampStore;
import app.error.codes.ServerErrorCode;
import app.events.EventBus;
import app.log.Logger;
import app.member.MemberPresence;
import app.member.model.AvatarInfo;
import app.member.model.FileResponse;
import app.messaging.tasks.SyncManager;
import app.messaging.tasks.TaskDispatcher;
import app.net.http2.TrustStore;
import app.tests.vcard.TaskExecutor;
import app.vcard2.VCardFactory;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTChangeAvatarDialog;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

@Deprecated
public class CTProfileActivity extends BaseUserProfileActivity implements
		CTChangeAvatarDialog.AvatarChangeListener {

	private static final String TAG = CTProfileActivity.class.getSimpleName();
	/**
	 * Message codes travel in arg1, and all are positive because handleUIEvent sends a message
	 * only when arg1 is above zero.
	 */
	private static final int MSG_PRESENCE_CHANGED = 1;
	private static final int MSG_AVATAR_UPDATED = 2;
	private static final int MSG_AVATAR_UPDATE_FAILED = 3;
	private static final int MSG_PROFILE_RECEIVED = 4;
	private static final int MSG_MBN_STATUS_UPDATED = 5;
	private MemberInfo member = null;
	/**
	 * A no-argument Handler created in a field initializer uses the looper of the thread that
	 * constructs the activity, and its delayed runnables run on that looper.
	 */
	private EventHandler uiHandler = new EventHandler();

	private void openAutoReply() {
		Intent mAutoReplyIntent = ScreenIntents.automaticRepliesIntent(this);
		startActivity(mAutoReplyIntent);
		overridePendingTransition(R.anim.screen_vertical_appear, 0);
	}
	
	/**
	 * Reads member, so it must run after showMemberDetails; a null member leaves the location code
	 * untouched. excludedPhone is reset to null on each refresh, before the contact entries are
	 * rebound.
	 */
	private void refreshOwnMember() {
		MemberInfo acc = member;
		if (acc != null) {
			setLocationCode(acc.getLocationId());
		}

		excludedPhone = null;
		bindContactEntries(ContactManager.getInstance().getLinks(
				memberId, -1));
	}
	
	private void changeAvatar() {
		CTChangeAvatarDialog dialog = CTChangeAvatarDialog
				.newMemberInstance();
		CommonUtils.showDialogSafely(this, CTChangeAvatarDialog.TAG,
				dialog);
	}
	
	/**
	 * Loads the member from the local store and assigns it even when it is null. On null only an
	 * error is logged, so the fields keep their layout values and onDataBound, with its
	 * call-via-SIM flag query, is skipped.
	 */
	private void showMemberDetails() {
		app.core.base.feature.data.manager.SyncManager repo = app.core.base.feature.data.manager.SyncManager.getInstance();
		MemberInfo acc = repo.loadContactInfo(memberId);
		member = acc;
		if (acc != null) {
			setNameText(acc.getFirstName(), member.getLastName());
			titleView.setText(acc.getTitle());
			int status = acc.getPresenceStatus();
			unusedCount = status;
			CommonUtils.setIconResource(presenceStatusView, status);
			setCompanyName(acc.getOrganization(), true);
			setTimeZone(acc.getTimeZone());
			onDataBound();
		} else {
			Logger.error(TAG,
					"Failed to get own Member Account from DB to display. MemberId="
							+ memberId);
		}
	}
	
	
	/**
	 * With no member the whole details section is hidden; otherwise the phone and email rows
	 * appear only for non-null values, and an empty string still shows a row. Routes are checked
	 * separately, so the MBN list and the optional call-via-SIM box follow hasRoutes even when
	 * member is null.
	 */
	private void updateDetailsSection() {
		TextView detailsHeader = (SecureTextView) findViewById(R.id.profileDetailsSectionHeader);
		LinearLayout detailsContent = (LinearLayout) findViewById(R.id.profileDetailsSectionContent);

		if (member != null) {
			detailsHeader.setVisibility(View.VISIBLE);
			detailsContent.setVisibility(View.VISIBLE);
			View phoneContainer = findViewById(R.id.profDetailsPhoneContainer);
			if (member.getPhoneNumber() != null) {
				phoneContainer.setVisibility(View.VISIBLE);
				TextView phoneTypeTv = (SecureTextView) phoneContainer
						.findViewById(R.id.item_type);
				TextView phoneNumberTv = (SecureTextView) phoneContainer
						.findViewById(R.id.item_value);
				phoneTypeTv.setText(getString(R.string.profTwoDots,
						getString(R.string.textMobile)));
				phoneNumberTv.setText(TextFormatUtils.formatPhoneNumber(member
						.getPhoneNumber()));
			} else {
				phoneContainer.setVisibility(View.GONE);
			}

			View emailContainer = findViewById(R.id.profDetailsEmailContainer);
			if (member.getEmail() != null) {
				emailContainer.setVisibility(View.VISIBLE);
				TextView emailTypeTv = (SecureTextView) emailContainer
						.findViewById(R.id.item_type);
				TextView emailTv = (SecureTextView) emailContainer
						.findViewById(R.id.item_value);
				emailTypeTv.setText(getString(R.string.profTwoDots,
						getString(R.string.profEmail)));
				emailTv.setText(member.getEmail());
			} else {
				emailContainer.setVisibility(View.GONE);
			}
		} else {
			detailsHeader.setVisibility(View.GONE);
			detailsContent.setVisibility(View.GONE);
		}

		boolean hasRoutes = ContactManager.getInstance().hasRoutes(memberId);
		mbnListContainer.setVisibility(hasRoutes ? View.VISIBLE : View.GONE);
		if (callViaSimContainer != null) {
			callViaSimContainer.setVisibility(hasRoutes ? View.VISIBLE : View.GONE);
		}
	}

	
	/**
	 * 
	 * Method to display the respective viewer
	 * 
	 * @param layout
	 *            the layout to be inflated
	 * @param anchor
	 *            the view to be used for relative placement of the display
	 */
	private void showPopupMenu(int layout, View anchor) {
		// Inflate the menu popup
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		final View popupView = layoutInflater.inflate(layout, null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		// Actions are wired only when viewing the member whose id equals the cached value that
		// onCreate also uses as ownMemberId. For anyone else the layout still shows, but without
		// these listeners.
		if (memberId == AppPreferences.getCachedTimestamp(this)) {
			TextView syncMyProfile = (SecureTextView) popupView
					.findViewById(R.id.sync_profile);
			TextView changeTheAvatar = (SecureTextView) popupView
					.findViewById(R.id.change_avatar);
			TextView autoReply = (SecureTextView) popupView
					.findViewById(R.id.auto_reply);
			TextView personalSignature = (SecureTextView) popupView
					.findViewById(R.id.personal_signature);
			syncMyProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					syncProfile();
					popupWindow.dismiss();
				}
			});
			changeTheAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAvatar();
					popupWindow.dismiss();
				}
			});
			autoReply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAutoReply();
					popupWindow.dismiss();
				}
			});
			personalSignature.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openPersonalSignature();
					popupWindow.dismiss();
				}
			});
		}
		popupWindow.showAsDropDown(anchor);
	}
	
	private void openPersonalSignature() {
		Intent mSignatureIntent = ScreenIntents.personalSignatureIntent(this);
		startActivity(mSignatureIntent);
		overridePendingTransition(R.anim.screen_vertical_appear, 0);
	}
	
	private void refreshMemberCache() {
		MemberInfo m = member;
		VCardFactory.saveVCardToCache(m);
	}
	
	private void registerEventListeners() {
		EventBus.getInstance().addListener("EVENT_MEMBER_STATUS_UPDATED", this);
		EventBus.getInstance().addListener("EVENT_PROFILE_AVATAR_UPDATE", this);
		EventBus.getInstance().addListener("EVENT_PROFILE_AVATAR_UPDATED_FAILURE", this);
		EventBus.getInstance().addListener("EVENT_PROFILE_DETAILS_RECEIVED", this);
		EventBus.getInstance().addListener("EVENT_MBN_STATUS_UPDATED", this);
	}
	
	/**
	 * The guards run in order: with no network the unavailable notice is shown, and a running or
	 * blocked sync shows a toast. Only after both pass are the CommonUtils flags changed. An empty
	 * trust store first triggers a request whose argument is getIdpUrlBytes decoded as UTF-8.
	 * fullSync then runs on TaskExecutor with the application context rather than this activity.
	 */
	private void syncProfile() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			NetworkUtil.showNetworkUnavailable(this);
			return;
		}
		
		if (SyncManager.isSyncing() || SyncManager.isSyncBlocked(this)) {
			Toast.makeText(this, R.string.sl2IsSyncingNow, Toast.LENGTH_SHORT).show();
			return;
		}
		
		CommonUtils.callActive = false;
		CommonUtils.fallbackEnabled = true;

		TrustStore trustStore = TrustStore.getInstance();
		if (trustStore.isStoredEmpty(this)) {
			TaskDispatcher.getInstance().sendIdpRequest(
					ClientUtils.decodeUtf8(ClientUtils.getIdpUrlBytes()));
		}

		TaskExecutor.getInstance().execute(() -> SyncManager.getInstance().fullSync(CTAppExtension.getAppContext()));
	}
	private void unregisterEventListeners() {
		EventBus.getInstance().removeListener("EVENT_MEMBER_STATUS_UPDATED", this);
		EventBus.getInstance().removeListener("EVENT_PROFILE_AVATAR_UPDATE", this);
		EventBus.getInstance().removeListener("EVENT_PROFILE_AVATAR_UPDATED_FAILURE", this);
		EventBus.getInstance().removeListener("EVENT_PROFILE_DETAILS_RECEIVED", this);
		EventBus.getInstance().removeListener("EVENT_MBN_STATUS_UPDATED", this);
	}
	
	private void refreshAvatarView() {
		// avatarView is a view, so the update goes through runOnUiThread, which runs at once on
		// the UI thread and posts otherwise.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AvatarManager mgr = AvatarManager.getInstance();
				mgr.showConversationAvatar(avatarView, memberId, true, ImageSize.USER_PROFILE);
			}
		});
	}
	
	/**
	 * Used
	 * for displaying View Via SIM box on UI.
	 */
	@Override
	protected void onDataBound() {
		// The callback may arrive after the screen has started finishing, so it returns early then
		// and leaves the views untouched.
		ContactManager.getInstance().fetchFlags(memberId, false, new ResultCallback<boolean[]>() {

			@Override
			public void onResult(@Nullable boolean[] result) {
				if (isFinishing()) {
					return;
				}
				
				// A null array or a false first flag clears the text view's click listener and
				// greys the text. A true first flag makes the container clickable and colours the
				// text black only if voice is available, grey otherwise. For example, a result of
				// {true} with voice unavailable gives a clickable container with tertiary-coloured
				// text.
				if (result == null || result[0] != true) {

					// Remove the onClick listener
					callViaSimTextView.setOnClickListener(null);
					callViaSimTextView.setTextColor(ContextCompat.getColor(CTProfileActivity.this, R.color.textTertiaryColor));

				} else {

					callViaSimContainer.setOnClickListener(CTProfileActivity.this);

					if (VoiceCallUtils.checkVoiceAvailable(memberId, false, CTAppExtension.getAppContext())) {
						callViaSimTextView.setTextColor(ContextCompat.getColor(CTProfileActivity.this, R.color.black));
					} else {
						callViaSimTextView.setTextColor(ContextCompat.getColor(CTProfileActivity.this, R.color.textTertiaryColor));
					}
				}
			}
		});
	}



	@Override
	public void onAvatarChanged() {
		// Shows a progress dialog that AvatarUpdatedRunnable or ErrorToastRunnable dismisses when
		// the bus reports the outcome.
		createProgressDialog(R.string.updatingAvatarProgress);
		showProgressDialog();
	}

	@Override
	protected void setClickListeners() {
		super.setClickListeners();

		// The activity itself handles these clicks in onClick below, alongside the clicks the base
		// class registers.
		mbnListContainer.setOnClickListener(this);
		timeZoneContainer.setOnClickListener(this);
		avatarView.setOnClickListener(this);
	}

	@Override
	public void onClick(View pV) {
		switch (pV.getId()) {
		case R.id.profileUserAvatar:
			changeAvatar();
			break;
			case R.id.callViaSimContainer:

				// Availability is checked again at tap time, this time with true as the second
				// argument, and the call-via-SIM screen opens only if the check passes.
				if (VoiceCallUtils.checkVoiceAvailable(memberId, true,
						CTAppExtension.getAppContext())) {
					Intent intent = ScreenIntents.callViaSimMbnIntent(this);
					startActivity(intent);
					overridePendingTransition(R.anim.screen_vertical_appear, 0);
				}
				break;
		case R.id.options_menu:
			showPopupMenu(R.layout.my_profile_popup_menu,
					optionsMenuButton);
			break;
		case R.id.mbn_list_container:
			Intent mbnListScreen = ScreenIntents
					.changePrimaryMbnIntent(this);
			startActivity(mbnListScreen);
			overridePendingTransition(R.anim.screen_vertical_appear, 0);
			break;
		case R.id.exit_page:
			onBackPressed();
			break;
		case R.id.phone_button:
			showPopupMenu(R.layout.profile_popup_phone,
					phoneButton);
			break;
		case R.id.address_button:
			showPopupMenu(R.layout.profile_popup_address,
					addressButton);
			break;
		case  R.id.internet_button:
			showPopupMenu(R.layout.profile_popup_internet,
					internetButton);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_profile_my);
		// When ensureLaunched fails, onCreate stops right after setting the layout, so no views
		// are found and no data or sync is requested.
		if (!ensureLaunched()) {
			return;
		}

		// Views must be found before listeners are attached and data is shown, since every later
		// step dereferences them.
		findViews();
		setClickListeners();
		showMemberDetails();
		refreshOwnMember();
		updateDetailsSection();
		long ownMemberId = AppPreferences.getCachedTimestamp(this);
		// The Profiles module is synced only if SyncManager judges it stale for ownMemberId.
		SyncManager.getInstance().syncModuleIfStale(ownMemberId,
				SyncTimestampStore.SyncCategory.Profiles);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners added in onStart are removed here, after super.onDestroy.
		unregisterEventListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the avatar on every resume, not only once in onCreate.
		AvatarManager.getInstance().showConversationAvatar(avatarView, memberId,
				true, ImageSize.USER_PROFILE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		registerEventListeners();
	}
	
	@Override
	public void handleUIEvent(String aAction, Object aPayload) {
		// arg1 starts at 0 and stays 0 for unknown actions and for presence events about other
		// members, so those messages are never sent. For example, a presence payload for member 7
		// while memberId is 5 leaves arg1 at 0.
		Message msg = uiHandler.obtainMessage();
		msg.arg1 = 0;

		int msgId = -1;
		if ("EVENT_MEMBER_STATUS_UPDATED".equals(aAction)) {
			msgId = MSG_PRESENCE_CHANGED;
		} else if ("EVENT_PROFILE_AVATAR_UPDATE".equals(aAction)) {
			msgId = MSG_AVATAR_UPDATED;
		} else if ("EVENT_PROFILE_AVATAR_UPDATED_FAILURE".equals(aAction)) {
			msgId = MSG_AVATAR_UPDATE_FAILED;
		} else if ("EVENT_PROFILE_DETAILS_RECEIVED".equals(aAction)) {
			msgId = MSG_PROFILE_RECEIVED;
		}else if ("EVENT_MBN_STATUS_UPDATED".equals(aAction)) {
			msgId = MSG_MBN_STATUS_UPDATED;
		}
		switch (msgId) {
		case MSG_PRESENCE_CHANGED:
			// The presence payload must be a MemberPresence, or this cast throws.
			MemberPresence info = (MemberPresence) aPayload;
			if (info.getMemberId() == memberId) {
				msg.arg1 = MSG_PRESENCE_CHANGED;
				msg.obj = aPayload;
			}
			break;
		case MSG_AVATAR_UPDATE_FAILED:
			msg.arg1 = MSG_AVATAR_UPDATE_FAILED;
			msg.obj = aPayload;
			break;
		case MSG_AVATAR_UPDATED:
			msg.arg1 = MSG_AVATAR_UPDATED;
			msg.obj = aPayload;
			break;
		
		// MBN status messages carry no payload, and their runnable just reloads the entries.
		case MSG_MBN_STATUS_UPDATED:
			msg.arg1 = MSG_MBN_STATUS_UPDATED;
			break;

		case MSG_PROFILE_RECEIVED:
			msg.arg1 = MSG_PROFILE_RECEIVED;
			msg.obj = aPayload;
			break;
		}
		if (msg.arg1 > 0) {
			uiHandler.sendMessage(msg);
		}
	}

	class PresenceChangedRunnable implements Runnable {
		Object payload;

		PresenceChangedRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			Logger.debug(TAG, "MemberPresenceStatusChanged runnable: ");
			MemberPresence mps = (MemberPresence) payload;
			CommonUtils
					.setIconResource(presenceStatusView, mps.getPresenceStatus());
		}
	}
	
	class AvatarUpdatedRunnable implements Runnable {
		Object payload;

		AvatarUpdatedRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			dismissProgressDialog();
			if (payload != null) {
				AvatarInfo mediaApi = (AvatarInfo) payload;
				long currMemberId = AppPreferences
						.getCachedTimestamp(getApplicationContext());
				// The avatar is refreshed only when the media id matches both the cached own id
				// and this screen's memberId. The progress dialog is dismissed in every case, even
				// for a null payload.
				if (mediaApi.getMediaId() == currMemberId
						&& mediaApi.getMediaId() == memberId) {
					refreshAvatarView();
				}
			}
		}
	}
	
	class ErrorToastRunnable implements Runnable {
		Object payload = null;

		ErrorToastRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			dismissProgressDialog();
			String msg = null;
			// Uses the server's error text only for a FileResponse with a non-empty message. Any
			// other payload, a null one or empty text falls back to the SYS_UNKNOWN localized
			// message.
			if (payload instanceof FileResponse) {
				msg = ((FileResponse) payload).getErrorMessage();
			}
			if (TextUtils.isEmpty(msg)) {
				msg = ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage();
			}
			Toast.makeText(CTProfileActivity.this, msg, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	class MbnStatusUpdatedRunnable implements Runnable {

		@Override
		public void run() {
			Logger.debug(TAG, "MBN status updated");
			loadMbnEntries();
		}
	}
	
	class ProfileReceivedRunnable implements Runnable {
		Object payload = null;

		ProfileReceivedRunnable(Object payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			Logger.debug(TAG, "MemberProfileReceived runnable: ");
			// Payloads that are not MbnInfo3, or that belong to another member, are ignored.
			if (payload instanceof MbnInfo3) {
				MbnInfo3 info = (MbnInfo3) payload;
				long updMemberId = info.getMemberId();
				if (updMemberId == memberId) {
					bindProfile(info);
				}
			}
		}
	}
	
	public class EventHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int action = msg.arg1;

			switch (action) {
			case MSG_PRESENCE_CHANGED:
				// Wrapping a runnable in a Thread does not start a thread: postDelayed calls the
				// Thread's run, which runs the wrapped runnable on this handler's looper 50 ms
				// later.
				postDelayed(new Thread(new PresenceChangedRunnable(msg.obj)),
						50);
				break;
			case MSG_AVATAR_UPDATED:
				postDelayed(new Thread(new AvatarUpdatedRunnable(msg.obj)), 50);
				break;
			case MSG_AVATAR_UPDATE_FAILED:
				postDelayed(new Thread(new ErrorToastRunnable(msg.obj)), 50);
				break;
			case MSG_PROFILE_RECEIVED:
				postDelayed(new Thread(new ProfileReceivedRunnable(msg.obj)),
						50);
				break;
			case MSG_MBN_STATUS_UPDATED:
				postDelayed(new Thread(new MbnStatusUpdatedRunnable()), 50);
				break;
			}
			super.handleMessage(msg);
		}
	}
}
