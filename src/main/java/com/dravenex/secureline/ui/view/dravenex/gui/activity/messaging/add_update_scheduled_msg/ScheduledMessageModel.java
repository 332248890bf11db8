package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.add_update_scheduled_msg;

import androidx.annotation.Nullable;

import app.task.base.BaseExecutor;
import app.session2.Session;

/**
 * Holds the parameters used for scheduled message management.
 */
public class ScheduledMessageModel extends BaseExecutor {
    private Session params;

    /**
     * A null ID means a new message. The session is built once, and getParams always returns that
     * same instance.
     */
    public ScheduledMessageModel(@Nullable Long scheduledMessageIdToUpdate, boolean cloneRequested) {
        params = new Session(scheduledMessageIdToUpdate, cloneRequested);
    }

    /**
     * @return parameters, which will be used for scheduled message management.
     */
    public Session getParams() {
        return params;
    }
}
