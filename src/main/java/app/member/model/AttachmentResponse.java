/*
 * Parses a server JSON reply describing an attachment (file name, content type and length, plus
 * the shared success, timestamp and error fields) into an AttachmentResponse, and serializes it
 * back. parseFromJson wraps the string in a streaming JsonReader and hands it to readFromReader.
 * readFromReader walks one flat object and routes each key to a setter. The error and timestamp
 * keys go to BaseResponse setters, which derive the display message and the parsed response time.
 * toJson starts from the base object and appends the three attachment fields. The file content
 * field is neither read by the parser nor written by toJson, and changes only through its setter.
 */
package app.member.model;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.Nullable;

import app.chat.request.UpdateStandardContactAvatarRequest;
import app.log.Logger;

import java.io.IOException;
import java.io.StringReader;

import org.json.JSONObject;

public class AttachmentResponse extends BaseResponse implements JsonConvertible {

    private static final String TAG = AttachmentResponse.class.getSimpleName();

    private String contentType;
    private String fileName;
    private long contentLength;
    private UpdateStandardContactAvatarRequest fileContent;

    public String getContentType() {
        return contentType;
    }

    public String getFileName() {
        return fileName;
    }

    public UpdateStandardContactAvatarRequest getFileContent() {
        return fileContent;
    }

    /**
     * Returns null, after logging, when anything escapes readFromReader: a null json string, or a
     * runtime error such as a ContentLength value that is not a number. Malformed JSON instead
     * ends in readFromReader's IOException handler, so the caller gets a partly filled response
     * rather than null.
     */
    public static AttachmentResponse parseFromJson(String json) {
        AttachmentResponse baseResponse;
        try {
            StringReader strReader = new StringReader(json);
            JsonReader jsonReader = new JsonReader(strReader);
            baseResponse = readFromReader(jsonReader);
        } catch (Exception e) {
            baseResponse = null;
            Logger.errorWithException(TAG, e.getMessage(), e);
        }
        return baseResponse;
    }

    private static AttachmentResponse readFromReader(JsonReader reader) {
        AttachmentResponse response = new AttachmentResponse();
        try {
            reader.beginObject();
            // Keys match case-insensitively, so "filename" and "FILENAME" both set the file name,
            // and a repeated key overwrites the earlier value.
            while(reader.hasNext()) {
                String key = reader.nextName();
                boolean nullObject = false;
                // A JSON null is consumed here, before dispatch, so no branch below may read a
                // value when nullObject is true. For the same reason the unknown-key branch skips
                // only non-null values, since a null value is already gone.
                if (reader.peek()== JsonToken.NULL) {
                    nullObject = true;
                    reader.nextNull();
                }
                // A null file name or content type becomes an empty string and a null length
                // becomes 0, whereas a null base field below leaves its default untouched, such as
                // success staying false.
                if (key.equalsIgnoreCase("FileName")) {
                    String value = "";
                    if (!nullObject) {
                        value = reader.nextString();
                    }
                    response.setFileName(value);
                } else if (key.equalsIgnoreCase("ContentType")) {
                    String value = "";
                    if (!nullObject) {
                        value = reader.nextString();
                    }
                    response.setContentType(value);
                } else if (key.equalsIgnoreCase("ContentLength")) {
                    long value = 0;
                    if (!nullObject) {
                        value = reader.nextLong();
                    }
                    response.setContentLength(value);
                } else if (key.equalsIgnoreCase("Success")) {
                    if (!nullObject) {
                        response.setSuccess(reader.nextBoolean());
                    }
                } else if (key.equalsIgnoreCase("TimeStamp")) {
                    if (!nullObject) {
                        response.setTimeStamp(reader.nextString());
                    }
                } else if (key.equalsIgnoreCase("ErrorCode")) {
                    if (!nullObject) {
                        response.setErrorCode(reader.nextString());
                    }
                } else if (key.equalsIgnoreCase("ErrorMessage")) {
                    if (!nullObject) {
                        response.setErrorMessage(reader.nextString());
                    }
                } else if (!nullObject) {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException ex) {
            Logger.errorWithException(TAG, "Exception", ex);
        }
        return response;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileContent(UpdateStandardContactAvatarRequest fileContent) {
        this.fileContent = fileContent;
    }

    /**
     * Returns null, after logging, if any put fails; the file content field is never written.
     */
    @Override
    @Nullable
    public JSONObject toJson() {
        try {
            JSONObject json = super.toJson();
            putString("FileName", fileName, json);
            putValue("ContentType", contentType, json);
            putValue("ContentLength", contentLength, json);
            return json;
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    public long getContentLength() {
        return contentLength;
    }

}
