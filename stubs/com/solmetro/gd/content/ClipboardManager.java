// Stands in for the container SDK's clipboard, here the platform clipboard.
package com.solmetro.gd.content;

import android.content.ClipData;
import android.content.Context;

public class ClipboardManager {
    private final android.content.ClipboardManager clipboard;

    private ClipboardManager(Context context) {
        clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static ClipboardManager getInstance(Context context) {
        return new ClipboardManager(context);
    }

    public void setPrimaryClip(ClipData clip) {
        clipboard.setPrimaryClip(clip);
    }
}
