package com.garrobex.security.config;

import com.garrobex.security.threat.ThreatType;

/**
 * Class to allow applications to adjust the threat detection capabilities.
 */
public class ManageFeatures {
    /**
     * Used to return the state of the feature switch.
     */
    public enum FeatureStatus {
        DISABLED,
        ENABLED,
        UNAVAILABLE
    };

    /**
     * Initializes the native implementation when the class is loaded.
     */
    static {
        // Runs once when the class loads, before any instance can reach the native getter or
        // setter.
        NDKInit();
    }

    private static native void NDKInit();

    /**
     * Enables the {@link ThreatType}.
     * @param featureName  {@link ThreatType} to enable
     * @return Method result.
     */
    public boolean enableFeature(ThreatType featureName)
    {
        return setFeatureStatus(featureName, true);
    }

    /**
     * Disables the {@link ThreatType}.
     * @param featureName  {@link ThreatType} to disable
     * @return Method result.
     */
    public boolean disableFeature(ThreatType featureName)
    {
        return setFeatureStatus(featureName, false);
    }

    /**
     * Queries the enabled status of the {@link ThreatType}
     *
     * @param featureName
     *            {@link ThreatType} to query
     *
     * @return The feature's status as defined by the {@link FeatureStatus}
     *         enum
     */
    public FeatureStatus queryFeatureStatus(ThreatType featureName)
    {
        return getFeatureStatus(featureName);
    }

    /**
     * Both native calls are synchronized on the instance, so a query never overlaps a set on the
     * same object.
     */
    private synchronized native FeatureStatus getFeatureStatus(ThreatType featureName);

    private synchronized native boolean setFeatureStatus(ThreatType featureName, boolean isEnabled);


}
