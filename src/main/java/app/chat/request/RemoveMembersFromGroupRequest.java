package app.chat.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

/**
 * Request to remove a set of contacts from a Group.
 */
public class RemoveMembersFromGroupRequest extends BaseRequest {

  private static final String TAG = RemoveMembersFromGroupRequest.class.getSimpleName();

  /** IDs of the members to remove from the group. */
  private ArrayList<Long> memberIds;
  private long groupId;

  public RemoveMembersFromGroupRequest() {}

  /**
   * Build JSON array of member IDs to remove.
   *
   * @return the JSON array of member IDs to remove.
   */
  @NonNull
  private JSONArray buildMemberIdsArray() {

    // An empty or null ID list is logged as an error but not rejected, so the request still goes
    // out with "MemberIds": [].
    JSONArray jsonArray = new JSONArray();
    if (memberIds != null && !memberIds.isEmpty()) {
      for (Long id : memberIds) {
        jsonArray.put(id);
      }
    } else {
      String errMsg = "Array of member IDs to add to contacts is empty";
      Logger.logErrorWithException(TAG, LogSection.Network, "Array of member IDs is empty or null", new Exception(errMsg));
    }

    return jsonArray;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    RemoveMembersFromGroupRequest that = (RemoveMembersFromGroupRequest) o;
    // equals and hashCode both cover groupId and memberIds. Keep them in step when adding fields.
    return groupId == that.groupId && Objects.equals(memberIds, that.memberIds);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), memberIds, groupId);
  }

  @Override
  public void setAction(String actionPrefix) {
    action = actionPrefix + "RemoveContactsFromGroup";
  }

  /**
   * Create the JSON object to send to the remove contact request.
   *
   * @param mask true to mask sensitive values for a log, false to send them as they are.
   * @return the JSON object to send.
   */
  @Override
  @Nullable
  public JSONObject toJson(boolean mask) {

    // super.toJson is inside the try here, so any failure while building yields null. An unset
    // groupId is sent as 0.
    try {
      JSONObject obj = super.toJson(mask);
      obj.put("GroupId", groupId);
      obj.put("MemberIds", buildMemberIdsArray());
      return obj;
    }
    catch (Exception ex) {
      Logger.logDebug(TAG, LogSection.Network, ex.toString());
      return null;
    }
  }

  // Accessors

  public long getGroupId() {
    return groupId;
  }

  public ArrayList<Long> getMemberIds() {
    return memberIds;
  }

  public void setGroupId(long groupId) {
    this.groupId = groupId;
  }

  public void setMemberIds(ArrayList<Long> memberIds) {
    this.memberIds = memberIds;
  }
}
