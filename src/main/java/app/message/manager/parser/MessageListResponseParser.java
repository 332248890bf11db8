package app.message.manager.parser;

import android.util.JsonReader;

import app.messages.response.AttachedFile;
import app.messages.response.MessageItem;
import app.messages.response.MessageList;
import app.messages.response.MessageListResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * ListMessages reply: Messages{Items, TotalRecords, TotalPages, PageSize, PageIndex, IsLastPage}.
 * Items are grouped by conversation; per conversation the names list holds the CreatedTime of its
 * first and last item in page order, and the last-update map its highest message id.
 */
public class MessageListResponseParser extends ReplyParser<MessageListResponseHandler> {
    @Override
    MessageListResponseHandler create() {
        return new MessageListResponseHandler();
    }

    @Override
    void readField(String key, JsonReader reader, MessageListResponseHandler response) throws IOException {
        if (!key.equalsIgnoreCase("Messages")) {
            reader.skipValue();
            return;
        }
        MessageList list = new MessageList();
        HashMap<Long, ArrayList<MessageItem>> items = new HashMap<>();
        HashMap<Long, ArrayList<String>> times = new HashMap<>();
        HashMap<Long, Long> lastIds = new HashMap<>();
        reader.beginObject();
        for (String name; (name = nextKey(reader)) != null; ) {
            if (name.equalsIgnoreCase("TotalRecords")) list.setTotalRecords(reader.nextInt());
            else if (name.equalsIgnoreCase("TotalPages")) list.setTotalPages(reader.nextInt());
            else if (name.equalsIgnoreCase("PageSize")) list.setPageSize(reader.nextInt());
            else if (name.equalsIgnoreCase("PageIndex")) list.setPageIndex(reader.nextInt());
            else if (name.equalsIgnoreCase("IsLastPage")) list.setLastPage(reader.nextBoolean());
            else if (name.equalsIgnoreCase("Items")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    MessageItem item = readItem(reader);
                    Long conversationId = item.getConversationId();
                    if (!items.containsKey(conversationId)) {
                        items.put(conversationId, new ArrayList<>());
                        ArrayList<String> span = new ArrayList<>();
                        span.add(item.getCreatedTimeString());
                        span.add(item.getCreatedTimeString());
                        times.put(conversationId, span);
                    }
                    items.get(conversationId).add(item);
                    times.get(conversationId).set(1, item.getCreatedTimeString());
                    if (!lastIds.containsKey(conversationId) || lastIds.get(conversationId) < item.getId()) {
                        lastIds.put(conversationId, item.getId());
                    }
                }
                reader.endArray();
            } else reader.skipValue();
        }
        reader.endObject();
        list.setItemsById(items);
        list.setRecipientNames(times);
        list.setLastUpdatesById(lastIds);
        response.setMessages(list);
    }

    private static MessageItem readItem(JsonReader reader) throws IOException {
        MessageItem item = new MessageItem();
        reader.beginObject();
        for (String key; (key = nextKey(reader)) != null; ) {
            if (key.equalsIgnoreCase("Id")) item.setId(reader.nextLong());
            else if (key.equalsIgnoreCase("ConversationId")) item.setConversationId(reader.nextLong());
            else if (key.equalsIgnoreCase("ConversationType")) item.setConversationType(reader.nextInt());
            else if (key.equalsIgnoreCase("Type")) item.setType(reader.nextInt());
            else if (key.equalsIgnoreCase("Body")) item.setBody(reader.nextString());
            else if (key.equalsIgnoreCase("SenderParticipantId")) item.setSenderParticipantId(reader.nextLong());
            else if (key.equalsIgnoreCase("SenderRecipientId")) item.setSenderRecipientId(reader.nextLong());
            else if (key.equalsIgnoreCase("SenderType")) item.setSenderType(reader.nextInt());
            else if (key.equalsIgnoreCase("ClientType")) item.setClientType(reader.nextInt());
            else if (key.equalsIgnoreCase("ActionType")) item.setActionType(reader.nextInt());
            else if (key.equalsIgnoreCase("IpAddress")) item.setIpAddress(reader.nextString());
            else if (key.equalsIgnoreCase("CreatedTime")) item.setCreatedTimeString(reader.nextString());
            else if (key.equalsIgnoreCase("ReceiptTime")) item.setReceiptTimeString(reader.nextString());
            else if (key.equalsIgnoreCase("ExpirationTime")) item.setExpirationTimeString(reader.nextString());
            else if (key.equalsIgnoreCase("DeletedTime")) item.setDeletedTimeString(reader.nextString());
            else if (key.equalsIgnoreCase("LastUpdate")) item.setLastUpdateString(reader.nextString());
            else if (key.equalsIgnoreCase("IsDeleted")) item.setDeletedFlag(reader.nextBoolean());
            else if (key.equalsIgnoreCase("IsFailed")) item.setFailed(reader.nextBoolean());
            else if (key.equalsIgnoreCase("IsFromMe")) item.setFromMe(reader.nextBoolean());
            else if (key.equalsIgnoreCase("IsUrgent")) item.setUrgent(reader.nextBoolean());
            else if (key.equalsIgnoreCase("IsRecipientsRead")) item.setRecipientsRead(reader.nextBoolean());
            else if (key.equalsIgnoreCase("IsRecipientsReceipt")) item.setRecipientsReceipt(reader.nextBoolean());
            else if (key.equalsIgnoreCase("AttachedFiles")) item.setAttachedFiles(readFiles(reader, item));
            else reader.skipValue();
        }
        reader.endObject();
        return item;
    }

    private static ArrayList<AttachedFile> readFiles(JsonReader reader, MessageItem item) throws IOException {
        ArrayList<AttachedFile> files = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            AttachedFile file = new AttachedFile();
            reader.beginObject();
            for (String key; (key = nextKey(reader)) != null; ) {
                if (key.equalsIgnoreCase("FileId")) file.setFileId(reader.nextLong());
                else if (key.equalsIgnoreCase("FileName")) file.setFileName(reader.nextString());
                else if (key.equalsIgnoreCase("FileType")) file.setFileType(reader.nextInt());
                else if (key.equalsIgnoreCase("ContentLength")) file.setContentLength(reader.nextLong());
                else if (key.equalsIgnoreCase("ContentType")) file.setContentType(reader.nextString());
                else if (key.equalsIgnoreCase("SentTime")) file.setSentTimeString(reader.nextString());
                else if (key.equalsIgnoreCase("ReceiptTime")) file.setReceiptTimeString(reader.nextString());
                else if (key.equalsIgnoreCase("ExpirationTime")) file.setExpirationTimeString(reader.nextString());
                else if (key.equalsIgnoreCase("IsRecipientsDownloaded")) file.setRecipientDownloaded(reader.nextBoolean());
                else reader.skipValue();
            }
            reader.endObject();
            file.setConversationId(item.getConversationId());
            file.setMessageId(item.getId());
            files.add(file);
        }
        reader.endArray();
        return files;
    }
}
