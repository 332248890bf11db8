/*
 * Holds one account's email, password, domain, logged-out flag and biometric flag in memory. It
 * can be built empty with both flags false, from three strings, or from an AccountManager account
 * using AccountHelper's user-data keys. AccountHelper reads its getters to save or compare an
 * account. toBundle exposes only the account name and type.
 */
package com.dravenex.secureline.ui.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Value object to marshal the custom account used by the secure line app.
 */
public class SecureLineAccountBean {
    private String email;
    private String password;
    private String domain;
    private boolean loggedOut;
    private boolean biometricUsed;

    /**
     * Both flags start false. The string fields stay null until they are set.
     */
    public SecureLineAccountBean() {
        loggedOut = false;
        biometricUsed = false;
    }

    public SecureLineAccountBean(
            @NonNull String email, @NonNull String password, @NonNull String domain) {
        this();
        this.email = email;
        this.password = password;
        this.domain = domain;
    }

    /**
     * With a null account nothing is read: the strings stay null and the flags false. This is the
     * case when getLastAccount's lookup finds no account.
     */
    public SecureLineAccountBean(Context context, @Nullable Account account) {
        if (account != null) {
            AccountManager accountManager = AccountManager.get(context);
            this.email = account.name;
            this.password = accountManager.getPassword(account);
            this.domain = accountManager.getUserData(account, AccountHelper.DOMAIN_DATA_KEY);
            this.loggedOut =
                    Boolean.parseBoolean(accountManager.getUserData(account, AccountHelper.LOGGED_OUT_KEY));
            this.biometricUsed =
                    Boolean.parseBoolean(accountManager.getUserData(account, AccountHelper.BIOMETRIC_USED_KEY));
        }
    }

    public String getDomain() {
        return domain;
    }

    public String getEmail() {
        return email;
    }

    public boolean isLoggedOut() {
        return loggedOut;
    }

    public String getPassword() {
        return password;
    }

    public boolean isBiometricUsed() {
        return biometricUsed;
    }

    public void setBiometricUsed(boolean biometricUsed) {
        this.biometricUsed = biometricUsed;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLoggedOut(boolean loggedOut) {
        this.loggedOut = loggedOut;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Bundle toBundle() {
        // Carries only the account name under KEY_ACCOUNT_NAME and the fixed AccountHelper type
        // under KEY_ACCOUNT_TYPE. The password, domain and flags are not included.
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, email);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, AccountHelper.ACCOUNT_TYPE);
        return result;
    }

    @Override
    public String toString() {
        return "SecureLineAccountBean{"
                + "email='"
                + email
                + '\''
                + ", password='"
                + password
                + '\''
                + ", domain='"
                + domain
                + '\''
                + ", loggedOut="
                + loggedOut
                + ", biometricUsed="
                + biometricUsed
                + '}';
    }
}
