/*
 * Request carrying a conversation id, a last message id and a mark-as-open flag; its setters
 * return this so calls chain, a copy constructor duplicates one, and toJson adds the fields to the
 * base JSON.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class UpdateIpMessageStatusRequest extends BaseRequest {

   private static final String TAG= UpdateIpMessageStatusRequest.class.getSimpleName();

   private long conversationId;
   private long lastMessageId;
   /**
    * Defaults to false and, like both ids, takes part in equality and hashing.
    */
   private boolean markAsOpen  = false;

   @Override public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || UpdateIpMessageStatusRequest.class != o.getClass()) return false;
      if (!super.equals(o)) return false;
      UpdateIpMessageStatusRequest that = (UpdateIpMessageStatusRequest) o;
      return conversationId == that.conversationId && lastMessageId == that.lastMessageId && markAsOpen == that.markAsOpen;
   }

   @Override public int hashCode() {
      return Objects.hash(super.hashCode(), conversationId, lastMessageId, markAsOpen);
   }

   @Override
   public void setAction(String domainUrl) {
      action = domainUrl + "UpdateIpMessageStatus";
   }

   /**
    * LastMessageId and MarkAsOpen are always written, even at their defaults, whatever
    * mask says.
    */
   @Nullable @Override public JSONObject toJson(boolean mask) {
      try {
         JSONObject oData = super.toJson(mask);
         // ConversationId is sent only when positive: 42 is written, while 0 (the default) or -1
         // leaves the key out.
         if (conversationId > 0) {
            oData.put("ConversationId", conversationId);
         }
         oData.put("LastMessageId", lastMessageId);
         oData.put("MarkAsOpen", markAsOpen);
         return oData;
      } catch (Exception e) {
         // Errors are logged at debug level under Message and null is returned.
         Logger.logDebug(TAG, LogSection.Message, e.toString());
         return null;
      }
   }

   public long getConversationId() {
      return conversationId;
   }

   public long getLastMessageId() {
      return lastMessageId;
   }

   public boolean isMarkAsOpen() {
      return markAsOpen;
   }

   /**
    * Returns this, so new UpdateIpMessageStatusRequest().setConversationId(5).setLastMessageId(9)
    * builds a request in one expression.
    */
   public UpdateIpMessageStatusRequest setConversationId(long conversationId) {
      this.conversationId = conversationId;
      return this;
   }

   public UpdateIpMessageStatusRequest setLastMessageId(long lastMessageId) {
      this.lastMessageId = lastMessageId;
      return this;
   }

   public UpdateIpMessageStatusRequest setMarkAsOpen(boolean markAsOpen) {
      this.markAsOpen = markAsOpen;
      return this;
   }

   public UpdateIpMessageStatusRequest(){
   }

   /**
    * Copies the three own fields plus the inherited memberId through the setters; other base
    * state, such as action, is not copied here and has to be set on the copy separately.
    */
   public UpdateIpMessageStatusRequest (UpdateIpMessageStatusRequest source) {
      setConversationId(source.getConversationId());
      setLastMessageId(source.getLastMessageId());
      setMarkAsOpen(source.isMarkAsOpen());
      setMemberId(source.getMemberId());
   }
}
