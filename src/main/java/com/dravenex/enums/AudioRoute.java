/*
 * Enum of three audio output routes (speaker, handset and Bluetooth), each built with a string
 * resource id and exposed through SelectableEnumItem so it can appear in selection lists.
 */
package com.dravenex.enums;

import android.content.Context;
import android.os.Parcel;

import androidx.annotation.StringRes;

import com.dravenex.interfaces.SelectableEnumItem;
import com.dravenex.sl2_bb.R;

public enum AudioRoute implements SelectableEnumItem {
    SPEAKER(R.string.textAudio),
    HANDSET(R.string.textHandset),
    BLUETOOTH(R.string.textBluetooth);

    private final @StringRes
    int labelRes;

    AudioRoute(@StringRes int labelRes) {
        this.labelRes = labelRes;
    }


    @Override
    public String getLabel(Context context) {
        return null;
    }

    /**
     * Returns the constant's name, because toString is not overridden here; for example HANDSET
     * gives "HANDSET".
     */
    @Override
    public String getDisplayName() {
        return this.toString();
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
