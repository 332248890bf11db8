// Stands in for the container SDK's internal decryption of a key sent encrypted under another key.
package com.solmetro.gd.keys;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyCipher {

    /** AES-GCM: the first 12 bytes are the IV; the key is given in Base64. */
    public static String decrypt(byte[] cipherText, String key) throws Exception {
        if (cipherText == null || cipherText.length <= 12) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"),
                new GCMParameterSpec(128, cipherText, 0, 12));
        return new String(cipher.doFinal(Arrays.copyOfRange(cipherText, 12, cipherText.length)), StandardCharsets.UTF_8);
    }
}
