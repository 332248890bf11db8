package com.dravenex.secureline.ui.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;

/**
 * Authenticator for accounts of type AccountHelper.ACCOUNT_TYPE, bound by CTAuthService. Accounts
 * are created by the login screen (AccountHelper.saveAccount); the system is sent there to add or
 * update one. The app keeps no auth tokens in the account manager.
 */
public class ScheduledEventListener extends AbstractAccountAuthenticator {
    private final Context context;

    public ScheduledEventListener(Context context) {
        super(context);
        this.context = context;
    }

    private Bundle loginIntentResult(AccountAuthenticatorResponse response) {
        Intent intent = ScreenIntents.loginIntent(context);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return loginIntentResult(response);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        String password = options == null ? null : options.getString(AccountManager.KEY_PASSWORD);
        String stored = AccountManager.get(context).getPassword(account);
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, password != null && password.equals(stored));
        return result;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        Bundle result = new Bundle();
        result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
        result.putString(AccountManager.KEY_ERROR_MESSAGE, "Auth tokens are not kept for " + AccountHelper.ACCOUNT_TYPE);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return loginIntentResult(response);
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, features == null || features.length == 0);
        return result;
    }
}
