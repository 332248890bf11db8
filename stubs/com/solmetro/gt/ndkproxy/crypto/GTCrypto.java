// Stands in for the container SDK's internal native crypto helpers.
package com.solmetro.gt.ndkproxy.crypto;

import android.util.Base64;

import java.security.SecureRandom;

public class GTCrypto {

    /** Base64 text of the given number of random bytes. */
    public static byte[] getRandomStringBase64(int length) {
        byte[] random = new byte[length];
        new SecureRandom().nextBytes(random);
        return Base64.encode(random, Base64.NO_WRAP);
    }
}
