/*
 * Runs a FingerprintManager session bound to a cipher and forwards each framework callback to the
 * caller's BiometricCallback. initialize must be called with a non-null context before
 * startAuthentication. Otherwise no manager is held, and the start call reports error code 1 at
 * once.
 */
package com.solmetro.gd.biometric;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import javax.crypto.Cipher;

/**
 * Encapsulation of {@link FingerprintManager} provided by Android.
 *
 */
public class FingerprintAuthenticator extends FingerprintManager.AuthenticationCallback implements BiometricAuthenticator {


    private FingerprintManager fingerprintManager;
    private BiometricCallback callback;

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        callback.onError(errorCode, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        callback.onFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        super.onAuthenticationHelp(helpCode, helpString);
        callback.onHelp(helpCode, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        // The cipher comes from the CryptoObject built in startAuthentication.
        callback.onSucceeded(result.getCryptoObject().getCipher());
    }

    /**
     * Initializes instance of fingerprint manager.
     * @param context The context to be used; its application context is used to obtain
     * the {@link FingerprintManager}
     */
    public void initialize(Context context){
        // A null context is ignored, leaving the field as it was, which is null on a fresh object.
        if (context != null)
            fingerprintManager = context.getApplicationContext().getSystemService(FingerprintManager.class);
    }

    @Override
    public void startAuthentication(Cipher cipher, CancellationSignal signal, BiometricCallback callback) {
        this.callback = callback;
        if (fingerprintManager == null)
            callback.onError(1, "Context is null");
        else {
            // Flags are 0 and no Handler is passed; this object is the callback, so its overrides
            // receive the outcome.
            fingerprintManager.authenticate(
                    new FingerprintManager.CryptoObject(cipher),
                    signal,
                    0,
                    this,
                    null
            );
        }
    }

}
