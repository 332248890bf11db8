/*
 * Declares four callbacks, each with a @NonNull argument: the added and removed methods take
 * MessageResponse, and the loaded and saved methods take MessageBundlesResponse.
 */
package app.listener;

import androidx.annotation.NonNull;

import b.a.a.d.e.f.responses.MessageBundlesResponse;
import b.a.a.d.e.f.responses.MessageResponse;

public interface AttachmentCallback {
    void onAttachmentAdded(@NonNull MessageResponse event);
    void onAttachmentLoaded(@NonNull MessageBundlesResponse event);
    void onAttachmentSaved(@NonNull MessageBundlesResponse event);
    void onAttachmentRemoved(@NonNull MessageResponse event);
}
