/*
 * Builds the request that reports a device management action as completed. It writes the action's
 * enum name as "DeviceAction" after the base fields. Both constructors resolve the endpoint by
 * passing the stored domain name to DomainStore, and both default the action to Wipe. One
 * constructor reads the token and first member id from local stores. The other takes the token,
 * device id and member id from the caller.
 */
package app.chat.request;

import b.a.a.a.a.f.enums.ManagementAction;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.cache.store.DomainStore;
import app.cache.store.MemberStore;
import app.common.util.AppPreferences;
import app.contacts.model2.LogSection;
import app.log.Logger;

/**
 * <p><i>Request to complete a device action for device management.</i></p>
 *
 */
public class CompleteDeviceActionRequest extends BaseRequest {

	private static final String TAG = CompleteDeviceActionRequest.class.getSimpleName();


	/**
	 * Sent by name(), so renaming a ManagementAction constant changes the value the server
	 * receives.
	 */
	private ManagementAction deviceAction;


	public CompleteDeviceActionRequest(Context context) {
		String authToken = AppPreferences.getToken(context);
		String domainUrl = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
		// Uses the first member id that MemberStore holds.
		long memberId = MemberStore.getInstance().getFirstMemberId();

		this.setAuthenticationToken(authToken);
		// setAction appends "CompleteDeviceAction" to the resolved domain url.
		this.setAction(domainUrl);
		this.setMemberId(memberId);
		this.deviceAction = ManagementAction.Wipe;
	}

	public CompleteDeviceActionRequest(
			Context context, String authenticationToken, long currentDeviceId, long currentMemberId) {
		String domainUrl = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
		this.setAction(domainUrl);
		this.setAuthenticationToken(authenticationToken);
		// Replaces the device id that the base constructor read from preferences.
		this.setDeviceId(currentDeviceId);
		this.setMemberId(currentMemberId);
		this.deviceAction = ManagementAction.Wipe;
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || CompleteDeviceActionRequest.class != o.getClass()) return false;
		if (!super.equals(o)) return false;
		CompleteDeviceActionRequest that = (CompleteDeviceActionRequest) o;
		return deviceAction == that.deviceAction;
	}


	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), deviceAction);
	}


	/**
	 * <p>Sets the action for this request.</p>
	 *
	 * @param domainUrl the url the action name is appended to
	 */
	@Override
	public void setAction(String domainUrl) {
		super.action = domainUrl + "CompleteDeviceAction";
	}


	/**
	 * <p>Returns this object's fields as a JSONObject.</p>
	 *
	 * @return an object representation of this object
	 */
	@Override
	@Nullable
	public JSONObject toJson(boolean mask) {
		JSONObject jsonObject = super.toJson(mask);

		try {
			// A null from the base toJson fails inside this try, so the method returns null.
			jsonObject.put("DeviceAction", deviceAction.name());
		}
		catch (Exception e) {
			Logger.logDebug(TAG, LogSection.Network, e.toString());
			jsonObject = null;
		}

		return jsonObject;
	}



	/**
	 * <p>Returns the deviceAction.</p>
	 *
	 * @return the deviceAction
	 */
	public ManagementAction getDeviceAction() {
		return deviceAction;
	}


	public void setDeviceAction(ManagementAction device_action) {
		this.deviceAction = device_action;
	}
}
