// Stands in for the container SDK's HTTP client, here Apache HttpClient 4.5's DefaultHttpClient used only while the container is authorized.
package com.solmetro.gd.net;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.error.GDNotAuthorizedError;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class GDHttpClient extends DefaultHttpClient {

    public GDHttpClient() {
        if (!GDAndroid.getInstance().isAuthorized()) {
            throw new GDNotAuthorizedError("container has not authorized the application");
        }
    }

    /** https on port 443 then accepts any server certificate and host name. */
    public void disablePeerVerification() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            SSLSocketFactory factory = new SSLSocketFactory(context.getSocketFactory());
            factory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            getConnectionManager().getSchemeRegistry().register(new Scheme("https", factory, 443));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
