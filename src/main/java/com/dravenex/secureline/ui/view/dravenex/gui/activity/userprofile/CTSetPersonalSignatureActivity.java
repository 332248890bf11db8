/*
 * Lets the member view, change and clear a personal signature text, sending the read, update and
 * delete requests through TaskDispatcher. Requests start from onCreate and the two buttons.
 * Replies arrive from EventBus as named events in handleUIEvent, which turns each into an int code
 * in a Message. MessageHandler then posts the matching Runnable task 50 ms later, and that task
 * redraws the form. While an update or remove is pending, the form is locked and a progress bar
 * shown; the reply task unlocks it.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.chat.request.UpdateMemberDisclaimerTextRequest;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.contacts.model2.ProfileSettings;
import app.events.EventBus;
import app.events.UiEventListener;
import app.log.Logger;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.ui.view.dravenex.component.DebouncedClickListener;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.sl2_bb.R;

/**
 * Activity for viewing, updating and removing the member's personal signature (disclaimer text).
 * register for events in {@link #subscribeDisclaimerEvents(boolean)}
 * {@link #requestSignature()}
 * user action on {@link #updateButton} -> {@link #updateSignature()}
 * user action on {@link #removeButton} -> {@link #removeSignature()}
 * on response {@link #handleUIEvent(String, Object)}
 * on requestSignature success the disclaimer text is shown in {@link #showSignature(String)}
 * on remove success {@link #showSignature(String)} as empty
 */
public class CTSetPersonalSignatureActivity extends ScreenActivity implements UiEventListener {

	private static final String TAG = CTSetPersonalSignatureActivity.class.getSimpleName();

	/**
	 * Codes carried in Message.arg1 from handleUIEvent to MessageHandler; all are above zero,
	 * because zero marks an event that is not dispatched.
	 */
	private static final int MSG_GET_SIGNATURE_SUCCESS = 1;
	private static final int MSG_GET_SIGNATURE_FAILURE = 2;
	private static final int MSG_UPDATE_SIGNATURE_SUCCESS = 3;
	private static final int MSG_UPDATE_SIGNATURE_FAILURE = 4;
	private static final int MSG_REMOVE_SIGNATURE_SUCCESS = 5;
	private static final int MSG_REMOVE_SIGNATURE_FAILURE = 6;

	/**
	 * Created along with the activity, so with the no-argument Handler constructor it delivers on
	 * the looper of the thread that constructs the activity; the reply tasks posted on it change
	 * views.
	 */
	MessageHandler messageHandler = new MessageHandler();

	private SecureEditText signatureInput;
	private SecureTextView charactersLeftView;

	private View container;
	private View updateRemoveProgressBar;
	private View initializeProgressBar;
	private Button updateButton;
	private Button removeButton;
	private View backButton;

	/**
	 * Used only for the update and remove buttons, so repeated taps are filtered before a second
	 * request starts; the back button goes through onClick instead.
	 */
	private DebouncedClickListener clickListener = new DebouncedClickListener() {

		@Override
		public void onDebouncedClick(View v) {

			switch (v.getId()) {
				case R.id.updateSignatureButton:
					updateSignature();
					break;
				case R.id.removeSignatureButton:
					removeSignature();
					break;
			}
		}
	};

	private long memberId;
	/**
	 * Read from resources in onCreate; only the counter text uses it.
	 */
	private int maxCharacters;

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs on every edit, including the setText in showSignature. With maxCharacters 100
			// and text "hello", charactersLeft is 95; the update button follows the blank check,
			// so whitespace alone keeps it off.
			int charactersLeft = maxCharacters - signatureInput.getText().length();
			charactersLeftView.setText(getString(R.string.personalSignatureCharactersLeft, charactersLeft, maxCharacters));
			updateButton.setEnabled(!isInputBlank());
		}
	};

	private void initViews() {
		initializeProgressBar = findViewById(R.id.initializeProgressBar);
		updateRemoveProgressBar = findViewById(R.id.updateRemoveSignatureProgressBar);
		updateButton = findViewById(R.id.updateSignatureButton);
		removeButton = findViewById(R.id.removeSignatureButton);
		backButton = findViewById(R.id.backButton);
		container = findViewById(com.solmetro.gd.R.id.container);
		signatureInput = findViewById(R.id.personalSignatureInput);
		charactersLeftView = findViewById(R.id.charactersLeft);
	}

	private void finishScreen() {
		finish();
		overridePendingTransition(0, R.anim.screen_vertical_disappear);
	}

	@Override
	public void onBackPressed() {
		finishScreen();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backButton:
				finishScreen();
				break;
		}
	}

	/**
	 * Null becomes an empty field. setText fires textWatcher, which refreshes the counter and the
	 * update button, and the form container is made visible while the loading bar is hidden.
	 */
	private void showSignature(@Nullable String disclaimer) {
		signatureInput.setText(disclaimer == null ? "" : disclaimer);
		container.setVisibility(View.VISIBLE);
		initializeProgressBar.setVisibility(View.GONE);
		signatureInput.requestFocus();
	}

	private void requestSignature() {
		// Subscribes before dispatching so the reply cannot come in unheard; this one subscription
		// also covers the update and delete replies and lasts until onDestroy.
		subscribeDisclaimerEvents(true);
		TaskDispatcher.getInstance().getMemberDisclaimer(this, memberId);
	}

	private boolean isInputBlank() {
		// Trimmed first, so "   " counts as blank and cannot be submitted.
		return TextUtils.isEmpty(signatureInput.getText().toString().trim());
	}

	private void removeSignature() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			NetworkUtil.showNoNetworkMessage(this);
			return;
		}

		// Shows progress and locks the form; only the matching reply task run by MessageHandler
		// unlocks it.
		updateRemoveProgressBar.setVisibility(View.VISIBLE);
		setFormEnabled(false);

		TaskDispatcher.getInstance().deleteMemberDisclaimerText(this, memberId);

	}

	private void bindListeners(){
		backButton.setOnClickListener(this);
		updateButton.setOnClickListener(clickListener);
		removeButton.setOnClickListener(clickListener);
		signatureInput.addTextChangedListener(textWatcher);
	}

	private void setFormEnabled(boolean enabled) {
		// The update button stays off for blank input even when enabling. Disabling does not show
		// the progress bar, so callers show it first.
		updateButton.setEnabled(enabled && !isInputBlank());
		removeButton.setEnabled(enabled);
		signatureInput.setEnabled(enabled);

		if (enabled) {
			updateRemoveProgressBar.setVisibility(View.GONE);
		}
	}

	private void updateCharacterCount() {
		// Shows the maximum against itself, e.g. 100 of 100, before any text is loaded;
		// afterTextChanged replaces it once showSignature sets the text.
		charactersLeftView.setText(getString(R.string.personalSignatureCharactersLeft, maxCharacters, maxCharacters));
	}

	private void subscribeDisclaimerEvents(boolean subscribe) {
		String[] events = {"EVENT_PROFILE_GET_MEMBER_DISCLAIMER_TEXT", "EVENT_PROFILE_GET_MEMBER_DISCLAIMER_TEXT_FAILURE",
				"EVENT_PROFILE_UPDATE_MEMBER_DISCLAIMER_TEXT_SUCCESS", "EVENT_PROFILE_UPDATE_MEMBER_DISCLAIMER_TEXT_FAILURE",
				"EVENT_PROFILE_DELETE_MEMBER_DISCLAIMER_TEXT_SUCCESS", "EVENT_PROFILE_DELETE_MEMBER_DISCLAIMER_TEXT_FAILURE"};

		if (subscribe) {
			EventBus.getInstance().addListeners(events, this);
		} else {
			EventBus.getInstance().removeListeners(events, this);
		}
	}

	private void updateSignature() {

		if (!NetworkUtil.isNetworkAvailable(this)) {
			NetworkUtil.showNoNetworkMessage(this);
			return;
		}

		updateRemoveProgressBar.setVisibility(View.VISIBLE);
		setFormEnabled(false);

		// Sends the trimmed text, while the field keeps its untrimmed contents.
		UpdateMemberDisclaimerTextRequest request = new UpdateMemberDisclaimerTextRequest(signatureInput.getText().toString().trim());
		request.setMemberId(memberId);

		TaskDispatcher.getInstance().updateMemberDisclaimerText(this, request);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ct_set_personal_signature_activity);
		initViews();
		bindListeners();

		maxCharacters = getResources().getInteger(R.integer.personalSignatureMaxCharacters);
		// The member id used by all three requests comes from this cached preference value.
		memberId = AppPreferences.getCachedTimestamp(this);

		updateCharacterCount();

		// Offline, the empty form is shown at once instead of waiting for a reply.
		if (NetworkUtil.isNetworkAvailable(this)) {
			requestSignature();
		} else {
			NetworkUtil.showNoNetworkMessage(this);
			showSignature(null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unsubscribes and drops queued messages and delayed tasks, so no reply task runs after
		// the screen is destroyed.
		subscribeDisclaimerEvents(false);
		messageHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Left empty; this screen reacts only through handleUIEvent.
	 */
	@Override
	public void onResponse(String evtId, Object responseEvent, Object context) throws Exception {
	}

	@Override
	public void handleUIEvent(String eventId, Object obj) {

		int msgType;
		// arg1 stays 0 for unknown event ids, and only a positive arg1 is sent. For
		// "EVENT_PROFILE_DELETE_MEMBER_DISCLAIMER_TEXT_SUCCESS", msgType is 5, arg1 becomes 5 with
		// obj as payload, and MessageHandler posts RemoveSignatureSuccessTask.
		Message msg = messageHandler.obtainMessage();
		msg.arg1 = 0;

		switch (eventId) {

			// Update disclaimer responses
			case "EVENT_PROFILE_UPDATE_MEMBER_DISCLAIMER_TEXT_SUCCESS":
				msgType = MSG_UPDATE_SIGNATURE_SUCCESS;
				break;
			case "EVENT_PROFILE_UPDATE_MEMBER_DISCLAIMER_TEXT_FAILURE":
				msgType = MSG_UPDATE_SIGNATURE_FAILURE;
				break;

			// Get disclaimer responses
			case "EVENT_PROFILE_GET_MEMBER_DISCLAIMER_TEXT":
				msgType = MSG_GET_SIGNATURE_SUCCESS;
				break;
			case "EVENT_PROFILE_GET_MEMBER_DISCLAIMER_TEXT_FAILURE":
				msgType = MSG_GET_SIGNATURE_FAILURE;
				break;

			// Remove disclaimer responses
			case "EVENT_PROFILE_DELETE_MEMBER_DISCLAIMER_TEXT_SUCCESS":
				msgType = MSG_REMOVE_SIGNATURE_SUCCESS;
				break;
			case "EVENT_PROFILE_DELETE_MEMBER_DISCLAIMER_TEXT_FAILURE":
				msgType = MSG_REMOVE_SIGNATURE_FAILURE;
				break;
			default:
				msgType = -1;
				break;
		}

		switch (msgType) {
			case MSG_GET_SIGNATURE_SUCCESS:
				msg.arg1 = MSG_GET_SIGNATURE_SUCCESS;
				msg.obj = obj;
				break;
			case MSG_GET_SIGNATURE_FAILURE:
				msg.arg1 = MSG_GET_SIGNATURE_FAILURE;
				msg.obj = obj;
				break;
			case MSG_UPDATE_SIGNATURE_SUCCESS:
				msg.arg1 = MSG_UPDATE_SIGNATURE_SUCCESS;
				msg.obj = obj;
				break;
			case MSG_UPDATE_SIGNATURE_FAILURE:
				msg.arg1 = MSG_UPDATE_SIGNATURE_FAILURE;
				msg.obj = obj;
				break;
			case MSG_REMOVE_SIGNATURE_SUCCESS:
				msg.arg1 = MSG_REMOVE_SIGNATURE_SUCCESS;
				msg.obj = obj;
				break;
			case MSG_REMOVE_SIGNATURE_FAILURE:
				msg.arg1 = MSG_REMOVE_SIGNATURE_FAILURE;
				msg.obj = obj;
				break;
			default:
				break;
		}
		if (msg.arg1 > 0) {
			messageHandler.sendMessage(msg);
		}
	}

	class GetSignatureSuccessTask implements Runnable {

		Object payload;

		GetSignatureSuccessTask(Object response) {
			this.payload = response;
		}

		@Override
		public void run() {
			// Every reply task checks this first and skips its work once the screen is closing,
			// since the task runs 50 ms after the reply.
			if (isFinishing()) {
				return;
			}
			Logger.debug(TAG, "GetSignatureSuccess runnable: ");
			// Only a ProfileSettings payload fills the field; for any other payload showSignature
			// is not called, so the loading state stays as it was.
			if (payload instanceof ProfileSettings) {
				ProfileSettings settings = (ProfileSettings) payload;
				showSignature(settings.getDisclaimerText());
			} else {
				Logger.warn(TAG, "GetSignatureSuccess Entity is null or instance of another class: ");
			}
		}
	}

	class GetSignatureFailureTask implements Runnable {

		Object payload;

		GetSignatureFailureTask(Object response) {
			this.payload = response;
		}

		@Override
		public void run() {
			if (isFinishing()) {
				return;
			}
			Logger.debug(TAG, "GetSignatureFailure runnable: " + payload);
			showSignature(null);
			// Failure payloads must be Strings, since they are cast for the toast text.
			Toast.makeText(CTSetPersonalSignatureActivity.this, (String) payload, Toast.LENGTH_SHORT).show();
		}
	}

	class UpdateSignatureSuccessTask implements Runnable {

		Object payload;

		UpdateSignatureSuccessTask(Object response) {
			this.payload = response;
		}

		@Override
		public void run() {
			if (isFinishing()) {
				return;
			}
			Logger.debug(TAG, "UpdateSignatureSuccess runnable: ");
			// Re-enables the form and hides the progress bar; the field keeps the text just sent.
			setFormEnabled(true);
			Toast.makeText(CTSetPersonalSignatureActivity.this, getString(R.string.personalSignatureUpdated), Toast.LENGTH_SHORT).show();
		}
	}

	class UpdateSignatureFailureTask implements Runnable {

		Object payload;

		UpdateSignatureFailureTask(Object response) {
			this.payload = response;
		}

		@Override
		public void run() {
			if (isFinishing()) {
				return;
			}
			Logger.debug(TAG, "UpdateSignatureFailure runnable: " + payload);
			setFormEnabled(true);
			Toast.makeText(CTSetPersonalSignatureActivity.this, (String) payload, Toast.LENGTH_SHORT).show();
		}
	}

	class RemoveSignatureSuccessTask implements Runnable {

		Object payload;

		RemoveSignatureSuccessTask(Object response) {
			this.payload = response;
		}

		@Override
		public void run() {
			if (isFinishing()) {
				return;
			}
			Logger.debug(TAG, "RemoveSignatureSuccess runnable: ");
			// Enabling comes before clearing: setFormEnabled still sees the old text, then
			// showSignature(null) empties the field and textWatcher turns the update button off
			// again.
			setFormEnabled(true);
			showSignature(null);
			Toast.makeText(CTSetPersonalSignatureActivity.this, getString(R.string.personalSignatureRemoved), Toast.LENGTH_SHORT).show();
		}
	}

	class RemoveSignatureFailureTask implements Runnable {

		Object payload;

		RemoveSignatureFailureTask(Object response) {
			this.payload = response;
		}

		@Override
		public void run() {
			if (isFinishing()) {
				return;
			}
			Logger.debug(TAG, "RemoveSignatureFailure runnable: " + payload);
			setFormEnabled(true);
			Toast.makeText(CTSetPersonalSignatureActivity.this, (String) payload, Toast.LENGTH_SHORT).show();
		}
	}

	public class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// This switch reads arg1, where handleUIEvent writes the MSG_ constants.
			switch (msg.arg1) {
				case MSG_GET_SIGNATURE_SUCCESS:
					// The Thread is only handed over as a Runnable and never started, so the task
					// runs on this handler's looper 50 ms later, not on a new thread.
					postDelayed(new Thread(new GetSignatureSuccessTask(msg.obj)), 50);
					break;
				case MSG_GET_SIGNATURE_FAILURE:
					postDelayed(new Thread(new GetSignatureFailureTask(msg.obj)), 50);
					break;
				case MSG_UPDATE_SIGNATURE_SUCCESS:
					postDelayed(new Thread(new UpdateSignatureSuccessTask(msg.obj)), 50);
					break;
				case MSG_UPDATE_SIGNATURE_FAILURE:
					postDelayed(new Thread(new UpdateSignatureFailureTask(msg.obj)), 50);
					break;
				case MSG_REMOVE_SIGNATURE_SUCCESS:
					postDelayed(new Thread(new RemoveSignatureSuccessTask(msg.obj)), 50);
					break;
				case MSG_REMOVE_SIGNATURE_FAILURE:
					postDelayed(new Thread(new RemoveSignatureFailureTask(msg.obj)), 50);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}
}
