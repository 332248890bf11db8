/*
 * Asks another app over ICC to open a URL and reports whether the request went out.
 */
package com.dravenex.secureline.shim.container.good.service;

import com.solmetro.gd.icc.GDICCForegroundOptions;

public class OpenUrlService extends SecureGDServiceClient {
    private static String openUrlService = "com.solmetro.gdservice.open-url.http";
    private static String serviceVersion = "1.0.0.0";
    private static String methodName = "open";

    public boolean openUrl (String address, String messageText){

        // address names the target app, and null returns false without sending. messageText is
        // sent as the "url" parameter, and success means sendRequest returned a non-null result.
        if (address == null) {
            return false;
        }
        return sendRequest(address, openUrlService, serviceVersion, methodName, new ParamsBuilder().add(
                "url", messageText).build(), null, GDICCForegroundOptions.PreferPeerInForeground) != null;
    }
}
