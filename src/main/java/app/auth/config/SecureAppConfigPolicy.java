/*
 * Reads the app's managed configuration and copies three login values, username, hostname and IdP
 * URL, into the fields inherited from SecurePolicy. loadRestrictions fetches the pushed bundle and
 * the manifest-declared entries. parseLoginRestrictions then walks the manifest entries, resolves
 * each known key through getString, gathers the results in a LoginRestrictions and finally writes
 * them onto this object. The policy flags of the superclass are left untouched.
 */
package app.auth.config;

import android.content.Context;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.auth.config.model.LoginRestrictions;
import app.auth.policy.SecurePolicy;
import app.log.Logger;

import com.dravenex.sl2_bb.CTAppExtension;

import java.util.List;

/**
 *  Loads the managed configuration (application restrictions) and applies only the login
 *  restrictions fields (username, hostname, IdP URL) on top of the SecurePolicy super class.
 */
public class SecureAppConfigPolicy extends SecurePolicy {
    private static final String TAG = "SecureAppConfigPolicy";
    private static SecureAppConfigPolicy sharedInstance;
    private static final String KEY_USERNAME = "username";
    private static final String KEY_HOSTNAME = "hostname";
    private static final String KEY_IDP_URL = "idpurl";

    /**
     * Lazily creates one instance under the class lock; it is a separate object from the one
     * SecurePolicy.getInstance returns, so values loaded here are seen only through this accessor.
     */
    public static synchronized SecureAppConfigPolicy getSharedInstance(){
        if(sharedInstance == null){
            sharedInstance = new SecureAppConfigPolicy();
        }
        return sharedInstance;
    }


    /**
     * A value pushed in the bundle wins whenever the key is present, even if it holds null or a
     * non-string value, both of which yield null; otherwise the manifest entry's selected string,
     * its declared default, is used. Example: a bundle holding hostname=a gives a for key hostname
     * and the manifest default for key username.
     */
    @Nullable
    private static String getString(@NonNull RestrictionEntry restrictionEntry, @Nullable Bundle restrictions, String key){
        String retVal;
        if(restrictions != null && restrictions.containsKey(key)){
            retVal = restrictions.getString(key);
            Logger.debug(TAG, "Obtained the restriction value from bundle pushed by vendor: " + retVal);
        }else{
            Logger.error(TAG, "Processing Restriction entry String, app restriction is null or key does not exist");
            Logger.debug(TAG, "Processing Restriction entry String, Check for key "+ key+":"+(restrictions != null && restrictions.containsKey(key)));
            retVal = restrictionEntry.getSelectedString();
            Logger.debug(TAG, "Obtained the restriction default value from manifest list: "+ retVal);
        }
        return retVal;
    }

    private void applyLoginRestrictions(LoginRestrictions loginRestrictions){
        this.username = loginRestrictions.getUsername();
        this.hostname = loginRestrictions.getHostname();
        this.idpUrl = loginRestrictions.getIdpUrl();
    }

    public void parseLoginRestrictions(List<RestrictionEntry> restrictionEntries, Bundle appRestrictions){
        Logger.debug(TAG, "Parse login restrictions");
        LoginRestrictions loginRestrictions = new LoginRestrictions();
        // One-element arrays hold the username and hostname only so they can appear in the closing
        // log line.
        final String[] username = {""};
        final String[] hostname = {""};
        // Only keys declared in the manifest are looked at, so a bundle key without a manifest
        // entry is ignored, and if a key appears twice the later entry wins.
        for( RestrictionEntry restrictionEntry : restrictionEntries) {

            String keyName = restrictionEntry.getKey();
            Logger.debug(TAG, "Entry key name in Login restrictions: "+ restrictionEntry.getKey());
            switch (keyName) {

                case KEY_USERNAME:
                    username[0] = getString(restrictionEntry, appRestrictions, KEY_USERNAME);
                    loginRestrictions.setUsername(username[0]);
                    break;
                case KEY_IDP_URL:
                    String idpUrl = getString(restrictionEntry, appRestrictions, KEY_IDP_URL);
                    loginRestrictions.setIdpUrl(idpUrl);
                    break;
                case KEY_HOSTNAME:
                    hostname[0] = getString(restrictionEntry, appRestrictions, KEY_HOSTNAME);
                    loginRestrictions.setHostname(hostname[0]);
                    break;
                default:
            }
        }
    
        Logger.debug(TAG, "Parsed login restrictions: IdpUrl= "+loginRestrictions.getIdpUrl()+"\n Username = " + username[0] + "\n Hostname = " + hostname[0]);
        // All three fields are overwritten, so a key missing from the manifest list sets its field
        // to null rather than keeping an earlier value.
        applyLoginRestrictions(loginRestrictions);
    }

    /**
     * Parsing runs only when the restrictions service, the pushed bundle and the manifest list are
     * all non-null; otherwise a warning is logged and the current values stay. An empty bundle is
     * still parsed, which yields the manifest defaults.
     */
    public void loadRestrictions() {
        Logger.info(TAG, "Extract and Process Application Restrictions");
        RestrictionsManager restrictionsManager = (RestrictionsManager) CTAppExtension.getAppContext()
                                                                      .getSystemService(Context.RESTRICTIONS_SERVICE);

        if (restrictionsManager != null) {
            // Fetch the app restrictions pushed by the vendor
            Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();
            if (appRestrictions != null) {
                List<RestrictionEntry> restrictionEntries = restrictionsManager.getManifestRestrictions(
                        CTAppExtension.getAppContext().getPackageName());
                if (restrictionEntries != null) {
                        Logger.debug(TAG, "Size of Restriction entries list from manifest: "+restrictionEntries.size());
                        Logger.debug(TAG, "Size of Restriction Bundle: "+appRestrictions.size());
                        Logger.debug(TAG, "Is Restriction Bundle empty? " + appRestrictions.isEmpty());
                    parseLoginRestrictions(restrictionEntries, appRestrictions);
                }else{
                    Logger.warn(TAG, "Manifest restrictions list is null");
                }
            }else{
                Logger.warn(TAG, "Restrictions Bundle is null");
            }
        }else{
            Logger.warn(TAG, "RestrictionsManager is null");
        }

    }
}
