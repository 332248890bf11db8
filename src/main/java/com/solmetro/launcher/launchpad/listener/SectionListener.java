/*
 * Receives empty-state changes for the favorites and sections lists.
 */
package com.solmetro.launcher.launchpad.listener;

public interface SectionListener {

    void setFavoritesEmpty(boolean isEmpty);

    void setSectionsEmpty(boolean isEmpty);
}
