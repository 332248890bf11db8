/*
 * Routes auth token requests through a GNP token provider taken from AnalyticsEngine and keeps
 * that provider told which request ids are still in flight. prepareRequest adds an id. A
 * successful register callback, the failure paths, the retry path and 404 handling remove it.
 * drainQueue releases the provider's token when the queue is null or empty, or when the key is not
 * expired, and starts the next request only while queueState reads 0. enqueueRequest is the only
 * place that sets tokenManager, so it must run before any other override, since they all use that
 * field.
 */
package com.solmetro.gd.authtoken;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.garrobex.analytics.analyticsengine.AnalyticsCallbacks;
import com.garrobex.analytics.analyticsengine.AnalyticsEngine;
import com.solmetro.gd.network.GnpTokenProvider;
import com.solmetro.gd.network.AnalyticsRequest;
import com.solmetro.gd.network.ResponseHandler2;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GnpTokenAuthClient extends AuthTokenManager {

    /**
     * Class object passed to GDLogger as the log tag.
     */
    private final Class logTag = GnpTokenAuthClient.class;
    /**
     * Fetched again from AnalyticsEngine on every enqueue, so the other overrides use whichever
     * provider the latest enqueue returned.
     */
    private GnpTokenProvider tokenManager;

    @Override
    protected void logAndFailRequest(final ResponseHandler2 handler, final AnalyticsRequest request, final int statusCode, final String failureReason) {
        // Drops the id from the provider's tracking before the base class fails the request.
        tokenManager.removeRequest(request.getId());
        super.logAndFailRequest(handler, request, statusCode, failureReason);
    }


    @Override
    public void enqueueRequest(final AuthTokenRequest request) {
        // Set before super.enqueueRequest so the field is filled before the base class handles the
        // request.
        this.tokenManager = AnalyticsEngine.getInstance().getGnpTokenProvider();

        super.enqueueRequest(request);
    }

    @Override
    protected void failRegisterRetries(final AnalyticsRequest request, final ResponseHandler2 future) {
        tokenManager.removeRequest(request.getId());
        super.failRegisterRetries(request, future);
    }

    @Override
    protected void sendAuthRequest(final AnalyticsCallbacks.ErrorListener listener) {
        // requireNonNull throws NullPointerException if no provider was set; the callback is an
        // inner instance bound to this provider.
        GnpTokenProvider.TokenCallback callback = Objects.requireNonNull(tokenManager).new TokenCallback() {
            @Override
            public void onTokenReceived(final String token) {
                // A token goes to the listener as a message; a failure becomes onError with the
                // provider's error code.
                listener.onMessage(token);
            }

            @Override
            public void onFailure(final int errorCode) {
                listener.onError(errorCode, "Failed to get GNP token for register client.");
            }
        };
        tokenManager.requestToken(callback);
    }

    @Override
    protected String decryptKey(@NonNull final String encryptedMkey) throws Exception {
        // Throws NullPointerException when KeyService has no instance; the returned value is not
        // kept.
        Objects.requireNonNull(com.solmetro.gd.security.KeyService.getInstance());
        // Decodes Base64 from the string's UTF-8 bytes with NO_WRAP; a null string yields a null
        // key passed to keyPairStore.decrypt.
        byte[] key = encryptedMkey != null
                ? Base64.decode(encryptedMkey.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) : null;
        return keyPairStore.decrypt(key);
    }

    @Override
    protected void drainQueue() {
        final ConcurrentLinkedQueue<AuthTokenRequest> queue = requestQueue;
        // Null or empty queue: release the token with false and stop draining.
        if (queue == null || queue.isEmpty() == true) {
            com.solmetro.gd.logging.GDLogger.log(logTag, "All Auth token requests completed, try to release GNP Token.");
            tokenManager.releaseToken(false);
            return;
        }

        // Only a queueState of 0 starts the next request; any other value leaves the queue for a
        // later drain.
        if (queueState.get() == 0) {
            // With an unexpired key the token is released, yet the next request is still processed
            // below.
            if (isKeyExpired() == false){
                com.solmetro.gd.logging.GDLogger.log(logTag, "M_key is available, try to release GNP Token.");
                tokenManager.releaseToken(false);
            }
            com.solmetro.gd.logging.GDLogger.log(logTag, "Execute Auth token request.");
            processNextRequest();
        } else {
            com.solmetro.gd.logging.GDLogger.log(logTag, "Auth token request is already executing, waiting for it to complete.");
        }
    }

    @Override
    protected void handleErrorResponse(final int responseCode, final String message, final boolean regRetry, final int retryCount,
                                       final AnalyticsRequest request, final ResponseHandler2 future) {
        // For 401 and 404 with regRetry the token is released with true; 404 also removes the
        // request id. Every code, and regRetry false, still reaches the base handler.
        switch (responseCode) {
            case 401:
                if (regRetry) {
                    com.solmetro.gd.logging.GDLogger.log(logTag, "401 error received, releasing GNP token.");
                    tokenManager.releaseToken(true);
                }
                break;
            case 404:
                if (regRetry) {
                    com.solmetro.gd.logging.GDLogger.log(logTag, "404 error received, releasing GNP token.");
                    tokenManager.removeRequest(request.getId());
                    tokenManager.releaseToken(true);
                }
                break;
        }
        super.handleErrorResponse(responseCode, message, regRetry, retryCount, request, future);
    }

    @Override
    protected void logAndRetryRegister(final ResponseHandler2 future, final AnalyticsRequest request, final int statusCode, final String failureReason) {
        // The id is removed before the base class runs its retry logic.
        tokenManager.removeRequest(request.getId());
        super.logAndRetryRegister(future, request, statusCode, failureReason);
    }


    @Override
    protected AuthTokenManager.RegisterClientCallback createRegisterCallback(final AnalyticsRequest request,
                                                                             final ResponseHandler2 future,
                                                                             final com.solmetro.gd.keystore.KeyStorage response,
                                                                             final int retryAttempts) {
        // Hands the current provider to the callback, whose onResult uses the enclosing client's
        // field.
        return new TokenRegisterCallback(request, future, response, retryAttempts, tokenManager);
    }

    @Override
    protected void prepareRequest(AnalyticsRequest request) {
        // Registers the id with the provider; the removals in the failure, retry, 404 and success
        // paths undo this.
        tokenManager.addRequest(request.getId());
    }

    /**
     * Removes the request id only on success, then defers to the base callback for all results.
     */
    protected class TokenRegisterCallback extends AuthTokenManager.RegisterClientCallback {
        public TokenRegisterCallback(final AnalyticsRequest request,
                                     final ResponseHandler2 future,
                                     final com.solmetro.gd.keystore.KeyStorage response,
                                     final int retryAttempts, GnpTokenProvider tokenManager) {
            super(request, future, response, retryAttempts);
        }

        @Override
        public void onResult(final boolean success, final int statusCode, final String message) {
            if (success) {
                GnpTokenAuthClient.this.tokenManager.removeRequest(request.getId());
            }
            super.onResult(success, statusCode, message);
        }
    }
}
