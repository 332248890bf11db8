/*
 * Feeds the risk rows to a RecyclerView. RiskListState decides which rows are visible and calls
 * back into this adapter's inherited notify methods, and RiskViewHolderFactory builds a holder for
 * each row type. Clicks from header and report holders come back through itemListener: a header
 * click toggles its category in the model, and a report click is forwarded to the RiskListener
 * given at construction.
 */
package com.solmetro.launcher.risk.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.launcher.risk.RiskItemList;
import com.solmetro.launcher.risk.RiskListener;

import java.util.Collections;

/**
 * The four RiskStateCallbacks methods are satisfied by the public notify methods
 * RecyclerView.Adapter already has, so no overrides are needed.
 */
public class RiskAdapter extends RecyclerView.Adapter implements RiskListState.RiskStateCallbacks
{
    public interface RiskItemListener
    {
        void onItemClick(RiskListEntry item);
    }

    public abstract static class RiskViewHolder extends RecyclerView.ViewHolder
    {
        public RiskViewHolder(@NonNull View itemView)
        {
            super(itemView);
        }

        public abstract void bind(RiskListEntry entry);
    }

    @NonNull
    private RiskListState model = new RiskListState(RiskAdapter.this);
    private final RiskListener listener;

    public RiskAdapter(@NonNull RiskListener listener)
    {
        this.listener = listener;
    }

    private final RiskItemListener itemListener = new RiskItemListener()
    {
        @Override
        public void onItemClick(RiskListEntry item)
        {
            // Only header and report rows act on clicks; any other type is ignored.
            if (item.getType() == RiskListEntry.RISK_HEADER)
            {
                final RiskCategoryItem category = (RiskCategoryItem) item;
                model.toggleCategory(category);
            }
            else if (item.getType() == RiskListEntry.VIEW_REPORT)
            {
                RiskReportItem report = (RiskReportItem) item;
                listener.onReportClicked(report.getReportId());
            }
        }
    };

    @NonNull
    public RiskViewHolder createHolder(@NonNull ViewGroup parent, int viewType)
    {
        return RiskViewHolderFactory.create(parent, viewType, itemListener);
    }

    @Override
    public int getItemCount()
    {
        return model.getCount();
    }

    @Override
    public int getItemViewType(int position)
    {
        return model.getItem(position).getType();
    }

    public void setItems(@Nullable RiskItemList list)
    {
        // A null list clears the screen by installing an empty one; expanded categories stay
        // remembered across calls.
        model.setItems(list != null ? list.getItems() : Collections.<RiskListEntry>emptyList());
    }

    public void bindHolder(@NonNull RiskViewHolder holder, int position)
    {
        holder.bind(model.getItem(position));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // The adapter is raw, so holders arrive as the base type; the cast holds because
        // createHolder only returns RiskViewHolder subclasses.
        bindHolder((RiskViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }
}
