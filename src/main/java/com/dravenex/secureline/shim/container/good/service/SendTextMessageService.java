/*
 * Registers the send-text-message ICC service with one action and acknowledges requests routed to
 * it without doing anything else.
 */
package com.dravenex.secureline.shim.container.good.service;

import com.solmetro.gd.icc.GDICCForegroundOptions;

public class SendTextMessageService implements GDServiceHandler {
    /**
     * Must equal the requested service name exactly, since ICCServiceListener looks handlers up by
     * this id.
     */
    private static final String SERVICE_NAME = "com.solmetro.gdservice.send-text-message";

    @Override
    public String[] getActions() {
        return new String[]{"sendTextMessage"};
    }

    @Override
    public void handleRequest(GDProvidedServiceRequest gdProvidedServiceRequest) {
        gdProvidedServiceRequest.replyAck(GDICCForegroundOptions.PreferMeInForeground);
    }

    @Override
    public String getServiceId() {
        return SERVICE_NAME ;
    }
}
