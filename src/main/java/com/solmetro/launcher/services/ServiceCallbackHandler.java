/*
 * Forwards profile and presence data to listeners set by the hosting UI. setTitle and setSubtitle
 * start the lookups, deliver the current value at once and register this object for later
 * callbacks, which dispatchResult and onPresenceUpdate turn into listener calls. Every caller
 * shares one instance, so the most recently set listeners receive all results.
 */
package com.solmetro.launcher.services;

import com.solmetro.launcher.HostingApp.HostingAppUi;
import com.solmetro.launcher.presence.Presence;
import com.solmetro.launcher.presence.PresenceListener;
import com.solmetro.launcher.presence.PresenceManager;
import com.solmetro.launcher.profile.CachedProfile;
import com.solmetro.launcher.profile.ProfileRepository;
import com.solmetro.launcher.profile.ResultListener;

/***
 * Callback wrapper for Host App UI notifications.
 */

public class ServiceCallbackHandler implements HostingAppUi, PresenceListener, ResultListener {

    private UiListener stateListener;
    private ItemListener resultListener;

    public static HostingAppUi getInstance() {
        return ServiceCallbackHandler.InstanceHolder.INSTANCE;
    }

    @Override
    public void dispatchResult(CachedProfile profile) {
        // Results that arrive before setItemListener is called are dropped, not queued.
        if (resultListener == null) {
            return;
        }

        // A null profile is signalled through onClick instead of onItemUpdate.
        if (profile == null) {
            resultListener.onClick();
            return;
        }

        resultListener.onItemUpdate(profile.getName(), profile.getIcon());
    }

    @Override
    public void onPresenceUpdate(Presence presence) {
        if (stateListener == null) {
            return;
        }
        if (presence == null) {
            stateListener.onClose();
            return;
        }
        stateListener.onEvent(presence.getStatusText(), presence.getStatusResource());
    }

    @Override
    public void setItemListener(ItemListener listener) {
        resultListener = listener;
    }

    @Override
    public void setTitle(String title) {
        CachedProfile profile = ProfileRepository.getInstance().requestProfile(title, this);
        dispatchResult(profile);
    }

    @Override
    public void setSubtitle(String status) {
        // Pushes the current presence before registering, so the UI shows a state even if no
        // change ever arrives.
        onPresenceUpdate(PresenceManager.getInstance().getPresence());
        PresenceManager.getInstance().addListener(status, this);
    }

    @Override
    public void setUiListener(UiListener listener) {
        stateListener = listener;
    }

    /**
     * The instance is created on the first getInstance call, and JVM class initialization
     * guarantees there is only one.
     */
    private static final class InstanceHolder {
        private static final HostingAppUi INSTANCE = new ServiceCallbackHandler();
    }
}
