// Stand-in for the analytics SDK's security event type enum (only the constants the engine checks).
package com.garrobex.analytics.analyticsengine;

public enum SecurityEventType {
    SECURITY_APP_ACTIVE,
    SECURITY_APP_INACTIVE
}
