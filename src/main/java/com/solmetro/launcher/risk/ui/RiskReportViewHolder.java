/*
 * Renders the report row and forwards taps on its container to the adapter's item listener, which
 * calls RiskListener.onReportClicked with the row's string.
 */
package com.solmetro.launcher.risk.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.solmetro.launcher.R;
import com.solmetro.launcher.risk.ui.RiskAdapter.RiskItemListener;
import com.solmetro.launcher.risk.ui.RiskAdapter.RiskViewHolder;

class RiskReportViewHolder extends RiskViewHolder
{
    private final FrameLayout reportContainer;
    @NonNull
    private final RiskItemListener listener;

    public RiskReportViewHolder(@NonNull View itemView, @NonNull RiskItemListener listener)
    {
        super(itemView);

        reportContainer = itemView.findViewById(R.id.viewReportContainer);
        this.listener = listener;
    }

    @NonNull
    public static RiskReportViewHolder create(@NonNull ViewGroup parent, @NonNull RiskItemListener listener)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without attaching to the parent, because RecyclerView attaches the view itself.
        View root = inflater.inflate(R.layout.bis_report_item, parent, false);
        return new RiskReportViewHolder(root, listener);
    }

    @Override
    public void bind(final RiskListEntry entry)
    {
        final RiskReportItem reportItem = (RiskReportItem) entry;

        reportContainer.setClickable(true);
        // Set on every bind so a recycled holder reports the row it now shows.
        reportContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onItemClick(entry);
            }
        });
    }
}
