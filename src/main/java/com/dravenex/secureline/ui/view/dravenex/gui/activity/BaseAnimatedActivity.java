/*
 * Finishes the activity, then applies the given animations; overridePendingTransition runs after
 * finish so it sets the closing transition.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity;

import androidx.annotation.AnimRes;

public abstract class BaseAnimatedActivity extends ScreenActivity {

    protected void finishWithAnimation(@AnimRes int enterAnim, @AnimRes int exitAnim) {
        finish();
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * The caller decides whether the task is removed too.
     */
    protected void finishWithAnimationAndTask(@AnimRes int enterAnim, @AnimRes int exitAnim, boolean isAndroidLolliPopOrLater) {
        if (isAndroidLolliPopOrLater) {
            finishAndRemoveTask();
        } else {
            finish();
        }

        overridePendingTransition(enterAnim, exitAnim);
    }
}
