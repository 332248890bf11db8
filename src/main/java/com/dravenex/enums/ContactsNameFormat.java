/*
 * Defines the two contact name orders, with FIRST_LAST as the default, and keeps the user's choice
 * in UserSettings under the constant name. save and loadSaved pair up through that stored name.
 * Parceling instead goes by ordinal, through writeToParcel and CREATOR, so a value sent across
 * processes travels as its position in declaration order. The static list helpers feed generic
 * selection screens typed on SelectableEnumItem.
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

public enum ContactsNameFormat implements SelectableEnumItem {
    FIRST_LAST(R.string.nameFormatFirstNameFirst),
    LAST_FIRST(R.string.nameFormatLastNameFirst);

    private final @StringRes
    int labelRes;

    ContactsNameFormat(@StringRes int labelRes) {
        this.labelRes = labelRes;
    }

    public static ArrayList<ContactsNameFormat> getValues() {
        return new ArrayList<>(Arrays.asList(ContactsNameFormat.values()));
    }

    /**
     * Builds a list typed on the interface so it can be passed where an
     * ArrayList<SelectableEnumItem> is expected; an ArrayList<ContactsNameFormat> would not
     * convert.
     */
    public static ArrayList<SelectableEnumItem> getSelectableItems() {
        ArrayList<SelectableEnumItem> values = new ArrayList<>(ContactsNameFormat.values().length);
        Collections.addAll(values, ContactsNameFormat.values());
        return values;
    }

    public static ContactsNameFormat getDefault() {
        return FIRST_LAST;
    }

    public static ContactsNameFormat loadSaved(Context defaultContext) {
        // The default's name is passed as the fallback for when nothing is stored; valueOf throws
        // IllegalArgumentException if the stored string names no constant.
        return ContactsNameFormat.valueOf(UserSettings.getContactsNameFormat(defaultContext, ContactsNameFormat.getDefault().name()));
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
        UserSettings.setContactsNameFormat(context, this.name());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<ContactsNameFormat> CREATOR = new Parcelable.Creator<ContactsNameFormat>() {
        @Override
        public ContactsNameFormat createFromParcel(Parcel in) {
            final int index = in.readInt();
            // Reverses writeToParcel: LAST_FIRST is written as 1 and read back as values()[1].
            return ContactsNameFormat.values()[index];
        }

        @Override
        public ContactsNameFormat[] newArray(int size) {
            return new ContactsNameFormat[size];
        }
    };
}
