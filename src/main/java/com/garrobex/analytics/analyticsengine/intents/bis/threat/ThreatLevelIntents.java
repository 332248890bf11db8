/*
 * Two implicitly public static final string constants naming a threat-level action and its extra
 * key.
 */
package com.garrobex.analytics.analyticsengine.intents.bis.threat;

public interface ThreatLevelIntents {
    String threatLevel = "com.garrobex.analytics.BIS.THREAT_LEVEL";

    String threatLevelExtra = "com.garrobex.analytics.BIS.THREAT_LEVEL_EXTRA";
}
