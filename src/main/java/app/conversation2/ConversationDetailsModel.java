/*
 * Response model for one conversation's details. Time values arrive as strings, and the string
 * setters parse them with CacheUtils.parseTimestampPadded into nullable millisecond fields. toJson
 * writes the string forms back, while toConversationItem builds a Conversation from the parsed
 * millis and the other fields. The millis must therefore be filled, usually through the string
 * setters, before toConversationItem for the conversation to carry times.
 */
package app.conversation2;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import b.a.a.a.a.f.enums.ConversationType;
import app.log.Logger;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Conversation details as seen by one member, currentMemberId. The conversation's own id is
 * conversationId.
 */
public class ConversationDetailsModel extends BaseResponse implements JsonConvertible {

    private long currentMemberId;
    private long conversationId;
    /**
     * Null means no created time was given or it failed to parse. The string setter keeps it in
     * step with createdTimeString.
     */
    private Long createdTimeMillis;
    private String createdTimeString;
    private int type;
    private String subject;
    private int status;
    /**
     * Both counters start at 0, which is what toJson and toConversationItem report if they are
     * never set.
     */
    private int totalMessagesCount = 0;
    private int unreadMessagesCount = 0;
    private String lastMessage;
    private Long lastMessageTimeMillis;
    private String lastMessageTimeString;
    private boolean secure = false;
    private String lastUpdateString;
    private int participantCount;
    private Long lastUpdateMillis;

    private ArrayList<ConversationParticipant> participants = new ArrayList<ConversationParticipant>();;

    public Long getCreatedTimeMillis() {
        return createdTimeMillis;
    }

    public String getCreatedTimeString() {
        return createdTimeString;
    }

    public long getCurrentMemberId() {
        return currentMemberId;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public Long getLastMessageTimeMillis() {
        return lastMessageTimeMillis;
    }

    public String getLastMessageTimeString() {
        return lastMessageTimeString;
    }

    public Long getLastUpdateMillis() {
        return lastUpdateMillis;
    }

    public String getLastUpdateString() {
        return lastUpdateString;
    }

    public ArrayList<ConversationParticipant> getParticipants() {
        return participants;
    }

    public int getParticipantCount() {
        return participantCount;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public int getTotalMessagesCount() {
        return totalMessagesCount;
    }

    public int getType() {
        return type;
    }

    public int getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * Overrides only the millis and leaves createdTimeString untouched, so toJson and
     * toConversationItem can then report different created times.
     */
    public void setCreatedTimeMillis(Long createdTimeMillis) {
        this.createdTimeMillis = createdTimeMillis;
    }

    /**
     * Empty or null text clears both fields. Other text is stored even when it fails to parse. For
     * example, text that parses sets both fields, while text that throws ParseException is kept,
     * logged, and leaves the millis null.
     */
    public void setCreatedTimeString(String createdTimeString) {
        if (TextUtils.isEmpty(createdTimeString)){
            this.createdTimeString = null;
            this.createdTimeMillis = null;
            return;
        }
        this.createdTimeString = createdTimeString;
        try{
            this.createdTimeMillis = CacheUtils.parseTimestampPadded(createdTimeString);
        } catch (ParseException e) {
            Logger.errorWithException("ConversationDetailsHandler", "Error setCreatedTimeString", e);
            this.createdTimeMillis = null;
        }
    }

    public void setCurrentMemberId(long currentMemberId) {
        this.currentMemberId = currentMemberId;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastMessageTimeMillis(Long lastMessageTimeMillis) {
        this.lastMessageTimeMillis = lastMessageTimeMillis;
    }

    /**
     * Follows the same pattern for the last message time: empty text clears both fields, and a
     * parse failure keeps the text with null millis.
     */
    public void setLastMessageTimeString(String lastMessageTimeString) {
        if (TextUtils.isEmpty(lastMessageTimeString)){
            this.lastMessageTimeString = null;
            this.lastMessageTimeMillis = null;
            return;
        }
        this.lastMessageTimeString = lastMessageTimeString;
        try{
            this.lastMessageTimeMillis = CacheUtils.parseTimestampPadded(lastMessageTimeString);
        } catch (ParseException e) {
            Logger.errorWithException("ConversationDetailsHandler", "Error setCreatedTimeString", e);
            this.lastMessageTimeMillis = null;
        }
    }

    public void setLastUpdateMillis(Long lastUpdateMillis) {
        this.lastUpdateMillis = lastUpdateMillis;
    }

    /**
     * Follows the same pattern for the last update time. A failed parse means toConversationItem
     * passes a null last update.
     */
    public void setLastUpdateString(String lastUpdateString) {
        if (TextUtils.isEmpty(lastUpdateString)){
            this.lastUpdateString = null;
            this.lastUpdateMillis = null;
            return;
        }
        this.lastUpdateString = lastUpdateString;
        try{
            this.lastUpdateMillis = CacheUtils.parseTimestampPadded(lastUpdateString);
        } catch (ParseException e) {
            Logger.errorWithException("ConversationDetailsHandler", "Error setLastUpdateString", e);
            this.lastUpdateMillis = null;
        }
    }

    /**
     * The list is stored by reference, and toConversationItem passes this same list object to the
     * Conversation it builds.
     */
    public void setParticipants(ArrayList<ConversationParticipant> participants) {
        this.participants = participants;
    }

    /**
     * Nothing here ties this count to participants.size(). toConversationItem uses this stored
     * value, not the list length.
     */
    public void setParticipantCount(int participantCount) {
        this.participantCount = participantCount;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        // currentMemberId, secure and participantCount are not written. status is written as its
        // int value.
        try {
            JSONObject result = super.toJson();
            putValue("ConversationId", conversationId, result);
            putValue("CreatedTime", createdTimeString, result);
            putValue("Type", type, result);
            putString("Subject", subject, result);
            putValue("Status", status, result);
            putValue("TotalMessagesCount", totalMessagesCount, result);
            putValue("UnreadMessagesCount", unreadMessagesCount, result);
            putString("LastMessage", lastMessage, result);
            putValue("LastMessageTime", lastMessageTimeString, result);
            putValue("LastUpdate", lastUpdateString, result);
            putSerializableList("Participants", participants, result);
            return result;
        } catch (Exception e) {
            // Any failure, including one from the base toJson, yields null instead of a partial
            // object.
            logError(e);
        }
        return null;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTotalMessagesCount(int totalMessagesCount) {
        this.totalMessagesCount = totalMessagesCount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnreadMessagesCount(int unreadMessagesCount) {
        this.unreadMessagesCount = unreadMessagesCount;
    }

    /**
     * Builds a new Conversation that is always marked not deleted, copying ids, type, counts,
     * times, status and participants. Either recipient details or the subject is set, chosen by
     * type, never both.
     */
    public Conversation toConversationItem() {
        Conversation item = new Conversation();
        item.setCurrentMemberId(currentMemberId);
        item.setId(conversationId);
        // createdTimeMillis may be null here and is passed on unchanged.
        item.setCreatedTime(createdTimeMillis);
        item.setSecure(secure);
        item.setDeleted(false);
        item.setType(type);
        item.setParticipantsCount(participantCount);
        // type is compared with the enum ordinal, so reordering ConversationType
        // changes which conversations get a recipient. Types above OneToOne get the subject
        // instead.
        if (type <= ConversationType.OneToOne.ordinal()){
            //the recipient is the first participant that is not the current member
            ConversationRecipient recipient = new ConversationRecipient();
            for (ConversationParticipant participant : participants){
                if (participant.getRecipientId() != currentMemberId){
                    recipient.setRecipientId(participant.getRecipientId());
                    recipient.setType(participant.getType());
                    break;
                }
            }
            // If the participant list is empty or holds only the current member, the recipient
            // object is still attached, with none of its setters called.
            item.setRecipientDetails(recipient);
        } else {
            item.setSubject(subject);
        }
        item.setParticipants(participants);
        // The millis fields are passed as they stand, so a time that failed to parse reaches the
        // Conversation as null.
        item.setLastUpdate(lastUpdateMillis);
        item.setUnreadMessagesCount(unreadMessagesCount);
        item.setLastMessage(lastMessage);
        item.setLastMessageTime(lastMessageTimeMillis);
        item.setStatus(status);
        return item;
    }

    public long getConversationId() {
        return conversationId;
    }
}
