// Stands in for the container SDK's internal Samsung biometric authenticator (it uses the platform biometric prompt here).
package com.solmetro.gd.biometric;

public class SamsungBiometricAuthenticator extends BiometricPromptAuthenticator {
}
