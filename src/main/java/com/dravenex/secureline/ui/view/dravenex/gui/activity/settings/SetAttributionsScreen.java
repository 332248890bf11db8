/*
 * Displays the attributions page bundled in the app's assets inside a SecureWebView. onCreate
 * inflates the layout, wires the back frame to onClick, loads the security policy through
 * SecurePolicyStateFactory, picks the asset folder and then configures and loads the web view.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.auth.policy.SecurePolicyStateFactory;
import com.dravenex.secureline.shim.android.system.linkify.LinkifyWebViewClient;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureWebView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.sl2_bb.R;

import java.util.Locale;

public class SetAttributionsScreen extends BaseAnimatedActivity {

	protected SecureTextView  titleText;
	protected ImageView 	    logoImage;
	private FrameLayout     backButtonLayout;
	private SecureWebView   webView ;
	/**
	 * Assets subfolder holding the HTML pages; onCreate reassigns it before the URL is built.
	 */
	private String 			htmlFolder = "html-en";

	private void findBackButton() {
		backButtonLayout = (FrameLayout) this.findViewById(R.id.buttonBack);
	}

	private void setListeners() {
		backButtonLayout.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		finishWithAnimation(0, R.anim.screen_vertical_disappear);
	}


	@Override
	public void onClick(View v) {
		// The back frame routes through onBackPressed, so both ways out use the same animation.
		switch (v.getId()) {
			case R.id.buttonBack:
				onBackPressed();
				break;

			default:
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_attributions_screen);
		findBackButton();
		setListeners();
		SecurePolicyStateFactory.getInstance().loadPolicy();
		// check for language change
		String currentConfig;
		// Both branches select html-en, so the page comes from that folder whatever the default
		// locale's display name is.
		currentConfig = Locale.getDefault().getDisplayName();
		if (currentConfig.equals("English (United States)")) {
			htmlFolder = "html-en";
		} else {
			htmlFolder = "html-en";
		}
		webView = (SecureWebView) findViewById(R.id.webView);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setBackgroundColor(Color.TRANSPARENT);
		// The transparent background lets the layout behind the page show through, and
		// LOAD_NO_CACHE bypasses the web view's cache on every load.
		webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.loadUrl("file:///android_asset/" + htmlFolder + "/ct_attributions.html");
		webView.setWebViewClient(new LinkifyWebViewClient());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onResponse(String actionName, Object object, Object object2) throws Exception {
	}
}
