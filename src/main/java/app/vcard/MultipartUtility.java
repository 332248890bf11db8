package app.vcard;

import app.contacts.model2.LogSection;
import app.log.Logger;
import app.net.http.HttpStatusException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a multipart/form-data POST body straight into the connection as parts are added; call
 * finish last to send the closing delimiter and read the reply.
 */
public class MultipartUtility {
    private String boundary;
    private static final String CRLF = "\r\n";
    private String charset = "UTF-8";
    private HttpURLConnection connection;
    private PrintWriter writer;
    private OutputStream outputStream;

    /**
     * This constructor initializes a new HTTP POST request with content type
     * is set to multipart/form-data
     */
    public MultipartUtility(String requestURL, String boundary)
            throws IOException {
        this.boundary = boundary;

        URL url = new URL(requestURL);
        connection = (HttpURLConnection) url.openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true); // indicates POST method
        connection.setDoInput(true);
        // The header must be set before getOutputStream below, which opens the connection and
        // commits the request headers.
        connection.setRequestProperty("Content-Type",
                "multipart/form-data;boundary=" + this.boundary);
        // The writer and the raw stream share this output stream: part headers and field values go
        // through the writer, file bytes through the stream.
        outputStream = connection.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset),
                true);
        // The header carries the bare boundary, while each delimiter line in the body is it
        // prefixed with "--"; e.g. boundary "xyz" gives the line "--xyz".
        this.boundary = "--" + this.boundary;
    }


    /**
     * Adds a form field to the request
     *
     * @param name  field name
     * @param value field value
     */
    public void addFormField(String name, String value) {
        writer.append(boundary).append(CRLF);
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"")
                .append(CRLF);
        writer.append(CRLF);
        writer.append(value).append(CRLF);
        writer.flush();
    }

    /**
     * Adds a upload file section to the request
     *
     * @param fieldName  name attribute in <input type="file" name="..." />
     * @param uploadFile a File to be uploaded
     * @throws IOException
     */
    public void addFilePart(String fieldName, File uploadFile)
            throws IOException {
        String fileName = uploadFile.getName();
        writer.append(CRLF).append(CRLF);
        writer.append(boundary).append(CRLF);
        writer.append("Content-Disposition: form-data; name=\"" + fieldName
                + "\"; filename=\"" + fileName + "\"").append(CRLF);
        writer.append("Content-Type: "
                + URLConnection.guessContentTypeFromName(fileName))
                .append(CRLF);
        writer.append(CRLF);
        // Flush before writing raw bytes so the buffered part headers reach the stream ahead of
        // the file content.
        writer.flush();

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(uploadFile);
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.logError("addFilePart", LogSection.Network, "Error close stream fileInputStream: " + e.getMessage());
                }
            }
        }

        // This CRLF ends the file content before the next delimiter.
        writer.append(CRLF);
        writer.flush();
    }

    /**
     * Completes the request and receives response from the server.
     *
     * @return a list of Strings as response in case the server returned
     * status OK, otherwise an exception is thrown.
     * @throws IOException
     */
    public List<String> finish() throws IOException, HttpStatusException {
        List<String> response = new ArrayList<>();

        // The closing delimiter is the boundary followed by "--", e.g. "--xyz--"; no part can
        // follow it.
        writer.append(boundary + "--").append(CRLF).append(CRLF).flush();
        // Closing the writer also closes the request stream; the response is then read by
        // getResponseCode.
        writer.close();

        // checks server's status code first
        int status = connection.getResponseCode();
        // Only 200 counts as success; any other code, including other 2xx codes, throws before the
        // body is read.
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new HttpStatusException(status);
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line;
            // readLine strips line terminators, so each list entry is one response line without
            // them.
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
        } catch (IOException e) {
            throw e;
        } finally {
            // disconnect runs whether reading succeeds or fails.
            connection.disconnect();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.logError("MultipartUtility#finish()", LogSection.Network,"Error close stream reader: " + e.getMessage());
                }
            }
        }

        return response;
    }

    /**
     * Adds a header field to the request.
     *
     * @param name  - name of the header field
     * @param value - value of the header field
     */
    public void addHeaderField(String name, String value) {

        writer.append(name + ": " + value).append(CRLF);
        writer.flush();
    }
}
