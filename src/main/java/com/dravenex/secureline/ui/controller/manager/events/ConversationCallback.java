/*
 * Declares a single callback taking a message and two untyped objects; implementations may throw
 * any Exception.
 */
package com.dravenex.secureline.ui.controller.manager.events;

public interface ConversationCallback {
    void onResponse(String message, Object object, Object object2) throws Exception;
}
