/*
 * Sends mail requests to other apps through the service client base class. Both send methods build
 * a parameter map, address it to the email service ID and version, and report success when a
 * request ID comes back.
 */
package com.dravenex.secureline.shim.container.good.service;

import com.solmetro.gd.icc.GDICCForegroundOptions;

import java.util.Map;

public class EmailServiceClient extends SecureGDServiceClient {

    private static String emailServiceId = "com.solmetro.gfeservice.send-email";
    private static String serviceVersion = "1.0.0.0";
    /**
     * Counts every provider registered for the email service, including this app itself, because
     * hasProviders does not exclude the own package.
     */
    public boolean isEmailAvailable() {
        return hasProviders(emailServiceId, serviceVersion);
    }

    /**
     * Sends the message "mailto" with a single "url" entry and no attachments; returns false for a
     * null address or when sendRequest yields no request ID.
     */
    public boolean sendMailto(String address, String url) {

        if (address == null) return false;

        Map<String,Object> map = new ParamsBuilder()
                .add("url", url)
                .build();

        return sendRequest(
                address,
                emailServiceId,
                serviceVersion,
                "mailto",
                map,
                null,
                    GDICCForegroundOptions.PreferPeerInForeground
        ) != null;
    }


    public boolean sendEmail(String address, String to, String subject, String body, String [] attachArray) {

        if (address == null) return false;

        // toList wraps the single "to" string in a one-element list, so "a,b" is sent as one
        // entry, not two.
        Map<String,Object> map = new ParamsBuilder()
                .add("to", toList(to))
                .add("subject", subject)
                .add("body", body)
                .build();

        return sendRequest(
                address,
                emailServiceId,
                serviceVersion,
                "sendEmail",
                map,
                attachArray,
                GDICCForegroundOptions.PreferPeerInForeground
        ) != null;
    }


}
