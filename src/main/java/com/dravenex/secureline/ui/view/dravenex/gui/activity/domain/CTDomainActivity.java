/*
 * Drives a dropdown built on BaseDomainActivity: onCreate binds the views and click listeners, and
 * the class overrides onDomainsLoaded, onPresenceStatusLoaded, onMemberSelected and
 * dismissWithResult. Choosing a member saves its id, stores the login, domain URL and global id
 * triple, and broadcasts EVENT_MEMBER_ID_SWITCHED; choosing the entry with no member id opens the
 * logout dialog instead. EventBus subscriptions are added in onStart and removed in onDestroy.
 * Incoming events pass through EventHandler, which 50 ms later either marks the account logged out
 * and finishes, or reloads the presence status. Closing from a button or a selection runs the
 * disappear animation before finish.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.domain;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.chat.member.model.Domain;
import app.cache.store.MemberStore;
import app.contacts.model3.MemberInfo;
import app.common.util.AppPreferences;
import app.core.base.feature.data.manager.SyncManager;
import app.events.EventBus;
import app.events.UiEventListener;
import app.log.Logger;
import app.messages.response.MessageDataFacade;

import com.dravenex.secureline.ui.account.AccountHelper;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.LogoutWarningDialog;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.UserSettings;
import com.dravenex.sl2_bb.R;

/**
 * Domain and menu-orientation screen. It lists domains through BaseDomainActivity, sets the dashboard
 * menu side, starts logout and opens the presence picker.
 */
public class CTDomainActivity extends BaseDomainActivity implements UiEventListener {
	
	private static final String TAG = CTDomainActivity.class.getSimpleName(); 
	
	/**
	 * Presence codes matched in onPresenceStatusLoaded; any other value makes the status views
	 * visible but leaves their text and icon as they were.
	 */
	private static final int STATUS_BUSY = 1;
	private static final int STATUS_AVAILABLE = 2;
	private static final int STATUS_AWAY = 3;
	
	private ImageButton switchDomainButton;
	private SecureTextView domainBadgeText;
	private FrameLayout plusButton;
	private LinearLayout arrowUpButton;
	private LinearLayout presenceStatusLayout;
	private ImageView statusIcon;
	private SecureTextView statusText;
	private EventHandler eventHandler = new EventHandler();
	private LinearLayout leftOrientationLayout;
	private ImageView leftOrientationIcon;
	private SecureTextView leftOrientationText;
	private LinearLayout rightOrientationLayout;
	private ImageView rightOrientationIcon;
	private SecureTextView rightOrientationText;
	private LinearLayout titleOrientationLayout;
	/**
	 * Set by showLogoutDialog and read by onLogoutDialogResult to get the delete-data choice.
	 */
	LogoutWarningDialog logoutDialog;
	private LinearLayout titleDomainLayout;
	/**
	 * side starts as RIGHT, so a view id not listed below falls back to the right side. The choice
	 * is saved, the rows recoloured, its ordinal broadcast with
	 * EVENT_DASHBOARD_MENU_ORIENTATION_CHANGED, and the dropdown closed without opening the
	 * presence picker.
	 */
	private View.OnClickListener orientationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CTDashboardActivity.MenuOrientation side = CTDashboardActivity.MenuOrientation.RIGHT;
			switch (v.getId()) {
			case R.id.buttonLeftOrientation:
				side = CTDashboardActivity.MenuOrientation.LEFT;
				break;
			case R.id.buttonRightOrientation:
				side = CTDashboardActivity.MenuOrientation.RIGHT;
				break;
			default:
				break;
			}
			UserSettings.setMenuOrientation(side, CTDomainActivity.this);
			CTDomainActivity.this.applyOrientation(side);
			EventBus.getInstance().dispatchEvent("EVENT_DASHBOARD_MENU_ORIENTATION_CHANGED", side.ordinal());
			CTDomainActivity.this.dismissWithResult(false);
		}
	};

	/**
	 * Also fills animationContainer, contentContainer, firstRowContainer and loadingProgress,
	 * which this class does not declare, so they are inherited from BaseDomainActivity. It ends by
	 * starting the appear animation and swipe dismissal.
	 */
	private void bindViews() {
		animationContainer = (LinearLayout) findViewById(R.id.containerForAnimation);
		contentContainer = findViewById(R.id.contentContainer);
		switchDomainButton = (ImageButton) findViewById(R.id.switchDomainButton);
		domainBadgeText = (SecureTextView) findViewById(R.id.switchDomainBadgeTextView);
		plusButton = (FrameLayout) findViewById(R.id.buttonPlus);
		firstRowContainer = (LinearLayout) findViewById(R.id.containerForFirstRow);
		loadingProgress = findViewById(R.id.loadingDomainsProgress);
		leftOrientationLayout = (LinearLayout) findViewById(R.id.buttonLeftOrientation);
		leftOrientationIcon = (ImageView) leftOrientationLayout.findViewById(R.id.buttonImage);
		leftOrientationIcon.setImageResource(R.drawable.left_orientation_icon);
		leftOrientationText = (SecureTextView) leftOrientationLayout.findViewById(R.id.buttonText);
		leftOrientationText.setText(R.string.textLeft);
		leftOrientationLayout.setOnClickListener(this.orientationClickListener);
		rightOrientationLayout = (LinearLayout) findViewById(R.id.buttonRightOrientation);
		rightOrientationIcon = (ImageView) rightOrientationLayout.findViewById(R.id.buttonImage);
		rightOrientationIcon.setImageResource(R.drawable.right_orientation_icon);
		rightOrientationText = (SecureTextView) rightOrientationLayout.findViewById(R.id.buttonText);
		rightOrientationText.setText(R.string.textRight);
		rightOrientationLayout.setOnClickListener(this.orientationClickListener);
		// Placed after both orientation rows are bound, because applyOrientation recolours the
		// icons and texts of both.
		applyOrientation(UserSettings.getMenuOrientation(this));
		arrowUpButton = (LinearLayout) findViewById(R.id.buttonArrowUp);
		presenceStatusLayout = (LinearLayout) findViewById(R.id.presence_status);
		statusIcon = (ImageView) findViewById(R.id.status_icon);
		statusText = (SecureTextView) findViewById(R.id.status_text);
		titleDomainLayout = (LinearLayout) findViewById(R.id.titleDomain);
		((SecureTextView) titleDomainLayout.findViewById(R.id.titleText)).setText(R.string.textSwitchUserDomain);
		titleOrientationLayout = (LinearLayout) findViewById(R.id.titleHomeScreenOrientation);
		((SecureTextView) titleOrientationLayout.findViewById(R.id.titleText)).setText(R.string.textHomeScreenOrientation);
		arrowUpButton.setOnClickListener(this);
		presenceStatusLayout.setOnClickListener(this);
		switchDomainButton.setOnClickListener(this);
		plusButton.setOnClickListener(this);
		showWithAnimation();
		setupSwipeDismiss();
	}

	/**
	 * Only the OK tag acts: the delete-data checkbox sets both deletion preferences to the same
	 * value before EVENT_INITIATE_LOGOUT is dispatched. Cancel, unknown tags and tags that are not
	 * Strings do nothing.
	 */
	private void onLogoutDialogResult(Object arg) {
		if (arg instanceof String) {
			switch ((String) arg) {
			case "OK_BUTTON_TAG":
				boolean deleteData = this.logoutDialog.isDeleteDataChecked();
				AppPreferences.setDataToBeDeletedOnLogout(deleteData, this);
				AppPreferences.setAccountDataToBeDeletedOnLogout(deleteData, this);
				EventBus.getInstance().dispatchEvent("EVENT_INITIATE_LOGOUT", null);
				break;
			case "CANCEL_BUTTON_TAG":
				break;
			default:
				break;
			}
		}
	}

	private void showLogoutDialog() {
		this.logoutDialog = LogoutWarningDialog.newInstance();
		CommonUtils.showDialogSafely(this, LogoutWarningDialog.TAG, this.logoutDialog);
	}

	/**
	 * The chosen side gets the dialpad colour and the other side the available colour, the same
	 * selected/unselected colouring the presence rows use.
	 */
	private void applyOrientation(CTDashboardActivity.MenuOrientation orientation) {
		switch (orientation) {
		case RIGHT:
			CommonUtils.applyDialpadColor(this, this.rightOrientationIcon, this.rightOrientationText);
			CommonUtils.applyAvailableColor(this, this.leftOrientationIcon, this.leftOrientationText);
			break;
		case LEFT:
			CommonUtils.applyDialpadColor(this, this.leftOrientationIcon, this.leftOrientationText);
			CommonUtils.applyAvailableColor(this, this.rightOrientationIcon, this.rightOrientationText);
			break;
		default:
		break;
		}
	}
	
	@Override
	protected void onMemberSelected(Domain domain) {
		if (domain.getMemberId() == Domain.NO_MEMBER_ID) {
			showLogoutDialog();
		} else {
			long memberId = domain.getMemberId();
			AppPreferences.setMemberId(memberId, this);
			Logger.debug(TAG, "performAction setSelectedDomainGuid " + MemberStore.getInstance().getGlobalIdById(memberId));
			MessageDataFacade.getInstance().putTriple(AppUtils.getOwnLoginEmail(), AppUtils.getSignedInDomainUrl(this), MemberStore.getInstance().getGlobalIdById(memberId));
			EventBus.getInstance().dispatchEvent("EVENT_MEMBER_ID_SWITCHED", domain);
			dismissWithResult(false);
		}
	}
	
	@Override
	protected void dismissWithResult(final boolean openAvailableActivity) {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.status_dialog_disappear);
		this.animationContainer.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
				overridePendingTransition(0, 0);
				if (openAvailableActivity) {
					EventBus.getInstance().dispatchEvent("EVENT_DASHBOARD_OPEN_AVAILABLE_SCREEN", null);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}
		});
	}
	
	@Override
	protected void onDomainsLoaded() {
		this.presenceStatusLayout.setVisibility(View.VISIBLE);
	}

	
	@Override
	protected void onPresenceStatusLoaded(int presenceStatus) {
		this.statusText.setVisibility(View.VISIBLE);
		this.statusIcon.setVisibility(View.VISIBLE);
		switch (presenceStatus) {
			case STATUS_BUSY:
				this.statusText.setText(R.string.textBusy);
				this.statusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.do_not_disturb));
				break;
			case STATUS_AVAILABLE:
				this.statusText.setText(R.string.textAvailable);
				this.statusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.available));
				break;
			case STATUS_AWAY:
				this.statusText.setText(R.string.textLastSeen);
				this.statusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.away));
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonArrowUp:
			dismissWithResult(false);
			break;
		case R.id.switchDomainButton:
			dismissWithResult(false);
			break;
		case R.id.presence_status:
			dismissWithResult(true);
			break;
		case R.id.okButtonLogoutDialog:
			onLogoutDialogResult(v.getTag());
			break;
		case R.id.cancelButtonLogoutDialog:
			onLogoutDialogResult(v.getTag());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setSecureFlag(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_domain);
		bindViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getInstance().removeListener("EVENT_LOGOUT_COMPLETE", this);
		EventBus.getInstance().removeListener("EVENT_MEMBER_STATUS_UPDATED", this);
		EventBus.getInstance().removeListener("EVENT_PRESENCE_STATUS_CHANGED", this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getInstance().addListener("EVENT_LOGOUT_COMPLETE", this);
		EventBus.getInstance().addListener("EVENT_MEMBER_STATUS_UPDATED", this);
		EventBus.getInstance().addListener("EVENT_PRESENCE_STATUS_CHANGED", this);
	}
	
	@Override
	public void handleUIEvent(String event, Object arg) {
		super.handleUIEvent(event, arg);
		Message eventMessage = new Message();
		eventMessage.arg1 = 0;
		switch (event) {
		case "EVENT_LOGOUT_COMPLETE":
			eventMessage.arg1 = 1;
			eventMessage.obj = null;
			break;
		case "EVENT_MEMBER_STATUS_UPDATED":
			eventMessage.arg1 = 2;
			eventMessage.obj = arg;
			break;
		case "EVENT_PRESENCE_STATUS_CHANGED":
			eventMessage.arg1 = 3;
			eventMessage.obj = arg;
			break;
		}
		if (eventMessage.arg1 > 0) {
			eventHandler.handleMessage(eventMessage);
		}
	}

	@Override
	public void onResponse(String eventType, Object param, Object response)
			throws Exception {
	}

	public class EventHandler extends Handler {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.arg1) {
			case 1:
				postDelayed(new Thread(new LogoutTask()), 50);
				break;
			case 2:
			case 3:
				postDelayed(new Thread(new PresenceRefreshTask()), 50);
				break;
				default:
				Logger.debug(TAG, "Unknown message type in handler:  " + msg.arg1);
			}
			super.handleMessage(msg);
		}
	}

	class LogoutTask implements Runnable {
		@Override
		public void run() {
			AccountHelper.setLoggedOut(CTDomainActivity.this, true);
			CTDomainActivity.this.finish();
		}
	}

	class PresenceRefreshTask implements Runnable {
		@Override
		public void run() {
			MemberInfo memberInfo = SyncManager.getInstance().loadContactInfo(AppPreferences.getCachedTimestamp(CTDomainActivity.this));
			if (memberInfo != null) {
				CTDomainActivity.this.presenceStatus = memberInfo.getPresenceStatus();
				CTDomainActivity.this.onPresenceStatusLoaded(CTDomainActivity.this.presenceStatus);
			}
		}
	}
}
