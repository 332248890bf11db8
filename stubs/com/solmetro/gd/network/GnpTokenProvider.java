// Stands in for the container SDK's internal provider of GNP tokens (taken from the container's auth token).
package com.solmetro.gd.network;

import com.solmetro.gd.utility.GDAuthTokenCallback;
import com.solmetro.gd.utility.GDUtility;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GnpTokenProvider {
    private final Set<String> requests = ConcurrentHashMap.newKeySet();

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

    public void addRequest(String requestId) {
        requests.add(requestId);
    }

    public void removeRequest(String requestId) {
        requests.remove(requestId);
    }

    /** Tokens are minted per request here, so none is held once no request waits for it. */
    public void releaseToken(boolean invalid) {
        if (invalid) requests.clear();
    }
}
