// Stand-in for the Linphone SDK (org.linphone.core 4.x): one SIP account and its registration.
package org.linphone.core;

public class ProxyConfig {
    private final Core core;
    private Address identity;
    private String serverAddr, realm;
    private boolean register, registerAtEdit;
    private int expires = 3600, avpfRrInterval;
    private AVPFMode avpfMode = AVPFMode.Default;
    private boolean qualityReporting;
    private Object userData;
    private RegistrationState state = RegistrationState.None;
    boolean added;

    ProxyConfig(Core core) { this.core = core; }

    public Address getIdentityAddress() { return identity; }
    public void setIdentityAddress(Address identity) { this.identity = identity; }
    public String getServerAddr() { return serverAddr; }
    public void setServerAddr(String serverAddr) { this.serverAddr = serverAddr; }
    public String getDomain() { return identity != null ? identity.getDomain() : null; }
    public String getRealm() { return realm; }
    public void setRealm(String realm) { this.realm = realm; }
    public void enableRegister(boolean enable) { register = enable; }
    public boolean registerEnabled() { return register; }
    public int getExpires() { return expires; }
    public void setExpires(int expires) { this.expires = expires; }
    public void setAvpfMode(AVPFMode mode) { avpfMode = mode; }
    public void setAvpfRrInterval(int interval) { avpfRrInterval = interval; }
    public void enableQualityReporting(boolean enable) { qualityReporting = enable; }
    public Object getUserData() { return userData; }
    public void setUserData(Object data) { userData = data; }
    public RegistrationState getState() { return state; }

    public void edit() { registerAtEdit = register; }

    /** Applies the edit: turning registration on registers, turning it off unregisters. */
    public int done() {
        if (!added) return 0;
        if (register && !registerAtEdit) core.register(this);
        else if (!register && registerAtEdit) core.unregister(this);
        return 0;
    }

    public void refreshRegister() { if (added && register) core.register(this); }

    void setState(RegistrationState s, String message) {
        state = s;
        core.notifyRegistration(this, s, message);
    }
}
