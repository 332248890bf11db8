/*
 * Declares the contract for a media cache addressed by a user id together with message or cache
 * ids. It covers setup from a Context, saving bitmaps and thumbnails, looking up files and
 * MediaFile entries, existence checks and bulk removal of linked file paths. Results that arrive
 * later come back through this package's callback types: LoadCallback for fetch and load,
 * BitmapCallback for decodeAsync and PickCallback for importFile.
 */
package com.dravenex.secureline.ui.view.dravenex.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.cache.bitmap.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public interface MediaHelper {
    String getDirectory();

    String getPathFor(final File file);

    void setup(Context context);

    boolean isReady();

    void save(Bitmap source, long userId, long msgId);

    void saveThumbnail(Bitmap bitmap, long cacheId, long userId, boolean isManualSave);

    void fetch(Context context, long userId, long cacheId, final LoadCallback callback);

    boolean isSaved(long cacheId);

    boolean isDeleted(long cacheId);

    boolean isCached(long userId, long cacheId);

    boolean allExist(ArrayList<String> linkFiles);

    void decodeAsync(final String filePath, @NonNull BitmapCallback callback);

    Bitmap decodeFile(final String filePath);

    /**
     * The optional AtomicBoolean is a shared flag reference that the caller and the implementation
     * can both see across threads; null passes no flag.
     */
    void load(final Context context, long userId, final LoadCallback callback, @Nullable AtomicBoolean running);

    @Deprecated
    @Nullable
    File getFile(long userId, long messageId);

    @Nullable
    MediaFile getEntry(long userId, long messageId);

    @Nullable
    String importFile(Context context, Uri uri, String imageFilePath, final PickCallback callback);

    /**
     * The WorkerThread annotation means callers must invoke this off the UI thread, and lint flags
     * calls made from the main thread.
     */
    @WorkerThread
    @Nullable
    Bitmap getThumbnail(long userId, long messageId);

    void removeAll(ArrayList<String> linkFiles);

    boolean isInRange(long userId, long id);

    boolean isLocked(long userId);

    void reset();

    void release();
}
