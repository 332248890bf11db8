/*
 * Single shared configuration object over the inherited DarkModeConfig. getInstance creates it
 * once, and construction runs init. The other methods forward MTD state checks, policy lookups and
 * typed value storage to inherited methods.
 */
package com.solmetro.gd.driver;

import com.solmetro.gd.policy.MtdPolicy;

import java.util.HashMap;

public class MtdPolicyConfig extends com.solmetro.gd.ndkproxy.util.DarkModeConfig
{
    private static MtdPolicyConfig m_instance = null;

    protected MtdPolicyConfig()
    {
        initialize();
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so
     * initialize runs only once along this path.
     */
    public static MtdPolicyConfig getInstance()
    {
        if (m_instance == null)
            m_instance = new MtdPolicyConfig();

        return m_instance;
    }

    final public boolean checkMtdEnabled()
    {
        return isMTDEnabled();
    }

    final public boolean checkContainerLocked()
    {
        return isContainerLocked();
    }

    /**
     * A ClassNotFoundException from init stops here, so construction still completes and returns
     * an instance.
     */
    public void initialize()
    {
        try {
            init();
        } catch (ClassNotFoundException e) {
        }
    }

    public void storeFloat(long id, String key, float value)
    {
        injectDataFloat(id, key, value);
    }

    public void storeString(long id, String key, String value)
    {
        injectDataString(id, key, value);
    }

    public void storeArray(long id, String key, Object[] values)
    {
        injectDataArray(id, key, values);
    }

    public void storeHashMap(long id, String key, HashMap values)
    {
        injectDataHashMap(id, key, values);
    }

    /**
     * Same lookup as policyFor(false).
     */
    public MtdPolicy currentPolicy()
    {
        return getMTDPolicy(false);
    }

    final public MtdPolicy policyFor(boolean container)
    {
        return getMTDPolicy(container);
    }
}
