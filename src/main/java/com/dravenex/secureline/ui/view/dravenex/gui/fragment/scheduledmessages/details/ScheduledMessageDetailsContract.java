package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.details;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.contacts.model2.Conversation;
import app.data.model.schedule.ScheduledMessage;
import app.task.base.Checkable;
import app.task.base.Startable;
import app.chat.member.model.CalendarDate;
import app.core.common.client.presentation.mvp.base.datetime.TimeOfDay;

import java.util.List;

/**
 * Holds the two view interfaces of the scheduled message details screen. Both are package-private,
 * so only classes in this package can implement them.
 */
public class ScheduledMessageDetailsContract {
  interface ScheduledMessageDetailsView extends Checkable {
    void refresh();

    void showRetry();

    void showLoading();

    void setTitle(String title);

    void setAllDay(boolean active);

    void showTimeSelector();

    void showCompleted();

    void pause();

    void showSending();

    void setStatus(@NonNull String status);

    void setRepeatEnabled(boolean active);

    void setSaveEnabled(boolean active);

    void setEditable(boolean active);

    void setDraftEdited(@NonNull CalendarDate draft);

    @WorkerThread
    void loadData();

    @WorkerThread
    void fetchContact(String id);

    void setRecipient(@NonNull String text);

    void showError(@Nullable String message);

    void showDeleteConfirm();

    void hideFields();

    void showRecurrence(@NonNull ScheduledMessage.ScheduledMessageStatus status);

    void showKeyboard();

    void dismissDialog();

    void setCount(int count);

    void clearInput();

    void showMessage(String message);

    void setMessageText(String msg);

    void showPreview();

    void hideKeyboard();

    void showDialogMessage();

    void hideDialog();

    void showSchedulePicker();

    @WorkerThread
    void loadConversations();

    void showConversationPicker();

    void showContactPicker();

    void removeConversation(long conversationId);

    void showNoConversations();

    void showConversations(@NonNull List<Conversation> conversations);

    void addConversation(@NonNull TimeOfDay time);

    void onSaved();

    void clearSelection();

    void showAttachment();

    void showTemplates();

    void showLoadingSpinner();

    void hideProgress();
  }

  interface ScheduledMessageView extends Startable {
    void showDatePicker();

    /**
     * Never null. Use getDraftOrNull when there may be no draft.
     */
    @NonNull
    CalendarDate getDraft();

    void setDraft(@NonNull CalendarDate value);

    void setScheduleTime(long scheduleTime);

    @NonNull
    TimeOfDay getMessage();

    void showTimePicker();

    /**
     * May return null, unlike getMessage.
     */
    @Nullable
    TimeOfDay getConversation();

    void showToast(String msg);

    void showConfirmation();

    void save();

    void delete();

    void setEmpty(boolean value);

    @Nullable
    CalendarDate getDraftOrNull();

    int getSelectionIndex();

    void setConversation(@NonNull TimeOfDay data);

    void finishView();

    void cancel();
  }
}
