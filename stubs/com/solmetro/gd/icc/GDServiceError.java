// Stands in for the container SDK's ICC error payload.
package com.solmetro.gd.icc;

public class GDServiceError {
    private final int code;
    private final String message;
    private final Object details;
    private GDServiceErrorCode errorCode = GDServiceErrorCode.GDServicesErrorCustom;

    public GDServiceError(int code, String message, Object details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public GDServiceError(GDServiceErrorCode code) {
        this(code.ordinal(), code.name(), null);
        this.errorCode = code;
    }

    @Override
    public String toString() {
        return "GDServiceError " + code + ": " + message + (details != null ? " " + details : "");
    }

    public GDServiceErrorCode getErrorCode() {
        return errorCode;
    }

    public int getCustomErrorCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getDetails() {
        return details;
    }
}
