package com.solmetro.gd.threat;

import com.garrobex.security.threat.bis.ndkproxy.BISThreatStatusListenerImpl;

/**
 * Forwards geo-zone and identity status to the threat status listener.
 */
public class ThreatStatusReporter {

    /**
     * Each reporter creates and owns its own listener instance.
     */
    private BISThreatStatusListenerImpl listener = new BISThreatStatusListenerImpl();

    /**
     * Reports a zone id and its status.
     * @param zoneId The zone in question.
     * @param status The status of the zone.
     */
    public void reportGeoZoneStatus(String zoneId, String status){
        listener.onNewGeoZoneStatus(zoneId,status);
    }

    /**
     * Arguments reach the listener unchanged and in the same order.
     */
    public void reportIdentityStatus(String identityId, String identityType, String status){
        listener.onNewIdentityStatus(identityId,identityType,status);
    }

    public void resetStatus(){
        listener.resetThreatStatus();
    }
}
