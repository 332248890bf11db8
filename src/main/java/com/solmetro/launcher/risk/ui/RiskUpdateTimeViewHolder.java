/*
 * Shows how long ago the report date was, relative to the clock at bind time.
 */
package com.solmetro.launcher.risk.ui;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solmetro.launcher.R;
import com.solmetro.launcher.risk.ui.RiskAdapter.RiskViewHolder;

class RiskUpdateTimeViewHolder extends RiskViewHolder
{
    private final TextView timeText;

    public RiskUpdateTimeViewHolder(@NonNull View itemView)
    {
        super(itemView);

        timeText = itemView.findViewById(R.id.updateTimeTV);
    }

    @NonNull
    public static RiskUpdateTimeViewHolder create(@NonNull ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.bis_update_time_item, parent, false);
        return new RiskUpdateTimeViewHolder(root);
    }

    @Override
    public void bind(RiskListEntry entry)
    {
        final RiskUpdateTimeItem item = (RiskUpdateTimeItem) entry;

        // Zero minimum resolution and zero flags let DateUtils pick the unit. The text is fixed at
        // bind, so it changes only when the row is rebound, for example after setItems.
        timeText.setText(DateUtils.getRelativeTimeSpanString(item.getDate().getTime(), System.currentTimeMillis(), 0, 0).toString());
    }
}
