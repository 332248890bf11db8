/*
 * Checked exception for a request that cannot be built; its reason comes only from getReason.
 */
package com.solmetro.launcher.network;

public class InvalidRequestException extends Exception {
    private final String message;

    public InvalidRequestException(String message) {
        this.message = message;
    }

    public String getReason() {
        return this.message;
    }
}
