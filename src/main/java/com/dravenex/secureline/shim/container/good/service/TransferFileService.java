/*
 * Registers the transfer-file ICC service with one action, "transferFile", and only acknowledges
 * requests routed to it.
 */
package com.dravenex.secureline.shim.container.good.service;

import com.solmetro.gd.icc.GDICCForegroundOptions;

public class TransferFileService implements GDServiceHandler {

    /**
     * Used as the lookup key in ICCServiceListener, so it must equal the requested service name
     * exactly.
     */
    private static final String SERVICE_NAME = "com.solmetro.gdservice.transfer-file";

    @Override
    public String[] getActions() {
        return new String[]{"transferFile"};
    }

    @Override
    public void handleRequest(GDProvidedServiceRequest request) {
        request.replyAck(GDICCForegroundOptions.PreferMeInForeground);
    }

    @Override
    public String getServiceId() {
        return SERVICE_NAME ;
    }
}
