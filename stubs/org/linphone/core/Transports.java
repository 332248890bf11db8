// Stand-in for the Linphone SDK (org.linphone.core 4.x): the ports the core listens on per transport.
package org.linphone.core;

public class Transports {
    private int udp, tcp, tls;

    public int getUdpPort() { return udp; }
    public int getTcpPort() { return tcp; }
    public int getTlsPort() { return tls; }
    public void setUdpPort(int port) { udp = port; }
    public void setTcpPort(int port) { tcp = port; }
    public void setTlsPort(int port) { tls = port; }

    Transports copy() { Transports t = new Transports(); t.udp = udp; t.tcp = tcp; t.tls = tls; return t; }
}
