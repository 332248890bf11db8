/*
 * Request that names its target member at construction, storing the id in the inherited memberId
 * field; its action appends "DeleteMemberDisclaimerText".
 */
package app.chat.request;

public class DeleteMemberDisclaimerTextRequest extends BaseRequest {

   private static final String TAG= DeleteMemberDisclaimerTextRequest.class.getSimpleName();

   public DeleteMemberDisclaimerTextRequest(long _nMemberId) {
      this.memberId = _nMemberId;
   }

   @Override
   public void setAction(String domainUrl) {
      action = domainUrl + "DeleteMemberDisclaimerText";
   }

}
