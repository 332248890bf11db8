/*
 * Runs a BiometricPrompt session bound to a cipher and relays each framework callback to the
 * caller's BiometricCallback. The prompt and context must be set through setBiometricPrompt and
 * setContext before startAuthentication. That call stores the callback, checks both, then passes
 * this object to authenticate so that the overridden methods receive the results.
 */
package com.solmetro.gd.biometric;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import java.lang.ref.WeakReference;

import javax.crypto.Cipher;

@TargetApi(Build.VERSION_CODES.P)
@SuppressLint("InlinedApi")
public class BiometricPromptAuthenticator extends BiometricPrompt.AuthenticationCallback implements BiometricAuthenticator {

    /**
     * Held weakly so this object does not keep the context alive; once it is collected,
     * startAuthentication reports an error instead of authenticating.
     */
    private WeakReference<Context> contextRef;
    private BiometricPrompt biometricPrompt;
    private BiometricCallback callback;

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        callback.onError(errorCode, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        callback.onFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        super.onAuthenticationHelp(helpCode, helpString);
        callback.onHelp(helpCode, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        // The crypto object here wraps the cipher given to startAuthentication, and that cipher is
        // handed back to the caller.
        callback.onSucceeded(result.getCryptoObject().getCipher());
    }

    public void setBiometricPrompt(BiometricPrompt prompt){
        biometricPrompt = prompt;
    }

    protected BiometricPrompt getBiometricPrompt(){
        return biometricPrompt;
    }

    public void setContext(Context context){
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void startAuthentication(Cipher cipher, CancellationSignal signal, BiometricCallback callback) {
        this.callback = callback;

        // The callback is stored first so both failure paths report through it; each uses code -3
        // and returns without authenticating.
        if (biometricPrompt == null){
            callback.onError(-3, "BiometricPrompt is null");
            return;
        }

        Context context = contextRef == null? null : contextRef.get();

        if (context == null){
            callback.onError(-3, "Context is null");
            return;
        }

        // The main executor makes the framework deliver the overridden callbacks on the main
        // thread.
        biometricPrompt.authenticate(
                new BiometricPrompt.CryptoObject(cipher),
                signal,
                context.getMainExecutor(),
                this);
    }
}
