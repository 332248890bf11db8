/*
 * Shows one mobile number entry, looked up by the member and MBN ids in the launching intent, and
 * lists its extra phones in a vertical RecyclerView. onCreate binds the views first, then wires
 * the back button, builds the adapter and fills the header fields. Each later step reads fields
 * that the earlier steps set. New numbers reported through the adapter listener are wrapped as
 * OFFICE addresses under this screen's mbnId and appended to the list. Both exits, the back key
 * and the back button, play the same vertical-disappear animation.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.manager.ContactManager;
import app.contacts.adapter.ExtraNumberAdapter;
import app.contacts.model2.Address2;
import app.contacts.model2.AddressType;
import app.contacts.model2.MobileNumber;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.util.AvatarLoader;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.R;

/**
 * Shows one MBN's details and its extra phones. The adapter callback onNumberRemoved does
 * nothing here.
 */
public class CTMbnProfileScreen extends BaseAnimatedActivity implements ExtraNumberAdapter.ExtraNumberListener {

	private static final String TAG = CTMbnProfileScreen.class.getSimpleName();
	
	/**
	 * onCreate reads these intent extra keys as longs, so callers must store long values under
	 * these names.
	 */
	public static final String MBN_ID_EXTRA_KEY = "MBN_ID_EXTRA";
	public static final String MEMBER_ID_EXTRA_KEY = "MEMBER_ID_EXTRA";
	private ImageButton backButton;
	private ImageView countryFlag;
	private SecureTextView mbnNumberText;
	private SecureTextView mbnNumberTypeText;
	private SecureTextView simNumberText;
	private MobileNumber profile;
	private ExtraNumberAdapter extraPhonesAdapter;
	private long mbnId, memberId;
	private RecyclerView extraPhonesList;

	/**
	 * Must run before any method that touches the view fields, and only after
	 * ct_mbn_profile_activity has been set as the content view, or the lookups find nothing.
	 */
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
		mbnNumberText.setText(TextFormatUtils.formatPhoneNumber(profile.getMbn()));
		// Wraps the kind's localized label in parentheses, so a label "X" shows as "(X)".
		mbnNumberTypeText.setText("(" + getString(profile.getKind().getLabelResId()) + ")");
		// A null SIM number and an empty one both show a single dash instead of a formatted
		// number.
		if (profile.getSimPhoneNumber() != null && !profile.getSimPhoneNumber().isEmpty()) {
			simNumberText.setText(TextFormatUtils.formatPhoneNumber(profile.getSimPhoneNumber()));
		} else {
			simNumberText.setText("-");
		}
	}

	@Override
	public void onNumberRemoved(Address2 phone) {
	}

	/**
	 * This callback is ignored here as well, and its empty body never throws the declared
	 * exception.
	 */
	@Override
	public void onResponse(String something, Object theSubject,
			Object theNewPrimaryNumber) throws Exception {
	}

	private void setupExtraPhonesList() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		extraPhonesList.setLayoutManager(linearLayoutManager);
		// The activity passes itself as the listener, so onNumberAdded and onNumberRemoved receive
		// the adapter's callbacks.
		extraPhonesAdapter = new ExtraNumberAdapter(this);
		extraPhonesList.setAdapter(extraPhonesAdapter);
	}

	private void setupListeners() {
		backButton.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit transition: the revealed screen gets no enter animation and
		// this one plays a vertical disappear.
		overridePendingTransition(0, R.anim.screen_vertical_disappear);
	}

	@Override
	public void onClick(View aView) {
		// The back button calls finish directly rather than going through onBackPressed, so it
		// repeats the transition override itself.
		if (aView.getId() == R.id.backButton) {
			finish();
			overridePendingTransition(0, R.anim.screen_vertical_disappear);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_mbn_profile_activity);
		// Missing extras default to 0. Both ids are passed to getRouteByPair unchecked.
		mbnId = getIntent().getLongExtra(MBN_ID_EXTRA_KEY, 0);
		memberId = getIntent().getLongExtra(MEMBER_ID_EXTRA_KEY, 0);
		profile = ContactManager.getInstance().getRouteByPair(memberId, mbnId);
		// Views are bound before the listeners, adapter and details are set up, because each of
		// those dereferences the bound fields.
		bindViews();
		setupListeners();
		setupExtraPhonesList();
		populateDetails();
    }

	@Override
	public void onNumberAdded(String newNumber) {
		// Each added number is attached to the current mbnId and always typed OFFICE.
		Address2 phone = new Address2(mbnId, newNumber, AddressType.OFFICE);
		extraPhonesAdapter.addNumber(phone);
	}
}
