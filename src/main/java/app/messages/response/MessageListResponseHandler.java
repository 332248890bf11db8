/*
 * Adds a MessageList and a ListMessagesRequest reference to BaseResponse. getMessageIds sorts the
 * page's item ids into deleted and non-deleted groups, and toJson appends the message list to the
 * base response JSON.
 */
package app.messages.response;

import androidx.annotation.Nullable;

import app.chat.request.ListMessagesRequest;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MessageListResponseHandler extends BaseResponse implements JsonConvertible
{
    private MessageList messages;
    private long lastId;
    ListMessagesRequest listener;

    public MessageList getMessages() {
        return messages;
    }
    /**
     * Requires messages to be set. Deleted items are grouped by conversation id and the rest go
     * into one flat list. For example, items 5 and 6 deleted in conversation 1 plus item 7 not
     * deleted give ids [7] and idsByKey {1: [5, 6]}.
     */
    public MessageIds getMessageIds()
    {
        MessageIds ids = new MessageIds();

        ArrayList<Long> idList = new ArrayList<>();
        HashMap<Long, ArrayList<Long>> idsListByKey = new HashMap<>();

        for (MessageItem item : messages.getItems())
        {
            if (item.isDeleted())
            {
                // A conversation's list is created only on its first deleted item, so later items
                // append to that same list.
                if (!idsListByKey.containsKey(item.getConversationId()))
                    idsListByKey.put(item.getConversationId(), new ArrayList<>());

                idsListByKey.get(item.getConversationId()).add(item.getId());
            }
            else {
                idList.add(item.getId());
            }
        }

        ids.ids = idList;
        ids.idsByKey = idsListByKey;

        return ids;
    }
    public ListMessagesRequest getListener() {
        return listener;
    }

    public void setListener(ListMessagesRequest listener) {
        this.listener = listener;
    }

    public void setMessages(MessageList messages) {
        this.messages = messages;
    }

    @Nullable
    @Override
    public JSONObject toJson()
    {
        try
        {
            final JSONObject json = super.toJson();

            // If the base serialization or this put throws, the error is logged and null is
            // returned.
            putSerializable("Messages", this.messages, json);

            return json;
        }
        catch (final Exception ex)
        {
            logError(ex);
        }

        return null;
    }

    @Override
    public String toString() {
        return "MessageListResponseHandler{" +
                "messages=" + messages +
                '}';
    }

    /**
     * Plain result holder that getMessageIds fills; both fields stay null until then.
     */
    public static class MessageIds
    {
        public ArrayList<Long> ids;
        public HashMap<Long, ArrayList<Long>> idsByKey;
    }
}
