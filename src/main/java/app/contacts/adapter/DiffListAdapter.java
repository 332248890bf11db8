/*
 * Edits a backing ArrayList to match a new list and tells RecyclerView about each removal,
 * insertion and move, so the changes animate row by row. syncList runs three passes in a fixed
 * order: drop items not in the source, insert items missing from the target, then move items into
 * source order. Each pass relies on the ones before it. syncListReverse runs the same passes
 * without any notification. Item identity throughout is equals, through contains and indexOf.
 */
package app.contacts.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class DiffListAdapter<E, T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    protected void onItemInserted(int insertIndex, E insertedItem, ArrayList<E> targetList) {
        targetList.add(insertIndex, insertedItem);
        notifyItemInserted(insertIndex);
    }

    /**
     * Trace with target [a, b, c, d] and source [c, d, a]. Removal drops b, giving [a, c, d].
     * Insertion adds nothing. The move pass finds a at 0 for source index 2 and moves it, giving
     * [c, d, a] with one notifyItemMoved(0, 2).
     */
    protected void syncList(List<E> sourceList, ArrayList<E> targetList) {
        removeAbsentItems(sourceList, targetList);
        appendMissingItems(sourceList, targetList);
        moveItemsToOrder(sourceList, targetList);
    }

    /**
     * Nothing in these passes notifies RecyclerView, so the caller has to refresh the view
     * afterwards.
     */
    protected void syncListReverse(List<E> sourceList, ArrayList<E> targetList) {
        removeMissingItems(sourceList, targetList);
        insertMissingItems(sourceList, targetList);
        reorderItems(sourceList, targetList);
    }

    //scenario: visible = [a, c, d] newvisible = [a, b, c, d]
    private void insertMissingItems(List<E> sourceList, ArrayList<E> targetList) {
        int srcSize = sourceList.size();

        for (int i = 0; i < srcSize; i++) {
            E srcItem = sourceList.get(i);

            if (!targetList.contains(srcItem)) {
                targetList.add(i, srcItem);
            }
        }
    }

    //scenario: visible = [a, c, d] newvisible = [a, b, c, d]
    private void appendMissingItems(List<E> sourceList, ArrayList<E> targetList) {
        int srcSize = sourceList.size();

        for (int i = 0; i < srcSize; i++) {
            E srcItem = sourceList.get(i);

            // When the source has no duplicates, every earlier source item is already in the
            // target when index i is reached, so the insert at i stays in bounds. For example,
            // target [a, c, d] with source [a, b, c, d] inserts b at 1.
            if (!targetList.contains(srcItem)) {
                onItemInserted(i, srcItem, targetList);
            }
        }
    }

    //scenario: visible = [a, b, c, d] newvisible = [c, d, a]
    private void moveItemsToOrder(List<E> sourceList, ArrayList<E> targetList) {
        for (int i = sourceList.size() - 1; i >= 0; i--) {
            int newPos = targetList.indexOf(sourceList.get(i));

            if (newPos >= 0 && newPos != i) {
                moveItem(newPos, i, targetList);
            }
        }
    }

    private void removeAbsentItems(List<E> sourceList, ArrayList<E> targetList) {
        int targetSize = targetList.size();

        // Walks backwards so that removing index i never shifts the indexes still to be visited.
        for (int i = targetSize - 1; i >= 0; i--) {
            E targetItem = targetList.get(i);

            if (!sourceList.contains(targetItem)) {
                removeAt(i, targetList);
            }
        }
    }

    private void removeMissingItems(List<E> sourceList, ArrayList<E> targetList) {
        int targetSize = targetList.size();

        for (int i = targetSize - 1; i >= 0; i--) {
            E targetItem = targetList.get(i);

            if (!sourceList.contains(targetItem)) {
                targetList.remove(i);
            }
        }
    }

    //moves items into the source order without notifying
    private void reorderItems(List<E> sourceList, ArrayList<E> targetList) {
        for (int i = sourceList.size() - 1; i >= 0; i--) {
            int newPos = targetList.indexOf(sourceList.get(i));

            if (newPos >= 0 && newPos != i) {

                // The same move as moveItem, but without notifyItemMoved.
                targetList.add(i, targetList.remove(newPos));
            }
        }
    }

    //moves an item from old position to new position
    protected void moveItem(int oldPos, int newPos, ArrayList<E> targetList) {
        // Removes the item, then inserts it at newPos in the shortened list, which matches
        // RecyclerView's meaning of a move. For example, moveItem(0, 2) on [a, c, d] gives [c, d,
        // a].
        targetList.add(newPos, targetList.remove(oldPos));
        notifyItemMoved(oldPos, newPos);
    }

    //removes a matching item equals() implementation should represent a unique entity in the set
    protected E removeItem(E targetItem, ArrayList<E> targetList) {
        // The loop does not stop early, so the last match wins. The item has to be present: with
        // no match the index stays -1 and ArrayList.remove(-1) throws.
        int targetPos = -1;

        for (int i = 0; i < targetList.size(); i++) {
            E listItem = targetList.get(i);

            if (listItem.equals(targetItem)) {
                targetPos = i;
            }
        }

        E removedItem = targetList.remove(targetPos);

        notifyItemRemoved(targetPos);

        return removedItem;
    }

    //removes an item from the specified index
    protected E removeAt(int index, ArrayList<E> targetList) {
        E item = targetList.remove(index);
        notifyItemRemoved(index);
        return item;
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns no holder by default. ContactSelectAdapter and SharedContactsAdapter override
        // this and onBindViewHolder.
        return null;
    }

    @Override
    public void onBindViewHolder(T holder, int position) {

    }

    /**
     * Does nothing by default. ContactSelectAdapter overrides applyFilter, and
     * SharedContactsAdapter overrides both filter methods.
     */
    public void applyFilter(String filter) {
        //implemented by subclasses
    }

    public void applyFilterWithContext(Context context, String filter) {
        //implemented by subclasses
    }
}
