/*
 * Shows a read-only About screen with the app version, server origin, phone number, device
 * identifiers, push token, country and phone network type. onCreate inflates the layout and wires
 * the back button, then calls loadDeviceInfo, which needs the layout already set because it looks
 * every view up by id. Failures while reading the phone number, network type or server origin are
 * caught so the remaining fields still fill in.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;

import app.log.Logger;
import app.cache.store.DomainStore;
import app.common.util.AppPreferences;
import device.identity.DeviceUtils;
import device.identity.SimInfo;
import com.dravenex.secureline.shim.android.system.gcm.registration.GcmRegistrationPrefs;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.util.SystemInfo;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.R;

import java.net.MalformedURLException;

public class SetAboutScreen extends BaseAnimatedActivity {
	private ImageButton backButton;
	private SecureTextView versionText;
	private SecureTextView defaultServerText;
	private SecureTextView imeiText;
	private SecureTextView deviceIdText;
	private SecureTextView pushTokenText;
	private SecureTextView countryText;
	private SecureTextView phoneText;
	private SecureTextView networkTypeText;
    private String tag = SetAboutScreen.class.getSimpleName();
	
	/**
	 * Reads all values before binding any view; a value that could not be read stays null and is
	 * then skipped, shown as "-", or passed to setText as is, depending on the field.
	 */
	private void loadDeviceInfo() {
		String appVersionName = SystemInfo.getAppVersionName();

        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        // Phone Number
        String phoneNumber = null;
        // Any exception from SimInfo leaves phoneNumber null, and the log line below still runs.
        try {
            SimInfo simInfo = new SimInfo(this);
            phoneNumber = simInfo.getPrimaryPhoneNumber();
        } catch (Exception e) {}
        // The number is logged only after passing through TextFormatUtils.maskAllButLastFour.
        Logger.debug(tag, "Phone number : " + TextFormatUtils.maskAllButLastFour(phoneNumber));

        // Network Type
        String networkType = null;
        try {
            int phoneType = telephonyManager.getPhoneType();
            // Any phone type outside these four cases, or an exception from the telephony service,
            // leaves networkType null, and that null is what networkTypeText receives.
            switch (phoneType) {
                case (TelephonyManager.PHONE_TYPE_CDMA) :
                    networkType = "CDMA [CDMA]";
                    break;
                case (TelephonyManager.PHONE_TYPE_GSM) :
                    networkType = "GSM";
                    break;
                case (TelephonyManager.PHONE_TYPE_NONE) :
                    networkType = "Unknown";
                    break;
                case (TelephonyManager.PHONE_TYPE_SIP) :
                    networkType = "SIP";
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }

        // The stored domain name selects a URL from DomainStore, and only the origin from
        // TextFormatUtils.getUrlOrigin is shown; a MalformedURLException is logged and the view
        // falls back to "-".
        String activeDomainUrl = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(this));
        String defaultServer = null;
		try {
			 defaultServer = TextFormatUtils.getUrlOrigin(activeDomainUrl);
		} catch (MalformedURLException e) {
			Logger.warn(tag, "Error extracting domain URL from = " + activeDomainUrl);
		}

		versionText = (SecureTextView) findViewById(R.id.version_text);
		versionText.setText(appVersionName);

		defaultServerText = (SecureTextView) findViewById(R.id.default_server);
		defaultServerText.setText(defaultServer != null ? defaultServer : "-");

		phoneText = (SecureTextView) findViewById(R.id.phone_text);
		// A null or empty number leaves phoneText with its layout text.
		if(phoneNumber != null && phoneNumber.equalsIgnoreCase("") == false) {
			phoneText.setText(phoneNumber);
		}
		
		imeiText = (SecureTextView) findViewById(R.id.imei_text);
		SecureTextView imeiTextHeader = (SecureTextView) findViewById(R.id.imei_text_header);
		// From Android 10 (Q) ordinary apps cannot read the IMEI, so the header switches to the
		// Android ID label and DeviceUtils.getOrCreateAndroidId supplies the value; older releases
		// keep the IMEI label and DeviceUtils.getDeviceId.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ) {
			imeiTextHeader.setText(R.string.aboutAndroidId);
			imeiText.setText(DeviceUtils.getOrCreateAndroidId(this));
		} else {
			imeiTextHeader.setText(R.string.aboutImei);
			imeiText.setText(DeviceUtils.getDeviceId(this));
		}


		deviceIdText = (SecureTextView) findViewById(R.id.deviceIdText);
		long deviceID = AppPreferences.getDeviceId(getApplicationContext());
		deviceIdText.setText(String.valueOf(deviceID));

		pushTokenText = (SecureTextView) findViewById(R.id.pushTokenText);
		String pushToken = GcmRegistrationPrefs.getPushToken(getApplicationContext());
		pushTokenText.setText(pushToken);
		
		// Set the Country
		countryText = (SecureTextView) findViewById(R.id.your_country_text);
		// The country is a fixed string, independent of the SIM or the locale.
		countryText.setText("U.S.");

		// Set the Network Type
		networkTypeText = (SecureTextView) findViewById(R.id.network_type);
		networkTypeText.setText(networkType);
	}
	
	/**
	 * The back button has its own anonymous listener, so this override has nothing to handle.
	 */
	@Override
	public void onClick(View view) {
	}

	@Override
	public void onBackPressed() {
		finishWithAnimation(0, R.anim.screen_vertical_disappear);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_about_screen);

		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetAboutScreen.this.finishWithAnimation(0, R.anim.screen_vertical_disappear);
			}
		});

		loadDeviceInfo();
	}

	@Override
	public void onResponse(String actionName, Object object, Object object2) throws Exception { }

}
