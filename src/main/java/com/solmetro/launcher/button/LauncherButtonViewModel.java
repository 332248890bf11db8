/*
 * Holds the launcher button's alpha and security status and pushes each change to one optional
 * ButtonViewListener. Both setters notify even when the value is unchanged, and setListener
 * replaces the listener rather than adding one.
 */
package com.solmetro.launcher.button;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.launcher.bis.model.SecurityStatus;

public class LauncherButtonViewModel {
    interface ButtonViewListener {
        void onAlphaChanged(float alpha);

        void onStatusChanged(@NonNull SecurityStatus status);

    }

    @Nullable
    private ButtonViewListener listener;
    /**
     * Starts at 0.5f, which ChangeButtonAlphaAction reads as the DEFAULT level.
     */
    private float alpha = 0.5f;
    @NonNull
    private SecurityStatus status = SecurityStatus.NONE;

    @NonNull
    public SecurityStatus getStatus() {
        return status;
    }

    public void setStatus(SecurityStatus status) {
        this.status = status ;
        if (listener != null) {
            listener.onStatusChanged(status);
        }
    }

    public void setListener(@Nullable final ButtonViewListener listener) {
        this.listener = listener;
    }

    @Keep
    public float getButtonAlpha() {
        return alpha;
    }

    @Keep
    public void setButtonAlpha(final float alpha) {
        this.alpha = alpha;
        if (listener != null) {
            listener.onAlphaChanged(alpha);
        }
    }
}
