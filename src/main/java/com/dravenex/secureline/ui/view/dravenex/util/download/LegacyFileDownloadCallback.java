/*
 * A deprecated callback interface that combines the download events of FileDownloadCallback with a
 * cancel event and the in-memory result that LoadCallback delivers.
 */
package com.dravenex.secureline.ui.view.dravenex.util.download;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;

@Deprecated
public interface LegacyFileDownloadCallback {

    void onDownloaded(File file, DownloadRequest req, String name);

    void onSaved(File file, DownloadRequest req, String name);

    void onCancelled();

    void onError(@Nullable String message);

    void onProgress(Integer percent);

    void onLoaded(ByteArrayOutputStream outputStream);

}
