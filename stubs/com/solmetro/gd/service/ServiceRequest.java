// Stands in for the container SDK's internal ICC service request (its priority).
package com.solmetro.gd.service;

public class ServiceRequest {
    public enum Priority {
        NORMAL,
        HIGH
    }
}
