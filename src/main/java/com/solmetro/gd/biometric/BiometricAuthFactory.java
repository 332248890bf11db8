package com.solmetro.gd.biometric;

import android.os.Build;

/**
 * This factory class is used to create instances of {@link BiometricAuthenticator}.
 * Depending on Android version and device manufacturer different instances are created.
 * 
 *
 */
public class BiometricAuthFactory {

    /**
     * Creates instance a biometric authenticator.
     * @return A biometric authenticator
     */
    public BiometricAuthenticator createAuthenticator(){

        // The Prompt and Fingerprint variants are not usable until their prompt and context, or
        // initialize, are set.
        BiometricAuthenticator auth;

        boolean isSamsung = Build.MANUFACTURER.equalsIgnoreCase("samsung");
        // Samsung devices below P always end up with FingerprintAuthenticator.
        boolean isOldSamsung = isSamsung && Build.VERSION.SDK_INT < Build.VERSION_CODES.P;

        if (isSamsung && !isOldSamsung){
            auth = new SamsungBiometricAuthenticator();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            auth = new BiometricPromptAuthenticator();
        }
        else {
            auth = new FingerprintAuthenticator();
        }

        return auth;
    }

}
