package app.message.manager.parser;

import android.util.JsonReader;

import app.messages.response.MessageSendResponseHandler;

import java.io.IOException;

/** SendMessage reply: TrackingId, MessageId, SentTime, ReceiptTime, IsFailed, FailureReason. */
public class MessageSendResponseParser extends ReplyParser<MessageSendResponseHandler> {
    @Override
    MessageSendResponseHandler create() {
        return new MessageSendResponseHandler();
    }

    @Override
    void readField(String key, JsonReader reader, MessageSendResponseHandler response) throws IOException {
        if (key.equalsIgnoreCase("TrackingId")) response.setTrackingId(reader.nextString());
        else if (key.equalsIgnoreCase("MessageId")) response.setMessageId(reader.nextLong());
        else if (key.equalsIgnoreCase("SentTime")) response.setSentTimeText(reader.nextString());
        else if (key.equalsIgnoreCase("ReceiptTime")) response.setReceiptTimeText(reader.nextString());
        else if (key.equalsIgnoreCase("IsFailed")) response.setFailed(reader.nextBoolean());
        else if (key.equalsIgnoreCase("FailureReason")) response.setFailureReason(reader.nextString());
        else reader.skipValue();
    }
}
