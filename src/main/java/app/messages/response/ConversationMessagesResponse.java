/*
 * Reply listing the recipients of one message in a conversation, built on BaseResponse. It starts
 * marked as failed with a generic error message and an empty recipient list, so a reply nobody
 * fills in still reads as a failure.
 */
package app.messages.response;

import androidx.annotation.Nullable;

import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConversationMessagesResponse extends BaseResponse implements JsonConvertible
{
    private long conversationId;
    private long messageId;
    private ArrayList<MessageRecipient> messageRecipients;

    /**
     * These defaults stay in force until a handler calls setSuccess(true); the list stays non-null
     * unless setMessageRecipients is given null.
     */
    public ConversationMessagesResponse() {
        this.messageRecipients = new ArrayList<MessageRecipient>();
        this.setSuccess(false);
        this.setErrorMessage("Server failure");
    }

    public long getMessageId() {
        return this.messageId;
    }

    public ArrayList<MessageRecipient> getMessageRecipients() {
        return this.messageRecipients;
    }

    public void setConversationId(final long conversationId) {
        this.conversationId = conversationId;
    }

    public void setMessageId(final long messageId) {
        this.messageId = messageId;
    }

    public void setMessageRecipients(final ArrayList<MessageRecipient> messageRecipients) {
        this.messageRecipients = messageRecipients;
    }

    @Override
    @Nullable
    public JSONObject toJson() {
        try {
            final JSONObject object = super.toJson();

            this.putValue("ConversationId", this.conversationId, object);
            // messageId is not serialized; only the conversation id and the recipient list are
            // added to the base fields.
            this.putSerializableList("MessageRecipients", this.messageRecipients, object);
            return object;
        }
        catch (Exception ex) {
            this.logError(ex);
            return null;
        }
    }

    public long getConversationId() {
        return this.conversationId;
    }
}
