/*
 * Response model for a conversation list. It holds a page of conversations, the list request
 * metadata and a version number. Only the page is serialized, under "Conversations"; the metadata
 * and the version are not written by toJson.
 */
package app.conversation2;

import androidx.annotation.Nullable;

import app.chat.request.ListConversationsRequest;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import org.json.JSONObject;

public class ConversationsListModel extends BaseResponse implements JsonConvertible {

    /**
     * Starts as an empty page, so getConversations returns a usable page even before
     * setConversations is called.
     */
    private ConversationPage conversations = new ConversationPage();
    private ListConversationsRequest conversationsMeta;
    private long version;

    public ConversationPage getConversations() {
        return conversations;
    }

    public long getVersion() {
        return version;
    }

    public void setConversationsMeta(ListConversationsRequest conversationsMeta) {
        this.conversationsMeta = conversationsMeta;
    }

    public void setConversations(ConversationPage conversations) {
        this.conversations = conversations;
    }

    /**
     * The version is stored on its own. Unlike setContactsData in the contacts model, nothing is
     * pushed into the page here.
     */
    public void setVersion(long version) {
        this.version = version;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            // A failure in the base toJson or while writing the page is logged and yields null.
            JSONObject result = super.toJson();
            putSerializable("Conversations", conversations, result);
            return result;
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    public ListConversationsRequest getConversationsMeta() {
        return conversationsMeta;
    }
}
