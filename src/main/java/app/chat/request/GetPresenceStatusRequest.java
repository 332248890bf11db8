package app.chat.request;

/** <p><i>Request to get the presence status.</i></p> */
public class GetPresenceStatusRequest extends BaseRequest {

	private static final String TAG = GetPresenceStatusRequest.class.getSimpleName();


	/**
	 * <p>Returns the auth token element of this request.</p>
	 *
	 * @return this request's auth token
	 */
	@Override
	public String getAuthenticationToken() {
		return authenticationToken;
	}


	/**
	 * <p>Sets the action for this request.</p>
	 *
	 * @param domainUrl the url the action name is appended to
	 */
	@Override
	public void setAction(String domainUrl) {
		super.action = domainUrl + "GetPresenceStatus";
	}


	/**
	 * <p>Returns a string representation of this object.</p>
	 *
	 * @return a string representation of this object
	 */
	@Override
	public String toString() {
		// Base has no toString of its own, so this is Object's class-name-and-hash form.
		return super.toString();
	}
}
