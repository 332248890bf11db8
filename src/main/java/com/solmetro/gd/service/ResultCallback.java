/*
 * Generic callback that is handed a result value together with an Exception argument.
 */
package com.solmetro.gd.service;

public interface ResultCallback<T>
{
    void onResult(T result, Exception exception);
}
