/*
 * Drag listener for the apps grid whose favorites limit is the current item count of the wrapped
 * section source. As an inner class of the activity, its superclass needs the owner passed through
 * owner.super.
 */
package com.solmetro.launcher;

import com.solmetro.launcher.data.SectionSource;
import com.solmetro.launcher.launchpad.listener.DropListener;
import com.solmetro.launcher.launchpad.listener.SectionListener;

class AppsSection extends LaunchPadActivity.SectionAdapterBase {

    final SectionSource sectionSource;

    AppsSection(LaunchPadActivity owner, SectionListener listener,
                DropListener dropListener, SectionSource sectionSource) {
        owner.super(listener, dropListener);
        this.sectionSource = sectionSource;
    }

    @Override
    public int getMaxFavorites() {
        // The size is read on every call, so the limit tracks items added to or removed from the
        // source.
        return sectionSource.getItems().size();
    }
}
