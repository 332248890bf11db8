/*
 * Row holding the report date, which RiskUpdateTimeViewHolder shows as a relative time such as
 * minutes ago.
 */
package com.solmetro.launcher.risk.ui;

import androidx.annotation.NonNull;

import java.util.Date;

public class RiskUpdateTimeItem implements RiskListEntry
{
    private final Date date;

    public RiskUpdateTimeItem(@NonNull Date date)
    {
        this.date = date;
    }

    @NonNull
    public Date getDate()
    {
        return date;
    }

    @Override
    public int getType()
    {
        return UPDATE_TIME;
    }
}
