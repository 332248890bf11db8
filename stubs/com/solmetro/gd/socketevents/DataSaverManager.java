// Stands in for the container SDK's internal data saver state of the container sockets.
package com.solmetro.gd.socketevents;

class DataSaverManager {
    private static boolean enforced;

    static void enforce() {
        enforced = true;
    }

    static void notifyListeners() {
        SocketEventRelay relay = SocketEventRelay.getInstance();
        if (relay != null) {
            relay.setDataSaverEnforced(enforced);
        }
    }
}
