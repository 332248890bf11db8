/*
 * Registers a change listener under a key and returns the callback for writing that key's marker.
 */
package com.solmetro.launcher.marker;

public interface MarkerFactory {
    MarkerCallback registerMarker(String key, MarkerChangeListener changeListener);
}
