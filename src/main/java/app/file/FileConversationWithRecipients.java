/*
 * Response pairing a conversation id with the list of file recipients. Both are serialized on top
 * of the base response's JSON, under ConversationId and FileRecipients.
 */
package app.file;

import androidx.annotation.Nullable;

import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import java.util.ArrayList;

public class FileConversationWithRecipients extends BaseResponse implements JsonConvertible {
    private long conversationId;
    /**
     * No initializer, so getRecipients returns null and toJson passes null until setRecipients is
     * called.
     */
    private ArrayList<FileRecipient> recipients;

    public ArrayList<FileRecipient> getRecipients() {
        return recipients;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public void setRecipients(ArrayList<FileRecipient> recipients) {
        this.recipients = recipients;
    }

    @Nullable
    @Override
    public org.json.JSONObject toJson() {
        try {
            org.json.JSONObject json = super.toJson();
            putValue("ConversationId",conversationId, json);
            putSerializableList("FileRecipients", recipients, json);
            return json;
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    public long getConversationId() {
        return conversationId;
    }
}
