/*
 * Declares an empty public class whose only constructor does nothing.
 */
package com.solmetro.gd.analytics;

public class AnalyticsStub {

	public AnalyticsStub() {
		
	}
	
}
