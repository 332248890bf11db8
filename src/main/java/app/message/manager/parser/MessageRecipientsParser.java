package app.message.manager.parser;

import android.util.JsonReader;

import app.messages.response.ConversationMessagesResponse;
import app.messages.response.MessageRecipient;
import app.messages.response.ReceiverDetails;

import java.io.IOException;
import java.util.ArrayList;

/** GetMessageDetails reply: ConversationId, MessageId and MessageRecipients with their ReceiverDetails. */
public class MessageRecipientsParser extends ReplyParser<ConversationMessagesResponse> {
    @Override
    ConversationMessagesResponse create() {
        return new ConversationMessagesResponse();
    }

    @Override
    void readField(String key, JsonReader reader, ConversationMessagesResponse response) throws IOException {
        if (key.equalsIgnoreCase("ConversationId")) {
            response.setConversationId(reader.nextLong());
        } else if (key.equalsIgnoreCase("MessageId")) {
            response.setMessageId(reader.nextLong());
        } else if (key.equalsIgnoreCase("MessageRecipients")) {
            ArrayList<MessageRecipient> recipients = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                recipients.add(readRecipient(reader));
            }
            reader.endArray();
            response.setMessageRecipients(recipients);
        } else {
            reader.skipValue();
        }
    }

    private static MessageRecipient readRecipient(JsonReader reader) throws IOException {
        MessageRecipient recipient = new MessageRecipient();
        reader.beginObject();
        for (String key; (key = nextKey(reader)) != null; ) {
            if (key.equalsIgnoreCase("Id")) recipient.setId(reader.nextLong());
            else if (key.equalsIgnoreCase("MessageId")) recipient.setMessageId(reader.nextLong());
            else if (key.equalsIgnoreCase("Type")) recipient.setType(reader.nextInt());
            else if (key.equalsIgnoreCase("Status")) recipient.setStatus(reader.nextInt());
            else if (key.equalsIgnoreCase("CreatedTime")) recipient.setCreatedTimeString(reader.nextString());
            else if (key.equalsIgnoreCase("ReadTime")) recipient.setReadTimeString(reader.nextString());
            else if (key.equalsIgnoreCase("ReceiptTime")) recipient.setReceiptTimeString(reader.nextString());
            else if (key.equalsIgnoreCase("LastUpdate")) recipient.setLastUpdateString(reader.nextString());
            else if (key.equalsIgnoreCase("ReceiverDetails")) recipient.setReceiverDetails(readReceiver(reader));
            else reader.skipValue();
        }
        reader.endObject();
        return recipient;
    }

    private static ReceiverDetails readReceiver(JsonReader reader) throws IOException {
        ReceiverDetails details = new ReceiverDetails();
        reader.beginObject();
        for (String key; (key = nextKey(reader)) != null; ) {
            if (key.equalsIgnoreCase("Id")) details.setId(reader.nextLong());
            else if (key.equalsIgnoreCase("Type")) details.setType(reader.nextInt());
            else if (key.equalsIgnoreCase("RecipientId")) details.setRecipientId(reader.nextLong());
            else if (key.equalsIgnoreCase("IsInitiator")) details.setInitiator(reader.nextBoolean());
            else if (key.equalsIgnoreCase("HasLeft")) details.setHasLeft(reader.nextBoolean());
            else if (key.equalsIgnoreCase("IsRemoved")) details.setRemoved(reader.nextBoolean());
            else if (key.equalsIgnoreCase("DisplayName")) details.setDisplayName(reader.nextString());
            else if (key.equalsIgnoreCase("FirstName")) details.setFirstName(reader.nextString());
            else if (key.equalsIgnoreCase("LastName")) details.setLastName(reader.nextString());
            else if (key.equalsIgnoreCase("CreatedTime")) details.setCreatedTimeText(reader.nextString());
            else if (key.equalsIgnoreCase("LastUpdate")) details.setLastUpdateText(reader.nextString());
            else reader.skipValue();
        }
        reader.endObject();
        return details;
    }
}
