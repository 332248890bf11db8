/*
 * Callback that receives the MediaFile entry that was either picked or cancelled.
 */
package com.dravenex.secureline.ui.view.dravenex.util.cache;

import app.cache.bitmap.MediaFile;

public interface PickCallback {
    void onPicked(MediaFile entry);

    void onCancelled(MediaFile entry);

}
