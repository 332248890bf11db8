package com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.manager.ContactManager;
import app.data.phones.ExtraPhone;
import app.data.phones.MbnDetails;
import app.data.phones.PhoneType;
import app.ui.adapter.ExtraPhonesAdapter;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.util.AvatarLoader;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.R;

/**
 * Shows one MBN's details and its extra phones. The adapter callbacks onPhoneAction and
 * onPhoneEvent do nothing here.
 */
public class CTMbnProfileScreen extends BaseAnimatedActivity implements ExtraPhonesAdapter.Listener {

	private static final String TAG = CTMbnProfileScreen.class.getSimpleName();
	
	public static final String MBN_ID_EXTRA_KEY = "MBN_ID_EXTRA";
	public static final String MEMBER_ID_EXTRA_KEY = "MEMBER_ID_EXTRA";
	private ImageButton backButton;
	private ImageView countryFlag;
	private SecureTextView mbnNumberText;
	private SecureTextView mbnNumberTypeText;
	private SecureTextView simNumberText;
	private MbnDetails profile;
	private ExtraPhonesAdapter extraPhonesAdapter;
	private long mbnId, memberId;
	private RecyclerView extraPhonesList;

	private void bindViews() {
		backButton = (ImageButton) findViewById(R.id.backButton);
		countryFlag = (ImageView) findViewById(R.id.mbnCountryFlag);
		mbnNumberText = (SecureTextView) findViewById(R.id.mbnNumber);
		mbnNumberTypeText = (SecureTextView) findViewById(R.id.mbnNumberType);
		simNumberText = (SecureTextView) findViewById(R.id.simNumber);
		extraPhonesList = (RecyclerView) findViewById(R.id.extraPhonesList);
	}

	private void populateDetails() {
		countryFlag.setImageBitmap(AvatarLoader.loadAvatar(this, profile.getCountryCode()));
		mbnNumberText.setText(TextFormatUtils.formatPhoneNumber(profile.getNumber()));
		mbnNumberTypeText.setText("(" + getString(profile.getNumberType().getLabelResId()) + ")");
		// A null or empty SIM number shows "-".
		if (profile.getSimNumber() != null && !profile.getSimNumber().isEmpty()) {
			simNumberText.setText(TextFormatUtils.formatPhoneNumber(profile.getSimNumber()));
		} else {
			simNumberText.setText("-");
		}
	}

	@Override
	public void onPhoneAction(ExtraPhone phone) {
	}

	@Override
	public void onPhoneEvent(String something, Object theSubject,
			Object theNewPrimaryNumber) throws Exception {
	}

	private void setupExtraPhonesList() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		extraPhonesList.setLayoutManager(linearLayoutManager);
		extraPhonesAdapter = new ExtraPhonesAdapter(this);
		extraPhonesList.setAdapter(extraPhonesAdapter);
	}

	private void setupListeners() {
		// This activity is the listener; onClick only reacts to the back button.
		backButton.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Exit animation only, with no enter animation, matching the back button path in onClick.
		overridePendingTransition(0, R.anim.screen_vertical_disappear);
	}

	@Override
	public void onClick(View aView) {
		if (aView.getId() == R.id.backButton) {
			finish();
			overridePendingTransition(0, R.anim.screen_vertical_disappear);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_mbn_profile_activity);
		// Missing extras default to 0. Both ids are passed to getMbnDetails unchecked.
		mbnId = getIntent().getLongExtra(MBN_ID_EXTRA_KEY, 0);
		memberId = getIntent().getLongExtra(MEMBER_ID_EXTRA_KEY, 0);
		profile = ContactManager.getInstance().getMbnDetails(memberId, mbnId);
		// Views must be bound first, because setupListeners, setupExtraPhonesList and
		// populateDetails all dereference the view fields.
		bindViews();
		setupListeners();
		setupExtraPhonesList();
		populateDetails();
    }

	@Override
	public void onNumberAdded(String newNumber) {
		// Every added number gets this screen's MBN id and type OFFICE.
		ExtraPhone phone = new ExtraPhone(mbnId, newNumber, PhoneType.OFFICE);
		extraPhonesAdapter.addPhone(phone);
	}
}
