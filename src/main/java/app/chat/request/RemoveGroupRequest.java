package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

/**
 * Request to remove a Group from the user's contact list.
 */
public class RemoveGroupRequest extends BaseRequest {

  private static final String TAG = RemoveGroupRequest.class.getSimpleName();

  /** ID of the group to delete.*/
  private long groupId;

  public RemoveGroupRequest() {}

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    RemoveGroupRequest that = (RemoveGroupRequest) o;
    return groupId == that.groupId;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), groupId);
  }

  @Override
  public void setAction(String actionPrefix) {
    action = actionPrefix + "RemoveGroup";
  }

  /**
   * Create the JSON object to send to the group removal request.
   *
   * @param mask true to mask sensitive values for a log, false to send them as they are.
   * @return the JSON object to send.
   */
  @Override
  @Nullable
  public JSONObject toJson(boolean mask) {

    // The whole build is guarded, so any failure, including one in super.toJson, yields null. An
    // unset groupId is sent as 0.
    try {
      JSONObject obj = super.toJson(mask);
      obj.put("GroupId", groupId);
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

  public void setGroupId(long groupId) {
    this.groupId = groupId;
  }
}
