/*
 * Renders a security badge as two stacked images, a badge and an oval behind it. Their drawables
 * follow a SecurityStatus, and their scale and alpha follow a BisSecurityBadgeViewModel. setModel
 * detaches the previous model, registers this view as the model's listener and pulls the full
 * state once; after that the model pushes scale, alpha and status changes through the
 * BadgeListener callbacks. Whether the badge counts as visible depends only on its scale, so scale
 * changes and every layout pass notify an optional BadgeVisibilityListener. Both child images are
 * looked up in onFinishInflate, so the layout must hold bisBadgeIV and bisOvalIV before any model
 * callback arrives.
 */
package com.solmetro.launcher.bis.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.launcher.R;
import com.solmetro.launcher.bis.model.BisSecurityBadgeViewModel;
import com.solmetro.launcher.bis.model.SecurityStatus;
import com.solmetro.launcher.util.Logger;

public class BisSecurityBadgeView extends FrameLayout implements BisSecurityBadgeViewModel.BadgeListener {
    /**
     * Single optional observer; setOnBadgeVisibilityListener replaces it, and passing null turns
     * notifications off.
     */
    private BadgeVisibilityListener visibilityListener;
    private ImageView badgeImage;
    private ImageView ovalImage;
    /**
     * Null until setModel is first called; while it is null, updateBadges does nothing.
     */
    @Nullable
    private BisSecurityBadgeViewModel viewModel;

    /**
     * Called on every badge scale change and on each layout pass without saying whether the badge
     * is now shown; isBadgeVisible gives the current answer.
     */
    public interface BadgeVisibilityListener {

        void onVisibilityChanged();
    }

    public BisSecurityBadgeView(@NonNull Context context) {
        super(context);
    }

    public BisSecurityBadgeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BisSecurityBadgeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BisSecurityBadgeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Resolves the badge image for a status and returns null for a status with no mapped icon, so
     * setImageDrawable clears the image.
     */
    @Nullable
    private static Drawable securityBadgeDrawable(@NonNull final Context context,
                                                 @NonNull final SecurityStatus status) {
        final int securityIconId = securityBadgeIconId(status);
        return securityIconId == 0 ? null : context.getDrawable(securityIconId);
    }

    /**
     * LOW, MEDIUM, HIGH, CRITICAL and UNKNOWN each get their own colored badge; any other value,
     * such as NONE, falls to the default 0, which securityBadgeDrawable turns into no image.
     */
    private static int securityBadgeIconId(@NonNull final SecurityStatus status) {
        Logger.log("BisSecurityBadgeView","LAUNCHER_LIB LBIS",  "getSecurityIconId , status:" + status);
        switch (status) {
            case LOW:
                return R.drawable.ic_bis_green_badge;
            case MEDIUM:
                return R.drawable.ic_bis_yellow_badge;
            case HIGH:
                return R.drawable.ic_bis_red_badge;
            case CRITICAL:
                return R.drawable.ic_bis_marron_badge;
            case UNKNOWN:
                return R.drawable.ic_bis_grey_badge;
            default:
                return 0;
        }
    }

    /**
     * Same lookup as securityBadgeDrawable, but for the oval behind the badge.
     */
    @Nullable
    private static Drawable securityOvalDrawable(@NonNull final Context context,
                                                 @NonNull final SecurityStatus status) {
        final int securityIconId = securityOvalIconId(status);
        return securityIconId == 0 ? null : context.getDrawable(securityIconId);
    }

    /**
     * Pulls the whole state from the model at once (both scales, both drawables and the oval
     * alpha), so a newly attached model shows immediately without waiting for change callbacks.
     */
    private void updateBadges() {
        if (viewModel == null) {
            return;
        }
        badgeImage.setScaleX(viewModel.getBadgeScaleX());
        badgeImage.setScaleY(viewModel.getBadgeScaleY());
        badgeImage.setImageDrawable(securityBadgeDrawable(getContext(), viewModel.getSecurityStatus()));
        ovalImage.setImageDrawable(securityOvalDrawable(getContext(), viewModel.getSecurityStatus()));
        ovalImage.setAlpha(viewModel.getOvalAlpha());
    }

    /**
     * Parallel to securityBadgeIconId: the same five statuses get oval drawables, and anything
     * else yields 0 and no oval.
     */
    private static int securityOvalIconId(@NonNull final SecurityStatus status) {
        Logger.log("BisSecurityBadgeView","LAUNCHER_LIB LBIS",  "getSecurityOvalIconId , status:" + status);
        switch (status) {
            case LOW:
                return R.drawable.bis_green_oval;
            case MEDIUM:
                return R.drawable.bis_yellow_oval;
            case HIGH:
                return R.drawable.bis_red_oval;
            case CRITICAL:
                return R.drawable.bis_marron_oval;
            case UNKNOWN:
                return R.drawable.bis_grey_oval;
            default:
                return 0;
        }
    }

    private void notifyVisibilityListener() {
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged();
        }
    }

    /**
     * Scale callbacks also notify the visibility listener because isBadgeVisible is derived from
     * scale; the alpha callback below does not, since alpha plays no part in it.
     */
    @Override
    public void onBadgeScaleXChanged(final float scaleX) {
        badgeImage.setScaleX(scaleX);
        notifyVisibilityListener();
    }

    @Override
    public void onBadgeScaleYChanged(final float scaleY) {
        badgeImage.setScaleY(scaleY);
        notifyVisibilityListener();
    }

    @Override
    public void onOvalAlphaChanged(final float alpha) {
        ovalImage.setAlpha(alpha);
    }

    /**
     * The badge counts as hidden if either axis is scaled to 0 or below; for example, scaleX 1
     * with scaleY 0 counts as not visible.
     */
    public boolean isBadgeVisible() {
        return badgeImage.getScaleX() > 0f && badgeImage.getScaleY() > 0f;
    }

    @Nullable
    public BisSecurityBadgeViewModel getModel() {
        return viewModel;
    }

    /**
     * Binds the two child images once inflation finishes; the callbacks and updateBadges
     * dereference them, so neither may run earlier.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        badgeImage = findViewById(R.id.bisBadgeIV);
        ovalImage = findViewById(R.id.bisOvalIV);
    }

    /**
     * Notifies again after every layout, so listeners recheck visibility after layout passes as
     * well.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        notifyVisibilityListener();
    }

    /**
     * Swaps only the drawables while scale and alpha stay as they are, so a badge at scale 0 stays
     * hidden after a status change until its scale changes.
     */
    @Override
    public void onSecurityStatusChanged(final SecurityStatus status) {
        badgeImage.setImageDrawable(securityBadgeDrawable(getContext(), status));
        ovalImage.setImageDrawable(securityOvalDrawable(getContext(), status));
    }

    /**
     * Clearing the old model's listener first stops that model from driving this view after the
     * switch; the new model then gets this view as its only listener, and the current state is
     * applied immediately.
     */
    public void setModel(@NonNull final BisSecurityBadgeViewModel model) {
        if (viewModel != null) {
            viewModel.setListener(null);
        }
        viewModel = model;
        model.setListener(this);
        updateBadges();
    }

    public void setOnBadgeVisibilityListener(BadgeVisibilityListener listener) {
        this.visibilityListener = listener;
    }
}
