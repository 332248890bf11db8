/*
 * Receives a marker value pushed to a registered party.
 */
package com.solmetro.launcher.marker;

public interface MarkerChangeListener {
    void onMarkerChanged(String marker);
}
