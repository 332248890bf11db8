package com.solmetro.gd.network;

import com.garrobex.analytics.analyticsengine.AnalyticsEngine;
import com.garrobex.analytics.analyticsengine.InstanceHolder;
import com.solmetro.gd.logging.GDLogger;

public class SecurityExceptionReporter {
	
	/**
	 * Logs message as a warning with the analytics engine's security exception details appended; the
	 * cast assumes InstanceHolder holds an AnalyticsEngine.
	 */
	public void report (Object tag, String message) {  
    	GDLogger.warn(tag, message + String.format(", [Security team temporary exception : %s]", ((AnalyticsEngine)InstanceHolder.getInstance()).getSecurityExceptionDetails()));
    }
	
}
