/*
 * Drives drag-to-reorder inside a launchpad grid through ItemTouchHelper. Long-press drag and
 * swipe are both disabled here, so drags must be started explicitly on the helper. Moves in all
 * four directions are allowed between holders of the same view type, and each is reported to the
 * adapter. When the interaction ends, clearView notifies the drop listener.
 */
package com.solmetro.launcher.launchpad.drag;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.launcher.launchpad.adapter.LaunchpadAppsAdapter;
import com.solmetro.launcher.launchpad.listener.DropListener;

public class ReorderCallback extends ItemTouchHelper.Callback {

    private final LaunchpadAppsAdapter adapter;
    private final DropListener dropListener;

    public ReorderCallback(LaunchpadAppsAdapter adapter, DropListener dropListener) {
        this.adapter = adapter;
        this.dropListener = dropListener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Refusing moves across view types keeps items from swapping with holders of another kind.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Positions are read at move time; returning true tells ItemTouchHelper the move has been
        // applied.
        adapter.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Swipe flags are zero, so only drag directions are enabled.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Removes the holder's item from the adapter when a swipe completes.
        adapter.onItemRemoved(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The superclass resets the view's drag state before listeners react to the drop.
        super.clearView(recyclerView, viewHolder);
        dropListener.onDropped();
    }
}
