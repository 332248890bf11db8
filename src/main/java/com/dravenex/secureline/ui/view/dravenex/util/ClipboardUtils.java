/*
 * Copies plain text to the primary clip through the imported ClipboardManager singleton rather
 * than the framework clipboard service.
 */
package com.dravenex.secureline.ui.view.dravenex.util;

import android.content.ClipData;
import android.content.Context;

import androidx.annotation.NonNull;

import com.solmetro.gd.content.ClipboardManager;

public class ClipboardUtils {

    private static void setClip(Context context, ClipData clip) {
        ClipboardManager clipboardManager = ClipboardManager.getInstance(context);
        clipboardManager.setPrimaryClip(clip);
    }

    public static void copyText(Context context, @NonNull String text) {
        // The clip label is null; only the text is set.
        ClipData clipData = ClipData.newPlainText(null, text);
        setClip(context, clipData);
    }
}
