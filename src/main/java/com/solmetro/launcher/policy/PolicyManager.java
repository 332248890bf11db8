/*
 * Singleton holder of app launch policies from two sources, plus a map of string values. The
 * internal set is pushed by the hosting app, and the external set is fetched from the server.
 * Hosting-app policies replace the internal set and are cached and uploaded through PolicySync.
 * Server data comes back through the PolicyStore callbacks and replaces the external set and the
 * values. Both sets are cached in LauncherConfigStore, and the listener is told after each
 * replacement. isPolicyAllowed grants an app when either set holds true for its key.
 */
package com.solmetro.launcher.policy;

import android.text.TextUtils;

import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.LauncherButtonManager;
import com.solmetro.launcher.LauncherConfigStore;
import com.solmetro.launcher.controller.AppDescriptor;
import com.solmetro.launcher.util.EventBus;
import com.solmetro.launcher.util.Logger;
import com.solmetro.launcher.model.MarkerMap;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PolicyManager implements PolicyStore
{
    /**
     * Default interceptor that only logs, so handleUpdateResult has something to call before
     * setInterceptor.
     */
    private static final PolicyInterceptor STUB_INTERCEPTOR = new PolicyInterceptor() {
        @Override
        public void intercept(MarkerMap markerMap) {
            Logger.debug(PolicyInterceptor.class,"stub interceptor was called." );
        }
    };
    private static final class InstanceHolder
    {
        private static final PolicyManager INSTANCE = new PolicyManager();
    }

    private HashMap<String, Boolean> internalPolicies;
    private HashMap<String, Boolean> externalPolicies;
    private Map<String, String> values;
    private PolicySync sync;
    private WeakReference<PolicyListener> listener;
    private String packageName;
    private PolicyInterceptor interceptor = STUB_INTERCEPTOR;

    /**
     * The package name is resolved first because refreshFromHostingApp uploads under it; an empty
     * name aborts construction.
     */
    private PolicyManager() {
        resolvePackageName();
        sync = new PolicySync(this);

        if (HostingApp.getInstance().getSectionPolicies() != null)
        {
            // refreshFromHostingApp skips the update while this map is null, so the map is created
            // first.
            if(internalPolicies == null)
            {
                internalPolicies = new HashMap<>();
            }
            refreshFromHostingApp();
        }
        else {
            // If HostingAPK doesn't provide policies - load cached data.
            internalPolicies = loadPolicies(LauncherConfigStore.CachePolicy.INTERNAL);
        }


        externalPolicies = loadPolicies(LauncherConfigStore.CachePolicy.EXTERNAL);
        values = loadValues();
        // updateListener is already set here because instance field initializers run before the
        // constructor body; gd_policy_update events re-pull the hosting app's policies.
        EventBus.subscribe(updateListener, EventBus.Event.class, "gd_policy_update");
    }

    private final EventBus.EventHandler<EventBus.Event> updateListener = new EventBus.EventHandler<EventBus.Event>() {
        @Override
        public void onEvent(EventBus.Event event) {
            refreshFromHostingApp();
        }
    };

    public static PolicyManager getInstance() {
        return InstanceHolder.INSTANCE;
    }
    private static MarkerMap createPolicyData(String packageName, Map<String, Boolean> policies) {
        return new MarkerMap(packageName, policies, Collections.<String,String>emptyMap());
    }

    private HashMap<String, Boolean> loadPolicies(LauncherConfigStore.CachePolicy policy) {
        final HashMap<String, Boolean> map = LauncherConfigStore.getPolicyCache(policy);
        // A missing cache yields an empty map, so loading never leaves a policy map null.
        return map != null ? map : new HashMap<String, Boolean>();
    }

    private void storeValues(Map<String, String> value) {
        // Replaces all values rather than merging, then persists the full map.
        values.clear();
        values.putAll(value);
        LauncherConfigStore.saveMarkerServiceCache(values);
    }

    private static MarkerMap createValueData(String key, String value) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        return new MarkerMap(null, Collections.<String,Boolean>emptyMap(), map);
    }

    private String policyKey(AppDescriptor app)
    {
        // The key joins namespace and name with a dot, e.g. com.x and mail give com.x.mail.
        return String.format("%s.%s",app.getPolicyNamespace(),app.getPolicyName());
    }

    private void storeExternalPolicies(Map<String, Boolean> policies) {
        externalPolicies.clear();
        // The previous external set is discarded, and keys under this app's own package prefix are
        // dropped, e.g. with package p, p.mail is skipped and q.mail kept.
        final String prefix = this.packageName + ".";
        for (Map.Entry<String, Boolean> pair : policies.entrySet()) {
            if (!pair.getKey().startsWith(prefix)) {
                externalPolicies.put(pair.getKey(), pair.getValue());
            }
        }
        LauncherConfigStore.savePolicyCache(LauncherConfigStore.CachePolicy.EXTERNAL, externalPolicies);
    }

    private void resolvePackageName()
    {
        try
        {
            packageName = HostingApp.getInstance().getContext().getPackageName();
        }
        catch (HostingApp.HostingAppNotInitializedException e)
        {
            Logger.warn(PolicyManager.class, e.getMessage());
            // Falls back to the name known to LauncherButtonManager when the hosting app is not
            // initialized.
            packageName = LauncherButtonManager.getPackageName();
        }
        if(TextUtils.isEmpty(packageName))
            throw new RuntimeException("Package name is not set. Launcher is not initialized properly.");
    }

    private Map<String, String> loadValues() {
        final Map<String, String> map = LauncherConfigStore.getMarkerServiceCache();
        return map != null ? map : new HashMap<String, String>();
    }

    private void notifyPoliciesUpdated() {
        if (this.listener == null) {
            return;
        }
        final PolicyListener listener = this.listener.get();
        if (listener != null) {
            Logger.debug(PolicyManager.class,"Notify listener about policies update");
            listener.onPoliciesUpdated();
        }
    }

    private void refreshFromHostingApp() {
        synchronized (this) {
            Logger.info(PolicyManager.class, "Getting policies from HostingApp");
            final Map<String, Boolean> policies = HostingApp.getInstance().getSectionPolicies();

            // Null policies from the hosting app leave the current internal set and its cache
            // untouched.
            if (policies == null || internalPolicies == null) {
                Logger.info(PolicyManager.class, "HostingApp didn't provide policies. Skip update.");
                return;
            }

            internalPolicies.clear();
            internalPolicies.putAll(policies);

            LauncherConfigStore.savePolicyCache(LauncherConfigStore.CachePolicy.INTERNAL, internalPolicies);
            // Uploaded under this app's package name, which handleUpdateResult uses to tell policy
            // data from value data.
            sync.uploadPolicies(createPolicyData(packageName, internalPolicies));

            // No listener can be registered during construction, so the first refresh notifies
            // nobody.
            if (listener != null) {
                final PolicyListener listener = this.listener.get();
                if (listener != null) {
                    Logger.info(PolicyManager.class, "Policies updating... Notifying listener.");
                    listener.onPoliciesUpdated();
                }
            }
        }
    }

    @Override
    public synchronized void updatePolicies(MarkerMap markerMap) {
        // Null data from the server is ignored, which keeps the current external set and values.
        if (markerMap == null) {
            return;
        }
        Logger.info(PolicyManager.class, "Policies set received from GEMS server");
        storeExternalPolicies(markerMap.getPolicies());
        storeValues(markerMap.getValues());
        notifyPoliciesUpdated();
    }

    @Override
    public void removeValue(String key) {
        // Called when the repository reports a removed key; only the in-memory map changes here.
        values.remove(key);
    }

    @Override
    public void handleUpdateResult(MarkerMap markerMap, boolean success) {

        // On success the uploaded map goes to the interceptor; on failure it is only logged.
        if(success)
            interceptor.intercept(markerMap);
        else{
            // createValueData builds value uploads with a null package name, so a null name marks
            // them.
            final boolean isValueData = markerMap.getPackageName() == null;
            Logger.info(PolicyManager.class, "Failed to update " + (isValueData ? "marker" : "policies") + "data");
        }
    }

    public void setInterceptor(PolicyInterceptor interceptor)
    {
        this.interceptor = interceptor;
    }
    public void setListener(PolicyListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void removeRemotePolicy(String key)
    {
        sync.removeRemotePolicy(key);
    }

    public void uploadValue(String key, String value)
    {
        sync.uploadPolicies(createValueData(key, value));
    }

    public synchronized boolean isPolicyAllowed(AppDescriptor app)
    {
        // Apps outside policy control are always allowed.
        if(!app.isPolicyControlled())
        {
            return true;
        }

        final String key = policyKey(app);

        final boolean allowInternal =
                internalPolicies != null &&
                internalPolicies.containsKey(key) &&
                internalPolicies.get(key) == true;

        final boolean allowExternal = externalPolicies != null &&
                externalPolicies.containsKey(key) &&
                externalPolicies.get(key) == true;

        // A true in either set is enough; a key absent from both sets, or false in both, denies
        // the app.
        return allowInternal || allowExternal;
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public void fetchPolicies() {
        sync.fetchPolicies();
    }

}
