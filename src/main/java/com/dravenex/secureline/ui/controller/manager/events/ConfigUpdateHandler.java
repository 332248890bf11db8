/*
 * Turns the results of server configuration fetches and authentication-token refreshes into local
 * effects. Successful configuration callbacks save the received pairs through PropertyManager
 * under the member id, then ask ConfigCache to reload one derived setting. Failure callbacks log
 * the error message, and the policy failure also dispatches a failure event. A token refresh
 * success stores the new token in three places, a failure hangs up established calls, and both end
 * with ServerConnector.tokenRefreshed. The voice configuration is written to the local database
 * before the voice account is reconfigured.
 */
package com.dravenex.secureline.ui.controller.manager.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.listener.MessageListener;
import app.data.manager.PropertyManager;
import app.core.base.feature.data.manager.SyncManager;
import app.common.util.AppPreferences;
import app.member.AuthenticatedMember;
import app.net.http.ServerConnector;
import app.net.http.TokenRegistry;
import app.calls.sip.CallSession;
import app.settings.cache.ConfigCache;
import app.log.Logger;
import app.contacts.model2.LogSection;
import app.events.EventBus;
import user.profile.config.PolicyConfig;
import user.profile.config.ProfileConfig;
import user.profile.config.SecurityConfig;
import user.profile.config.VoiceConfig;

import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.sl2_bb.CTAppExtension;
import com.solmetro.gd.error.GDNotAuthorizedError;

import java.util.Iterator;

/**
 * Holds no state between calls; every callback works through shared singletons.
 */
public class ConfigUpdateHandler implements MessageListener {

    private static final String LOG_TAG = "c";

    @Override
    public void onEventStarted(@NonNull PolicyConfig policyConfig) {
        // Stays false when there is no policy, so the info log then reports false.
        boolean isSaved = false;

        if (policyConfig.getPolicy() != null) {
            isSaved = PropertyManager.getInstance().saveProperties(policyConfig.getPolicy().getMemberId(), policyConfig.getConfigurations().toPairs());
            // The cache refresh runs whether or not the save returned true, so it reads whatever
            // is stored for that id.
            ConfigCache.getInstance().refreshAllowBiometricAuth(policyConfig.getPolicy().getMemberId());
            // An empty configuration is still passed to saveProperties; the only extra step is
            // this warning.
            if (policyConfig.getConfigurations().size() == 0) {
                Logger.warn(LOG_TAG, "BO Configurations are empty(id=" + policyConfig.getPolicy().getMemberId() + "). Default values will be applied.");
            }
        }

        Logger.info(LOG_TAG, "BO Configurations updated=" + isSaved);

        // -1 is sent when there is no policy, so listeners of the success event must accept -1L.
        // The success event is dispatched even if nothing was saved.
        Long eventId = -1L;
        if (policyConfig.getPolicy() != null) {
            eventId = policyConfig.getPolicy().getMemberId();
        }
        EventBus.getInstance().dispatchEvent("EVENT_BO_CONFIGURATION_RECEIVED_SUCCESS", eventId);
    }

    @Override
    public void onEventStopped(@NonNull PolicyConfig policyConfig) {
        Logger.warn(LOG_TAG, "BO Configurations are not received: " + policyConfig.getErrorMessage());
        // Same -1 fallback as the success path, so both events carry an id of the same form.
        Long eventId = -1L;
        if (policyConfig.getPolicy() != null) {
            eventId = policyConfig.getPolicy().getMemberId();
        }
        EventBus.getInstance().dispatchEvent("EVENT_BO_CONFIGURATION_RECEIVED_FAILED", eventId);
    }

    @Override
    public void onEventUpdated(@NonNull VoiceConfig voiceConfig) {
        Logger.warn(LOG_TAG, "Voice Configurations are not received: " + voiceConfig.getErrorMessage());
    }

    @Override
    public void onEventRemoved(@NonNull AuthenticatedMember authenticationResponse) {
        // If GDNotAuthorizedError is thrown partway, the later token writes are skipped while the
        // earlier ones stay in place. For example, a throw from the registry update leaves only
        // the preference updated.
        try {
            AppPreferences.setToken(authenticationResponse.getAuthenticationToken(), CTAppExtension.getAppContext());

            TokenRegistry.getInstance().updateAuthenticationToken(authenticationResponse.getAuthenticationToken());

            ManagerHub.getInstance().getVoiceFacade().setDeviceToken(authenticationResponse.getAuthenticationToken());

        } catch (GDNotAuthorizedError e) {
            Logger.warn(LOG_TAG, "GDNotAuthorizedError on RefreshAuthToken");
        }

        // Outside the try, so ServerConnector is notified on the error path as well.
        ServerConnector.tokenRefreshed();
    }

    @Override
    public void onEventAdded(SecurityConfig securityConfig) {
        Logger.warn(LOG_TAG, "Notification Configurations are not received: " + securityConfig.getErrorMessage());
    }

    @Override
    public void onEventChanged(@NonNull VoiceConfig voiceConfig) {
        VoiceFacade instance = ManagerHub.getInstance().getVoiceFacade();

        long configId = voiceConfig.getVoice().getMemberId();
        String sipUrl = voiceConfig.getVoiceSipUrl();
        Integer port = voiceConfig.getVoiceSipPort();
        Integer protocol = voiceConfig.getVoiceSipProtocol();

        // The database write needs all three SIP values; if any is null the stored values are left
        // as they were.
        if (sipUrl != null && port != null && protocol != null) {
            boolean status = SyncManager.getInstance().updateVoiceConfiguration(configId, sipUrl, port, protocol);
            Logger.debug(LOG_TAG, "Voice config is updated in local DB=" + status);
        } else {
            Logger.warn(LOG_TAG, "Configuration is NULL. url=" + sipUrl + ".port=" + port + ".protocol=" + protocol);
        }

        // Called in both branches and after any database write, so the account is reconfigured
        // even when the update was skipped.
        instance.updateAccountConfig(configId);
    }

    @Override
    public void onEventMoved(ProfileConfig profileConfig) {
        Logger.warn(LOG_TAG, "Messaging Configurations are not received: " + profileConfig.getErrorMessage());
    }

    @Override
    public void onEventResized(ProfileConfig profileConfig) {
        boolean isSaved = false;
        // Unlike the policy and notification handlers, an empty configuration here produces no
        // warning.
        if (profileConfig.getProfile() != null) {
            isSaved = PropertyManager.getInstance().saveProperties(profileConfig.getProfile().getMemberId(), profileConfig.getConfigurations().toPairs());
            ConfigCache.getInstance().refreshMaxMediaFileSize(profileConfig.getProfile().getMemberId());
        }
        Logger.info(LOG_TAG, "Messaging Configurations updated=" + isSaved);
    }

    @Override
    public void onEventFocused(@Nullable AuthenticatedMember authenticatedMember) {
        // Accepts null and logs a fixed text in place of the error message.
        Logger.logWarning(LOG_TAG, LogSection.Network, "Refresh Authentication Token Failure: " + (authenticatedMember != null ? authenticatedMember.getErrorMessage() : "response Obj is NULL"));
        // Notified before the calls are released, in the same way the success path ends with this
        // call.
        ServerConnector.tokenRefreshed();
        // Release every call session that is still in the established state
        final Iterator<CallSession> iterator = CallSession.iterateCalls();
        while (iterator.hasNext()) {
            CallSession session = iterator.next();
            // Only established sessions are hung up; sessions in any other state are left
            // untouched.
            if (session.isEstablishedState()) {
                // The facade is looked up again for each session that is hung up.
                VoiceFacade instance = ManagerHub.getInstance().getVoiceFacade();
                instance.hangup(session);
            }
        }
    }

    @Override
    public void onEventHidden(SecurityConfig securityConfig) {
        boolean isSaved = false;

        // Same save-then-refresh order as the policy handler, keyed by the security member id.
        if (securityConfig.getSecurity() != null) {
            isSaved = PropertyManager.getInstance().saveProperties(securityConfig.getSecurity().getMemberId(), securityConfig.getConfigurations().toPairs());
            ConfigCache.getInstance().refreshMessagePreview(securityConfig.getSecurity().getMemberId());
            if (securityConfig.getConfigurations().size() == 0) {
                Logger.warn(LOG_TAG, "Notification Configurations are empty(id=" + securityConfig.getSecurity().getMemberId() + "). Default values will be applied.");
            }
        }

        // Reports false when no security object arrived or the save failed.
        Logger.info(LOG_TAG, "Notification Configurations updated=" + isSaved);
    }
}
