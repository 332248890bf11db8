package app.chat.request;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.CTAppExtension;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

import app.common.util.AppPreferences;
import app.contacts.model2.LogSection;
import app.log.Logger;

/**
 * <p>Base class for all the Request POJOs.</p>
 *
 */
public abstract class BaseRequest implements Serializable, ApiRequest {

	private static final String TAG = BaseRequest.class.getSimpleName();


	//========================================================================

	protected long memberId;


	protected int mobileAppState;


	protected long deviceId;


	protected String authenticationToken;


	protected String action;
	//========================================================================



	protected BaseRequest() {
		// Both values are captured when the object is built. A request kept around still carries
		// the app state and device id from that moment.
		mobileAppState = CommonUtils.getForegroundState();
		deviceId = AppPreferences.getDeviceId(CTAppExtension.getAppContext());
	}



	/**
	 * <p>Returns the auth token element of this request.</p>
	 *
	 * @return this request's auth token
	 */
	public String getAuthenticationToken() {
		return authenticationToken;
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// getClass, not instanceof, so requests of different subclasses never equal each other
		// even with the same base fields.
		if (o == null || getClass() != o.getClass()) return false;
		BaseRequest that = (BaseRequest) o;
		return memberId == that.memberId &&
				mobileAppState == that.mobileAppState &&
				deviceId == that.deviceId &&
				Objects.equals(authenticationToken, that.authenticationToken) &&
				Objects.equals(action, that.action);
	}

	public long getDeviceId() {
		return deviceId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(authenticationToken, action, memberId, mobileAppState, deviceId);
	}

	public long getMemberId() {
		return this.memberId;
	}

	public String getAction() {
		return action;
	}

	public void setAuthenticationToken(String authToken) {
		this.authenticationToken = authToken;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public void setMemberId(long currentMemberId) {
		this.memberId = currentMemberId;
	}


	/**
	 * <p>Sets the action for this request.</p>
	 *
	 * @param domainUrl the url the action name is appended to
	 */
	public abstract void setAction(String domainUrl);


	/**
	 * <p>Returns this object's fields as a JSONObject.</p>
	 *
	 * @return an object representation of this object
	 */
	@Nullable
	public JSONObject toJsonDefault() {
		// Always passes mask = false.
		return this.toJson(false);
	}


	/**
	 * <p>Returns this object's fields as a JSONObject.</p>
	 *
	 * @return an object representation of this object
	 */
	@CallSuper
	@Nullable
	public JSONObject toJson(boolean mask) {
		JSONObject jsonObject = new JSONObject();

		try {
			putString("AuthenticationToken", authenticationToken, jsonObject, mask);

			jsonObject.put("CurrentMobileAppState", mobileAppState);

			// The device id cached at construction, unless setDeviceId replaced it.
			jsonObject.put("CurrentDeviceId", deviceId);

			jsonObject.put("CurrentMemberId", memberId);

		}
		catch (Exception e) {
			Logger.logDebug(TAG, LogSection.Network, e.toString());
			jsonObject = null;
		}

		return jsonObject;
	}



}
