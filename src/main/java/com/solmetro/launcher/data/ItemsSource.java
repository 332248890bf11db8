package com.solmetro.launcher.data;

import com.solmetro.launcher.controller.LaunchItem;
import com.solmetro.launcher.ordering.ItemsCallback;
import com.solmetro.launcher.ordering.OrderingSyncManager;

import java.util.ArrayList;
import java.util.List;

/**
 * All launch items, put in order by the callback each time they are set, and again when the
 * ordering is reset.
 */
public class ItemsSource extends LaunchAdapterData implements OrderingSyncManager.ResetListener {
    private final ItemsCallback<LaunchItem> orderCallback;

    public ItemsSource(ItemsCallback<LaunchItem> orderCallback) {
        this.orderCallback = orderCallback;
    }

    public void setItems(List<LaunchItem> newItems) {
        List<LaunchItem> ordered = new ArrayList<>(newItems);
        orderCallback.accept(ordered);
        items = ordered;
        notifyItems(ordered);
    }

    @Override
    public void onReset() {
        setItems(items);
    }
}
