/*
 * Sends one POST, GET or DELETE request through a GDHttpClient and exposes the status, the body
 * and, optionally, all response headers in public fields. The constructor fixes the method, builds
 * either request or, for DELETE, deleteRequest, and applies 5000 ms connect and read timeouts.
 * setHeader, send and sendBody then route to whichever of the two was built. execute turns
 * exceptions into error codes 1 to 6 in statusCode, all below any real HTTP status. sendBody turns
 * any status other than 200 or 401 into an HttpStatusException.
 */
package app.net.http2;

import androidx.annotation.Nullable;

import app.contacts.model2.LogSection;
import app.log.Logger;
import app.network.http.HttpMethod;
import app.net.http.HttpStatusException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import com.solmetro.gd.net.GDHttpClient;

import gd.http.HttpClientHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

public class HttpConnection {
    private static final String LOG_TAG = HttpConnection.class.getSimpleName();
    public static final int HTTP_OK = 200;
    public static final int HTTP_UNAUTHORIZED = 401;

    /**
     * Stored in statusCode when no response arrived; all sit below 100, so they can't collide with
     * HTTP statuses.
     */
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_TIMEOUT = 1;
    public static final int ERROR_MALFORMED_URL = 2;
    public static final int ERROR_CONNECT_TIMEOUT = 3;
    public static final int ERROR_UNKNOWN_HOST = 4;
    public static final int ERROR_IO = 5;
    public static final int ERROR_SSL = 6;

    public String responseBody;
    @Nullable
    public Header[] responseHeaders;
    public InputStream responseStream;
    private String method = HttpMethod.POST.name();
    public int statusCode = 0;
    public GDHttpClient client;
    private HttpUriRequest request;
    /**
     * Used instead of request for DELETE so that the request can carry a body.
     */
    private HttpDeleteRequest deleteRequest;
    private boolean returnHeaders;

    public HttpConnection(String method, String url, boolean trustAll, boolean isReusable, boolean returnHeaders) {
        client = new HttpClientHolder(trustAll, isReusable).client;
        setConnectTimeout(5000);
        setSoTimeout(5000);

        this.method = method;
        this.returnHeaders = returnHeaders;
        // A method other than POST, GET or DELETE leaves both requests null.
        if (method.equalsIgnoreCase(HttpMethod.POST.name())) {
            request = new HttpPost(url);
        } else if (method.equalsIgnoreCase(HttpMethod.GET.name())) {
            request = new HttpGet(url);
        } else if (method.equalsIgnoreCase(HttpMethod.DELETE.name())) {
            deleteRequest = new HttpDeleteRequest(url);
        }
    }

    private void execute() {
        try {
            HttpResponse res;
            if (method.equalsIgnoreCase(HttpMethod.DELETE.name()))
                res = client.execute(deleteRequest);
            else
                res = client.execute(request);

            HttpEntity resEntity = res.getEntity();
            statusCode = res.getStatusLine().getStatusCode();

            if (this.returnHeaders)
                this.responseHeaders = res.getAllHeaders();

            if (resEntity != null) {
                responseStream = resEntity.getContent();// response
                responseBody = readStreamToString(responseStream);
            }
        } catch (Exception exp) {
            Logger.debug(LOG_TAG, "Request Error=" + exp.getClass().getName() + ".msg=" + exp.getMessage());
            // Order matters: the timeout, unknown-host, malformed-URL and SSL exceptions are all
            // IOExceptions, so the IOException branch must stay last or it would absorb them.
            // Example: a failed handshake raises SSLHandshakeException and yields ERROR_SSL (6),
            // not ERROR_IO (5).
            if (exp instanceof SocketTimeoutException) {
                statusCode = ERROR_TIMEOUT;
            } else if (exp instanceof MalformedURLException) {
                statusCode = ERROR_MALFORMED_URL;
            } else if (exp instanceof ConnectTimeoutException) {
                statusCode = ERROR_CONNECT_TIMEOUT;
            } else if (exp instanceof UnknownHostException) {
                statusCode = ERROR_UNKNOWN_HOST;
            } else if (exp instanceof SSLPeerUnverifiedException || exp instanceof SSLHandshakeException) {
                statusCode = ERROR_SSL;
            } else if (exp instanceof IOException) {
                statusCode = ERROR_IO;
            } else {
                statusCode = ERROR_UNKNOWN;
            }
        }
    }

    /**
     * method to convert inputstream to string using buffer reader
     */
    private static String readStream(InputStream is) {
        // Appends a newline after every line, including the last, so original line endings become
        // \n and a trailing newline is always present.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            Logger.logErrorWithException("BackOfficeConnection", LogSection.Network, "convertStreamToString", e);
        } finally {
            try {
                is.close();
                reader.close();
            } catch (IOException e) {
                Logger.logErrorWithException("BackOfficeConnection", LogSection.Network, "convertStreamToString", e);
            }
        }
        return sb.toString();
    }

    /**
     * method to convert inputstream to string using string writer
     */
    private static String readStreamToString(InputStream is) {
        // Copies up to 1024 characters per read, decodes with the platform default charset and
        // keeps line endings as sent. On a read error it returns whatever was read so far.
        char[] buffer = new char[1024];
        InputStreamReader inputStreamReader = new InputStreamReader(is);
        StringWriter stringWriter = new StringWriter();

        int numRead;
        try {
            while ((numRead = inputStreamReader.read(buffer)) != -1) {
                stringWriter.write(buffer, 0, numRead);
            }
        } catch (IOException e) {
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, "convertStreamToString2", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Logger.logErrorWithException(LOG_TAG, LogSection.Network, "convertStreamToString2: is.close() exception: ", e);
            }
            try {
                inputStreamReader.close();
            } catch (IOException e) {
                Logger.logErrorWithException(LOG_TAG, LogSection.Network, "convertStreamToString2: inputStreamReader.close() exception: ", e);
            }
        }
        return stringWriter.toString();
    }

    public void send() {
        execute();
    }

    public void sendBody(String body) throws HttpStatusException {
        try {
            // GET sends no body; the argument is used only for POST and DELETE.
            if (method.equalsIgnoreCase(HttpMethod.POST.name())) {

                AbstractHttpEntity entity = new StringEntity(body, "UTF-8");
                entity.setContentType("application/json");
                ((HttpPost) request).setEntity(entity);

            } else if (method.equalsIgnoreCase(HttpMethod.DELETE.name())) {
                StringEntity params = new StringEntity(body, "UTF-8");
                params.setContentType("application/json");
                deleteRequest.setEntity(params);
            }
            send();

            // 401 passes without an exception and stays in statusCode. Any other non-200 status,
            // including error codes 0 to 6, throws.
            if (statusCode != HTTP_OK && statusCode != HTTP_UNAUTHORIZED) {
                throw new HttpStatusException(statusCode);
            }

        } catch (Exception e) {
            // This catch also receives the HttpStatusException thrown above and rethrows an
            // equivalent one. If building the entity fails before send, statusCode keeps its
            // previous value, 0 on a fresh connection, so HttpStatusException(0) is thrown.
            if (statusCode != HTTP_OK)
                throw new HttpStatusException(statusCode);
        }
    }

    public void setConnectTimeout(int timeOut) {
        HttpConnectionParams.setConnectionTimeout(this.client.getParams(), timeOut);
    }

    /**
     * Must run after construction and before send; it targets deleteRequest or request depending
     * on the method.
     */
    public void setHeader(String header, String value) {
        if (method.equalsIgnoreCase(HttpMethod.DELETE.name()))
            deleteRequest.setHeader(header, value);
        else
            request.setHeader(header, value);
    }

    public void setSoTimeout(int readTimeOut) {
        HttpConnectionParams.setSoTimeout(this.client.getParams(), readTimeOut);
    }

    /**
     * A DELETE request that can hold an entity, which HttpClient's own HttpDelete can't. As an
     * inner class, each instance keeps a reference to its HttpConnection.
     */
    class HttpDeleteRequest extends HttpEntityEnclosingRequestBase {

        public static final String METHOD_DELETE = "DELETE";

        public HttpDeleteRequest(String uri) {
            setURI(URI.create(uri));
        }

        public HttpDeleteRequest(URI uri) {
            setURI(uri);
        }

        public HttpDeleteRequest() {
        }

        @Override
        public String getMethod() {
            return METHOD_DELETE;
        }
    }
}
