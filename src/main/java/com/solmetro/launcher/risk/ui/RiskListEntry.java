/*
 * Row types, whose codes double as RecyclerView view types in RiskViewHolderFactory.
 */
package com.solmetro.launcher.risk.ui;

public interface RiskListEntry
{
    int RISK_HEADER = 0;
    int RISK_DETAIL = 1;
    int VIEW_REPORT = 2;
    int UPDATE_TIME = 3;

    int getType();
}
