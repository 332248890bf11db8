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
 * Request to remove a set of contacts from the user's contact list.
 */
public class RemoveMembersRequest extends BaseRequest {

  private static final String TAG = RemoveMembersRequest.class.getSimpleName();

  /** Array of member IDs represents contacts being removed from the contact list. */
  private ArrayList<Long> memberIds;

  public RemoveMembersRequest() {}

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
      String errMsg = "Array of member IDs to remove from contacts is empty";
      Logger.logErrorWithException(TAG, LogSection.Network, "Array of member IDs is empty or null", new Exception(errMsg));
    }

    return jsonArray;
  }

  /**
   * Uses getClass() rather than instanceof, so an instance of a subclass never equals this one.
   * hashCode covers the same fields.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    RemoveMembersRequest that = (RemoveMembersRequest) o;
    return Objects.equals(memberIds, that.memberIds);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), memberIds);
  }

  @Override
  public void setAction(String actionPrefix) {
    action = actionPrefix + "RemoveContacts";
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

    // Only the put below is guarded. Anything thrown by super.toJson reaches the caller instead of
    // producing null.
    JSONObject obj = super.toJson(mask);

    try {
      obj.put("MemberIds", buildMemberIdsArray());
    } catch (Exception ex) {
      Logger.logDebug(TAG, LogSection.Network, ex.toString());
      return null;
    }

    return obj;
  }

  // Accessors
  public ArrayList<Long> getMemberIds() {
    return memberIds;
  }

  public void setMemberIds(ArrayList<Long> memberIds) {
    this.memberIds = memberIds;
  }
}
