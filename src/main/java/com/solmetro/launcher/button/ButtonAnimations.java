package com.solmetro.launcher.button;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.solmetro.launcher.bis.model.BisSecurityBadgeViewModel;

/** The launcher button's alpha and badge animations. */
public class ButtonAnimations {
    private static final long DURATION = 300;

    public static Animator animateButtonAlpha(final LauncherButtonViewModel model, float target, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(model.getButtonAlpha(), target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                model.setButtonAlpha((Float) animation.getAnimatedValue());
            }
        });
        return prepare(animator, listener);
    }

    public static Animator animateBadgeScale(final BisSecurityBadgeViewModel model, float target, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(model.getBadgeScaleX(), target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (Float) animation.getAnimatedValue();
                model.setBadgeScaleX(scale);
                model.setBadgeScaleY(scale);
            }
        });
        return prepare(animator, listener);
    }

    /** Fades the oval behind the badge in and out once. */
    public static Animator pulseBadge(final BisSecurityBadgeViewModel model, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f, 0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                model.setOvalAlpha((Float) animation.getAnimatedValue());
            }
        });
        return prepare(animator, listener);
    }

    private static Animator prepare(ValueAnimator animator, Animator.AnimatorListener listener) {
        animator.setDuration(DURATION);
        animator.addListener(listener);
        return animator;
    }
}
