/*
 * Renders a category header row and turns taps on it into expand or collapse requests. bind colors
 * the category icon and the optional description with the status color, picks the arrow from the
 * item's expanded flag, and shows a status icon only above LOW. The click handler flips that flag
 * and then reports the row to the adapter's listener. The model update that follows ends in
 * notifyItemChanged, which rebinds the header with the new arrow.
 */
package com.solmetro.launcher.risk.ui;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.solmetro.launcher.R;
import com.solmetro.launcher.bis.model.SecurityStatus;
import com.solmetro.launcher.risk.RiskResources;
import com.solmetro.launcher.risk.ui.RiskAdapter.RiskItemListener;
import com.solmetro.launcher.risk.ui.RiskAdapter.RiskViewHolder;

public class RiskHeaderViewHolder extends RiskViewHolder
{
    private final TextView titleText;
    private final ImageView icon;
    private final TextView descText;
    private final ImageView arrowIcon;
    private final ImageView statusIcon;
    private final View headerContainer;
    private RiskItemListener listener;

    public RiskHeaderViewHolder(@NonNull View itemView, @NonNull RiskItemListener listener)
    {
        super(itemView);

        this.listener = listener;

        titleText = itemView.findViewById(R.id.titleTV);
        descText = itemView.findViewById(R.id.descTV);
        icon = itemView.findViewById(R.id.iconIV);
        headerContainer = itemView.findViewById(R.id.headerContainer);
        arrowIcon = itemView.findViewById(R.id.arrowIV);
        statusIcon = itemView.findViewById(R.id.securityStatusIV);
    }

    // Category 0 is geolocation, every other category is identity
    @StringRes
    private static int getTitleRes(int category)
    {
        if (category != 0)
        {
            return R.string.bis_security_risk_identity;
        }
        return R.string.bis_security_risk_geolocation;
    }

    @DrawableRes
    private static int getStatusIconRes(@NonNull SecurityStatus status)
    {
        // NONE and LOW return 0, which clears the background so no status icon shows.
        switch (status)
        {
            case NONE:
            case LOW:
                return 0;
            default:
                return RiskResources.getStatusIcon(status);
        }
    }

    @DrawableRes
    private int getArrowRes(boolean expanded)
    {
        // Expanded shows the down arrow, collapsed the up arrow.
        return expanded ? R.drawable.ic_bis_arrow_down : R.drawable.ic_bis_arrow_up;
    }

    public static RiskHeaderViewHolder create(@NonNull ViewGroup parent, @NonNull RiskItemListener listener)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.bis_risk_header, parent, false);
        return new RiskHeaderViewHolder(root, listener);
    }

    /**
     * Uses the same category split as the title: 0 gets the geolocation icon, anything else the
     * identity icon.
     */
    @DrawableRes
    private static int getIconRes(int category)
    {
        if (category != 0)
        {
            return R.drawable.bis_security_risk_identity;
        }
        return R.drawable.bis_security_risk_geolocation;
    }

    @Override
    public void bind(@NonNull RiskListEntry entry)
    {
        final RiskCategoryItem category = (RiskCategoryItem) entry;

        icon.setBackgroundResource(getIconRes(category.getCategory()));
        // The drawable is tinted by status, so a CRITICAL category, for example, gets the critical
        // color over its category icon.
        icon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), RiskResources.getStatusColor(category.getLevel()))));

        headerContainer.setClickable(true);

        arrowIcon.setBackgroundResource(getArrowRes(category.isExpanded()));

        // Both branches lead to a cleared background for NONE and LOW, since getStatusIconRes also
        // returns 0 for them.
        if (category.getLevel() == SecurityStatus.NONE || category.getLevel() == SecurityStatus.LOW)
        {
            statusIcon.setBackgroundResource(0);
        }
        else
        {
            statusIcon.setBackgroundResource(getStatusIconRes(category.getLevel()));
        }

        titleText.setText(getTitleRes(category.getCategory()));

        // Hiding the view when there is no description keeps a recycled holder from showing a
        // previous row's text.
        if (category.getDescription() != null)
        {
            descText.setText(category.getDescription());
            descText.setTextColor(ContextCompat.getColor(itemView.getContext(), RiskResources.getStatusColor(category.getLevel())));
            descText.setVisibility(View.VISIBLE);
        }
        else
        {
            descText.setVisibility(View.GONE);
        }

        // A new listener is set on every bind so it captures the row currently bound, not one from
        // before recycling.
        headerContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The flag is flipped before notifying so the rebind triggered by toggleCategory
                // draws the new arrow.
                category.setExpanded(!category.isExpanded());
                listener.onItemClick(entry);
            }
        });
    }
}
