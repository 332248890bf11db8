/*
 * Carries a conversation ID plus the participant IDs to promote to and demote from administrator,
 * and serializes them through toJson on top of the base request fields. Each list is written as
 * its own array only when it has entries, so one call may add admins, remove them, or both. On any
 * JSON error the exception is logged and null is returned.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

/**
 * Request to update the list of administrators in a group conversation.
 */
public class UpdateConversationAdminsRequest extends BaseRequest {

  private static final String TAG = UpdateConversationAdminsRequest.class.getSimpleName();

  /**
   * A primitive, so an unset ID is 0 and is still written to the JSON.
   */
  private long conversationId;
  @Nullable private List<Long> addedAdminIds;
  @Nullable private List<Long> removedAdminIds;

  public UpdateConversationAdminsRequest() {

    super();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    UpdateConversationAdminsRequest that = (UpdateConversationAdminsRequest) o;
    return conversationId == that.conversationId
        && Objects.equals(addedAdminIds, that.addedAdminIds)
        && Objects.equals(removedAdminIds, that.removedAdminIds);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), conversationId, addedAdminIds, removedAdminIds);
  }

  @Override
  public void setAction(String actionPrefix) {
    action = actionPrefix + "UpdateConversationAdmins";
  }

  @Override
  @Nullable
  public JSONObject toJson(boolean mask) {

    try {
      JSONObject obj = super.toJson(mask);
      obj.put("ConversationId", conversationId);

      // A null list and an empty list give the same output: the key is simply absent. For example,
      // added [7, 8] with an empty removed list yields only AddedParticipantAdminIds [7, 8].
      if (addedAdminIds != null && !addedAdminIds.isEmpty()) {
        JSONArray jsonArray = new JSONArray();
        for (Long addedAdminId : addedAdminIds) {
          jsonArray.put(addedAdminId);
        }
        obj.put("AddedParticipantAdminIds", jsonArray);
      }

      if (removedAdminIds != null && !removedAdminIds.isEmpty()) {
        JSONArray jsonArray = new JSONArray();
        for (Long removedAdminId : removedAdminIds) {
          jsonArray.put(removedAdminId);
        }
        obj.put("RemovedParticipantAdminIds", jsonArray);
      }

      return obj;
    } catch (Exception ex) {
      Logger.logDebug(TAG, LogSection.Message, ex.toString());
      return null;
    }
  }

  @Nullable
  public List<Long> getAddedAdminIds() {
    return addedAdminIds;
  }

  public long getConversationId() {
    return conversationId;
  }

  @Nullable
  public List<Long> getRemovedAdminIds() {
    return removedAdminIds;
  }

  /**
   * Stores the caller's list itself, so changes made to it before toJson runs show up in the
   * request.
   */
  public void setAddedAdminIds(@Nullable List<Long> addedAdminIds) {
    this.addedAdminIds = addedAdminIds;
  }

  public void setConversationId(long conversationId) {
    this.conversationId = conversationId;
  }

  public void setRemovedAdminIds(@Nullable List<Long> removedAdminIds) {
    this.removedAdminIds = removedAdminIds;
  }
}
