// Stands in for the container SDK's internal reauthentication result handler.
package com.solmetro.gd.authentication.ndkproxy.icc;

public interface ReauthProvider extends com.solmetro.gd.services.ReauthListener {
    void onReauthResponse(String token, int result, int authType);
}
