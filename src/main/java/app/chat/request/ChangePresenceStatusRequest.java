/*
 * Request that changes presence: it carries a status and a message, builds its action by appending
 * a fixed suffix to the domain URL, and extends the base JSON with both values.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import b.a.a.a.a.f.enums.PresenceStatus;
import app.contacts.model2.LogSection;
import app.log.Logger;

public class ChangePresenceStatusRequest extends BaseRequest {

   private static final String TAG= ChangePresenceStatusRequest.class.getSimpleName();

   private String         statusMessage;
   private PresenceStatus status;

   @Override public boolean equals(Object o) {
      if (this == o) return true;
      // Matches only this exact class, so a subclass instance never equals one of these; base
      // fields are then compared through super.equals.
      if (o == null || ChangePresenceStatusRequest.class != o.getClass()) return false;
      if (!super.equals(o)) return false;
      ChangePresenceStatusRequest that = (ChangePresenceStatusRequest) o;
      return Objects.equals(statusMessage, that.statusMessage) && status == that.status;
   }

   @Override public int hashCode() {
      return Objects.hash(super.hashCode(), statusMessage, status);
   }

   @Override
   public void setAction(String domainUrl) {
      // No separator is added: domainUrl "svc/" yields "svc/ChangePresenceStatus".
      action = domainUrl + "ChangePresenceStatus";
   }

   @Nullable @Override public JSONObject toJson(boolean mask) {
      // Any exception from the base JSON or the puts is logged at debug level under Network and
      // null is returned, so callers must check for null.
      try {
         JSONObject oData = super.toJson(mask);
         oData.put("Status", status);
         putString("Message", statusMessage, oData, mask);
         return oData;
      } catch (Exception e) {
         Logger.logDebug(TAG, LogSection.Network, e.toString());
         return null;
      }
   }


   public String getStatusMessage() {
      return statusMessage;
   }

   public PresenceStatus getStatus() {
      return status;
   }

   public void setStatusMessage(String statusMessage) {
      this.statusMessage = statusMessage;
   }

   public void setStatus(PresenceStatus status) {
      this.status = status;
   }
}
