/*
 * Builds payload-carrying requests, handing each one the single token provider given at
 * construction along with the per-call handler, payload, service, strategy and interceptor.
 */
package com.solmetro.gd.network;

import com.solmetro.gd.service.ServiceInfo;
import com.solmetro.gd.strategy.NetworkStrategy;

public class NetworkRequestFactory {
    private GnpTokenProvider tokenProvider;

    public NetworkRequestFactory(GnpTokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    /**
     * Every call returns a new request object, and the byte array is passed on as its payload.
     */
    public NetworkRequest create(ResponseHandler2 handler, byte[] obj, ServiceInfo service, NetworkStrategy networkStrategy, SecurityInterceptor securityInterceptor) {
        return new PayloadNetworkRequest(handler, obj, service, tokenProvider, networkStrategy, securityInterceptor);
    }
}
