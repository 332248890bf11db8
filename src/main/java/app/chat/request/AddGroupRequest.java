/*
 * Holds the fields of a new-group call (title, description, an optional assigned number and member
 * ids) and writes them as JSON on top of the base request object. Title and description go through
 * putString with the mask flag. The assigned number contributes only its id, and only when one is
 * set. setAction fixes the endpoint name, and equals and hashCode cover every field together with
 * the base state.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.contacts.model2.MobileNumber;
import app.log.Logger;

public class AddGroupRequest extends BaseRequest {
    private static final String TAG = AddGroupRequest.class.getSimpleName();

    private String title;
    private String description;
    /**
     * Null means no number is assigned, and toJson then leaves AssignedMbnId out entirely.
     */
    @Nullable private MobileNumber assignedMbn;
    /**
     * Starts as an empty list rather than null, though setMemberIds can replace it with any list,
     * including null.
     */
    private ArrayList<Long> memberIds = new ArrayList<>();

    public void setMemberIds(ArrayList<Long> memberIds) {
        this.memberIds = memberIds;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        if ( ! super.equals( o ) ) return false;
        AddGroupRequest that = (AddGroupRequest) o;
        return Objects.equals( title, that.title ) &&
            Objects.equals( description, that.description ) &&
            Objects.equals( assignedMbn, that.assignedMbn ) &&
            Objects.equals( memberIds, that.memberIds );
    }

    @Override
    public int hashCode() {
        return Objects.hash( super.hashCode(), title, description, assignedMbn, memberIds );
    }

    @Override
    public void setAction( String domainUrl ) {
        action = domainUrl + "AddGroup";
    }

    @Nullable
    @Override
    public JSONObject toJson( boolean mask ) {
        // Any exception while building is logged at debug level, and the method returns null
        // instead of a partial object.
        try {
            // Create the base object
            final JSONObject jsonRequest = super.toJson( mask );

            // Add the AddGroup specific fields
            putString("Title", title, jsonRequest, mask);
            putString("Description", description, jsonRequest, mask);
            // Only the number's id is sent, not the whole MobileNumber object.
            if (assignedMbn != null) { putValue("AssignedMbnId", assignedMbn.getMbnId(), jsonRequest); }

            return jsonRequest;
        } catch (Exception ex) {
            Logger.logDebug(TAG, LogSection.Network, ex.toString());
        }

        return null;
    }

    @Nullable
    public MobileNumber getAssignedMbn() { return assignedMbn; }
    public String getDescription() { return description; }
    public ArrayList<Long> getMemberIds() { return memberIds; }
    public String getTitle() { return title; }
    public void setAssignedMbn(@Nullable MobileNumber mbn) { assignedMbn = mbn; }
    public void setDescription(String description) { this.description = description; }
}
