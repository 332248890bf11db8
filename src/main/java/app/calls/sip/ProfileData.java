/*
 * Plain holder for a SIP profile's username, domain and the enabled, secure and auto-register
 * flags, all set once in the constructor and publicly mutable.
 */
package app.calls.sip;

public class ProfileData {
    public boolean enabled;
    public boolean secure;
    public boolean autoRegister;
    public String username;
    public String domain;


    public ProfileData(String username, String domain, boolean enabled, boolean secure, boolean autoRegister) {
        this.username = username;
        this.domain = domain;

        this.enabled = enabled;
        this.secure = secure;
        this.autoRegister = autoRegister;
    }
}
