/*
 * Generic callback where success, failure and named events carry T values.
 */
package com.dravenex.secureline.core.api.interfaces;

public interface ApiCallback<T> {
    void onSuccess(T response);
    void onFailure(T response);
    void onEvent(String event, String message, T payload, T extra);
}
