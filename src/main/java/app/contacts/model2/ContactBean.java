/*
 * Holds one contact, built from a database ContentValues row, a profile or member record, or a
 * bare name, with name parts, contact details, presence, avatar bytes and lists of attached
 * records. Constructors and factories fill the fields and then usually call updateSections and
 * updateHighlights. These derive the list-section letters and the character ranges of the last
 * name inside both display names. Setters never recompute them, so callers that change names must
 * call both again. equals and hashCode compare only identity fields, while isSameContact compares
 * most displayed fields to detect content changes.
 */
package app.contacts.model2;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.calllog.data.BaseDao;
import app.log.Logger;
import app.data.schema.DatabaseSchema.Contacts;
import app.data.schema.DatabaseSchema.ConversationParticipants;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.MbnInfo3;
import app.contacts.model3.ContactRecord;
import app.contacts.model3.InternetInfo;
import app.contacts.model3.MbnInfo2;
import app.contacts.model3.MbnInfo;
import app.contacts.model3.MemberInfo;
import app.contacts.model3.PhoneInfo;
import app.contacts.model3.PresenceStatus;
import app.cache.util.CacheUtils;

import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.DateTimeUtils;
import com.dravenex.sl2_bb.R;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.regex.Pattern;

public class ContactBean implements CommonUtils.SortableContact, Serializable {
    /**
     * Inside the brackets the second caret is a literal, so a character passes only if it is a
     * word character that is not a digit, '^' or '_'. Without the UNICODE_CHARACTER_CLASS flag, \w
     * covers only ASCII, so 'a' passes while '3' and 'é' both fail.
     */
    private static String LETTER_REGEX = "[^\\d^_\\W]+";
    /**
     * Compiled lazily on first use by isLetterChar and shared by every instance. Two threads
     * racing here can at worst compile the same pattern twice.
     */
    private static Pattern letterPattern;
    /**
     * Only the MbnInfo3 and MemberInfo constructors set this to true. The copy constructor carries
     * it over, and setLocal changes it.
     */
    private boolean isLocal = false;
    private long rowId;
    private long memberId;
    private long standardId;
    /**
     * setCreatedTimeString keeps this and createdTimeString in step, but setCreatedTime changes
     * only this value and leaves the string as it was.
     */
    private Long createdTime;
    private String createdTimeString;
    private String globalId;
    private String displayName;
    private String displayNameAlt;
    private String firstName;
    private String lastName;
    private String middleName;
    private String company;
    private String title;
    private String email;
    private String phoneNumber;
    /**
     * May be null here, but getMbnToCall turns null into "" for callers.
     */
    private String mbnToCall;
    private int locationId;
    private int timeZone;
    /**
     * Holds an ordinal that getPresenceText turns into a PresenceStatus through fromOrdinal. A
     * null value means no presence text at all.
     */
    private Integer presenceStatus;
    private Long lastSeen;
    private String lastSeenString;
    private String statusMessage;
    /**
     * Part of the identity triple that equals and hashCode use, together with memberId and
     * standardId.
     */
    private int memberType;
    private int type;
    private byte[] avatarData;
    private String thumbnail;
    private boolean isPinned;
    private boolean isNameOnly;
    private boolean isExternalStandard;
    private ArrayList<MbnInfo> addresses;
    private ArrayList<PhoneInfo> groups;
    private ArrayList<InternetInfo> events;
    private ArrayList<MbnInfo2> relations;
    /**
     * Returned by getCallMbn. secondaryImage is returned by getChatMbn.
     */
    @Nullable
    private MobileNumber primaryImage;
    @Nullable
    private MobileNumber secondaryImage;
    /**
     * Mixed-channel records. getPhoneNumbers filters them down to the Phone channel.
     */
    private ArrayList<ContactRecord> contactNumbers;
    private boolean isSecure;
    private boolean isFavorite;
    private boolean isHidden;
    private boolean isDeleted;
    private int statusCode;
    /**
     * isPresenceSet treats any positive value as set.
     */
    private int presenceFlags;
    private boolean isNew;
    private ArrayList<String> tags;
    /**
     * Never null: each constructor except the copy constructor calls updateSections, which never
     * returns null, and the copy constructor takes the value from another instance.
     */
    @NonNull
    private String firstNameSection;
    @NonNull
    private String displayNameSection;
    /**
     * Pair of [start, end) offsets of lastName inside displayName, or null when it is not found.
     * updateHighlights leaves both arrays untouched when its inputs are missing.
     */
    @Nullable
    private int[] displayNameHighlight;
    @Nullable
    private int[] altNameHighlight;
    /**
     * Derived from a stored integer ordinal by setStandardPhoneType. Any value out of range
     * becomes null.
     */
    @Nullable
    private ContactKind.PhoneKind standardPhoneType;
    /**
     * Each constructor resets these three UI/edit flags to false, except the copy constructor,
     * which copies them. isSelected also counts in isSameContact.
     */
    private boolean isSelected;
    private boolean isEdited;
    private boolean isDirty;

    /**
     * Copies every field. Boxed numbers get new wrappers, and byte and int arrays are cloned, so
     * editing them in the copy leaves the source alone. Lists are new ArrayLists holding the same
     * element objects, so adding or removing entries is independent but changing an element is
     * visible through both. Section letters and highlights are copied rather than recomputed.
     */
    public ContactBean(ContactBean other) {
        this.rowId = other.rowId;
        this.memberId = other.memberId;
        this.standardId = other.standardId;
        this.createdTime = (other.createdTime != null ? new Long(other.createdTime.longValue()) : null);
        this.createdTimeString = other.createdTimeString;
        this.globalId = other.globalId;
        this.displayName = other.displayName;
        this.displayNameAlt = other.displayNameAlt;
        this.firstName = other.firstName;
        this.lastName = other.lastName;
        this.middleName = other.middleName;
        this.company = other.company;
        this.title = other.title;
        this.email = other.email;
        this.phoneNumber = other.phoneNumber;
        this.mbnToCall = other.mbnToCall;
        this.locationId = other.locationId;
        this.timeZone = other.timeZone;
        this.presenceStatus = (other.presenceStatus != null ? new Integer(other.presenceStatus.intValue()) : null);
        this.lastSeen = (other.lastSeen != null ? new Long(other.lastSeen.longValue()) : null);
        this.lastSeenString = other.lastSeenString;
        this.statusMessage = other.statusMessage;
        this.memberType = other.memberType;
        this.type = other.type;
        this.avatarData = (other.avatarData != null ? other.avatarData.clone() : null);
        this.thumbnail = other.thumbnail;
        this.isPinned = other.isPinned;
        this.isNameOnly = other.isNameOnly;
        this.isLocal = other.isLocal;
        this.isExternalStandard = other.isExternalStandard;
        this.addresses = (other.addresses != null ? new ArrayList(other.addresses) : null);
        this.groups = (other.groups != null ? new ArrayList(other.groups) : null);
        this.events = (other.events != null ? new ArrayList(other.events) : null);
        this.relations = (other.relations != null ? new ArrayList(other.relations) : null);
        // Each image is rebuilt through MobileNumber's own copy constructor instead of sharing the
        // reference.
        this.primaryImage = (other.primaryImage != null ? new MobileNumber(other.primaryImage) : null);
        this.secondaryImage = (other.secondaryImage != null ? new MobileNumber(other.secondaryImage) : null);
        this.standardPhoneType = other.standardPhoneType;
        this.contactNumbers = (other.contactNumbers != null ? new ArrayList(other.contactNumbers) : null);
        this.isSecure = other.isSecure;
        this.isFavorite = other.isFavorite;
        this.isHidden = other.isHidden;
        this.isDeleted = other.isDeleted;
        this.statusCode = other.statusCode;
        this.presenceFlags = other.presenceFlags;
        this.isNew = other.isNew;
        this.tags = (other.tags != null ? new ArrayList(other.tags) : null);
        this.firstNameSection = other.firstNameSection;
        this.displayNameSection = other.displayNameSection;
        this.displayNameHighlight = (other.displayNameHighlight != null ? other.displayNameHighlight.clone() : null);
        this.altNameHighlight = (other.altNameHighlight != null ? other.altNameHighlight.clone() : null);

        this.isSelected = other.isSelected;
        this.isEdited = other.isEdited;
        this.isDirty = other.isDirty;
    }

    /**
     * Fills only the id, both display names and globalId. MEMBER_ID must be present: getAsLong
     * returns null for a missing key, and unboxing into the long field would then throw. The
     * sections stay "" from the default constructor because firstName and lastName are never set
     * here, and the highlights stay null.
     */
    public static ContactBean fromBasicValues(ContentValues values) {
        ContactBean item = new ContactBean();
        item.memberId = values.getAsLong(Contacts.MEMBER_ID.name());
        item.displayName = values.getAsString(Contacts.DISPLAY_NAME.name());
        item.displayNameAlt = values.getAsString(Contacts.DISPLAY_NAME_ALTERNATIVE.name());
        item.globalId = values.getAsString(Contacts.GLOBAL_ID.name());

        return item;
    }

    /**
     * MEMBER_ID and TYPE are unboxed directly, so both keys must be present. STANDARD_ID and
     * MEMBER_TYPE are optional and keep 0 when absent.
     */
    public static ContactBean fromFullValues(ContentValues values) {
        ContactBean item = new ContactBean();
        item.memberId = values.getAsLong(Contacts.MEMBER_ID.name());
        Long standardId = values.getAsLong(Contacts.STANDARD_ID.name());
        if (standardId != null) {
            item.standardId = standardId;
        }
        item.firstName = values.getAsString(Contacts.FIRST_NAME.name());
        item.lastName = values.getAsString(Contacts.LAST_NAME.name());
        item.middleName = values.getAsString(Contacts.MIDDLE_NAME.name());
        item.displayName = values.getAsString(Contacts.DISPLAY_NAME.name());
        item.displayNameAlt = values.getAsString(Contacts.DISPLAY_NAME_ALTERNATIVE.name());
        Integer memberType = values.getAsInteger(Contacts.MEMBER_TYPE.name());
        if (memberType != null) {
            item.memberType = memberType;
        }
        item.type = values.getAsInteger(Contacts.TYPE.name());
        item.presenceStatus = values.getAsInteger(Contacts.PRESENCE_STATUS.name());
        item.lastSeen = values.getAsLong(Contacts.LAST_SEEN.name());
        // Goes through setStandardPhoneType so an out-of-range ordinal becomes null instead of
        // indexing past the enum values.
        Integer standardPhoneType = values.getAsInteger(Contacts.STANDARD_PHONE_TYPE.name());
        if (standardPhoneType != null) {
            item.setStandardPhoneType(standardPhoneType);
        }
        // The stored integer flags become booleans through BaseDao.isPositive.
        item.isSecure = BaseDao.isPositive(values.getAsInteger(Contacts.IS_SECURE.name()));
        item.isFavorite = BaseDao.isPositive(values.getAsInteger(Contacts.IS_FAVORITE.name()));

        // Recomputed here because the names were just set. The default constructor already ran
        // updateSections while they were still null.
        item.updateSections();
        item.updateHighlights();
        item.isSelected = false;
        item.isEdited = false;
        item.isDirty = false;
        return item;
    }

    /**
     * Returns null instead of throwing when MEMBER_ID is missing. Only the id and first and last
     * names are set. Sections are not recomputed, so they remain "" from the default constructor.
     */
    @Nullable
    public static ContactBean fromNameValues(ContentValues values) {
        Long memberId = values.getAsLong(Contacts.MEMBER_ID.name());
        if (memberId != null) {
            ContactBean item = new ContactBean();
            item.isSelected = false;
            item.firstName = values.getAsString(Contacts.FIRST_NAME.name());
            item.lastName = values.getAsString(Contacts.LAST_NAME.name());
            item.memberId = memberId;
            return item;
        } else {
            return null;
        }
    }

    /**
     * Trims the text and classifies its first character. "  anna" gives "a" with case kept, "3com"
     * gives "#", and null, "" or "   " give "". The result is never null.
     */
    private String sectionLetter(String s) {
        if (s != null) {
            s = s.trim();
            if (TextUtils.isEmpty(s)) {
                return "";
            }
            char c = s.charAt(0);
            if (!isLetterChar(c)) {
                return "#";
            }
            return String.valueOf(c);
        }
        return "";
    }

    /**
     * Wraps the single character in a String so the whole-string matches() call tests exactly that
     * character.
     */
    private boolean isLetterChar(char c) {
        if (letterPattern == null) {
            letterPattern = Pattern.compile(LETTER_REGEX);
        }
        return letterPattern.matcher(String.valueOf(c)).matches();
    }

    /**
     * The display-name section comes from lastName, not displayName. When the last name gives "",
     * it falls back to the first-name letter. First name "Bob" with last name null or " " sets
     * both sections to "B". Both names null gives "" for both.
     */
    public void updateSections() {
        this.firstNameSection = sectionLetter(getFirstName());
        this.displayNameSection = sectionLetter(getLastName());
        if (this.displayNameSection.isEmpty()) {
            this.displayNameSection = this.firstNameSection;
        }
    }

    public byte[] getAvatarData() {
        return this.avatarData;
    }

    public void setDeleted(boolean deleted) {
        this.isDeleted = deleted;
    }

    /**
     * Decodes from the raw bytes on every call; nothing is cached here.
     */
    public Bitmap getAvatarBitmap(int width, int height) {
        return BitmapUtils.decodeBitmapFromBytes(this.avatarData, width, height);
    }

    public void setDisplayName(String s) {
        this.displayName = s;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setDisplayNameAlt(String DisplayNameAlt) {
        this.displayNameAlt = DisplayNameAlt;
    }

    public ArrayList<InternetInfo> getEvents() {
        return this.events;
    }

    public void setEmail(String s) {
        this.email = s;
    }

    public int getPresenceFlags() {
        return this.presenceFlags;
    }

    public void setExternalStandard(boolean isStandard) {
        this.isExternalStandard = isStandard;
    }

    @Nullable
    public String getLastName() {
        return this.lastName;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public Long getLastSeen() {
        return this.lastSeen;
    }

    public void setFirstName(String s) {
        this.firstName = s;
    }

    public String getLastSeenString() {
        return this.lastSeenString;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    /**
     * Builds a new list on each call, so changes to it do not reach contactNumbers. It is empty,
     * not null, when contactNumbers is null.
     */
    public ArrayList<ContactRecord> getPhoneNumbers() {
        ArrayList<ContactRecord> phoneNumbers = new ArrayList();
        if (this.contactNumbers != null) {
            Iterator it = this.contactNumbers.iterator();
            while (it.hasNext()) {
                ContactRecord item = (ContactRecord) it.next();
                if (item.getChannel().equals(ContactRecord.Channel.Phone)) {
                    phoneNumbers.add(item);
                }
            }
        }
        return phoneNumbers;
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public int getLocationId() {
        return this.locationId;
    }

    public void setRowId(long id) {
        this.rowId = id;
    }

    public ArrayList<MbnInfo2> getRelations() {
        return this.relations;
    }

    public void setAvatarData(byte[] avatarData) {
        this.avatarData = avatarData;
    }

    /**
     * Never returns null: a missing value becomes "".
     */
    public @NonNull
    String getMbnToCall() {
        return this.mbnToCall == null ? "" : this.mbnToCall;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getMemberId() {
        return this.memberId;
    }

    public void setEvents(ArrayList<InternetInfo> events) {
        this.events = events;
    }

    public String getMiddleName() {
        return this.middleName;
    }

    public void setPresenceFlags(int presenceFlags) {
        this.presenceFlags = presenceFlags;
    }

    public ArrayList<PhoneInfo> getGroups() {
        return this.groups;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setLastName(String s) {
        this.lastName = s;
    }

    public ArrayList<String> getTags() {
        return this.tags;
    }

    public void setLastSeen(Long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public Integer getPresenceStatus() {
        return this.presenceStatus;
    }

    /**
     * Null or empty input clears both the text and the parsed time. A string that fails to parse
     * is still kept, while lastSeen becomes null, so the two fields can then disagree.
     */
    public void setLastSeenString(String lastSeen) {
        if (TextUtils.isEmpty(lastSeen)) {
            this.lastSeenString = null;
            this.lastSeen = null;
            return;
        }
        this.lastSeenString = lastSeen;
        try {
            this.lastSeen = CacheUtils.parseTimestampPadded(this.lastSeenString);
        } catch (ParseException e) {
            Logger.errorWithException("ContactsBean", "Error setLastSeenString", e);
            this.lastSeen = null;
        }
    }

    /**
     * Available gives the online text, and LastSeenAt gives the header text with the formatted
     * lastSeen. Any other known status uses its own text resource. The result is null when
     * presenceStatus is null, when the ordinal maps to no status, or for LastSeenAt without a
     * lastSeen value, which breaks out of the switch.
     */
    @Nullable
    public String getPresenceText(Context context) {
        if (this.presenceStatus != null) {
            PresenceStatus status = PresenceStatus.fromOrdinal(this.presenceStatus);
            if (status != null) {
                switch (status) {
                    case Available:
                        return context.getString(R.string.online);
                    case LastSeenAt:
                        if (getLastSeen() != null) {
                            return context.getString(R.string.textLastSeenConversationHeader, new Object[]{DateTimeUtils.formatTime(context, getLastSeen().longValue(), 1)});
                        }
                        break;
                    default:
                        return context.getString(status.getTextRes());
                }
            }
        }
        return null;
    }

    public void setContactNumbers(ArrayList<ContactRecord> contactNumbers) {
        this.contactNumbers = contactNumbers;
    }

    /**
     * Returns secondaryImage.
     */
    @Nullable
    public MobileNumber getChatMbn() {
        return this.secondaryImage;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public void setRelations(ArrayList<MbnInfo2> relations) {
        this.relations = relations;
    }

    /**
     * Returns primaryImage.
     */
    @Nullable
    public MobileNumber getCallMbn() {
        return this.primaryImage;
    }

    @Nullable
    public int[] getDisplayNameHighlight() {
        return this.displayNameHighlight;
    }

    public void setMbnToCall(String mbnToCall) {
        this.mbnToCall = mbnToCall;
    }

    @Nullable
    public int[] getAltNameHighlight() {
        return this.altNameHighlight;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getStandardId() {
        return this.standardId;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    @Nullable
    public ContactKind.PhoneKind getStandardPhoneType() {
        return this.standardPhoneType;
    }

    /**
     * Sets isEdited, the flag read by isEdited().
     */
    public void setCallEdited(boolean isEdited) {
        this.isEdited = isEdited;
    }

    public String getStatusMessage() {
        return this.statusMessage;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Sorts by displayName, not firstName, and turns null into "" so comparisons need no null
     * checks.
     */
    @Override
    public @NonNull
    String getFirstNameSortKey() {
        return getDisplayName() == null ? "" : getDisplayName();
    }

    public int getTimeZone() {
        return this.timeZone;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public ContactBean copy() {
        return new ContactBean(this);
    }

    public String getTitle() {
        return this.title;
    }

    public void setGroups(ArrayList<PhoneInfo> groups) {
        this.groups = groups;
    }

    public int getMemberType() {
        return this.memberType;
    }

    public void setPhoneNumber(String s) {
        this.phoneNumber = s;
    }

    /**
     * True for any positive presenceFlags value.
     */
    public boolean isPresenceSet() {
        return BaseDao.isPositive(this.presenceFlags);
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public boolean isNameOnly() {
        return this.isNameOnly;
    }

    /**
     * Always stores a non-null status. Use setPresenceStatus to clear it to null.
     */
    public void setPresenceStatusCode(int presenceStatusCode) {
        this.presenceStatus = Integer.valueOf(presenceStatusCode);
    }

    /**
     * When both beans are name-only, only the two display names are compared. Every other pair,
     * including a mixed pair, compares memberId, standardId and memberType. Names, flags and
     * contact details play no part, so two versions of the same contact are equal here even when
     * isSameContact says they differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || ContactBean.class != o.getClass()) {
            return false;
        }
        ContactBean that = (ContactBean) o;
        if (this.isNameOnly == that.isNameOnly && this.isNameOnly) {
            if (this.displayName == null ? that.displayName != null : !this.displayName.equals(that.displayName)) {
                return false;
            }
            if (this.displayNameAlt == null ? that.displayNameAlt != null : !this.displayNameAlt.equals(that.displayNameAlt)) {
                return false;
            }
            return true;
        } else if (this.memberId != that.memberId || this.standardId != that.standardId || this.memberType != that.memberType) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isPinned() {
        return this.isPinned;
    }

    public void setPresenceStatus(Integer presenceStatus) {
        this.presenceStatus = presenceStatus;
    }

    public ArrayList<MbnInfo> getAddresses() {
        return this.addresses;
    }

    public boolean isDeleted() {
        return this.isDeleted;
    }

    public boolean isExternalStandard() {
        return this.isExternalStandard;
    }

    public void setSecondaryImage(@Nullable MobileNumber secondaryImageInfo) {
        this.secondaryImage = secondaryImageInfo;
    }

    public void setPrimaryImage(@Nullable MobileNumber primaryImageInfo) {
        this.primaryImage = primaryImageInfo;
    }

    /**
     * Hashes the same fields that equals compares for each kind: the two display names for
     * name-only beans, and the identity triple otherwise.
     */
    @Override
    public int hashCode() {
        if (this.isNameOnly) {
            return Objects.hash(new Object[]{this.displayName, this.displayNameAlt});
        }
        return Objects.hash(new Object[]{Long.valueOf(this.memberId), Long.valueOf(this.standardId), Integer.valueOf(this.memberType)});
    }

    @Nullable
    public ArrayList<ContactRecord> getContactNumbers() {
        return this.contactNumbers;
    }

    public boolean isFavorite() {
        return this.isFavorite;
    }

    public void setSecure(boolean isSecure) {
        this.isSecure = isSecure;
    }

    public boolean isSecure() {
        return this.isSecure;
    }

    public void setStandardId(long standardId) {
        this.standardId = standardId;
    }

    public boolean isHidden() {
        return this.isHidden;
    }

    /**
     * The field is cleared to null first, so null, negative or too-large input leaves no stale
     * value. Only 0 through values().length - 1 map to a PhoneKind.
     */
    public void setStandardPhoneType(@Nullable Integer standardPhoneType) {
        this.standardPhoneType = null;
        if (standardPhoneType != null && standardPhoneType.intValue() >= 0 && standardPhoneType.intValue() < ContactKind.PhoneKind.values().length) {
            this.standardPhoneType = ContactKind.PhoneKind.values()[standardPhoneType.intValue()];
        }
    }

    /**
     * Sorts by displayNameAlt, with null turned into "".
     */
    @Override
    public @NonNull
    String getLastNameSortKey() {
        return getDisplayNameAltValue() == null ? "" : getDisplayNameAltValue();
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public void setStatusMessage(String message) {
        this.statusMessage = message;
    }

    public int getType() {
        return this.type;
    }

    public boolean isEdited() {
        return this.isEdited;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public Long getCreatedTime() {
        return this.createdTime;
    }

    public boolean isNew() {
        return this.isNew;
    }

    public void setDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }

    public String getCreatedTimeString() {
        return this.createdTimeString;
    }

    public boolean isLocal() {
        return this.isLocal;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Compares content to detect whether a contact has changed. Name-only pairs compare only
     * display names. Otherwise it checks the fields below but not memberId, standardId,
     * memberType, globalId, middleName, company, mbnToCall, timeZone, tags, contactNumbers, the
     * images, or the edited, dirty, hidden, deleted and new flags. A new field that should count
     * must be added here.
     */
    public boolean isSameContact(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || ContactBean.class != o.getClass()) {
            return false;
        }
        ContactBean that = (ContactBean) o;
        if (this.isNameOnly == that.isNameOnly && this.isNameOnly) {
            if (this.displayName == null ? that.displayName != null : !this.displayName.equals(that.displayName)) {
                return false;
            }
            if (this.displayNameAlt == null ? that.displayNameAlt != null : !this.displayNameAlt.equals(that.displayNameAlt)) {
                return false;
            }
            return true;
        }
        if (this.createdTime != null ? !this.createdTime.equals(that.createdTime) : that.createdTime != null) {
            return false;
        }
        if (this.locationId != that.locationId) {
            return false;
        }
        if (this.lastSeen != null ? !this.lastSeen.equals(that.lastSeen) : that.lastSeen != null) {
            return false;
        }
        if (this.isPinned != that.isPinned) {
            return false;
        }
        // Reached only when the two beans are not both name-only, so this returns false whenever
        // exactly one of them is name-only.
        if (this.isNameOnly != that.isNameOnly) {
            return false;
        }
        if (this.isLocal != that.isLocal) {
            return false;
        }
        if (this.isSecure != that.isSecure) {
            return false;
        }
        if (this.isFavorite != that.isFavorite) {
            return false;
        }
        if (this.statusCode != that.statusCode) {
            return false;
        }
        if (this.presenceFlags != that.presenceFlags) {
            return false;
        }
        if (this.isSelected != that.isSelected) {
            return false;
        }
        if (this.displayName == null ? that.displayName != null : !this.displayName.equals(that.displayName)) {
            return false;
        }
        if (this.displayNameAlt == null ? that.displayNameAlt != null : !this.displayNameAlt.equals(that.displayNameAlt)) {
            return false;
        }
        if (this.firstName == null ? that.firstName != null : !this.firstName.equals(that.firstName)) {
            return false;
        }
        if (this.lastName == null ? that.lastName != null : !this.lastName.equals(that.lastName)) {
            return false;
        }
        if (this.title == null ? that.title != null : !this.title.equals(that.title)) {
            return false;
        }
        if (this.email == null ? that.email != null : !this.email.equals(that.email)) {
            return false;
        }
        if (this.phoneNumber == null ? that.phoneNumber != null : !this.phoneNumber.equals(that.phoneNumber)) {
            return false;
        }
        if (this.presenceStatus == null ? that.presenceStatus != null : !this.presenceStatus.equals(that.presenceStatus)) {
            return false;
        }
        if (this.standardPhoneType == null ? that.standardPhoneType != null : !this.standardPhoneType.equals(that.standardPhoneType)) {
            return false;
        }
        if (this.statusMessage == null ? that.statusMessage != null : !this.statusMessage.equals(that.statusMessage)) {
            return false;
        }
        // Both branches come down to plain equality: when this.type is -1 the other must also be
        // -1, and otherwise the values must match.
        if (this.type == -1 ? that.type != -1 : this.type != that.type) {
            return false;
        }
        // Compares byte contents, and two null arrays count as equal.
        if (!Arrays.equals(this.avatarData, that.avatarData)) {
            return false;
        }
        if (this.thumbnail == null ? that.thumbnail != null : !this.thumbnail.equals(that.thumbnail)) {
            return false;
        }
        if (this.addresses == null ? that.addresses != null : !this.addresses.equals(that.addresses)) {
            return false;
        }
        if (this.groups == null ? that.groups != null : !this.groups.equals(that.groups)) {
            return false;
        }
        if (this.events == null ? that.events != null : !this.events.equals(that.events)) {
            return false;
        }
        // As the last check, the list comparison result is returned directly.
        if (this.relations != null) {
            return this.relations.equals(that.relations);
        }
        if (that.relations != null) {
            return false;
        }
        return true;
    }

    public void setTitle(String s) {
        this.title = s;
    }

    public String getEmail() {
        return this.email;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    /**
     * Unlike sectionLetter, this neither trims nor classifies the character: " Ann" gives " " and
     * "3com" gives "3". It returns "" only for a null or empty displayName.
     */
    public String getDisplayInitial() {
        if (!TextUtils.isEmpty(getDisplayName())) {
            return String.valueOf(getDisplayName().charAt(0));
        }
        return "";
    }

    public boolean isDirty() {
        return this.isDirty;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    /**
     * Finds the last name as a [start, end) range inside each display name. displayName uses
     * lastIndexOf and displayNameAlt uses indexOf. For displayName "Ann Lee", lastName "Lee" and
     * alt "Lee Ann", this gives [4, 7] and [0, 3]. A range found by the search always fits inside
     * the string, so in effect null comes only from a not-found search. With an empty lastName or
     * a null display name, both arrays keep their previous values.
     */
    public void updateHighlights() {
        if (!TextUtils.isEmpty(this.lastName) && this.displayName != null && this.displayNameAlt != null) {
            int startIndex = this.displayName.lastIndexOf(this.lastName);
            int lastIndex = this.lastName.length();
            int displayIndex = startIndex + lastIndex;
            if (startIndex >= 0 && displayIndex <= this.displayName.length() && startIndex <= displayIndex) {
                this.displayNameHighlight = new int[]{startIndex, displayIndex};
            } else {
                this.displayNameHighlight = null;
            }
            int startIndexAlt = this.displayNameAlt.indexOf(this.lastName);
            int displayIndexAlt = startIndexAlt + this.lastName.length();
            if (startIndexAlt < 0 || displayIndexAlt > this.displayNameAlt.length() || startIndexAlt > displayIndexAlt) {
                this.altNameHighlight = null;
            } else {
                this.altNameHighlight = new int[]{startIndexAlt, displayIndexAlt};
            }
        }
    }

    /**
     * Same rule as getDisplayInitial, applied to displayNameAlt.
     */
    public String getAltInitial() {
        if (!TextUtils.isEmpty(getDisplayNameAltValue())) {
            return String.valueOf(getDisplayNameAltValue().charAt(0));
        }
        return "";
    }

    public void setAddresses(ArrayList<MbnInfo> addresses) {
        this.addresses = addresses;
    }

    public void setNameOnly(boolean isNameOnly) {
        this.isNameOnly = isNameOnly;
    }

    public void setPinned(boolean isPinned) {
        this.isPinned = isPinned;
    }

    public String getCompany() {
        return this.company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDisplayNameAltValue() {
        return this.displayNameAlt;
    }

    public String getFirstNameSection() {
        return this.firstNameSection;
    }

    public String getDisplayNameSection() {
        return this.displayNameSection;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getDisplayNameValue() {
        return this.displayName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGlobalId() {
        return this.globalId;
    }

    public long getRowId() {
        return this.rowId;
    }

    /**
     * Changes only the parsed value. createdTimeString keeps whatever it held.
     */
    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * Same rules as setLastSeenString: empty input clears both fields, and a parse failure keeps
     * the text but sets createdTime to null.
     */
    public void setCreatedTimeString(String createdTime) {
        if (TextUtils.isEmpty(createdTime)) {
            this.createdTimeString = null;
            this.createdTime = null;
            return;
        }
        this.createdTimeString = createdTime;
        try {
            this.createdTime = CacheUtils.parseTimestampPadded(this.createdTimeString);
        } catch (ParseException e) {
            Logger.errorWithException("ContactsBean", "Error setCreatedTimeString", e);
            this.createdTime = null;
        }
    }

    public ContactBean() {
        updateSections();
        this.tags = new ArrayList();
        this.isSelected = false;
        this.isEdited = false;
        this.isDirty = false;
    }

    /**
     * Maps a profile into a local contact, with the profile remark stored as company. A null
     * profile, or one whose first and last names are both empty, gets "Empty Name" for both
     * display names. In that case lastName is empty, so updateHighlights keeps both highlights
     * null.
     */
    public ContactBean(MbnInfo3 profile) {
        this.isLocal = true;
        if (profile != null) {
            this.memberId = profile.getMemberId();
            this.createdTime = profile.getCreatedTime();
            this.firstName = profile.getFirstName();
            this.lastName = profile.getLastName();
            this.middleName = profile.getMiddleName();
            this.company = profile.getRemark();
            this.title = profile.getTitle();
            this.email = profile.getEmail();
            this.phoneNumber = profile.getPhoneNumber();
            this.locationId = profile.getLocationId();
            this.timeZone = profile.getTimeZone();
            this.addresses = profile.getContactAddresses();
            this.groups = profile.getContactPhones();
            this.events = profile.getContactInternets();
            this.relations = profile.getMbns();
            this.thumbnail = profile.getThumbnail();
            if (TextUtils.isEmpty(profile.getFirstName()) && TextUtils.isEmpty(profile.getLastName())) {
                this.displayName = "Empty Name";
                this.displayNameAlt = "Empty Name";
            } else {
                this.displayName = ContactInfo.joinWords(profile.getFirstName(), profile.getLastName());
                this.displayNameAlt = ContactInfo.prependName(profile.getFirstName(), profile.getLastName(), true);
            }
        } else {
            this.displayName = "Empty Name";
            this.displayNameAlt = "Empty Name";
        }
        this.tags = new ArrayList();
        updateSections();
        updateHighlights();
        this.isSelected = false;
        this.isEdited = false;
        this.isDirty = false;
    }

    /**
     * Maps a member record into a local contact, with middleName and company set to "" rather than
     * null. It uses the same "Empty Name" fallback as the profile constructor. tags is left null.
     */
    public ContactBean(MemberInfo member) {
        this.isLocal = true;
        if (member != null) {
            this.presenceStatus = member.getPresenceStatus();
            this.memberId = member.getMemberId();
            this.createdTime = member.getCreatedTime();
            this.globalId = member.getGlobalId();
            this.firstName = member.getFirstName();
            this.lastName = member.getLastName();
            this.middleName = "";
            this.company = "";
            this.title = member.getTitle();
            this.email = member.getEmail();
            this.phoneNumber = member.getPhoneNumber();
            this.locationId = member.getLocationId();
            this.timeZone = member.getTimeZone();
            this.addresses = member.getEntries();
            this.groups = member.getPhones();
            this.events = member.getEmails();
            this.relations = member.getMbns();
            this.thumbnail = member.getThumbnail();
            this.avatarData = member.getAvatarData();
            if (TextUtils.isEmpty(member.getFirstName()) && TextUtils.isEmpty(member.getLastName())) {
                this.displayName = "Empty Name";
                this.displayNameAlt = "Empty Name";
            } else {
                this.displayName = ContactInfo.joinWords(member.getFirstName(), member.getLastName());
                this.displayNameAlt = ContactInfo.prependName(member.getFirstName(), member.getLastName(), true);
            }
        } else {
            this.displayName = "Empty Name";
            this.displayNameAlt = "Empty Name";
        }
        updateSections();
        updateHighlights();
        this.isSelected = false;
        this.isEdited = false;
        this.isDirty = false;
    }

    /**
     * Marks the bean as name-only, so equals, hashCode and isSameContact compare only the two
     * display names. Sections come out "" because first and last names stay null, and highlights
     * are not computed.
     */
    public ContactBean(String name) {
        this.isNameOnly = true;
        this.displayName = name;
        this.displayNameAlt = name;
        updateSections();
        this.isSelected = false;
        this.isEdited = false;
        this.isDirty = false;
    }

    /**
     * MEMBER_ID and TYPE are unboxed directly, so a row without either key throws. The other
     * numeric columns are optional and keep 0 when absent.
     */
    public ContactBean(ContentValues values) {
        this.memberId = values.getAsLong(Contacts.MEMBER_ID.name()).longValue();
        if (values.getAsInteger(Contacts.MEMBER_TYPE.name()) != null) {
            this.memberType = values.getAsInteger(Contacts.MEMBER_TYPE.name()).intValue();
        }
        this.type = values.getAsInteger(Contacts.TYPE.name()).intValue();
        if (values.getAsLong(Contacts.STANDARD_ID.name()) != null) {
            this.standardId = values.getAsLong(Contacts.STANDARD_ID.name()).longValue();
        }
        this.createdTime = values.getAsLong(Contacts.CREATED_TIME.name());
        this.globalId = values.getAsString(Contacts.GLOBAL_ID.name());
        this.displayName = values.getAsString(Contacts.DISPLAY_NAME.name());
        this.displayNameAlt = values.getAsString(Contacts.DISPLAY_NAME_ALTERNATIVE.name());
        this.firstName = values.getAsString(Contacts.FIRST_NAME.name());
        this.lastName = values.getAsString(Contacts.LAST_NAME.name());
        this.middleName = values.getAsString(Contacts.MIDDLE_NAME.name());
        this.company = values.getAsString(Contacts.COMPANY.name());
        this.title = values.getAsString(Contacts.TITLE.name());
        this.email = values.getAsString(Contacts.EMAIL.name());
        this.phoneNumber = values.getAsString(Contacts.PHONE_NUMBER.name());
        this.mbnToCall = values.getAsString(Contacts.MBN_TO_CALL.name());
        // Presence is tested with getAsLong, and the value is then read with getAsInteger.
        if (values.getAsLong(Contacts.LOCATION_ID.name()) != null) {
            this.locationId = values.getAsInteger(Contacts.LOCATION_ID.name()).intValue();
        }
        if (values.getAsLong(Contacts.TIME_ZONE.name()) != null) {
            this.timeZone = values.getAsInteger(Contacts.TIME_ZONE.name()).intValue();
        }
        this.avatarData = values.getAsByteArray(Contacts.AVATAR_DATA.name());
        this.thumbnail = values.getAsString(Contacts.THUMBNAIL.name());
        this.presenceStatus = values.getAsInteger(Contacts.PRESENCE_STATUS.name());
        this.lastSeen = values.getAsLong(Contacts.LAST_SEEN.name());
        this.statusMessage = values.getAsString(Contacts.STATUS_MESSAGE.name());
        this.isSecure = BaseDao.isPositive(values.getAsInteger(Contacts.IS_SECURE.name()));
        this.isHidden = BaseDao.isPositive(values.getAsInteger(Contacts.IS_HIDDEN.name()));
        this.isDeleted = BaseDao.isPositive(values.getAsInteger(Contacts.IS_DELETED.name()));
        this.isFavorite = BaseDao.isPositive(values.getAsInteger(Contacts.IS_FAVORITE.name()));
        this.isNew = BaseDao.isPositive(values.getAsInteger(Contacts.IS_NEW.name()));
        // A key that is present but null still goes through setStandardPhoneType, which stores
        // null.
        if (values.containsKey(Contacts.STANDARD_PHONE_TYPE.name())) {
            setStandardPhoneType(values.getAsInteger(Contacts.STANDARD_PHONE_TYPE.name()));
        }
        // For an external standard participant, the phone number and both display names are
        // replaced by the participant columns. Sections are unaffected because they come from
        // first and last names. The highlights computed below use the replaced display names.
        if (values.containsKey(ConversationParticipants.IS_EXTERNAL_STANDARD.name())) {
            this.isExternalStandard = BaseDao.isPositive(values.getAsInteger(ConversationParticipants.IS_EXTERNAL_STANDARD.name()));
            if (this.isExternalStandard) {
                setPhoneNumber(values.getAsString(ConversationParticipants.EXTERNAL_STANDARD_PHONE_NUMBER.name()));
                setDisplayName(values.getAsString(ConversationParticipants.EXTERNAL_STANDARD_DISPLAY_NAME.name()));
                setDisplayNameAlt(values.getAsString(ConversationParticipants.EXTERNAL_STANDARD_DISPLAY_NAME.name()));
            }
        }
        updateSections();
        updateHighlights();
        this.isSelected = false;
        this.isEdited = false;
        this.isDirty = false;
    }
}
