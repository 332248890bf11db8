/*
 * Container view that finds its embedded BisSecurityBadgeView once inflation finishes and exposes
 * it through getBisBadge. The static findIn locates the container in an activity's view hierarchy
 * and returns null when the activity has no view with that id.
 */
package com.solmetro.launcher.bis.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.launcher.R;

public class BisShieldView extends FrameLayout {
    private BisSecurityBadgeView badgeView;

    public BisShieldView(@NonNull Context context) {
        super(context);
    }

    public BisShieldView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BisShieldView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BisShieldView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Nullable
    public static BisShieldView findIn(@NonNull Activity activity) {
        return activity.findViewById(R.id.shieldViewContainer);
    }

    @NonNull
    public BisSecurityBadgeView getBisBadge() {
        return badgeView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        badgeView = findViewById(R.id.bisBadgeContainer);
    }
}
