/*
 * Builds the delete-conversation call. setAction appends DeleteConversation to the given prefix,
 * and toJson adds the conversation id to the body that the base class builds.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class DeleteConversationRequest extends BaseRequest {
	private static final String tag = DeleteConversationRequest.class.getSimpleName();

    /**
     * Sent as is, including the default of 0 when setConversationId was never called.
     */
    private long conversationId;

    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if (anObject == null || DeleteConversationRequest.class != anObject.getClass()) {
            return false;
        }
        if (!super.equals(anObject)) {
            return false;
        }
        DeleteConversationRequest that = (DeleteConversationRequest) anObject;
        return conversationId == that.conversationId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), conversationId);
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void setAction(String urlPrefix) {
        action = urlPrefix+"DeleteConversation";
    }

    @Nullable
    @Override
    public JSONObject toJson(boolean mask) {
        JSONObject jsonObject = super.toJson(mask);
        // An error while adding the id is logged at debug level under the message section, and the
        // method returns null instead of a body.
        try{
            jsonObject.put("ConversationId",conversationId);
            return jsonObject;
        } catch (Exception e){
            Logger.logDebug(tag, LogSection.Message, e.toString());
            return null;
        }
    }

    public long getConversationId() {
        return conversationId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }
}
