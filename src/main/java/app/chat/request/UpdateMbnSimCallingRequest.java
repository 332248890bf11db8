package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.contacts.model3.RoutingMode;
import app.log.Logger;

/**
 * Switches one MBN between normal and SIM-calling routing.
 */
public class UpdateMbnSimCallingRequest extends BaseRequest {

	private static final String TAG = UpdateMbnSimCallingRequest.class.getSimpleName();


	private long mbnId;

	/**
	 * Starts as NORMAL, so an untouched request sends false.
	 */
	private RoutingMode routeType = RoutingMode.NORMAL;

	/**
	 * Never serialized, but it is compared in equals and hashCode.
	 */
	private Object payload;


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || UpdateMbnSimCallingRequest.class != o.getClass()) return false;
		if (!super.equals(o)) return false;
		UpdateMbnSimCallingRequest that = (UpdateMbnSimCallingRequest) o;
		return mbnId == that.mbnId &&
				routeType == that.routeType &&
				Objects.equals(payload, that.payload);
	}


	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), mbnId, routeType, payload);
	}


	/**
	 * <p>Sets the action for this request.</p>
	 *
	 * @param domainUrl the url the action name is appended to
	 */
	@Override
	public void setAction(String domainUrl) {
		super.action = domainUrl + "UpdateMbnSimCalling";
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
			// The server gets a boolean: true only for SIM_CALLING, false for any other
			// RoutingMode.
			boolean simCalling = routeType.equals(RoutingMode.SIM_CALLING);

			jsonObject = super.toJson(mask);

			jsonObject.put("MbnId", mbnId);
			jsonObject.put("MbnRouteType", simCalling);
		}

		catch (Exception e) {
			Logger.logError(TAG, LogSection.Network, e.toString());
			jsonObject = null;
		}

		return jsonObject;
	}


	public long getMbnId() {
		return mbnId;
	}

	public boolean isSimCalling() {
		return routeType.equals(RoutingMode.SIM_CALLING);
	}

	/**
	 * <p>Returns field payload: Payload.</p>
	 *
	 * @return Payload
	 */
	public Object getPayload() {
		return payload;
	}

	public void setMbnId(long mbnId) {
		this.mbnId = mbnId;
	}

	/**
	 * Only two values can be set here. false always means NORMAL.
	 */
	public void setSimCalling(boolean simCalling) {
		if (simCalling) {
			this.routeType = RoutingMode.SIM_CALLING;
		} else {
			this.routeType = RoutingMode.NORMAL;
		}
	}

	/**
	 * <p>Sets the new value of field payload: Payload.</p>
	 *
	 * @param payload New value of field payload: Payload
	 */
	public void setPayload(Object payload) {
		this.payload = payload;
	}


}
