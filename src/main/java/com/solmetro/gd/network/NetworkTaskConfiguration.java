/*
 * Holds timing settings for GET and POST network tasks, each given as a base interval plus a
 * random window, and derives a concrete delay for each. The five-argument constructor draws both
 * delays at once through randomizeDelays, while the seven-argument one takes them as given.
 * isValid treats -1 in any field as unset. matches compares only the intervals, windows and the
 * user-correlation flag, ignoring the drawn delays.
 */
package com.solmetro.gd.network;

import java.security.SecureRandom;
import java.util.Locale;

public class NetworkTaskConfiguration {

    public int interval;
    public int window;
    public int postInterval;
    public int postWindow;

    private int getDelay;
    private int postDelay;

    private boolean userCorrelation;

    public NetworkTaskConfiguration(int interval, int window, boolean userCorrelation, int postInterval, int postWindow) {

        this.interval = interval;
        this.window = window;
        this.userCorrelation = userCorrelation;

        this.postInterval = postInterval;
        this.postWindow = postWindow;
        randomizeDelays();
    }

    /**
     * The delays passed here are kept as they are and change only if randomizeDelays is called
     * later.
     */
    public NetworkTaskConfiguration(int interval, int window, boolean userCorrelation, int postInterval, int postWindow, int getDelay, int postDelay) {

        this.interval = interval;
        this.window = window;
        this.userCorrelation = userCorrelation;

        this.postInterval = postInterval;
        this.postWindow = postWindow;

        this.getDelay = getDelay;
        this.postDelay = postDelay;
    }

    public int getDelay() {
        return getDelay;
    }

    public boolean getUserCorrelation() {
        return userCorrelation;
    }

    public int getPostDelay() { return postDelay; }

    boolean isValid () {
        return interval != -1 && window != -1 && postInterval != -1 && postWindow != -1 && getDelay != -1 && postDelay != -1;
    }


    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "NetworkTaskConfiguration get[i/w]: [%d/%d] post[i/w]: [%d/%d] delay for get:[%d] delay for post:[%d] is valid: %b & userCorrelation: %b",
                interval, window, postInterval, postWindow, getDelay, postDelay,  isValid(), userCorrelation);
    }

    boolean matches(NetworkTaskConfiguration rhs) {
        return rhs != null
                && rhs.interval == interval
                && rhs.window == window
                && rhs.postInterval == postInterval
                && rhs.postWindow == postWindow
                && rhs.userCorrelation == userCorrelation;
    }

    public void randomizeDelays() {
        // The delay falls between interval and interval + window - 1: for example, an interval of
        // 60 with a window of 30 gives 60 to 89. A window of zero or less means no jitter, because
        // nextInt requires a positive bound.
        getDelay = window > 0 ? interval + new SecureRandom().nextInt(window) : interval;
        postDelay = postWindow > 0 ? postInterval + new SecureRandom().nextInt(postWindow) : postInterval;
    }


}
