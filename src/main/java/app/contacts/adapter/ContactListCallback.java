package app.contacts.adapter;

import java.util.List;

/**
 * Callback for updating item list views
 */

public interface ContactListCallback<T> {

    /**
     * This passes one removed item. The list methods below carry batches.
     */
    void onItemRemoved(T removedItem);

    void onItemsLoaded(List<T> items);

    void onItemsAdded(List<T> items);

    void onItemsRemoved(List<T> items);
}
