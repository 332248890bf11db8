/*
 * Declares two callbacks, online and offline, both receiving a non-null VoiceServerCallRecords
 * object.
 */
package app.listener;

import androidx.annotation.NonNull;

import app.callhistory.VoiceServerCallRecords;

public interface PresenceCallback {
    void onPresenceOnline(@NonNull VoiceServerCallRecords event);
    void onPresenceOffline(@NonNull VoiceServerCallRecords event);
}
