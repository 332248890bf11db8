// Stands in for the container SDK's internal error for a listener set twice.
package com.solmetro.gd.services;

public class ListenerAlreadySetException extends Exception {
    public ListenerAlreadySetException() {
        super("listener already set");
    }
}
