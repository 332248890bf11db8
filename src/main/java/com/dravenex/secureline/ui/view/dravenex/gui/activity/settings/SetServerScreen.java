/*
 * Displays the server address and the version details reported by the system-info request.
 * onCreate fills the server line from the stored domain URL and sends a SystemInfoRequest through
 * TaskDispatcher. While resumed, the screen listens on EventBus for the two system-info events.
 * handleUIEvent turns an event into a Message, and MessageHandler posts the matching runnable with
 * a 50 ms delay. That runnable fills the version texts or shows an error toast, and hides the
 * progress bar in either case.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import app.chat.request.SystemInfoRequest;
import app.common.util.AppPreferences;
import app.events.EventBus;
import app.events.UiEventListener;
import app.cache.store.DomainStore;
import app.log.Logger;
import app.member.model.VersionInfo;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.interfaces.SelectableEnumItem;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTRadioButtonDialog;
import com.dravenex.sl2_bb.R;

/**
 * Shows current server and core versions
 */

public class SetServerScreen extends BaseAnimatedActivity implements UiEventListener, CTRadioButtonDialog.ItemSelectionListener {
	private static final String TAG = SetServerScreen.class.getSimpleName();

	/**
	 * Codes carried in Message.arg1; both are positive because handleUIEvent uses an arg1 of zero
	 * to mean no message.
	 */
	private static final int MESSAGE_SYSTEM_INFO = 1;
	private static final int MESSAGE_SYSTEM_INFO_FAILURE = 2;

	/**
	 * Created by the field initializer, so it is bound to the looper of the thread that constructs
	 * the activity; the update runnables run on that looper.
	 */
	private MessageHandler messageHandler = new MessageHandler();

	private View backButtonView;
	private SecureTextView serverText;
	private SecureTextView coreVersionText;
	private SecureTextView runtimeVersionText;
	private SecureTextView osVersionText;
	private SecureTextView osTimeText;
	private View progressBarView;

	private void initViews() {
		backButtonView = findViewById(R.id.backButton);
		serverText = findViewById(R.id.serverText);
		coreVersionText = findViewById(R.id.coreVersionText);
		runtimeVersionText = findViewById(R.id.runtimeVersionText);
		osVersionText = findViewById(R.id.osVersionText);
		osTimeText = findViewById(R.id.osTimeText);
		progressBarView = findViewById(R.id.progressBar);

		backButtonView.setOnClickListener(this);
	}

	private String getDomainUrl() {
		String domainUrl;
		try {
			String url = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(this));
			String[] split = url.split("/");
			domainUrl = split[0] + "//" + split[2];
		} catch (Exception e) {
			Logger.error(TAG, "Error occurred while getting domain ur from database");
			domainUrl = this.getApplicationContext().getResources().getString(R.string.notAvailableString);
		}

		return domainUrl;
	}

	@Override
	public void onBackPressed() {
		finishWithAnimation(0, R.anim.screen_vertical_disappear);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
			case R.id.backButton: {
				finishWithAnimation(0, R.anim.screen_vertical_disappear);
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.set_server_screen);
		initViews();

		serverText.setText(getDomainUrl());

		// Only sends the request; the progress bar is hidden once one of the two system-info
		// events is processed by handleUIEvent.
		SystemInfoRequest systemInfoRequest = new SystemInfoRequest();
		TaskDispatcher.getInstance().getMessageDetailsByRef(this, systemInfoRequest);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Listeners are held only between onResume and onPause, so this screen is not registered
		// while paused.
		EventBus.getInstance().removeListeners(new String[] {
				"EVENT_SYSTEM_INFO_RECEIVED", "EVENT_SYSTEM_INFO_RECEIVED_FAILURE" }, this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		EventBus.getInstance().addListeners(new String[] {
				"EVENT_SYSTEM_INFO_RECEIVED", "EVENT_SYSTEM_INFO_RECEIVED_FAILURE" }, this);
	}

	@Override
	public void onItemSelected(SelectableEnumItem paramSelectableEnumItem, int paramInt) {
	}

	@Override
	public void onResponse(String requestMessageId, Object requestMessage,Object responseObject) throws Exception {

	}

	@Override
	public void handleUIEvent(String eventName, Object obj) {
		// arg1 starts at 0 as a no-message marker; only the two known event names set a positive
		// code, so any other event is dropped by the check below.
		Message msg = new Message();
		msg.arg1 = 0;

		switch (eventName) {
			case "EVENT_SYSTEM_INFO_RECEIVED": {
				msg.arg1 = MESSAGE_SYSTEM_INFO;
				msg.obj = obj;
				break;
			}
			case "EVENT_SYSTEM_INFO_RECEIVED_FAILURE": {
				msg.arg1 = MESSAGE_SYSTEM_INFO_FAILURE;
				msg.obj = obj;
				break;
			}

			default: {
				break;
			}
		}

		if (msg.arg1 > 0) {
			// Called directly rather than sent, so routing happens on the caller's thread; the
			// view changes themselves are posted to the handler's looper.
			messageHandler.handleMessage(msg);
		}
	}

	/**
	 * Applies a VersionInfo to the four version texts; any other payload leaves them unchanged,
	 * but the progress bar is hidden either way.
	 */
	class SystemInfoRunnable implements Runnable {
		Object data;

		SystemInfoRunnable(Object data) {
			this.data = data;
		}

		@Override
		public void run() {
			if (data instanceof VersionInfo) {
				VersionInfo versions = (VersionInfo) data;

				coreVersionText.setText(versions.getCoreVersion());
				runtimeVersionText.setText(versions.getRuntimeVersion());
				osVersionText.setText(versions.getOsVersion());
				osTimeText.setText(versions.getOsTime());
			}

			progressBarView.setVisibility(View.GONE);
		}
	}

	class ErrorResultRunnable implements Runnable {
		Object data;

		ErrorResultRunnable(Object data) {
			this.data = data;
		}

		@Override
		public void run() {
			if (data instanceof String) {
				Toast.makeText(SetServerScreen.this, (String)data, Toast.LENGTH_SHORT).show();
			}
			progressBarView.setVisibility(View.GONE);
		}
	}

	public class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case MESSAGE_SYSTEM_INFO: {
					// The Thread is never started. postDelayed calls its run(), which runs the
					// wrapped runnable on the handler's looper after 50 ms.
					Thread clientThread = new Thread(new SystemInfoRunnable(msg.obj));
					postDelayed(clientThread, 50);
					break;
				}
				case MESSAGE_SYSTEM_INFO_FAILURE: {
					Thread clientThread = new Thread(new ErrorResultRunnable(msg.obj));
					postDelayed(clientThread, 50);
					break;
				}
				default:
					Logger.debug(TAG, "Unknown message type in handler:  " + msg.arg1);
					break;
			}
			super.handleMessage(msg);
		}
	}
}
