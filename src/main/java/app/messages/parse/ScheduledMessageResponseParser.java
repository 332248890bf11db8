/*
 * Turns the JSON text of one scheduled-message reply into a ScheduledMessageReceipt. parse wraps
 * the string in a JsonReader, and parseScheduledMessage walks the object's fields once, copying
 * known fields into the receipt. Both methods report failure by logging and returning null, so a
 * caller gets either a receipt read through to the closing brace or null.
 */
package app.messages.parse;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.scheduling.ScheduledMessageReceipt;

import java.io.IOException;
import java.io.StringReader;

public class ScheduledMessageResponseParser implements ResponseParser<ScheduledMessageReceipt> {

    public static final String TAG = "h";

    /**
     * On IOException null is returned rather than a partly filled receipt.
     */
    private ScheduledMessageReceipt parseScheduledMessage(JsonReader reader) {
        // The receipt is created before the read, so a field missing from the JSON keeps whatever
        // default ScheduledMessageReceipt gives it.
        ScheduledMessageReceipt scheduleMessageReceipt = new ScheduledMessageReceipt();
        try {
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();
                boolean jsonNull = false;

                // A JSON null is consumed here, before the name is matched, so no branch below may
                // read a value again when jsonNull is true. An unknown field that is null is
                // therefore not skipped a second time.
                if (reader.peek() == JsonToken.NULL) {
                    jsonNull = true;
                    reader.nextNull();
                }

                // Names match case-insensitively, so "scheduledmessageid" also fills the id. A
                // null id becomes -1.
                if(name.equalsIgnoreCase("ScheduledMessageId")){
                    scheduleMessageReceipt.setMessageId(jsonNull ? -1 : reader.nextLong());
                }

                else if(name.equalsIgnoreCase("Success")){
                    // A null Success becomes false, and each null text field below becomes an
                    // empty string.
                    scheduleMessageReceipt.setSuccess(jsonNull ? false : reader.nextBoolean());
                }

                else if(name.equalsIgnoreCase("TimeStamp")){
                    scheduleMessageReceipt.setTimeStamp(jsonNull ? "" : reader.nextString());
                }

                else if(name.equalsIgnoreCase("ErrorCode")){
                    scheduleMessageReceipt.setErrorCode(jsonNull ? "" : reader.nextString());
                }

                else if(name.equalsIgnoreCase("ErrorMessage")){
                    scheduleMessageReceipt.setErrorMessage(jsonNull ? "" : reader.nextString());
                }

                else if (!jsonNull)
                    reader.skipValue();
            }
            // endObject requires the closing brace of this object. Any text after it is not read.
            reader.endObject();
        }
        catch(IOException e){
            Logger.logError(TAG, LogSection.Network, e.getMessage());
            return null;
        }
        return scheduleMessageReceipt;
    }


    /**
     * Returns null when an IOException stops the read or something else escapes the reader, for
     * example a token of the wrong type or a number that cannot be parsed.
     */
    @Nullable
    @Override
    public ScheduledMessageReceipt parse(@NonNull String data){
        ScheduledMessageReceipt receipt = null;
        try {
            StringReader stringReader = new StringReader(data);
            JsonReader jsonReader = new JsonReader(stringReader);
            receipt = parseScheduledMessage(jsonReader);
        } catch (Exception e) {
            // Also catches runtime errors such as an IllegalStateException from nextLong on a
            // string token, so receipt stays null.
            Logger.logErrorWithException(TAG, LogSection.Network, e.getMessage(), e);
        }
        return receipt;
    }
}
