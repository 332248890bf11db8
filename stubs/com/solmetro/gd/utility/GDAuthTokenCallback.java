// Stands in for the container SDK's auth token callback interface.
package com.solmetro.gd.utility;

public interface GDAuthTokenCallback {
    void onGDAuthTokenSuccess(String token);

    void onGDAuthTokenFailure(int errorCode, String message);
}
