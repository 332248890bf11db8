/*
 * Shows the signed-in account's email on a read-only screen. onCreate inflates the layout, wires
 * the back button to the activity's own onClick, then loads the contact record for the key
 * returned by AppPreferences.getCachedTimestamp and writes its email; if SyncManager returns null
 * the email view keeps its layout text.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings;

import android.os.Bundle;
import android.view.View;

import app.core.base.feature.data.manager.SyncManager;
import app.contacts.model3.MemberInfo;
import app.common.util.AppPreferences;
import com.dravenex.interfaces.SelectableEnumItem;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTRadioButtonDialog;
import com.dravenex.sl2_bb.R;

public class SetAccountScreen extends BaseAnimatedActivity implements CTRadioButtonDialog.ItemSelectionListener {

	private View backButton;
	private SecureTextView emailText;
	private long accountId;

	private void initViews() {
		backButton = findViewById(R.id.backButton);
		emailText = (SecureTextView) findViewById(R.id.emailText);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		finishWithAnimation(0, R.anim.screen_vertical_disappear);
	}

	/**
	 * The back button and the system back key both close the screen with the same vertical
	 * disappear animation.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
    		case R.id.backButton:
    			finishWithAnimation(0, R.anim.screen_vertical_disappear);
    			break;
    		default:
    			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_account_screen);
		initViews();
		accountId = AppPreferences.getCachedTimestamp(this);
		MemberInfo contactInfo = SyncManager.getInstance().loadContactInfo(accountId);
		if (contactInfo != null) {
			String email = contactInfo.getEmail();
			String company = contactInfo.getOrganization();
			emailText.setText(email);
		}
	}

	/**
	 * No dialog is opened from this screen, so selections are ignored.
	 */
	@Override
	public void onItemSelected(SelectableEnumItem item, int titleLabelId) {}

	@Override
	public void onResponse(String actionName, Object object, Object object2) throws Exception {}
}
