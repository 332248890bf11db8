// Stands in for the container SDK's internal native ICC client.
package com.solmetro.gd.ndkproxy.icc;

import android.util.Log;

import com.solmetro.gd.delegation.ClientSessionImpl;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.iccbridge.ClientSession;
import com.solmetro.gd.services.ServiceCallback;

public class NativeServiceClient implements ServiceCallback {
    private final ClientSession session = new ClientSessionImpl();

    public ClientSession getSession() {
        return session;
    }

    public void setListener(GDServiceClientListener listener) {
        try {
            GDServiceClient.setServiceClientListener(listener);
        } catch (GDServiceException e) {
            Log.w("NativeServiceClient", e.getMessage());
        }
    }
}
