/*
 * Request that sends a message into a conversation: setters fill the conversation id, body,
 * timestamp, urgency and tracking id, and toJson adds all of them except the timestamp to the base
 * JSON.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class SendMessageRequest extends BaseRequest {

   private static final String TAG = SendMessageRequest.class.getSimpleName();
   /**
    * Fields are package-private, so classes in this package can read and set them directly.
    */
   long       conversationId;
   String     body;
   long       timestamp;
   boolean    urgent;
   String     trackingId;

   public void setBody(String _s) {
      this.body = _s;
   }

   public void setTimestamp(long _d) {
      this.timestamp = _d;
   }

   public void setTrackingId(String _s) {
      this.trackingId = _s;
   }

   public void setUrgent(boolean _b) {
      this.urgent = _b;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (o == null || SendMessageRequest.class != o.getClass()) {
         return false;
      }
      if (!super.equals(o)) {
         return false;
      }
      SendMessageRequest sendMessageRequest = (SendMessageRequest) o;
      // Equality covers the timestamp too, so two requests that serialize to the same JSON can
      // still be unequal.
      return conversationId == sendMessageRequest.conversationId && urgent == sendMessageRequest.urgent &&
             timestamp == sendMessageRequest.timestamp &&
             Objects.equals(trackingId, sendMessageRequest.trackingId) && Objects.equals(body, sendMessageRequest.body);
   }

   @Override
   public int hashCode() {
      return Objects.hash(super.hashCode(), conversationId, urgent, trackingId, body, timestamp);
   }

   @Override
   public void setAction(String domainUrl) {
      action = domainUrl + "SendMessage";
   }

   @Nullable
   @Override public JSONObject toJson(boolean mask) {
      try {
         JSONObject oData = super.toJson(mask);
         oData.put("ConversationId", conversationId);
         // A null trackingId leaves no TrackingId key, since org.json removes a name put with
         // null.
         oData.put("TrackingId", trackingId);
         // Only the body goes through putString with the mask flag; the conversation id, tracking
         // id and urgency are put directly.
         putString("Body", body, oData, mask);
         oData.put("Urgent", urgent);
         return oData;
      } catch (Exception e) {
         // Errors are logged at debug level under the Message section and null is returned.
         Logger.logDebug(TAG, LogSection.Message, e.toString());
         return null;
      }
   }

   public long getConversationId() {
      return conversationId;
   }

   public String getBody() {
      return body;
   }

   public long getTimestamp() {
      return timestamp;
   }

   public String getTrackingId() {
      return trackingId;
   }

   public boolean isUrgent() {
      return urgent;
   }

   public void setConversationId(long conversationId) {
      this.conversationId = conversationId;
   }
}
