/*
 * Receives the report row's string, which is the report note, when that row is clicked.
 */
package com.solmetro.launcher.risk;

import androidx.annotation.NonNull;

public interface RiskListener
{
    void onReportClicked(@NonNull String note);
}
