// Stands in for the container SDK's internal listener of container socket events.
package com.solmetro.gd.ndkproxy.net;

public interface GDSocketEventsListener {
    void onDataSaverEnforce();

    void onGDSocketClosed();

    void onGDSocketCreated();
}
