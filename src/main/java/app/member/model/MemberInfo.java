/*
 * Member record used for sorting and JSON output. It supplies the sort keys for the
 * SortableContact contract and defines equality purely by memberId. Names are set one at a time.
 * fullName is filled only by setFullName or computeFullName, and the last-name sort key depends on
 * it.
 */
package app.member.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model3.ContactInfo;
import app.contacts.model3.MbnInfo2;

import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils.SortableContact;

import java.util.ArrayList;

import org.json.JSONObject;

public class MemberInfo implements SortableContact, JsonConvertible {

    private long memberId;
    private String globalId;
    private String displayName;
    private String firstName;
    private String fullName;
    private String lastName;
    private String statusMessage;
    private String thumbnail;
    private int presenceStatus;
    private boolean active;
    private String lastSeen;
    private ArrayList<MbnInfo2> mbns;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setMbns(ArrayList<MbnInfo2> mbns) {
        this.mbns = mbns;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public void setPresenceStatus(int presenceStatus) {
        this.presenceStatus = presenceStatus;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @NonNull
    @Override
    public String getFirstNameSortKey() {
        // The first-name sort key is the display name, not firstName. A null display name becomes
        // an empty string, so sorting never sees null.
        return getDisplayName() == null ? "" : getDisplayName();
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        // Writes the ids, names, status, thumbnail, presence, last seen and MBN list, but not
        // fullName or active. Any exception is logged and yields null instead of a partly built
        // object.
        JSONObject obj = new JSONObject();
        try {
            putValue("MemberId", memberId, obj);
            putValue("GlobalId", globalId, obj);
            putString("FirstName", firstName, obj);
            putString("LastName", lastName, obj);
            putString("DisplayName", displayName, obj);
            putString("StatusMessage", statusMessage, obj);
            putString("Thumbnail", thumbnail, obj);
            putValue("PresenceStatus", presenceStatus, obj);
            putValue("LastSeen", lastSeen, obj);
            putSerializableList("Mbns", mbns, obj);
            return obj;
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // The exact class comparison means a subclass instance never equals a MemberInfo, even
        // with the same memberId.
        if (obj == null || MemberInfo.class != obj.getClass()) {
            return false;
        }

        MemberInfo other = (MemberInfo) obj;

        // Only memberId is compared, so two records with different names but the same id are
        // equal. hashCode follows the same rule, as HashMap and HashSet require.
        return this.memberId == other.memberId;
    }

    /**
     * Returns the raw first name, which may be null, unlike getFirstNameSortKey.
     */
    @Nullable
    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its two halves, the same as Long.hashCode.
        // For example, memberId (1L<<32)|3 gives 3 ^ 1 = 2.
        return (int) (this.memberId ^ (this.memberId >>> 32));
    }

    @Nullable
    @Override
    public String getLastName() {
        return lastName;
    }

    @NonNull
    @Override
    public String getLastNameSortKey() {
        // The last-name sort key is fullName, so it stays an empty string until computeFullName or
        // setFullName has run.
        return getFullName() == null ? "" : getFullName();
    }

    public void computeFullName() {
        // Derives fullName from firstName and lastName through ContactInfo.prependName. Call it
        // again after changing either name, because the name setters do not refresh it.
        fullName = ContactInfo.prependName(firstName, lastName, true);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getGlobalId() {
        return globalId;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public ArrayList<MbnInfo2> getMbns() {
        return mbns;
    }

    public long getMemberId() {
        return memberId;
    }

    public int getPresenceStatus() {
        return presenceStatus;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
