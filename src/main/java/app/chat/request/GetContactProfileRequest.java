/*
 * Requests another member's profile. It reuses everything GetMyProfileRequest puts into the JSON
 * and adds the contact's member id under "memberId", with its own endpoint name from setAction.
 * Equality adds the contact id to the parent's comparison.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class GetContactProfileRequest extends GetMyProfileRequest {
    private static final String TAG = GetContactProfileRequest.class.getSimpleName();

    /**
     * Zero until setContactMemberId is called, and a zero is serialized unchanged.
     */
    private long contactMemberId;

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        if ( ! super.equals( o ) ) return false;
        GetContactProfileRequest that = (GetContactProfileRequest) o;
        return contactMemberId == that.contactMemberId;
    }

    @Override
    public int hashCode() {
        return Objects.hash( super.hashCode(), contactMemberId );
    }

    @Override
    public void setAction(String domainUrl) {
        action = domainUrl + "GetContactProfile";
    }

    @Nullable
    @Override
    public JSONObject toJson(boolean mask) {
        // Exceptions, including those from the parent builder, are logged as errors and yield null
        // rather than a partly built object.
        try {
            // Create the base object
            final JSONObject jsonRequest = super.toJson( mask );

            // Add the request specific fields
            jsonRequest.put("memberId", contactMemberId);

            return jsonRequest;
        } catch (Exception ex) {
            Logger.logError(TAG, LogSection.Network, ex.toString());
        }

        return null;
    }

    public long getContactMemberId() {
        return contactMemberId;
    }

    public void setContactMemberId(long memberId) {
        this.contactMemberId = memberId;
    }
}
