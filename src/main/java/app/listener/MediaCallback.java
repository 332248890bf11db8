/*
 * Declares fourteen callbacks, each taking one scheduling type, and each of the seven types is
 * shared by exactly two methods. For example, onMediaAdded and onMediaRemoved share
 * ScheduledMessageInfo, and onMediaStopped and onMediaSaved share ScheduledCall. No parameter is
 * annotated for nullability, so implementations should not assume a non-null argument.
 */
package app.listener;

import app.scheduling.ScheduledCall;
import app.scheduling.ScheduledContact;
import app.scheduling.ScheduledMessageEntry;
import app.scheduling.ScheduledMessageInfo;
import app.scheduling.ScheduledMessageList;
import app.scheduling.ScheduledMessageReceipt;
import app.scheduling.ScheduledRecipient;

public interface MediaCallback {
    void onMediaAdded(ScheduledMessageInfo event);
    void onMediaStored(ScheduledMessageList event);
    void onMediaCleared(ScheduledMessageEntry event);
    void onMediaRemoved(ScheduledMessageInfo event);
    void onMediaPlayed(ScheduledContact event);
    void onMediaPaused(ScheduledMessageReceipt event);
    void onMediaSeeked(ScheduledRecipient event);
    void onMediaStopped(ScheduledCall event);
    void onMediaResumed(ScheduledContact event);
    void onMediaMuted(ScheduledMessageReceipt event);
    void onMediaShared(ScheduledMessageList event);
    void onMediaUnshared(ScheduledMessageEntry event);
    void onMediaSaved(ScheduledCall event);
    void onMediaRenamed(ScheduledRecipient event);
}
