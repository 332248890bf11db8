/*
 * Loads a license page from a URL string resource into a web view. DocsViewerClient reports load
 * events back through callbacks, which switch the progress bar, refresh button and error text.
 * Without a network, onCreate skips the web view setup and shows a no-network message through
 * onLoadError. loadEula resets the client and loads after a one-second delay; it also serves the
 * refresh button and the snackbar action. onDestroy cancels any pending load, detaches the client
 * and tears down the web view.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import app.common.util.NetworkUtil;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureWebView;
import com.dravenex.secureline.ui.view.dravenex.component.DocsViewerClient;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.sl2_bb.R;
import com.google.android.material.snackbar.Snackbar;

public class SetUlaScreen extends BaseAnimatedActivity implements DocsViewerClient.DocsViewerCallback  {
	public static final String TAG = SetUlaScreen.class.getSimpleName();

	private Handler handler = new Handler();

	private View backButtonView;
	private SecureWebView eulaWebView;
	private SecureTextView errorMessageText;
	private View progressBarView;
	private View refreshButtonView;
	private DocsViewerClient webClient;

	/**
	 * webClient is created before loadEula runs, because loadEula calls webClient.reset().
	 */
	private void setupWebView() {
		webClient = new DocsViewerClient(this);

		eulaWebView.setWebChromeClient(new WebChromeClient());
		eulaWebView.setBackgroundColor(Color.TRANSPARENT);
		eulaWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Both cache settings are off, so every load, including a refresh, fetches the page from
		// the network.
		eulaWebView.getSettings().setAppCacheEnabled(false);
		eulaWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		eulaWebView.getSettings().setJavaScriptEnabled(true);

		eulaWebView.setWebViewClient(webClient);

		loadEula();
	}

	private void setProgressVisible(boolean visible) {
		progressBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setRefreshVisible(boolean visible) {
		refreshButtonView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void initViews() {
		backButtonView = findViewById(R.id.buttonBack);
		eulaWebView = findViewById(R.id.eulaWebView);
		errorMessageText = findViewById(R.id.errorMessage);
		progressBarView = findViewById(R.id.progressBar);
		refreshButtonView = findViewById(R.id.refreshButton);
	}

	/**
	 * Runs in order: clear history and cache, load a blank page, pause, then drop child views;
	 * destroy comes last because the web view cannot be used after it.
	 */
	private void clearWebView() {
		eulaWebView.clearHistory();
		eulaWebView.clearCache(true);
		eulaWebView.loadUrl("about:blank");
		eulaWebView.onPause();
		eulaWebView.removeAllViews();
		eulaWebView.destroyDrawingCache();
		eulaWebView.destroy();
	}

	private void loadEula() {
		setProgressVisible(true);
		setRefreshVisible(false);
		webClient.reset();

		// The delayed load is cancelled in onDestroy, so it cannot run against a destroyed web
		// view.
		handler.postDelayed(() -> eulaWebView.loadUrl(getString(R.string.textPostEnrollmentEulaUrl)), 1000);
	}

	private void setClickListeners() {
		backButtonView.setOnClickListener(this);
		refreshButtonView.setOnClickListener(this);
	}

	@Override
	public void onRetriesExhausted() {
		// Offers the same reload both as a snackbar action and through the visible refresh button.
		Snackbar.make(eulaWebView, R.string.errLoadingUserLicense, Snackbar.LENGTH_SHORT)
				.setAction(R.string.refresh, view -> loadEula())
				.show();

		setRefreshVisible(true);
	}

	@Override
	public void onLoadStarted(String url) {
		setProgressVisible(true);
	}

	@Override
	public void onBackPressed() {
		this.finishWithAnimation(0, R.anim.screen_vertical_disappear);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.buttonBack: {
				this.onBackPressed();
				break;
			}

			case R.id.refreshButton: {
				loadEula();
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.set_ula_screen);

		initViews();
		setClickListeners();

		if (NetworkUtil.isNetworkAvailable(this)) {
			setupWebView();
		} else {
			onLoadError(getString(R.string.noNetworkConnection));
		}
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback, including the delayed loadUrl posted by
		// loadEula.
		handler.removeCallbacksAndMessages(null);

		// webClient stays null on the no-network path, where setupWebView never ran.
		if (webClient != null) {
			webClient.detachListener();
		}

		clearWebView();

		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Shows whatever text it is given, such as the no-network message from onCreate, and hides the
	 * web view, progress bar and refresh button.
	 */
	@Override
	public void onLoadError(String url) {
		errorMessageText.setText(url);

		setProgressVisible(false);
		eulaWebView.setVisibility(View.GONE);
		setRefreshVisible(false);
	}

	@Override
	public void onLoadFinished(String url) {
		setProgressVisible(false);
	}

	@Override
	public void onResponse(String requestMessageId, Object requestMessage,Object responseObject) throws Exception {

	}
}
