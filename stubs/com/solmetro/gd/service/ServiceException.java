// Stands in for the container SDK's internal ICC service error.
package com.solmetro.gd.service;

public class ServiceException extends Exception {
    public enum ErrorCode {
        SERVICES_INVALID_PARAMS
    }

    public ServiceException(ErrorCode code) {
        super(code.name());
    }
}
