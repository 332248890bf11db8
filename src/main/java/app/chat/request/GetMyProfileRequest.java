package app.chat.request;

/** <p><i>Request to get this member's profile.</i></p> */
public class GetMyProfileRequest extends BaseRequest {

	/**
	 * The body is only the base fields, since toJson is not overridden.
	 */
	private static final String TAG = GetMyProfileRequest.class.getSimpleName();


	/**
	 * <p>Returns the action for this request.</p>
	 *
	 * @return the request action
	 */
	@Override
	public String getAction() {
		return action;
	}


	/**
	 * <p>Sets the action for this request.</p>
	 *
	 * @param domainUrl the url the action name is appended to
	 */
	@Override
	public void setAction(String domainUrl) {
		// GetMyProfileAliasRequest inherits this, so both post to the same action.
		super.action = domainUrl + "GetMyProfile";
	}
}
