/*
 * Writes in-memory media bytes as a new entry in the shared Downloads collection through
 * MediaStore, and looks such entries up again, for Android 10 and later. saveToDownloads inserts a
 * pending row and streams the bytes into it. It then either clears the pending flag and re-reads
 * the row through findFileByUri, or removes the half-written row with deleteFile. findFileByName
 * finds an existing download by exact display name. Results come back as FileInfo holding the row
 * id, content Uri and display name, and most failures are logged and reported as null or false
 * rather than thrown.
 */
package app.cache.bitmap;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@TargetApi(Build.VERSION_CODES.Q)
public class DownloadsStore {
    private static final String logTag = "b.a.a.b.v.b.a.e.d";

    /**
     * Private so the class is used only through its static methods.
     */
    private DownloadsStore() {
    }

    /**
     * The caller's ByteArrayOutputStream is copied as a whole with toByteArray, so it must already
     * hold all the data when this is called. The method returns null when the insert yields no Uri
     * or the copy fails, and fileName is stored as given under DISPLAY_NAME.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    @Nullable
    public static FileInfo saveToDownloads(ByteArrayOutputStream mediaData, @NonNull Context applicationContext, @NonNull String mediaFileName, @NonNull String mimeType) {
        ContentValues values = new ContentValues();
        String fileName = mediaFileName;
        values.put(MediaStore.DownloadColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.DownloadColumns.MIME_TYPE, mimeType);
        boolean isNewFileCreated = false;

        // Mark the new entry as pending while its data is written
        values.put(MediaStore.DownloadColumns.IS_PENDING, 1);

        // The Uri of the newly created file, or null if the creation failed.
        Uri mediaUri = applicationContext.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);

        if (mediaUri == null) {
            // Error creating file in Downloads collection
            // Uri returned NULL
            Logger.debug(logTag, "Error creating file in Downloads collection. Uri returned NULL");
            return null;
        } else {
            // Both streams close automatically, and any exception while opening or copying lands
            // in the catch, which leaves isNewFileCreated false so the row is deleted below.
            try (OutputStream os = applicationContext.getContentResolver().openOutputStream(mediaUri);
                 InputStream is = new ByteArrayInputStream(mediaData.toByteArray())) {

                // Copies in 1024-byte chunks: 2500 bytes are written as 1024, 1024 and 452, then
                // read returns -1 and the loop ends.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }

                isNewFileCreated = true;
            } catch (Exception e) {
                Logger.debug(logTag, "Error writing data to new file=" + e.getMessage());
            }
        }

        if (isNewFileCreated) {
            // Export was successful.
            // Unset IS_PENDING since this file was already written and mark it as being complete
            values.clear();
            // values was cleared just before, so this update sends only IS_PENDING rather than the
            // name and MIME type again.
            values.put(MediaStore.DownloadColumns.IS_PENDING, 0);
            applicationContext.getContentResolver().update(mediaUri, values, null, null);

            // Re-queries the new row so the returned FileInfo carries its id and display name as
            // stored, not just the name that was requested.
            return findFileByUri(applicationContext, mediaUri);
        } else {
            // Export failed
            deleteFile(applicationContext, mediaUri);
            return null;
        }
    }

    /**
     * Returns true only when the provider reports at least one deleted row, and an exception is
     * logged and counted as zero rows, so it yields false.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    public static boolean deleteFile(@NonNull Context context, @NonNull Uri uri) {
        int numberOfDeletedRows = 0;
        try {
            numberOfDeletedRows = context.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            Logger.debug(logTag, "Error deleting file=" + e.getMessage());
        }
        Logger.debug(logTag, "Deleted Rows=" + numberOfDeletedRows);

        return numberOfDeletedRows > 0;
    }


    /**
     * Returns the first row in the Downloads collection whose DISPLAY_NAME equals fileName
     * exactly, with a content Uri built by appending its _ID to the collection Uri, or null if the
     * cursor is null or no row matches. A missing column makes getColumnIndexOrThrow throw
     * IllegalArgumentException out of this method.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    @Nullable
    public static FileInfo findFileByName(@NonNull Context context, @NonNull String fileName) {
        final String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME
        };

        // The name is passed as a bound ? argument, so its characters are matched literally rather
        // than parsed as SQL.
        final String selection = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
        final String[] selectionArgs = new String[]{
                fileName,
        };

        try (Cursor cursor = context.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, null)) {

            if (cursor == null) {
                Logger.debug(logTag, "find file by name: Cursor is null");
                return null;
            }
            int fileIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
            int displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);

            if (cursor.getCount() > 0) {
                // A new cursor sits before the first row, so one moveToNext reaches row 0, and
                // with no sort order given, the provider decides which duplicate comes first.
                cursor.moveToNext(); // Take only the first row

                long id = cursor.getLong(fileIdColumn);
                String displayName = cursor.getString(displayNameColumn);

                Uri contentUri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id);
                return new FileInfo(id, contentUri, displayName);
            } else {
                Logger.debug(logTag, "find file by name: Cursor is empty");
                return null;
            }
        }
    }

    /**
     * Works like findFileByName but queries the single item Uri directly, so it needs no selection
     * and reuses the given Uri in the result.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    @Nullable
    private static FileInfo findFileByUri(@NonNull Context context, @NonNull Uri uri) {
        final String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME
        };

        try (Cursor cursor = context.getContentResolver().query(uri,
                projection, null, null, null)) {

            if (cursor == null) {
                Logger.debug(logTag, "find file by URI: Cursor is null");
                return null;
            }
            int fileIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
            int displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);

            if (cursor.getCount() > 0) {
                cursor.moveToNext(); // Take only the first row

                long id = cursor.getLong(fileIdColumn);
                String displayName = cursor.getString(displayNameColumn);

                return new FileInfo(id, uri, displayName);
            } else {
                Logger.debug(logTag, "find file by URI: Cursor is empty");
                return null;
            }
        }
    }
}
