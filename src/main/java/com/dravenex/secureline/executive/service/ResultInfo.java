package com.dravenex.secureline.executive.service;

/**
 * Outcome holder. The fields are public and mutable, and nothing stops reason or message being
 * null.
 */
public class ResultInfo {

    public enum FailureReason {
        GETTING_BB_TOKEN_FAILED,
        LOGIN_API_FAILED,
        REGISTER_DEVICE_FAILED,
        FCM_TOKEN_NOT_EXISTS,
        UPDATE_FCM_TOKEN_FAILED,
        CERTIFICATE_PINS_RECEIVING_FAILURE,
    }

    public boolean success;
    public FailureReason reason;
    public String message;

    public ResultInfo(boolean success, FailureReason reason, String message) {
        this.success = success;
        this.reason = reason;
        this.message = message;
    }
}
