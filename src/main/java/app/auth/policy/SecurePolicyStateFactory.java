package app.auth.policy;

import gd.policy.GdPolicyManager;

/**
 * Singleton that loads the current security policy.
 */
public class SecurePolicyStateFactory
{
    private static final String TAG = "SecurePolicyStateFactory";

    private static SecurePolicyStateFactory instance;
    private static SecurePolicy policy;

    public static synchronized SecurePolicyStateFactory getInstance(){
        if(instance == null)instance = new SecurePolicyStateFactory();
        return instance;
    }
    public SecurePolicy loadPolicy(){
        // Each call replaces the static policy with whatever GdPolicyManager.getInstance() returns.
        // Every factory instance shares that field.
        policy = GdPolicyManager.getInstance();
        return policy;
    }
}
