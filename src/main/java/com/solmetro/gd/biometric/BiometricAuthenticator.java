/*
 * Defines one method that starts authentication for a cipher, reporting through a callback.
 */
package com.solmetro.gd.biometric;

import android.os.CancellationSignal;

import javax.crypto.Cipher;

public interface BiometricAuthenticator {

    public void startAuthentication(Cipher cipher, CancellationSignal signal, BiometricCallback callback);
}
