/*
 * Builds a paged list query for a service action ending in ListMbns. toJson nests optional
 * assignmentType and status, the page index and size, and a sort option under Filter, and puts
 * organisation and owner member ids under Owner when either is set; equals and hashCode cover all
 * eight request fields plus inherited state.
 */
package b.a.a.a.a.f.requests;

import androidx.annotation.Nullable;

import app.chat.request.BaseRequest;
import app.contacts.model3.MbnInfo2;
import app.log.Logger;
import app.contacts.model2.LogSection;

import java.util.Objects;

import org.json.JSONObject;

public class MbnListRequest extends BaseRequest
{
	public static final int DEFAULT_PAGE_SIZE = 25;
	private final String LOG_TAG = MbnListRequest.class.getSimpleName();
	private MbnInfo2.MbnScope assignmentType;
	private MbnInfo2.MbnState status;
	private SortOrder sortOrder;
	private SortColumn sortColumn;
	private Long organizationId;
	private Long ownerMemberId;
	/**
	 * Paging starts at index 1 with DEFAULT_PAGE_SIZE, 25, and the setters accept any int
	 * unchecked.
	 */
	private int pageIndex = 1;
	private int pageSize = DEFAULT_PAGE_SIZE;

	public MbnListRequest()
	{
		// The no-argument form passes -1 for memberId and organizationId; the boxed -1 is not
		// null, so Owner is still emitted.
		this(-1, -1);
	}

	public MbnListRequest(long memberId, long organizationId)
	{
		this(memberId, organizationId, null, null, null);
	}

	public MbnListRequest(long memberId, long organizationId,
		@Nullable Long memberIdFilter, @Nullable MbnInfo2.MbnScope assignmentType,
		@Nullable MbnInfo2.MbnState status)
	{
		sortOrder = SortOrder.Ascending;
		sortColumn = SortColumn.Id;
		this.memberId = memberId;
		this.organizationId = organizationId;
		this.ownerMemberId = memberIdFilter;
		this.assignmentType = assignmentType;
		this.status = status;
	}

	@Nullable
	public MbnInfo2.MbnScope getAssignmentType()
	{
		return assignmentType;
	}

	@Nullable
	public Long getOwnerMemberId()
	{
		return ownerMemberId;
	}

	@Nullable
	public Long getOrganizationId()
	{
		return organizationId;
	}

	public int getPageIndex()
	{
		return pageIndex;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	@Nullable
	public MbnInfo2.MbnState getStatus()
	{
		return status;
	}

	public void setAssignmentType(@Nullable MbnInfo2.MbnScope assignmentType)
	{
		this.assignmentType = assignmentType;
	}

	public void setOwnerMemberId(@Nullable Long memberIdFilter)
	{
		this.ownerMemberId = memberIdFilter;
	}

	public void setOrganizationId(@Nullable Long organizationId)
	{
		this.organizationId = organizationId;
	}

	public void setPageIndex(int pageIndex)
	{
		this.pageIndex = pageIndex;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public void setStatus(@Nullable MbnInfo2.MbnState status)
	{
		this.status = status;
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
			MbnListRequest that = (MbnListRequest)o;
			result = !(pageIndex != that.pageIndex ||
				pageSize != that.pageSize ||
				assignmentType != that.assignmentType ||
				status != that.status ||
				sortOrder != that.sortOrder ||
				sortColumn != that.sortColumn ||
				!Objects.equals(organizationId, that.organizationId) ||
				!Objects.equals(ownerMemberId, that.ownerMemberId));
		}

		return result;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(super.hashCode(), assignmentType, status, sortOrder,
			sortColumn, organizationId, ownerMemberId, pageIndex, pageSize);
	}

	@Override
	public void setAction(String serviceName)
	{
		action = serviceName + "ListMbns";
	}

	@Nullable
	@Override
	public JSONObject toJson(boolean encrypt)
	{
		JSONObject ret = null;

		try
		{
			// Trace for new MbnListRequest(): Filter holds PageIndex 1, PageSize 25 and SortOption
			// with OrderType Ascending and OderColumn Id; Owner holds OrganizationId -1; no
			// AssignmentType or Status keys.
			ret = super.toJson(encrypt);
			JSONObject filter = new JSONObject();
			if (assignmentType != null)
			{
				// assignmentType and status are sent as ordinal integers, so reordering MbnScope
				// or MbnState constants changes the values sent; the sort fields go by name.
				filter.put("AssignmentType", assignmentType.ordinal());
			}
			if (status != null)
			{
				filter.put("Status", status.ordinal());
			}
			filter.put("PageIndex", pageIndex);
			filter.put("PageSize", pageSize);

			// The constructor sets both sort fields and nothing else assigns them, so SortOption
			// is always written.
			if (sortOrder != null || sortColumn != null)
			{
				JSONObject sort = new JSONObject();
				if (sortOrder != null)
				{
					sort.put("OrderType", sortOrder.name());
				}
				if (sortColumn != null)
				{
					sort.put("OderColumn", sortColumn.name());
				}

				filter.put("SortOption", sort);
			}
			ret.put("Filter", filter);

			// Owner is omitted only when both ids are null; organizationId can only become null
			// through setOrganizationId(null).
			if (organizationId != null || ownerMemberId != null)
			{
				JSONObject owner = new JSONObject();
				if (organizationId != null)
				{
					owner.put("OrganizationId", organizationId);
				}
				if (ownerMemberId != null)
				{
					owner.put("MemberId", ownerMemberId);
				}
				ret.put("Owner", owner);
			}
		}
		catch (Exception e)
		{
			// Any exception, such as a null base object from super.toJson, is logged as an error
			// and null is returned.
			Logger.logError(LOG_TAG, LogSection.Network, e.toString());
			ret = null;
		}

		return ret;
	}

	private enum SortColumn
	{
		Id,
		CountryId,
		Mbn,
		Type,
		CreatedTime,
		IsPrimary,
		IsDisabled
	}

	private enum SortOrder
	{
		Ascending,
		Descending
	}
}
