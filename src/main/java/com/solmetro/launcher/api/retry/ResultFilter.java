/*
 * Predicate that decides whether a result is accepted; ACCEPT_ALL and REJECT_ALL are raw-typed
 * constants that return true and false for any input.
 */
package com.solmetro.launcher.api.retry;

public interface ResultFilter<T> {
    ResultFilter ACCEPT_ALL = new ResultFilter() {
        @Override
        public boolean accept(Object result) {
            return true;
        }
    };

    ResultFilter REJECT_ALL = new ResultFilter() {
        @Override
        public boolean accept(Object result) {
            return false;
        }
    };

    boolean accept(T result);
}
