/*
 * Mutable holder for one MediaStore entry's row id, content Uri and display name, as returned by
 * DownloadsStore lookups. The fields start as -1, an empty Uri and an empty string, so an object
 * built with the no-argument constructor has non-null values.
 */
package app.cache.bitmap;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * FileInfo Helper Class to keep track of file name/ URI and other info
 *
 */
public class FileInfo {

    /**
     * -1 means no row id has been set.
     */
    private long fileId = -1;
    @NonNull
    private Uri uri = Uri.parse("");
    @NonNull
    private String displayName = "";

    public FileInfo() {
        super();
    }

    public FileInfo(long fileId, @NonNull Uri uri, @NonNull String displayName) {
        this();
        this.fileId = fileId;
        this.uri = uri;
        this.displayName = displayName;
    }

    @NonNull
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(@NonNull String displayName) {
        this.displayName = displayName;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    @NonNull
    public Uri getUri() {
        return uri;
    }

    public void setUri(@NonNull Uri uri) {
        this.uri = uri;
    }
}
