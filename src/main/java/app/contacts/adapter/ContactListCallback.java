package app.contacts.adapter;

import java.util.List;

/**
 * Callback for updating item list views
 */

public interface ContactListCallback<T> {

    /**
     * This passes one added item. The list methods below carry batches.
     */
    void onItemAdded(T addedItem);

    void onItemsLoaded(List<T> items);

    void onItemsAdded(List<T> items);

    void onItemsRemoved(List<T> items);
}
