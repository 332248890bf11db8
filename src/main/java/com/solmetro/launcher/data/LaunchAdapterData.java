package com.solmetro.launcher.data;

import com.solmetro.launcher.controller.LaunchItem;
import com.solmetro.launcher.controller.ListenableSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of launch items that tells its listeners when it is set or refreshed.
 */
public class LaunchAdapterData extends ListenableSource<LaunchItem> {
    protected List<LaunchItem> items = new ArrayList<>();

    public List<LaunchItem> getItems() {
        return items;
    }

    @Override
    public Collection<LaunchItem> fetchItems() {
        return items;
    }

    public void notifyItems(Collection<LaunchItem> items) {
        notifyListeners(items);
    }
}
