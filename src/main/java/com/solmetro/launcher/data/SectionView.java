package com.solmetro.launcher.data;

import com.solmetro.launcher.controller.LaunchItem;
import com.solmetro.launcher.launchpad.model.Converter;
import com.solmetro.launcher.launchpad.model.SectionedItem;

import java.util.Collection;

/**
 * Places each ordered launch item in its grid through the converter and tells the grids.
 */
public class SectionView extends SectionSource {
    private final Converter<SectionedItem, LaunchItem> converter;

    public SectionView(Converter<SectionedItem, LaunchItem> converter) {
        this.converter = converter;
    }

    public void setSections(Collection<LaunchItem> launchItems) {
        items = converter.convert(launchItems);
        notifyListeners(items);
    }
}
