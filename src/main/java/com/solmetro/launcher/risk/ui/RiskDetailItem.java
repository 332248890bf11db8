/*
 * Detail row for one report entry under a category header.
 */
package com.solmetro.launcher.risk.ui;

import androidx.annotation.NonNull;

import com.solmetro.launcher.bis.model.SecurityStatus;

public class RiskDetailItem extends RiskItem
{
    /**
     * Not shown as-is: RiskItemViewHolder uses it as a message key for
     * RiskResources.getMessageRes.
     */
    @NonNull
    private String text;

    public RiskDetailItem(int category, @NonNull String text, @NonNull SecurityStatus level)
    {
        super(category, level);
        this.text = text;
    }

    @NonNull
    public String getText()
    {
        return text;
    }

    @Override
    public int getType()
    {
        return RISK_DETAIL;
    }
}
