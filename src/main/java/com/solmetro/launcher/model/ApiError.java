package com.solmetro.launcher.model;

/**
 * An error a launcher server reports in its body: a code and a message.
 */
public class ApiError {
    private final int code;
    private final String message;

    private ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ApiError of(int code, String message) {
        return new ApiError(code, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
