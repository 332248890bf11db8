/*
 * Request that removes a standard contact's avatar, identified by a long id that enters equality,
 * hashing and the JSON body on top of the base request's fields.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class DeleteStandardContactAvatarRequest extends BaseRequest {

   private static final String TAG= DeleteStandardContactAvatarRequest.class.getSimpleName();

   /**
    * Defaults to 0, and toJson writes StandardContactId even then, since no check guards the put.
    */
   private long standardContactId;

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      // Exact class match first, then base equality, then the id.
      if (o == null || DeleteStandardContactAvatarRequest.class != o.getClass()) {
         return false;
      }
      if (!super.equals(o)) {
         return false;
      }
      DeleteStandardContactAvatarRequest that = (DeleteStandardContactAvatarRequest) o;
      return standardContactId == that.standardContactId;
   }

   @Override public int hashCode() {
      return Objects.hash(super.hashCode(), standardContactId);
   }

   @Override
   public void setAction(String domainUrl) {
      action = domainUrl + "DeleteStandardContactAvatar";
   }

   @Nullable @Override public JSONObject toJson(boolean mask) {
      // Failures are logged at debug level under Network and yield null instead of a partial
      // object.
      try {
         JSONObject oData = super.toJson(mask);
         oData.put("StandardContactId", standardContactId);
         return oData;
      } catch (Exception e) {
         Logger.logDebug(TAG, LogSection.Network, e.toString());
         return null;
      }
   }

   public long getStandardContactId() {
      return standardContactId;
   }

   public void setStandardContactId(long standardContactId) {
      this.standardContactId = standardContactId;
   }
}
