/*
 * Computes the launchpad grid's column count from the screen width minus the panels, margins and
 * padding around the grid. Content width depends on device type and orientation. Tablets use the
 * sections width in portrait and the navigation-bar width in landscape. Other devices use the
 * profile-panel width in portrait and the navigation-plus-action-bar width in landscape.
 * getColumnCount adds one spacing to that width, because n columns need only n - 1 gaps, then
 * divides by item width plus spacing. A partial column is rounded up only from 0.9. All widths are
 * pixels from dimension resources and the default display's metrics.
 */
package com.solmetro.launcher.launchpad.layout;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.solmetro.launcher.R;
import com.solmetro.launcher.util.DeviceUtils;

public class GridMetrics {

    /**
     * Truncates, then adds one when the fractional part reaches the threshold: with 0.9, 4.95
     * gives 5 and 4.85 gives 4. Negative input keeps a negative remainder and is never rounded up.
     */
    private static int roundWithThreshold(float value, float threshold) {
        int roundedValue = (int) value;
        float delta = value % 1;

        return delta >= threshold ? roundedValue + 1 : roundedValue;
    }

    public static int getColumnCount(Context context) {
        int sdcreenContentWidth = getContentWidth(context);
        int itemWidthWithSpacing = getItemWidthWithSpacing(context);

        final Resources resources = context.getResources();
        final int itemHorizontalSpacing = resources.getDimensionPixelSize(R.dimen.launchpad_apps_grid_item_horizontal_spacing);
        int viewWidth = sdcreenContentWidth + itemHorizontalSpacing;
        // Example: content 1000, spacing 20, item 180 gives 1020 / 200 = 5.1, so 5 columns;
        // content 1170 gives 1190 / 200 = 5.95, so 6. The max keeps at least one column when the
        // content is narrower than one item.
        float calculatedColumnCount = (float) viewWidth / itemWidthWithSpacing;
        // a partial column counts only from 0.9 of its width on
        return Math.max(roundWithThreshold(calculatedColumnCount, 0.9f), 1);
    }

    /**
     * Item width plus one horizontal spacing, the stride of one grid column.
     */
    public static int getItemWidthWithSpacing(Context context) {
        final Resources resources = context.getResources();

        return resources.getDimensionPixelSize(R.dimen.launchpad_apps_grid_item_width) +
                resources.getDimensionPixelSize(R.dimen.launchpad_apps_grid_item_horizontal_spacing);
    }

    /**
     * Tablets lay out with the navigation arrangement, other devices with the profile arrangement.
     */
    private static int getContentWidth(Context context) {
        if (DeviceUtils.isTablet(context)) {
            return getWidthNavMode(context);
        } else {
            return getWidthProfileMode(context);
        }
    }

    private static int getWidthNavMode(Context context) {
        if (DeviceUtils.isLandscape(context)) {
            return getWidthNavigation(context);
        } else {
            return getWidthSections(context);
        }
    }

    private static int getWidthProfileMode(Context context) {
        if (DeviceUtils.isLandscape(context)) {
            return getWidthNavigationActionBar(context);
        } else {
            return getWidthProfile(context);
        }
    }

    /**
     * Screen width minus layout padding and container margin on both sides.
     */
    private static int getWidthSections(Context context) {
        Resources resources = context.getResources();
        int leftMargin = resources.getDimensionPixelSize(R.dimen.launchpad_layout_padding_left) + resources.getDimensionPixelSize(R.dimen.launchpad_sections_container_margin);
        int rightMargin = resources.getDimensionPixelSize(R.dimen.launchpad_sections_container_margin) + resources.getDimensionPixelSize(R.dimen.launchpad_layout_padding_right);
        return getScreenWidth(context) - leftMargin - rightMargin;
    }

    /**
     * Like the sections width, but the left side also loses the profile panel and separator line
     * and the right side the action bar.
     */
    private static int getWidthProfile(Context context) {
        Resources resources = context.getResources();
        int leftMargin = resources.getDimensionPixelSize(R.dimen.launchpad_layout_padding_left) + resources.getDimensionPixelSize(R.dimen.launchpad_profile_layout_width)
                + resources.getDimensionPixelSize(R.dimen.launchpad_vertical_separator_line_width)
                + resources.getDimensionPixelSize(R.dimen.launchpad_sections_container_margin);
        int rightMargin = resources.getDimensionPixelSize(R.dimen.launchpad_sections_container_margin)
                + resources.getDimensionPixelSize(R.dimen.launchpad_action_bar_layout_width)
                + resources.getDimensionPixelSize(R.dimen.launchpad_layout_padding_right);
        return getScreenWidth(context) - leftMargin - rightMargin;
    }

    /**
     * The left side loses the navigation bar and separator line; the right side only margin and
     * padding.
     */
    private static int getWidthNavigation(Context context) {
        Resources resources = context.getResources();
        int leftMargin = resources.getDimensionPixelSize(R.dimen.launchpad_layout_padding_left) + resources.getDimensionPixelSize(R.dimen.launchpad_navigation_bar_layout_width)
                + resources.getDimensionPixelSize(R.dimen.launchpad_vertical_separator_line_width)
                + resources.getDimensionPixelSize(R.dimen.launchpad_sections_container_margin);
        int rightMargin = resources.getDimensionPixelSize(R.dimen.launchpad_sections_container_margin)
                + resources.getDimensionPixelSize(R.dimen.launchpad_layout_padding_right);
        return getScreenWidth(context) - leftMargin - rightMargin;
    }

    /**
     * Combines the navigation bar and separator on the left with the action bar on the right.
     */
    private static int getWidthNavigationActionBar(Context context) {
        Resources resources = context.getResources();
        int leftMargin = resources.getDimensionPixelSize(R.dimen.launchpad_layout_padding_left) + resources.getDimensionPixelSize(R.dimen.launchpad_navigation_bar_layout_width)
                + resources.getDimensionPixelSize(R.dimen.launchpad_vertical_separator_line_width)
                + resources.getDimensionPixelSize(R.dimen.launchpad_sections_container_margin);
        int rightMargin = resources.getDimensionPixelSize(R.dimen.launchpad_sections_container_margin)
                + resources.getDimensionPixelSize(R.dimen.launchpad_action_bar_layout_width)
                + resources.getDimensionPixelSize(R.dimen.launchpad_layout_padding_right);
        return getScreenWidth(context) - leftMargin - rightMargin;
    }

    /**
     * Metrics come from the window manager's default display and reflect its current rotation, so
     * widths follow the orientation.
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics;
    }

    private static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }
}
