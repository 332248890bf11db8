/*
 * Handles dropping a dragged launchpad app between the sections list and the favorites list.
 * Subclasses supply both RecyclerViews, the view ids that count as each target, and the favorites
 * limit. On a drop, the target list is resolved from the id of the view under the drop. The item
 * at the dragged view's tag index then moves from the source adapter to the end of the target
 * adapter with its section updated. Both headers' empty states are refreshed and the drop listener
 * is notified. A drop onto the same list or onto full favorites is consumed without change; every
 * drag event returns true.
 */
package com.solmetro.launcher.launchpad.listener;

import android.view.DragEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.launcher.launchpad.adapter.LaunchpadAppsAdapter;
import com.solmetro.launcher.launchpad.filter.AppSection;
import com.solmetro.launcher.launchpad.model.SectionedItem;

import java.util.List;

public abstract class SectionDragListener implements View.OnDragListener {

    private SectionListener sectionListener;
    private DropListener dropListener;

    protected SectionDragListener(SectionListener sectionListener, DropListener dropListener) {
        this.sectionListener = sectionListener;
        this.dropListener = dropListener;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        final int action = event.getAction();

        if (action == DragEvent.ACTION_DROP) {
            // The drag's local state is expected to be the dragged item view, whose tag holds its
            // index in the source list.
            View draggedView = (View) event.getLocalState();

            int targetViewId = v.getId();
            final RecyclerView targetRecyclerView;
            final boolean toFavorites;

            if (getSectionIds().contains(targetViewId)) {
                targetRecyclerView = getSectionsView();
                toFavorites = false;
            } else if (getFavoriteIds().contains(targetViewId)) {
                targetRecyclerView = getFavoritesView();
                toFavorites = true;
            } else {
                // Any other view is treated as an item inside a list, so its parent list is the
                // target and that list's id decides whether it is favorites.
                targetRecyclerView = (RecyclerView) v.getParent();
                toFavorites = getFavoriteIds().contains(targetRecyclerView.getId());
            }

            if (draggedView != null) {
                ViewParent owner = draggedView.getParent();
                // Only views that sit inside a RecyclerView are moved; other local states are
                // ignored.
                if (owner instanceof RecyclerView) {
                    if (targetRecyclerView == owner) {
                        return true;
                    }

                    RecyclerView fromRecyclerView = (RecyclerView) owner;
                    LaunchpadAppsAdapter fromAdapter = (LaunchpadAppsAdapter) fromRecyclerView.getAdapter();
                    LaunchpadAppsAdapter toAdapter = (LaunchpadAppsAdapter) targetRecyclerView.getAdapter();

                    List<SectionedItem> toItems = toAdapter.getItems();
                    // Counts target items before adding: with a limit of 8, favorites holding 8
                    // refuse the drop and 7 accept it, reaching 8.
                    if (targetRecyclerView == getFavoritesView() && toItems.size() >= getMaxFavorites()) {
                        return true;
                    }

                    // The item is read and its section set before it is removed by this index, so
                    // the index still points at it.
                    int selectedAppIndex = (int) draggedView.getTag();
                    List<SectionedItem> tmpList = fromAdapter.getItems();

                    SectionedItem selectedItem = tmpList.get(selectedAppIndex);
                    selectedItem.setSection(toFavorites ? AppSection.FAVORITES : AppSection.SECTIONS);

                    List<SectionedItem> fromItems = fromAdapter.getItems();
                    fromItems.remove(selectedAppIndex);
                    fromAdapter.setItems(fromItems);

                    toItems.add(selectedItem);
                    toAdapter.setItems(toItems);

                    //Updating headers
                    if (owner == getFavoritesView() && fromAdapter.getItems().isEmpty()) {
                        sectionListener.setFavoritesEmpty(true);
                    }

                    if (owner == getSectionsView() && fromAdapter.getItems().isEmpty()) {
                        sectionListener.setSectionsEmpty(true);
                    }

                    if (targetRecyclerView == getFavoritesView()) {
                        sectionListener.setFavoritesEmpty(false);
                    }

                    if (targetRecyclerView == getSectionsView()) {
                        sectionListener.setSectionsEmpty(false);
                    }

                    dropListener.onDropped();
                }
            }
        }

        // Returning true for every event keeps this view receiving the rest of the drag, including
        // the drop.
        return true;
    }

    public abstract int getMaxFavorites();

    public abstract List<Integer> getSectionIds();

    public abstract List<Integer> getFavoriteIds();

    public abstract RecyclerView getSectionsView();

    public abstract RecyclerView getFavoritesView();
}
