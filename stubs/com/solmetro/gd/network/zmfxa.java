// Stand-in for the container SDK internal class com.solmetro.gd.network.zmfxa (not served by any registry).
package com.solmetro.gd.network;

public class zmfxa {
    private static String server;
    private static int port;
    public static synchronized void zxx(String server, int port) { zmfxa.server = server; zmfxa.port = port; }
}
