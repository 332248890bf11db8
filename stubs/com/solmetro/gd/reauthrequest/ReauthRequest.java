// Stands in for the container SDK's internal reauthentication request sent over ICC.
package com.solmetro.gd.reauthrequest;

import com.solmetro.gd.services.GTServicesException;
import com.solmetro.gt.ndkproxy.icc.IccManager;

public class ReauthRequest {
    private final String id;
    private IccManager iccManager;

    public ReauthRequest(String id, String requester, String title, String message, long timeout, long reauthTtlMillis,
                         int retries, boolean servicesApplication, boolean notificationsRegistered) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setIccManager(IccManager iccManager) {
        this.iccManager = iccManager;
    }

    public void send() throws GTServicesException {
        iccManager.send("reauthRequest", id);
    }
}
