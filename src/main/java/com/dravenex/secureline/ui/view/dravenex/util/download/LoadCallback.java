/*
 * Receives the result of FileDownloader.loadFileBytes on the main looper: the bytes, or onError
 * with a null message.
 */
package com.dravenex.secureline.ui.view.dravenex.util.download;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;

public interface LoadCallback {

    void onError(@Nullable String message);

    void onLoaded(ByteArrayOutputStream outputStream);
}
