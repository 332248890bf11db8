/*
 * Holds a list of retry delays in milliseconds that is consumed as it is used, plus a filter, so
 * each instance tracks its own progress through the schedule.
 */
package com.solmetro.launcher.api.retry;

import androidx.annotation.NonNull;

import java.util.List;

public class RetryPolicy<T> {

    public static RetryPolicy DEFAULT_POLICY = new RetryPolicyBuilder().setMaxRetries(0).build();

    private List<Long> delays;
    private ResultFilter<T> filter;

    RetryPolicy(@NonNull List<Long> delays, @NonNull ResultFilter<T> filter) {
        this.filter = filter;
        this.delays = delays;
    }

    private boolean isExhausted() {
        return delays.isEmpty();
    }

    public long nextDelay() {
        // Removes the head, so each delay is handed out once; remove(0) on an empty list throws
        // IndexOutOfBoundsException.
        return delays.remove(0);
    }

    public boolean shouldRetry(T result) {
        return filter.accept(result) || isExhausted();
    }
}
