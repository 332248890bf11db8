/*
 * Lazily created singleton that forwards every token request to its own
 * BBDJWTokenCallbackHandlerImpl, created along with the manager.
 */
package com.garrobex.security.jwt;

import com.garrobex.security.jwt.ndkproxy.BBDJWTokenCallbackHandlerImpl;

public class JwtTokenManager {

    /**
     * Order matters. The handler turns the native integer status into a constant by index into
     * values(), so 0 is BBDJWTStatusOK and 3 is BBDJWTServerError, and reordering changes that
     * mapping.
     */
    public enum TokenStatus {
        BBDJWTStatusOK,
        BBDJWTStatusUnknownError,
        BBDJWTMTDNotEnabled,
        BBDJWTServerError,
        BBDJWTAuthFailure,
        BBDJWTPendingActivation
    }

    private static JwtTokenManager instance= null;
    private BBDJWTokenCallbackHandlerImpl handler= new BBDJWTokenCallbackHandlerImpl();
    
    private JwtTokenManager(){}
    public static JwtTokenManager getInstance() {
        if (instance == null) {
            instance= new JwtTokenManager();
        }
        return instance;
    }

    public void requestToken(String audience, String scope, BBDJWTokenCallback callback, boolean revoke, String userName, String tag){
        handler.requestEIDToken(audience, scope, callback, revoke, userName, tag);
    }
}
