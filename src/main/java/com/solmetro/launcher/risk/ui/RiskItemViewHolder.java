/*
 * Renders one detail row. The container is tinted with a status background color, and the icon and
 * text color follow the status. The message is looked up from the row's text key and status via
 * RiskResources.getMessageRes. The holder has no click handling, and the factory builds it for
 * detail rows and for any type it does not recognize.
 */
package com.solmetro.launcher.risk.ui;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.solmetro.launcher.R;
import com.solmetro.launcher.bis.model.SecurityStatus;
import com.solmetro.launcher.risk.RiskResources;
import com.solmetro.launcher.risk.ui.RiskAdapter.RiskViewHolder;

public class RiskItemViewHolder extends RiskViewHolder
{
    private final View container;
    private final ImageView icon;
    private final TextView messageText;

    private RiskItemViewHolder(@NonNull View itemView)
    {
        super(itemView);

        container = itemView.findViewById(R.id.itemContainer);
        icon = itemView.findViewById(R.id.iconIV);
        messageText = itemView.findViewById(R.id.messageTV);
    }

    /**
     * Background tints per status; LOW and any other status without its own case, such as NONE,
     * fall to the low background.
     */
    @ColorRes
    private static int getBackgroundRes(@NonNull SecurityStatus status)
    {
        switch (status)
        {
            case CRITICAL:
                return R.color.launcher_bis_security_status_item_background_critical;
            case HIGH:
                return R.color.launcher_bis_security_status_item_background_high;
            case MEDIUM:
                return R.color.launcher_bis_security_status_item_background_medium;
            default:
                return R.color.launcher_bis_security_status_item_background_low;
        }
    }

    public static RiskItemViewHolder create(@NonNull ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.bis_risk_item, parent, false);
        return new RiskItemViewHolder(root);
    }

    @DrawableRes
    private static int getIconRes(@NonNull SecurityStatus status)
    {
        // LOW gets a detail-specific icon instead of the shared one; NONE still goes to
        // RiskResources and gets its default icon.
        if (status == SecurityStatus.LOW)
        {
            return R.drawable.ic_bis_item_low;
        }
        else
        {
            return RiskResources.getStatusIcon(status);
        }
    }

    @Override
    public void bind(@NonNull RiskListEntry entry)
    {
        final RiskDetailItem detail = (RiskDetailItem) entry;

        container.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), getBackgroundRes(detail.getLevel()))));

        icon.setBackgroundResource(getIconRes(detail.getLevel()));
        // The row's text is a key, not display text; for example, key "identity_ip_address" with
        // MEDIUM resolves to the shared non-low IP address string.
        messageText.setText(RiskResources.getMessageRes(detail.getText(), detail.getLevel()));
        messageText.setTextColor(ContextCompat.getColor(itemView.getContext(), RiskResources.getStatusColor(detail.getLevel())));
    }
}
