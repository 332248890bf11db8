/*
 * Drives the scheduled-message list screen: it reads messages for one member through a repository,
 * filtered by an optional status, and pushes them to the view. User actions (enable, disable,
 * delete, sync) go to the repository only when it reports a connection; otherwise the view shows a
 * no-network error. Results come back later as named events through handleUIEvent, and its
 * handlers edit one row, reload the list or show an error toast. start captures the member id and
 * registers for events; stop unregisters and detaches the view, after which no handler touches the
 * screen.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.list_scheduled_msg;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.data.model.schedule.ScheduledMessage;
import app.data.model.schedule.ScheduledMessage.ScheduledMessageStatus;
import app.scheduling.ScheduledCall;
import app.scheduling.ScheduledContact;
import app.scheduling.ScheduledMessageList;
import app.scheduling.ScheduledRecipient;
import app.events.UiEventListener;

import com.dravenex.secureline.ui.view.dravenex.gui.dialog.scheduled_msg.ScheduledMessageListLongPressDialog;

import java.util.ArrayList;

public class ScheduledMessageListPresenter implements ScheduledMessageListContract.DetailsPresenter, UiEventListener {

    /**
     * Set to null in stop. Every handler checks it together with isValid before touching the
     * screen, since events and fetch callbacks can arrive after the screen is gone.
     */
    @Nullable
    private ScheduledMessageListContract.DetailsView view;
    /**
     * Captured once in start and used for list loads and syncs. Enable, disable and delete instead
     * read the repository's current member id on each call.
     */
    private long memberId;
    /**
     * Created by the presenter itself; it receives all commands and also supplies the session
     * manager used for event registration.
     */
    private ScheduledMessageRepository repository;
    /**
     * Null means all statuses. Otherwise it decides which messages fetchMessages returns and
     * whether an enable or disable success removes a row or updates it.
     */
    @Nullable
    private ScheduledMessageStatus statusFilter;
    /**
     * True from the moment loadNextPage starts a sync until a list success or failure event
     * arrives, so a second sync cannot start in between.
     */
    private boolean requestPending;

    public ScheduledMessageListPresenter(@NonNull ScheduledMessageListContract.DetailsView view) {
        this.view = view;
        repository = new ScheduledMessageRepository();
        requestPending = false;
    }

    /*
     * Enables or disables a message, or reports the missing connection
     */
    private void updateStatus(long messageId, ScheduledMessageStatus status) {
        if (repository.isConnected()) {
            // Active enables the message; any other status, including InActive from markInactive,
            // disables it.
            if (ScheduledMessageStatus.Active.equals(status)) {
                repository.enableMessage(repository.getUptime(), messageId);
            } else {
                repository.disableMessage(repository.getUptime(), messageId);
            }
        } else {
            if (view != null && view.isValid()) {
                view.showNoNetworkError();
            }
        }
    }

    /*
     * Private handler method for addMessageSuccess
     */
    private void onAddMessageSuccess(@Nullable Object tag) {
        // A newly added message is not in the shown list, so the whole list is fetched again with
        // the current filter and without the disclaimer.
        if (view != null && view.isValid()) {
            loadMessages(false);
        }
    }

    /*
     * Private handler method for deleteMessageFailure
     */
    private void onDeleteMessageFailure(@Nullable Object tag) {
        if (view != null && view.isValid()) {
            // Each event type carries its own payload class; a failure payload of any other type
            // is dropped without a toast.
            if (tag instanceof ScheduledCall) {
                view.showToastFromBackground(((ScheduledCall) tag).getErrorMessage());
            }
        }
    }

    /*
     * Private handler method for deleteMessageSuccess
     */
    private void onDeleteMessageSuccess(@Nullable Object tag) {
        if (tag instanceof ScheduledCall) {
            if (view != null && view.isValid()) {
                // A delete success always removes the row, whatever the filter.
                view.removeMessageItem(((ScheduledCall) tag).getCall().getScheduledMessageId(), statusFilter);
            }
        }
    }

    /*
     * Private handler method for disableMessageFailure
     */
    private void onDisableMessageFailure(@Nullable Object tag) {
        if (view != null && view.isValid()) {
            if (tag instanceof ScheduledContact) {
                view.showToastFromBackground(((ScheduledContact) tag).getErrorMessage());
            }
        }
    }

    /*
     * Private handler method for disableMessageSuccess
     */
    private void onDisableMessageSuccess(@Nullable Object tag) {
        if (tag instanceof ScheduledContact) {
            if (view != null && view.isValid()) {
                // With a filter other than InActive, the disabled message no longer matches, so it
                // is removed; with no filter or the InActive filter it stays and only its status
                // changes. For example, filter Active and id 42 gives removeMessageItem(42,
                // Active), while a null filter gives updateItemStatus(42, InActive).
                if (statusFilter != null
                    && !statusFilter.equals(ScheduledMessageStatus.InActive)) {
                    view.removeMessageItem(((ScheduledContact) tag).getContact().getScheduledMessageId(), statusFilter);
                } else {
                    view.updateItemStatus(((ScheduledContact) tag).getContact().getScheduledMessageId(),
                            ScheduledMessageStatus.InActive);
                }
            }
        }
    }

    /*
     * Private handler method for enableMessageFailure
     */
    private void onEnableMessageFailure(@Nullable Object tag) {
        if (view != null && view.isValid()) {
            if (tag instanceof ScheduledRecipient) {
                view.showToastFromBackground(((ScheduledRecipient) tag).getErrorMessage());
            }
        }
    }

    /*
     * Private handler method for enableMessageSuccess
     */
    private void onEnableMessageSuccess(@Nullable Object tag) {
        if (tag instanceof ScheduledRecipient) {
            if (view != null && view.isValid()) {
                // This mirrors the disable case: only a null or Active filter keeps the row and
                // updates its status.
                if (statusFilter != null
                    && !statusFilter.equals(ScheduledMessageStatus.Active)) {
                    view.removeMessageItem(((ScheduledRecipient) tag).getRecipient().getScheduledMessageId(), statusFilter);
                } else {
                    view.updateItemStatus(((ScheduledRecipient) tag).getRecipient().getScheduledMessageId(),
                            ScheduledMessageStatus.Active);
                }
            }
        }
    }

    /*
     * Private handler method for updateMessageSuccess
     */
    private void onUpdateMessageSuccess(@Nullable Object tag) {
        if (view != null && view.isValid()) {
            loadMessages(false);
        }
    }

    /*
     * Private handler method for list messages success event
     */
    private void onListMessagesSuccess(@Nullable Object tag) {
        // Cleared before the view check, so a result that arrives while the view is invalid still
        // lets the next loadNextPage start a sync.
        requestPending = false;
        if (view != null && view.isValid()) {
            view.showSyncProgress(false);
            // After a sync, the shown list is read again through fetchMessages rather than built
            // from the event payload.
            loadMessages(false);
        }
    }

    /*
     * Private handler method for list messages failure event
     */
    private void onListMessagesFailure(@Nullable Object tag) {
        requestPending = false;
        if (view == null || !view.isValid()) {
            return;
        }
        view.showSyncProgress(false);

        if (tag instanceof ScheduledMessageList) {
            view.showToastFromBackground(((ScheduledMessageList) tag).getErrorMessage());
        }
    }

    @Override
    public void start() {
        // memberId is fixed here, so start must run before loadMessages or loadNextPage; until
        // then those calls use 0.
        memberId = repository.getUptime();
        registerEvents(true);
    }

    /*
     * Register / UnRegister the events to be listened with the event manager
     */
    private void registerEvents(boolean register) {
        // The same array is used to add and remove listeners, and each string must match a case in
        // handleUIEvent; update and add register only their success events.
        String[] events = new String[]{"EVENT_LIST_SCHEDULED_MESSAGES_SUCCESS",
                "EVENT_LIST_SCHEDULED_MESSAGES_FAILURE",
                "EVENT_DISABLE_SCHEDULED_MESSAGE_SUCCESS",
                "EVENT_DISABLE_SCHEDULED_MESSAGE_FAILURE",
                "EVENT_ENABLE_SCHEDULED_MESSAGE_SUCCESS",
                "EVENT_ENABLE_SCHEDULED_MESSAGE_FAILURE",
                "EVENT_DELETE_SCHEDULED_MESSAGE_SUCCESS",
                "EVENT_DELETE_SCHEDULED_MESSAGE_FAILURE",
                "EVENT_UPDATE_SCHEDULED_MESSAGE_SUCCESS",
                "EVENT_ADD_SCHEDULED_MESSAGE_SUCCESS"};
        if (register) {
            repository.getSessionManager().addListeners(events, this);
        } else {
            repository.getSessionManager().removeListeners(events, this);
        }
    }

    @Override
    public void markInactive(long messageId) {
        updateStatus(messageId, ScheduledMessageStatus.InActive);
    }

    @Override
    public void deleteMessage(long messageId) {
        if (repository.isConnected()) {
            repository.deleteMessage(repository.getUptime(), messageId);
        } else {
            if (view != null && view.isValid()) {
                view.showNoNetworkError();
            }
        }
    }

    @Override
    public void markActive(long messageId) {
        updateStatus(messageId, ScheduledMessageStatus.Active);
    }

    @Override
    public void onRefreshRequested(boolean forceRefresh) {
        if (forceRefresh) {
            // "Do not show again" on the disclaimer: only the preference changes, no load starts.
            repository.dismissDisclaimer();
        }
    }

    @Override
    public void loadNextPage() {
        // A sync is already running, and its result event will reload the list.
        if (requestPending) {
            return;
        }

        if (view == null || !view.isValid()) {
            return;
        }

        if (repository.isConnected()) {
            view.showSyncProgress(true);
            requestPending = true;
            // This only starts the sync; the result returns as a list success or failure event,
            // which clears requestPending and hides the progress.
            repository.syncScheduledMessages(memberId);
        } else {
            if (view != null && view.isValid()) {
                view.showNoNetworkError();
            }
            view.showSyncProgress(false);
        }
    }

    @Override
    public void loadMessages(boolean isNewMessageDisclaimerRequired) {
        if (view == null || !view.isValid()) {
            return;
        }

        // The disclaimer shows only when the caller asks for it and the repository still reports
        // it enabled; onRefreshRequested(true) turns it off.
        if (isNewMessageDisclaimerRequired && repository.isShowScheduledMsgDisclaimer()) {
            view.showDisclaimer();
        }
        view.setLoadingFromDbVisible(true);

        // The callback can run after stop, so the view is checked again inside it before the list
        // is shown and the loading indicator hidden.
        repository.fetchMessages(memberId, statusFilter, scheduledMessages -> {
            if (scheduledMessages == null) {
                // Initialize empty list
                scheduledMessages = new ArrayList<>();
            }

            if (view != null && view.isValid()) {
                view.showMessages(scheduledMessages, statusFilter);
                view.setLoadingFromDbVisible(false);
            }
        });
    }

    @Override
    public void setStatusFilter(@Nullable ScheduledMessageStatus statusFilter) {
        // Changing the filter reloads at once, so the view only receives lists fetched for the new
        // filter.
        this.statusFilter = statusFilter;
        loadMessages(false);
    }

    @Override
    public ScheduledMessageListLongPressDialog.MenuConfig buildLongPressDialogData(ScheduledMessage scheduledMessage) {
        // The flags follow from the status ordinal: Active gives manageable, enabled and editable;
        // InActive gives manageable and editable; Processed gives only cloneable; any other status
        // is only editable.
        ScheduledMessageListLongPressDialog.MenuConfig menuConfig = new ScheduledMessageListLongPressDialog.MenuConfig();
        menuConfig.setId(scheduledMessage.getId());
        menuConfig.setManageable(ScheduledMessageStatus.Active.ordinal() == scheduledMessage.getStatus()
                || ScheduledMessageStatus.InActive.ordinal() == scheduledMessage.getStatus());
        menuConfig.setEnabled(ScheduledMessageStatus.Active.ordinal() == scheduledMessage.getStatus());
        menuConfig.setEditable(ScheduledMessageStatus.Processed.ordinal() != scheduledMessage.getStatus());
        menuConfig.setCloneable(ScheduledMessageStatus.Processed.ordinal() == scheduledMessage.getStatus());
        return menuConfig;
    }

    @Override
    public void stop() {
        // Once the view is null, event handlers and pending fetch callbacks leave the screen
        // alone.
        registerEvents(false);
        view = null;
    }

    @Override
    public void handleUIEvent(String tag, Object object) {
        // Tags not listed are ignored; each handler gets the raw event payload and checks its type
        // itself.
        switch (tag) {
            case "EVENT_LIST_SCHEDULED_MESSAGES_SUCCESS":
                onListMessagesSuccess(object);
                break;
            case "EVENT_LIST_SCHEDULED_MESSAGES_FAILURE":
                onListMessagesFailure(object);
                break;
            case "EVENT_DISABLE_SCHEDULED_MESSAGE_SUCCESS":
                onDisableMessageSuccess(object);
                break;
            case "EVENT_DISABLE_SCHEDULED_MESSAGE_FAILURE":
                onDisableMessageFailure(object);
                break;
            case "EVENT_ENABLE_SCHEDULED_MESSAGE_SUCCESS":
                onEnableMessageSuccess(object);
                break;
            case "EVENT_ENABLE_SCHEDULED_MESSAGE_FAILURE":
                onEnableMessageFailure(object);
                break;
            case "EVENT_DELETE_SCHEDULED_MESSAGE_SUCCESS":
                onDeleteMessageSuccess(object);
                break;
            case "EVENT_DELETE_SCHEDULED_MESSAGE_FAILURE":
                onDeleteMessageFailure(object);
                break;
            case "EVENT_UPDATE_SCHEDULED_MESSAGE_SUCCESS":
                onUpdateMessageSuccess(object);
                break;
            case "EVENT_ADD_SCHEDULED_MESSAGE_SUCCESS":
                onAddMessageSuccess(object);
                break;
        }
    }
}
