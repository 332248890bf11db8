/*
 * Groups three listener interfaces: an empty marker interface, a listener with four lifecycle
 * callbacks, and an error listener that takes a numeric code and a message.
 */
package com.garrobex.analytics.analyticsengine;

public interface AnalyticsCallbacks {

    interface MarkerListener {

    }

    interface LifecycleListener {
        void onStart();

        void onStop();

        void onResume();

        void onPause();
    }

    //Error codes and messages
    interface ErrorListener {
        void onError(int errorCode, String errorMsg);

        void onMessage(String message);
    }

}
