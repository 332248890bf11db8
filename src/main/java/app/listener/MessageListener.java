/*
 * Declares ten callbacks over five payload types, each type used by two methods. Nullability can
 * differ within a pair: onEventRemoved receives a @NonNull AuthenticatedMember, while
 * onEventFocused receives the same type as @Nullable and must handle null.
 */
package app.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.member.AuthenticatedMember;
import user.profile.config.PolicyConfig;
import user.profile.config.ProfileConfig;
import user.profile.config.SecurityConfig;
import user.profile.config.VoiceConfig;

public interface MessageListener {
    void onEventStarted(@NonNull PolicyConfig event);
    void onEventStopped(@NonNull PolicyConfig event);
    void onEventUpdated(@NonNull VoiceConfig event);
    void onEventRemoved(@NonNull AuthenticatedMember event);
    /**
     * SecurityConfig and ProfileConfig arguments carry no nullability annotation at all, unlike
     * the other pairs.
     */
    void onEventAdded(SecurityConfig event);
    void onEventChanged(@NonNull VoiceConfig event);
    void onEventMoved(ProfileConfig event);
    void onEventResized(ProfileConfig event);
    void onEventFocused(@Nullable AuthenticatedMember event);
    void onEventHidden(SecurityConfig event);
}
