// Stands in for the container SDK's internal checked error of the ICC delegation services.
package com.solmetro.gd.services;

public class GTServicesException extends Exception {
    public GTServicesException(String message) {
        super(message);
    }
}
