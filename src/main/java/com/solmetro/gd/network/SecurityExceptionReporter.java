package com.solmetro.gd.network;

import com.garrobex.analytics.analyticsengine.AnalyticsEngine;
import com.garrobex.analytics.analyticsengine.InstanceHolder;
import com.solmetro.gd.logging.GDLogger;

public class SecurityExceptionReporter {
	
	/**
	 * Logs s as a warning with the analytics engine's security exception details appended; the
	 * cast assumes InstanceHolder holds an AnalyticsEngine.
	 */
	public void report (Object cl, String s) {  
    	GDLogger.warn(cl, s + String.format(", [Security team temporary exception : %s]", ((AnalyticsEngine)InstanceHolder.getInstance()).getSecurityExceptionDetails()));
    }
	
}
