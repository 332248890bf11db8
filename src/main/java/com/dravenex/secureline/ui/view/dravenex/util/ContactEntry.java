/*
 * Holds the data for one contact or call record: names, number, phone kind, security level, ids
 * and a timestamp. Its plain getters and setters store values without checks. Defaults come from
 * field initializers, and the four-argument constructor assigns only its own fields. matchesNumber
 * is the one method with real logic: it tests the stored number against a raw number, and only for
 * entries not tied to a member or standard id.
 */
package com.dravenex.secureline.ui.view.dravenex.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.ContactKind.PhoneKind;

import java.io.Serializable;

/**
 * Serializable, so every field type must stay serializable. A memberId of -1 means unset, and a
 * conferenceId of null or -1 means none.
 */
public class ContactEntry implements Serializable {
    /**
     * Java serializes enum constants by name, so reordering these keeps stored entries readable,
     * but renaming one does not.
     */
    public enum SecurityLevel implements Serializable {
        SECURE,
        STANDARD,
        NONE
    }
    private String conferenceSubject;
    private String countryCode;
    private Integer countryId;
    private String globalId;
    private long timestamp;
    private @Nullable String dialedNumber;
    /**
     * -1 marks no member; matchesNumber only considers entries still at -1.
     */
    private long memberId = -1;
    private Long conferenceId = null;
    /**
     * Null and -1 both mean no standard id to matchesNumber.
     */
    private Long standardId = null;
    private String callerIdNumber = "";

    /**
     * Stored as an Integer ordinal of PhoneKind, not the enum itself, so reordering PhoneKind
     * changes what stored indexes resolve to in getPhoneKind.
     */
    private Integer phoneKindIndex;
    private String phoneNumber;
    private SecurityLevel securityLevel;
    /**
     * Leaves every field at its initializer: memberId -1, timestamp 0, callerIdNumber empty and
     * the other references null.
     */
    public ContactEntry() {}

    /**
     * Sets only these four fields. The others keep their defaults, such as memberId -1 and an empty
     * callerIdNumber.
     */
    public ContactEntry(String displayName, String displayNameAlt, SecurityLevel securityLevel, String phoneNumber) {
        this.displayName = displayName;
        this.displayNameAlt = displayNameAlt;
        this.securityLevel = securityLevel;
        this.phoneNumber = phoneNumber;
    }

    @Nullable public String getConferenceSubject() {
        return conferenceSubject;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Nullable
    public Integer getCountryId() {
        return countryId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Nullable public String getDialedNumber() {
        return dialedNumber;
    }

    public String getGlobalId() {
        return globalId;
    }

    @Nullable public Long getConferenceId() {
        return conferenceId;
    }

    public long getMemberId() {
        return memberId;
    }

    /**
     * Raw stored value, which may be null or out of range; getPhoneKind gives the checked lookup.
     */
    public Integer getPhoneKindIndex() { return phoneKindIndex; }

    /**
     * Maps phoneKindIndex to a PhoneKind by ordinal. A null, negative or out-of-range index gives
     * null.
     */
    @Nullable public PhoneKind getPhoneKind() {
        if (phoneKindIndex != null && phoneKindIndex >= 0 && phoneKindIndex < PhoneKind.values().length) {
            return PhoneKind.values()[phoneKindIndex];
        }
        return null;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public SecurityLevel getSecurityLevel() {
        return securityLevel;
    }

    /**
     * May be null; matchesNumber treats null the same as -1.
     */
    public Long getStandardId() {
        return standardId;
    }

    /**
     * Starts as an empty string. setCallerIdNumber does not reject null.
     */
    public @NonNull String getCallerIdNumber() {
        return callerIdNumber;
    }

    /**
     * Filled only by the four-argument constructor or the setters below; either may be null.
     */
    private String displayName;
    private String displayNameAlt;

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayNameAlt() {
        return displayNameAlt;
    }

    /**
     * Returns true if a conference id other than -1 is set.
     */
    public boolean hasConferenceId() {
        return conferenceId != null && conferenceId != -1;
    }

    public boolean matchesNumber(String number) {
        // Only entries with memberId -1 and no standard id (null or -1) can match. The number matches as
        // given or after togglePlusPrefix.
        if (memberId == -1 && (standardId == null || standardId == -1) && phoneNumber != null) {
            return phoneNumber.equals(number) || phoneNumber.equals(VoiceCallUtils.togglePlusPrefix(number));
        }
        return false;
    }

    public void setConferenceSubject(String conferenceSubject) {
        this.conferenceSubject = conferenceSubject;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDialedNumber(@Nullable String dialedNumber) { this.dialedNumber = dialedNumber; }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public void setConferenceId(Long conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    /**
     * No range check here; any value is accepted and getPhoneKind maps the invalid ones to null.
     */
    public void setPhoneKindIndex(Integer phoneKindIndex) {
        this.phoneKindIndex = phoneKindIndex;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSecurityLevel(SecurityLevel securityLevel) {
        this.securityLevel = securityLevel;
    }

    public void setStandardId(Long standardId) {
        this.standardId = standardId;
    }

    public void setCallerIdNumber(String callerIdNumber) {
        this.callerIdNumber = callerIdNumber;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayNameAlt(String displayNameAlt) {
        this.displayNameAlt = displayNameAlt;
    }
}
