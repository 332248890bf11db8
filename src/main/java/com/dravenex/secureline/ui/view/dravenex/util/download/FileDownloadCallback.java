/*
 * Receives the outcome of FileDownloader.downloadFile. Results are posted to the main looper,
 * except onError when the device is offline and has no cached copy, which runs on the caller's
 * thread.
 */
package com.dravenex.secureline.ui.view.dravenex.util.download;

import android.annotation.TargetApi;
import android.os.Build;

import androidx.annotation.Nullable;

import app.cache.bitmap.FileInfo;

import java.io.File;

public interface FileDownloadCallback {

    /**
     * Called after a new entry was written to the Downloads store, whether or not an older entry
     * was removed first.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    void onScopedReplaced(FileInfo fileInfo, DownloadRequest request);

    void onSaved(File file, DownloadRequest req, String name);

    /**
     * Called with the existing Downloads entry when useCache is set and replaceExisting is not.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    void onScopedSaved(FileInfo fileInfo, DownloadRequest request);

    @TargetApi(Build.VERSION_CODES.Q)
    void onSavedPath(String name, DownloadRequest req);

    void onDownloaded(File file, DownloadRequest req, String name);

    void onError(@Nullable String message);

    void onProgress(Integer percent );
}
