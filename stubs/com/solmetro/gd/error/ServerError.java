// Stands in for the container SDK's internal error reported by the analytics server.
package com.solmetro.gd.error;

public class ServerError {
    private final String errorCode;

    public ServerError(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
