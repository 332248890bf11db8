/*
 * Holds the single recipient of a conversation as an id and a numeric type, and serializes both
 * under RecipientId and Type. Conversation creates an empty one in its no-argument constructor and
 * writes it under RecipientDetails.
 */
package app.conversation2;

import androidx.annotation.Nullable;

import app.member.model.JsonConvertible;

public  class ConversationRecipient implements JsonConvertible {
    private long recipientId;
    private int type;

    public long getRecipientId() {
        return recipientId;
    }

    @Nullable
    @Override
    public org.json.JSONObject toJson() {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            putValue("RecipientId", recipientId, json);
            putValue("Type", type, json);
            return json;
        }
        catch (Exception e) {
            logError(e);
            return null;
        }
    }

    public int getType() {
        return type;
    }

    public void setRecipientId(long recipientId) {
        this.recipientId = recipientId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
