/*
 * Callback that reports a load outcome: a possibly null path on success, or a failure with no
 * details.
 */
package com.dravenex.secureline.ui.view.dravenex.util.cache;

import androidx.annotation.Nullable;

public interface LoadCallback {
    void onSuccess(@Nullable String path);

    void onFailure();
}
