/*
 * Flattens a SecurityReport into the ordered rows of the risk screen, which RiskAdapter.setItems
 * passes to RiskListState. Example: ids [0, 1] where 0 has two entries and 1 has none, plus a
 * note, give [header 0 (count 2), detail, detail, update time, report].
 */
package com.solmetro.launcher.risk;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.launcher.bis.model.SecurityReport;
import com.solmetro.launcher.risk.ui.RiskCategoryItem;
import com.solmetro.launcher.risk.ui.RiskDetailItem;
import com.solmetro.launcher.risk.ui.RiskListEntry;
import com.solmetro.launcher.risk.ui.RiskReportItem;
import com.solmetro.launcher.risk.ui.RiskUpdateTimeItem;

import java.util.LinkedList;
import java.util.List;

public class RiskItemList
{
    @NonNull
    private List<RiskListEntry> items = new LinkedList<>();

    @Nullable
    public static RiskItemList fromReport(@Nullable SecurityReport report)
    {
        if (report == null)
        {
            return null;
        }

        RiskItemList list = new RiskItemList();

        for (int id : report.getOrderedIds())
        {
            // Empty categories get neither a header nor details, so every header's detail count is
            // at least 1.
            if (report.getItems(id).size() == 0)
            {
                continue;
            }

            list.addItem(new RiskCategoryItem(id, report.getTitle(id), report.getStatus(id), report.getItems(id).size()));

            for (SecurityReport.ReportEntry entry : report.getItems(id))
            {
                list.addItem(new RiskDetailItem(id, entry.getText(), entry.getStatus()));
            }
        }

        list.addItem(new RiskUpdateTimeItem(report.getDate()));

        if (!TextUtils.isEmpty(report.getNote()))
        {
            // The note string becomes the report row's id, which a click later hands to
            // RiskListener.onReportClicked.
            list.addItem(new RiskReportItem(report.getNote()));
        }

        return list;
    }

    private void addItem(@NonNull RiskListEntry entry)
    {
        items.add(entry);
    }

    /**
     * Returns the internal list itself, not a copy; RiskListState keeps this reference as its full
     * item list.
     */
    @NonNull
    public List<RiskListEntry> getItems()
    {
        return items;
    }
}
