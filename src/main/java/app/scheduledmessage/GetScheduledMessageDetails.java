/*
 * Asks for the details of one scheduled message. The member ID comes from the constructor or the
 * parent, and the message ID is supplied through setScheduledMessageId. toJson adds
 * ScheduledMessageId to the parent's JSON and returns null after logging if anything throws.
 */
package app.scheduledmessage;

import androidx.annotation.Nullable;

import app.chat.request.BaseRequest;
import app.contacts.model2.LogSection;
import app.log.Logger;

import java.util.Objects;

import org.json.JSONObject;

public class GetScheduledMessageDetails extends BaseRequest {
    private static final String TAG = GetScheduledMessageDetails.class.getSimpleName();
    private long scheduledMessageId;

    /**
     * Sets only the member ID, by direct field assignment. The message ID stays 0 until
     * setScheduledMessageId is called, so it must be set before serialising.
     */
    public GetScheduledMessageDetails(long memberId) {
        super();
        this.memberId = memberId;
    }
    public GetScheduledMessageDetails() {
        super();
    }

    public long getScheduledMessageId() {
        return scheduledMessageId;
    }

    public void setScheduledMessageId(long scheduledMessageId) {
        this.scheduledMessageId = scheduledMessageId;
    }

    /**
     * Equal only for the same concrete class, equal parent state and the same message ID; hashCode
     * mirrors this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        GetScheduledMessageDetails that = (GetScheduledMessageDetails) o;
        return scheduledMessageId == that.scheduledMessageId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), scheduledMessageId);
    }

    @Override
    public void setAction(String key) {
        this.action = key + "GetScheduledMessageDetails";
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
