/*
 * Drives a SAML sign-in. It opens the identity-provider URL from the loaded policy in a browser
 * and waits on EventBus for a SAML-authorized event. From that event's SamlRequest it starts
 * LoginServiceE with the member id, token and domain, and moves to the dashboard on a successful
 * login result. Listeners are added in onCreate and removed in onDestroy, and each event is
 * handled on the UI thread. showLoading and showError share the loading flag with onBackPressed,
 * so Back is ignored while loading is shown. When the user comes back from the browser and login
 * has not started 1.5 seconds later, the screen shows an error with Retry, which opens the browser
 * again.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import app.auth.policy.SecurePolicyStateFactory;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.events.EventBus;
import app.events.UiEventListener;
import app.log.Logger;
import app.member.ApiResponse;
import app.session.LogoutTask;

import com.dravenex.secureline.core.api.interfaces.SecureLineApi;
import com.dravenex.secureline.executive.service.LoginServiceE;
import com.dravenex.secureline.executive.service.ResultInfo;
import com.dravenex.secureline.shim.android.activity.SecureFragmentActivity;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.ShortcutHelper;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

public class CTSamlLoginActivity extends SecureFragmentActivity implements UiEventListener, View.OnClickListener {
	private final String TAG = CTSamlLoginActivity.class.getSimpleName();

	private ProgressBar progressBar;
	private Button retryButton, reportProblemButton;
	private SecureTextView statusText;
	private boolean loading;
	/**
	 * Marks the browser launch so onActivityResult reacts only to the return from the identity
	 * provider.
	 */
	private final int REQUEST_CODE_SAML = 9000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_startup);

		statusText = findViewById(R.id.loading_text);
		progressBar = findViewById(R.id.loading_spinner);
		reportProblemButton = findViewById(R.id.reportProblemButton);
		retryButton = findViewById(R.id.retryButton);
		reportProblemButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);

		// Listeners are registered before the browser opens, so an event that arrives on the way
		// back is not missed.
		registerEventListeners(true);

		// Without a network the browser is not opened; the error state gives the user Retry and
		// Report instead.
		boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(this);
		if (isNetworkAvailable) {
			openIdpBrowser();
		} else {
			showError(getString(R.string.noNetworkConnection));
		}
	}

	private void showLoading(String message) {
		loading = true;
		progressBar.setVisibility(View.VISIBLE);

		statusText.setText(message);
		statusText.setVisibility(View.VISIBLE);

		retryButton.setVisibility(View.INVISIBLE);
		reportProblemButton.setVisibility(View.INVISIBLE);
	}


	@Override
	protected void onDestroy() {
		registerEventListeners(false);
		super.onDestroy();
	}

	/**
	 * This is EventBus event handler
	 *
	 * @param event   this is the string event id that generated this event.
	 * @param payload this is the data (as object) that was passed when publishing EventBus event.
	 */
	@Override
	public void handleUIEvent(String event, final Object payload) {

		switch (event) {
			case "EVENT_INITIATE_LOGOUT":
				// Each case goes through runOnUiThread so the view changes it makes happen on the
				// main thread, whatever thread publishes the event.
				runOnUiThread(() -> startLogout(payload));
				break;

			case "EVENT_LOGIN_SERVICE_RESULT":
				runOnUiThread(() -> handleLoginResult(payload));
				break;

			case "EVENT_SAML_AUTHORIZED":
				runOnUiThread(() -> {
					handleSamlResult(payload);
				});
				break;

			default:
				break;
		}
	}

	/**
	 * Binds EventBus Event Listeners to this activity
	 *
	 * @param register register true to bind, pass false to unbind.
	 */
	private void registerEventListeners(boolean register) {
		// The same array serves adding and removing, so unregistering always matches what was
		// registered.
		String[] events = {"EVENT_LOGIN_SERVICE_RESULT", "EVENT_INITIATE_LOGOUT", "EVENT_SAML_AUTHORIZED"};
		if (register) EventBus.getInstance().addListeners(events, this);
		else EventBus.getInstance().removeListeners(events, this);
	}

	private void startLogout(@Nullable Object payload) {
		if (NetworkUtil.isNetworkAvailable(this)) {
			// The payload is cast to ApiResponse, so a payload of any other non-null type throws
			// ClassCastException here. Without a network no logout is started.
			LogoutTask logoutTask = new LogoutTask(this,(ApiResponse) payload);
			logoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void handleSamlResult(@Nullable Object response) {
		Logger.debug(TAG, "Received SAML result");
		if (response instanceof DeeplinksHandler.SamlRequest) {
			Logger.debug(TAG, "Received SAML is correct");
			// The databases are initialized before the loading message and before the login
			// service can start.
			SecureLineApi.getInstance().initializeDatabases();
			showLoading(getString(R.string.samlLoginProgressMessage));
			// When LoginServiceE is already running, no second login is started, but the loading
			// state is still shown.
			if (!LoginServiceE.isRunning(this)) {
				DeeplinksHandler.SamlRequest samlRequest = (DeeplinksHandler.SamlRequest) response;
				LoginServiceE.startSamlLogin(getApplicationContext(), samlRequest.memberId, samlRequest.token, samlRequest.domain);
			}
		} else {
			Logger.debug(TAG, "Received SAML null or is not correct instance");
			showError(getString(R.string.samlErrorReceivedDeepLinkRedirect));
		}
	}

	private void handleLoginResult(@Nullable Object payload) {
		// Payloads that are not a ResultInfo are ignored, leaving the screen in its current state.
		if (payload instanceof ResultInfo) {
			ResultInfo result = (ResultInfo) payload;
			if (result.success) {
				onLoginCompleted();
			} else {
				String error;
				// Every branch shows result.message; the reasons differ only in the warning
				// logged.
				switch (result.reason) {
					case GETTING_BB_TOKEN_FAILED:
						Logger.warn(TAG, "Getting BB Token from Container is failed");
						error = result.message;
						break;
					case LOGIN_API_FAILED:
						Logger.warn(TAG, "Login Failed");
						error = result.message;
						break;
					case REGISTER_DEVICE_FAILED:
						Logger.warn(TAG, "Device Registration Failed");
						error = result.message;
						break;
					case FCM_TOKEN_NOT_EXISTS:
						Logger.warn(TAG, "Failed to get push token for FCM");
						error = result.message;
						break;
					case UPDATE_FCM_TOKEN_FAILED:
						Logger.warn(TAG, "Failed to update push token on BO");
						error = result.message;
						break;
					default:
						error = result.message;

				}
				showError(error);
			}
		}
	}

	/**
	 * The status text keeps its visibility and gets the message, while clearing loading lets Back
	 * work again.
	 */
	private void showError(String message) {
		loading = false;
		progressBar.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		statusText.setText(message);
		retryButton.setVisibility(View.VISIBLE);
		reportProblemButton.setVisibility(View.VISIBLE);
	}

	private void openIdpBrowser() {
		showLoading(getString(R.string.samlRedirectingToIdentityProvider));
		try {
			// The policy is loaded twice, once for the log line and once for the intent.
			Logger.debug(TAG, "Redirecting to Browser. Url=" + SecurePolicyStateFactory.getInstance().loadPolicy().getIdpUrl());
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SecurePolicyStateFactory.getInstance().loadPolicy().getIdpUrl()));
			startActivityForResult(browserIntent, REQUEST_CODE_SAML);
		} catch (ActivityNotFoundException e) {
			Logger.debug(TAG, "Browser wasn't found");
			showError(getString(R.string.samlManagedBrowserNotFound));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug(TAG, "onActRes.reqCode="+requestCode+".resCode="+resultCode);
		// After returning from the browser, report an error if login has not started within 1.5 seconds
		if (requestCode == REQUEST_CODE_SAML) {
			// Returning at time 0 means the check runs at 1.5 s. If the SAML deep link has started
			// LoginServiceE by then, no error is shown. isFinishing keeps the screen from changing
			// once it is closing.
			new Handler().postDelayed(() -> {
				Logger.debug(TAG, "onActRes.postDelayed.");
				if (!isFinishing() && !LoginServiceE.isRunning(this)) {
					Logger.debug(TAG, "onActRes.postDelayed.Login service is not running after 1.5sec returning from Browser");
					showError(getString(R.string.samlErrorAccessginIdp));
				}
			}, 1500);
		}
	}

	/**
	 * Toggle back button while showing loading indicator
	 */
	@Override
	public void onBackPressed() {
		// While loading is true, Back does nothing.
		if (!loading) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.retryButton:
				openIdpBrowser();
				break;
			case R.id.reportProblemButton:
				// The report screen opens with two empty strings as its arguments.
				startActivity(ScreenIntents.reportProblemIntent(this, "", ""));
				break;
		}
	}


	private void onLoginCompleted() {
		Logger.debug(TAG, "Login Completed");
		// Marks first launch as done before leaving for the dashboard.
		AppPreferences.setLaunchedFirst(this, false);
		startActivity(ScreenIntents.dashboardIntent(this));
		// Shortcuts are published only on Android 8.0 (API 26) and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ShortcutHelper.publishShortcuts(CTAppExtension.getAppContext());
		}
		finish();
	}
}
