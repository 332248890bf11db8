/*
 * Owns the process-wide request executor and routes submitted requests to it. The executor's HTTP
 * client verifies the server's peer certificate only while a specific entitlement is granted; the
 * manager listens for entitlement changes and replaces the whole executor, with a new client, when
 * that entitlement changes.
 */
package com.solmetro.launcher.network;

import androidx.annotation.NonNull;

import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import com.solmetro.gd.net.GDHttpClient;
import com.solmetro.launcher.network.request.Request;
import com.solmetro.launcher.network.request.RequestContext;
import com.solmetro.launcher.api.response.Response;
import com.solmetro.launcher.api.response.ResponseListener;
import com.solmetro.launcher.api.retry.RetryPolicy;
import com.solmetro.launcher.policy.EntitlementManager;
import com.solmetro.launcher.util.Logger;

public class HttpExecutorManager implements EntitlementManager.EntitlementListener {

    private EntitlementManager settings;

    /**
     * volatile so submit on any thread sees an executor replaced by onEntitlementChanged; tasks
     * already queued on the old executor keep running there.
     */
    private volatile BaseHttpExecutor executor;

    /**
     * Holder class: the instance and its listener registration are created on the first
     * getInstance call, and class initialization makes that happen once.
     */
    private static final class InstanceHolder {
        private static final HttpExecutorManager INSTANCE = new HttpExecutorManager(EntitlementManager.getInstance());
    }

    private HttpExecutorManager(EntitlementManager settings) {
        this.settings = settings;

        settings.addListener(this);

        executor = createExecutor(this.settings.isEntitled("com.garrobex.feature.validatebemscertificate"));
    }

    private BaseHttpExecutor createExecutor(boolean validatePeer) {
        return new AsyncHttpExecutor(createClient(validatePeer), new DefaultRequestHandler());
    }

    public static HttpExecutorManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void configureParams(HttpParams params) {
        // Both values are milliseconds: 60000 allows 60 seconds to connect and 60 seconds of
        // socket inactivity while reading.
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 60000);
        HttpConnectionParams.setStaleCheckingEnabled(params, true);
    }

    private GDHttpClient createClient(boolean validatePeer) {
        GDHttpClient client = new GDHttpClient();

        if (validatePeer) {
            Logger.info(this, "Peer Verification Enabled");
        } else {
            Logger.info(this, "Peer Verification Disabled");
            client.disablePeerVerification();
        }
        configureParams(client.getParams());

        return client;
    }

    public void submit(@NonNull Request request, @NonNull RetryPolicy<Response> retryPolicy, @NonNull ResponseListener listener) {
        executor.enqueue(new RequestContext(request, listener, retryPolicy));
    }

    @Override
    public void onEntitlementChanged(String entitlement, boolean value) {
        if (entitlement.equals("com.garrobex.feature.validatebemscertificate")) {
            // Any change event for this entitlement builds a new executor and client, even when
            // the value is the same as before.
            executor = createExecutor(value);
        }
    }
}
