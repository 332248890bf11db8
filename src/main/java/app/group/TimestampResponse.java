/*
 * Carries a single long timestamp. toJson returns only the base JSON, so the timestamp is not
 * included.
 */
package app.group;

import androidx.annotation.Nullable;

import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import org.json.JSONObject;

public class TimestampResponse extends BaseResponse implements JsonConvertible {

    /**
     * Stays 0 until setTimestamp is called.
     */
    private long timestamp;

    public void setTimestamp(long value) {
        this.timestamp = value;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            return super.toJson();
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    public long getTimestamp() {
        return timestamp;
    }
}
