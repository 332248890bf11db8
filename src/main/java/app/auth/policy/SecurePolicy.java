/*
 * Keeps security flags and login settings as protected fields that subclasses fill in, with
 * getters for reading them. Every flag starts true and the three strings start null, so a plain
 * instance from getInstance reports each feature enabled and no login values.
 */
package app.auth.policy;

import androidx.annotation.Nullable;

/**
 * Holds the security policy and user settings. This class may be extended by classes
 * responsible for loading the policies. It may also be used as default, providing some
 * default policy and user settings.
 */
public class SecurePolicy
{
    /**
     * Set only by getInstance, which always creates a plain SecurePolicy; SecureAppConfigPolicy
     * keeps its own singleton, so its loaded values are not visible through this one.
     */
    private static SecurePolicy instance;

    protected boolean pinAllowed = true;
    protected boolean autoLockEnabled = true;
    protected boolean screenshotBlocked = true;
    protected boolean rootCheckEnabled = true;
    protected boolean debugCheckEnabled = true;
    protected boolean biometricEnabled = true;
    protected boolean fingerprintEnabled = true;
    protected boolean offlineAccessEnabled = true;
    protected boolean sessionTimeoutEnabled = true;
    protected boolean loggingEnabled = true;
    protected String username;
    protected String hostname;
    protected String idpUrl;

    /**
     * Creates the instance on first call under the class lock, so concurrent first calls still
     * share one object.
     */
    public static synchronized SecurePolicy getInstance(){
        if (instance == null){
            instance = new SecurePolicy();
        }
        return instance;
    }



    /**
     * The three login getters return whatever a subclass last stored, and null until then.
     */
    public String getHostname(){
        return hostname;
    }

    public @Nullable String getIdpUrl(){
        return idpUrl;
    }
    public String getUsername(){
        return username;
    }

    public boolean isDebugCheckEnabled()
    {
        return debugCheckEnabled;
    }

    public boolean isPinAllowed()
    {
        return pinAllowed;
    }

    public boolean isFingerprintEnabled() {
        return fingerprintEnabled;
    }

    public boolean isBiometricEnabled() {
        return biometricEnabled;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public boolean isAutoLockEnabled() {
        return autoLockEnabled;
    }

    public boolean isOfflineAccessEnabled() {
        return offlineAccessEnabled;
    }

    public boolean isRootCheckEnabled() {
        return rootCheckEnabled;
    }

    public boolean isSessionTimeoutEnabled() {
        return sessionTimeoutEnabled;
    }

    /**
     * Setters take boxed Boolean values, so passing null throws a NullPointerException when it is
     * unboxed into the primitive field.
     */
    protected void setFingerprintEnabled(Boolean fingerprintEnabled) {
        this.fingerprintEnabled = fingerprintEnabled;
    }

    protected void setBiometricEnabled(Boolean biometricEnabled) {
        this.biometricEnabled = biometricEnabled;
    }

    protected void setLoggingEnabled(Boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    protected void setOfflineAccessEnabled(Boolean offlineAccessEnabled) {
        this.offlineAccessEnabled = offlineAccessEnabled;
    }


    protected void setSessionTimeoutEnabled(Boolean sessionTimeoutEnabled) {
        this.sessionTimeoutEnabled = sessionTimeoutEnabled;
    }
}
