/*
 * Response carrying a conversation id, an optional contact request object and a participant list.
 * toJson extends the base response's JSON with the id and the participants. The participant list
 * starts empty, so addParticipant can append before any setParticipants call.
 */
package app.conversation2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;
import app.chat.request.UpdateConversationAdminsRequest;

import java.util.ArrayList;

public class GroupConversation extends BaseResponse implements JsonConvertible {
    private long conversationId;
    @Nullable
    private UpdateConversationAdminsRequest contact;
    @NonNull
    private ArrayList<ConversationParticipant> participants = new ArrayList<>();

    public long getConversationId() {
        return conversationId;
    }

    @Nullable
    public UpdateConversationAdminsRequest getContact() {
        return contact;
    }

    @NonNull
    public ArrayList<ConversationParticipant> getParticipants() {
        return participants;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public void setContact(@Nullable UpdateConversationAdminsRequest contact) {
        this.contact = contact;
    }

    public void setParticipants(@NonNull ArrayList<ConversationParticipant> participants) {
        this.participants = participants;
    }

    @Nullable
    @Override
    public org.json.JSONObject toJson() {
        try {
            // Starts from the base response's JSON and adds two keys; contact is not written.
            org.json.JSONObject json = super.toJson();
            putValue("ConversationId", conversationId, json);
            putSerializableList("Participants", participants, json);
            return json;
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    public void addParticipant(@NonNull ConversationParticipant participant)
    {
        participants.add(participant);
    }
}
