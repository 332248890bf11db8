/*
 * Pairs a member id with an assigned flag, built through an inner builder that writes into its
 * enclosing instance and returns it from build only when both are set. Two serialisers emit the
 * same Id and Assigned keys: toJson through the JsonConvertible helpers, toJsonObject through
 * direct puts, which GroupUpdateRequest uses. Both return null on failure.
 */
package b.a.a.a.a.f.models;

import androidx.annotation.Nullable;

import app.member.model.JsonConvertible;
import app.log.Logger;
import app.contacts.model2.LogSection;

import java.util.Objects;

import org.json.JSONObject;

public class MemberAssignment implements JsonConvertible
{
	public static final String LOG_TAG = "c";
	private Boolean assigned;
	private Long memberId;

	public Boolean getAssigned()
	{
		return assigned;
	}

	public Long getMemberId()
	{
		return memberId;
	}

	public static MemberAssignmentBuilder newBuilder()
	{
		// The builder shares this instance, so a MemberAssignment returned by build changes if the
		// same builder's setters run again.
		return new MemberAssignment().new MemberAssignmentBuilder();
	}

	private MemberAssignment()
	{

	}

	@Nullable
	@Override
	public JSONObject toJson()
	{
		JSONObject ret = new JSONObject();

		try
		{
			putValue("Id", memberId, ret);
			putValue("Assigned", assigned, ret);
		}
		catch (Exception e)
		{
			logError(e);
			ret = null;
		}

		return ret;
	}

	@Override
	public boolean equals(final Object o)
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
		else
		{
			MemberAssignment that = (MemberAssignment)o;
			result = !(!Objects.equals(memberId, that.memberId) ||
				!Objects.equals(assigned, that.assigned));
		}

		return result;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(memberId, assigned);
	}

	public JSONObject toJsonObject()
	{
		JSONObject assignment = new JSONObject();
		try
		{
			assignment.put("Id", memberId);
			assignment.put("Assigned", assigned);

		}
		catch (Exception e)
		{
			// A failed put is logged at debug level and the method returns null instead of a
			// partial object.
			assignment = null;
			Logger.logDebug(LOG_TAG, LogSection.Network, e.toString());
		}

		return assignment;
	}

	public class  MemberAssignmentBuilder
	{
		private MemberAssignmentBuilder()
		{

		}

		public MemberAssignmentBuilder setAssigned(boolean assigned)
		{
			MemberAssignment.this.assigned = assigned;
			return this;
		}

		public MemberAssignment build()
		{
			MemberAssignment memberAssignment;

			try
			{
				// Both fields start null and the setters take primitives, so each check fails only
				// when its setter was never called.
				if (memberId == null)
				{
					throw new Exception("Id required");
				}
				if (assigned == null)
				{
					throw new Exception("Assigned required");
				}
				memberAssignment = MemberAssignment.this;
			}
			catch (Exception e)
			{
				memberAssignment = null;
				Logger.logErrorWithException(LOG_TAG, LogSection.Network, "Fields required", e);
			}

			return memberAssignment;
		}

		public MemberAssignmentBuilder setMemberId(long memberId)
		{
			MemberAssignment.this.memberId = memberId;
			return this;
		}
	}
}
