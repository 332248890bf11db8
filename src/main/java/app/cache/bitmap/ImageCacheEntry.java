package app.cache.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * An image cache entry.
 */
public interface ImageCacheEntry {

    /**
     * Initializes the cache entry.
     *
     * @param applicationContext the application context.
     */
    void init(Context applicationContext);

    /**
     * Releases resources associated with the entry.
     */
    void release();

    /**
     * @return true if the entry's directory was cleared.
     */
    boolean clearDirectory();

    /**
     * @return the entry name.
     */
    @Nullable
    String getName();

    /**
     * @return the full entry path.
     */
    @Nullable
    String getPath();

    /**
     * @return if the entry exists.
     */
    boolean exists();

    /**
     * @return if the entry is valid.
     */
    boolean isValid();

    /**
     * @return the entry's data bitmap, or null if not available.
     */
    @Nullable
    Bitmap getBitmap();

    /**
     * @return the entry's scaled data bitmap, or null if not available.
     */
    @Nullable
    Bitmap getScaledBitmap(int maxWidth, int maxHeight);

    /**
     * Associates the given bitmap with the cache entry.
     *
     * @param value the value to be set as the entry's bitmap data.
     * @return true when the value is successfully updated.
     */
    boolean putBitmap(Bitmap value);

    /**
     * Writes a stream to the entry's file.
     *
     * @return true if the file was successfully written.
     */
    boolean writeStream(InputStream inputStream);

    /**
     * Writes bytes to the entry's file.
     *
     * @param byteArrayOutputStream - data to write into file.
     *
     * @return true if file writing operation succeeded.
     */
    boolean writeBytes(ByteArrayOutputStream byteArrayOutputStream);

    /**
     * Moves the entry's file to the given path.
     *
     * @param path the file's new path.
     * @return true when the file is successfully moved.
     */
    boolean moveTo(String path);

    /**
     * Save the bitmap associated with this cache entry to the given file.
     *
     * @param imgFile target image file.
     * @param accessMode the access mode for the image file.
     *
     * @return true if the write succeeds.
     */
    boolean saveToFile(File imgFile, MediaFile.AccessMode accessMode);

    /**
     * Get the cache entry's timestamp.
     *
     * @return the timestamp.
     */
    long getTimestamp();

    /**
     * Get the cache entry's file's last modified date.
     *
     * @return the entry last modified time.
     */
    long getLastModified();

    /**
     * Get the cache entry file's byte size.
     *
     * @return entry size in bytes.
     */
    long getSize();

    /**
     * Clears any file handles or caches.
     */
    void clear();

    /**
     * Get the child versions of this cache entry.
     *
     * @return the child versions set.
     */
    @NonNull
    ArrayList<ImageCacheEntry> getChildren();
}
