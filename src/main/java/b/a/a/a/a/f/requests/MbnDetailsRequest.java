/*
 * Request carrying a member id, an mbnId and a parentId, each -1 unless given to the chained
 * constructors; setAction appends GetMbnDetails to the service name and toJson adds MbnId to the
 * base JSON.
 */
package b.a.a.a.a.f.requests;

import androidx.annotation.Nullable;

import app.chat.request.BaseRequest;
import app.log.Logger;
import app.contacts.model2.LogSection;

import java.util.Objects;

import org.json.JSONObject;

public class MbnDetailsRequest extends BaseRequest
{
	private static final String LOG_TAG = MbnDetailsRequest.class.getSimpleName();
	private long mbnId;
	private long parentId;

	public MbnDetailsRequest()
	{
		this(-1L, -1L, -1L);
	}

	public MbnDetailsRequest(long memberId)
	{
		// For example, new MbnDetailsRequest(7) sets memberId 7 and leaves mbnId and parentId at
		// -1.
		this(memberId, -1, -1);
	}

	public MbnDetailsRequest(long memberId, long mbnId)
	{
		this(memberId, mbnId, -1);
	}

	public MbnDetailsRequest(long memberId, long mbnId, long parentId)
	{
		this.memberId = memberId;
		this.mbnId = mbnId;
		this.parentId = parentId;
	}

	public long getParentId()
	{
		return parentId;
	}

	public long getMbnId()
	{
		return mbnId;
	}

	public void setParentId(long parentId)
	{
		this.parentId = parentId;
	}

	public void setMbnId(long mbnId)
	{
		this.mbnId = mbnId;
	}

	@Override
	public boolean equals(Object o)
	{
		boolean result;

		if (this == o)
		{
			result = true;
		}
		else if (o == null || getClass() != o.getClass())
		{
			result = false;
		}
		else if (!super.equals(o))
		{
			result = false;
		}
		else
		{
			MbnDetailsRequest that = (MbnDetailsRequest)o;
			// Beyond the inherited state, only mbnId is compared, so requests differing only in
			// parentId are equal and hash alike.
			result = Objects.equals(mbnId, that.mbnId);
		}

		return result;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(super.hashCode(), mbnId);
	}

	@Override
	public void setAction(String serviceName)
	{
		action = serviceName + "GetMbnDetails";
	}

	@Nullable
	@Override
	public JSONObject toJson(boolean encrypt)
	{
		JSONObject ret = null;

		try
		{
			ret = super.toJson(encrypt);
			// parentId is not written; the inherited putValue adds mbnId, and any failure,
			// including a null base object, yields null.
			putValue("MbnId", mbnId, ret);
		}
		catch (Exception e)
		{
			Logger.logError(LOG_TAG, LogSection.Network, e.toString());
			ret = null;
		}
		return ret;
	}
}
