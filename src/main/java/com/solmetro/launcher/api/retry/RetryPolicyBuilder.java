/*
 * Builds retry policies whose delays come from a fixed, shared schedule in milliseconds. The
 * static schedule is filled once, in order, with eight second-based entries followed by one entry
 * of three hours. build passes the configured retry count and filter to createPolicy, which
 * subclasses override to return their own policy type. Without the setters, maxRetries is 0 and
 * the filter is ACCEPT_ALL, which gives an empty delay list.
 */
package com.solmetro.launcher.api.retry;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RetryPolicyBuilder<T> {

    /**
     * Declared before the static block so the list exists when addDelays appends to it.
     */
    private static List<Long> defaultDelays = new ArrayList<>();

    static {
        addDelays(TimeUnit.SECONDS, 65, 65, 120, 120, 120, 300, 300, 300);
        addDelays(TimeUnit.HOURS, 3);
    }

    private int maxRetries = 0;
    private ResultFilter<T> filter = ResultFilter.ACCEPT_ALL;

    RetryPolicyBuilder() {
    }

    private static void addDelays(TimeUnit timeUnit, long... vals) {
        for (long delay : vals) {
            defaultDelays.add(timeUnit.toMillis(delay));
        }
    }

    public RetryPolicy<T> build() {
        return createPolicy(maxRetries, filter);
    }

    protected RetryPolicy<T> createPolicy(int maxRetries, @NonNull ResultFilter<T> filter) {
        return new RetryPolicy<>(buildDelays(maxRetries), filter);
    }

    public RetryPolicyBuilder<T> setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public RetryPolicyBuilder<T> setFilter(@NonNull ResultFilter<T> filter) {
        this.filter = filter;
        return this;
    }

    /**
     * Copies the defaults instead of keeping a view, because the policy removes entries as it
     * runs. attempts=3 gives 65000, 65000 and 120000 ms; attempts=11 gives all nine defaults plus
     * two more 10800000 ms entries. A negative count makes the ArrayList constructor throw
     * IllegalArgumentException.
     */
    List<Long> buildDelays(int attempts) {
        List<Long> delays = new ArrayList<>(attempts);
        delays.addAll(defaultDelays.subList(0, Math.min(attempts, defaultDelays.size())));

        // beyond the default schedule, repeat the last delay
        int repeatCount = attempts - defaultDelays.size();
        if (repeatCount > 0) {
            Long lastDelay = defaultDelays.get(defaultDelays.size() - 1);
            List<Long> delayRange = Collections.nCopies(repeatCount, lastDelay);
            delays.addAll(delayRange);
        }
        return delays;
    }

}
