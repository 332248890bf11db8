/*
 * Declares the view and presenter interfaces for scheduled message editing: the view is Checkable,
 * and the presenter is Startable and supplies a Session of parameters.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.add_update_scheduled_msg;

import app.task.base.Checkable;
import app.task.base.Startable;
import app.session2.Session;

/**
 * Class which describes view and presenter interfaces.
 */
public class ScheduledMessageContract {
    interface ScheduledMessageView extends Checkable {}

    interface ScheduledMessagePresenter extends Startable {
        Session getScheduledMessageParams();
    }
}
