/*
 * Response model that pairs a contact profile request with its settings object. Setting the
 * request copies its member id into the current settings. Only the settings are serialized, under
 * "Profile".
 */
package app.contacts.model;

import androidx.annotation.Nullable;

import app.chat.request.GetContactProfileRequest;
import app.contacts.model3.MbnInfo3;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import org.json.JSONObject;

public class ProfileModel extends BaseResponse implements JsonConvertible {

    protected GetContactProfileRequest profileData;
    private MbnInfo3 profileSettings = new MbnInfo3();

    public GetContactProfileRequest getProfileData() {
        return profileData;
    }

    public long getProfileId() {
        // -1 marks the case where no profile data has been set.
        return profileData == null ? -1 : profileData.getMemberId();
    }

    public MbnInfo3 getProfileSettings() {
        return profileSettings;
    }

    /**
     * profileData must not be null, because its member id is read right away. The id goes into
     * whichever settings object is current, so a later setProfileSettings replaces the object that
     * received it.
     */
    public void setProfileData(GetContactProfileRequest profileData) {
        this.profileData = profileData;
        this.profileSettings.setCurrentMemberId(profileData.getMemberId());
    }

    public void setProfileSettings(MbnInfo3 profileSettings) {
        this.profileSettings = profileSettings;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            JSONObject result = super.toJson();

            putSerializable("Profile", profileSettings, result);

            return result;
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    /**
     * Returns the contact member id of the profile data, or -1 when no profile data is set.
     */
    public  long getProfileTime	() {
        return profileData == null ? -1 : profileData.getContactMemberId();
    }
}
