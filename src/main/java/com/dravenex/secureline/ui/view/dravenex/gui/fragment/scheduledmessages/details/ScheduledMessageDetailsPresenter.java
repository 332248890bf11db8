/*
 * Reads and edits a scheduled message draft kept in a Session: its body, chosen date and time,
 * urgency and recipients. updateScheduleTime combines the stored date and time into epoch
 * milliseconds on the message. loadDraft either fetches a stored message by id, fetches one to
 * clone and resets it as a new draft, or returns the message already in memory. loadConversations
 * and loadRecipients resolve recipients through ConversationManager and ContactManager and deliver
 * results to callbacks. getContext, getUptime and getCurrentTime are inherited.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.details;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.Conversation;
import app.data.model.schedule.ScheduledMessage;
import app.data.model.schedule.ScheduledMessageRecipient;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.ResultCallback;
import app.data.manager.ScheduledMessageRepository;
import app.task.base.BaseExecutor;
import app.chat.member.model.CalendarDate;
import app.chat.member.model.TimeOfDay;
import app.session2.Session;
import app.scheduledmessage.AddScheduledMessage;
import app.scheduledmessage.UpdateScheduledMessage;
import b.a.a.a.a.f.enums.ConversationType;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class ScheduledMessageDetailsPresenter extends BaseExecutor {
  /**
   * Holds all draft state, and every method here reads or writes through it.
   */
  private Session state;


  public ScheduledMessageDetailsPresenter(Session state) {
    this.state = state;
  }

  public void setText(String text) {
    this.state.setBody(text);
  }

  public void setDraft(@NonNull CalendarDate draft) {
    this.state.setScheduledDate(draft);
  }

  public void resetState() {
    state.clearScheduledDate();
  }

  /**
   * Removes the first recipient with a matching conversation id and reports whether one was found.
   * Returning right after the remove ends the loop, so the iteration never continues over the
   * changed list.
   */
  public boolean removeConversationById(long conversationId) {
    List<ScheduledMessageRecipient> items = state.getScheduledMessage().getRecipients();
    for (final ScheduledMessageRecipient item : items) {
      if (item.getConversationId() == conversationId) {
        items.remove(item);
        return true;
      }
    }
    return false;
  }

  // Keeps only conversation recipients and clears subject and type
  public void removeSentItems() {
    // The iterator's remove is used because recipients are deleted during the traversal.
    Iterator<ScheduledMessageRecipient> itr = state.getScheduledMessage().getRecipients().iterator();
    while (itr.hasNext()) {
      ScheduledMessageRecipient item = itr.next();

      // A recipient is dropped when any one of its member, standard contact or contact group ids
      // is positive; only recipients with none of these positive remain.
      if (item.getMemberId() > 0) {
        itr.remove();
      } else if (item.getStandardContactId() > 0) {
        itr.remove();
      } else if (item.getContactGroupId() > 0) {
        itr.remove();
      }
    }

    state.getScheduledMessage().setSubject(null);
    state.getScheduledMessage().setType(-1);
  }

  public void addConversation(@NonNull TimeOfDay time) {
    this.state.setScheduledTime(time);
  }

  public void clearSelection() {
    this.state.clearScheduledTime();
  }

  public void setEnabled(boolean active) {
    this.state.setUrgent(active);
  }

  /**
   * If either the date or the time is missing, the scheduled time is set to 0 rather than left
   * stale.
   */
  public void updateScheduleTime() {
    CalendarDate scheduleDate = getDraftTemplate();
    TimeOfDay scheduleTime = getSelectedConversation();

    if (scheduleDate == null || scheduleTime == null) {
      state.getScheduledMessage().setScheduledTime(0L);
      return;
    }

    // This uses the default time zone. The month must be zero-based, as Calendar expects. Seconds
    // and milliseconds are cleared so the time falls exactly on the chosen minute.
    Calendar calendar = Calendar.getInstance();
    // This set call leaves seconds and milliseconds at the current instant's values from
    // getInstance, so both are zeroed next; for example, hour 14 and minute 30 become 14:30:00.000
    // local time.
    calendar.set(scheduleDate.year, scheduleDate.month, scheduleDate.day, scheduleTime.hour, scheduleTime.minute);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    state.getScheduledMessage().setScheduledTime(calendar.getTimeInMillis());
  }

  public void schedule(UpdateScheduledMessage action) {
    TaskDispatcher.getInstance().updateScheduledMessage(getContext(), action);
  }

  public void queryContact(AddScheduledMessage action) {
    TaskDispatcher.getInstance().addScheduledMessage(getContext(), action);
  }

  /**
   * Does nothing when no saved message exists.
   */
  public void discardDraft() {
    if (state.getSavedMessage() != null) {
      resetDraft(state.getSavedMessage());
    }
  }

  /**
   * Makes the message the session's current one and marks it as unsaved: status -1, id -1 and not
   * failed. It also turns off the clone flag, so a later loadDraft takes neither fetch branch on a
   * clone request.
   */
  private void resetDraft(@NonNull ScheduledMessage draft) {
    this.state.setScheduledMessage(draft);
    draft.setStatus(-1);
    draft.setId(-1L);
    draft.setFailed(false);
    this.state.setCloneRequested(false);
    this.state.clearSession();
  }

  /**
   * The limit comes from an integer resource, so it can vary by resource configuration.
   */
  public int getMaxCharacters() {
    return getContext().getResources().getInteger(R.integer.scheduledMessageMaxCharacters);
  }

  @NonNull
  public CalendarDate createDraft() {
    // Built from getCurrentTime, so the default date is today's date as that source reports it.
    return CalendarDate.fromMillis(getCurrentTime());
  }

  @NonNull
  public TimeOfDay createMessage() {
    return TimeOfDay.fromMillis(getCurrentTime());
  }

  /**
   * Only positive conversation ids are gathered. With none, the callback gets null and no query is
   * made.
   */
  public void loadConversations(ResultCallback<ArrayList<Conversation>> callback) {
    List<Long> ids = new ArrayList<>();

    for (ScheduledMessageRecipient recipient : state.getScheduledMessage().getRecipients()) {
      if (recipient.getConversationId() > 0) {
        ids.add(recipient.getConversationId());
      }
    }

    if (ids.isEmpty()) {
      callback.onResult(null);
      return;
    }

    ConversationManager.getInstance().getMembersByIdsAsync(getUptime(), ids, result -> {
      // A null result, or one with as many entries as requested ids, is passed through unchanged.
      if (result == null || result.size() == ids.size()) {
        callback.onResult(result);
        return;
      }

      // Conversations that could not be found are added as deleted placeholders
      for (Long id : ids) {
        boolean found = false;
        for (Conversation conversation : result) {
          if (conversation.getConversationId() == id.longValue()) {
            found = true;
            break;
          }
        }

        if (!found) {
          Conversation conversation = new Conversation();
          conversation.setConversationId(id);
          conversation.setId(-1L);
          // A one-to-one type keeps ConversationType.values() lookups on this placeholder within
          // range.
          conversation.setType(ConversationType.OneToOne.ordinal());
          result.add(conversation);
        }
      }
      callback.onResult(result);
    });
  }

  /**
   * Resolves only the first recipient that has a positive member id, checked first, or a positive
   * standard contact id. If no recipient has either, the callback gets null.
   */
  public void loadRecipients(ResultCallback<String> callback) {
    for (ScheduledMessageRecipient recipient : state.getScheduledMessage().getRecipients()) {
      if (recipient.getMemberId() > 0) {
        ContactManager.getInstance().fetchDisplayName(recipient.getMemberId(), callback);
        return;
      } else if (recipient.getStandardContactId() > 0) {
        ContactManager.getInstance().fetchDisplayNameAlt(recipient.getStandardContactId(), callback);
        return;
      }
    }

    callback.onResult(null);
  }

  @Nullable
  public ScheduledMessage getSavedDraft() {
    return this.state.getSavedMessage();
  }

  public void loadDraft(ResultCallback<ScheduledMessage> callback) {
    // Fetches a stored message only when an id is set, nothing is loaded yet and no clone is
    // requested; restoreMessage receives the result as is.
    if (state.getScheduledMessageId() != null && state.getSavedMessage() == null && !state.isCloneRequested()) {
      ScheduledMessageRepository.getInstance().fetchScheduledMessage(state.getScheduledMessageId(), getUptime(), result -> {
        state.restoreMessage(result);
        callback.onResult(result);
      });
    } else if (state.getScheduledMessageId() != null && state.isCloneRequested()) {
      ScheduledMessageRepository.getInstance().fetchScheduledMessage(state.getScheduledMessageId(), getUptime(), result -> {
        if (result != null) {
          resetDraft(result);
        }
        callback.onResult(result);
      });

    } else {
      // Otherwise the in-memory message is returned without any fetch.
      callback.onResult(state.getScheduledMessage());
    }
  }

  @Nullable
  public CalendarDate getDraftTemplate() {
    return this.state.getScheduledDate();
  }

  @Nullable
  public TimeOfDay getSelectedConversation() {
    return this.state.getScheduledTime();
  }

  /**
   * Zeroes seconds and milliseconds in the default time zone; for example, 09:15:42.318 becomes
   * 09:15:00.000.
   */
  public long truncateToMinute(long millis) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(millis);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);

    return cal.getTimeInMillis();
  }

  @NonNull
  public ScheduledMessage getEditingDraft() {
    return state.getScheduledMessage();
  }

  /**
   * Same id and clone test as loadDraft's first branch, without its check for an already saved
   * message.
   */
  public boolean hasPendingSchedule() {
    return state.getScheduledMessageId() != null && !state.isCloneRequested();
  }
}
