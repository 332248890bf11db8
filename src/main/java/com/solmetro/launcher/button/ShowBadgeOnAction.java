/*
 * Button step that moves a BisSecurityBadgeViewModel onto a BisSecurityBadgeView and reveals it by
 * growing the badge to scale 1. It completes at once when the view already shows this model, and
 * shrinks the badge to 0 first when it is fully grown on the X axis. The attached flag lets one
 * end listener tell the shrink, after which the model is attached, from the final grow, after
 * which the action completes.
 */
package com.solmetro.launcher.button;

import android.animation.Animator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.launcher.bis.model.BisSecurityBadgeViewModel;
import com.solmetro.launcher.bis.view.BisSecurityBadgeView;
import com.solmetro.launcher.util.Logger;

public class ShowBadgeOnAction extends ButtonAction {

    private final BisSecurityBadgeView badgeView;
    private final BisSecurityBadgeViewModel badgeModel;
    /**
     * Set only in setupAndShow, just before the grow animation starts.
     */
    private boolean attached;

    // Hides the badge first if needed, then attaches the model and grows it back.
    private final Animator.AnimatorListener endListener = new AnimationEndListener() {
        @Override
        public void onAnimationEnd(final Animator animation) {
            if (!attached) {
                setupAndShow();
                return;
            }
            notifyComplete();
        }
    };

    public ShowBadgeOnAction(@NonNull BisSecurityBadgeViewModel badgeModel,
                             @Nullable BisSecurityBadgeView badgeView) {
        this.badgeView = badgeView;
        this.badgeModel = badgeModel;
    }

    private void setupAndShow() {
        Logger.log("ShowBadgeOnAction","LAUNCHER_LIB LBIS",  "setupAndShowBadge");
        // Without a view there is nothing to attach, so the action completes with no animation.
        if (badgeView == null) {
            notifyComplete();
            return;
        }
        badgeView.setModel(badgeModel);
        attached = true;
        Logger.log("ShowBadgeOnAction","LAUNCHER_LIB LBIS", "setupAndShowBadge badge animation");
        ButtonAnimations.animateBadgeScale(badgeModel, 1.0f, endListener).start();
    }

    @Override
    public void perform() {
        Logger.log("ShowBadgeOnAction","LAUNCHER_LIB LBIS", "ShowBadgeOnAction perform action");
        if (badgeView != null && badgeModel.equals(badgeView.getModel())) {
            notifyComplete();
            return;
        }
        // Only scaleX is tested: a badge at scaleX 0.5, for example, skips the shrink and is
        // attached and grown directly.
        if (badgeModel.getBadgeScaleX() == 1f) {
            ButtonAnimations.animateBadgeScale(badgeModel, 0f, endListener).start();
            return;
        }

        setupAndShow();
    }
}
