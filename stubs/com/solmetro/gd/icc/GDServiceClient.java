// Stands in for the container SDK's ICC client side: a request reaches the service listener of this process.
package com.solmetro.gd.icc;

import java.util.UUID;

public class GDServiceClient {

    static GDServiceClientListener clientListener;

    public static void setServiceClientListener(GDServiceClientListener listener) throws GDServiceException {
        clientListener = listener;
    }

    public static String sendTo(String application, String service, String version, String method,
                                Object params, String[] attachments, GDICCForegroundOptions option)
            throws GDServiceException {
        GDServiceListener target = GDService.serviceListener;
        if (target == null) {
            throw new GDServiceException("no provider of " + service + " at " + application);
        }
        String requestId = UUID.randomUUID().toString();
        String self = GDService.ownAddress();
        GDService.post(() -> {
            target.onReceiveMessage(self, service, version, method, params, attachments, requestId);
            if (clientListener != null) clientListener.onMessageSent(application, requestId, attachments);
        });
        return requestId;
    }
}
