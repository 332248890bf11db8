package com.dravenex.secureline.ui.view.dravenex.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.Logger;

/**
 * LinearLayoutManager that survives RecyclerView's "Inconsistency detected" IndexOutOfBounds when
 * the adapter's data changes under a running layout; the next layout pass redraws the list.
 */
public class LinearLayoutManagerSafe extends LinearLayoutManager {

    private static final String TAG = LinearLayoutManagerSafe.class.getSimpleName();

    public LinearLayoutManagerSafe(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.warn(TAG, "RecyclerView inconsistency: " + e.getMessage());
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
