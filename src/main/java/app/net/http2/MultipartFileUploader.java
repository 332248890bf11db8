/*
 * Uploads one file together with a JSON part as a multipart/form-data POST and returns the
 * response body as a string. uploadFile creates a new client on each call and sets headers,
 * including a boundary made from the current time. It then builds two parts named "request" and
 * "file", renders the whole entity into memory and sends it. Only IOException is caught; it is
 * logged, and the method then returns an empty string.
 */
package app.net.http2;

import app.file.stream.FileInputHandle;
import app.log.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.util.EntityUtils;
import com.solmetro.gd.net.GDHttpClient;

import gd.http.HttpClientHolder;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class MultipartFileUploader {
    private static final String TAG = MultipartFileUploader.class.getSimpleName();

    /**
     * Replaced on every uploadFile call, so it refers to the client of the most recent upload.
     */
    public GDHttpClient client;

    /**
     * @param targetUrl    URL of a POST service handler.
     * @param uploadFile   File blob to be uploaded. Param 'file'
     * @param requestJson  JSON body params
     * @param useStreamForFile Upload the file from an input stream
     * @return Response body, empty on error
     */
    public String uploadFile(String targetUrl, File uploadFile, String requestJson, boolean useStreamForFile){

        client = new HttpClientHolder(true).client;

        // SECTION: MULTIPART FORMAT REQUEST DATA
        String BOUNDARY = "--boundary.v." + String.valueOf(System.currentTimeMillis());
        String fileName;
        String uploadResponse = "";

        try {
            HttpPost uploadFileRequest = new HttpPost(targetUrl);

            // SECTION: REQUEST HEADER
            uploadFileRequest.setHeader("Connection", "keep-alive");
            uploadFileRequest.setHeader("Pragma", "no-cache");
            uploadFileRequest.setHeader("Cache-Control", "no-cache");
            uploadFileRequest.setHeader("Accept", "application/json, text/plain, /");
            // This boundary must match the one given to the builder below, because the body is
            // sent as a BasicHttpEntity that carries no content type of its own.
            uploadFileRequest.setHeader("Content-Type", ContentType.MULTIPART_FORM_DATA.getMimeType() + ";" + "boundary=" + BOUNDARY);

            // SECTION: REQUEST BODY
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            multipartEntityBuilder.setBoundary(BOUNDARY);

            multipartEntityBuilder.addPart("request", new StringBody(requestJson, ContentType.APPLICATION_JSON));// JSON PARAMS

            fileName = uploadFile.getName();
            if(useStreamForFile){
                // The stream is handed to the builder unread; it is consumed when the entity is
                // written into memory below.
                InputStream inputStream = new FileInputHandle(uploadFile).inputStream;
                String mimeType = URLConnection.guessContentTypeFromName(uploadFile.getName());// content type
                // guessContentTypeFromName looks only at the file name. Example: "scan.png" gives
                // image/png, while a name it can't map returns null and falls back to
                // application/octet-stream.
                ContentType contentType = mimeType != null ? ContentType.create(mimeType) : ContentType.DEFAULT_BINARY;
                multipartEntityBuilder.addBinaryBody("file", inputStream, contentType, fileName);// uploadFile - FILE BLOB
            }else{
                String mimeType = URLConnection.guessContentTypeFromName(uploadFile.getName());// content type
                ContentType contentType = mimeType != null ? ContentType.create(mimeType) : ContentType.DEFAULT_BINARY;
                multipartEntityBuilder.addBinaryBody("file", uploadFile, contentType, fileName);
            }

            // The whole multipart body, file included, is written into this byte array before
            // sending, so memory use grows with the file size.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            BasicHttpEntity entity = new BasicHttpEntity();
            multipartEntityBuilder.build().writeTo(byteArrayOutputStream);
            entity.setContent(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
            uploadFileRequest.setEntity(entity);

            // SENDING REQUEST AND RESPONSE
            HttpResponse response = client.execute(uploadFileRequest);

            HttpEntity httpEntity = response.getEntity();
            // The response status is not examined; whatever body the server returns is passed
            // back.
            uploadResponse = EntityUtils.toString(httpEntity);
        } catch (IOException ex) {
            // Network and file read errors end here, and the method then returns the empty string
            // set above.
            String message = "Error sending file" + ex.getMessage();
            Logger.warn(TAG, message);
        }

        return uploadResponse;
    }

}
