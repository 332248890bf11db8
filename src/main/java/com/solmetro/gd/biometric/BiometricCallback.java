package com.solmetro.gd.biometric;

import javax.crypto.Cipher;

/**
 * This callback encapsulates Android implementations of {@link android.hardware.fingerprint.FingerprintManager.AuthenticationCallback}
 * and {@link android.hardware.biometrics.BiometricPrompt.AuthenticationCallback}
 * and is used to handle the state of the current authentication session.
 */
public interface BiometricCallback {
    /**
     * Invoked when a fatal error has occurred.
     *
     * @param errorCode An integer identifying the error message
     * @param errString A human-readable error string
     */
    void onError(int errorCode, CharSequence errString);

    /**
     * Method called when a biometric is valid but not recognized.
     */
    void onFailed();

    /**
     * Invoked when a recoverable error has been encountered during authentication.
     *
     * @param helpCode   An integer identifying the error message
     * @param helpString A human-readable string
     */
    void onHelp(int helpCode, CharSequence helpString);

    /**
     * Method called when a biometric is valid and has been successfully recognized.
     * @param cipher The {@link Cipher} of the authenticated crypto object.
     */
    void onSucceeded(Cipher cipher);
}
