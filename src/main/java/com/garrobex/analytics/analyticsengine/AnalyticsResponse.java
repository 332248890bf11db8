/*
 * Lists every result the analytics tracking calls can return, pairing a numeric code with a
 * message for the caller. The failures use 2000 to 2013, and success is the separate code 2099.
 */
package com.garrobex.analytics.analyticsengine;

public enum AnalyticsResponse {

    /**
     * Returned whenever the static initialized flag is false or no engine has been set.
     */
    ANALYTICS_NOT_INITIALIZED (2000, "Analytics not initialized, please check API document."),

    ANALYTICS_DISABLED (2001, "Analytics not enabled, please check with admin."),

    INVALID_EVENT (2002, "Event is not supported by this API. Please check for Analytics updates."),

    LIMIT_EXCEEDED (2003, "Maximum 50 characters allowed, please try to enter within limit."),

    INVALID_FEATURE_NAME (2004, "Invalid Feature name, it should not be empty or null."),

    INVALID_EVENT_VALUE (2005, "Invalid Event value, it should not be empty or null."),

    INVALID_EVENT_KEY (2006, "Invalid Event key, it should not be empty or null."),

    /**
     * Returned by trackFeatureEvent while analyticsActive is false, for example after CrashHandler
     * has run.
     */
    INACTIVE_APP_STATE (2007, "Application is not active, unable to store events now."),

    FEATURE_NOT_FOUND (2008, "Corresponding active feature not found or already recorded."),

    FEATURE_UNAVAILABLE (2009, "This feature is unavailable for this version. It will be available in future release."),

    UNKNOWN_API_VERSION (2010, "Unknown API version."),

    BIS_DISABLED (2011, "BIS entitlement is not enabled, please check with admin."),

    CA_PARTICIPATION_DISABLED (2012, "Continuous auth participation is not enabled, please check with admin."),

    BIS_BB_PERSONA_METADATA_DISABLED (2013, "Blackberry Persona metadata not available in com.garrobex.dynamics.settings.json file or disabled."),

    /**
     * This is the only success value; trackAppUsage returns it directly, while the feature and
     * adoption calls return whatever their engine call returns.
     */
    RECORD_SUCCESS (2099, "Event recorded successfully.");

    /**
     * No two constants share a code, so code alone identifies a response.
     */
    private final int code;
    private final String description;

    AnalyticsResponse(int code, String description){
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // For example, RECORD_SUCCESS prints as "Response code : 2099 Description : Event recorded
        // successfully.".
        return "Response code : " + code + " Description : " + description;
    }

}
