/*
 * Holds a request to enable one scheduled message, keyed by its ID plus the member ID held by the
 * parent request. toJson writes ScheduledMessageId onto the parent's JSON; a failure is logged and
 * produces a null result that callers have to handle.
 */
package app.scheduledmessage;

import androidx.annotation.Nullable;

import app.chat.request.BaseRequest;
import app.contacts.model2.LogSection;
import app.log.Logger;

import java.util.Objects;

import org.json.JSONObject;

public class EnableScheduledMessage extends BaseRequest {
    private static final String TAG = EnableScheduledMessage.class.getSimpleName();
    private long scheduledMessageId;

    /**
     * Sets both IDs through setters. The no-argument constructor leaves the message ID at 0 until
     * setScheduledMessageId runs.
     */
    public EnableScheduledMessage(long memberId, long scheduledMessageId) {
        super();
        setMemberId(memberId);
        setScheduledMessageId(scheduledMessageId);
    }

    public EnableScheduledMessage() {
        super();
    }

    public long getScheduledMessageId() {
        return scheduledMessageId;
    }

    public void setScheduledMessageId(long scheduledMessageId) {
        this.scheduledMessageId = scheduledMessageId;
    }

    /**
     * Because of the getClass check, an enable request never equals a disable or delete request
     * carrying the same IDs; hashCode mixes in the parent hash and the message ID.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        EnableScheduledMessage that = (EnableScheduledMessage) o;
        return scheduledMessageId == that.scheduledMessageId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), scheduledMessageId);
    }

    @Override
    public void setAction(String key) {
        this.action = key + "EnableScheduledMessage";
    }

    @Nullable
    @Override
    public JSONObject toJson(boolean adminMode) {
        try {
            JSONObject jsonObject = super.toJson(adminMode);
            putValue("ScheduledMessageId",
                    this.scheduledMessageId,
                    jsonObject);

            return jsonObject;
        } catch (Exception ex) {
            Logger.logError(TAG, LogSection.Network, ex.toString());
        }
        return null;
    }
}
