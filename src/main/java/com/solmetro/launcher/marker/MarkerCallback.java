/*
 * Lets a registered party store or delete the marker kept under its key.
 */
package com.solmetro.launcher.marker;

public interface MarkerCallback {
    void updateMarker(String marker);

    void removeMarker();
}
