/*
 * Creates a container socket that is already connected when construction ends; a failed connect
 * throws IOException from the constructor.
 */
package gd.http;

import com.solmetro.gd.net.GDSocket;

import java.io.IOException;

public class GdConnectedSocket extends GDSocket {
    public GdConnectedSocket(String host, int port, int timeout) throws IOException {
        connect(host, port, timeout);
    }
}
