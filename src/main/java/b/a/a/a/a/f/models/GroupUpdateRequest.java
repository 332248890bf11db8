/*
 * Request carrying a Group, member assignments and a nullable assignedMbnId; setAction appends
 * UpdateGroupDetails to the service name. toJson adds these three parts to the JSON the base
 * request produces, and equals and hashCode join them with the inherited state.
 */
package b.a.a.a.a.f.models;

import androidx.annotation.Nullable;

import app.chat.request.BaseRequest;
import app.log.Logger;
import app.contacts.model2.LogSection;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupUpdateRequest extends BaseRequest
{
	private static final String LOG_TAG = GroupUpdateRequest.class.getSimpleName();
	private Long assignedMbnId;
	private ArrayList<MemberAssignment> memberAssignments;
	private Group group;

	@Nullable
	public Long getAssignedMbnId()
	{
		return assignedMbnId;
	}

	public Group getGroup()
	{
		return group;
	}

	public ArrayList<MemberAssignment> getMemberAssignments()
	{
		return memberAssignments;
	}

	public void setAssignedMbnId(@Nullable final Long assignedMbnId)
	{
		this.assignedMbnId = assignedMbnId;
	}

	public void setGroup(Group group)
	{
		this.group = group;
	}

	public void setMemberAssignments(ArrayList<MemberAssignment> memberAssignments)
	{
		this.memberAssignments = memberAssignments;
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
		else if (!super.equals(o))
		{
			result = false;
		}
		else
		{
			GroupUpdateRequest that = (GroupUpdateRequest)o;
			result = !(!Objects.equals(memberAssignments, that.memberAssignments) ||
				!Objects.equals(assignedMbnId, that.assignedMbnId) ||
				!Objects.equals(group, that.group));
		}

		return result;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(super.hashCode(), memberAssignments, assignedMbnId, group);
	}

	@Override
	public void setAction(String serviceName)
	{
		action = serviceName + "UpdateGroupDetails";
	}

	@Override
	@Nullable
	public JSONObject toJson(boolean encrypt)
	{
		JSONObject ret = null;

		try
		{
			ret = super.toJson(encrypt);
			// A null group or base object throws here and makes the whole result null; if
			// group.toJson returns null, org.json drops the Group key.
			ret.put("Group", group.toJson(encrypt));

			// A null list is replaced by an empty one in the field itself, so afterwards
			// getMemberAssignments and equals see that empty list.
			if (memberAssignments == null)
			{
				memberAssignments = new ArrayList<MemberAssignment>();
			}

			JSONArray assignments = new JSONArray();
			for (MemberAssignment assignment : memberAssignments)
			{
				// Each entry uses toJsonObject, not toJson, producing Id and Assigned keys.
				assignments.put(assignment.toJsonObject());
			}
			ret.put("MemberAssignmentList", assignments);
			// When assignedMbnId is null, org.json's put removes the key instead of writing a JSON
			// null.
			ret.put("AssignedMbnId", assignedMbnId);
		}
		catch (Exception e)
		{
			Logger.logDebug(LOG_TAG, LogSection.Network, e.toString());
			ret = null;
		}

		return ret;
	}
}
