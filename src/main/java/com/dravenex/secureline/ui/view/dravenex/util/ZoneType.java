package com.dravenex.secureline.ui.view.dravenex.util;

import androidx.annotation.StringRes;

import com.dravenex.sl2_bb.R;

/**
 * The time zone a profile's offset line is labelled with. The server's list of zone ids is not in
 * the tree, so every id is labelled UTC and the offset beside it tells the real zone.
 */
public enum ZoneType {
    UTC(0L, R.string.timeZoneUtc);

    private final long id;
    @StringRes
    private final int labelRes;

    ZoneType(long id, @StringRes int labelRes) {
        this.id = id;
        this.labelRes = labelRes;
    }

    public long getId() {
        return id;
    }

    @StringRes
    public int getLabelRes() {
        return labelRes;
    }

    public static ZoneType fromTimeZoneId(long id) {
        for (ZoneType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return UTC;
    }
}
