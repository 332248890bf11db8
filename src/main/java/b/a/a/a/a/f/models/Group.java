/*
 * Holds a group's id, title, description, status, type and organisation id, filled only through an
 * inner builder that writes into its enclosing instance: newBuilder creates an empty Group and its
 * GroupBuilder, setters fill fields, and build returns that same Group, or null without id and
 * title. toJson serialises the fields; equals and hashCode cover all six.
 */
package b.a.a.a.a.f.models;

import app.groups.api.GroupEvents.GroupStatus;
import app.groups.api.GroupEvents.GroupType;
import app.json.helpers.JsonWriter;
import app.log.Logger;
import app.contacts.model2.LogSection;

import java.util.Objects;

import org.json.JSONObject;

public class Group implements JsonWriter
{
	public static final String LOG_TAG = "a";
	private String description;
	private Long groupId;
	private GroupStatus status;
	private GroupType groupType;
	private Long organizationId;
	private String title;

	public String getDescription()
	{
		return description;
	}

	public Long getGroupId()
	{
		return groupId;
	}

	public GroupStatus getStatus()
	{
		return status;
	}

	public GroupType getGroupType()
	{
		return groupType;
	}

	public Long getOrganizationId()
	{
		return organizationId;
	}

	public String getTitle()
	{
		return title;
	}

	public static GroupBuilder newBuilder()
	{
		// The builder is bound to this new Group, so its setters mutate it directly and build
		// returns it uncopied; setters called after build still change the built object.
		return new Group().new GroupBuilder();
	}

	private Group()
	{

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
		else
		{
			Group group = (Group)o;
			result = !(!Objects.equals(groupId, group.groupId) ||
				!Objects.equals(title, group.title) ||
				!Objects.equals(description, group.description) ||
				status != group.status ||
				groupType != group.groupType ||
				!Objects.equals(organizationId, group.organizationId));
		}

		return result;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(groupId, title, description, status, groupType, organizationId);
	}

	public JSONObject toJson(boolean encrypt)
	{
		JSONObject ret = new JSONObject();

		try
		{
			// Id and Title are always written, Title through JsonWriter's putString with the
			// encrypt flag; the other fields appear only when non-null, enums by constant name.
			ret.put("Id", groupId);
			putString("Title", title, ret, encrypt);
			if (description != null)
			{
				putString("Description", description, ret, encrypt);
			}
			if (status != null)
			{
				ret.put("Status", status.name());
			}
			if (groupType != null)
			{
				ret.put("GroupType", groupType.name());
			}
			if (organizationId != null)
			{
				ret.put("OrganizationId", organizationId);
			}
		}
		catch (Exception e)
		{
			// Any failure is logged at debug level and the caller gets null, not a partial object.
			Logger.logDebug(LOG_TAG, LogSection.Network, e.toString());
			ret = null;
		}

		return ret;
	}

	public class  GroupBuilder
	{
		private GroupBuilder()
		{

		}

		public Group build()
		{
			Group group;

			try
			{
				// Only id and title are checked; a missing one throws, is caught below, logged,
				// and yields null.
				if (groupId == null)
				{
					throw new Exception("Group ID required");
				}
				if (title == null)
				{
					throw new Exception("Title is required");
				}
				group = Group.this;
			}
			catch (Exception e)
			{
				group = null;
				Logger.logErrorWithException(LOG_TAG, LogSection.Network, "Fields required", e);
			}

			return group;
		}

		public GroupBuilder setDescription(String description)
		{
			Group.this.description = description;
			return this;
		}

		public GroupBuilder setGroupId(long groupId)
		{
			Group.this.groupId = groupId;
			return this;
		}

		public GroupBuilder setStatusByOrdinal(int status)
		{
			// The ordinal indexes GroupStatus.values(), so 0 picks the first declared constant and
			// a number outside the constant count throws ArrayIndexOutOfBoundsException.
			Group.this.status = GroupStatus.values()[status];
			return this;
		}

		public GroupBuilder setStatus(GroupStatus status)
		{
			Group.this.status = status;
			return this;
		}

		public GroupBuilder setGroupTypeByOrdinal(int groupType)
		{
			Group.this.groupType = GroupType.values()[groupType];
			return this;
		}

		public GroupBuilder setGroupType(GroupType groupType)
		{
			Group.this.groupType = groupType;
			return this;
		}

		public GroupBuilder setOrganizationId(long organizationId)
		{
			Group.this.organizationId = organizationId;
			return this;
		}

		public GroupBuilder setTitle(String title)
		{
			Group.this.title = title;
			return this;
		}
	}
}
