package com.solmetro.launcher.bissecurity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.launcher.bis.model.SecurityReport;
import com.solmetro.launcher.bis.model.SecurityStatus;

import java.util.LinkedList;
import java.util.List;

/**
 * Abstract class for Accessing BIS security status and changes.
 */
public abstract class BisStatusProvider {

    /**
     * Duplicates are kept: adding a listener twice notifies it twice, and removeListener removes
     * one occurrence only.
     */
    private final List<StatusListener> listeners = new LinkedList<>();

    public void addListener(@NonNull StatusListener listener) {
        listeners.add(listener);
    }

    /**
     * Calls listeners in the order they were added, on the caller's thread.
     */
    void notifyListeners(@NonNull SecurityStatus status) {
        for (StatusListener listener : listeners) {
            listener.onStatusChanged(status);
        }
    }

    /**
     * @return true if BIS features are enabled.
     */
    public abstract boolean isEnabled();

    /**
     * @return latest security status, or default status if not available.
     */
    @NonNull
    public abstract SecurityStatus getStatus();

    /**
     * @return detailed security report data about the user status (if available).
     */
    @Nullable
    public abstract SecurityReport getDetails();


    public void removeListener(@NonNull StatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listen to BIS security status changes.
     */
    public interface StatusListener {
        /**
         * @param status latest security status
         */
        void onStatusChanged(@NonNull SecurityStatus status);
    }

}
