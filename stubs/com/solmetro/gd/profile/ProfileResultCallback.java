// Stands in for the container SDK's internal callback of a profile request.
package com.solmetro.gd.profile;

public interface ProfileResultCallback {
    void onResult(boolean success, int statusCode, String message);
}
