/*
 * Abstracts creating a container view group together with layout params that suit that container
 * type.
 */
package com.solmetro.launcher.layout;

import android.content.Context;
import android.view.ViewGroup;

public interface LayoutFactory {
    ViewGroup createContainer(Context context);

    ViewGroup.LayoutParams createLayoutParams(int width, int height);
}
