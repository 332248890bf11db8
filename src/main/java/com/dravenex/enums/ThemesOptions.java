/*
 * Lists four app themes, with THEME1 as the default, and persists the chosen one in UserSettings
 * as the constant name. loadSaved reads that name back with the default's name as the fallback,
 * and save writes it. Parceling uses the ordinal instead, so a theme can be carried in an Intent
 * or Bundle.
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

public enum ThemesOptions implements SelectableEnumItem {
    THEME1(R.string.theme1),
    THEME2(R.string.theme2),
    THEME3(R.string.theme3),
    THEME4(R.string.theme4);

    private final @StringRes
    int labelRes;

    ThemesOptions(@StringRes int labelRes) {
        this.labelRes = labelRes;
    }

    public static ArrayList<ThemesOptions> getValues() {
        return new ArrayList<>(Arrays.asList(ThemesOptions.values()));
    }

    /**
     * Copies all four constants into a list typed on SelectableEnumItem, sized up front to
     * values().length.
     */
    public static ArrayList<SelectableEnumItem> getSelectableItems() {
        ArrayList<SelectableEnumItem> values = new ArrayList<>(ThemesOptions.values().length);
        Collections.addAll(values, ThemesOptions.values());
        return values;
    }

    public static ThemesOptions getDefault() {
        return THEME1;
    }

    public static ThemesOptions loadSaved(Context defaultContext) {
        // When the fallback is returned, "THEME1" becomes THEME1; a stored name that matches no
        // constant makes valueOf throw IllegalArgumentException.
        return ThemesOptions.valueOf(UserSettings.getSelectedTheme(defaultContext, ThemesOptions.getDefault().name()));
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(labelRes);
    }

    @Override
    public String getDisplayName() {
        return toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void save(Context context) {
        UserSettings.setSelectedTheme(context, name());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // THEME3 is written as 2 and CREATOR returns values()[2], so reordering the constants
        // changes what a parceled int decodes to.
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<ThemesOptions> CREATOR = new Parcelable.Creator<ThemesOptions>() {
        @Override
        public ThemesOptions createFromParcel(Parcel in) {
            return ThemesOptions.values()[in.readInt()];
        }

        @Override
        public ThemesOptions[] newArray(int size) {
            return new ThemesOptions[size];
        }
    };
}
