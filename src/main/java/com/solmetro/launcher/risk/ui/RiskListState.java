/*
 * Keeps the full row list and the subset currently visible, and tells the adapter what changed.
 * setItems replaces the full list and refreshes everything. toggleCategory adds or removes a
 * category id in the expanded set, rebuilds the visible list, then reports the inserted or removed
 * detail range. The visible list is rebuilt before each callback, so counts queried during
 * notification already match.
 */
package com.solmetro.launcher.risk.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class RiskListState
{
    interface RiskStateCallbacks
    {
        void notifyItemChanged(int position);

        void notifyItemRangeInserted(int positionStart, int itemCount);

        void notifyItemRangeRemoved(int positionStart, int itemCount);

        void notifyDataSetChanged();
    }

    private final RiskStateCallbacks callbacks;

    /**
     * Starts empty, so detail rows stay hidden until their header is toggled; the set survives
     * setItems.
     */
    private final List<Integer> expandedIds = new LinkedList<>();

    @NonNull
    private List<RiskListEntry> allItems = Collections.emptyList();

    @NonNull
    private List<RiskListEntry> visibleItems = new LinkedList<>();

    RiskListState(@NonNull RiskStateCallbacks callbacks)
    {
        this.callbacks = callbacks;
    }

    // Detail rows are shown only while their category id is in the expanded set
    private void rebuildVisible()
    {
        visibleItems.clear();

        for (RiskListEntry entry : allItems)
        {
            final boolean isDetail = entry.getType() == RiskListEntry.RISK_DETAIL;

            if (!isDetail || expandedIds.contains(((RiskDetailItem) entry).getCategory()))
            {
                visibleItems.add(entry);
            }
        }
    }

    public int getCount()
    {
        return visibleItems.size();
    }

    @Nullable
    public RiskListEntry getItem(int position)
    {
        return visibleItems.get(position);
    }

    void toggleCategory(RiskCategoryItem category)
    {
        // Taken before the rebuild; headers are always visible, so the index stays the same
        // afterwards. Example: with visible [H0, H1, T], toggling H1 with 1 detail inserts at
        // position 2, giving [H0, H1, D1, T].
        final int pos = visibleItems.indexOf(category);
        // Boxed so that expandedIds.remove removes this value rather than the element at that
        // index.
        final Integer categoryId = category.getCategory();

        if (expandedIds.contains(categoryId))
        {
            expandedIds.remove(categoryId);
            rebuildVisible();
            callbacks.notifyItemRangeRemoved(pos + 1, category.getDetailCount());
        }
        else
        {
            expandedIds.add(categoryId);
            rebuildVisible();
            callbacks.notifyItemRangeInserted(pos + 1, category.getDetailCount());
        }

        callbacks.notifyItemChanged(pos);
    }

    public void setItems(@NonNull List<RiskListEntry> entries)
    {
        this.allItems = entries;
        rebuildVisible();

        callbacks.notifyDataSetChanged();
    }
}
