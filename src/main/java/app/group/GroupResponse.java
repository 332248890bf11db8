/*
 * Carries one GroupInfo, the AddGroupRequest that owns it, and a version number. toJson adds only
 * the group's id, under "GroupId", to the base JSON; the owner and version are not written.
 */
package app.group;

import androidx.annotation.Nullable;

import app.chat.request.AddGroupRequest;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import org.json.JSONObject;

public class GroupResponse extends BaseResponse implements JsonConvertible {

    private AddGroupRequest owner;
    private long version;
    /**
     * Starts as an empty GroupInfo, so before setGroup is called "GroupId" serializes as 0.
     */
    private GroupInfo group = new GroupInfo();

    @Nullable
    public AddGroupRequest getOwner() {
        return owner;
    }

    public GroupInfo getGroup() {
        return group;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setOwner(AddGroupRequest owner) {
        this.owner = owner;
    }

    public void setGroup(GroupInfo group) {
        this.group = group;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            JSONObject response = super.toJson();
            // If setGroup(null) was called, this throws a NullPointerException, which the catch
            // logs before returning null.
            putValue("GroupId", this.group.getId(), response);
            return response;
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    public long getVersion() {
        return version;
    }
}
