/*
 * Callback for presence changes; it receives null when presence is cleared.
 */
package com.solmetro.launcher.presence;

public interface PresenceListener {
    void onPresenceUpdate(Presence presence);
}
