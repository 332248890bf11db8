package app.auth.biometric;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

/**
 * Runs one biometric authentication: the system BiometricPrompt on API 28+, the fingerprint
 * reader before that. Results reach a BiometricCallback.
 */
public class BiometricAuthHelper {

    public interface BiometricCallback {
        void onSdkVersionNotSupported();

        void onBiometricAuthenticationNotSupported();

        void onBiometricAuthenticationNotAvailable();

        void onBiometricAuthenticationPermissionNotGranted();

        void onBiometricAuthenticationInternalError(String message);

        void onAuthenticationFailed();

        void onAuthenticationCancelled();

        void onAuthenticationSuccessful();

        void onAuthenticationHelp(int helpCode, CharSequence helpString);

        void onAuthenticationError(int errorCode, CharSequence errString);
    }

    private final Context context;
    private final String title;
    private final String subtitle;
    private final String negativeButtonText;
    private CancellationSignal cancellationSignal;
    private FingerprintAuthenticator fingerprintAuthenticator;

    private BiometricAuthHelper(Builder builder) {
        this.context = builder.context;
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.negativeButtonText = builder.negativeButtonText;
    }

    /** From API 28 the system prompt draws its own UI, so the caller's sheet stays hidden. */
    public static boolean isUiHidden() {
        return BiometricSupport.isApi28OrLater();
    }

    @BiometricSupport.StatusCode
    public static int getBiometricStatus(Context context) {
        return BiometricSupport.getAvailabilityStatus(context);
    }

    /** True when the device has a screen lock (PIN, pattern or password). */
    public static boolean isDeviceSecured(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isDeviceSecure();
    }

    public void authenticate(BiometricCallback callback) {
        if (!BiometricSupport.isMarshmallowOrLater()) {
            callback.onSdkVersionNotSupported();
            return;
        }
        if (!BiometricSupport.hasBiometricPermission(context)) {
            callback.onBiometricAuthenticationPermissionNotGranted();
            return;
        }
        if (!BiometricSupport.isBiometricAvailable(context)) {
            callback.onBiometricAuthenticationNotSupported();
            return;
        }
        if (BiometricSupport.getAvailabilityStatus(context) != BiometricSupport.STATUS_AVAILABLE) {
            callback.onBiometricAuthenticationNotAvailable();
            return;
        }
        BiometricListener listener = new CallbackListener(callback);
        if (BiometricSupport.isApi28OrLater()) {
            cancellationSignal = new CancellationSignal();
            new BiometricPrompt.Builder(context)
                    .setTitle(title)
                    .setSubtitle(subtitle)
                    .setNegativeButton(negativeButtonText, context.getMainExecutor(),
                            (dialog, which) -> callback.onAuthenticationCancelled())
                    .build()
                    .authenticate(cancellationSignal, context.getMainExecutor(), new BiometricPromptCallback(listener));
        } else {
            fingerprintAuthenticator = new FingerprintAuthenticator();
            fingerprintAuthenticator.context = context;
            fingerprintAuthenticator.authenticate(listener);
        }
    }

    public void cancelAuthentication() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        if (fingerprintAuthenticator != null) {
            fingerprintAuthenticator.cancel();
            fingerprintAuthenticator = null;
        }
    }

    /** Hands the prompt's BiometricListener events on to the callback. */
    private static class CallbackListener implements BiometricListener {

        private final BiometricCallback callback;

        CallbackListener(BiometricCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSucceeded() {
            callback.onAuthenticationSuccessful();
        }

        @Override
        public void onFailed() {
            callback.onAuthenticationFailed();
        }

        @Override
        public void onError(int errorCode, CharSequence errString) {
            callback.onAuthenticationError(errorCode, errString);
        }

        @Override
        public void onHelp(int helpCode, CharSequence helpString) {
            callback.onAuthenticationHelp(helpCode, helpString);
        }

        @Override
        public void onCancelled() {
            callback.onAuthenticationCancelled();
        }

        @Override
        public void onDismissed() {
        }

        @Override
        public void onLegacyPasswordRequested() {
        }

        @Override
        public void onReset() {
        }

        @Override
        public void onMessage(String msg) {
            callback.onBiometricAuthenticationInternalError(msg);
        }
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String subtitle;
        private String negativeButtonText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public BiometricAuthHelper build() {
            return new BiometricAuthHelper(this);
        }
    }
}
