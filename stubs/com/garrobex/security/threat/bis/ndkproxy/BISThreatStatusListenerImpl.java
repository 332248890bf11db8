// Stands in for the container SDK's internal receiver of threat status from the native threat engine (it keeps the last status).
package com.garrobex.security.threat.bis.ndkproxy;

import java.util.HashMap;
import java.util.Map;

public class BISThreatStatusListenerImpl {
    private final Map<String, String> geoZones = new HashMap<>();
    private final Map<String, String> identities = new HashMap<>();

    public synchronized void onNewGeoZoneStatus(String zoneId, String status) {
        geoZones.put(zoneId, status);
    }

    public synchronized void onNewIdentityStatus(String identityId, String identityType, String status) {
        identities.put(identityType + ":" + identityId, status);
    }

    public synchronized void resetThreatStatus() {
        geoZones.clear();
        identities.clear();
    }
}
