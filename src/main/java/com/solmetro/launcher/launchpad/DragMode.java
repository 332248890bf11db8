/*
 * Lists three drag states, each holding a lowercase text label set at construction.
 */
package com.solmetro.launcher.launchpad;

public enum DragMode {
    NORMAL("normal"),
    REORDERING("reordering"),
    MOVE_OUTSIDE("move_outside");

    String label;

    DragMode(String label) {
        this.label = label;
    }
}
