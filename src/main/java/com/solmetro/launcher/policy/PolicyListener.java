/*
 * Callback told when the effective policy set may have changed.
 */
package com.solmetro.launcher.policy;

public interface PolicyListener {
    void onPoliciesUpdated();
}
