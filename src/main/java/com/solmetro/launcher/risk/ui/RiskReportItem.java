/*
 * Row that opens the report; its string, the report note from RiskItemList, is passed to
 * RiskListener.onReportClicked on click.
 */
package com.solmetro.launcher.risk.ui;

import androidx.annotation.NonNull;

public class RiskReportItem implements RiskListEntry
{
    private final String reportId;

    public RiskReportItem(@NonNull String reportId)
    {
        this.reportId = reportId;
    }

    @NonNull
    public String getReportId()
    {
        return reportId;
    }

    @Override
    public int getType()
    {
        return VIEW_REPORT;
    }
}
