/*
 * Button step that animates the launcher button's alpha in a LauncherButtonViewModel to one of two
 * levels. It completes when the animation ends, or at once when the button is already at the
 * target level.
 */
package com.solmetro.launcher.button;

import android.animation.Animator;

import androidx.annotation.NonNull;

import com.solmetro.launcher.util.Logger;

public class ChangeButtonAlphaAction extends ButtonAction {
    public enum AlphaLevel
    {
        DEFAULT,
        OPAQUE;

        /**
         * Only an exact 1f counts as OPAQUE; any other alpha, such as 0.5f or 0.8f, reads as
         * DEFAULT.
         */
        static AlphaLevel fromAlpha(float alpha) {
            if (alpha == 1f) {
                return OPAQUE;
            } else {
                return DEFAULT;
            }
        }

          /**
           * DEFAULT maps to 0.5f, the same value LauncherButtonViewModel starts with.
           */
          float alphaValue() {
            switch (this) {
                case OPAQUE: return 1f;
                case DEFAULT:
                default: return 0.5f;
            }
        }
    }

    @NonNull
    private LauncherButtonViewModel viewModel;

    @NonNull
    private AlphaLevel targetAlpha;

   @NonNull
    private Animator.AnimatorListener endListener = new AnimationEndListener() {
        @Override
        public void onAnimationEnd(final Animator animation) {
        notifyComplete();
        }
    };

    public ChangeButtonAlphaAction(@NonNull LauncherButtonViewModel viewModel, @NonNull AlphaLevel alpha) {
        this.viewModel = viewModel;
        this.targetAlpha = alpha;
    }

    @Override
    public void perform() {
        Logger.log("ChangeButtonAlphaAction","LAUNCHER_LIB LBIS",
                "ChangeButtonAlphaAction perform action, value:" + targetAlpha);
        // Compares levels, not raw values: with alpha 0.8f and target DEFAULT, fromAlpha gives
        // DEFAULT, so the action completes without animating and alpha stays at 0.8f.
        if(AlphaLevel.fromAlpha(viewModel.getButtonAlpha()).equals(targetAlpha)) {
            notifyComplete();
        } else {
            ButtonAnimations.animateButtonAlpha(viewModel, targetAlpha.alphaValue(), endListener)
                    .start();
        }
}

    public AlphaLevel getTargetAlpha() {
        return targetAlpha;
    }
}
