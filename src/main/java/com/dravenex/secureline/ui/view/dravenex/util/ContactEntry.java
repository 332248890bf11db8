package com.dravenex.secureline.ui.view.dravenex.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.ContactKind.PhoneKind;

import java.io.Serializable;

/**
 * Serializable, so every field type must stay serializable. A rowId of -1 means unset, and a
 * serverId of null or -1 means none.
 */
public class ContactEntry implements Serializable {
    public enum SecurityLevel implements Serializable {
        SECURE,
        STANDARD,
        NONE
    }
    private String name;
    private String address;
    private Integer type;
    private String label;
    private long timestamp;
    private @Nullable String errorMessage;
    private long rowId = -1;
    private Long serverId = null;
    private Long expiryTime = null;
    private String sortKey = "";

    private Integer statusIndex;
    private String phoneNumber;
    private SecurityLevel securityLevel;
    public ContactEntry() {}

    /**
     * Sets only these four fields. The others keep their defaults, such as rowId -1 and an empty
     * sortKey.
     */
    public ContactEntry(String primaryValue, String secondaryValue, SecurityLevel securityLevel, String phoneNumber) {
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
        this.securityLevel = securityLevel;
        this.phoneNumber = phoneNumber;
    }

    @Nullable public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Nullable
    public Integer getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Nullable public String getErrorMessage() {
        return errorMessage;
    }

    public String getLabel() {
        return label;
    }

    @Nullable public Long getServerId() {
        return serverId;
    }

    public long getRowId() {
        return rowId;
    }

    public Integer getStatusIndex() { return statusIndex; }

    /**
     * Maps statusIndex to a PhoneKind by ordinal. A null, negative or out-of-range index gives
     * null.
     */
    @Nullable public PhoneKind getStatus() {
        if (statusIndex != null && statusIndex >= 0 && statusIndex < PhoneKind.values().length) {
            return PhoneKind.values()[statusIndex];
        }
        return null;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public SecurityLevel getSecurityLevel() {
        return securityLevel;
    }

    public Long getExpiryTime() {
        return expiryTime;
    }

    /**
     * Starts as an empty string. setSortKey does not reject null.
     */
    public @NonNull String getSortKey() {
        return sortKey;
    }

    private String primaryValue;
    private String secondaryValue;

    public String getPrimaryValue() {
        return primaryValue;
    }

    public String getSecondaryValue() {
        return secondaryValue;
    }

    /**
     * Returns true if a server id other than -1 is set.
     */
    public boolean hasServerId() {
        return serverId != null && serverId != -1;
    }

    public boolean matchesNumber(String number) {
        // Only entries with rowId -1 and no expiry (null or -1) can match. The number matches as
        // given or after togglePlusPrefix.
        if (rowId == -1 && (expiryTime == null || expiryTime == -1) && phoneNumber != null) {
            return phoneNumber.equals(number) || phoneNumber.equals(VoiceCallUtils.togglePlusPrefix(number));
        }
        return false;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setType(Integer type) {
        this.type = type;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setErrorMessage(@Nullable String errorMessage) { this.errorMessage = errorMessage; }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setStatusIndex(Integer statusIndex) {
        this.statusIndex = statusIndex;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSecurityLevel(SecurityLevel securityLevel) {
        this.securityLevel = securityLevel;
    }

    public void setExpiryTime(Long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setPrimaryValue(String primaryValue) {
        this.primaryValue = primaryValue;
    }

    public void setSecondaryValue(String secondaryValue) {
        this.secondaryValue = secondaryValue;
    }
}
