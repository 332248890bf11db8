/*
 * Shows the quick actions of a LaunchRepository as a list and launches one when its row is
 * clicked. The list starts from repository.getItems() at construction and is reloaded on attach.
 * While attached, each repository change replaces it with a copy. Every replacement runs inside
 * activity.runOnUiThread together with notifyDataSetChanged, so the list and the refresh change
 * together on the UI thread. Listening stops on detach.
 */
package com.solmetro.launcher.launchpad.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.gd.widget.GDTextView;
import com.solmetro.launcher.R;
import com.solmetro.launcher.controller.LaunchItem;
import com.solmetro.launcher.controller.ListenableSource;
import com.solmetro.launcher.data.LaunchRepository;
import com.solmetro.launcher.util.DeviceUtils;
import com.solmetro.launcher.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QuickActionAdapter extends RecyclerView.Adapter implements ListenableSource.Listener<LaunchItem> {
    private Activity activity;
    private LaunchRepository repository;
    /**
     * Only reassigned, on the UI thread through setActions, never edited in place.
     */
    private List<LaunchItem> actions;

    public QuickActionAdapter(Activity activity, LaunchRepository repository) {
        this.activity = activity;
        this.repository = repository;
        this.actions = repository.getItems();
    }

    private LaunchItem getActionAt(int position) {
        return actions.get(position);
    }

    private void setActions(Collection<LaunchItem> items) {
        // The copy is taken on the calling thread, so later changes to the passed collection do
        // not reach the adapter.
        final List<LaunchItem> copy = new ArrayList<>(items);

        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                actions = copy;
                Logger.log(QuickActionAdapter.class, "Personalization Service", "notifyDataSetChanged");
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onChanged(Collection<LaunchItem> items) {
        setActions(items);
    }

    static class QuickActionViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private GDTextView labelText;

        QuickActionViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.quickActionItemImage);
            labelText = itemView.findViewById(R.id.quickActionItemText);
        }
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each item's hashCode, so two items with equal hash codes get the same id.
        return getActionAt(position).hashCode();
    }

    @NonNull
    public QuickActionViewHolder createQuickActionViewHolder(
            @NonNull ViewGroup parent,
            int viewType) {

        View v = LayoutInflater.from(activity).inflate(R.layout.launchpad_quick_action_item, parent, false);
        final QuickActionViewHolder viewHolder = new QuickActionViewHolder(v);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than bind time, so it follows later
                // moves. NO_POSITION, for a holder being removed or not yet laid out, ignores the
                // click.
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                LaunchItem item = getActionAt(position);

                item.launch(activity);
            }
        });

        return viewHolder;
    }

    public void bindQuickAction(@NonNull QuickActionViewHolder holder, int position) {
        LaunchItem item = actions.get(position);

        holder.iconView.setImageDrawable(item.getIcon());

        // When labels are hidden the text is left as the layout set it.
        if (!DeviceUtils.shouldHideLabels(activity)) {
            holder.labelText.setText(item.getTitle());
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Listening starts before the reload so a change after it is still heard; both happen
        // again each time the adapter is attached.
        repository.addListener(this);

        setActions(repository.getItems());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindQuickAction((QuickActionViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType) {
        return createQuickActionViewHolder(parent, viewType);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        repository.removeListener(this);
    }
}
