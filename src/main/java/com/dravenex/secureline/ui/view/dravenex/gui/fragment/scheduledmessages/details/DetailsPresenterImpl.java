/*
 * Presenter for a scheduled-message details screen that keeps all draft, date, time and connection
 * state in a ScheduledMessageDetailsPresenter and pushes results to the view only while the view
 * is non-null and isValid. start registers this object for four add/update success and failure
 * events through the session manager, and stop unregisters it and drops the view, so later calls
 * change repository state only. save picks a path with isEditing: a new draft is sent whole
 * through buildAddMessage, and an existing one is sent as a diff that applyChanges builds from the
 * saved and editing drafts. The server's answer arrives later through handleUIEvent, which routes
 * it to the matching handler.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.details;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.scheduling.ScheduledMessageEntry;
import app.scheduling.ScheduledMessageReceipt;
import app.contacts.model2.Conversation;
import app.data.model.schedule.ScheduledMessage;
import app.data.model.schedule.ScheduledMessageRecipient;
import app.session2.Session;
import app.events.UiEventListener;
import app.chat.member.model.CalendarDate;
import app.chat.member.model.TimeOfDay;
import app.scheduledmessage.AddScheduledMessage;
import app.scheduledmessage.UpdateScheduledMessage;
import com.dravenex.secureline.ui.view.dravenex.util.ListDifference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class DetailsPresenterImpl implements ScheduledMessageDetailsContract.DetailsPresenter, UiEventListener {

    /**
     * Set to null in stop; every view call below is guarded by a null and isValid check, so work
     * done after stop reaches the repository but never the screen.
     */
    @Nullable
    private ScheduledMessageDetailsContract.DetailsView view;
    /**
     * Built once in the constructor from the session and never replaced; it owns all draft state,
     * and this class keeps nothing of its own except the cached character limit.
     */
    private ScheduledMessageDetailsPresenter repository;
    /**
     * Null until the first getMaxCharacters call, then fixed for the life of this presenter.
     */
    @Nullable
    private Integer maxCharacters;

    public DetailsPresenterImpl(ScheduledMessageDetailsContract.DetailsView view, Session session) {
        this.view = view;
        this.repository = new ScheduledMessageDetailsPresenter(session);
    }

    @Override
    public void addConversation(@NonNull final TimeOfDay time) {
        // The repository is updated first and the view is then redrawn from what the repository
        // reports, not from the argument, so the screen shows whatever value the repository
        // actually kept.
        repository.addConversation(time);
        if (view != null && view.isValid()) bindTimeOfDay(view, repository.getSelectedConversation());
    }

    @Nullable
    @Override
    public TimeOfDay getSelectedTimeOfDay() {
        return repository.getSelectedConversation();
    }

    @Nullable
    @Override
    public CalendarDate getSelectedDate() {
        return repository.getDraftTemplate();
    }


    @Override
    public int getMaxCharacters() {
        // Read from the repository only once; later changes to the repository's value are not
        // picked up.
        if (maxCharacters == null) maxCharacters = repository.getMaxCharacters();
        return maxCharacters;
    }

    @Override
    public void handleUIEvent(String eventName, Object event) {
        // Names must match the array registered in setEventListening; any other name falls through
        // and is ignored. Each handler checks the payload type itself.
        switch (eventName) {
            case "EVENT_ADD_SCHEDULED_MESSAGE_SUCCESS":
                onAddSucceeded(event);
                break;
            case "EVENT_UPDATE_SCHEDULED_MESSAGE_FAILURE":
                onUpdateFailed(event);
                break;
            case "EVENT_UPDATE_SCHEDULED_MESSAGE_SUCCESS":
                onUpdateSucceeded(event);
                break;
            case "EVENT_ADD_SCHEDULED_MESSAGE_FAILURE":
                onAddFailed(event);
                break;
        }
    }

    @WorkerThread
    private void onUpdateFailed(@Nullable Object event) {
        // Copying the field to a local means the null check and the later calls use the same
        // reference, even if stop clears the field on another thread meanwhile.
        final ScheduledMessageDetailsContract.DetailsView view = this.view;
        if (view != null && view.isValid()) {
            // The error text is only shown for a ScheduledMessageReceipt payload; onScheduleFailed
            // still runs for any other payload, null included.
            if (event instanceof ScheduledMessageReceipt) {
                ScheduledMessageReceipt receipt = (ScheduledMessageReceipt) event;
                view.fetchContact(receipt.getDisplayErrorMessage());
            }
            view.onScheduleFailed();
        }
    }

    @WorkerThread
    private void onUpdateSucceeded(@Nullable Object event) {
        // The payload is ignored on success; the view just reloads.
        final ScheduledMessageDetailsContract.DetailsView view = this.view;
        if (view != null && view.isValid()) {
            view.loadConversations();
        }
    }

    @WorkerThread
    private void onAddFailed(@Nullable Object event) {
        final ScheduledMessageDetailsContract.DetailsView view = this.view;
        if (view != null && view.isValid()) {
            // Same pattern as onUpdateFailed, but the payload type expected here is
            // ScheduledMessageEntry.
            if (event instanceof ScheduledMessageEntry) {
                ScheduledMessageEntry entry = (ScheduledMessageEntry) event;
                view.fetchContact(entry.getDisplayErrorMessage());
            }
            view.onScheduleFailed();
        }
    }

    @WorkerThread
    private void onAddSucceeded(@Nullable Object event) {
        final ScheduledMessageDetailsContract.DetailsView view = this.view;
        if (view != null && view.isValid()) {
            view.loadConversations();
        }
    }

    @Override
    public void start() {
        // Must run before a save so that its add or update result events reach handleUIEvent.
        setEventListening(true);
    }


    @Override
    public void stop() {
        // Listeners are removed before the view is cleared; once cleared, no method reaches the
        // view again until a new presenter is made.
        setEventListening(false);
        view = null;
    }

    @Override
    public void setDate(@NonNull CalendarDate date) {
        repository.setDraft(date);
        // The view is redrawn from the repository's date, not from the argument.
        if (view != null && view.isValid()) bindCalendarDate(view, repository.getDraftTemplate());
    }

    @Override
    @NonNull
    public TimeOfDay getDefaultTimeOfDay() {
        return repository.createMessage();
    }

    @Override
    public void onTimeOfDayChanged() {
        // After clearing, the repository may report no time, in which case bindTimeOfDay shows the
        // time selector instead.
        repository.clearSelection();
        if (view != null && view.isValid()) bindTimeOfDay(view, repository.getSelectedConversation());
    }

    @Override
    public void onDateChanged() {
        repository.resetState();
        if (view != null && view.isValid()) bindCalendarDate(view, repository.getDraftTemplate());
    }


    @Override
    public void setEnabled(boolean isEnabled) {
        repository.setEnabled(isEnabled);
    }

    @Override
    @NonNull
    public CalendarDate getDefaultDate() {
        return repository.createDraft();
    }

    @Override
    public void removeConversation(long conversationId) {
        // The && chain short-circuits, so with no valid view the repository is not asked to remove
        // anything; the view row is removed only when the repository reports success.
        if (view != null && view.isValid() && repository.removeConversationById(conversationId)) {
            view.removeConversation(conversationId);
        }
    }


    @Override
    public void cancel() {
        if (view != null && view.isValid()) {
            // Passing null as the changes object makes applyChanges only detect differences. When
            // editing, the editing draft is compared with the saved one; for a new draft, with an
            // empty ScheduledMessage. Any difference asks to confirm, otherwise the dialog just
            // closes. A null saved draft counts as unchanged.
            if (isEditing()) {
                if (applyChanges(repository.getSavedDraft(), null)) {
                    view.showDeleteConfirm();
                } else view.hideDialog();
            } else if (applyChanges(new ScheduledMessage(), null)) {
                view.showDeleteConfirm();
            } else view.hideDialog();
        }
    }

    @Override
    public void updateStatus() {
        if (view == null || !view.isValid()) return;
        final int count;
        @Nullable final ScheduledMessage.ScheduledMessageType type = repository.getEditingDraft().getTypeEnum();
        // Mapping of count: null type gives 3, OneToOne gives 2 or 3, Group gives 1, Dispatch
        // gives 0, any other type gives 3.
        if (type == null) count = 3;
        else {
            switch (repository.getEditingDraft().getTypeEnum()) {
                case OneToOne:
                    // a standard contact found before any registered member marks a single-contact message
                    boolean singleContact = false;
                    for (final ScheduledMessageRecipient recipient : repository.getEditingDraft().getRecipients()) {
                        if (recipient.getMemberId() > 0) break;
                        if (recipient.getStandardContactId() > 0) {
                            singleContact = true;
                            break;
                        }
                    }
                    // Example: recipients [member 5, contact 7] stop at the member, so count is 3;
                    // [contact 7, member 5] stop at the contact, so count is 2.
                    if (singleContact) count = 2;
                    else count = 3;
                    break;
                case Group:
                    count = 1;
                    break;
                case Dispatch:
                    count = 0;
                    break;
                default:
                    count = 3;
                    break;
            }
        }
        view.setCount(count);
    }

    @Override
    public void send() {
        if (view != null && view.isValid()) {
            repository.removeSentItems();
            view.showSending();
        }
    }

    @Override
    public void loadDraft() {
        if (view != null && view.isValid()) {
            // Defaults for a new draft, set before the asynchronous load; populateView switches
            // both off when a loaded draft arrives.
            view.setRepeatEnabled(true);
            view.setAllDay(true);
            repository.loadDraft(res -> {
                // A null result keeps the new-draft defaults; updateViewState runs in both cases
                // so the screen always leaves its loading state.
                if (res != null) populateView(res);
                updateViewState();
            });
        }
    }


    @Override
    public void onTextChanged(String text) {
        repository.setText(text);
    }

    private void updateViewState() {
        if (view != null && view.isValid()) {
            if (isEditing()) {
                // An editing draft with Processed status gets showDialogMessage instead of
                // editable input.
                if (ScheduledMessage.ScheduledMessageStatus.Processed.equals(repository.getEditingDraft().getStatusEnum())) {
                    view.showDialogMessage();
                } else {
                    view.clearInput();
                }
            } else {
                view.showNoConversations();
                view.showContactPicker();
            }
        }
    }

    @Override
    public void save() {
        // Three paths: editing and Processed discards local changes and reloads, editing otherwise
        // sends an update, and not editing sends an add.
        if (isEditing()) {
            if (ScheduledMessage.ScheduledMessageStatus.Processed.equals(repository.getEditingDraft().getStatusEnum()))
                discardAndReload();
            else updateScheduledMessage();
        } else {
            addScheduledMessage();
        }
    }

    private void addScheduledMessage() {
        // The connection is checked before validation, so an offline save shows only the pause
        // state and no field errors.
        if (!repository.isConnected()) {
            if (view != null && view.isValid()) view.pause();
            return;
        }
        if (validateInput()) {
            final AddScheduledMessage message = buildAddMessage();
            // The member id of the request is filled from repository.getUptime.
            message.setMemberId(repository.getUptime());
            repository.queryContact(message);
            // The dialog closes as soon as the request is handed to the repository; success or
            // failure comes back later as an event.
            if (view != null && view.isValid()) view.dismissDialog();
        }
    }

    private void updateScheduledMessage() {
        if (!repository.isConnected()) {
            if (view != null && view.isValid()) view.pause();
            return;
        }
        if (validateInput()) {
            final UpdateScheduledMessage update = new UpdateScheduledMessage();
            // The boolean result is ignored here, so an update is sent even when nothing differs;
            // body, urgency, time, type and subject are always filled in, and recipient and
            // conversation lists only when they changed.
            applyChanges(repository.getSavedDraft(), update);
            update.setScheduledMessageId(repository.getSavedDraft().getId());
            update.setMemberId(repository.getUptime());
            repository.schedule(update);
            if (view != null && view.isValid()) view.dismissDialog();
        }
    }

    private void setEventListening(boolean pause) {
        // The same four names are used for adding and removing, so stop removes exactly what start
        // added.
        final String[] events = new String[]{
                "EVENT_UPDATE_SCHEDULED_MESSAGE_SUCCESS",
                "EVENT_UPDATE_SCHEDULED_MESSAGE_FAILURE",
                "EVENT_ADD_SCHEDULED_MESSAGE_SUCCESS",
                "EVENT_ADD_SCHEDULED_MESSAGE_FAILURE"
        };
        // A true argument registers this presenter and false unregisters it.
        if (pause) repository.getSessionManager().addListeners(events, this);
        else repository.getSessionManager().removeListeners(events, this);
    }

    private void populateView(@NonNull final ScheduledMessage draft) {
        if (view != null && view.isValid()) {
            view.setRepeatEnabled(false);
            view.setAllDay(false);
            bindCalendarDate(view, repository.getDraftTemplate());
            bindTimeOfDay(view, repository.getSelectedConversation());
            view.setLoading(draft.isUrgent());
            view.setMessageText(draft.getBody());
            // Conversations load asynchronously and arrive in onConversationsLoaded, which repeats
            // the view check because the view may be gone by then.
            repository.loadConversations(this::onConversationsLoaded);
            final ScheduledMessage.ScheduledMessageType type = draft.getTypeEnum();
            if (type != null) {
                switch (type) {
                    case OneToOne:
                        // Only one-to-one drafts load recipients here; any error text from that
                        // load is shown through showContactError.
                        repository.loadRecipients(this::showContactError);
                        break;
                    case Group:
                        // A null subject is shown as an empty string for Group and Dispatch
                        // drafts.
                        view.setTitle(draft.getSubject() != null ? draft.getSubject() : "");
                        break;
                    case Dispatch:
                        view.setStatus(draft.getSubject() != null ? draft.getSubject() : "");
                        break;
                }
            } else view.showSending();
            if (isEditing()) view.onSaved();
            else view.showSchedulePicker();
            ScheduledMessage.ScheduledMessageStatus status = draft.getStatusEnum();
            view.showRecurrence(status != null ? status : ScheduledMessage.ScheduledMessageStatus.None);
            // Saving is enabled only for a failed draft, whose failure reason is then shown; other
            // drafts show templates.
            view.setSaveEnabled(draft.isFailed());
            if (draft.isFailed()) view.setRecipient(draft.getFailureReason());
            else view.showTemplates();
            // Processed drafts end on showLoading; every other status, null included, ends on
            // showPreview.
            if (status != null && status.equals(ScheduledMessage.ScheduledMessageStatus.Processed))
                view.showLoading();
            else view.showPreview();
        }
    }

    /**
     * Every check runs even after an earlier one fails, so each problem gets its own view call;
     * with no valid view the result is false.
     */
    private boolean validateInput() {
        boolean validTime = true;
        boolean validConversations = true;
        boolean validText = true;
        boolean hasRecipients = false;
        if (view != null && view.isValid()) {
            view.hideFields();
            view.showConversationPicker();
            view.showLoadingSpinner();
            final ScheduledMessage draft = repository.getEditingDraft();
            final CalendarDate date = repository.getDraftTemplate();
            if (date == null) {
                view.refresh();
                validTime = false;
            }
            final TimeOfDay time = repository.getSelectedConversation();
            if (time == null) {
                view.clearSelection();
                validTime = false;
            }
            // A missing date or time is each flagged on its own; when both are missing, the
            // combined message is shown as well.
            if (date == null && time == null) {
                view.showDateAndTimeMissing();
            }
            if (date != null && time != null) {
                // getInstance starts at the current moment and set replaces only year to minute,
                // so seconds and milliseconds keep their current values; the month value is passed
                // to Calendar unchanged.
                final Calendar calendar = Calendar.getInstance();
                calendar.set(date.year, date.month, date.day, time.hour, time.minute);
                // A time equal to the current time is rejected, not only a past one.
                if (calendar.getTimeInMillis() <= repository.getCurrentTime()) {
                    view.showEmpty();
                    validTime = false;
                }
            }
            if (draft.getBody() == null || draft.getBody().isEmpty()) {
                view.showRetry();
                validText = false;
            }
            // Recipients only count when the draft has a type; with a null type hasRecipients
            // stays false.
            if (repository.getEditingDraft().getTypeEnum() != null) {
                for (final ScheduledMessageRecipient recipient : repository.getEditingDraft().getRecipients()) {
                    if (recipient.getMemberId() > 0 || recipient.getStandardContactId() > 0 || recipient.getContactGroupId() > 0) {
                        hasRecipients = true;
                        break;
                    }
                }
            }
            // Any recipient with a conversation id above zero sets validConversations to false.
            for (final ScheduledMessageRecipient recipient : repository.getEditingDraft().getRecipients()) {
                if (recipient.getConversationId() > 0) {
                    validConversations = false;
                    break;
                }
            }
            // Fails only when there are no member, contact or group recipients and no recipient
            // carries a conversation id. Example: no ids at all except one recipient with
            // conversation id 9 passes this step, and the result then rests on time and text.
            if (!hasRecipients && validConversations) {
                view.showCompleted();
                return false;
            }
            return validTime && validText;
        }
        return false;
    }

    /**
     * Apply the current/pending changes to updateScheduledMessage
     *
     * @param original - The previous schedule (if it exists)
     * @param changes - Changes applied to object
     * @return true if changes were made
     */
    private boolean applyChanges(@Nullable ScheduledMessage original, @Nullable final UpdateScheduledMessage changes) {
        boolean changed = false;
        final ScheduledMessage current = repository.getEditingDraft();
        // Runs before the null check, so the schedule time is refreshed even when there is nothing
        // to compare against.
        repository.updateScheduleTime();
        if (original == null) return false;
        // Each call is placed before || so it always runs; reversing the operands would let
        // short-circuit skip later calls and leave the changes object half filled.
        changed = applyContentChanges(original, current, changes) || changed;
        changed = applyRecipientChanges(original, current, changes) || changed;
        changed = applyConversationChanges(original, current, changes) || changed;
        return changed;
    }

    private boolean applyConversationChanges(ScheduledMessage previous, ScheduledMessage updated, @Nullable UpdateScheduledMessage changes) {
        boolean changed = false;
        ListDifference<Long> differ = new ListDifference<>();
        // Both lists come from ListDifference applied to the same previous and updated ids, in
        // opposite argument order.
        List<Long> added = differ.secondMinusFirst(previous.getConversationIds(), updated.getConversationIds());
        List<Long> removed = differ.firstMinusSecond(previous.getConversationIds(), updated.getConversationIds());
        if (!added.isEmpty() || !removed.isEmpty()) {
            changed = true;
            if (changes != null) {
                // Setters run only for non-empty lists, so an unchanged side leaves that field of
                // the update untouched.
                if (!added.isEmpty()) changes.setAddedConversationIds(added);
                if (!removed.isEmpty()) changes.setDeletedConversationIds(removed);
            }
        }
        return changed;
    }

    private boolean applyContentChanges(ScheduledMessage previous, ScheduledMessage updated, @Nullable UpdateScheduledMessage changes) {
        boolean changed = false;
        if (!Objects.equals(previous.getBody(), updated.getBody())) {
            changed = true;
        }
        // Body, urgency, time and type are copied into changes whether or not they differ; the
        // comparisons only decide the return value.
        if (changes != null) changes.setBody(updated.getBody());
        if (previous.isUrgent() != updated.isUrgent()) {
            changed = true;
        }
        if (changes != null) changes.setUrgent(updated.isUrgent());
        // Times are compared after repository.truncateToMinute, so only differences that survive
        // it count as a change, while the full time is still sent.
        if (repository.truncateToMinute(previous.getScheduledTime()) != repository.truncateToMinute(updated.getScheduledTime())) {
            changed = true;
        }
        if (changes != null) changes.setScheduledTime(updated.getScheduledTime());

        if (previous.getType() != updated.getType()) {
            changed = true;
        }
        // A type of -1 is sent as null.
        if (changes != null) changes.setType(updated.getType() == -1 ? null : updated.getType());
        // Null and empty subjects are treated as equal: "" before and null after is no change. The
        // raw subject is still sent.
        final String beforeSubject = previous.getSubject() == null || previous.getSubject().isEmpty() ? null : previous.getSubject();
        final String afterSubject = updated.getSubject() == null || updated.getSubject().isEmpty() ? null : updated.getSubject();
        if (!Objects.equals(beforeSubject, afterSubject)) changed = true;
        if (changes != null) changes.setSubject(updated.getSubject());
        return changed;
    }

    /**
     * All three kinds write into the same two lists, so one set of added recipients and deleted
     * ids covers every kind.
     */
    private boolean applyRecipientChanges(@NonNull ScheduledMessage original, @NonNull ScheduledMessage updated, @Nullable UpdateScheduledMessage changes) {
        final ArrayList<ScheduledMessageRecipient> addedRecipients = new ArrayList<>();
        final List<Long> deletedIds = new ArrayList<>();
        collectRecipientChanges(original, updated, ScheduledMessageRecipient.RecipientKind.StandardContact, addedRecipients, deletedIds);
        collectRecipientChanges(original, updated, ScheduledMessageRecipient.RecipientKind.RegisteredMember, addedRecipients, deletedIds);
        collectRecipientChanges(original, updated, ScheduledMessageRecipient.RecipientKind.ContactGroup, addedRecipients, deletedIds);
        if (!addedRecipients.isEmpty() || !deletedIds.isEmpty()) {
            if (changes != null) {
                // Both lists are set together once either is non-empty, even if one of them is
                // empty.
                changes.setAddedRecipients(addedRecipients);
                changes.setDeletedRecipientIds(deletedIds);
            }
            return true;
        }
        return false;
    }

    private void collectRecipientChanges(@NonNull final ScheduledMessage original, @NonNull final ScheduledMessage updated, @NonNull final ScheduledMessageRecipient.RecipientKind kind, @NonNull final ArrayList<ScheduledMessageRecipient> addedRecipients, @NonNull List<Long> deletedIds) {
        final ListDifference<Long> differ = new ListDifference<>();
        // The empty lists are kept only if kind matches no case, which yields no additions and no
        // deletions.
        List<Long> before = new ArrayList<>();
        List<Long> after = new ArrayList<>();
        switch (kind) {
            case StandardContact:
                before = original.getStandardContactIds();
                after = updated.getStandardContactIds();
                break;
            case RegisteredMember:
                before = original.getMemberIds();
                after = updated.getMemberIds();
                break;
            case ContactGroup:
                before = original.getContactGroupIds();
                after = updated.getContactGroupIds();
                break;
        }
        final List<Long> added = differ.secondMinusFirst(before, after);
        final List<Long> removed = differ.firstMinusSecond(before, after);
        for (final Long addedId : added) {
            final ScheduledMessageRecipient recipient = new ScheduledMessageRecipient();
            // The participant type sent is the enum ordinal, so the order of RecipientKind
            // constants is part of the request.
            recipient.setParticipantType(kind.ordinal());
            switch (kind) {
                case StandardContact:
                    recipient.setStandardContactId(addedId);
                    break;
                case RegisteredMember:
                    recipient.setMemberId(addedId);
                    break;
                case ContactGroup:
                    recipient.setContactGroupId(addedId);
                    break;
            }
            addedRecipients.add(recipient);
        }
        // Removed ids are mapped through the original draft into the ids to delete, not sent as
        // they are.
        deletedIds.addAll(original.getParticipantIdsFor(kind, removed));
    }


    private void discardAndReload() {
        if (view != null && view.isValid()) {
            // The repository drops local edits first so populateView and updateViewState draw the
            // restored editing draft.
            repository.discardDraft();
            populateView(repository.getEditingDraft());
            updateViewState();
            // Forced last, overriding the showLoading that populateView chooses for a Processed
            // draft.
            view.showPreview();
        }
    }


    private void onConversationsLoaded(@Nullable final List<Conversation> conversations) {
        if (view != null && view.isValid()) {
            // A null result is shown as an empty list.
            view.showConversations(conversations == null ? new ArrayList<>() : conversations);
        }
    }

    private void showContactError(@Nullable String error) {
        if (view != null && view.isValid()) view.showError(error);
    }


    private void bindCalendarDate(ScheduledMessageDetailsContract.DetailsView view, @Nullable CalendarDate date) {
        // A null date hides the progress indicator instead of binding a value.
        if (date != null) view.setDraftEdited(date);
        else view.hideProgress();
    }

    private void bindTimeOfDay(ScheduledMessageDetailsContract.DetailsView view, @Nullable TimeOfDay time) {
        // A null time shows the time selector instead of binding a value.
        if (time != null) view.addConversation(time);
        else view.showTimeSelector();
    }


    private AddScheduledMessage buildAddMessage() {
        // The schedule time is refreshed before the draft is read, so the message carries the
        // updated time.
        repository.updateScheduleTime();
        final ScheduledMessage draft = repository.getEditingDraft();
        final AddScheduledMessage message = new AddScheduledMessage();
        message.setBody(draft.getBody());
        message.setUrgent(draft.isUrgent());
        message.setScheduledTime(draft.getScheduledTime());
        message.setType(draft.getType() == -1 ? null : draft.getType());
        message.setSubject(draft.getSubject());
        final ArrayList<ScheduledMessageRecipient> recipients = new ArrayList<>();
        if (ScheduledMessage.ScheduledMessageType.OneToOne.equals(draft.getTypeEnum())) {
            final List<Long> standardContactIds = draft.getStandardContactIds();
            final List<Long> memberIds = draft.getMemberIds();
            // A one-to-one message gets one recipient at most: the first standard contact if any,
            // else the first member; groups are ignored, and with neither no recipient list is
            // set.
            if (!standardContactIds.isEmpty()) {
                final ScheduledMessageRecipient recipient = new ScheduledMessageRecipient();
                recipient.setParticipantType(ScheduledMessageRecipient.RecipientKind.StandardContact.ordinal());
                recipient.setStandardContactId(standardContactIds.get(0));
                recipients.add(recipient);
                message.setRecipients(recipients);
            } else if (!memberIds.isEmpty()) {
                final ScheduledMessageRecipient recipient = new ScheduledMessageRecipient();
                recipient.setParticipantType(ScheduledMessageRecipient.RecipientKind.RegisteredMember.ordinal());
                recipient.setMemberId(memberIds.get(0));
                recipients.add(recipient);
                message.setRecipients(recipients);
            }

        } else if (ScheduledMessage.ScheduledMessageType.Group.equals(draft.getTypeEnum()) || ScheduledMessage.ScheduledMessageType.Dispatch.equals(draft.getTypeEnum())) {
            final List<Long> members = draft.getMemberIds();
            final List<Long> contacts = draft.getStandardContactIds();
            final List<Long> groups = draft.getContactGroupIds();
            if (!members.isEmpty()) {
                for (Long id : members) {
                    final ScheduledMessageRecipient recipient = new ScheduledMessageRecipient();
                    recipient.setParticipantType(ScheduledMessageRecipient.RecipientKind.RegisteredMember.ordinal());
                    recipient.setMemberId(id);
                    recipients.add(recipient);
                }
            }
            if (!contacts.isEmpty()) {
                for (Long id : contacts) {
                    final ScheduledMessageRecipient recipient = new ScheduledMessageRecipient();
                    recipient.setParticipantType(ScheduledMessageRecipient.RecipientKind.StandardContact.ordinal());
                    recipient.setStandardContactId(id);
                    recipients.add(recipient);
                }
            }
            if (!groups.isEmpty()) {
                for (Long id : groups) {
                    final ScheduledMessageRecipient recipient = new ScheduledMessageRecipient();
                    recipient.setParticipantType(ScheduledMessageRecipient.RecipientKind.ContactGroup.ordinal());
                    recipient.setContactGroupId(id);
                    recipients.add(recipient);
                }
            }
            message.setRecipients(recipients);
        }
        final List<Long> conversations = draft.getConversationIds();
        // Conversation ids are only attached when there is at least one.
        if (conversations.size() > 0) message.setConversationIds(conversations);
        return message;
    }


    private boolean isEditing() {
        // Editing mode depends only on the repository's pending schedule; save, cancel,
        // updateViewState and populateView all branch on it.
        return repository.hasPendingSchedule();
    }
}
