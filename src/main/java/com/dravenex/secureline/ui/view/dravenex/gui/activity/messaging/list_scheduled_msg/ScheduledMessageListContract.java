/*
 * Contract pairing the scheduled-message list screen with its presenter. The view side receives
 * lists, single-item removals and status changes, sync and loading indicators, toasts and the
 * disclaimer request; the presenter side takes loading, paging, filtering, refresh and per-message
 * actions. Methods marked @WorkerThread may be invoked off the main thread, so implementations
 * must move view work to the UI thread themselves.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.list_scheduled_msg;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.data.model.schedule.ScheduledMessage;
import app.data.model.schedule.ScheduledMessage.ScheduledMessageStatus;
import app.task.base.Checkable;
import app.task.base.Startable;

import com.dravenex.secureline.ui.view.dravenex.gui.dialog.scheduled_msg.ScheduledMessageListLongPressDialog;

import java.util.List;

public class ScheduledMessageListContract {

  interface DetailsView extends Checkable {
    /**
     * The filter is passed back with the list so the view can pick texts that match it.
     */
    void showMessages(@NonNull List<ScheduledMessage> messages,
                      @Nullable ScheduledMessageStatus filter);

    @WorkerThread
    void showToastFromBackground(String message);

    void showToast(String message);

    void showNoNetworkError();

    /**
     * Carries the active filter so the view can update count and empty-state texts after the
     * removal.
     */
    @WorkerThread
    void removeMessageItem(long scheduledMessageId,
                           @Nullable ScheduledMessageStatus filter);

    @WorkerThread
    void updateItemStatus(long scheduledMessageId,
                          ScheduledMessageStatus status);

    @WorkerThread
    void showSyncProgress(boolean isSyncing);

    void updateSyncIndicator(boolean isSyncing);

    void setLoadingFromDbVisible(boolean isVisible);

    void showDisclaimer();
  }

  interface DetailsPresenter extends Startable {
    void loadNextPage();

    void onRefreshRequested(boolean fromRetry);

    /**
     * Turns one message into the configuration for its long-press menu.
     */
    ScheduledMessageListLongPressDialog.MenuConfig buildLongPressDialogData(ScheduledMessage scheduledMessage);

    void loadMessages(boolean isNewMessageDisclaimerRequired);

    /**
     * Null selects every status.
     */
    void setStatusFilter(@Nullable ScheduledMessageStatus selected);

    void markActive(long messageId);

    void markInactive(long messageId);

    void deleteMessage(long messageId);
  }
}
