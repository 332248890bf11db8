/*
 * Completes four kinds of configuration object before passing each one to the matching
 * ConfigurationHandler method. Every method reads the domain name and token from AppPreferences,
 * resolves the domain name to a URL through DomainStore, and stores the token and URL on the
 * configuration. Only then does it hand the object on, so the handler always receives it with both
 * fields set. The caller's configuration object is changed in place and then passed on.
 */
package com.dravenex.secureline.core.api.interfaces;

import android.content.Context;

import b.a.a.a.a.f.config.BackOfficeConfiguration;
import b.a.a.a.a.f.config.MessagingConfiguration;
import b.a.a.a.a.f.config.NotificationConfiguration;
import b.a.a.a.a.f.config.VoiceConfiguration;
import app.cache.store.DomainStore;
import app.common.util.AppPreferences;
import app.config.ConfigurationHandler;

public class EventReporter {
    private static final String TAG = "b";
    public static EventReporter instance;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static EventReporter getInstance() {
        if (instance == null) instance = new EventReporter();

        return instance;
    }

    /**
     * Despite the get prefix, this returns nothing; its effect is the change to the configuration
     * and the handler call.
     */
    public void getBoConfiguration(Context context, BackOfficeConfiguration configuration) {
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);
        String authenticationToken = AppPreferences.getToken(context);

        configuration.setAuthenticationToken(authenticationToken);
        configuration.setAction(action);
        // Runs after both setters, so the handler sees the token and URL already in place.
        ConfigurationHandler.getInstance().handleBackOfficeConfiguration(configuration);
    }

    /**
     * Same steps as getBoConfiguration, for messaging configuration.
     */
    public void getMessagingConfiguration(Context context, MessagingConfiguration configuration) {
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);
        String authenticationToken = AppPreferences.getToken(context);

        configuration.setAuthenticationToken(authenticationToken);
        configuration.setAction(action);
        ConfigurationHandler.getInstance().handleMessagingConfiguration(configuration);
    }

    /**
     * Notification counterpart of the same sequence, ending in handleNotificationConfiguration.
     */
    public void getNotificationConfiguration(Context context, NotificationConfiguration configuration) {
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);
        String authenticationToken = AppPreferences.getToken(context);

        configuration.setAuthenticationToken(authenticationToken);
        configuration.setAction(action);
        ConfigurationHandler.getInstance().handleNotificationConfiguration(configuration);
    }

    /**
     * Voice counterpart, ending in handleVoiceConfiguration.
     */
    public void getVoiceConfiguration(Context context, VoiceConfiguration configuration) {
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);
        String authenticationToken = AppPreferences.getToken(context);

        configuration.setAuthenticationToken(authenticationToken);
        configuration.setAction(action);
        ConfigurationHandler.getInstance().handleVoiceConfiguration(configuration);
    }
}
