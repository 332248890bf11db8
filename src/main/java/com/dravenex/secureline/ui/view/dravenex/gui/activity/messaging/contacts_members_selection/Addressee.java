/*
 * Serializable record of one recipient chosen from a contact source, holding ids, phone numbers,
 * names and an avatar. Its toString masks phone numbers and passes names through ellipsizing, so
 * logging an instance does not print those values in full.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection;

import androidx.annotation.Nullable;

import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;

import java.io.Serializable;

/**
 * Fields are public and mutable, so callers fill them in directly after construction.
 */
public class Addressee implements Serializable {

    public enum AddresseeType {
        SECURE_CONTACT,
        SECURE_DOMAIN_MEMBER,
        STANDARD_CONTACT,
        DEVICE_CONTACT,
        PHONE_NUMBER
    }

    /**
     * Each of the three id fields starts at -1 until a caller sets it.
     */
    public long memberId = -1;
    public long standardContactId = -1;
    public long deviceContactId = -1;
    public String phoneNumber;
    /**
     * A new instance defaults to SECURE_CONTACT with the input field blocked.
     */
    public AddresseeType type = AddresseeType.SECURE_CONTACT;
    public boolean blockInputField = true;

    public String addresseeName;
    public @Nullable String primaryVoiceMbn = null;
    public @Nullable
    String firstName = null;
    public @Nullable String lastName = null;

    public @Nullable String avatarThumbnail = null;

    @Override
    public String toString() {
        // Phone numbers keep only their last four characters visible, and the three name fields go
        // through ellipsize, before being joined into the string; avatarThumbnail is printed as
        // stored.
        var secureNumber = TextFormatUtils.maskAllButLastFour(phoneNumber);
        var secureName = TextFormatUtils.ellipsize(addresseeName);
        var securePrimaryNumber = TextFormatUtils.maskAllButLastFour(primaryVoiceMbn);
        var secureFirstName = TextFormatUtils.ellipsize(firstName);
        var secureLastName = TextFormatUtils.ellipsize(lastName);

        return "Addressee{" +
                "memberId=" + memberId +
                ", standardContactId=" + standardContactId +
                ", deviceContactId=" + deviceContactId +
                ", phoneNumber='" + secureNumber + '\'' +
                ", type=" + type +
                ", blockInputField=" + blockInputField +
                ", addresseeName='" + secureName + '\'' +
                ", primaryVoiceMbn='" + securePrimaryNumber + '\'' +
                ", firstName='" + secureFirstName + '\'' +
                ", lastName='" + secureLastName + '\'' +
                ", avatarThumbnail='" + avatarThumbnail + '\'' +
                '}';
    }
}
