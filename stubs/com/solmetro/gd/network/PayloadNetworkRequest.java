// Stands in for the container SDK's internal backend request with a body.
package com.solmetro.gd.network;

import com.solmetro.gd.service.ServiceInfo;
import com.solmetro.gd.strategy.NetworkStrategy;

public class PayloadNetworkRequest extends GnpAuthorizedRequest {
    private final byte[] payload;

    public PayloadNetworkRequest(ResponseHandler2 callback, byte[] payload, ServiceInfo service, GnpTokenProvider provider,
                                 NetworkStrategy networkStrategy, SecurityInterceptor securityInterceptor) {
        super(callback, service, provider, networkStrategy, securityInterceptor);
        this.payload = payload;
    }
}
