/*
 * Drag listener for the favorites strip that reports a fixed favorites limit given at
 * construction; the activity reads it from the favorites_count integer resource.
 */
package com.solmetro.launcher;

import com.solmetro.launcher.launchpad.listener.DropListener;
import com.solmetro.launcher.launchpad.listener.SectionListener;

class FavoritesSection extends LaunchPadActivity.SectionAdapterBase {

    final int maxFavorites;

    FavoritesSection(LaunchPadActivity launchPadActivity, SectionListener listener, DropListener dropListener, int maxFavorites) {
        launchPadActivity.super(listener, dropListener);
        this.maxFavorites = maxFavorites;
    }

    @Override
    public int getMaxFavorites() {
        return maxFavorites;
    }
}
