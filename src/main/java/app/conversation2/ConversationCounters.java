/*
 * Response model that holds a conversation's message count, last read id and last seen time as
 * plain fields on top of the base response. It does not override toJson, so this class adds none
 * of these fields to the JSON.
 */
package app.conversation2;

import app.member.model.BaseResponse;

public class ConversationCounters extends BaseResponse {

    private long messageCount;
    private long lastReadId;
    private long lastSeenTime;

    public long getMessageCount() {
        return messageCount;
    }

    public long getLastReadId() {
        return lastReadId;
    }

    public void setLastSeenTime(long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    public void setMessageCount(long messageCount) {
        this.messageCount = messageCount;
    }

    public void setLastReadId(long lastReadId) {
        this.lastReadId = lastReadId;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }
}
