/*
 * Shows the third-party notice layout with a back button. Both the on-screen button and the system
 * back key go through onBackPressed. That method closes the screen with the vertical-disappear
 * animation.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.sl2_bb.R;

public class SetThirdPartyNoticeScreen extends BaseAnimatedActivity implements View.OnClickListener {
	private FrameLayout backButton;
	
	private void initViews() {
		backButton = (FrameLayout) findViewById(R.id.buttonBack);
	}
	
	private void setClickListeners() {
		backButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		this.finishWithAnimation(0, R.anim.screen_vertical_disappear);
	}
	
	/**
	 * The button delegates to onBackPressed, so both exits share the same animated finish.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.buttonBack: {
				this.onBackPressed();
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_third_party_notice_screen);	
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
