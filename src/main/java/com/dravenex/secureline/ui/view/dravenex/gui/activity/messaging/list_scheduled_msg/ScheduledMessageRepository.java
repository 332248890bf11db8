/*
 * Screen-level facade over scheduled-message data: it reads and clears the disclaimer preference,
 * starts syncs, fetches lists through the data-layer repository and dispatches enable, disable and
 * delete tasks. Fetch results arrive only through the supplied callback, while the other
 * operations are handed off and return nothing to the caller. Each call needs both the member id
 * and the message id where a message is involved.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.list_scheduled_msg;

import androidx.annotation.Nullable;

import app.scheduledmessage.DeleteScheduledMessage;
import app.scheduledmessage.DisableScheduledMessage;
import app.scheduledmessage.EnableScheduledMessage;
import app.common.util.AppPreferences;
import app.data.manager.ResultCallback;
import app.data.model.schedule.ScheduledMessage;
import app.data.model.schedule.ScheduledMessage.ScheduledMessageStatus;
import app.task.base.BaseExecutor;
import app.messaging.tasks.SyncManager;
import app.messaging.tasks.TaskDispatcher;

import java.util.List;

public class ScheduledMessageRepository extends BaseExecutor {

  public boolean isShowScheduledMsgDisclaimer() {
    return AppPreferences.isShowScheduledMsgDisclaimer(getContext());
  }

  public void dismissDisclaimer() {
    // Writes false to the preference, so isShowScheduledMsgDisclaimer returns false afterwards.
    AppPreferences.setShowScheduledMsgDisclaimer(getContext(), false);
  }

  public void syncScheduledMessages(long memberId) {
    SyncManager.getInstance().syncScheduledMessages(memberId);
  }

  public void fetchMessages(long memberId, @Nullable ScheduledMessageStatus filter,
                            ResultCallback<List<ScheduledMessage>> callback) {
    // The data-layer class shares this class's simple name, so it is referenced by its fully
    // qualified name.
    app.data.manager.ScheduledMessageRepository.getInstance().fetchScheduledMessages(memberId, filter, callback);
  }

  public void disableMessage(long memberId, long messageId) {
    // Each action wraps the member and message ids in a task object and passes it with the context
    // to the task dispatcher.
    var task = new DisableScheduledMessage(memberId, messageId);
    TaskDispatcher.getInstance().disableScheduledMessage(getContext(), task);
  }

  public void deleteMessage(long memberId, long messageId) {
    var task = new DeleteScheduledMessage(memberId, messageId);
    TaskDispatcher.getInstance().deleteScheduledMessage(getContext(), task);
  }

  public void enableMessage(long memberId, long messageId) {
    var task = new EnableScheduledMessage(memberId, messageId);
    TaskDispatcher.getInstance().getScheduledMessageDetails(getContext(), task);
  }

}
