/*
 * Shows the terms-of-service layout with a back button. Tapping the button calls onBackPressed,
 * which this class does not override, so the closing behaviour comes from BaseAnimatedActivity.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.dravenex.secureline.ui.controller.manager.events.ConversationCallback;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.sl2_bb.R;

public class SetTermsOfServicesScreen extends BaseAnimatedActivity implements View.OnClickListener, ConversationCallback {
	private FrameLayout backButton;

	/**
	 * Must run after setContentView, because findViewById searches the inflated layout;
	 * setClickListeners depends on backButton being set here.
	 */
	private void initViews() {
		backButton = (FrameLayout) findViewById(R.id.buttonBack);
	}

	private void setClickListeners() {
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(final View view) {
		int viewId = view.getId();
		switch (viewId) {
			case R.id.buttonBack: {
				onBackPressed();
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_terms_of_services_screen);

		initViews();
		setClickListeners();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onResponse(String requestMessageId, Object requestMessage,Object responseObject) throws Exception {

	}
}
