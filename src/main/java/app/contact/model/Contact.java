/*
 * Holds one member's contact record: identity, names, organization, presence and SIP details, plus
 * lists of phone numbers and of three kinds of contact values tied to the member. A Contact is
 * built in one of two ways. It can start empty and be filled through setters. It can instead come
 * from a ContentValues row whose keys are the name() strings of column enums. The row constructor
 * sets only a subset of fields; the rest, including all four lists, keep their defaults until a
 * caller sets them. No accessor checks or derives anything; each one only reads or writes its
 * field.
 */
package app.contact.model;

import android.content.ContentValues;

import app.data.schema.DatabaseSchema;
import app.database.schema.DatabaseTable;

import java.util.ArrayList;

public class Contact {

    /**
     * Primitive, so a Contact built with the no-argument constructor reports 0 here until
     * setMemberId runs.
     */
    private long memberId;
    private String displayName;
    private String title;
    private String firstName;
    private String lastName;
    private String nickname;
    private String alias;
    private String summary;
    private long organizationId;
    private String organization;
    private String organizationLogoSquare;
    private String globalId;
    private int memberType;
    /**
     * The three time fields and lastSeen are boxed Long, so null means unset and the getters hand
     * back null rather than 0.
     */
    private Long createdTime;
    private Long updatedTime;
    private Long modifiedTime;
    private int presenceStatus;
    private Long lastSeen;
    private String statusMessage;
    private int rank;
    /**
     * Raw image bytes kept next to the organizationLogoSquare string. The array reference is
     * stored and returned as is, so a change made through either side is seen by both.
     */
    private byte[] organizationLogoSquareImg;
    private int priority;
    private String label;
    //sip related
    private String sipProtocol;
    private String sipUrl;
    private int sipPort;

    /**
     * The four list fields stay null until their setters run, because neither constructor creates
     * them. Callers must check for null before iterating.
     */
    private ArrayList<PhoneNumber> phoneNumbers;
    private ArrayList<ContactValueOne> contactValuesOne;
    private ArrayList<ContactValueTwo> contactValuesTwo;
    private ArrayList<ContactValueThree> contactValuesThree;

    public Contact() {
    }

    public int getPriority() {
        return priority;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getMemberType() {
        return memberType;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Stores the caller's list reference, not a copy, so later additions to that list show through
     * getContactValuesOne. The other list setters behave the same way.
     */
    public void setContactValuesOne(ArrayList<ContactValueOne> contactValuesOne) {
        this.contactValuesOne = contactValuesOne;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public void setContactValuesThree(ArrayList<ContactValueThree> contactValuesThree) {
        this.contactValuesThree = contactValuesThree;
    }

    public void setUpdatedTime(Long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLastSeen(Long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setModifiedTime(Long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setPhoneNumbers(ArrayList<PhoneNumber> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public void setOrganizationLogoSquare(String organizationLogoSquare) {
        this.organizationLogoSquare = organizationLogoSquare;
    }

    public void setOrganizationLogoSquareImg(byte[] organizationLogoSquareImg) {
        this.organizationLogoSquareImg = organizationLogoSquareImg;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setContactValuesTwo(ArrayList<ContactValueTwo> contactValuesTwo) {
        this.contactValuesTwo = contactValuesTwo;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setPresenceStatus(int presenceStatus) {
        this.presenceStatus = presenceStatus;
    }

    public void setSipPort(int sipPort) {
        this.sipPort = sipPort;
    }

    public ArrayList<ContactValueOne> getContactValuesOne() {
        return contactValuesOne;
    }

    public void setSipProtocol(String sipProtocol) {
        this.sipProtocol = sipProtocol;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public void setSipUrl(String sipUrl) {
        this.sipUrl = sipUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getGlobalId() {
        return globalId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public ArrayList<ContactValueThree> getContactValuesThree() {
        return contactValuesThree;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getUpdatedTime() {
        return updatedTime;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public String getLastName() {
        return lastName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getLastSeen() {
        return lastSeen;
    }

    public Long getModifiedTime() {
        return modifiedTime;
    }

    public int getRank() {
        return rank;
    }

    public ArrayList<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getOrganization() {
        return organization;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public String getOrganizationLogoSquare() {
        return organizationLogoSquare;
    }

    public byte[] getOrganizationLogoSquareImg() {
        return organizationLogoSquareImg;
    }

    public String getSummary() {
        return summary;
    }

    public ArrayList<ContactValueTwo> getContactValuesTwo() {
        return contactValuesTwo;
    }

    public String getAlias() {
        return alias;
    }

    public int getPresenceStatus() {
        return presenceStatus;
    }

    public int getSipPort() {
        return sipPort;
    }

    public String getSipProtocol() {
        return sipProtocol;
    }

    public String getSipUrl() {
        return sipUrl;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Maps one stored member row into a Contact by reading each value under the name() of a column
     * enum. Most keys come from DatabaseTable.MemberColumn, but the four organization keys come
     * from DatabaseSchema.Members. Fields not read here keep their defaults: displayName, title,
     * nickname, alias, summary, rank, priority, label, updatedTime, modifiedTime and the lists.
     */
    public Contact(ContentValues memberDataItem) {
        // getAsLong returns a boxed Long, and assigning it to the primitive memberId unboxes it.
        // The row must therefore hold a non-null value convertible to a number under MEMBER_ID, or
        // this line throws NullPointerException.
        this.memberId = memberDataItem.getAsLong(DatabaseTable.MemberColumn.MEMBER_ID.name());
        // createdTime is boxed, so a row without CREATED_TIME just leaves null here.
        this.createdTime = memberDataItem.getAsLong(DatabaseTable.MemberColumn.CREATED_TIME.name());
        // Unboxed into an int, so MEMBER_TYPE must be present; the same holds for SIP_PORT and
        // PRESENCE_STATUS below.
        this.memberType = memberDataItem.getAsInteger(DatabaseTable.MemberColumn.MEMBER_TYPE.name());
        this.globalId = memberDataItem.getAsString(DatabaseTable.MemberColumn.GLOBAL_ID.name());
        this.firstName = memberDataItem.getAsString(DatabaseTable.MemberColumn.FIRST_NAME.name());
        this.lastName = memberDataItem.getAsString(DatabaseTable.MemberColumn.LAST_NAME.name());
        // Also unboxed into a primitive long, so the row needs an ORGANIZATION_ID value even for a
        // member without an organization.
        this.organizationId = memberDataItem.getAsLong(DatabaseSchema.Members.ORGANIZATION_ID.name());
        this.organization = memberDataItem.getAsString(DatabaseSchema.Members.ORGANIZATION.name());
        this.organizationLogoSquare = memberDataItem.getAsString(DatabaseSchema.Members.ORGANIZATION_LOGO_SQUARE.name());
        // getAsByteArray yields null when the stored value is not a byte array, so a logo saved in
        // any other form leaves the image field null.
        this.organizationLogoSquareImg = memberDataItem.getAsByteArray(DatabaseSchema.Members.ORGANIZATION_LOGO_SQUARE_IMG.name());
        this.sipProtocol = memberDataItem.getAsString(DatabaseTable.MemberColumn.SIP_PROTOCOL.name());
        this.sipUrl = memberDataItem.getAsString(DatabaseTable.MemberColumn.SIP_URL.name());
        // A row lacking SIP_PORT throws here instead of defaulting to port 0.
        this.sipPort = memberDataItem.getAsInteger(DatabaseTable.MemberColumn.SIP_PORT.name());
        this.presenceStatus = memberDataItem.getAsInteger(DatabaseTable.MemberColumn.PRESENCE_STATUS.name());
        // lastSeen is boxed and may stay null, unlike presenceStatus just above.
        this.lastSeen = memberDataItem.getAsLong(DatabaseTable.MemberColumn.LAST_SEEN.name());
        this.statusMessage = memberDataItem.getAsString(DatabaseTable.MemberColumn.STATUS_MESSAGE.name());
    }
}
