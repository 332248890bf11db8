/*
 * Response holding a profile and a timestamp; it serializes the profile after the base response
 * fields.
 */
package app.member.model;

import androidx.annotation.Nullable;

import app.contacts.model3.MbnInfo3;

import org.json.JSONObject;

public class ProfileData extends BaseResponse implements JsonConvertible {
    private MbnInfo3 profile = new MbnInfo3();
    private long timestamp;

    public ProfileData() {
        super();
    }

    public MbnInfo3 getProfile() {
        return this.profile;
    }

    public void setTimestamp(long timestamp) {
        // Stores the timestamp and passes the same value to the profile's setCurrentMemberId. A
        // profile set later through setProfile does not receive it.
        this.profile.setCurrentMemberId(this.timestamp = timestamp);
    }

    public void setProfile(MbnInfo3 profile) {
        // Null is ignored, so getProfile never returns null.
        if (profile != null)
            this.profile = profile;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            JSONObject obj = super.toJson();
            putSerializable("Profile", profile, obj);
            return obj;
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public void setSuccess(boolean success) {
        this.success = success;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
