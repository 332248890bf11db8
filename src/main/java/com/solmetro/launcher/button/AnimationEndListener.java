package com.solmetro.launcher.button;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** An animator listener that only cares about the end. */
public abstract class AnimationEndListener extends AnimatorListenerAdapter {
    @Override
    public abstract void onAnimationEnd(Animator animation);
}
