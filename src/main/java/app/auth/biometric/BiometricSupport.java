/*
 * Answers, per Android version, whether the device can do biometric or fingerprint authentication
 * and whether the app holds the matching permission. On API 29 and up the availability checks go
 * through the platform BiometricManager, and below that through FingerprintManagerCompat. The two
 * availability methods share these lookup helpers, while the permission check switches at API 28
 * instead. All methods are static and keep no state.
 */
package app.auth.biometric;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import app.log.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Internal checks for biometric and fingerprint support on the device.
 */
@SuppressLint("MissingPermission")
public class BiometricSupport {

    /** Biometric available and ready for authentication. */
    public static final int STATUS_AVAILABLE = 0;

    /** None enrolled. */
    public static final int STATUS_NOT_ENROLLED = 1;

    /** Generically unavailable. */
    public static final int STATUS_UNAVAILABLE = 2;

    /**
     * Source-only IntDef that lets lint check that a status value is one of the three constants
     * above.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATUS_AVAILABLE, STATUS_NOT_ENROLLED, STATUS_UNAVAILABLE })
    public @interface StatusCode {
    }

    @TargetApi(Build.VERSION_CODES.Q)
    @Nullable
    static BiometricManager getBiometricManager(Context context){
        return context.getSystemService(BiometricManager.class);
    }

    @SuppressLint("Deprecation")
    @TargetApi(Build.VERSION_CODES.M)
    @NonNull
    static FingerprintManagerCompat getFingerprintManager(Context context){
        return FingerprintManagerCompat.from(context);
    }

    /**
     * On API 29+ any canAuthenticate result other than success, including none enrolled, maps to
     * STATUS_UNAVAILABLE, so STATUS_NOT_ENROLLED comes only from the older path. That path checks
     * enrolment but not hardware: no enrolled fingerprints gives STATUS_NOT_ENROLLED and anything
     * else gives STATUS_AVAILABLE.
     */
    @StatusCode
    static int getAvailabilityStatus(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BiometricManager biometricManager = getBiometricManager(context);
            if(biometricManager != null){
                return (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS)
                        ? STATUS_AVAILABLE
                        : STATUS_UNAVAILABLE;
            }else{
                Logger.debug(BiometricSupport.class.getName(), "Error getting biometric manager = null");
            }
        } else {
            return (!getFingerprintManager(context).hasEnrolledFingerprints()) ? STATUS_NOT_ENROLLED
                    : STATUS_AVAILABLE;
        }
        // Reached only when the BiometricManager lookup returned null.
        return STATUS_UNAVAILABLE;
    }

    static boolean isApi28OrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);
    }

    /**
     * Counts hardware presence only: on API 29+ a result such as none enrolled still returns true,
     * since only BIOMETRIC_ERROR_NO_HARDWARE gives false.
     */
    static boolean isBiometricAvailable(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BiometricManager biometricManager = getBiometricManager(context);
            if(biometricManager != null){
                return biometricManager.canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
            }else{
                Logger.debug(BiometricSupport.class.getName(), "Error getting biometric manager = null");
            }
        } else {
            return getFingerprintManager(context).isHardwareDetected();
        }
        return false;
    }

    @SuppressLint("Deprecation")
    static boolean hasBiometricPermission(Context context) {
        // The switch is at API 28 rather than 29, so on API 28 the USE_BIOMETRIC permission is
        // checked while availability still comes from FingerprintManagerCompat.
        if (isApi28OrLater()) {
            return ContextCompat.checkSelfPermission(context,
                    Manifest.permission.USE_BIOMETRIC)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(context,
                    Manifest.permission.USE_FINGERPRINT)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * @deprecated
     * @return true if device is running API 23 or greater
     */
    @Deprecated
    static boolean isMarshmallowOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }
}
