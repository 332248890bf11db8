// Stand-in for the analytics SDK's app-usage event type enum (only the constant the engine checks).
package com.garrobex.analytics.analyticsengine;

public enum AppUsageEventType {
    CONTINUOUS_AUTH
}
