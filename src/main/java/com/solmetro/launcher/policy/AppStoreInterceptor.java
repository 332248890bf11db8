/*
 * Gates apps by matching their id against per-entitlement patterns and asking the
 * EntitlementManager whether that entitlement is active. The constructor registers with the
 * manager, so every entitlement change reaches onEntitlementChanged. That method only forwards a
 * policies-updated signal to the weakly held listener. refresh asks the manager to request all
 * entitlements again, and their answers arrive later through that same path.
 */
package com.solmetro.launcher.policy;

import com.solmetro.launcher.controller.AppDescriptor;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

// Allows app store apps only while the matching entitlement is active and notifies the listener on entitlement changes
public class AppStoreInterceptor implements EntitlementManager.EntitlementListener {
    /**
     * Maps an entitlement name to the pattern for the full ids of the apps it governs.
     */
    private static final Map<String, Pattern> PATTERNS = new HashMap<String, Pattern>() {
        {
            put("com.solmetro.feature.appstore", Pattern.compile("com\\.good\\.(gdgma)?(goodaccess\\.enterprise)?(android\\.gdagent)?\\.appstore"));
            put("com.garrobex.feature.appstore", Pattern.compile("com\\.rim\\.mobilefusion\\.client(\\.dev)?\\.bbappStore"));
        }};

    private WeakReference<PolicyListener> listener;
    private EntitlementManager manager;

    public AppStoreInterceptor(final EntitlementManager entitlementManager)
    {
        manager = entitlementManager;
        manager.addListener(this);
    }

    public void refresh()
    {
        manager.requestEntitlements();
    }

    public void setListener(PolicyListener listener)
    {
        this.listener = new WeakReference<>(listener);
    }

    public synchronized boolean isAllowed(AppDescriptor app)
    {
        // The first pattern that matches the whole app id decides the answer; ids matching no
        // pattern are allowed.
        for(String ent : PATTERNS.keySet())
        {
            final Pattern pattern = PATTERNS.get(ent);
            if(pattern.matcher(app.getAppId()).matches())
            {
                return manager.isEntitled(ent);
            }

        }

        return true;
    }

    public void notifyListener()
    {
        if(listener != null)
        {
            if(listener.get() != null)
            {
                listener.get().onPoliciesUpdated();
            }
        }
    }

    @Override
    public void onEntitlementChanged(String entitlement, boolean active) {
        notifyListener();
    }
}
