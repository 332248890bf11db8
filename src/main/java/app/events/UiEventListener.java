package app.events;

import androidx.annotation.CallSuper;

/**
 * Interface for objects that receive events dispatched by name.
 */
public interface UiEventListener {

    /**
     * Handles a dispatched event.
     * @param event the event name
     * @param payLoad the object instance to be passed along the event.
     */
    @CallSuper
    void handleUIEvent(String event, Object payLoad);
}
