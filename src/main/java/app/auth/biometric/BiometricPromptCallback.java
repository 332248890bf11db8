/*
 * Adapts the platform BiometricPrompt callback to BiometricListener: each of the four
 * authentication callbacks first runs the superclass handler and then calls the matching listener
 * method with the same codes and text. No other listener method is reached from here.
 */
package app.auth.biometric;

import android.annotation.TargetApi;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;

/**
 * Forwards Android 9 (API 28) BiometricPrompt authentication callbacks
 * to a {@link BiometricListener}.
 */
@TargetApi(Build.VERSION_CODES.P)
class BiometricPromptCallback extends BiometricPrompt.AuthenticationCallback {

    private BiometricListener listener;

    /**
     * The listener is stored as given, so a null listener makes every callback throw a
     * NullPointerException.
     */
    BiometricPromptCallback(BiometricListener listener){
        this.listener = listener;
    }

    @Override
    public void onAuthenticationError(int errorCode,
                                      CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        listener.onError(errorCode, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        listener.onFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        super.onAuthenticationHelp(helpCode, helpString);
        listener.onHelp(helpCode, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(
            BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        // Only the fact of success is forwarded; the AuthenticationResult is not passed on.
        listener.onSucceeded();
    }

}
