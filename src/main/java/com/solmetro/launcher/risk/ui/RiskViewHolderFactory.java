/*
 * Chooses the holder class for a view type; only the header and report holders receive the click
 * listener, since only those rows react to taps.
 */
package com.solmetro.launcher.risk.ui;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.solmetro.launcher.risk.ui.RiskAdapter.RiskItemListener;
import com.solmetro.launcher.risk.ui.RiskAdapter.RiskViewHolder;

public class RiskViewHolderFactory
{
    public static RiskViewHolder create(@NonNull ViewGroup parent, int viewType, @NonNull RiskItemListener listener)
    {
        switch (viewType)
        {
            case RiskListEntry.RISK_HEADER:
                return RiskHeaderViewHolder.create(parent, listener);
            case RiskListEntry.VIEW_REPORT:
                return RiskReportViewHolder.create(parent, listener);
            case RiskListEntry.UPDATE_TIME:
                return RiskUpdateTimeViewHolder.create(parent);
            // RISK_DETAIL lands here, as does any type without its own case.
            default:
                return RiskItemViewHolder.create(parent);
        }
    }
}
