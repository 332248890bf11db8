// Stand-in for the container SDK internal class com.solmetro.gd.ukf.zrc (not served by any registry).
package com.solmetro.gd.ukf;

public class zrc {
    private static final zrc INSTANCE = new zrc();
    private String server;
    private int port;
    private boolean pending;
    public static zrc rxu() { return INSTANCE; }
    public synchronized void zxx(String server, int port) { this.server = server; this.port = port; }
    public void zxx() { }
    public synchronized boolean zxx(String request) { return pending; }
    public synchronized void zxx(boolean pending) { this.pending = pending; }
    public synchronized boolean awx() { return server != null; }
}
