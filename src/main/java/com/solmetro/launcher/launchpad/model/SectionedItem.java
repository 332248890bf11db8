/*
 * Pairs a launch item with the section it belongs to. The section can change, which lets the drag
 * handler move an item between lists.
 */
package com.solmetro.launcher.launchpad.model;

import com.solmetro.launcher.controller.LaunchItem;
import com.solmetro.launcher.launchpad.filter.AppSection;

public class SectionedItem {
    private LaunchItem app;
    private AppSection section;

    public SectionedItem(LaunchItem app, AppSection section) {
        this.app = app;
        this.section = section;
    }

    public AppSection getSection() {
        return section;
    }

    public void setSection(AppSection section) {
        this.section = section;
    }

    public LaunchItem getApp() {
        return app;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when the apps are equal and the sections identical, so the same app in
        // different sections is unequal.
        SectionedItem item = (SectionedItem) obj;
        return this.getApp().equals(item.getApp()) && this.getSection() == item.getSection();
    }
}
