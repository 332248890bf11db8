/*
 * Builds a ScheduledMessageModel from the message ID and clone flag given at construction and
 * hands its Session out through getScheduledMessageParams. start does nothing, and stop only drops
 * the view reference.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.add_update_scheduled_msg;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.session2.Session;

public class ScheduledMessagePresenterImpl implements ScheduledMessageContract.ScheduledMessagePresenter {
    private ScheduledMessageModel model;
    @Nullable
    private ScheduledMessageContract.ScheduledMessageView view;

    public ScheduledMessagePresenterImpl(@NonNull ScheduledMessageContract.ScheduledMessageView view, @Nullable Long scheduledMessageIdToUpdate, @Nullable Boolean cloneRequested) {
        this.view = view;

        // A missing clone flag counts as false, so the model always receives a plain boolean.
        cloneRequested = cloneRequested == null ? Boolean.FALSE : cloneRequested;

        model = new ScheduledMessageModel(scheduledMessageIdToUpdate, cloneRequested);
    }

    @Override
    public Session getScheduledMessageParams() {
        return model.getParams();
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        view = null;
    }
}
