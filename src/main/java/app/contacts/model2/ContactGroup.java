/*
 * Models one contact group: its stored row, an optional mobile number and an in-memory list of
 * member contacts. Instances come from a full database row through the ContentValues constructor,
 * from a four-column row through fromContentValues, or from the no-argument constructor followed
 * by setters. The add methods all write to the list that the two row-based paths create; the
 * no-argument constructor leaves it null until setMembers is called. equals and hashCode use only
 * the database id, isSameGroupAs compares content, and toJson writes the group fields as a JSON
 * object.
 */
package app.contacts.model2;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.data.schema.DatabaseSchema;
import app.member.model.JsonConvertible;

import com.dravenex.enums.ContactsNameFormat;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implementation of a Group Record.
 */
public class ContactGroup implements JsonConvertible {

    @SuppressWarnings("WeakerAccess")
    @Nullable
    private Integer membersCount;

    private String name;
    private String organization;
    private long organizationId;
    private long id;
    private long createdTime;
    private Long createdByMemberId;
    private long lastUpdate;
    @Nullable
    private MobileNumber mbn;

    private long assignedMbnId;

    // Group
    private long groupId;
    private String description;
    private int groupType;
    private boolean deleted;
    private boolean pinned;
    private String deletedTime;
    private long status;

    private ArrayList<ContactBean> members;
    private boolean enabled = true;
    private String cachedDisplayName = null;
    private boolean loaded = false;

    /**
     * Starts assignedMbnId at -1, the same value the row constructor uses when the row has no
     * mobile number id; members stays null here.
     */
    public ContactGroup() {
        assignedMbnId = -1;
    }

    /**
     * Reads only the row id, group id, name and last update, and other fields keep their defaults.
     * Each of the three numeric columns is unboxed, so a missing or null value throws
     * NullPointerException. enabled ends false, unlike the true default of a group made with new
     * ContactGroup().
     */
    public static ContactGroup fromContentValues(ContentValues row) {

        ContactGroup record = new ContactGroup();

        record.id = row.getAsLong(DatabaseSchema.Groups._id.name());
        record.groupId = row.getAsLong(DatabaseSchema.Groups.GROUP_ID.name());
        record.name = row.getAsString(DatabaseSchema.Groups.NAME.name());
        record.lastUpdate = row.getAsLong(DatabaseSchema.Groups.LAST_UPDATE.name());
        record.members = new ArrayList<>();

        record.enabled = false;
        record.cachedDisplayName = null;
        record.loaded = false;
        return record;
    }

    @Nullable
    public Integer getMembersCount() {
        return membersCount;
    }

    public String getName() {
        return name;
    }

    public String getOrganization() {
        return organization;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public long getStatus() {
        return status;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Applies each of three checks only when both groups have the value: last update when neither
     * is -1, name when neither is empty, member count when both lists exist. Example: lastUpdate 7
     * against -1, both named "Team", both lists of size 3 gives true; renaming one to "Staff"
     * gives false. Two groups with nothing comparable count as the same.
     */
    public boolean isSameGroupAs(ContactGroup g) {

        boolean result = true;

        if (((this.getLastUpdate() != -1) && (g.getLastUpdate() != -1))) {
            result &= (this.getLastUpdate() == g.getLastUpdate());
        }
        if (!TextUtils.isEmpty(this.getName()) &&
                !TextUtils.isEmpty(g.getName())) {
            result &= this.getName().equals(g.getName());
        }
        if (this.members != null && g.getMembers() != null) {
            result &= this.members.size() == g.getMembers().size();
        }

        return result;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAssignedMbnId(long assignedMbnId) {
        this.assignedMbnId = assignedMbnId;
    }

    public void setMembers(ArrayList<ContactBean> members) {
        this.members = members;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setCreatedByMemberId(Long createdByMemberId) {
        this.createdByMemberId = createdByMemberId;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDeletedTime(String deletedTime) {
        this.deletedTime = deletedTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setMbn(@Nullable MobileNumber mbn) {
        this.mbn = mbn;
    }

    public void setMembersCount(int membersCount) {
        this.membersCount = membersCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    /**
     * Throws NullPointerException if members was never set, as after the no-argument constructor.
     */
    public void addMember(ContactBean groupMember){
        members.add(groupMember);
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    /**
     * Returns null if any put throws, after passing the exception to logError. Members, pinned
     * state, organization name and the mobile number are not written.
     */
    @Override
    @Nullable
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();

            // Group

            putValue("Id", groupId, json);
            putValue("CreatedTime", createdTime, json);
            putString("Title", name, json);
            putString("Description", description, json);
            putValue("IsDeleted", deleted, json);
            putValue("DeletedTime", deletedTime, json);
            putValue("Status", status, json);
            putValue("GroupType", groupType, json);
            putValue("CreatedByMemberId", createdByMemberId, json);
            putValue("AssignedMbnId", assignedMbnId, json);
            putValue("LastUpdate", lastUpdate, json);
            putValue("OrganizationId", organizationId, json);

            return json;
        } catch (Exception ex) {
            logError(ex);
            return null;
        }
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof ContactGroup) {
            result = this.getId() == ((ContactGroup) obj).getId();
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, so groups equal by id
        // hash alike.
        return (int) (id ^ (id >>> 32));
    }

    public void addMemberIfNotNull(@Nullable ContactBean gm) {
        if (gm != null) {
            members.add(gm);
        }
    }

    public void addAllMembers(ArrayList<ContactBean> m) {
        members.addAll(m);
    }

    public long getAssignedMbnId() {
        return assignedMbnId;
    }

    public ArrayList<ContactBean> getMembers() {
        return members;
    }

    /**
     * Builds the name once and caches it: later calls return the cached text even with another
     * format or after members change, since no method resets cachedDisplayName. Example: members
     * Ann Lee and Bob Ray give "Ann, Bob" for FIRST_LAST and "Lee, Ray" for any other format; an
     * empty list gives "". A null members list or null format throws.
     */
    public String getDisplayName(ContactsNameFormat nameFormat) {
        if (cachedDisplayName == null) {
            boolean byFirstAndLast = nameFormat.equals(ContactsNameFormat.FIRST_LAST);
            cachedDisplayName = "";
            for (int i = 0; i < members.size(); i++) {
                ContactBean gm = members.get(i);
                String name = byFirstAndLast ? gm.getFirstName() : gm.getLastName();
                cachedDisplayName += name;
                String literal = i < members.size() - 1 ? ", " : "";
                cachedDisplayName += literal;
            }
        }
        return cachedDisplayName;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public Long getCreatedByMemberId() {
        return createdByMemberId;
    }

    public String getDeletedTime() {
        return deletedTime;
    }

    public String getDescription() {
        return description;
    }

    public long getGroupId() {
        return groupId;
    }

    public int getGroupType() {
        return groupType;
    }

    public long getId() {
        return id;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    @Nullable
    public MobileNumber getMbn() {
        return mbn;
    }

    /**
     * Reads a full Groups row. id, groupId, createdTime, deleted and lastUpdate are unboxed, so
     * those keys must be present and non-null; createdByMemberId and membersCount may stay null.
     */
    public ContactGroup(ContentValues row) {
        id = row.getAsLong(DatabaseSchema.Groups._id.name());
        groupId = row.getAsLong(DatabaseSchema.Groups.GROUP_ID.name());
        createdTime = row.getAsLong(DatabaseSchema.Groups.CREATE_TIME.name());
        name = row.getAsString(DatabaseSchema.Groups.NAME.name());
        description = row.getAsString(DatabaseSchema.Groups.DESCRIPTION.name());
        deleted = row.getAsBoolean(DatabaseSchema.Groups.IS_DELETED.name());
        deletedTime = row.getAsString(DatabaseSchema.Groups.DELETED_TIME.name());
        createdByMemberId = row.getAsLong(DatabaseSchema.Groups.CREATED_BY_MEMBER_ID.name());
        Long mbnId;
        // A null MBN_ID becomes -1, the value that marks no assigned number.
        assignedMbnId = ((mbnId = row.getAsLong(DatabaseSchema.Groups.MBN_ID.name())) != null ? mbnId : -1);
        // Builds the MobileNumber only when an id was found and the row also carries the
        // MbnMetadata MBN column; otherwise mbn stays null.
        if (this.assignedMbnId != -1 && row.containsKey(DatabaseSchema.MbnMetadata.MBN.name())) {
            mbn = MobileNumber.create(mbnId, row);
        }
        lastUpdate = row.getAsLong(DatabaseSchema.Groups.LAST_UPDATE.name());
        organization = row.getAsString(DatabaseSchema.Groups.ORGANIZATION.name());
        // Uses a literal key rather than a schema name; membersCount is null when the row lacks
        // it.
        membersCount = row.getAsInteger("MEMBERS_COUNT");
        members = new ArrayList<>();

        // Loaded rows start disabled and not loaded, with no cached display name, so the first
        // getDisplayName call builds it from members.
        enabled = false;
        cachedDisplayName = null;
        loaded = false;
    }

}
