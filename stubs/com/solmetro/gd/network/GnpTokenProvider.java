// Stands in for the container SDK's internal provider of GNP tokens (taken from the container's auth token).
package com.solmetro.gd.network;

import com.solmetro.gd.utility.GDAuthTokenCallback;
import com.solmetro.gd.utility.GDUtility;

public class GnpTokenProvider {
    /** Hears of one token; callers override onToken/onError or their other names onTokenReceived/onFailure. */
    public abstract class TokenCallback {
        public void onToken(String token) {
            onTokenReceived(token);
        }

        public void onError(int error) {
            onFailure(error);
        }

        public void onTokenReceived(String token) {
        }

        public void onFailure(int error) {
        }
    }

    public void requestToken(final TokenCallback callback) {
        new GDUtility().getGDAuthToken("", "gnp", new GDAuthTokenCallback() {
            @Override
            public void onGDAuthTokenSuccess(String token) {
                callback.onToken(token);
            }

            @Override
            public void onGDAuthTokenFailure(int code, String message) {
                callback.onError(code);
            }
        });
    }

    /** The container mints a token per request, so no token is pooled for waiting requests. */
    public void addRequest(String requestId) {
    }

    public void removeRequest(String requestId) {
    }

    public void releaseToken(boolean invalid) {
    }
}
