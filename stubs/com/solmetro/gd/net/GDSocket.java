// Stands in for the container SDK's socket, here a plain java.net.Socket.
package com.solmetro.gd.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class GDSocket extends Socket {
    public void connect(String host, int port, int timeout) throws IOException {
        connect(new InetSocketAddress(host, port), timeout);
    }
}
