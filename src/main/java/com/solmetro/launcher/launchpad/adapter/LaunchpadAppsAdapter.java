/*
 * Shows launch items from a listenable repository as a grid, filtered and copied into its own
 * list, and turns touches into drags according to the current drag mode. On attach it starts
 * listening and loads the repository's items; every later change arrives through onChanged and
 * passes through updateItems, which tells the mode listener whether the result is empty and
 * refreshes the grid on the main looper. Callers that move or remove an item announce it through
 * onItemMoved or onItemRemoved. The registered data observer then applies the same change to the
 * backing list, so later binds read the new order. On detach both the repository listener and the
 * observer are removed.
 */
package com.solmetro.launcher.launchpad.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.launcher.R;
import com.solmetro.launcher.LauncherConfigStore;
import com.solmetro.launcher.controller.LaunchItem;
import com.solmetro.launcher.controller.Launchable;
import com.solmetro.launcher.controller.ListenableSource;
import com.solmetro.launcher.launchpad.DragMode;
import com.solmetro.launcher.launchpad.filter.Filter;
import com.solmetro.launcher.launchpad.listener.HolderListener;
import com.solmetro.launcher.launchpad.model.SectionedItem;
import com.solmetro.launcher.ui.view.AppsTitleTextView;
import com.solmetro.launcher.ui.view.DisabledAlphaDrawable;
import com.solmetro.launcher.util.CollectionUtils;
import com.solmetro.launcher.util.Logger;
import com.solmetro.launcher.webapps.model.WebAppsResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class LaunchpadAppsAdapter extends RecyclerView.Adapter implements ListenableSource.Listener<SectionedItem> {
    private ListenableSource<SectionedItem> repository;
    private View.OnDragListener dragListener;
    private Context context;
    private HolderListener reorderListener;
    private List<SectionedItem> items;
    private ModeListener modeListener;
    private ClickListener clickListener;
    /**
     * Read by every holder's touch listener at touch time and by bindAppItem at bind time.
     */
    private DragMode dragMode = DragMode.NORMAL;
    /**
     * Used only by holders created after setItemWidth; until then items fill the parent's width.
     */
    private int itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * Null means no filtering; a new filter takes effect only at the next updateItems.
     */
    private Filter filter;
    /**
     * Registered only while attached, so the notices sent by onItemMoved and onItemRemoved also
     * rearrange the backing list before any rebind reads it.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            CollectionUtils.rotateRange(getItems(), fromPosition, toPosition);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // Removes exactly one element at positionStart, matching the single position announced
            // by onItemRemoved.
            getItems().remove(positionStart);
        }
    };

    public LaunchpadAppsAdapter(Context context, ListenableSource<SectionedItem> repository, View.OnDragListener dragListener) {
        this.context = context;
        this.repository = repository;
        this.dragListener = dragListener;
    }

    /**
     * Hands the whole collection to the filter, or returns it unchanged when none is set.
     */
    private Collection<SectionedItem> applyFilter(Collection<SectionedItem> items) {
        if (filter == null) {
            return items;
        }
        return filter.filter(items);
    }

    /**
     * Replaces the list rather than editing it, so the observer's in-place moves and removals
     * never touch the caller's collection. The mode listener hears at once, on the calling thread,
     * whether the filtered result is empty. On the UI thread the list is swapped at once; from
     * another thread the swap waits for the view refresh, which always runs later, as a call may
     * come while the grid lays out.
     */
    private void updateItems(Collection<SectionedItem> source) {
        Collection<SectionedItem> filtered = applyFilter(source);
        final List<SectionedItem> newItems = new ArrayList<>(filtered);
        final boolean onUiThread = Looper.myLooper() == Looper.getMainLooper();
        if (onUiThread) {
            items = newItems;
        }

        if (modeListener != null) {
            // The flag describes the filtered list, not the source; e.g. ten items that the filter
            // reduces to none report empty as true.
            modeListener.onModeChanged(dragMode, newItems.isEmpty());
        }

        // Ensure we've updated adapter from UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A UI-thread call already swapped the list before posting, so only the off-thread
                // case swaps it here.
                if (!onUiThread) {
                    items = newItems;
                }
                Logger.log(LaunchpadAppsAdapter.class, "Personalization Service", "notifyDataSetChanged");
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onChanged(Collection<SectionedItem> items) {
        Logger.log(
                LaunchpadAppsAdapter.class,
                "Personalization Service",
                "Launch action repository has changed. Update Adapter data.");
        updateItems(items);
    }

    /**
     * Holds the four views looked up in launchpad_apps_item; the adapter attaches the touch, drag
     * and click listeners to them.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        AppsTitleTextView nameView;
        ImageView iconView;
        View itemLayout;
        View badgeView;

        AppViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.appName);
            iconView = itemView.findViewById(R.id.appImage);
            itemLayout = itemView.findViewById(R.id.app_item_layout);
            badgeView = itemView.findViewById(R.id.appBadgeView);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @NonNull
    public AppViewHolder createAppViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.launchpad_apps_item, parent, false);

        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // Replaces the params only when the width differs, keeping the inflated height; e.g. after
        // setItemWidth(240) a new holder gets width 240 and its original height.
        if (lp.width != itemWidth) {
            v.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, lp.height));
        }

        AppViewHolder viewHolder = new AppViewHolder(v);

        // One listener, shared by icon and name, acts only on ACTION_DOWN and chooses its action
        // by the mode at that moment; NORMAL does nothing.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    switch (dragMode) {
                        case MOVE_OUTSIDE:
                            View dragView = viewHolder.itemLayout;
                            // The clip carries no data; drop targets receive the dragged item
                            // layout as the drag's local state instead.
                            ClipData data = ClipData.newPlainText("", "");
                            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(dragView);

                            // startDragAndDrop exists from API 24; older devices use startDrag
                            // with the same arguments.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                dragView.startDragAndDrop(data, shadowBuilder, dragView, 0);
                            } else {
                                dragView.startDrag(data, shadowBuilder, dragView, 0);
                            }
                            break;
                        case REORDERING:
                            // The reorder listener receives this holder and decides what to do
                            // with it; with no listener set the touch does nothing.
                            if (reorderListener != null) {
                                reorderListener.onHolderChanged(viewHolder);
                            }
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the views' own touch and
                    // click handling still runs.
                    return false;
                }
                return false;
            }
        };

        viewHolder.iconView.setOnTouchListener(touchListener);
        viewHolder.nameView.setOnTouchListener(touchListener);

        return viewHolder;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        Logger.log(
                LaunchpadAppsAdapter.class,
                "Personalization Service",
                "Add repository listener.");

        // Listening starts before the fetch so a change published after it still reaches
        // updateItems. On the UI thread this initial load sets items, which getItemCount and binds
        // read.
        repository.addListener(this);

        updateItems(repository.fetchItems());
        // Added after the initial load and removed on detach, so it lives exactly as long as the
        // repository listener.
        registerAdapterDataObserver(dataObserver);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        Logger.log(
                LaunchpadAppsAdapter.class,
                "Personalization Service",
                "Remove repository listener.");

        repository.removeListener(this);
        unregisterAdapterDataObserver(dataObserver);
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @NonNull
    public List<SectionedItem> getItems() {
        return items;
    }

    public void setItemWidth(int width) {
        itemWidth = width;
    }

    /**
     * The observer registered on attach rotates the backing list to match this move.
     */
    public void onItemMoved(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The observer registered on attach removes the element at this position from the backing
     * list.
     */
    public void onItemRemoved(int position) {
        notifyItemRemoved(position);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindAppItem(@NonNull final AppViewHolder holder, int position) {
        // The holder shows the app carried by the SectionedItem at this position.
        final LaunchItem item = getItems().get(position).getApp();

        Drawable icon = item.getIcon();

        // Items without an icon get the web app placeholder.
        if (icon == null) {
            icon = ContextCompat.getDrawable(context, R.drawable.launcher_webapp_placeholder);
        }

        // A mutated copy from the constant state lets this view's alpha differ from other views
        // sharing the drawable. The last argument is true in both drag modes. An icon without a
        // constant state throws NullPointerException here.
        holder.iconView.setImageDrawable(new DisabledAlphaDrawable(
                Objects.requireNonNull(icon.getConstantState()).newDrawable().mutate(),
                context.getResources().getInteger(R.integer.nav_bar_icon_disable_alpha),
                context.getResources().getInteger(R.integer.nav_bar_icon_enabled_alpha),
                dragMode != DragMode.NORMAL
        ));

        holder.nameView.setText(item.getTitle());

        boolean isWebApp = "bbappStore".equals(item.getType());
        WebAppsResponse.AppStoreType appStoreType = WebAppsResponse.AppStoreType.fromOrdinal(LauncherConfigStore.getAppStoreType());
        // E.g. a bbappStore item with 3 unseen web apps and store type UEM shows the badge; the
        // same item with 0 unseen, or with any other store type, hides it.
        boolean showWebAppBadge = isWebApp && LauncherConfigStore.getWebAppsUnseenCount() > 0
                && (appStoreType == WebAppsResponse.AppStoreType.ACCESS || appStoreType == WebAppsResponse.AppStoreType.UEM);

        holder.badgeView.setVisibility(showWebAppBadge ? View.VISIBLE : View.GONE);

        holder.itemLayout.setContentDescription(item.getTitle());
        // Tag and id both hold the bound position, so the shared drag listener can tell which slot
        // a drag event reached.
        holder.itemLayout.setTag(position);
        holder.itemLayout.setId(position);
        holder.itemLayout.setOnDragListener(dragListener);

        // The item is captured at bind time; a click with no click listener set does nothing.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(item);
                }
            }
        });
    }

    public void setModeListener(ModeListener listener) {
        modeListener = listener;
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    /**
     * Only stores the mode: touches see it at once, while icon alpha changes at the next bind.
     */
    public void setDragMode(DragMode mode) {
        this.dragMode = mode;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only one view type exists, so every holder is an AppViewHolder.
        bindAppItem((AppViewHolder) holder, position);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType) {
        return createAppViewHolder(parent, viewType);
    }

    public void setReorderListener(HolderListener listener) {
        reorderListener = listener;
    }

    /**
     * Goes through the same filter, copy and refresh path as repository updates.
     */
    public void setItems(List<SectionedItem> items) {
        updateItems(items);
    }

    /**
     * Called on each updateItems with the current mode and whether the filtered list is empty.
     */
    public interface ModeListener {
        void onModeChanged(DragMode mode, boolean empty);
    }

    public interface ClickListener {
        void onItemClick(Launchable item);
    }
}
