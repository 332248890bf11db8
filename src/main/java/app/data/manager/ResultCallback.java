package app.data.manager;

import androidx.annotation.Nullable;

/**
 * Interface used to post the async task results.
 * One can use it depending on various default return types like:
 * {@link Boolean}, {@link Integer} etc.
 */
public interface ResultCallback<T> {
    /**
     * result may be null. Callers in this package pass null when the user is not logged in.
     */
    void onResult(@Nullable T result);
}
