/*
 * Defines three event kinds with fixed codes 1000 to 1002; the common analytics class maps each
 * one to a two-letter event string.
 */
package com.garrobex.analytics.analyticsengine;

public enum AnalyticsEventType {

    FEATURE_ACTIVE (1000),

    FEATURE_INACTIVE (1001),

    ADOPTION_EVENT (1002);

    public final int code;

    AnalyticsEventType(final int code){
        this.code = code;
    }

    public int getCode(){
        return this.code;
    }

}
