/*
 * Header row for one category, carrying the optional description shown under the title and the
 * number of detail rows that follow it.
 */
package com.solmetro.launcher.risk.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.launcher.bis.model.SecurityStatus;

public class RiskCategoryItem extends RiskItem
{
    @Nullable
    private String description;
    /**
     * Drives only the header's arrow icon and is flipped by the header click; which details show
     * is decided separately by RiskListState.
     */
    private boolean expanded = true;
    /**
     * RiskListState uses this as the size of the inserted or removed range when the category
     * toggles, so it must equal the number of detail rows built for it.
     */
    private int detailCount;

    public RiskCategoryItem(int category, @Nullable String description, @NonNull SecurityStatus level, int detailCount)
    {
        super(category, level);
        this.description = description;
        this.detailCount = detailCount;
    }

    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }

    @Nullable
    public String getDescription()
    {
        return description;
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    @Override
    public int getType()
    {
        return RISK_HEADER;
    }

    public int getDetailCount()
    {
        return detailCount;
    }
}
