package com.solmetro.launcher.data;

import com.solmetro.launcher.controller.LaunchItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The section (quick action) items.
 */
public class LaunchRepository extends LaunchAdapterData {
    public void setItems(List<LaunchItem> newItems) {
        items = new ArrayList<>(newItems);
        notifyItems(items);
    }
}
