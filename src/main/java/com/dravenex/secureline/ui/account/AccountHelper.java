/*
 * Stores the app's credentials as Android accounts of one fixed type in AccountManager. The
 * domain, logged-out and biometric flags are kept as string user data, and SecureLineAccountBean
 * reads them back. saveAccount either updates a matching account or removes every account of the
 * type before adding the new one, so saving leaves a single account. Lookups through findAccount
 * and findAccountBean ignore case, while removeAccount needs an exact name match.
 * clearCredentials, setLoggedOut and updatePassword catch SecurityException and log it. The other
 * methods carry the GET_ACCOUNTS permission annotation and do not catch it.
 */
package com.dravenex.secureline.ui.account;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

/** Class containing helper methods and constants used to access Android account management */
public class AccountHelper {

    /**
     * Scopes every getAccountsByType query here, so accounts of other types are never read or
     * changed.
     */
    static final String ACCOUNT_TYPE = "com.dravenex.secureline2_bb.account";
    /**
     * User-data keys. Boolean flags are written with Boolean.toString and read back by
     * SecureLineAccountBean with Boolean.parseBoolean.
     */
    static final String DOMAIN_DATA_KEY = "DOMAIN_DATA_EXTRAS";
    static final String LOGGED_OUT_KEY = "IS_LOGGED_OUT_DATA_EXTRAS";
    static final String BIOMETRIC_USED_KEY = "BIOMETRIC_USED";

    /**
     * Clears credentials associated with the passed account, fails silently if no credentials are
     * currently saved
     */
    public static void clearCredentials(Context context, @NonNull String accountName) {
        AccountManager am = AccountManager.get(context);
        try {
            // The lookup ignores case. If no account matches, nothing is changed.
            Account account = findAccount(am, accountName);
            if (account != null) {
                am.clearPassword(account);
                // Clearing the password also resets the biometric flag. updatePassword does the
                // reverse, setting it to true.
                am.setUserData(account, BIOMETRIC_USED_KEY, Boolean.toString(false));
            }
        } catch (SecurityException e) {
            Logger.errorWithException(
                    AccountHelper.class.getName(), "Needed Accounts permission", e);
        }
    }

    @RequiresPermission(Manifest.permission.GET_ACCOUNTS)
    public static boolean matchesCredentials(Context context, SecureLineAccountBean accountBean) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = findAccount(accountManager, accountBean.getEmail());
        // Starts false, so a missing account returns false. Once an account is found, each &= must
        // hold: a stored password of null, or a domain of null, fails the equals check and gives
        // false.
        boolean matches = false;
        if (account != null) {
            matches = true;

            String storedPass = accountManager.getPassword(account);
            matches &= accountBean.getPassword().equals(storedPass);

            String domain = accountManager.getUserData(account, DOMAIN_DATA_KEY);
            matches &= accountBean.getDomain().equals(domain);
        }
        return matches;
    }

    @RequiresPermission(Manifest.permission.GET_ACCOUNTS)
    public static boolean saveAccount(Context context, SecureLineAccountBean accountBean) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = findAccount(accountManager, accountBean.getEmail());
        if (account != null) {
            // An existing account gets only its domain and logged-out flag updated. The password
            // and biometric flag are left as they are, and true is returned.
            updateAccountData(account, accountManager, accountBean);
        } else {
            // Runs before the add, so the account type holds only the newly saved account
            // afterwards.
            removeAllAccounts(context);
            Account newAccount = new Account(accountBean.getEmail(), ACCOUNT_TYPE);

            Bundle userData = new Bundle();
            userData.putString(DOMAIN_DATA_KEY, accountBean.getDomain());
            userData.putString(LOGGED_OUT_KEY, Boolean.toString(accountBean.isLoggedOut()));
            userData.putString(BIOMETRIC_USED_KEY, Boolean.toString(accountBean.isBiometricUsed()));
            // The account is added with no password. The result is the platform's answer, false
            // when the add is refused.
            return accountManager.addAccountExplicitly(newAccount, null, userData);
        }
        return true;
    }

    @RequiresPermission(Manifest.permission.GET_ACCOUNTS)
    public static void removeAccount(Context context, String accountName) {
        AccountManager am = AccountManager.get(context);

        Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length > 0) {
            for (Account account : accounts) {
                if (account.name.equals(accountName)) {
                    // Below API 22 the asynchronous removeAccount is used with no callback or
                    // handler. From API 22 on, removeAccountExplicitly is used. Matching uses
                    // case-sensitive equals, and only the first exact match is removed.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                        AccountManager.get(context)
                                .removeAccount(
                                        account,
                                        null,
                                        null);
                    } else {
                        am.removeAccountExplicitly(account);
                    }
                    return;
                }
            }
        }
    }

    @RequiresPermission(Manifest.permission.GET_ACCOUNTS)
    public static void removeAllAccounts(Context context) {
        // The names are taken as one snapshot first. Each removeAccount call then queries the
        // accounts again and removes by name.
        List<String> accountNames = getAccountNames(context);

        if (!accountNames.isEmpty()) {
            for (int i = 0; i < accountNames.size(); i++) {
                String accountName = accountNames.get(i);
                removeAccount(context, accountName);
            }
        }
    }

    @Nullable
    @RequiresPermission(Manifest.permission.GET_ACCOUNTS)
    public static SecureLineAccountBean findAccountBean(Context context, String accountName) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length > 0) {
            for (Account account : accounts) {
                // A name that matches but whose bean constructor throws is skipped, and the search
                // goes on. If nothing succeeds the result is null.
                if (account.name.equalsIgnoreCase(accountName)) {
                    try {
                        return new SecureLineAccountBean(context, account);
                    } catch (Exception e) {
                        // keep looking at the remaining accounts
                    }
                }
            }
        }
        return null;
    }

    /**
     * Finds and returns the matching account, null if not found.
     */
    @Nullable
    @RequiresPermission(Manifest.permission.GET_ACCOUNTS)
    private static Account findAccount(AccountManager am, String accountName) {
        // Returns the first account, in platform order, whose name matches ignoring case.
        Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length > 0) {
            for (Account account : accounts) {
                if (account.name.equalsIgnoreCase(accountName)) {
                    return account;
                }
            }
        }
        return null;
    }

    @NonNull
    @RequiresPermission(Manifest.permission.GET_ACCOUNTS)
    private static List<String> getAccountNames(AccountManager am) {
        List<String> accountNames = new ArrayList<>();
        Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length > 0) {
            for (Account account : accounts) {
                accountNames.add(account.name);
            }
        }
        return accountNames;
    }

    @NonNull
    @RequiresPermission(Manifest.permission.GET_ACCOUNTS)
    private static List<String> getAccountNames(Context context) {
        AccountManager am = AccountManager.get(context);
        return getAccountNames(am);
    }

    @Nullable
    @RequiresPermission(Manifest.permission.GET_ACCOUNTS)
    public static SecureLineAccountBean getLastAccount(Context context) {
        final List<String> accountNames = getAccountNames(context);

        if (!accountNames.isEmpty()) {
            try {
                AccountManager accountManager = AccountManager.get(context);
                final Account account =
                        findAccount(accountManager, accountNames.get(accountNames.size() - 1));
                return new SecureLineAccountBean(context, account);
            } catch (Exception e) {
                Logger.errorWithException(
                        AccountHelper.class.getSimpleName(),
                        "Exception when getting last account",
                        e);
                return null;
            }
        }
        return null;
    }

    public static void setLoggedOut(Context context, boolean isLoggedOut) {
        AccountManager accountManager = AccountManager.get(context);
        try {
            Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
            if (accounts.length > 0) {
                // The flag is applied to every account of the type, not to a single named one.
                for (Account account : accounts) {
                    accountManager.setUserData(
                            account, LOGGED_OUT_KEY, Boolean.toString(isLoggedOut));
                }
            }
        } catch (SecurityException e) {
            Logger.errorWithException(
                    AccountHelper.class.getName(), "Needed Accounts permission", e);
        }
    }

    public static void updatePassword(Context context, @NonNull String accountName, @NonNull String newPassword) {
        AccountManager am = AccountManager.get(context);
        try {
            Account account = findAccount(am, accountName);
            if (account != null) {
                am.setPassword(account, newPassword);
                am.setUserData(account, BIOMETRIC_USED_KEY, Boolean.toString(true));
            }
        } catch (SecurityException e) {
            Logger.errorWithException(
                    AccountHelper.class.getName(), "Needed Accounts permission", e);
        }
    }

    private static void updateAccountData(
            Account account, AccountManager accountManager, SecureLineAccountBean accountBean) {
        // Only the domain and logged-out flag are refreshed here. The password and biometric flag
        // are not touched.
        accountManager.setUserData(account, DOMAIN_DATA_KEY, accountBean.getDomain());
        accountManager.setUserData(
                account, LOGGED_OUT_KEY, Boolean.toString(accountBean.isLoggedOut()));
    }
}
