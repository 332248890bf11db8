// Stands in for the container SDK's text edit action enum.
package com.solmetro.gd.widget;

public enum EditAction {
    CUT,
    COPY,
    PASTE,
    SELECT_ALL
}
