/*
 * Holds the two contact sort keys, with FIRST_NAME as the default, and keeps the user's pick in
 * UserSettings under the constant's name. save writes that name and loadSaved reads it back,
 * supplying the default's name for the case where nothing has been stored yet.
 */
package com.dravenex.enums;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringRes;

import com.dravenex.interfaces.SelectableEnumItem;
import com.dravenex.secureline.ui.view.dravenex.util.UserSettings;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public enum ContactsSortBy implements SelectableEnumItem {
    FIRST_NAME(R.string.sortByFirstName),
    LAST_NAME(R.string.sortByLastName);

    private final @StringRes
    int labelRes;

    ContactsSortBy(@StringRes int labelRes) {
        this.labelRes = labelRes;
    }

    /**
     * Returns a new mutable list on each call, so callers may change it without affecting the
     * enum.
     */
    public static ArrayList<ContactsSortBy> getValues() {
        return new ArrayList<>(Arrays.asList(ContactsSortBy.values()));
    }

    public static ArrayList<SelectableEnumItem> getSelectableItems() {
        ArrayList<SelectableEnumItem> values = new ArrayList<>(ContactsSortBy.values().length);
        Collections.addAll(values, ContactsSortBy.values());
        return values;
    }

    public static ContactsSortBy getDefault() {
        return FIRST_NAME;
    }

    public static ContactsSortBy loadSaved(Context defaultContext) {
        // Round-trip example: save on LAST_NAME stores "LAST_NAME", and valueOf here turns it back
        // into LAST_NAME; an unknown stored string throws IllegalArgumentException.
        return ContactsSortBy.valueOf(UserSettings.getContactsSortBy(defaultContext, ContactsSortBy.getDefault().name()));
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(labelRes);
    }

    @Override
    public String getDisplayName() {
        return this.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void save(Context context) {
        UserSettings.setContactsSortBy(context, this.name());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels by position: FIRST_NAME is written as 0, and CREATOR maps the int back by
        // indexing values(), so both sides rely on the same declaration order.
        dest.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<ContactsSortBy> CREATOR = new Parcelable.Creator<ContactsSortBy>() {
        @Override
        public ContactsSortBy createFromParcel(Parcel in) {
            final int index = in.readInt();
            return ContactsSortBy.values()[index];
        }

        @Override
        public ContactsSortBy[] newArray(int size) {
            return new ContactsSortBy[size];
        }
    };
}
