/*
 * Supplies biometric-gated cipher sessions for the decrypt side of the crypto layer. The
 * constructor takes an authenticator from BiometricAuthFactory. getOrCreateIvSession builds a
 * DecryptIvSession that encrypts and packs an IV with the output, while createDecryptSession
 * builds a session that decrypts with a caller-supplied IV. Each session is stored in an inherited
 * field and reports through DecryptSession, which routes biometric error codes to its callback.
 */
package com.solmetro.gd.crypto;

import android.annotation.TargetApi;
import android.os.Build;

import com.solmetro.gd.biometric.BiometricAuthFactory;
import com.solmetro.gd.biometric.BiometricCallback;
import com.solmetro.gd.ndkproxy.auth.CryptoAuthProvider;
import com.solmetro.gd.ndkproxy.auth.CryptoResultListener;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * TargetApi only tells lint the class is meant for API 28 and up; it adds no runtime check.
 */
@TargetApi(Build.VERSION_CODES.P)
public class DecryptProvider extends CryptoProvider implements CryptoAuthProvider
{

    public DecryptProvider() throws Exception
    {
        super();

        authenticator = new BiometricAuthFactory().createAuthenticator();
    }

    /**
     * Despite the name it never reuses a session: each call replaces the inherited ivSession
     * field, and the same listener serves as both the base listener and the one that receives the
     * result.
     */
    @Override
    protected CryptoSession getOrCreateIvSession(CryptoResultListener listener, byte[] data)
    {
        // A new session for each call, so each request uses its own listener and data.
        ivSession = new DecryptIvSession(this, listener, data, listener);

        return ivSession;
    }

    @Override
    public boolean isUseIv()
    {
        return useIv;
    }

    @Override
    protected CryptoSession createDecryptSession(CryptoResultListener listener, byte[] iv,
            byte[] data)
    {
        // Same here: each call gets a new session with its own iv, data and listener.
        session = new DecryptSession(listener)
        {
            @Override
            protected void initCipher(Cipher cipher, SecretKey key)
                    throws GeneralSecurityException
            {
                // Decryption needs the same IV that was used when the data was encrypted.
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            }

            @Override
            protected void finishWithIv(Cipher cipher)
                    throws GeneralSecurityException
            {
                final byte[] output = cipher.doFinal(data);
                listener.onDecrypted(output);
            }
        };

        return session;
    }

    @Override
    public int getCipherMode()
    {
        return Cipher.DECRYPT_MODE;
    }

    /**
     * Returns the same constant as EncryptProvider.
     */
    @Override
    public int getProtocolVersion()
    {
        return 196608;
    }

    /**
     * Session callback that forwards authentication errors to the session's callback.
     */
    abstract class DecryptSession extends CryptoSession implements BiometricCallback
    {
        DecryptSession(CryptoResultListener listener)
        {
            super(listener);
        }

        @Override
        public void onHelp(int helpCode, CharSequence helpMsg)
        {
            super.onHelp(helpCode, helpMsg);
        }

        /**
         * After the base handler runs, error 3 goes to the callback's timeout handler, 7 to its
         * retry handler, and any code not listed to its onError with the original message.
         */
        @Override
        public void onError(int errCode, CharSequence errMsg)
        {
            super.onError(errCode, errMsg);
            switch (errCode)
            {
                case 3: // timeout
                    getCallback().handleTimeout();
                    break;
                case 7: // lockout
                    getCallback().handleRetry();
                    break;
                case 5: // canceled
                    getProtocolVersion();
                    break;
                default:
                    getCallback().onError(errCode, errMsg);
                    break;
            }
        }

        @Override
        public void onFailed()
        {
            super.onFailed();
        }

        @Override
        public void onSucceeded(Cipher cipher)
        {
            super.onSucceeded(cipher);
        }
    }
}
