/*
 * Runs each configuration fetch and broadcasts its outcome through ConfigurationObserverHub. Each
 * handler calls the matching ConfigurationFetcher method directly, so it sends its event only
 * after the fetch has returned a result. It then sends either a success event or the matching
 * _FAILURE event, passing two nulls and the config object as the last argument. On success the
 * original request is attached to the config before the event is sent, so observers can see which
 * request it answers.
 */
package app.config;

import app.observer.ConfigurationObserverHub;
import b.a.a.a.a.f.config.BackOfficeConfiguration;
import b.a.a.a.a.f.config.MessagingConfiguration;
import b.a.a.a.a.f.config.NotificationConfiguration;
import b.a.a.a.a.f.config.VoiceConfiguration;
import user.profile.config.PolicyConfig;
import user.profile.config.ProfileConfig;
import user.profile.config.SecurityConfig;
import user.profile.config.VoiceConfig;

public class ConfigurationHandler {
    private static final String TAG = "a";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ConfigurationHandler instance;

    public static ConfigurationHandler getInstance() {
        if (instance == null) {
            instance = new ConfigurationHandler();
        }

        return instance;
    }

    public void handleBackOfficeConfiguration(BackOfficeConfiguration backOfficeConfiguration) {
        PolicyConfig policyConfig = ConfigurationFetcher.getInstance().fetchBackOfficeConfiguration(backOfficeConfiguration);
        // A result fails when it is null or when isSuccess is false. Only the null case gets a new
        // config with the request attached. A non-null failed result is sent as it is, carrying
        // whatever the fetcher set, such as an error message.
        if (policyConfig == null || !policyConfig.isSuccess()) {
            if (policyConfig == null) {
                policyConfig = new PolicyConfig();
                policyConfig.setPolicy(backOfficeConfiguration);
            }
            ConfigurationObserverHub.getInstance().onEvent("EVENT_BACKOFFICE_CONFIGURATION_RECEIVED_FAILURE", null, null, policyConfig);
        } else {
            // The request is attached before the event is sent, so observers receive the config
            // already linked to it.
            policyConfig.setPolicy(backOfficeConfiguration);
            ConfigurationObserverHub.getInstance().onEvent("EVENT_BACKOFFICE_CONFIGURATION_RECEIVED", null, null, policyConfig);
        }
    }

    public void handleMessagingConfiguration(MessagingConfiguration messagingConfiguration) {
        ProfileConfig profileConfig = ConfigurationFetcher.getInstance().fetchMessagingConfiguration(messagingConfiguration);
        // Follows the back-office flow, using setProfile to attach the messaging request.
        if (profileConfig == null || !profileConfig.isSuccess()) {
            if (profileConfig == null) {
                profileConfig = new ProfileConfig();
                profileConfig.setProfile(messagingConfiguration);
            }
            ConfigurationObserverHub.getInstance().onEvent("EVENT_MESSAGING_CONFIGURATION_RECEIVED_FAILURE", null, null, profileConfig);
        } else {
            profileConfig.setProfile(messagingConfiguration);
            ConfigurationObserverHub.getInstance().onEvent("EVENT_MESSAGING_CONFIGURATION_RECEIVED", null, null, profileConfig);
        }
    }

    public void handleNotificationConfiguration(NotificationConfiguration notificationConfiguration) {
        SecurityConfig securityConfig = ConfigurationFetcher.getInstance().fetchNotificationConfiguration(notificationConfiguration);
        // Follows the same flow, using setSecurity to link the notification request.
        if (securityConfig == null || !securityConfig.isSuccess()) {
            if (securityConfig == null) {
                securityConfig = new SecurityConfig();
                securityConfig.setSecurity(notificationConfiguration);
            }
            ConfigurationObserverHub.getInstance().onEvent("EVENT_NOTIFICATION_CONFIGURATION_RECEIVED_FAILURE", null, null, securityConfig);
        } else {
            securityConfig.setSecurity(notificationConfiguration);
            ConfigurationObserverHub.getInstance().onEvent("EVENT_NOTIFICATION_CONFIGURATION_RECEIVED", null, null, securityConfig);
        }
    }

    public void handleVoiceConfiguration(VoiceConfiguration voiceConfiguration) {
        VoiceConfig voiceConfig = ConfigurationFetcher.getInstance().fetchVoiceConfiguration(voiceConfiguration);
        // Follows the same flow for voice. Only a null result or a successful result gets setVoice
        // before its event.
        if (voiceConfig == null || !voiceConfig.isSuccess()) {
            if (voiceConfig == null) {
                voiceConfig = new VoiceConfig();
                voiceConfig.setVoice(voiceConfiguration);
            }
            ConfigurationObserverHub.getInstance().onEvent("EVENT_VOICE_CONFIGURATION_RECEIVED_FAILURE", null, null, voiceConfig);
        } else {
            voiceConfig.setVoice(voiceConfiguration);
            ConfigurationObserverHub.getInstance().onEvent("EVENT_VOICE_CONFIGURATION_RECEIVED", null, null, voiceConfig);
        }
    }
}
