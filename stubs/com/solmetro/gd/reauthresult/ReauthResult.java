// Stands in for the container SDK's internal reauthentication result sent over ICC.
package com.solmetro.gd.reauthresult;

import com.solmetro.gd.services.GTServicesException;
import com.solmetro.gt.ndkproxy.icc.IccManager;

public class ReauthResult {
    private final String userId;
    private IccManager iccManager;

    private ReauthResult(String userId) {
        this.userId = userId;
    }

    public static ReauthResult create(String userId, int authType, int actionId) {
        return userId == null ? null : new ReauthResult(userId);
    }

    public void setIccManager(IccManager iccManager) {
        this.iccManager = iccManager;
    }

    public void send() throws GTServicesException {
        iccManager.send("reauthResult", userId);
    }
}
