/*
 * Plain holder for the three login values read from managed configuration; every field starts null
 * and each setter stores its argument unchanged, null included, so callers must treat a missing
 * value as null.
 */
package app.auth.config.model;

import androidx.annotation.Nullable;

public class LoginRestrictions {

    @Nullable
    private String hostname;

    @Nullable
    private String idpUrl;

    @Nullable
    private String username;

    @Nullable
    public String getHostname() {
        return hostname;
    }

    @Nullable
    public String getIdpUrl() {
        return idpUrl;
    }

    @Nullable
    public String getUsername() {
        return username;
    }

    public void setHostname(@Nullable String hostname) {
        this.hostname = hostname;
    }

    public void setIdpUrl(@Nullable String idpUrl) {
        this.idpUrl = idpUrl;
    }

    public void setUsername(@Nullable String username) {
        this.username = username;
    }
}
