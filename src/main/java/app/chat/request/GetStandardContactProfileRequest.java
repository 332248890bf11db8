/*
 * Requests a standard contact's profile by extending GetMyProfileRequest. The parent's JSON is
 * built first, and the contact id is then added under "standardContactId". setAction supplies the
 * endpoint name, and equals and hashCode add the id to the parent's state.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class GetStandardContactProfileRequest extends GetMyProfileRequest {
    private static final String TAG = GetStandardContactProfileRequest.class.getSimpleName();

    /**
     * Stays 0 until setStandardContactId runs, and toJson writes it either way.
     */
    private long standardContactId;

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        if ( ! super.equals( o ) ) return false;
        GetStandardContactProfileRequest that = (GetStandardContactProfileRequest) o;
        return standardContactId == that.standardContactId;
    }

    @Override
    public int hashCode() {
        return Objects.hash( super.hashCode(), standardContactId );
    }

    @Override
    public void setAction( String domainUrl ) {
        // The domain URL is used as a direct prefix, so a base ending in "/" plus this name forms
        // the endpoint.
        action = domainUrl + "GetStandardContactProfile";
    }

    @Nullable
    @Override
    public JSONObject toJson(boolean mask) {
        // Any exception is logged as an error, and the method returns null, never a half-built
        // object.
        try {
            // Create the base object
            final JSONObject jsonRequest = super.toJson(mask);

            // Add the request specific fields
            jsonRequest.put("standardContactId", standardContactId);

            return jsonRequest;
        } catch (Exception ex) {
            Logger.logError(TAG, LogSection.Network, ex.toString());
        }

        return null;
    }

    public long getStandardContactId() {
        return standardContactId;
    }

    public void setStandardContactId(long standardContactId) {
        this.standardContactId = standardContactId;
    }
}
