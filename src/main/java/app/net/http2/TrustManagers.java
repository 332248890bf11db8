package app.net.http2;

import javax.net.ssl.X509TrustManager;

/**
 * Creates the trust managers used for the secure connections.
 */
public class TrustManagers {
    /**
     * Each call returns a new one-element array holding a new manager.
     */
    public static X509TrustManager[] createTrustManagers() {
        return new X509TrustManager[]{ new PinningTrustManager()};
    }

    public static X509TrustManager[] createOtherTrustManagers() {
        return new X509TrustManager[]{ new HostPinTrustManager()};
    }
}
