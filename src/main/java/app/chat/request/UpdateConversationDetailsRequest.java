/*
 * Request that updates a conversation's subject: it holds a boxed conversation id and a subject,
 * both compared with Objects.equals and both added to the base JSON.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class UpdateConversationDetailsRequest extends BaseRequest {

   private static final String TAG= UpdateConversationDetailsRequest.class.getSimpleName();
   Long     conversationId;
   String   subject;

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (o == null || UpdateConversationDetailsRequest.class != o.getClass()) {
         return false;
      }
      if (!super.equals(o)) {
         return false;
      }
      UpdateConversationDetailsRequest that = (UpdateConversationDetailsRequest) o;
      return Objects.equals(conversationId, that.conversationId) && Objects.equals(subject, that.subject);
   }

   @Override
   public int hashCode() {
      return Objects.hash(super.hashCode(), conversationId, subject);
   }

   @Override
   public void setAction(String domainUrl) {
      action = domainUrl + "UpdateConversationDetails";
   }

   @Nullable
   @Override public JSONObject toJson(boolean mask) {
      try {
         JSONObject oData = super.toJson(mask);
         // A null conversationId drops the key, because org.json removes names put with null.
         oData.put("ConversationId", conversationId);
         // The subject is written through the base putString together with mask.
         putString("Subject", subject, oData, mask);
         return oData;
      } catch (Exception e) {
         // Any exception is logged at debug level and null is returned.
         Logger.logDebug(TAG, LogSection.Message, e.toString());
         return null;
      }
   }

   public long getConversationId() {
      // Unboxes the Long, so this throws NullPointerException while conversationId is null.
      return conversationId;
   }

   /**
    * Accepts null, which equals and toJson tolerate but getConversationId does not.
    */
   public void setConversationId(Long conversationId) {
      this.conversationId = conversationId;
   }

   public void setSubject(String subject) {
      this.subject = subject;
   }
}
