// Stands in for the container SDK's internal base of the biometric-protected encrypt/decrypt providers.
package com.solmetro.gd.crypto;

import com.solmetro.gd.biometric.BiometricAuthenticator;
import com.solmetro.gd.ndkproxy.auth.CryptoResultListener;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

public abstract class CryptoProvider {
    protected BiometricAuthenticator authenticator;
    protected CryptoSession session;
    protected CryptoSession ivSession;
    protected boolean useIv;

    public CryptoProvider() throws Exception {
    }

    protected abstract CryptoSession getOrCreateIvSession(CryptoResultListener listener, byte[] data);

    protected abstract CryptoSession createDecryptSession(CryptoResultListener listener, byte[] iv, byte[] data);

    /** The IV length, the IV, then the data. */
    byte[] buildIvData(byte[] iv, byte[] data) {
        if (iv == null || data == null || iv.length > 255) {
            return null;
        }
        byte[] result = new byte[1 + iv.length + data.length];
        result[0] = (byte) iv.length;
        System.arraycopy(iv, 0, result, 1, iv.length);
        System.arraycopy(data, 0, result, 1 + iv.length, data.length);
        return result;
    }

    /** One cipher operation: once the biometric check passes, the unlocked cipher finishes the work. */
    abstract class CryptoSession {
        private final CryptoResultListener callback;

        CryptoSession(CryptoResultListener callback) {
            this.callback = callback;
        }

        CryptoResultListener getCallback() {
            return callback;
        }

        protected abstract void initCipher(Cipher cipher, SecretKey key) throws GeneralSecurityException;

        protected abstract void finishWithIv(Cipher cipher) throws GeneralSecurityException;

        public void onHelp(int helpCode, CharSequence helpMsg) {
        }

        public void onError(int errCode, CharSequence errMsg) {
        }

        public void onFailed() {
        }

        public void onSucceeded(Cipher cipher) {
            try {
                finishWithIv(cipher);
            } catch (GeneralSecurityException e) {
                callback.onFailure(e, true);
            }
        }
    }
}
