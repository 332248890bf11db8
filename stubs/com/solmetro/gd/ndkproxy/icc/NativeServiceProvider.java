// Stands in for the container SDK's internal native ICC service provider.
package com.solmetro.gd.ndkproxy.icc;

import android.util.Log;

import com.solmetro.gd.delegation.ProviderConnectionImpl;
import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.icc.GDServiceListener;
import com.solmetro.gd.iccbridge.ProviderConnection;
import com.solmetro.gd.services.ListenerServiceCallback;

public class NativeServiceProvider implements ListenerServiceCallback {
    private final ProviderConnection connection = new ProviderConnectionImpl();

    public ProviderConnection getConnection() {
        return connection;
    }

    public void setListener(GDServiceListener listener) {
        try {
            GDService.setServiceListener(listener);
        } catch (GDServiceException e) {
            Log.w("NativeServiceProvider", e.getMessage());
        }
    }
}
