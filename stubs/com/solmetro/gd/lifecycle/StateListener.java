// Stands in for the container SDK's internal listener of the container state.
package com.solmetro.gd.lifecycle;

public interface StateListener {
    void onAuthorized();

    void onAuthResult(boolean authResult);

    void onReset();

    void onLocked();
}
