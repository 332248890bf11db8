package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

/**
 * Looks an alert dialog can take.
 */
public class DialogStyle {

    public enum Theme {
        Dark
    }
}
