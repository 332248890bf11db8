/*
 * Supplies relative layout containers through DragAwareLayouts, so they gain the drag fallback on
 * API 23 and above, along with RelativeLayout.LayoutParams of the requested size.
 */
package com.solmetro.launcher.layout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class RelativeLayoutFactory implements LayoutFactory {
    @Override
    public ViewGroup createContainer(Context context) {
        return DragAwareLayouts.create(context);
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }
}
