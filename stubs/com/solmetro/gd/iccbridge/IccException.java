// Stands in for the container SDK's internal ICC bridge error.
package com.solmetro.gd.iccbridge;

public class IccException extends Exception {
    public enum ErrorCode {
        SERVICES_SENDING_APP_IN_BACKGROUND,
        SERVICES_FAILED
    }

    private final ErrorCode errorCode;

    public IccException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
