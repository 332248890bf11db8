/*
 * Tracks the container's authorization and lock state for the app and reacts to its state
 * callbacks. getInstance creates the shared instance and registers it with GDAndroid as the state
 * listener, so callbacks arrive only after getInstance has been called. On the first authorization
 * it starts the ICC listener and registers the service handlers and the client service listener.
 * Authorization, lock and wipe each update the public flags and the hosting app's authorized flag,
 * then publish an event on AccountEventBus. Policy and config updates are passed on to the policy
 * manager.
 */
package com.dravenex.secureline.shim.container.good.service;

import android.app.Activity;

import gd.policy.GdPolicyManager;
import app.auth.policy.SecurePolicyStateFactory;
import app.log.Logger;

import com.dravenex.secureline.ui.controller.manager.AppCounter;
import com.dravenex.secureline.ui.controller.manager.events.AccountEventBus;
import com.solmetro.gd.GDAndroid;
import com.solmetro.launcher.HostingApp;
import com.solmetro.gd.GDStateListener;

import java.util.Map;

/**
 * Handles the Good security state events, such as authorization, lock/wipe, etc.
 */
public class SecureStateManager implements GDStateListener {
    private static final String TAG = "SecureStateListener";
    private static SecureStateManager instance;
    /**
     * Static and assigned on the first authorization only, so it is shared by all instances.
     */
    private static ICCServiceListener iccListener;

    public boolean authorized = false;
    public boolean locked=true;
    /**
     * Guards the one-time ICC setup in onAuthorized, so later authorizations of the same instance
     * do not register handlers and listeners again.
     */
    private boolean firstAuthorization = true;

    public SecureStateManager() {}

    /**
     * The state listener is registered only when the shared instance is first created; objects
     * made with the public constructor are not registered.
     */
    public static synchronized SecureStateManager getInstance() {
        if (null == instance) {
            instance = new SecureStateManager();
            GDAndroid.getInstance().setGDStateListener(instance);
        }
        return instance;
    }

    public void lockRemotely() {
        GDAndroid.executeRemoteLock();
    }

    public void initActivity(Activity activity) {

        GDAndroid.getInstance().activityInit(activity);
    }

    // Called when the container authorizes the app
    @Override
    public void onAuthorized() {
        // The flags are set before anything else, so code reacting to the event published at the
        // end already sees the authorized, unlocked state.
        authorized = true;
        locked = false;

        AppCounter.getInstance().reset();

        ((GdPolicyManager) SecurePolicyStateFactory.getInstance().loadPolicy()).onGdInitialized(GDAndroid.getInstance());

        if (firstAuthorization) {
            // REGISTER INTERPROCESS SERVICE LISTENER
            iccListener = ICCServiceListener.getInstance();
            // Adding services
            iccListener.initialize();
            // initialize must run first. If it throws, the handlers and client listener are not
            // registered and firstAuthorization stays true, so the next authorization tries again.
            iccListener.registerService(new SendTextMessageService());
            iccListener.registerService(new PlaceCallHandler());
            iccListener.registerService(new TransferFileService());
            HostingApp.getInstance().setClientServiceListener(SecureGDServiceClient.getInstance());
            firstAuthorization = false;
        }

        // set authorized flag on hosting app
        HostingApp.getInstance().setAuthorized(true);

        // drop stored payloads (listeners stay) then publish CT event
        AccountEventBus.clearSubscribers();
        AccountEventBus.publish("EVENT_APPLICATION_AUTHORIZED", this, null);
    }

    @Override
    public void onLocked() {
        // Only locked is set and authorized keeps its value, unlike onWiped, which clears both.
        locked = true;
        // clear authorized flag on hosting app
        HostingApp.getInstance().setAuthorized(false);
        AccountEventBus.publish("EVENT_APPLICATION_LOCKED", this, null);
    }

    @Override
    public void onUpdateConfig(Map<String, Object> appConfig) {
        // The cast requires the loaded policy to be a GdPolicyManager; the same holds in
        // onUpdatePolicy and onAuthorized.
        Logger.info(TAG, "BB Policies updated");
        ((GdPolicyManager) SecurePolicyStateFactory.getInstance().loadPolicy()).applyAppConfig(appConfig);
    }

    @Override
    public void onUpdateEntitlements() {
    }

    @Override
    public void onUpdatePolicy(Map<String, Object> appPolicy) {
        Logger.info(TAG, "BB Policies updated");
        ((GdPolicyManager) SecurePolicyStateFactory.getInstance().loadPolicy()).applyPolicy(appPolicy);
    }

    @Override
    public void onUpdateServices() {
    }

    @Override
    public void onWiped() {
        // Resets both flags and publishes the same event as onLocked, so subscribers cannot tell a
        // wipe from a lock by the event name.
        authorized = false;
        locked=true;
        // clear authorized flag on hosting app
        HostingApp.getInstance().setAuthorized(false);
        AccountEventBus.publish("EVENT_APPLICATION_LOCKED", this, null);
    }
}
