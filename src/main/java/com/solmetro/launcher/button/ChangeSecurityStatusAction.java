/*
 * Button step that switches a BisSecurityBadgeViewModel to a new SecurityStatus. It shrinks a
 * visible badge to scale 0, applies the status, and grows the badge back to 1 only when
 * BisStatusManager.hasThreat is true for the new status. One end listener serves both animations,
 * and the fadingIn flag tells it which phase just ended.
 */
package com.solmetro.launcher.button;

import android.animation.Animator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.launcher.bis.model.BisSecurityBadgeViewModel;
import com.solmetro.launcher.bis.model.SecurityStatus;
import com.solmetro.launcher.bissecurity.BisStatusManager;
import com.solmetro.launcher.util.Logger;

public class ChangeSecurityStatusAction extends ButtonAction {

    @NonNull
    private BisSecurityBadgeViewModel badgeModel;
    @Nullable
    private Animator animator;
    @NonNull
    private SecurityStatus status;
    /**
     * False during the shrink and true once the status has been applied; endListener reads it to
     * choose between starting the grow and completing.
     */
    private boolean fadingIn;

    // After the old badge has shrunk, the new status is applied and shown.
    private final Animator.AnimatorListener endListener = new AnimationEndListener() {
        @Override
        public void onAnimationEnd(final Animator animation) {
            if (fadingIn) {
                finishAction();
            } else {
                retryFade();
            }
        }
    };

    public ChangeSecurityStatusAction(@NonNull BisSecurityBadgeViewModel badgeModel,
                                      @NonNull SecurityStatus status){
        this.badgeModel = badgeModel;
        this.status = status;
    }

    private void retryFade() {
        fadeInStatus();
    }

    private void finishAction() {
        notifyComplete();
    }

    /**
     * Example: with the badge showing HIGH at scale 1 and a new status for which hasThreat is
     * false, the shrink ends, the status is set, and the action completes with the badge left at
     * scale 0.
     */
    private void fadeInStatus() {
        badgeModel.setSecurityStatus(status);
        fadingIn = true;
        if (!BisStatusManager.hasThreat(status)) {
            notifyComplete();
        } else {
            animator = ButtonAnimations.animateBadgeScale(badgeModel, 1.0f, endListener);
            animator.start();
        }
    }

    @Override
    public void perform() {
        Logger.log("ChangeSecurityStatusAction","LAUNCHER_LIB LBIS",
                "ChangeSecurityStatusAction perform action, status:" + status);
        // An unchanged status leaves nothing to animate, and completing right away lets the
        // executor move on.
        if (badgeModel.getSecurityStatus().equals(status)) {
            notifyComplete();
            return;
        }

        // Only a badge visible on both axes is shrunk first; a badge already at scale 0 on either
        // axis goes straight to applying the status.
        if (badgeModel.getBadgeScaleX() != 0f && badgeModel.getBadgeScaleY() != 0f) {
            animator = ButtonAnimations.animateBadgeScale(badgeModel, 0f, endListener);
            animator.start();
        } else {
            fadeInStatus();
        }
    }
}
