/*
 * Turns a JSON reply describing one file into a FileConversationBase. parse wraps the text in a
 * JsonReader and passes it to readJson, which walks one flat object, matches keys without regard
 * to case and copies each known value through a setter. A failure at either level ends in null, so
 * callers must check the result before using it.
 */
package app.files.json;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.file.FileConversationBase;
import app.log.Logger;

import java.io.IOException;
import java.io.StringReader;

public class FileInfoParser implements ResponseParser<FileConversationBase> {
    private final String TAG = FileInfoParser.class.getSimpleName();

    /**
     * An IOException, including on empty input, is logged and null is returned.
     */
    private FileConversationBase readJson(JsonReader reader) {
        FileConversationBase file = new FileConversationBase();

        try {
            reader.beginObject();

            // Keys may come in any order. A repeated key calls its setter again, so the later
            // value wins.
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("ConversationId")) {
                    file.setConversationId(reader.nextLong());
                } else if (name.equalsIgnoreCase("FileName")) {
                    file.setSubject(reader.nextString());
                } else if (name.equalsIgnoreCase("ContentLength")) {
                    file.setId(reader.nextLong());
                } else if (name.equalsIgnoreCase("ContentType")) {
                    file.setOwnerName(reader.nextString());
                } else if (name.equalsIgnoreCase("Success")) {
                    file.setSuccess(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    file.setTimeStamp(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode") && reader.peek() != JsonToken.NULL) {
                    file.setErrorCode(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage") && reader.peek() != JsonToken.NULL) {
                    file.setErrorMessage(reader.nextString());
                } else {
                    // Unknown keys must have their value skipped, nested objects and arrays
                    // included. Otherwise the next nextName would land on a value token and throw.
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Message, "readJSON", e);
            return null;
        }
        return file;
    }

    @Nullable
    @Override
    public FileConversationBase parse(@NonNull String response) {
        FileConversationBase file;

        try {
            StringReader stringReader = new StringReader(response);
            JsonReader reader = new JsonReader(stringReader);

            file = readJson(reader);
        } catch (Exception e) {
            Logger.logDebug(TAG, LogSection.Network, e.getMessage());
            file = null;
        }

        return file;
    }

}
