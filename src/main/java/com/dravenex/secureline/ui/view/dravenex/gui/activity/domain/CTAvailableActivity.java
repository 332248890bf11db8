/*
 * Shows a presence picker that lets the user mark themselves busy or available. onCreate reads the
 * stored presence through SyncManager, binds and fills the option rows, paints the current status
 * and subscribes to two EventBus events, which onDestroy removes again. Tapping an option sends a
 * ChangePresenceStatusRequest through TaskDispatcher; only if checkSyncResult accepts it are the
 * rows recoloured and the closing animation played. Status events go through StatusHandler, which
 * reloads the member 50 ms later and repaints, so currentStatus is the state shared by creation,
 * events and the display. The closing paths in this class go through dismissActivity.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.domain;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.chat.request.ChangePresenceStatusRequest;
import b.a.a.a.a.f.enums.PresenceStatus;
import app.contacts.model3.MemberInfo;
import app.core.base.feature.data.manager.SyncManager;
import app.events.EventBus;
import app.events.UiEventListener;
import app.log.Logger;
import app.messaging.tasks.TaskDispatcher;
import app.common.util.AppPreferences;

import com.dravenex.secureline.ui.view.dravenex.component.SwipeListener;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

public class CTAvailableActivity extends ScreenActivity
		implements UiEventListener {

	/**
	 * Presence codes compared against MemberInfo.getPresenceStatus() in updateStatusDisplay, where
	 * code 3 appears as a literal.
	 */
	private static final int STATUS_BUSY = 1;
	private static final int STATUS_AVAILABLE = 2;
	public static final int REQUEST_CODE_AVAILABLE = 101;
	
	private View contentContainer;
	private LinearLayout animationContainer;
	private LinearLayout busyOptionLayout;
	private LinearLayout availableOptionLayout;
	private LinearLayout arrowUpButton;
	private LinearLayout titleLayout;
	private ImageView busyIcon;
	private SecureTextView busyText;
	private ImageView availableIcon;
	private SecureTextView availableText;
	private ImageView lastSeenIcon;
	private SecureTextView lastSeenText;
	private LinearLayout availableButton;
	private LinearLayout presenceStatusLayout;
	private ImageView statusIcon;
	private SecureTextView statusText;
	private StatusHandler statusHandler = new StatusHandler();
	/**
	 * Last presence code read from MemberInfo, or 0 when no member info was found at creation;
	 * updateStatusDisplay has no case for 0.
	 */
	private int currentStatus;
	private boolean pendingAnimation = true;

    /**
     * Gives the last-seen row the dialpad colour, which marks the selected row, and puts both
     * option rows back to the available colour; updateStatusDisplay uses it for code 3.
     */
    private void resetStatusButtons() {
        CommonUtils.applyDialpadColor(this, lastSeenIcon, lastSeenText);
        CommonUtils.applyAvailableColor(this, busyIcon, busyText);
        CommonUtils.applyAvailableColor(this, availableIcon, availableText);
    }

    /**
     * The member id is read through getCachedTimestamp, the same call onCreate and the refresh
     * task use. The buttons are recoloured and the screen closed only when checkSyncResult
     * returns true.
     */
    private boolean setPresence(final PresenceStatus status) {
		long memberId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
		ChangePresenceStatusRequest statusRequest = new ChangePresenceStatusRequest();
		statusRequest.setMemberId(memberId);
		statusRequest.setStatusMessage("");
		statusRequest.setStatus(status);
		return checkSyncResult(TaskDispatcher.getInstance().changePresenceStatus(this, statusRequest));
	}

    @Override
    public void onBackPressed() {
		dismissActivity(false);
	}

    private void playAppearAnimation() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.status_dialog_appear);
		animationContainer.startAnimation(animation);
	}

    /**
     * The activity finishes only in onAnimationEnd, so it stays alive until the animation
     * completes. With withResult true it sets RESULT_OK first; otherwise the result stays at the
     * Activity default of RESULT_CANCELED. overridePendingTransition(0, 0) turns off the system
     * exit transition, because the animation has already played.
     */
    private void dismissActivity(final boolean withResult) {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.status_dialog_disappear);
		animationContainer.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (withResult) {
					CTAvailableActivity.this.setResult(RESULT_OK);
				}
				CTAvailableActivity.this.finish();
				CTAvailableActivity.this.overridePendingTransition(0, 0);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		});
	}

    /**
     * Fills the shared row layout (buttonImage and buttonText) with the last-seen icon and label,
     * and gives it the unselected colour.
     */
    private void initLastSeenButton(LinearLayout container) {
		lastSeenIcon = (ImageView) container.findViewById(R.id.buttonImage);
		lastSeenIcon.setImageResource(R.drawable.ct_sub_menu_office);
		lastSeenText = (SecureTextView) container.findViewById(R.id.buttonText);
		lastSeenText.setText(R.string.textLastSeen);
		CommonUtils.applyAvailableColor(this, lastSeenIcon, lastSeenText);
	}

    private void setClickListeners() {
		availableOptionLayout.setOnClickListener(this);
		busyOptionLayout.setOnClickListener(this);
		arrowUpButton.setOnClickListener(this);
		availableButton.setOnClickListener(this);
		presenceStatusLayout.setOnClickListener(this);
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonArrowUp:
			dismissActivity(false);
			break;
		case R.id.buttonDomains:
			dismissActivity(true);
			break;
		case R.id.presence_status:
			dismissActivity(false);
			break;
		case R.id.buttonAvailable:
			if (setPresence(PresenceStatus.Available)) {
				selectAvailable();
				dismissActivity(false);
			}
			break;
		case R.id.buttonBusy:
			if (setPresence(PresenceStatus.Busy)) {
				selectBusy();
				dismissActivity(false);
			}
			break;
		default:
			break;
		}
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		setSecureFlag(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_available);
		SyncManager syncManager = SyncManager.getInstance();
		MemberInfo loadContactInfo = syncManager.loadContactInfo(AppPreferences.getCachedTimestamp(this));
		this.currentStatus = (loadContactInfo == null) ? 0 : loadContactInfo.getPresenceStatus();
		bindViews();
		setupViews();
		setClickListeners();
		registerEvents();
	}

    /**
     * Must run before setupViews and setClickListeners, which use these fields. availableButton
     * and availableOptionLayout look up the same id, so they refer to one view.
     */
    private void bindViews() {
		animationContainer = (LinearLayout) findViewById(R.id.containerForAnimation);
		contentContainer = findViewById(R.id.contentContainer);
		availableButton = (LinearLayout) findViewById(R.id.buttonAvailable);
		presenceStatusLayout = (LinearLayout) findViewById(R.id.presence_status);
		statusIcon = (ImageView) findViewById(R.id.status_icon);
		statusText = (SecureTextView) findViewById(R.id.status_text);
		busyOptionLayout = (LinearLayout) findViewById(R.id.buttonBusy);
		availableOptionLayout = (LinearLayout) findViewById(R.id.buttonAvailable);
		arrowUpButton = (LinearLayout) findViewById(R.id.buttonArrowUp);
		titleLayout = (LinearLayout) findViewById(R.id.titleCalls);
		((SecureTextView) titleLayout.findViewById(R.id.titleText)).setText(R.string.textPresenceStatus);
	}

    /**
     * The selected row gets the dialpad colour and the other two the available colour; selectBusy
     * does the same with busy selected.
     */
    private void selectAvailable() {
        CommonUtils.applyDialpadColor(this, availableIcon, availableText);
        CommonUtils.applyAvailableColor(this, busyIcon, busyText);
        CommonUtils.applyAvailableColor(this, lastSeenIcon, lastSeenText);
    }

    private void selectBusy() {
        CommonUtils.applyDialpadColor(this, busyIcon, busyText);
        CommonUtils.applyAvailableColor(this, availableIcon, availableText);
        CommonUtils.applyAvailableColor(this, lastSeenIcon, lastSeenText);
    }

    /**
     * Pairs with unregisterEvents in onDestroy, and both use the same two event names, so a rename
     * must change both arrays.
     */
    private void registerEvents() {
		EventBus.getInstance().addListeners(new String[]{"EVENT_MEMBER_STATUS_UPDATED",
				"EVENT_PRESENCE_STATUS_CHANGED"}, this);
	}

    private void unregisterEvents() {
		EventBus.getInstance().removeListeners(new String[]{"EVENT_MEMBER_STATUS_UPDATED",
				"EVENT_PRESENCE_STATUS_CHANGED"}, this);
	}

	@Override
	public void handleUIEvent(String event, Object data) {
		Message statusMessage = this.statusHandler.obtainMessage();
		statusMessage.arg1 = 0;
		switch (event) {
		case "EVENT_MEMBER_STATUS_UPDATED":
			statusMessage.arg1 = 1;
			statusMessage.obj = data;
			break;
		case "EVENT_PRESENCE_STATUS_CHANGED":
			statusMessage.arg1 = 2;
			statusMessage.obj = data;
			break;
		default:
		break;
		}
		if (statusMessage.arg1 > 0) {
			this.statusHandler.handleMessage(statusMessage);
		}
	}

	public class StatusHandler extends Handler {
		
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.arg1) {
			case 1:
				postDelayed(new Thread(new StatusRefreshTask()), 50);
				break;
			case 2:
				postDelayed(new Thread(new StatusRefreshTask()), 50);
				break;
				default:
				Logger.debug(CTAvailableActivity.class.getSimpleName(), "Unknown message type in handler:  " + msg.arg1);
			}
			super.handleMessage(msg);
		}
	}

	class StatusRefreshTask implements Runnable {
		@Override
		public void run() {
			MemberInfo memberInfo = SyncManager.getInstance().loadContactInfo(AppPreferences.getCachedTimestamp(CTAvailableActivity.this));
			if (memberInfo != null) {
				CTAvailableActivity.this.currentStatus = memberInfo.getPresenceStatus();
				CTAvailableActivity.this.updateStatusDisplay(CTAvailableActivity.this.currentStatus);
			}
		}
	}

    /**
     * Keeps the option rows and the header icon and text in step. Codes outside 1 to 3, such as
     * the 0 used when no member info exists, match no case and leave the views as they were.
     */
    private void updateStatusDisplay(int statusCode) {
		switch (statusCode) {
			case STATUS_BUSY:
				selectBusy();
				statusText.setText(R.string.textBusy);
				statusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.do_not_disturb));
				break;
			case STATUS_AVAILABLE:
				selectAvailable();
				statusText.setText(R.string.textAvailable);
				statusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.available));
				break;
			case 3:
				resetStatusButtons();
				statusText.setText(R.string.textLastSeen);
				statusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.away));
				break;
		}
	}

    /**
     * The label colour is set directly, then the dialpad colour is applied to icon and text, so
     * busy starts out coloured as selected until updateStatusDisplay repaints for the stored
     * status.
     */
    private void initBusyButton(LinearLayout container) {
		busyIcon = (ImageView) container.findViewById(R.id.buttonImage);
		busyIcon.setImageResource(R.drawable.ct_sub_menu_busy);
		busyText = (SecureTextView) container.findViewById(R.id.buttonText);
		busyText.setText(R.string.textBusy);
		busyText.setTextColor(ContextCompat.getColor(this, R.color.dialpadSecureColor));
		CommonUtils.applyDialpadColor(this, busyIcon, busyText);
	}

    /**
     * Available starts with the unselected colour; updateStatusDisplay may switch it later.
     */
    private void initAvailableButton(LinearLayout container) {
		availableIcon = (ImageView) container.findViewById(R.id.buttonImage);
		availableIcon.setImageResource(R.drawable.ct_sub_menu_available);
		availableText = (SecureTextView) container.findViewById(R.id.buttonText);
		availableText.setText(R.string.textAvailable);
		CommonUtils.applyAvailableColor(this, availableIcon, availableText);
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterEvents();
	}

    @Override
	public void onResponse(String eventType, Object param, Object response)
			throws Exception {
	}

    /**
     * Both option rows must be set up before updateStatusDisplay, because it recolours their icons
     * and texts.
     */
    private void setupViews() {
			initBusyButton(busyOptionLayout);
			initAvailableButton(availableOptionLayout);
			updateStatusDisplay(this.currentStatus);
			playAppearAnimation();
		setupTouchListener();
	}

	/**
	 * An upward swipe on the content closes the picker the same way the arrow button does.
	 */
	private void setupTouchListener() {
		contentContainer.setOnTouchListener(new SwipeListener(SwipeListener.SwipeDirection.BottomToTop) {
			@Override
			public void onSwipe() {
				dismissActivity(false);
			}
		});
	}
}
