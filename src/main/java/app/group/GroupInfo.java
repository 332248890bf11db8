/*
 * Holds one group's record. Its times are kept only as raw strings, and getters parse them on
 * demand through CacheUtils. Equality and hashing use the id alone, so two objects with the same
 * id are interchangeable in sets and maps even if their other fields differ. toJson writes all
 * twelve fields. Title and Description go through putString; the rest go through putValue.
 */
package app.group;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.log.Logger;
import app.member.model.JsonConvertible;

import java.text.ParseException;

import org.json.JSONObject;

public class GroupInfo implements JsonConvertible {

    private long id;
    private String createdTimeString;
    private String title;
    private String description;
    private boolean deleted;
    @Nullable
    private String deletedTimeString;
    private int status;
    private int groupType;
    private long createdByMemberId;
    /**
     * Starts at -1 rather than 0 and keeps that value in the JSON until setAssignedMbnId is
     * called.
     */
    private long assignedMbnId = -1;
    private String lastUpdateString;
    private long organizationId;

    public void setCreatedByMemberId(long createdByMemberId) {
        this.createdByMemberId = createdByMemberId;
    }

    public void setCreatedTimeString(String createdTimeString) {
        this.createdTimeString = createdTimeString;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDeletedTimeString(@Nullable String deletedTimeString) {
        this.deletedTimeString = deletedTimeString;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGroupType(int value) {
        this.groupType = value;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastUpdateString(String lastUpdateString) {
        this.lastUpdateString = lastUpdateString;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getAssignedMbnId() {
        return assignedMbnId;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        JSONObject output = new JSONObject();
        try {
            putValue("Id", id, output);
            putValue("CreatedTime", createdTimeString, output);
            putString("Title", title, output);
            putString("Description", description, output);
            putValue("IsDeleted", deleted, output);
            putValue("DeletedTime", deletedTimeString, output);
            putValue("Status", status, output);
            putValue("GroupType", groupType, output);
            putValue("CreatedByMemberId", createdByMemberId, output);
            putValue("AssignedMbnId", assignedMbnId, output);
            putValue("LastUpdate", lastUpdateString, output);
            putValue("OrganizationId", organizationId, output);
        } catch (Exception e) {
            logError(e);
            return null;
        }
        return output;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only ids. A null or non-GroupInfo argument fails the instanceof test and gives
        // false.
        return obj instanceof GroupInfo && getId() == ((GroupInfo)obj).getId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves. For example, id
        // 0x100000005: the shift gives 1, the XOR gives 0x100000004, and the int cast keeps 4. It
        // matches equals because both read only id.
        return (int) (id ^ (id >>> 32));
    }

    public long getCreatedByMemberId() {
        return createdByMemberId;
    }

    public String getCreatedTimeString() {
        return createdTimeString;
    }

    /**
     * Unlike getLastUpdateTimeMillis, there is no empty check before parsing. A ParseException is
     * logged and turned into 0, so 0 means either "unparseable" or a real zero time.
     */
    public long getCreatedTimeMillis() {
        try {
            return CacheUtils.parseTimestampPadded(createdTimeString);
        } catch (ParseException e) {
            Logger.errorWithException("GroupInfo", "Error getCreatedTimestamp", e);
            return 0;
        }
    }

    @Nullable
    public String getDeletedTimeString() {
        return deletedTimeString;
    }

    // Parses the deleted time string; null when it is absent or unparseable.
    public Long getLastUpdateTimestamp() {
        if (deletedTimeString == null || deletedTimeString.isEmpty()) {
            return null;
        }
        try {
            return CacheUtils.parseTimestampPadded(deletedTimeString);
        } catch (ParseException e) {
            Logger.errorWithException("GroupInfo", "Error getLastUpdateTimestamp", e);
            return null;
        }
    }

    public String getDescription() {
        return description;
    }

    public int getGroupType() {
        return groupType;
    }
    public long getId() {
        return id;
    }

    public String getLastUpdateString() {
        return lastUpdateString;
    }

    /**
     * Returns 0 both for a null or empty string and for an unparseable one, so callers cannot tell
     * "no update time" from a failed parse.
     */
    public long getLastUpdateTimeMillis() {
        if (lastUpdateString == null || lastUpdateString.isEmpty()) {
            return 0;
        }
        try {
            return CacheUtils.parseTimestampPadded(lastUpdateString);
        } catch (ParseException e) {
            Logger.errorWithException("GroupInfo", "Error getLastUpdateTimestamp", e);
            return 0;
        }
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setAssignedMbnId(long value) {
        this.assignedMbnId = value;
    }
}
