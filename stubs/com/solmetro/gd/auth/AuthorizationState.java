// Stands in for the container SDK's internal authorization state of the container.
package com.solmetro.gd.auth;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.error.GDNotAuthorizedError;

public class AuthorizationState {
    private static final AuthorizationState instance = new AuthorizationState();

    public static AuthorizationState getInstance() {
        return instance;
    }

    public void checkAuthorized() throws GDNotAuthorizedError {
        if (!GDAndroid.getInstance().isAuthorized()) {
            throw new GDNotAuthorizedError("application not authorized");
        }
    }
}
