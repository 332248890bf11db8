// Stands in for the container SDK's internal ICC provider connection: replies go to the ICC stand-in.
package com.solmetro.gd.delegation;

import android.os.Bundle;

import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.iccbridge.IccException;
import com.solmetro.gd.iccbridge.IccOptions;
import com.solmetro.gd.iccbridge.ProviderConnection;

public class ProviderConnectionImpl implements ProviderConnection {

    public void sendResponse(String application, Bundle bundle, IccOptions.ForegroundMode option, String[] attachments,
                             String requestId) throws IccException {
        try {
            GDService.replyTo(application, bundle.get("GDBundlePayLoad"), GDICCForegroundOptions.values()[option.ordinal()],
                    attachments, requestId);
        } catch (GDServiceException e) {
            throw new IccException(IccException.ErrorCode.SERVICES_FAILED, e.getMessage());
        }
    }
}
