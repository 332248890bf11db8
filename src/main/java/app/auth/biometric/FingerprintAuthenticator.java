/*
 * Runs one fingerprint authentication through FingerprintManagerCompat, bound to a cipher from
 * KeystoreCipher, and forwards the four authentication callbacks to a BiometricListener. The
 * cancellation signal created by authenticate is kept in a field so that cancel can stop the
 * request. The context field must be set before authenticate is called, since the manager is
 * obtained from it.
 */
package app.auth.biometric;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import device.identity.KeystoreCipher;

import javax.crypto.Cipher;

/**
 * Internal wrapper for legacy Android fingerprint authentication.
 */
@TargetApi(Build.VERSION_CODES.M)
@SuppressWarnings("deprecation")
class FingerprintAuthenticator {
    private static final String TAG = "e";
    protected CancellationSignal cancellationSignal;
    protected Context context;

    /**
     * If the keystore cannot provide an encryption cipher, nothing is started and the listener
     * receives no callback at all.
     */
    void authenticate(final BiometricListener listener) {
        KeystoreCipher keystore = new KeystoreCipher();
        Cipher cipher = keystore.initEncryptCipher();
        if (cipher != null) {
            FingerprintManagerCompat.CryptoObject cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
            FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(context);

            // A new signal replaces the field on each call, so cancel reaches only the most recent
            // request.
            cancellationSignal = new CancellationSignal();
            fingerprintManagerCompat.authenticate(cryptoObject, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errMsgId, CharSequence errString) {
                            super.onAuthenticationError(errMsgId, errString);
                            listener.onError(errMsgId, errString);

                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            listener.onFailed();

                        }

                        @Override
                        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                            super.onAuthenticationHelp(helpMsgId, helpString);
                            listener.onHelp(helpMsgId, helpString);

                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            // The result, including its crypto object, is not passed on; the
                            // listener only learns that the finger matched.
                            listener.onSucceeded();
                        }


                    },
                    null
            );
        }
    }

    /**
     * Clearing the field after cancelling makes repeated calls, and calls before any authenticate,
     * do nothing.
     */
    public void cancel() {
        if (this.cancellationSignal != null) {
            this.cancellationSignal.cancel();
            this.cancellationSignal = null;
        }
    }

}
