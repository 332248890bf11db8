/*
 * Encrypts one byte array inside a DecryptProvider session: initCipher sets encrypt mode with only
 * the key, and finishWithIv runs the cipher, reads the IV it chose, has the provider pack IV and
 * output, and hands the packed bytes or a failure to the listener.
 */
package com.solmetro.gd.crypto;

import com.solmetro.gd.ndkproxy.auth.CryptoResultListener;
import com.solmetro.gd.utils.GDLocalizer;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

class DecryptIvSession extends DecryptProvider.DecryptSession
{
    final DecryptProvider provider;
    final byte[] data;
    final CryptoResultListener sessionListener;

    DecryptIvSession(DecryptProvider provider, CryptoResultListener listener, byte[] data, CryptoResultListener sessionListener)
    {
        // The base is an inner class of DecryptProvider, so the enclosing provider must be named
        // for its constructor.
        provider.super(listener);
        this.provider = provider;
        this.data = data;
        this.sessionListener = sessionListener;
    }

    @Override
    protected void finishWithIv(Cipher cipher) throws GeneralSecurityException
    {
        byte[] output = cipher.doFinal(data);

        byte[] iv = cipher.getIV();

        byte[] result = provider.buildIvData(iv, output);

        if (result != null)
        {
            sessionListener.onEncrypted(result);
        }
        else
        {
            sessionListener.onFailure(new GeneralSecurityException(GDLocalizer.getLocalizedString("Failed to create data")), true);
        }
    }

    @Override
    protected void initCipher(Cipher cipher, SecretKey key) throws GeneralSecurityException
    {
        cipher.init(Cipher.ENCRYPT_MODE, key);
    }
}
