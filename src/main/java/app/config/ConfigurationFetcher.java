/*
 * Fetches four kinds of configuration from the server, and each method follows the same steps. It
 * logs the request, POSTs the request's default JSON to the request's action through
 * ServerConnector, parses the reply with the matching parser, and logs the outcome in a finally
 * block. A missing reply, a null parse or an exception gives back a newly constructed config
 * instead of null. In the exception case that config also carries the exception text as its error
 * message. ConfigurationHandler calls these methods and decides success from the object they
 * return.
 */
package app.config;

import app.config.parser.BackOfficeConfigParser;
import app.config.parser.MessagingConfigParser;
import app.config.parser.NotificationConfigParser;
import app.config.parser.VoiceConfigParser;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.net.http.ServerConnector;
import app.network.http.HttpMethod;
import b.a.a.a.a.f.config.BackOfficeConfiguration;
import b.a.a.a.a.f.config.MessagingConfiguration;
import b.a.a.a.a.f.config.NotificationConfiguration;
import b.a.a.a.a.f.config.VoiceConfiguration;
import user.profile.config.PolicyConfig;
import user.profile.config.ProfileConfig;
import user.profile.config.SecurityConfig;
import user.profile.config.VoiceConfig;

public class ConfigurationFetcher {
    private static final String TAG = "b";
    /**
     * Created on the first getInstance call and reused afterwards. The class keeps no other state.
     */
    private static ConfigurationFetcher instance;

    public static ConfigurationFetcher getInstance() {
        if (instance == null) {
            instance = new ConfigurationFetcher();
        }

        return instance;
    }

    /**
     * Every failure path returns the default policyConfig early. The finally block still runs, so
     * the response log records the object that is actually returned.
     */
    public PolicyConfig fetchBackOfficeConfiguration(BackOfficeConfiguration backOfficeConfiguration) {
        PolicyConfig policyConfig = new PolicyConfig();
        String action = backOfficeConfiguration.getAction();
        Logger.logRequest(TAG, LogSection.Network, "GetBackOfficeConfiguration", HttpMethod.POST, backOfficeConfiguration);
        PolicyConfig parsedPolicyConfig;

        try {
            // The method is passed as the enum's name string, "POST", with toJsonDefault as the
            // body.
            String backOfficeConfigurationResponse = ServerConnector.getInstance().getResponseFromServer(action, backOfficeConfiguration.toJsonDefault(), HttpMethod.POST.name());
            if (backOfficeConfigurationResponse != null) {
                BackOfficeConfigParser backOfficeConfigurationParser = new BackOfficeConfigParser();
                parsedPolicyConfig = backOfficeConfigurationParser.parse(backOfficeConfigurationResponse);

                if (parsedPolicyConfig == null) {
                    Logger.logError(TAG, LogSection.Network, "getBackOfficeConfiguration: BackOfficeConfigurationResponseParser return null");
                    return policyConfig;
                }
                // Assigning here, inside the try, means the finally block logs the parsed config
                // and not the default.
                policyConfig = parsedPolicyConfig;
            } else {
                Logger.logError(TAG, LogSection.Network, "getBackOfficeConfiguration: No response from server");
                return policyConfig;
            }
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Network, "getBackOfficeConfiguration" + e.toString(), e);
            // The error text is stored before the finally block runs, so the logged response shows
            // it.
            policyConfig.setErrorMessage(e.toString());
            return policyConfig;
        } finally {
            Logger.logResponse(TAG, LogSection.Network, "GetBackOfficeConfiguration", backOfficeConfiguration.getAction(), policyConfig);
        }

        // Reached only after a non-null parse, so this is the same object that policyConfig now
        // holds.
        return parsedPolicyConfig;
    }

    /**
     * Unlike the back-office fetch, the no-response and exception paths here fall through to the
     * single final return. The caller still gets the default config, with an error message only in
     * the exception case.
     */
    public ProfileConfig fetchMessagingConfiguration(MessagingConfiguration messagingConfiguration) {
        ProfileConfig profileConfig = new ProfileConfig();
        String action = messagingConfiguration.getAction();
        Logger.logRequest(TAG, LogSection.Network, "GetMessagingConfiguration", HttpMethod.POST, messagingConfiguration);

        try {
            String messagingConfigurationResponse = ServerConnector.getInstance().getResponseFromServer(action, messagingConfiguration.toJsonDefault(), HttpMethod.POST.name());
            if (messagingConfigurationResponse != null) {
                MessagingConfigParser messagingConfigParser = new MessagingConfigParser();
                ProfileConfig parsedProfileConfig = messagingConfigParser.parse(messagingConfigurationResponse);
                // A null from the parser returns the untouched default, and the finally block logs
                // that default.
                if (parsedProfileConfig == null) {
                    Logger.logError(TAG, LogSection.Network, "getMessagingConfiguration: MessagingConfigurationResponseParser return null");
                    return profileConfig;
                }
                profileConfig = parsedProfileConfig;
            } else {
                Logger.logError(TAG, LogSection.Network, "getMessagingConfiguration: No response from server");
            }
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Network, "getMessagingConfiguration" + e.toString(), e);
            profileConfig.setErrorMessage(e.toString());
        } finally {
            Logger.logResponse(TAG, LogSection.Network, "GetMessagingConfiguration", messagingConfiguration.getAction(), profileConfig);
        }

        return profileConfig;
    }

    /**
     * Has the same shape as the messaging fetch, but parses the reply into a SecurityConfig.
     */
    public SecurityConfig fetchNotificationConfiguration(NotificationConfiguration notificationConfiguration) {
        SecurityConfig securityConfig = new SecurityConfig();
        String action = notificationConfiguration.getAction();
        Logger.logRequest(TAG, LogSection.Network, "GetNotificationConfiguration", HttpMethod.POST, notificationConfiguration);

        try {
            String notificationConfigurationResponse = ServerConnector.getInstance().getResponseFromServer(action, notificationConfiguration.toJsonDefault(), HttpMethod.POST.name());
            if (notificationConfigurationResponse != null) {
                NotificationConfigParser notificationConfigParser = new NotificationConfigParser();
                SecurityConfig parsedSecurityConfig = notificationConfigParser.parse(notificationConfigurationResponse);
                if (parsedSecurityConfig == null) {
                    Logger.logError(TAG, LogSection.Network, "getNotificationConfiguration: NotificationConfigurationResponseParser return null");
                    return securityConfig;
                }
                securityConfig = parsedSecurityConfig;
            } else {
                Logger.logError(TAG, LogSection.Network, "getNotificationConfiguration: No response from server");
            }
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Network, "getNotificationConfiguration" + e.toString(), e);
            // The exception path sets the error message and then falls through to the final return
            // of this same object.
            securityConfig.setErrorMessage(e.toString());
        } finally {
            Logger.logResponse(TAG, LogSection.Network, "GetNotificationConfiguration", notificationConfiguration.getAction(), securityConfig);
        }

        return securityConfig;
    }

    /**
     * Has the same shape as the back-office fetch, with early returns on each failure and a
     * separate variable for the parsed result.
     */
    public VoiceConfig fetchVoiceConfiguration(VoiceConfiguration voiceConfiguration) {
        VoiceConfig voiceConfig = new VoiceConfig();

        String action = voiceConfiguration.getAction();
        Logger.logRequest(TAG, LogSection.Network, "GetVoiceConfiguration", HttpMethod.POST, voiceConfiguration);
        VoiceConfig parsedVoiceConfig;

        try {
            String voiceConfigurationResponse = ServerConnector.getInstance().getResponseFromServer(action, voiceConfiguration.toJsonDefault(), HttpMethod.POST.name());
            if (voiceConfigurationResponse != null) {
                VoiceConfigParser voiceConfigParser = new VoiceConfigParser();
                parsedVoiceConfig = voiceConfigParser.parse(voiceConfigurationResponse);
                if (parsedVoiceConfig == null) {
                    Logger.logError(TAG, LogSection.Network, "getVoiceConfiguration: VoiceConfigurationResponseParser return null");
                    return voiceConfig;
                }
                // This assignment lets the finally block log the parsed VoiceConfig that is
                // returned below.
                voiceConfig = parsedVoiceConfig;
            } else {
                Logger.logError(TAG, LogSection.Network, "getVoiceConfiguration: No response from server");
                return voiceConfig;
            }
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Network, "getVoiceConfiguration" + e.toString(), e);
            voiceConfig.setErrorMessage(e.toString());
            return voiceConfig;
        } finally {
            Logger.logResponse(TAG, LogSection.Network, "GetVoiceConfiguration", voiceConfiguration.getAction(), voiceConfig);
        }

        // Only reached when parsing succeeded, so this equals voiceConfig.
        return parsedVoiceConfig;
    }
}
