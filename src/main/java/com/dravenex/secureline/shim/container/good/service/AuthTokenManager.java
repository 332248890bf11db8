package com.dravenex.secureline.shim.container.good.service;

import app.member.LoginResponse;
import app.log.Logger;

import com.dravenex.secureline.ui.controller.manager.AppFlags;
import com.dravenex.secureline.ui.controller.manager.events.AccountEventBus;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;
import com.solmetro.gd.utility.GDAuthTokenCallback;
import com.solmetro.gd.utility.GDUtility;

/**
 * Requests the Good auth token and publishes the result.
 */
public class AuthTokenManager implements GDAuthTokenCallback {

    private static final String TAG = AuthTokenManager.class.getSimpleName();
    private static AuthTokenManager instance = null;
    public volatile String authToken = null;
    public String policyToken = null;
    private boolean requesting = false;
    private volatile int errorCode = 0;
    private String authUrl = null;

    /**
     * Package-private; getInstance creates the single instance lazily under the class lock.
     */
    AuthTokenManager() {

    }

    public static synchronized AuthTokenManager getInstance() {
        if (instance == null) {
            instance = new AuthTokenManager();
        }
        return instance;
    }

    /**
     * Blocks the calling thread for up to 3 × 5 s = 15 s while waiting for the callback. Without
     * an authUrl, failure is published at once and no fetch is made.
     */
    public void requestAuthToken() {

        if (authUrl == null) {
            LoginResponse errorResponse = new LoginResponse(null, null, null,
                    false, null, CTAppExtension.getAppContext().getString(R.string.bb_policies_error_code),
                    CTAppExtension.getAppContext().getString(R.string.bb_policies_error_message));

            // unsubscribe all EventBus clients then publish CT event
            AccountEventBus.clearSubscribers();
            AccountEventBus.publish("EVENT_AUTH_TOKEN_RECEIVED_FAILURE", this, errorResponse);

            return;
        }

        fetchToken();

        // Wait for the token, polling up to three times
        int counter = 0;
        try {
            // authToken is set by onGDAuthTokenSuccess. A failure callback sets errorCode, which
            // triggers one refetch on the next tick. The loop also ends at once if a token from an
            // earlier call is still held.
            while ((authToken == null) && (counter < 3)) {
                Thread.sleep(1000 * 5);
                // retry after a reported failure
                if (errorCode != 0) {
                    errorCode = 0; // reset the error code
                    this.fetchToken();
                }
                counter++;
            }
        } catch (InterruptedException e) {
            Logger.warn(TAG, "getGDAuthToken: exception " + e.toString());
        }

        if (authToken != null) {
            // unsubscribe all EventBus clients then publish CT event
            AccountEventBus.clearSubscribers();
            AccountEventBus.publish("EVENT_AUTH_TOKEN_RECEIVED", this, null);
        } else {
            LoginResponse errorResponse = new LoginResponse(null, null, null,
                    false, null, CTAppExtension.getAppContext().getString(R.string.bb_authToken_error_code),
                    CTAppExtension.getAppContext().getString(R.string.bb_authToken_error_message));

            // unsubscribe all EventBus clients then publish CT event
            AccountEventBus.clearSubscribers();
            AccountEventBus.publish("EVENT_AUTH_TOKEN_RECEIVED_FAILURE", this, errorResponse);
        }
    }

    /**
     * Asynchronous: the result arrives later through onGDAuthTokenSuccess or onGDAuthTokenFailure
     * on this object.
     */
    public void fetchToken() {
        GDUtility utility = new GDUtility();
        utility.getGDAuthToken("", authUrl, this);
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public void setPolicyToken(String policyToken) {
        this.policyToken = policyToken;
    }

    /**
     * Only records the code; -1 and -2 are merely logged apart. Any nonzero code makes the polling
     * loop refetch, while 0 would cause no retry.
     */
    @Override
    public void onGDAuthTokenFailure(int errCode, String msg) {
        if (errCode == -1) {
            Logger.warn(TAG, "onGDAuthTokenFailure: errCode = -1");
        } else if (errCode == -2) {
            Logger.warn(TAG, "onGDAuthTokenFailure: errCode = -2");
        }
        this.errorCode = errCode;

    }

    @Override
    public void onGDAuthTokenSuccess(String token) {
        Logger.debug(TAG, "onGDAuthTokenSuccess");
        // The AppFlags pending fields are filled before authToken is set, so the polling loop only
        // reports success after they are in place.
        AppFlags.pendingGdToken = token;
        AppFlags.pendingAuthUrl = this.authUrl;
        AppFlags.pendingPolicyToken = policyToken;
        authToken = token;

    }
}
