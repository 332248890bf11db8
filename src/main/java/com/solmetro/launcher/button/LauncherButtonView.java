/*
 * Launcher button container that combines an ImageButton with a BisSecurityBadgeView and is driven
 * by a LauncherButtonViewModel. setModel registers the view as the model's listener and applies
 * the current alpha and status; later changes to either arrive through that listener. The button's
 * accessibility description is rebuilt whenever the status changes or the badge reports a possible
 * visibility change, and it names the status only while the badge is actually visible. Click and
 * touch listeners are forwarded to the inner button. All of this needs onFinishInflate to have
 * found the child views first.
 */
package com.solmetro.launcher.button;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.launcher.R;
import com.solmetro.launcher.bis.model.SecurityStatus;
import com.solmetro.launcher.bis.view.BisSecurityBadgeView;

public class LauncherButtonView extends FrameLayout implements LauncherButtonViewModel.ButtonViewListener {

    private ImageButton button;
    private BisSecurityBadgeView badgeView;
    private LauncherButtonViewModel viewModel;

    public LauncherButtonView(@NonNull Context context) {
        super(context);
    }

    public LauncherButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LauncherButtonView(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LauncherButtonView(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Nullable
    public static LauncherButtonView findIn(Activity activity) {
        // Returns null when the activity's layout has no launchpadButtonContainer.
        return activity.findViewById(R.id.launchpadButtonContainer);
    }

    public static LauncherButtonView inflate(Context context, ViewGroup parent) {
        // attachToRoot is false, so the caller must add the returned view to parent itself; parent
        // only supplies layout parameters.
        return  (LauncherButtonView) LayoutInflater.from(context)
                .inflate(R.layout.launchpad_button, parent, false);
    }

    /**
     * Does nothing until a model has been set.
     */
    private void updateFromModel() {
        if(viewModel == null ){
            return;
        }
        setAlpha(viewModel.getButtonAlpha());
        setupContentDescription(viewModel.getStatus());
    }

    private void setupContentDescription(@NonNull final SecurityStatus status) {
        // Uses the plain description when the status is NONE or the badge is scaled to 0, so a
        // hidden badge is never announced; otherwise the status label is formatted into the longer
        // string.
        if (status == SecurityStatus.NONE || !badgeView.isBadgeVisible()) {
            button.setContentDescription(getContext()
                    .getString(R.string.accessibility_launchpad_button));
        } else {
            button.setContentDescription(getContext().getString(
                    R.string.accessibility_launchpad_button_with_security_status, status.getLabel()));
        }
    }

    @Override
    public void onAlphaChanged(final float value) {
        setAlpha(value);
    }

    public BisSecurityBadgeView getBisBadge() {
        return badgeView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        badgeView = findViewById(R.id.bisBadgeContainer);
        button = findViewById(R.id.launchpadButton);
        // The badge notifies on scale changes and on layout, so the description is refreshed while
        // the badge grows or shrinks, not only when the status changes.
        badgeView.setOnBadgeVisibilityListener(new BisSecurityBadgeView.BadgeVisibilityListener() {
            @Override
            public void onVisibilityChanged() {
                if (viewModel != null) {
                    setupContentDescription(viewModel.getStatus());
                }
            }
        });
    }

    @Override
    public void onStatusChanged(@NonNull final SecurityStatus status) {
        setupContentDescription(status);
    }

    public void setButtonImageDrawable(final Drawable drawable) {
        button.setImageDrawable(drawable);
    }

    public void setButtonImageDrawable(final StateListDrawable drawable) {
        button.setImageDrawable(drawable);
    }

    public void setButtonImageResource(final int drawableId) {
        button.setImageResource(drawableId);
    }

    /**
     * The model keeps a single listener, so binding it here replaces whichever view was listening
     * before.
     */
    public void setModel(@NonNull final LauncherButtonViewModel model) {
        this.viewModel = model;
        model.setListener(this);
        updateFromModel();
    }

    /**
     * Overridden so click and touch handlers land on the inner button rather than the container; a
     * call made before inflation finishes meets a null button.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListener(final OnTouchListener onTouchListener) {
        button.setOnTouchListener(onTouchListener);
    }
}
