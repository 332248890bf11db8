/*
 * Produces authorization tokens for queued requests, first registering the client or renewing the
 * session key when the stored keys in KeyStorage are missing or expired. enqueueRequest adds an
 * AuthTokenRequest to a concurrent queue and calls the subclass hook drainQueue;
 * processNextRequest takes the oldest request, builds the token at once when both keys are valid,
 * and otherwise starts an asynchronous register or renew chain. Those chains go through
 * ResponseHandler2 callbacks that retry up to three attempts, decrypt and store the returned keys,
 * and finally report to the request's ErrorListener. queueState is 1 while a request is in
 * progress and set back to 0 before drainQueue runs again. Subclasses supply the registration
 * transport, request preparation and decryption of the key ciphers from the registration response.
 */
package com.solmetro.gd.authtoken;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.garrobex.analytics.analyticsengine.AnalyticsCallbacks.ErrorListener;
import com.garrobex.analytics.analyticsengine.AnalyticsEngine;
import com.garrobex.analytics.analyticsengine.ComponentRegistry;
import com.garrobex.analytics.analyticsengine.InstanceHolder;
import com.solmetro.gd.auth.AuthCredentials;
import com.solmetro.gd.codec.KeyCodec;
import com.solmetro.gd.error.ServerError;
import com.solmetro.gd.keypair.KeyPairStore;
import com.solmetro.gd.keypair.KeyPairStoreProvider;
import com.solmetro.gd.keys.KeyCipher;
import com.solmetro.gd.keys.KeyExpiry;
import com.solmetro.gd.keystore.KeyStorage;
import com.solmetro.gd.logging.Logger;
import com.solmetro.gd.network.AnalyticsRequest;
import com.solmetro.gd.network.DefaultAnalyticsRequest;
import com.solmetro.gd.network.ResponseHandler2;
import com.solmetro.gd.network.ResponseParser;

import java.io.IOException;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AuthTokenManager {
    /**
     * Runtime class of the concrete subclass, passed as the tag on every Logger call here.
     */
    private final Class logTag = getClass();
    /**
     * Source of the key pair whose public key is sent on registration; its in-memory pairs are
     * cleared only after a registration stores both keys.
     */
    protected KeyPairStore keyPairStore;
    /**
     * FIFO of pending token requests: enqueueRequest appends, processNextRequest polls the head.
     */
    protected final ConcurrentLinkedQueue<AuthTokenRequest> requestQueue;
    /**
     * 1 while processNextRequest has a request in progress, 0 otherwise; each completion path
     * resets it before calling drainQueue.
     */
    protected AtomicInteger queueState = new AtomicInteger(0);

    public AuthTokenManager() {
        keyPairStore = KeyPairStoreProvider.get();
        assert (keyPairStore != null);
        keyPairStore = KeyPairStoreProvider.get();
        assert (keyPairStore != null);
        requestQueue = new ConcurrentLinkedQueue<>();
    }

    /**
     * Session id from the singleton held by InstanceHolder, which must be an AnalyticsEngine or
     * the cast throws ClassCastException; it goes into every token and into both the register and
     * renew calls.
     */
    private String getSessionId(){
        return ((AnalyticsEngine)InstanceHolder.getInstance()).getSessionId();
    }

    /**
     * Reports expired unless the master key and its expiry string are both non-blank; only then is
     * the expiry parsed as a long and checked by KeyExpiry, so a missing key sends
     * processNextRequest down the registration path. A non-numeric expiry makes Long.parseLong
     * throw NumberFormatException.
     */
    protected boolean isKeyExpired() {
        boolean isExpired = true;
        KeyStorage keyStore = KeyStorage.getInstance();
        String masterKey = keyStore.getMasterKey();
        String keyExpiryStr = keyStore.getMasterKeyExpiry();
        if (null != masterKey && !masterKey.trim().isEmpty() && null != keyExpiryStr && !keyExpiryStr.trim().isEmpty()) {
            long keyExpiryTime = Long.parseLong(keyExpiryStr);
            isExpired = KeyExpiry.isExpired(keyExpiryTime);
        }
        return isExpired;
    }

    /**
     * Check the stored keys.
     * If valid {M_key, S_key} exists, then they are used.
     * Else, if the {M_key} is valid but S_key is invalid or does not exists,
     * - renew Session Key
     * Else the client is registered again to get new keys.
     */
    protected void processNextRequest(){
        Logger.debug(logTag, "Preparing Authorization Token.");
        // Removes the oldest request; its credentials, headers, attempt and callback are captured
        // as finals so the asynchronous handlers below can use them after this method returns.
        AuthTokenRequest req = requestQueue.poll();
        final AuthCredentials credentials = req.getCredentials();
        final int attempt = req.getAttempt();
        final Map<String, String> headers = req.getHeaders();
        final ErrorListener callback = req.getCallback();
        // Throws before queueState is touched when ComponentRegistry has no network monitor.
        if (ComponentRegistry.getNetworkMonitor() == null) {
            throw new NullPointerException();
        }
        final AnalyticsRequest request = new DefaultAnalyticsRequest();
        final KeyStorage keyStore = KeyStorage.getInstance();

        // Marks a request as in progress; it is cleared only in the completion code of whichever
        // branch runs.
        queueState.set(1);
        if (isKeyExpired()) {
            Logger.debug(logTag, "Analytics Token: M_key NOT Available or Expired.");
            // The subclass hook runs only on the registration branch, before registerClient uses
            // the request; the renew and valid-key branches use the request as created.
            prepareRequest(request);
            Logger.event(logTag, "START_REGISTER_CLIENT.");
            // Fetch keys from backend and store them.
            // Then use them to prepare Auth Token value.
            registerClient(1, request, new ResponseHandler2() {

                @Override
                public void onResult(boolean status, int responseCode, String responseBody) {
                    if (status) {
                        // Reads the session key that RegisterClientCallback stored before
                        // reporting success, so the token is built from the keys just issued.
                        String m_key = keyStore.getSessionKey();
                        String authToken = request.createAuthToken(credentials, headers, attempt, getSessionId(), m_key);
                        // A null or blank token counts as failure and is reported as 1009 instead
                        // of being handed to the caller.
                        if (null == authToken || authToken.trim().isEmpty()) {
                            Logger.error(logTag, "Analytics Token: Failed to Create Auth Token, After Register Client.");
                            callback.onError(1009, "Unable to construct authorization token.");
                        } else {
                            callback.onMessage(authToken);
                        }
                    } else {
                        Logger.error(logTag, "Analytics Token: Failed to Register Client.");
                        // The code and text from the register chain pass straight through, for
                        // example 1017 after all retries, 1021 after a socket error or 1009 after
                        // a storage failure.
                        callback.onError(responseCode, responseBody);
                    }
                    Logger.debug(logTag, "Reset Auth token request queue state.");
                    queueState.set(0);
                    // Resetting the state before draining lets the next queued request start; the
                    // same reset-then-drain order ends the other two branches.
                    drainQueue();
                }
            });
        } else {
            Logger.debug(logTag, "Analytics Token: Valid M_key Available.");
            // Applies the same blank-or-expired rule as isKeyExpired, but to the session key and
            // its expiry.
            boolean isSKeyExpired = true;
            String m_key = keyStore.getSessionKey();
            String keyExpiryStr = keyStore.getSessionKeyExpiry();
            if (null != m_key && !m_key.trim().isEmpty() && null != keyExpiryStr && !keyExpiryStr.trim().isEmpty()) {
                long keyExpiryTime = Long.parseLong(keyExpiryStr);
                isSKeyExpired = KeyExpiry.isExpired(keyExpiryTime);
            }
            if (isSKeyExpired) {
                Logger.debug(logTag, "Analytics Token: S_key NOT Available or Expired.");
                Logger.event(logTag, "START_RENEW_S_KEY");
                // The M_key not yet expired,
                // So request for a new S_key.
                // Then use them to prepare Auth Token value.
                renewSessionKey(1, request, new ResponseHandler2() {

                    @Override
                    public void onResult(boolean status, int responseCode, String responseBody) {
                        if (status) {
                            // renewHandler stores the new session key before calling back with
                            // status true, so this read sees the renewed key.
                            String m_key = keyStore.getSessionKey();
                            String authToken = request.createAuthToken(credentials, headers, attempt, getSessionId(), m_key);
                            if (null == authToken || authToken.trim().isEmpty()) {
                                Logger.error(logTag, "Analytics Token: Failed to Create Auth Token, After Renewal S_key.");
                                callback.onError(1009, "Unable to construct authorization token.");
                            } else {
                                callback.onMessage(authToken);
                            }
                        } else {
                            Logger.error(logTag, "Analytics Token: Failed to Renewal S_key.");
                            // Failures include 1018 when renew retries run out and 1009 when the
                            // master key was rejected and storage was cleared, so the next request
                            // will register again.
                            callback.onError(responseCode, responseBody);
                        }
                        Logger.debug(logTag, "Reset Auth token request queue state.");
                        queueState.set(0);
                        drainQueue();
                    }
                });
            } else {
                // The M_key & S_key are still valid,
                // Nothing to be done here.
                // Use them to prepare Auth Token value.
                String sessionKey = keyStore.getSessionKey();
                Logger.debug(logTag, "Analytics Token: Valid S_key Available.");
                // Both keys are valid, so the token is built and delivered synchronously on the
                // calling thread before this method returns.
                String authToken = request.createAuthToken(credentials, headers, attempt, getSessionId(), sessionKey);
                if (null == authToken || authToken.trim().isEmpty()) {
                    Logger.error(logTag, "Analytics Token: Failed to Create Auth Token.");
                    callback.onError(1009, "Unable to construct authorization token.");
                } else {
                    callback.onMessage(authToken);
                }

                Logger.debug(logTag, "Reset Auth token request queue state.");
                queueState.set(0);
                drainQueue();
            }
        }
    }

    /**
     * Hook called only before a registration, letting the subclass set up the shared
     * AnalyticsRequest.
     */
    protected abstract void prepareRequest(AnalyticsRequest request);

    /**
     * Queues the request and asks the subclass to drain; whether processing starts now depends on
     * drainQueue and queueState.
     */
    public void enqueueRequest(AuthTokenRequest authTokenRequest) {
        Logger.debug(logTag, "Adding Auth Token request to queue.");
        requestQueue.add(authTokenRequest);
        drainQueue();
    }

    /**
     * Called after every enqueue and after each request completes.
     */
    protected abstract void drainQueue();

    /**
     * Request the network service to fetch new {M_key, S_key}.
     *
     * @param attempt  current retry attempt.
     * @param request  request object for the network request.
     * @param listener listener for network response.
     */
    private void registerClient(final int attempt, final AnalyticsRequest request, final ResponseHandler2 listener) {
        // Every retry from this call, whether direct or through a callback, uses attempt + 1.
        int nextAttempt = attempt + 1;

        // Attempts 1 to 3 run; a call with attempt 4, reached for example as attempt 3 fails and
        // retries with nextAttempt 4, ends the chain with 1017 through failRegisterRetries.
        if (attempt > 3) {
            failRegisterRetries(request, listener);
            return;
        }
        Logger.debug(logTag, "Analytics Token: Register Client Retry [" + attempt + "/3]");

        final KeyStorage keyStore = KeyStorage.getInstance();
        final KeyCodec encoder = KeyCodec.getInstance();
        try {
            // A missing key pair is treated as a transient failure and retried with the next
            // attempt number.
            KeyPair keyPair = keyPairStore.getKeyPair();
            if (null == keyPair) {
                Logger.error(logTag, "Analytics Token: Failed to Create Keypair.");
                registerClient(nextAttempt, request, listener);
                return;
            }

            byte[] pubKeyEncodedBytes = keyPair.getPublic().getEncoded();
            if (encoder == null) {
                throw new NullPointerException();
            }
            // The public key's encoded bytes become a single-line Base64 string because NO_WRAP
            // adds no line breaks.
            String pubKeyBase64 = Base64.encodeToString(pubKeyEncodedBytes, Base64.NO_WRAP);
            if (null == pubKeyBase64 || pubKeyBase64.trim().isEmpty()) {
                Logger.error(logTag, "Analytics Token: Failed to prepare base64 from Public Key.");
                registerClient(nextAttempt, request, listener);
                return;
            }

            //construct request body
            JSONObject bodyJSON = new JSONObject();
            // The request body is the JSON object {"cert.pub": <Base64 public key>}, sent as UTF-8
            // bytes.
            bodyJSON.put("cert.pub", pubKeyBase64);
            final byte[] body = bodyJSON.toString().getBytes(StandardCharsets.UTF_8);

            // The response callback holds nextAttempt, so any retry it triggers continues the
            // count instead of restarting it.
            final ResponseHandler2 responseHandler = createRegisterCallback(request, listener, keyStore, nextAttempt);
            // The subclass transport runs first; the string it passes to onMessage becomes the
            // second argument of sendRegisterClient.
            sendAuthRequest(new ErrorListener() {
                @Override
                public void onMessage(String message) {
                    try {
                        if (null != request) {
                            request.sendRegisterClient(getSessionId(), message, body, responseHandler);
                        }
                    } catch (SocketException error) {
                        error.printStackTrace();
                        String errorMessage = "Analytics Token: Socket Exception, " + error.getLocalizedMessage();
                        logAndFailRequest(listener, request, 1021, errorMessage);
                    } catch (IOException error) {
                        error.printStackTrace();
                        String errorMessage = "Analytics Token: IO Exception, " + error.getLocalizedMessage();
                        logAndRetryRegister(listener, request, nextAttempt, errorMessage);
                    }
                }

                @Override
                public void onError(int code, String errorLog) {
                    // Any transport error is retried with the next attempt; its code and text are
                    // dropped.
                    registerClient(nextAttempt, request, listener);
                }
            });
        } catch (JSONException error) {
            error.printStackTrace();
            logAndFailRequest(listener, request, 1009, "Analytics Token: JSON exception while creating request JSON.");
        }
    }

    /**
     * Creates callback to handle registration endpoint response
     *
     * @param request      Request instance
     * @param listener     {@link ResponseHandler2} to handle response
     * @param keyStore     {@link KeyStorage} to store keys received in response
     * @param nextAttempt  number of the next attempt
     * @return callback instance to handle registration endpoint response
     */
    protected RegisterClientCallback createRegisterCallback(final AnalyticsRequest request, final ResponseHandler2 listener, final KeyStorage keyStore, final int nextAttempt) {
        // Overridable factory, so a subclass can supply its own handling of the registration
        // response.
        return new RegisterClientCallback(request, listener, keyStore, nextAttempt);
    }

    /**
     * Logs the error and re-runs registration request
     *
     * @param listener    {@link ResponseHandler2} to handle response
     * @param request     Request instance
     * @param nextAttempt number of the next attempt
     * @param errorMessage    message to be logged
     */
    protected void logAndRetryRegister(ResponseHandler2 listener, AnalyticsRequest request, int nextAttempt, String errorMessage) {
        // Logs at warn level and re-enters registerClient, which stops at the attempt limit.
        Logger.warn(logTag, errorMessage);
        registerClient(nextAttempt, request, listener);
    }

    /**
     * Invoked when last registration attempt failed
     *
     * @param request  Request instance
     * @param listener {@link ResponseHandler2} to handle response
     */
    protected void failRegisterRetries(AnalyticsRequest request, ResponseHandler2 listener) {
        // Final report after the third register attempt, always with code 1017.
        Logger.event(logTag, "END_REGISTER_CLIENT - All retries completed.");
        listener.onResult(false, 1017, "All retries failed for register client request.");
    }

    /**
     * Invoked when registration or renewal request returned error response code
     *
     * @param responseCode response code (404, 401, etc)
     * @param responseBody response body
     * @param register     whether call was for registration (true) or renewal (false)
     * @param nextAttempt  number of the next attempt
     * @param request      Request instance
     * @param listener     {@link ResponseHandler2} to handle response
     */
    protected void handleErrorResponse(int responseCode, String responseBody,
                                       boolean register, int nextAttempt, AnalyticsRequest request, ResponseHandler2 listener) {
        // Chooses between retrying and stopping from the HTTP status of a failed register or renew
        // call.
        Logger.debug(logTag, "Handling error responses for " + (register ? "register client." : "renew S key."));
        switch (responseCode) {
            // For registration, a 401 just retries; for renewal it clears all stored keys whatever
            // the parsed error code is and stops with 1009, leaving the next request to register
            // again.
            case 401:
                if (register) {
                    registerClient(nextAttempt, request, listener);
                } else {
                    ServerError serverError = ResponseParser.parseError(responseBody);

                    if (serverError != null && "InvalidMasterKey".equals(serverError.getErrorCode())) {
                        KeyStorage.getInstance().clear();
                    } else {
                        KeyStorage.getInstance().clear();
                        Logger.debug(logTag, "Analytics Token: Error for Renew S-key -> " + responseBody);
                    }
                    listener.onResult(false, 1009, "Analytics Token: M_key is invalid.");
                }
                break;
            // A 404 stops at once with 1017 for register or 1018 for renew, even with attempts
            // left.
            case 404:
                String errorLog = (register ? "END_REGISTER_CLIENT" : "END_RENEW_S_KEY") +
                        String.format(" - All retries completed for network request: with response code: %d (%s)", responseCode, ResponseParser.getResponseDescription(responseCode));
                Logger.event(logTag, errorLog);
                listener.onResult(false, register ? 1017 : 1018, "API endpoints not found. Stopping remaining retries.");
                break;
            // Any other status retries the same operation, which stops itself once nextAttempt
            // passes 3.
            default:
                if (register) {
                    registerClient(nextAttempt, request, listener);
                } else {
                    renewSessionKey(nextAttempt, request, listener);
                }
                break;
        }
    }

    /**
     * Logs the error and reports the failure to the listener
     *
     * @param request   Request instance
     * @param errorLog  message to be logged
     * @param errorCode error code to be passed to client
     * @param listener  {@link ResponseHandler2} to handle response
     */
    protected void logAndFailRequest(ResponseHandler2 listener, AnalyticsRequest request, int errorCode, String errorLog) {
        // Logs at warn level and reports failure with the given code; nothing is retried.
        Logger.warn(logTag, errorLog);
        listener.onResult(false, errorCode, errorLog);
    }

    /**
     * Request the service to renew Session Key.
     *
     * @param attempt  current retry attempt.
     * @param request  request object for the network request.
     * @param listener listener for network response.
     */
    private void renewSessionKey(final int attempt, final AnalyticsRequest request,
                                 final ResponseHandler2 listener) {
        // Renewal follows the same limit as registration: attempts 1 to 3 run and attempt 4
        // reports 1018.
        int nextAttempt = attempt + 1;

        if (attempt > 3) {
            Logger.event(logTag, "END_RENEW_S_KEY - Failed to Renew S_key. All retries completed.");
            listener.onResult(false, 1018, "All retries failed for renew S_key.");
            return;
        }
        Logger.debug(logTag, "Analytics Token: Renewal S_key Retry [" + attempt + "/3]");
        final KeyCodec encoder = KeyCodec.getInstance();
        final KeyStorage keyStore = KeyStorage.getInstance();

        // The stored master key is both sent to the server and used to decrypt the returned
        // session key cipher.
        final String masterKey = KeyStorage.getInstance().getMasterKey();

        try {
            // Without a master key renewal cannot go on, so storage is cleared and 1009 is
            // reported without retrying.
            if (masterKey == null || masterKey.trim().isEmpty()) {
                Logger.error(logTag, "Analytics Token: M_key is Invalid for Renew S_key.");
                keyStore.clear();
                listener.onResult(false, 1009, "Analytics Token: Failed to decrypt stored M_key.");
                return;
            }

            final ResponseHandler2 renewHandler = new ResponseHandler2() {

                @Override
                public void onResult(boolean status, int responseCode, String responseBody) {
                    // Process response and start Authorization Flow.
                    // If response is fine, store the new S_key.
                    // Else, send error message.
                    if (status) {
                        try {
                            Map<String, String> responseMap = null;
                            // A null or blank body leaves responseMap null, which falls through to
                            // the parse-failure retry below.
                            if (responseBody != null && !responseBody.trim().isEmpty()) {
                                responseMap = new HashMap<>();
                                JSONObject responseJSON = new JSONObject(responseBody);
                                // optString yields an empty string for a missing cipher, and
                                // optLong yields 0 for a missing expiry, so a non-blank body
                                // always gives a map of two entries, for example expiry "0".
                                String sKey = responseJSON.optString("session.key.cipher");
                                String sExpire = String.valueOf(responseJSON.optLong("session.key.expiry"));
                                responseMap.put("session.key.cipher", sKey);
                                responseMap.put("session.key.expiry", sExpire);
                            }
                            // The cipher is Base64-decoded and decrypted with the master key by
                            // KeyCipher before anything is stored.
                            if (responseMap != null && responseMap.size() > 1) {
                                String s_key_cipher = responseMap.get("session.key.cipher");
                                // Note: key expiry time is the expiry time received from the server.
                                String s_key_expiry_time_str = responseMap.get("session.key.expiry");
                                if (encoder == null) {
                                    throw new NullPointerException();
                                }
                                // The session key is decrypted with the stored M_key.
                                String s_key = KeyCipher.decrypt(s_key_cipher == null ? null
                                        : Base64.decode(s_key_cipher.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), masterKey);
                                // A blank decrypted key or blank expiry skips storing and falls
                                // through to the retry below.
                                if (s_key != null && !s_key.trim().isEmpty()) {
                                    if (s_key_expiry_time_str != null && !s_key_expiry_time_str.trim().isEmpty()) {
                                        // A failed store is final: 1009 is reported without
                                        // retrying.
                                        if (!keyStore.storeSessionKey(s_key, s_key_expiry_time_str)) {
                                            Logger.error(logTag, "Analytics Token: Failed to Store S_key and Expiry Time.");
                                            listener.onResult(false, 1009, "Failed to store S_key response.");
                                            return;
                                        }
                                        Logger.debug(logTag, "Analytics Token: Stored Renew S_key and Expiry Timestamp.");
                                        Logger.debug(logTag, "Analytics Token: Renew S_Key Successful.");

                                        // The original success status, code and body go back to
                                        // processNextRequest, which then builds the token.
                                        listener.onResult(status, responseCode, responseBody);
                                        return;
                                    }
                                    Logger.debug(logTag, "Analytics Token: Valid Session Expiry: NO");
                                } else {
                                    Logger.debug(logTag, "Analytics Token: Valid Session Key: NO");
                                }
                            }
                            Logger.error(logTag, "Analytics Token: Failed to Parse Renew S_key Response.\nEither the response itself null or invalid");
                            // An unusable success response counts as a failed attempt and is
                            // retried with the next attempt number.
                            renewSessionKey(nextAttempt, request, listener);
                        } catch (Exception error) {
                            error.printStackTrace();
                            Logger.debug(logTag, "Analytics Token: Error for Renew S_key -> " + error.getMessage());
                            listener.onResult(false, 1009, error.getMessage());
                        }
                    } else {
                        Logger.debug(logTag, "Analytics Token: Error for renew S_key : " + responseBody);
                        Logger.warn(logTag, "Analytics Token: Failed with response code : " + responseCode);
                        // Non-success responses go through the shared status handling as a
                        // renewal.
                        handleErrorResponse(responseCode, responseBody, false, nextAttempt, request, listener);
                    }
                }
            };
            // The network call returns at once; renewHandler runs when the response arrives.
            if (request != null){
                request.sendRenewSessionKey(masterKey, getSessionId(), renewHandler);
            }
        } catch (SocketException error) {
            error.printStackTrace();
            Logger.warn(logTag, "Analytics Token: Error for Renew S_key -> " + error.getLocalizedMessage());
            listener.onResult(false, 1021, "Analytics Token: Error for Renew S_key " + error.getLocalizedMessage());
        } catch (Exception error) {
            error.printStackTrace();
            Logger.warn(logTag, "Analytics Token: Error for Renew S_key -> " + error.getLocalizedMessage());
            renewSessionKey(nextAttempt, request, listener);
        }
    }

    /**
     * The subclass must call onMessage with the value for sendRegisterClient, or onError to use up
     * a register attempt.
     */
    protected abstract void sendAuthRequest(ErrorListener listener);

    /**
     * Decrypts the master and session key ciphers from the registration response; anything it
     * throws is caught by RegisterClientCallback and reported as 1009.
     */
    protected abstract String decryptKey(@NonNull String encryptedKey) throws Exception;

    /**
     * Handles the registration response: decrypts and stores the master key, then the session key,
     * and retries or reports according to the outcome.
     */
    protected class RegisterClientCallback implements ResponseHandler2 {
        protected final AnalyticsRequest request;
        protected final ResponseHandler2 listener;
        protected final KeyStorage keyStore;
        /**
         * Already the next attempt number, so a retry from here continues the count set by
         * registerClient.
         */
        protected final int retryAttempt;

        public RegisterClientCallback(AnalyticsRequest request, ResponseHandler2 listener, KeyStorage keyStore, int retryAttempt) {
            this.request = request;
            this.listener = listener;
            this.keyStore = keyStore;
            this.retryAttempt = retryAttempt;
        }

        @Override
        public void onResult(boolean status, int responseCode, String responseBody) {
            // Process response and store the received keys.
            // Else, send error message.
            if (status) {
                try {
                    // The response must yield more than three entries, enough for both ciphers and
                    // both expiry values.
                    Map<String, String> responseMap = ResponseParser.parseKeyResponse(responseBody);
                    if (responseMap != null && responseMap.size() > 3) {
                        String m_key_encrypted = responseMap.get("master.key.cipher");
                        String m_key_expiry_time_str = responseMap.get("master.key.expiry");
                        Map<String, String> masterKeyInfo = new HashMap<>();
                        // The master key is decrypted only when both its cipher and expiry are
                        // present; otherwise masterKeyInfo stays empty and the checks below fail.
                        if (m_key_encrypted != null && m_key_expiry_time_str != null) {
                            KeyCodec.getInstance();
                            masterKeyInfo.put("masterKey", decryptKey(m_key_encrypted));
                            masterKeyInfo.put("sessionKeyExpiry", m_key_expiry_time_str);
                        }
                        // The master key's expiry is stored under the key "sessionKeyExpiry" in
                        // masterKeyInfo and read back from there.
                        String m_key = masterKeyInfo.get("masterKey");
                        String m_key_expire_time = masterKeyInfo.get("sessionKeyExpiry");
                        if (null != m_key && true != m_key.trim().isEmpty()) {
                            if (null != m_key_expire_time && true != m_key_expire_time.trim().isEmpty()) {
                                // The master key is stored before the session key is decrypted,
                                // and a failed store ends the chain with 1009 without retrying.
                                if (!keyStore.storeMasterKey(m_key, m_key_expire_time)) {
                                    Logger.error(logTag, "Analytics Token: Failed to Store M_key and Expiry Timestamp for Register Client.");
                                    listener.onResult(false,1009,"Unable to store key response.");
                                    return;
                                }
                                Logger.debug(logTag, "Analytics Token: Stored M_key and Expiry Timestamp for Register Client.");
                                String s_key_encrypted = responseMap.get("session.key.cipher");
                                String s_key_expiry_time_str = responseMap.get("session.key.expiry");

                                Map<String, String> sessioKeyInfo = new HashMap<>();
                                // The session key cipher goes through the same decryptKey hook as
                                // the master key.
                                sessioKeyInfo.put("sessionKey", decryptKey(s_key_encrypted));
                                sessioKeyInfo.put("sessionKeyExpiry", s_key_expiry_time_str);
                                String s_key = sessioKeyInfo.get("sessionKey");
                                String s_key_expire_time = sessioKeyInfo.get("sessionKeyExpiry");
                                if (null != s_key && true != s_key.trim().isEmpty()) {
                                    if (null != s_key_expire_time && true != s_key_expire_time.trim().isEmpty()) {
                                        // A failed store ends the chain with 1009 and no retry,
                                        // leaving the master key already stored.
                                        if (true != keyStore.storeSessionKey(s_key, s_key_expire_time)) {
                                            Logger.error(logTag, "Analytics Token: Failed to Store S_key and Expiry Time for Register Client.");
                                            listener.onResult(false,1009,"Failed to store M_key response.");
                                            return;
                                        }
                                        Logger.debug(logTag, "Analytics Token: Stored S_key and Expiry Timestamp for Register Client.");

                                        // Remove the in-memory keypair.
                                        // This should be done only after the `m_key` and `s_key` are stored.
                                        Logger.debug(logTag, "Cleaning up in memory key-pairs.");
                                        keyPairStore.clearKeyPairs();
                                        Logger.debug(logTag, "Analytics Token: Register Client is successful.");
                                        // Success passes the original status, code and body to
                                        // processNextRequest's handler.
                                        listener.onResult(status, responseCode, responseBody);
                                        return;
                                    }
                                    // Reached when the session key is non-blank but its expiry is
                                    // blank; both checks are logged before the code falls through
                                    // to the retry.
                                    Logger.debug(logTag, "Analytics Token: Valid Session Key: " + (true != s_key.trim().isEmpty() ? "YES" : "NO"));
                                    Logger.debug(logTag, "Analytics Token: Valid Session Expiry: " + (null == s_key_expire_time || true == s_key_expire_time.trim().isEmpty() ? "NO" : "YES"));
                                }
                            }
                        } else {
                            // Logged when the decrypted master key or its expiry is blank; the
                            // code then falls through to the retry.
                            Logger.debug(logTag, "Analytics Token: Valid Master Key: " + (null != m_key && true != m_key.trim().isEmpty() ? "YES" : "NO"));
                            Logger.debug(logTag, "Analytics Token: Valid Master Expiry: " + (null == m_key_expire_time || true == m_key_expire_time.trim().isEmpty() ? "NO" : "YES"));
                        }
                    }
                    // The response did not carry valid keys, so register the client again.
                    Logger.error(logTag, "Analytics Token: Failed to Parse Register Client Response.\nEither response is invalid or null.");
                    // Clearing removes a master key that may already be stored when the session
                    // key part failed, so no partial key set remains.
                    keyStore.clear();
                    registerClient(retryAttempt, request, listener);
                } catch (Exception error) {
                    // Any exception, including one from decryptKey, ends the chain with 1009 and
                    // the exception message, without retrying.
                    error.printStackTrace();
                    listener.onResult(false, 1009, error.getMessage());
                }
            } else {
                Logger.debug(logTag, "Analytics Token: Error for register client : " + responseBody);
                Logger.warn(logTag, "Analytics Token: Failed with response code : " + responseCode);
                // Non-success responses go through the shared status handling as a registration,
                // using retryAttempt as the next attempt.
                handleErrorResponse(responseCode, responseBody, true, retryAttempt, request, listener);
            }
        }
    }
}
