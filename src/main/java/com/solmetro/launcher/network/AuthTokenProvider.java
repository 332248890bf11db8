/*
 * Fetches an auth token synchronously by starting an asynchronous GDUtility token request and
 * blocking the caller on a CountDownLatch until either callback fires. The single instance keeps
 * the token in an AtomicReference and clears it at the start of each fetch, so a failure callback
 * leaves null as the result.
 */
package com.solmetro.launcher.network;

import com.solmetro.gd.utility.GDAuthTokenCallback;
import com.solmetro.gd.utility.GDUtility;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public class AuthTokenProvider {
    private CountDownLatch tokenLatch;

    private final AtomicReference<String> token = new AtomicReference<>();

    private static final AuthTokenProvider INSTANCE = create();

    private AuthTokenProvider() {

    }

    public static String fetchToken(String tokenId) {
        return INSTANCE.requestToken(tokenId);
    }

    public static void resetToken() {
        INSTANCE.clearToken();
    }

    private static AuthTokenProvider create() {
        return new AuthTokenProvider();
    }

    /**
     * synchronized so only one fetch at a time replaces the latch the callbacks count down; a
     * caller interrupted while waiting gets whatever token is set by then, possibly null.
     */
    private synchronized String requestToken(String tokenId) {
        token.set(null);

        tokenLatch = new CountDownLatch(1);
        startTokenRequest(tokenId);

        try {
            tokenLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return token.get();
    }

    private void clearToken() {
        token.set(null);
    }

    private void startTokenRequest(final String tokenId) {
        GDUtility gdUtility = new GDUtility();
        gdUtility.getGDAuthToken("", tokenId, new GDAuthTokenCallback() {
            @Override
            public void onGDAuthTokenFailure(int statusCode, String errorMessage) {
                tokenLatch.countDown();
            }

            @Override
            public void onGDAuthTokenSuccess(String authToken) {
                token.set(authToken);
                tokenLatch.countDown();
            }
        });
    }
}
