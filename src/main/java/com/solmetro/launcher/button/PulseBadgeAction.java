/*
 * Button step that plays ButtonAnimations.pulseBadge on a badge model and completes only from the
 * animation's end callback, so the executor holds later actions until the pulse finishes.
 */
package com.solmetro.launcher.button;

import android.animation.Animator;

import androidx.annotation.NonNull;

import com.solmetro.launcher.bis.model.BisSecurityBadgeViewModel;
import com.solmetro.launcher.util.Logger;

public class PulseBadgeAction extends ButtonAction {
    @NonNull
    private BisSecurityBadgeViewModel badgeModel;

    public PulseBadgeAction(@NonNull BisSecurityBadgeViewModel badgeModel){
        this.badgeModel = badgeModel;
    }

    @Override
    public void perform() {
        Logger.log("PulseBadgeAction","LAUNCHER_LIB LBIS", "PulseBadgeAction perform action");
        ButtonAnimations.pulseBadge(badgeModel, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                notifyComplete();
            }
        })
                .start();
    }
}
