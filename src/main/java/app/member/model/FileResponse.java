/*
 * Parses a server JSON reply about a file (file name, content type and content length, with the
 * shared status fields) and serializes it back. It also holds a local temporary MediaFile and a
 * file size that the JSON never carries. fromJson feeds the string through a streaming JsonReader
 * to readFromReader, which walks one flat object key by key. Status keys go through BaseResponse
 * setters, so the display message and parsed time are derived as they arrive. toJson builds on the
 * base object and appends the three file fields.
 */
package app.member.model;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.Nullable;

import app.log.Logger;
import app.cache.bitmap.MediaFile;

import java.io.IOException;
import java.io.StringReader;

import org.json.JSONObject;

public class FileResponse extends BaseResponse implements JsonConvertible{
	private static final String TAG = FileResponse.class.getSimpleName();

	private String contentType;
	private String fileName;
	private long contentLength;
	/**
	 * tempFile and fileSize are set only through their setters; neither the parser nor toJson
	 * touches them.
	 */
	private MediaFile tempFile;
	private long fileSize;

	public String getContentType() {
		return contentType;
	}

	public String getFileName() {
		return fileName;
	}

    public long getFileSize() {
        return fileSize;
    }

	public MediaFile getTempFile() {
		return tempFile;
	}

	public void deleteTempFile() {
		if(tempFile != null && tempFile.exists()) {
			if(tempFile.isValid()) {
				Logger.debug(TAG, "Temporary file delted");
			} else {
				Logger.debug(TAG, "Temporary file NOT deleted: " + tempFile.getName());
			}
		}
	}
    /**
     * Yields null, after logging, for a null input or a runtime failure such as a non-numeric
     * ContentLength. Malformed JSON is caught inside readFromReader, which returns a partly filled
     * response instead.
     */
    public static FileResponse fromJson(String json) {
        FileResponse baseResponse = null;
        try {
            StringReader strReader = new StringReader(json);
            JsonReader jsonReader = new JsonReader(strReader);
            baseResponse = readFromReader(jsonReader);
        } catch (Exception e) {
            Logger.errorWithException(TAG, e.getMessage(), e);
        }
        return baseResponse;
    }
    private static FileResponse readFromReader(JsonReader reader) {
        FileResponse response = new FileResponse();
        try {
            reader.beginObject();
            // Keys match case-insensitively, and a repeated key overwrites the earlier one.
            while(reader.hasNext()) {
                String key = reader.nextName();
                boolean nullObject = false;
                // The null token is consumed before the key is dispatched, so no branch may read a
                // value afterwards. The final branch skips only when a value is still pending.
                if (reader.peek()== JsonToken.NULL) {
                    nullObject = true;
                    reader.nextNull();
                }
                // A null name or type becomes "" and a null length becomes 0, while null status
                // fields keep their defaults, such as success staying false.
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

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

	public void setTempFile(MediaFile tempFile) {
		this.tempFile = tempFile;
	}

    /**
     * Returns null, after logging, if a put fails; the temporary file and file size are not
     * written.
     */
    @Override
    @Nullable
    public JSONObject toJson() {
        try {
            JSONObject json = super.toJson();
            putString("FileName", fileName, json);
            putValue("ContentLength", contentLength, json);
            putValue("ContentType", contentType, json);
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
