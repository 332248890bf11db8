// Stands in for the container SDK's error thrown when the container has not authorized the app.
package com.solmetro.gd.error;

public class GDNotAuthorizedError extends Error {
    public GDNotAuthorizedError(String message) {
        super(message);
    }
}
