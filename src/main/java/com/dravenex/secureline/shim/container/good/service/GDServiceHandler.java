/*
 * Contract for a handler of one provided service: it names its service ID and actions, and
 * processes requests.
 */
package com.dravenex.secureline.shim.container.good.service;

public interface GDServiceHandler {
    /**
     * Compares ignoring case, so "PLACECALL" matches "placeCall"; an empty action array or a null
     * action gives false.
     */
    default boolean handlesAction(String action) {
        for(String serviceAction : getActions()) {
            if (serviceAction.equalsIgnoreCase(action)) {
                return true;
            }
        }
        return false;
    }

    String getServiceId();
    String[] getActions();
    void handleRequest(GDProvidedServiceRequest request);
}
