/*
 * Single no-argument callback signalling that some work has finished.
 */
package com.dravenex.secureline.core.api.interfaces;

public interface CompletionListener {
    void onComplete();
}
