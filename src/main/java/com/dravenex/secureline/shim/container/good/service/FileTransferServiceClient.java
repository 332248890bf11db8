/*
 * Sends a list of files to another app as attachments of a "transferFile" request to the
 * file-transfer service. Any exception raised while building or sending the request is logged and
 * reported as false.
 */
package com.dravenex.secureline.shim.container.good.service;

import com.solmetro.gd.icc.GDICCForegroundOptions;

import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class FileTransferServiceClient  extends SecureGDServiceClient {

    private static String tag = "h";

    private static String transferServiceId = "com.solmetro.gdservice.transfer-file";
    private static String serviceVersion = "1.0.0.0";
    private static String transferAction = "transferFile";

    public boolean sendFiles(String address, List<String> files) {

        String requestId = null;

        try {
            List<String> attachments = new ArrayList<>();
            // Each name gets a leading slash, so "docs/a.pdf" is attached as "/docs/a.pdf"; a name
            // that already starts with "/" ends up with two.
            for (String f : files) {
                attachments.add("/" + f);
            }

            // No parameter map is sent; the request consists only of the action and the attachment
            // paths.
            requestId = sendRequest(
                    address,
                    transferServiceId,
                    serviceVersion,
                    transferAction,
                    null,
                    attachments.toArray(new String[attachments.size()]),
                    GDICCForegroundOptions.PreferPeerInForeground
            );
        } catch (Exception e) {
            Logger.errorWithException(tag, "sendFiles: ", e);
        }

        // True only when sendRequest returned a request ID. A null address, a send failure or a
        // thrown exception, such as from a null list, leaves it null.
        return requestId != null;
    }


}
