/*
 * Holds the security badge's state in one shared instance: a status, two scale factors and an oval
 * alpha. Every change is pushed to a single optional listener. Each setter stores the value before
 * notifying, so a listener that reads the getters sees the new value.
 */
package com.solmetro.launcher.bis.model;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.launcher.util.Logger;

public class BisSecurityBadgeViewModel {

    public static final BisSecurityBadgeViewModel instance = new BisSecurityBadgeViewModel();

    static {
        // This runs at class load, before any listener can be set, so the badge starts at zero
        // scale without any callbacks.
        instance.setBadgeScaleX(0);
        instance.setBadgeScaleY(0);
    }

    @NonNull
    private SecurityStatus securityStatus = SecurityStatus.NONE;
    /**
     * Only one listener is held: setting another replaces it, and setting null stops
     * notifications.
     */
    @Nullable
    private BadgeListener listener;

    private float badgeScaleX;

    private float badgeScaleY;

    /**
     * Starts at 0, since the static block does not set it.
     */
    private float ovalAlpha;

    public SecurityStatus getSecurityStatus() {
        return securityStatus;
    }

    public void setListener(@Nullable BadgeListener listener) {
        this.listener = listener;
    }

    public void setSecurityStatus(SecurityStatus securityStatus) {
        Logger.debug("BisSecurityBadgeViewModel", "LAUNCHER_LIB LBIS", "setSecurityStatus status:" +securityStatus);
        this.securityStatus = securityStatus;
        if (listener != null) {
            listener.onSecurityStatusChanged(securityStatus);
        }
    }

    @Keep
    public float getBadgeScaleX() {
        return badgeScaleX;
    }

    @Keep
    public float getBadgeScaleY() {
        return badgeScaleY;
    }

    @Keep
    public float getOvalAlpha() {
        return ovalAlpha;
    }

    @Keep
    public void setBadgeScaleX(float badgeScaleX) {
        this.badgeScaleX = badgeScaleX;
        if (listener != null) {
            listener.onBadgeScaleXChanged(badgeScaleX);
        }
    }

    @Keep
    public void setBadgeScaleY(float badgeScaleY) {
        this.badgeScaleY = badgeScaleY;
        if (listener != null) {
            listener.onBadgeScaleYChanged(badgeScaleY);
        }
    }

    @Keep
    public void setOvalAlpha(float ovalAlpha) {
        this.ovalAlpha = ovalAlpha;
        if (listener != null) {
            listener.onOvalAlphaChanged(ovalAlpha);
        }
    }

    public interface BadgeListener {

        void onSecurityStatusChanged(SecurityStatus securityStatus);

        void onBadgeScaleXChanged(float badgeScaleX);

        void onBadgeScaleYChanged(float badgeScaleY);

        void onOvalAlphaChanged(float ovalAlpha);
    }
}
