/*
 * Holds the caller's target Uri, the media type and an optional captured Uri, and turns either Uri
 * into a File. Only file-scheme Uris convert; a null Uri, or one with any other scheme, is logged
 * as a warning and yields null.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.camera;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Logger;

import java.io.File;

public class CameraOutput {

    /**
     * Null until it is assigned, and getCapturedFile returns null while it is.
     */
    @Nullable
    public Uri capturedUri;

    @NonNull
    public Uri targetUri;

    /**
     * Holds whatever type the constructor received, such as MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO
     * from the activities.
     */
    public int mediaType;

    public CameraOutput(@NonNull Uri targetUri, int mediaType) {
        this.targetUri = targetUri;
        this.mediaType = mediaType;
    }

    @Nullable
    private File toFile(@Nullable Uri uri) {
        if (uri == null) {
            Logger.warn(CameraOutput.class.getSimpleName(), "Error getting file:Uri is NULL.");
            return null;
        }

        if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("file")) {
            if (uri.getPath() == null) {
                Logger.warn(CameraOutput.class.getSimpleName(), "Error getting file: Uri path is null=" + uri);
                return null;
            }
            return new File(uri.getPath());
        }
        Logger.warn(CameraOutput.class.getSimpleName(), "Error getting file: Uri schema is null or not file=" + uri);
        return null;
    }

    @Nullable
    public File getCapturedFile() {
        Logger.debug(CameraOutput.class.getSimpleName(), "Getting captured file by uri=" + capturedUri);
        return toFile(capturedUri);
    }

    @Nullable
    public File getTargetFile() {
        Logger.debug(CameraOutput.class.getSimpleName(), "Getting target file by uri=" + targetUri);
        return toFile(targetUri);
    }
}
