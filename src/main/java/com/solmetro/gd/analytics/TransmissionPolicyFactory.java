/*
 * A factory that returns a new DefaultTransmissionPolicy for the given context on each call.
 */
package com.solmetro.gd.analytics;

import android.content.Context;

public class TransmissionPolicyFactory {
	public TransmissionPolicy create(Context context) {
		return new DefaultTransmissionPolicy(context);
	}

}
