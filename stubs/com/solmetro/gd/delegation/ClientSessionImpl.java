// Stands in for the container SDK's internal ICC client session: requests go to the ICC stand-in.
package com.solmetro.gd.delegation;

import android.os.Bundle;

import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.iccbridge.ClientSession;
import com.solmetro.gd.iccbridge.IccException;
import com.solmetro.gd.iccbridge.IccOptions;

public class ClientSessionImpl implements ClientSession {

    public String sendRequest(String application, String service, String version, String method, Bundle bundle,
                              String[] attachments, IccOptions.ForegroundMode option) throws IccException {
        try {
            return GDServiceClient.sendTo(application, service, version, method, bundle.get("GDBundlePayLoad"),
                    attachments, GDICCForegroundOptions.values()[option.ordinal()]);
        } catch (GDServiceException e) {
            throw new IccException(IccException.ErrorCode.SERVICES_FAILED, e.getMessage());
        }
    }
}
