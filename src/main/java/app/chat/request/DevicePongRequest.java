/*
 * Request with no fields of its own: the action ends in "DevicePong" and the JSON is exactly what
 * the base class builds.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class DevicePongRequest extends BaseRequest {

   private String TAG= DevicePongRequest.class.getSimpleName();

   @Override
   public void setAction(String domainUrl) {
      action = domainUrl + "DevicePong";
   }

   @Nullable
   @Override
   public JSONObject toJson(boolean mask) {
      try {
         return super.toJson(mask);
      }
      catch (Exception e) {
         // Unlike the other requests here, failures go to the error log with the exception
         // attached.
         Logger.logErrorWithException(TAG, LogSection.Network, "Exception in toJson", e);
         return null;
      }
   }

}
