/*
 * One implicitly public static final string constant naming a threat-state-change action.
 */
package com.garrobex.analytics.analyticsengine.intents.threat;

public interface ThreatStateIntents {
    String stateChangeAction = "com.garrobex.analytics.THREAT_STATE_CHANGE";
}
