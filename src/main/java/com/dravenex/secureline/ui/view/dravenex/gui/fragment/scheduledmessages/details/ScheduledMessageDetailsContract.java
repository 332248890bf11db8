/*
 * Declares the pair of interfaces through which the scheduled message details screen and its
 * presenter talk. DetailsView, which extends Checkable, receives display commands: loading and
 * error states, pickers, dialogs, status text and updates to the conversation list.
 * DetailsPresenter, which extends Startable, takes user input such as date, time, text, urgency
 * and conversation changes, and drives save, send and cancel.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.details;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.contacts.model2.Conversation;
import app.data.model.schedule.ScheduledMessage;
import app.task.base.Checkable;
import app.task.base.Startable;
import app.chat.member.model.CalendarDate;
import app.chat.member.model.TimeOfDay;

import java.util.List;

/**
 * The view and presenter interfaces of the scheduled message details screen. Both are
 * package-private, so only classes in this package can implement them.
 */
public class ScheduledMessageDetailsContract {
  interface DetailsView extends Checkable {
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

    void setDraftEdited(@NonNull CalendarDate draft);

    @WorkerThread
    void onScheduleFailed();

    @WorkerThread
    void fetchContact(String id);

    void setRecipient(@NonNull String text);

    void showError(@Nullable String message);

    void showDeleteConfirm();

    void hideFields();

    /**
     * Takes the message's status, which must be non-null.
     */
    void showRecurrence(@NonNull ScheduledMessage.ScheduledMessageStatus status);

    void showDateAndTimeMissing();

    void dismissDialog();

    void setCount(int count);

    void clearInput();

    void setLoading(boolean urgent);

    void setMessageText(String msg);

    void showPreview();

    void showEmpty();

    void showDialogMessage();

    void hideDialog();

    void showSchedulePicker();

    @WorkerThread
    void loadConversations();

    void showConversationPicker();

    void showContactPicker();

    void removeConversation(long conversationId);

    void showNoConversations();

    /**
     * The list must be non-null.
     */
    void showConversations(@NonNull List<Conversation> conversations);

    void addConversation(@NonNull TimeOfDay time);

    void onSaved();

    void clearSelection();

    void showTemplates();

    void showLoadingSpinner();

    void hideProgress();
  }

  /**
   * Getters come in pairs: the default ones are non-null and the selected ones are nullable, so
   * callers choose between always having a value and knowing whether the user picked one.
   */
  interface DetailsPresenter extends Startable {
    void onTimeOfDayChanged();

    /**
     * Never null. Use getSelectedDate when there may be no date.
     */
    @NonNull
    CalendarDate getDefaultDate();

    void setDate(@NonNull CalendarDate value);

    void removeConversation(long conversationId);

    /**
     * Never null, unlike getSelectedTimeOfDay.
     */
    @NonNull
    TimeOfDay getDefaultTimeOfDay();

    void loadDraft();

    /**
     * May return null, unlike getDefaultTimeOfDay.
     */
    @Nullable
    TimeOfDay getSelectedTimeOfDay();

    void onTextChanged(String text);

    void updateStatus();

    void save();

    void send();

    void setEnabled(boolean value);

    /**
     * Null when no date has been chosen, unlike getDefaultDate.
     */
    @Nullable
    CalendarDate getSelectedDate();

    int getMaxCharacters();

    void addConversation(@NonNull TimeOfDay time);

    void onDateChanged();

    void cancel();
  }
}
