/*
 * Sends one POST or GET request through a GDHttpClient obtained from HttpClientHolder and leaves
 * the outcome in public fields: statusCode, responseBody and the raw bytes in buffer. The
 * constructor builds the client, applies 5000 ms connect and read timeouts and creates the
 * request. Callers then set headers and, optionally, a cancel flag before calling send or
 * sendBody. The response is read by readStreamToString, which copies it into buffer and stops
 * early once a set cancel flag turns true. Failures are never thrown; they show up as statusCode
 * 0.
 */
package app.net.http2;

import androidx.annotation.Nullable;

import app.contacts.model2.LogSection;
import app.log.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

public class BufferedHttpConnection {
    public final static int HTTP_OK = 200;
    public final static int HTTP_UNAUTHORIZED = 401;
    public final static int ERROR_UNKNOWN = 0;
    public String responseBody;
    public InputStream responseStream;
    private String method = "POST";
    /**
     * Holds the HTTP status of the last request, or ERROR_UNKNOWN (0) when no request was made or
     * any exception occurred.
     */
    public int statusCode = 0;
    public GDHttpClient client;
    /**
     * Collects raw response bytes. execute never clears it, so a second send appends to the first
     * response unless resetBuffer runs first. It is null after a cancelled read until resetBuffer
     * replaces it.
     */
    public ByteArrayOutputStream buffer;

    /**
     * When set, the read loop checks it after every chunk of up to 1024 bytes, and setting it to
     * true stops the download there.
     */
    @Nullable
    private AtomicBoolean cancelFlag;

    private HttpUriRequest request;

    public BufferedHttpConnection(String method, String url, boolean trustAll) {
        buffer = new ByteArrayOutputStream();
        client = new HttpClientHolder(trustAll).client;
        setConnectTimeout(5000);
        setSoTimeout(5000);

        this.method = method;

        // Only POST and GET build a request; any other method leaves request null.
        if (method.equalsIgnoreCase("POST"))
            request = new HttpPost(url);
        else if (method.equalsIgnoreCase("GET")) {
            request = new HttpGet(url);
        }
    }

    private void execute() {
        try {
            HttpResponse res = client.execute(request);

            HttpEntity resEntity = res.getEntity();

            statusCode = res.getStatusLine().getStatusCode();
            if (resEntity != null) {
                // readStreamToString closes this stream, so responseStream is already closed when
                // execute returns.
                responseStream = resEntity.getContent();// response

                responseBody = readStreamToString(responseStream);
            }
        } catch (Exception exp) {
            // Every exception, whatever its type, ends as ERROR_UNKNOWN.
            if (exp instanceof SocketTimeoutException || exp instanceof MalformedURLException || exp instanceof ConnectTimeoutException ||
                    exp instanceof UnknownHostException || exp instanceof IOException) {
                statusCode = ERROR_UNKNOWN;
            } else {
                statusCode = ERROR_UNKNOWN;
            }
        }
    }

    /**
     * convert input stream to string
     */
    private String readStreamToString(InputStream is) {
        byte[] buff = new byte[1024];
        int len;
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        try {
            // With a cancel flag, the bytes go only to buffer and the returned string stays empty.
            // Without one, the whole buffer is also copied into the result.
            if (cancelFlag != null) {
                while ((len = is.read(buff)) > -1) {
                    buffer.write(buff, 0, len);
                    // Checked after the chunk is written, so the bytes of the current read are
                    // kept before stopping.
                    if (cancelFlag.get()) {
                        // cancelled: close the streams and drop the buffer
                        try {
                            is.close();
                            buffer.flush();
                            reader.close();
                        } catch (IOException e) {
                            Logger.logErrorWithException("BackOfficeConnection", LogSection.Network, "convertStreamToString", e);
                        } finally {
                            // Dropping the buffer discards the partial download; the finally block
                            // below skips flushing when buffer is null.
                            buffer = null;
                        }
                        break;
                    }
                }
            } else {
                while ((len = is.read(buff)) > -1) {
                    buffer.write(buff, 0, len);
                }
                // buffer.toString() decodes with the platform default charset and includes any
                // bytes left over from earlier requests.
                sb.append(buffer.toString());
            }

        } catch (IOException e) {
            Logger.logErrorWithException("BackOfficeConnection", LogSection.Network, "convertStreamToString", e);
        } finally {
            try {
                is.close();
                if (buffer != null)
                    buffer.flush();
                reader.close();
            } catch (IOException e) {
                Logger.logErrorWithException("BackOfficeConnection", LogSection.Network, "convertStreamToString", e);
            }
        }
        return sb.toString();
    }

    /**
     * Flushes and closes the old stream while ignoring errors, and always ends with a fresh empty
     * buffer, including after a cancel set it to null.
     */
    public void resetBuffer() {
        try {
            if (buffer != null)
                buffer.flush();
        } catch (IOException e) {
            Logger.debug("HttpClientForFiles", "Error flushing BAOS before next attempt: " + e.getMessage());
        }
        try {
            if (buffer != null)
                buffer.close();
        } catch (IOException e) {
            Logger.debug("HttpClientForFiles", "Error closing BAOS before next attempt: " + e.getMessage());
        }

        buffer = new ByteArrayOutputStream();
    }

    public void send() {
        execute();
    }

    public void sendBody(String body) {
        try {
            if (method.equalsIgnoreCase("POST")) {

                // Only POST carries a body; for GET the argument is ignored and the request is
                // sent unchanged.
                AbstractHttpEntity entity = new StringEntity(body, "UTF-8");
                entity.setContentType("application/json");
                ((HttpPost) request).setEntity(entity);
            }
            send();
        } catch (Exception e) {
            // An exception here, such as one from building the entity, sets ERROR_UNKNOWN instead
            // of propagating.
            statusCode = ERROR_UNKNOWN;
        }
    }

    @Nullable
    public AtomicBoolean getCancelFlag() {
        return cancelFlag;
    }

    /**
     * Writes into the client's params, so it only affects a request sent after the call.
     */
    public void setConnectTimeout(int timeOut) {
        HttpConnectionParams.setConnectionTimeout(this.client.getParams(), timeOut);
    }

    public void setHeader(String header, String value) {
        request.setHeader(header, value);
    }

    public void setCancelFlag(@Nullable AtomicBoolean cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    public void setSoTimeout(int readTimeOut) {
        HttpConnectionParams.setSoTimeout(this.client.getParams(), readTimeOut);
    }
}
