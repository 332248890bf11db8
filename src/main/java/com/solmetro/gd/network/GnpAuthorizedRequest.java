/*
 * Extends the base network request so that, before sending, it asks a GNP token provider for a
 * token asynchronously and writes it into an Authorization header. It also adds an organisation-id
 * header taken from the analytics engine. attachToken registers a callback: onToken fills the
 * headers map inherited from the base class, while onError records the error code and message on
 * this request. Both paths then report back through onPrepared, passing true only on failure.
 */
package com.solmetro.gd.network;

import com.garrobex.analytics.analyticsengine.AnalyticsEngine;
import com.garrobex.analytics.analyticsengine.AnalyticsCallbacks;
import com.garrobex.analytics.analyticsengine.BlackberryAnalyticsCommon;
import com.garrobex.analytics.analyticsengine.InstanceHolder;
import com.solmetro.gd.logging.GDLogger;
import com.solmetro.gd.service.ServiceInfo;
import com.solmetro.gd.strategy.NetworkStrategy;

import java.util.Map;
import java.util.Objects;

public class GnpAuthorizedRequest extends BaseNetworkRequest {
    private final Class logClass = GnpAuthorizedRequest.class;
    private final GnpTokenProvider tokenProvider;

    public GnpAuthorizedRequest(ResponseHandler2 callback, ServiceInfo service, GnpTokenProvider provider, NetworkStrategy networkStrategy, SecurityInterceptor securityInterceptor) {
        super(callback, service, networkStrategy, securityInterceptor);
        this.tokenProvider = provider;
    }

    @Override
    public void attachToken(final NetworkTask.Request callback) {
        GDLogger.debug(logClass, " Obtaining GNP token for request.");
        // Objects.requireNonNull throws a NullPointerException here if no provider was given,
        // before any token is requested. The callback is an inner class of that provider instance,
        // which is why the qualified new is used.
        GnpTokenProvider.TokenCallback responseListener = Objects.requireNonNull(tokenProvider).new TokenCallback() {

            @Override
            public void onToken(String token) {
                Map map = GnpAuthorizedRequest.this.headers;
                AnalyticsCallbacks schedulerListener = (AnalyticsCallbacks) com.garrobex.analytics.analyticsengine.ComponentRegistry.getScheduler();
                if (schedulerListener == null) {
                    throw null;
                }
                // the header format depends on the configured mode
                int headerMode = BlackberryAnalyticsCommon.getInstance().getEventInterval();
                // Mode 1 uses the Good-GD-GNPToken scheme, and modes 2 and 3 use the
                // BBRY-GNP-Token scheme. For any other value no Authorization header is added, yet
                // onPrepared(false) is still called.
                switch (headerMode) {
                    case 1:
                        map.put("Authorization", "Good-GD-GNPToken " + token);
                        break;
                    case 2: {
                        map.put("Authorization", "BBRY-GNP-Token " + token);
                        break;
                    }
                    case 3: {
                        map.put("Authorization", "BBRY-GNP-Token " + token);
                        break;
                    }
                }

                // Passing false tells the caller that preparation did not fail, so the request
                // proceeds with the headers set above.
                callback.onPrepared(false);
            }

            @Override
            public void onError(int error) {
                GDLogger.error(GnpAuthorizedRequest.this.logClass, "Unable to get GNP Token, due to Error: " + error);

                GnpAuthorizedRequest.this.setError(error);
                // Only codes 1009 and 1015 get a readable message; any other code is recorded
                // through setError alone.
                if (1009 == error) {
                    GnpAuthorizedRequest.this.setErrorMessage("Error in generating Authorization Token");
                } else if (1015 == error) {
                    GnpAuthorizedRequest.this.setErrorMessage("Unable to generate GNP Token. Token timed out.");
                }
                callback.onPrepared(true);
            }
        };

        tokenProvider.requestToken(responseListener);
    }

    @Override
    public void addHeaders(NetworkTask.Request request, NetworkTask.Listener listener) {
        // Written into the shared headers map before the base method runs, so the organisation id
        // is already present when the base implementation executes.
        headers.put("X-BBRY-OrgId", ((AnalyticsEngine) InstanceHolder.getInstance()).getEnterpriseId());
        super.addHeaders(request, listener);
    }
}
