package app.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.conversation2.ConversationCounters;
import app.conversation2.ConversationCreateModel;
import app.conversation2.ConversationDetailsModel;
import app.conversation2.ConversationItemModel;
import app.conversation2.ConversationUpdateModel;
import app.conversation2.GroupConversation;
import app.member.model.JsonConvertible;
import app.member.model.BaseResponse;

import java.util.ArrayList;

/**
 * Paired names such as onSyncStarted/onSyncFinished and onErrorReported/onErrorCleared are
 * separate calls, and nothing here enforces their order.
 */
public interface SyncCallback {
    void onSyncStarted(long event);
    void onItemAdded(ConversationDetailsModel event);
    void onItemRemoved(ConversationDetailsModel event);
    void onFolderChanged(BaseResponse event);
    void onNameChanged(String event);
    void onItemUpdated(ConversationDetailsModel event);
    void onRangeChanged(long event, long event2);
    void onItemRenamed(ConversationDetailsModel event);
    void onEntryChanged(long event, String event2);
    void onAccountChanged(ConversationCreateModel event);
    void onDeviceChanged(JsonConvertible event);
    /**
     * Batch variants take the concrete ArrayList type rather than List.
     */
    void onItemsAdded(ArrayList<ConversationDetailsModel> event);
    void onGroupChanged(ConversationItemModel event);
    void onTokenChanged(String event);
    void onFileChanged(ConversationUpdateModel event);
    /**
     * The argument is declared non-null when an error is reported, but may be null when it is
     * cleared.
     */
    void onErrorReported(@NonNull GroupConversation event);
    void onItemsRemoved(ArrayList<ConversationDetailsModel> event);
    void onSyncFinished(long event);
    void onBlockChanged(ConversationCounters event);
    void onDeviceUpdated(JsonConvertible event);
    void onItemsUpdated(ArrayList<ConversationDetailsModel> event);
    void onBlockUpdated(ConversationCounters event);
    void onAccountUpdated(ConversationCreateModel event);
    void onErrorCleared(@Nullable GroupConversation event);
    void onItemRestored(ConversationDetailsModel event);
}
