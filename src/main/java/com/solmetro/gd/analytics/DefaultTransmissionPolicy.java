/*
 * Decides whether events and app usage may be sent by combining engine state, a stored flag and
 * the inherited suspended field. Both checks are synchronized on the policy instance.
 */
package com.solmetro.gd.analytics;

import android.content.Context;

import com.garrobex.analytics.analyticsengine.AnalyticsEngine;
import com.solmetro.gd.preferences.PreferenceStore;

public class DefaultTransmissionPolicy extends TransmissionPolicy {

	 public DefaultTransmissionPolicy(Context context) {
		super(context);
	}

	@Override
	public synchronized boolean canSendEvents() {
		return ((AnalyticsEngine) com.garrobex.analytics.analyticsengine.InstanceHolder.getInstance()).isAnalyticsAllowed() && !suspended;
	}

	@Override
	public synchronized boolean canSendAppUsage() {
		boolean analyticsStatus = false;
		PreferenceStore preferenceStore = PreferenceStore.getInstance();
		// App usage also needs the Analytics_Status preference to be true, and the engine must
		// have received entitlements.
		if (preferenceStore.getBoolean("Analytics_Status")) {
			analyticsStatus = true;
		}
		return ((AnalyticsEngine) com.garrobex.analytics.analyticsengine.InstanceHolder.getInstance()).isEntitlementsReceived() && analyticsStatus && !suspended;
	}
}
