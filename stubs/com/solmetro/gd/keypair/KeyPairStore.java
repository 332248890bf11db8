// Stands in for the container SDK's internal key pair the analytics keys are sent encrypted to.
package com.solmetro.gd.keypair;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;

public class KeyPairStore {
    private KeyPair keyPair;

    public synchronized KeyPair getKeyPair() {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keyPair = generator.generateKeyPair();
            } catch (NoSuchAlgorithmException e) {
                return null;
            }
        }
        return keyPair;
    }

    public synchronized void clearKeyPairs() {
        keyPair = null;
    }

    public synchronized String decrypt(byte[] data) throws Exception {
        if (data == null || keyPair == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
