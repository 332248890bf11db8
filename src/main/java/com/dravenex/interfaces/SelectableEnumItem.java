/*
 * Contract for enum choices in selection lists: a label resolved from a Context, a display name,
 * and Parcelable support.
 */
package com.dravenex.interfaces;

import android.content.Context;
import android.os.Parcelable;

public interface SelectableEnumItem extends Parcelable {
    String getLabel(Context context);
    String getDisplayName();
}
