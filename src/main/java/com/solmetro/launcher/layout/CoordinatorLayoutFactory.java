/*
 * Supplies CoordinatorLayout containers together with CoordinatorLayout.LayoutParams of the
 * requested width and height, so params from createLayoutParams suit containers from
 * createContainer.
 */
package com.solmetro.launcher.layout;

import android.content.Context;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class CoordinatorLayoutFactory implements LayoutFactory {
    @Override
    public ViewGroup createContainer(Context context) {
        return new CoordinatorLayout(context);
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams(int width, int height) {
        return new CoordinatorLayout.LayoutParams(width, height);
    }
}
