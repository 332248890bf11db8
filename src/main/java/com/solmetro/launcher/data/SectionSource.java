package com.solmetro.launcher.data;

import com.solmetro.launcher.controller.ListenableSource;
import com.solmetro.launcher.launchpad.model.SectionedItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The launch items with the grid (apps or favorites) each belongs to.
 */
public class SectionSource extends ListenableSource<SectionedItem> {
    protected List<SectionedItem> items = new ArrayList<>();

    public List<SectionedItem> getItems() {
        return items;
    }

    @Override
    public Collection<SectionedItem> fetchItems() {
        return items;
    }
}
