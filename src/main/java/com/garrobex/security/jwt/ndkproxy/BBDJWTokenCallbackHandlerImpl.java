/*
 * Matches asynchronous token results to their callbacks. requestEIDToken stores the callback under
 * a fresh integer id and passes that id to native code. callbackCentral receives an id, looks up
 * its callback, delivers the result and drops the entry. The map and counter are static, so all
 * instances share them, and every access holds the map's lock.
 */
package com.garrobex.security.jwt.ndkproxy;

import com.garrobex.security.jwt.BBDJWTokenCallback;
import com.garrobex.security.jwt.JwtTokenManager;
import com.solmetro.gd.utils.UsedByNative;

import java.util.HashMap;

public class BBDJWTokenCallbackHandlerImpl {

    public BBDJWTokenCallbackHandlerImpl(){
        ndkInit();
    }
    @UsedByNative
    private void callbackCentral(String jwtt, int status, int reason, int token) {

        BBDJWTokenCallback callback;
        synchronized (callbacks) {
            callback= callbacks.get(token);
        }
        // An unknown id, or one stored with a null callback, leads to nothing being delivered or
        // removed.
        if(null != callback){
            // A status outside 0 to 5, such as 6 or -1, throws inside the try and leaves
            // BBDJWTStatusUnknownError. Status 2 gives BBDJWTMTDNotEnabled.
            JwtTokenManager.TokenStatus jwtStatus= JwtTokenManager.TokenStatus.BBDJWTStatusUnknownError;
            try{
                jwtStatus=JwtTokenManager.TokenStatus.values()[status];
            }
            catch (Exception e){}
            // The callback runs outside the lock. If it throws, the removal below is skipped and
            // the entry stays in the map.
            callback.onTokenResult(jwtt, jwtStatus, reason);
            synchronized (callbacks) {
                callbacks.remove(token);
            }
        }
    }


    public void requestEIDToken(String audience, String scope, BBDJWTokenCallback callback, boolean revoke, String userName, String tag){
        final int id;
        synchronized (callbacks) {
            // Counter and map change under one lock so concurrent requests get distinct ids. The
            // entry is stored before the native call, so a reply can find it.
            requestCounter+= 1;
            id = requestCounter;
            callbacks.put(id, callback);
        }

        ndkGetEIDToken(audience, scope, id, revoke, userName, tag);
    }

    private native void ndkInit();
    private native void ndkGetEIDToken(String audience, String scope, int token, boolean revoke, String userName, String tag);

    static Integer requestCounter = 0;
    static HashMap<Integer, BBDJWTokenCallback> callbacks = new HashMap<Integer, BBDJWTokenCallback>();
}
