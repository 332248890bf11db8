// Stands in for the container SDK's checked ICC exception.
package com.solmetro.gd.icc;

public class GDServiceException extends Exception {
    public GDServiceException(String message) {
        super(message);
    }
}
