/*
 * Builds the logout call. The action is the prefix plus Logout, and the body is the base body with
 * the inherited device id added as DeviceId.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class LogoutRequest extends BaseRequest {
	private final String tag = LogoutRequest.class.getSimpleName();

	@Override
	public void setAction(String urlPrefix) {
		action = urlPrefix + "Logout";
	}


	@Nullable
	@Override
	public JSONObject toJson(boolean mask) {
		try {
			JSONObject result = super.toJson(mask);
			result.put("DeviceId", deviceId);

			return result;
		} catch (JSONException e) {
			Logger.logErrorWithException(tag, LogSection.Network, "Exception in toJson", e);
		}

		return null;
	}
}
