package app.auth.biometric;

/**
 * Listener for biometric events.
 */
public interface BiometricListener {

    /**
     * Called when the biometric authentication is started.
     */
    public void onStart();

    /**
     * Called when the biometric authentication succeeded.
     */
    public void onSucceeded();

    /**
     * Called when the biometric authentication have failed.
     */
    public void onFailed();

    /**
     * Called when an error occurred.
     *
     * @param errorCode code of the error
     * @param errString message of the error
     */
    public void onError(int errorCode, CharSequence errString);

    /**
     * Called for addition warnings.
     *
     * @param helpCode code of the warning
     * @param helpString description of the warning
     */
    public void onHelp(int helpCode, CharSequence helpString);

    /**
     * Called when the biometric authentication have been cancelled.
     */
    public void onCancelled();

    /**
     * Called when the biometric authentication dialog is terminated.
     */
    public void onDismissed();

    /**
     * Called when the legacy password is requested.
     */
    @Deprecated
    public void onLegacyPasswordRequested();


    /**
     * Called to reset the listener.
     */
    public void onReset();

    /**
     * BiometricPromptCallback and FingerprintAuthenticator never call this. They forward only to
     * onError, onFailed, onHelp and onSucceeded, so onStart, onCancelled, onDismissed and onReset
     * also depend on other callers.
     */
    public void onMessage(String msg);

}
