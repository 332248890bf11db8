/*
 * Handles the place-call service by acknowledging each request and doing nothing else.
 */
package com.dravenex.secureline.shim.container.good.service;

import com.solmetro.gd.icc.GDICCForegroundOptions;

public class PlaceCallHandler implements GDServiceHandler {

    private static final String SERVICE_ID = "com.solmetro.gdservice.place-call";

    @Override
    public String [] getActions() {
        // A new array on each call; it holds only "placeCall", which handlesAction matches
        // ignoring case.
        return new String [] {"placeCall" };
    }

    @Override
    public void handleRequest(GDProvidedServiceRequest request) {
        // acknowledge the request, asking to stay in the foreground
        request.replyAck(GDICCForegroundOptions.PreferMeInForeground);
    }

    @Override
    public String getServiceId() {
        return SERVICE_ID;
    }

}
