/*
 * Builds and owns a container GDHttpClient whose https scheme uses a socket factory with the app's
 * own trust managers. Both constructors create the client at once, and shutdown closes its
 * connection manager.
 */
package gd.http;

import android.net.SSLCertificateSocketFactory;

import app.net.http2.TrustManagers;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.net.GDHttpClient;

public class HttpClientHolder {

    public GDHttpClient client;
    private boolean trustAll;

    private GDHttpClient createClient() {
        GDHttpClient result;

        try {
            result = new GDHttpClient();
        } catch (GDNotAuthorizedError e) {
            // GDNotAuthorizedError is rethrown unchecked, so building the holder fails outright
            // when the container has not authorized the client.
            throw new RuntimeException("GDNotAuthorizedError on GDHttpClient init -> " + e.getMessage());
        }

        SSLCertificateSocketFactory sslCertificateSocketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
        sslCertificateSocketFactory.setTrustManagers(TrustManagers.createTrustManagers());
        SSLSocketFactory sslSocketFactory = new SSLSocketFactory(sslCertificateSocketFactory);
        // Registering "https" replaces the registry's scheme of that name, so this client's HTTPS
        // requests on port 443 check certificates against TrustManagers.createTrustManagers().
        result.getConnectionManager().getSchemeRegistry().register(
                new Scheme("https", sslSocketFactory, 443)
        );

        return result;
    }

    // The first flag is accepted but not used.
    public HttpClientHolder(boolean unused, boolean trustAll){
        this.trustAll = trustAll;
        this.client = createClient();
    }

    public HttpClientHolder(boolean unused) {
        trustAll = false;
        this.client = createClient();
    }

    public void shutdown() {
        client.getConnectionManager().shutdown();
    }
}
