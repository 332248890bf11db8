/*
 * Describes one message receiver: names, two ids, a type, initiator, left and removed flags, an
 * avatar drawable, and created and last-update times. Each time is stored as received text plus a
 * Long parsed from it by CacheUtils.parseTimestampAuto. The text setters keep each pair in step,
 * while the Long setters change only the number. toJson writes the text times and the other scalar
 * fields, leaving out the parsed Longs and the avatar.
 */
package app.messages.response;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.contacts.model3.ContactInfo;
import app.log.Logger;
import app.member.model.JsonConvertible;
import com.dravenex.secureline.ui.view.dravenex.component.RoundedAvatarDrawable;

import java.text.ParseException;

import org.json.JSONObject;

public class ReceiverDetails implements JsonConvertible
{
    private Long createdTime;
    private String createdTimeText;
    private String displayName;
    private String firstName;
    /**
     * Stored separately from recipientId, and toJson writes the two under "Id" and "RecipientId".
     */
    private long id;
    private String lastName;
    private Long lastUpdate;
    private String lastUpdateText;
    private long recipientId;
    private int type;
    private boolean isInitiator;
    private boolean hasLeft;
    private boolean isRemoved;
    /**
     * Reached only through its accessors, and toJson does not serialize it.
     */
    private RoundedAvatarDrawable recipient;

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * Null or "" clears both fields. A value that fails to parse is kept as text while createdTime
     * becomes null, so getCreatedTimeText can return a string while getCreatedTime returns null.
     */
    public void setCreatedTimeText(@Nullable String t) {
        if (TextUtils.isEmpty(t)) {
            this.createdTimeText = null;
            this.createdTime = null;
        } else {
            this.createdTimeText = t;
            try {
                this.createdTime = CacheUtils.parseTimestampAuto(t);
            } catch (ParseException e) {
                Logger.errorWithException("ReceiverDetails", "Error setCreatedTimeString", e);
                this.createdTime = null;
            }
        }
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setHasLeft(boolean hasLeft) {
        this.hasLeft = hasLeft;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInitiator(boolean initiator) {
        isInitiator = initiator;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Leaves lastUpdateText as it was. Since toJson writes that text, a value set here alone does
     * not show in the JSON.
     */
    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Follows the same pairing rules as setCreatedTimeText, applied to the last-update time.
     */
    public void setLastUpdateText(@Nullable String lastUpdate) {
        if (TextUtils.isEmpty(lastUpdate)) {
            this.lastUpdateText = null;
            this.lastUpdate = null;
        } else {
            this.lastUpdateText = lastUpdate;
            try {
                this.lastUpdate = CacheUtils.parseTimestampAuto(lastUpdate);
            } catch (ParseException e) {
                Logger.errorWithException("ReceiverDetails", "Error setLastUpdateString", e);
                this.lastUpdate = null;
            }
        }
    }

    public void setRecipientId(long recipientId) {
        this.recipientId = recipientId;
    }

    public void setRemoved(boolean removed) {
        isRemoved = removed;
    }

    public void setType(int type) {
        this.type = type;
    }

    public RoundedAvatarDrawable getRecipient() {
        return recipient;
    }

    @Nullable
    public Long getCreatedTime() {
        return this.createdTime;
    }

    @Nullable
    public String getCreatedTimeText() {
        return this.createdTimeText;
    }

    public String getDisplayName() {
        return displayName;
    }
    /**
     * Built by ContactInfo.prependName from the current first and last names, so it follows any
     * later setter call. displayName plays no part.
     */
    public String getFullName() {
        return ContactInfo.prependName(getFirstName(), getLastName(), true);
    }

    public String getFirstName() {
        return this.firstName;
    }

    public long getId() {
        return this.id;
    }

    public String getLastName() {
        return this.lastName;
    }

    @Nullable
    public Long getLastUpdate() {
        return lastUpdate;
    }

    @Nullable
    public String getLastUpdateText() {
        return lastUpdateText;
    }

    public long getRecipientId() {
        return recipientId;
    }
    public int getType() {
        return type;
    }
    public boolean hasLeft() {
        return hasLeft;
    }
    public boolean isInitiator() {
        return isInitiator;
    }
    public boolean isRemoved() {
        return isRemoved;
    }

    public void setRecipient(RoundedAvatarDrawable recipient) {
        this.recipient = recipient;
    }

    @Override
    @Nullable
    public JSONObject toJson() {
        // Any exception while filling the object is logged, and null is returned in place of a
        // partial JSON.
        JSONObject json = new JSONObject();
        try {
            putValue("CreatedTime", this.createdTimeText, json);
            putString("DisplayName", this.displayName, json);
            putString("FirstName", this.firstName, json);
            putString("LastName", this.lastName, json);
            putValue("Type", this.type, json);
            putValue("RecipientId", this.recipientId, json);
            putValue("IsInitiator", this.isInitiator, json);
            putValue("HasLeft", this.hasLeft, json);
            putValue("IsRemoved", this.isRemoved, json);
            putValue("LastUpdate", this.lastUpdateText, json);
            putValue("Id", this.id, json);
        } catch (Exception ex) {
            logError(ex);
            json = null;
        }
        return json;
    }
}
