/*
 * Request with no fields of its own; its action is domainUrl followed by "DeleteMemberAvatar".
 */
package app.chat.request;

public class DeleteMemberAvatarRequest extends BaseRequest {

   private static final String TAG= DeleteMemberAvatarRequest.class.getSimpleName();

   @Override
   public void setAction(String domainUrl) {
      action = domainUrl + "DeleteMemberAvatar";
   }
}
