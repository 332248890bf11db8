// Stand-in for the Linphone SDK (org.linphone.core 4.x): creates cores, addresses and credentials.
package org.linphone.core;

public class Factory {
    private static final Factory INSTANCE = new Factory();

    public static Factory instance() { return INSTANCE; }

    public Core createCore(String configPath, String factoryConfigPath, Object context) { return new Core(); }

    public Address createAddress(String addr) { return Address.parse(addr); }

    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new AuthInfo(username, userid, passwd, ha1, realm, domain);
    }

    public LoggingService getLoggingService() { return LoggingService.get(); }
}
