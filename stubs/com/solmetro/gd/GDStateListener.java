// Stands in for the container SDK's state listener interface.
package com.solmetro.gd;

import java.util.Map;

public interface GDStateListener {
    void onAuthorized();

    void onLocked();

    void onWiped();

    void onUpdateConfig(Map<String, Object> config);

    void onUpdatePolicy(Map<String, Object> policy);

    void onUpdateServices();

    void onUpdateEntitlements();
}
