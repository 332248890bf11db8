/*
 * Login service built on BaseLoginService with two entry points. startLogin passes a username,
 * password, domain and the back-office config flag, and startSamlLogin passes an account id, token
 * and domain with the SAML flag set. The overridden hooks share state through fields.
 * onLoginStarted builds and stores the server URL for the user and resets the message sync
 * timestamp when no device id is stored, and runLoginTask chooses either the SAML login or the
 * credential login on TaskDispatcher.
 */
package com.dravenex.secureline.executive.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.common.util.AppPreferences;
import app.log.Logger;
import app.messages.response.MessageDataFacade;
import app.messages.response.MessageSyncState;
import app.messaging.tasks.TaskDispatcher;

/**
 * Login service. readStartIntent copies all intent extras into fields before onLoginStarted and
 * runLoginTask read them.
 */
public class LoginServiceE extends BaseLoginService {

    private static final String USERNAME_EXTRA_KEY = "USERNAME_EXTRA";
    private static final String PASS_EXTRA_KEY = "PASS_EXTRA";
    private static final String DOMAIN_EXTRA_KEY = "DOMAIN_EXTRA";
    private static final String GET_BO_CONFIG_EXTRA_KEY = "GET_BO_CONFIG_EXTRA";

    // Fields for SAML
    private static final String USER_ACCOUNT_ID_EXTRA_KEY = "USER_ACCOUNT_ID_EXTRA";
    private static final String TOKEN_EXTRA_KEY = "TOKEN_EXTRA";
    private static final String SAML_USED_EXTRA_KEY = "SAML_USED_EXTRA";

    private static final String TAG = LoginServiceE.class.getSimpleName();

    private String username;

    private String password;

    private String domain;

    private long userAccountId;

    private String token;

    private boolean samlUsed;

    private String buildServerUrl() {
        // urlPrefix and urlSuffix come from the base class, and the domain is placed between them.
        return urlPrefix + domain + urlSuffix;
    }

    public static boolean isRunning(Context context) {
        // Checks by class name through the base class helper.
        return isServiceRunning(context, LoginServiceE.class.getName());
    }

    public static void startLogin(@NonNull Context context, @NonNull String username, @NonNull
            String password, @NonNull String domain, boolean boConfigPending) {
        Intent intent = new Intent(context, LoginServiceE.class);
        intent.putExtra(USERNAME_EXTRA_KEY, username);
        intent.putExtra(PASS_EXTRA_KEY, password);
        intent.putExtra(DOMAIN_EXTRA_KEY, domain);
        intent.putExtra(GET_BO_CONFIG_EXTRA_KEY, boConfigPending);

        Logger.debug(TAG, "Starting Login Service");
        context.startService(intent);
    }

    public static void startSamlLogin(@NonNull Context context, @NonNull Long userAccountId, @NonNull String token, @NonNull String domain) {
        Intent intent = new Intent(context, LoginServiceE.class);
        intent.putExtra(USER_ACCOUNT_ID_EXTRA_KEY, userAccountId);
        intent.putExtra(TOKEN_EXTRA_KEY, token);
        intent.putExtra(SAML_USED_EXTRA_KEY, true);
        intent.putExtra(DOMAIN_EXTRA_KEY, domain);
        // SAML starts always set the config flag to false.
        intent.putExtra(GET_BO_CONFIG_EXTRA_KEY, false);

        Logger.debug(TAG, "Starting Login Service SAML");
        context.startService(intent);
    }

    @Override
    protected void onLoginStarted() {
        // store the server url for this user
        serverUrl = buildServerUrl();
        // The URL is stored under the lowercased username, so different casings of the same name
        // share one key.
        MessageDataFacade.getInstance().putString(username.toLowerCase(), serverUrl);
        if (MessageSyncState.getInstance().isEnabled()) {
            // check to see if we already have a deviceId
            long deviceId = MessageDataFacade.getInstance().readLong(username.toLowerCase(), serverUrl);
            // A stored device id of 0 means no device is registered yet; in that case the sync
            // timestamp is set to the current count value.
            if (deviceId == 0) {
                // no device id so set the last message to the last count
                MessageSyncState.getInstance().setTimestamp(MessageSyncState.getInstance().getCount());
            }
            else {
                Logger.debug(TAG, "startLoginProcess: Device already registered deviceId = " + deviceId);
            }
        }

        AppPreferences.setLogInSystemInfo(this, "");
    }

    @Override
    protected void readStartIntent(@NonNull Intent intent) {
        // A missing username, password or token becomes an empty string, while domain is kept as
        // read and may be null.
        this.username = intent.getStringExtra(USERNAME_EXTRA_KEY) != null ? intent.getStringExtra(USERNAME_EXTRA_KEY) : "";
        this.password = intent.getStringExtra(PASS_EXTRA_KEY) != null ? intent.getStringExtra(PASS_EXTRA_KEY) : "";
        this.domain = intent.getStringExtra(DOMAIN_EXTRA_KEY);
        this.boConfigPending = intent.getBooleanExtra(GET_BO_CONFIG_EXTRA_KEY, false);

        // Saml fields
        this.userAccountId = intent.getLongExtra(USER_ACCOUNT_ID_EXTRA_KEY, -1L);
        this.token = intent.getStringExtra(TOKEN_EXTRA_KEY) != null ? intent.getStringExtra(TOKEN_EXTRA_KEY) : "";
        this.samlUsed = intent.getBooleanExtra(SAML_USED_EXTRA_KEY, false);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected void runLoginTask() {
        if (samlUsed) {
            TaskDispatcher.getInstance().login(getApplicationContext(), serverUrl, userAccountId, token);
        }
        else {
            // The same serverUrl is passed as both URL arguments of the credential login.
            TaskDispatcher.getInstance().loginWithDetails(getApplicationContext(), serverUrl, serverUrl, username, password, null);
        }
    }
}
