package app.chat.request;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

/**
 * Body is the base fields plus "memberId".
 */
public class GetMemberDetailsRequest extends BaseRequest {

	private static final String TAG = GetMemberDetailsRequest.class.getSimpleName();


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
		super.action = domainUrl + "GetMemberDetails";
	}


	/**
	 * <p>Returns this object's fields as a JSONObject.</p>
	 *
	 * @return an object representation of this object
	 */
	@Override
	@Nullable
	public JSONObject toJson(boolean mask) {
		JSONObject jsonObject;

		try {
			jsonObject = super.toJson(mask);

			// Same value as the base "CurrentMemberId", sent again under the key this operation
			// reads.
			jsonObject.put("memberId", memberId);
		}
		catch (Exception e) {
			Logger.logError(TAG, LogSection.Network, e.toString());
			jsonObject = null;
		}

		return jsonObject;
	}
}
