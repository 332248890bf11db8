/*
 * Wraps one GroupPage of groups together with the ListGroupsRequest it answers. toJson adds the
 * page under "Groups" to the base JSON; the request itself is not serialized.
 */
package app.group;

import androidx.annotation.Nullable;

import app.chat.request.ListGroupsRequest;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import org.json.JSONObject;

public class GroupListResponse extends BaseResponse implements JsonConvertible {

    private ListGroupsRequest metadata;
    /**
     * Starts as an empty page, so getGroups and toJson have a page to work with until setGroups
     * replaces it.
     */
    private GroupPage groups = new GroupPage();

    public ListGroupsRequest getMetadata() {
        return metadata;
    }

    public GroupPage getGroups() {
        return groups;
    }

    public void setMetadata(ListGroupsRequest metadata) {
        this.metadata = metadata;
    }

    public void setGroups(GroupPage groups) {
        this.groups = groups;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            JSONObject output = super.toJson();
            putSerializable("Groups", groups, output);
            return output;
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    public long getMetadataId() {
        // Reads through metadata, which is null until setMetadata is called; calling this first
        // throws a NullPointerException.
        return metadata.getMemberId();
    }
}
