/*
 * Base for header and detail rows, holding the category id that ties details to their header and
 * the status that picks colors and icons.
 */
package com.solmetro.launcher.risk.ui;

import androidx.annotation.NonNull;

import com.solmetro.launcher.bis.model.SecurityStatus;

public abstract class RiskItem implements RiskListEntry
{
    @NonNull
    private SecurityStatus level;
    private final int category;

    public RiskItem(int category, @NonNull SecurityStatus level)
    {
        this.category = category;
        this.level = level;
    }

    @NonNull
    public SecurityStatus getLevel()
    {
        return level;
    }

    public int getCategory()
    {
        return category;
    }
}
