// Stand-in for the Linphone SDK (org.linphone.core 4.x): a SIP address "sip:user@domain:port;transport=x".
package org.linphone.core;

public class Address {
    private String displayName, username, domain;
    private int port;
    private TransportType transport = TransportType.Udp;

    /** Parses a SIP URI; returns null when it has no domain. */
    static Address parse(String uri) {
        if (uri == null) return null;
        String s = uri.trim();
        Address a = new Address();
        int lt = s.indexOf('<');
        if (lt >= 0) {
            a.displayName = s.substring(0, lt).replace("\"", "").trim();
            s = s.substring(lt + 1, s.indexOf('>') > lt ? s.indexOf('>') : s.length());
        }
        if (s.startsWith("sips:")) s = s.substring(5); else if (s.startsWith("sip:")) s = s.substring(4);
        String[] params = s.split(";");
        s = params[0];
        for (int i = 1; i < params.length; i++) {
            if (params[i].startsWith("transport=")) {
                String t = params[i].substring(10);
                for (TransportType tt : TransportType.values()) if (tt.name().equalsIgnoreCase(t)) a.transport = tt;
            }
        }
        int at = s.indexOf('@');
        if (at >= 0) { a.username = s.substring(0, at); s = s.substring(at + 1); }
        int colon = s.lastIndexOf(':');
        if (colon >= 0) {
            try { a.port = Integer.parseInt(s.substring(colon + 1)); } catch (NumberFormatException e) { return null; }
            s = s.substring(0, colon);
        }
        if (s.isEmpty()) return null;
        a.domain = s;
        return a;
    }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getDomain() { return domain; }
    public void setDomain(String domain) { this.domain = domain; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public TransportType getTransport() { return transport; }
    public void setTransport(TransportType transport) { this.transport = transport; }

    public String asStringUriOnly() {
        return "sip:" + (username != null ? username + "@" : "") + domain + (port > 0 ? ":" + port : "")
                + (transport != TransportType.Udp ? ";transport=" + transport.name().toLowerCase() : "");
    }

    public String asString() {
        return displayName == null || displayName.isEmpty() ? asStringUriOnly() : "\"" + displayName + "\" <" + asStringUriOnly() + ">";
    }

    @Override
    public String toString() { return asString(); }
}
