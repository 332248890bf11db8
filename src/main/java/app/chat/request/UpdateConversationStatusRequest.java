/*
 * Request that sets a conversation's state: a boxed id and a GroupState are compared in equals and
 * written to the base JSON, with the state sent as its constant name.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import b.a.a.a.a.f.enums.GroupState;
import app.contacts.model2.LogSection;
import app.log.Logger;

public class UpdateConversationStatusRequest extends BaseRequest {

   private static final String TAG= UpdateConversationStatusRequest.class.getSimpleName();
   private Long          conversationId;
   private GroupState    status;

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (o == null || UpdateConversationStatusRequest.class != o.getClass()) {
         return false;
      }
      if (!super.equals(o)) {
         return false;
      }
      UpdateConversationStatusRequest that = (UpdateConversationStatusRequest) o;
      // Status is compared by identity, which matches for the same enum constant.
      return Objects.equals(conversationId, that.conversationId) && status == that.status;
   }

   @Override
   public int hashCode() {
      return Objects.hash(super.hashCode(), conversationId, status);
   }

   @Override
   public void setAction(String domainUrl) {
      action = domainUrl + "UpdateConversationStatus";
   }

   @Nullable @Override public JSONObject toJson(boolean mask) {
      try {
         JSONObject oData = super.toJson(mask);
         // A null conversationId drops the key rather than failing.
         oData.put("ConversationId", conversationId);
         // If status is null, name() throws; the catch below logs it and toJson returns null, so a
         // status must be set first.
         oData.put("Status", status.name());
         return oData;
      } catch (Exception e) {
         Logger.logDebug(TAG, LogSection.Message, e.toString());
         return null;
      }
   }

   public long getConversationId() {
      // Unboxing throws NullPointerException if the id was never set.
      return conversationId;
   }

   public GroupState getStatus() {
      return status;
   }

   public void setConversationId(Long value) {
      this.conversationId = value;
   }

   public void setStatus(GroupState status) {
      this.status = status;
   }
}
