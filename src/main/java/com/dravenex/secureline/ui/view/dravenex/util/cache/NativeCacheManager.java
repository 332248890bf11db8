/*
 * Keeps downloaded attachments, bitmap thumbnails and files picked from content URIs in a
 * MediaFile-backed cache, and keeps each cached file's path in step with the attachment records
 * held by MessageManager. Lookups go from ids to an AttachedFile record, then to a MediaFile built
 * from the record's cached path, and that MediaFile is used only when it reports ready and
 * existing. Writes run as Runnables on BackgroundExecutors. The download and copy tasks report
 * back on the main looper through LoadCallback or PickCallback, while the bitmap write and
 * overflow tasks report nothing. After each bitmap write the oldest record can be dropped, and
 * thumbnail creation schedules a pass that removes cache children until the total size falls to a
 * limit.
 */
package com.dravenex.secureline.ui.view.dravenex.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.bitmap.ImageCacheEntry;
import app.cache.bitmap.MediaFile;
import app.chat.request.GetFileRequest;
import app.common.util.AppPreferences;
import app.contacts.model2.LogSection;
import app.data.manager.MessageManager;
import app.log.Logger;
import app.messages.response.AttachedFile;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.executive.service.BackgroundExecutors;
import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;
import com.dravenex.sl2_bb.CTAppExtension;

import gd.file.GdFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeCacheManager implements MediaHelper {
    public static final String LOG_TAG = "i";

    private static final String SEPARATOR = "_";
    private static final String THUMB_PREFIX = "thumb-";
    /**
     * isSaved compares getContentLength() / 1024 against this value, so with integer division a
     * length of 10,485,759 gives 10239 and passes, while 10,485,760 gives 10240 and does not.
     */
    public static final int SMALL_FILE_LIMIT = 10 * 1024; // 10 MB
    /**
     * trimIfOverLimit drops the oldest record only when the value from getLatestTimestamp is
     * greater than 20480; a value equal to it does not trigger a trim.
     */
    private static final int TRIM_THRESHOLD = 20 * 1024; // 20 MB
    /**
     * OverflowCheckTask compares cache.getSize() against 5120 and keeps removing children while
     * the remaining total is above it.
     */
    private static final int OVERFLOW_LIMIT = 5 * 1024;  // 5 MB
    /**
     * isLocked returns false once getLatestTimestamp(true) plus the file length divided by 1024
     * reaches 30720, for example 30000 + 720.
     */
    private static final int SIZE_LIMIT = 30 * 1024; // 30 MB

    /**
     * Created lazily by getInstance on the first call and returned on every later call.
     */
    private static NativeCacheManager instance;

    /**
     * Set as constructor private.
     */
    private NativeCacheManager() {}

    /**
     * A null filePath returns true, so a record with nothing cached counts as handled. Otherwise
     * the method returns false when the entry is not ready or missing. For an existing entry, the
     * result of isValid decides both the return value and whether removeAttachment drops the
     * database record for this conversation and file.
     */
    private boolean removeCachedFile(@Nullable String filePath, long conversationId, long fileId) {
        if (filePath != null) {
            // Clear caching status in database
            // filePath is null if there is no cached file.
            boolean removed;
            MediaFile entry = MediaFile.fromPath(filePath, MediaFile.StorageAction.CACHE);
            if (!entry.isReady() || !entry.exists()) return false;
            removed = entry.exists();
            removed = removed && entry.isValid();
            if (removed) {
                MessageManager.getInstance().removeAttachment(conversationId, fileId);
            }
            return removed;
        }
        return true;
    }

    public static NativeCacheManager getInstance() {
        if (instance == null) {
            instance = new NativeCacheManager();
        }
        return instance;
    }

    /**
     * Reads getLatestTimestamp with the given flag and, when it exceeds TRIM_THRESHOLD, removes
     * one record, the one from getOldestFileInfo. A total far over the threshold therefore shrinks
     * by only one entry per call, and each later BitmapWriteTask run repeats the check.
     */
    private void trimIfOverLimit(boolean readOnly) {
        long contentLength = MessageManager.getInstance().getLatestTimestamp(readOnly);
        if (contentLength > TRIM_THRESHOLD) {
            AttachedFile message = MessageManager.getInstance().getOldestFileInfo(readOnly);
            removeEntry(message);
        }
    }

    /**
     * Passes the record's conversation id, file id and cached path to removeCachedFile. A null
     * record yields false, while a record with no cached path yields true because removeCachedFile
     * treats a null path as done.
     */
    private boolean removeEntry(@Nullable AttachedFile message) {
        if (message != null) {
            long conversationId = message.getConversationId();
            long fileId = message.getFileId();
            String cachedPath = message.getCachedPath();
            return removeCachedFile(cachedPath, conversationId, fileId);
        }
        return false;
    }

    /**
     * Clears the whole cache location in one call and only logs the result; the attachment records
     * in MessageManager are not touched here.
     */
    @Override
    public void release() {
        boolean removed = MediaFile.cache().clearLocation();
        Logger.debug(LOG_TAG, "All files are removed from cache : " + removed);
    }

    /**
     * Looks up the record for the conversation and file and passes it to removeEntry, so a call
     * removes the cached file when present and returns that outcome; false when no record exists.
     */
    @Override
    public boolean isInRange(long fileId, long conversationId) {
        AttachedFile message = MessageManager.getInstance().getFileInfo(conversationId, fileId);
        return removeEntry(message);
    }

    /**
     * Passes the oldest record from a read-only lookup to removeEntry, so each call removes at
     * most one cached file and returns false when there is no record.
     */
    @Override
    public boolean isReady() {
        AttachedFile message = MessageManager.getInstance().getOldestFileInfo(true);
        return removeEntry(message);
    }

    /**
     * Does nothing; the context is ignored.
     */
    @Override
    public void setup(Context context) {
    }

    /**
     * Synchronous: returns null when the entry for the path is not ready or absent, otherwise the
     * entry's bitmap. decodeAsync runs this same method on a background executor.
     */
    @Override
    public Bitmap decodeFile(String filePath) {
        MediaFile entry = MediaFile.fromPath(filePath, MediaFile.StorageAction.CACHE);
        return (entry.isReady() && entry.exists())
                ? entry.getBitmap() : null;
    }

    /**
     * Walks the paths, skipping nulls and entries that are not ready or do not exist, and ANDs
     * together the isValid result of every remaining entry. An empty list, or one where every path
     * is skipped, returns true. Unlike removeCachedFile, no database record is changed here.
     */
    @Override
    public boolean allExist(@NonNull ArrayList<String> items) {
        Logger.debug(LOG_TAG, "clear cached files: Total Items to remove count = "
                + items.size());
        boolean allRemoved = true;
        for (String filePath : items) {
            if (filePath != null) {
                MediaFile entry = MediaFile.fromPath(filePath, MediaFile.StorageAction.CACHE);
                if (!entry.isReady() || !entry.exists()) continue;
                boolean removed = entry.isValid();
                Logger.debug(LOG_TAG, "clear cached files: File '" +
                        filePath + "' is removed=" + removed);
                allRemoved &= removed;
            }
        }
        return allRemoved;
    }

    /**
     * Returns the bitmap of the cached file for the record, or null when there is no record, no
     * cached path, or the entry is not ready or missing.
     */
    @Override
    public Bitmap getThumbnail(long fileId, long conversationId) {
        Bitmap thumbnail = null;
        AttachedFile message = MessageManager.getInstance().getFileInfo(conversationId, fileId);
        if (message != null && message.hasCachedPath()) {
            MediaFile entry = MediaFile.fromPath(
                    message.getCachedPath(), MediaFile.StorageAction.CACHE);
            if (entry.isReady() && entry.exists()) {
                thumbnail = entry.getBitmap();
            }
        }
        return thumbnail;
    }

    /**
     * Returns the file name of the oldest record from a read-only lookup, or an empty string with
     * a debug log when there is none.
     */
    @Override
    public String getDirectory() {
        AttachedFile message = MessageManager.getInstance().getOldestFileInfo(true);
        String directory = "";
        if (message != null) {
            directory = message.getFileName();
        } else {
            Logger.debug(LOG_TAG, "File info not found for first cached document");
        }
        return directory;
    }

    /**
     * True only when a record exists, it has a cached path, and the entry at that path is ready
     * and present. The checks match getThumbnail and getEntry, but nothing is loaded.
     */
    @Override
    public boolean isCached(long fileId, long conversationId) {
        AttachedFile message = MessageManager.getInstance().getFileInfo(conversationId, fileId);
        boolean isCached = false;
        if (message != null && message.hasCachedPath()) {
            MediaFile entry = MediaFile.fromPath(
                    message.getCachedPath(), MediaFile.StorageAction.CACHE);
            if (entry.isReady() && entry.exists()) {
                isCached = true;
            }
        }
        return isCached;
    }

    /**
     * Copies the content at the given URI into a temporary cache file.
     * @param context   Context
     * @param fileUri   content URI of the file
     * @param fileName  name of file; a generated name is used when empty.
     * @param callback  Callback to process file after read operation is done.
     * @return          {@link String} path for temporary file
     */
    @Override
    @Nullable
    public String importFile(Context context, Uri fileUri, String fileName, PickCallback callback) {

        // TextUtils.isEmpty covers both null and an empty name, so either gets a name built as
        // shared_file_ plus the current milliseconds, a colon and the nanosecond time, which keeps
        // repeated imports from reusing one name.
        if (TextUtils.isEmpty(fileName)) {
            fileName = "shared_file_" + System.currentTimeMillis() + ":" + System.nanoTime();
        }

        MediaFile entry = MediaFile.of(
                MediaFile.StorageAction.CACHE, MediaFile.MediaType.SHARE, fileName);

        // When the share entry cannot be used, null is returned and the callback is never invoked,
        // so callers must handle null themselves.
        if (!entry.isReady()) return null;

        // The entry is prepared the same way as in getPathFor and DocumentWriteTask: release
        // first, then isValid on any leftover file of the same name, before new content is
        // written.
        entry.release();
        if (entry.exists()) entry.isValid();
        // The path is returned at once while the copy still runs in the background; the file is
        // complete only once PickCallback.onPicked arrives on the main thread.
        String path = entry.getPath();

        // Copy file
        BackgroundExecutors.getInstance()
                .executeFileLoaderImmediate(new FileCopyTask(
                        context, fileUri, entry, callback));

        return path;
    }

    /**
     * True when a record for the message's file exists and its content length divided by 1024 is
     * below SMALL_FILE_LIMIT; a missing record gives false.
     */
    @Override
    public boolean isSaved(long fileId) {
        AttachedFile message = MessageManager.getInstance().getFileForMessage(fileId);
        return message != null && message.getContentLength() / 1024 < SMALL_FILE_LIMIT;
    }

    /**
     * Queues a BitmapWriteTask that carries the overwrite flag through to saveAttachment; save
     * queues the same task with overwrite false.
     */
    @Override
    public void saveThumbnail(Bitmap thumbnail, long conversationId, long fileId, boolean overwrite) {
        BackgroundExecutors.getInstance().executeCaching(
                new BitmapWriteTask(thumbnail, conversationId, fileId, overwrite));
    }

    /**
     * Decodes the file into a bitmap bounded by 300 by 300, telling BitmapUtils whether the File
     * is a GdFile. The bitmap is stored under thumb- plus the file's name, and the entry name is
     * returned. The result is null when the file does not exist or decoding fails. If the
     * thumbnail entry is not ready, the method returns null early without scheduling the overflow
     * check; in every other case it schedules an OverflowCheckTask.
     */
    @Override
    public String getPathFor(File file) {
        String thumb = null;
        if (file.exists()) {
            // Cache thumb
            MediaFile entry = MediaFile.of(
                    MediaFile.StorageAction.CACHE, MediaFile.MediaType.IMAGE, THUMB_PREFIX + file.getName());
            if (!entry.isReady()) return thumb;
            boolean isGdFile = file instanceof GdFile;
            Bitmap thumbnail = BitmapUtils.decodeBitmap(file.getAbsolutePath(), isGdFile, 300, 300);
            if (thumbnail != null) {
                entry.release();
                if (entry.exists()) entry.isValid();
                entry.putBitmap(thumbnail);
                thumb = entry.getName();
            } else {
                Logger.warn(LOG_TAG, "Caching file in native cache failed on creating thumb");
            }
        }
        BackgroundExecutors.getInstance().executeCaching(new OverflowCheckTask());
        return thumb;
    }

    /**
     * Looks up the record by file id alone and queues a DocumentWriteTask with the optional cancel
     * flag. When no record is found, the task still runs and reports onFailure on the main thread.
     */
    @Override
    public void load(Context context, long fileId, LoadCallback callback,
                     @Nullable AtomicBoolean cancelFlag) {
        AttachedFile message = MessageManager.getInstance().getFileForMessage(fileId);
        BackgroundExecutors.getInstance().executeFileLoaderImmediate(
                new DocumentWriteTask(context, message, callback, cancelFlag));
    }

    /**
     * Resolves the record by file id and hands it to removeEntry, so the cached file and its
     * record are dropped when isValid succeeds.
     */
    @Override
    public boolean isDeleted(long fileId) {
        AttachedFile message = MessageManager.getInstance().getFileForMessage(fileId);
        return removeEntry(message);
    }

    /**
     * Returns the ready, existing MediaFile for the record's cached path, or null. The empty
     * if-branch keeps the entry and the else discards it.
     */
    @Override
    public MediaFile getEntry(long fileId, long conversationId) {
        AttachedFile message = MessageManager.getInstance().getFileInfo(conversationId, fileId);
        MediaFile entry = null;
        if (message != null && message.hasCachedPath()) {
            entry = MediaFile.fromPath(
                    message.getCachedPath(), MediaFile.StorageAction.CACHE);
            if (entry.isReady() && entry.exists()) {
            } else entry = null;
        }
        return entry;
    }

    /**
     * Returns true when no record exists, or when getLatestTimestamp(true) plus the record's
     * content length divided by 1024 stays below SIZE_LIMIT. For example, 30000 plus 700 gives
     * 30700, which is below 30720 and returns true.
     */
    @Override
    public boolean isLocked(long fileId) {
        long contentLength = MessageManager.getInstance().getLatestTimestamp(true);
        AttachedFile message = MessageManager.getInstance().getFileForMessage(fileId);
        long fileLength = (message != null ? message.getContentLength() : 0);
        fileLength = fileLength / 1024;

        return message == null || (contentLength + fileLength) < SIZE_LIMIT;
    }

    /**
     * Same as saveThumbnail with overwrite false.
     */
    @Override
    public void save(Bitmap bitmap, long conversationId, long fileId) {
        BackgroundExecutors.getInstance().executeCaching(
                new BitmapWriteTask(bitmap, conversationId, fileId));
    }

    /**
     * Unlike load, the record is found by conversation and file id, and no cancel flag is passed,
     * so GetFileRequest gets a null flag.
     */
    @Override
    public void fetch(Context context, long fileId, long conversationId, LoadCallback callback) {
        AttachedFile message = MessageManager.getInstance().getFileInfo(conversationId, fileId);
        BackgroundExecutors.getInstance().executeFileLoaderImmediate(
                new DocumentWriteTask(context, message, callback, null));
    }

    /**
     * Runs decodeFile on the file-loader executor and posts the result, null included, to the main
     * looper, so callback.onBitmap runs on the main thread.
     */
    @Override
    public void decodeAsync(String filePath, @NonNull BitmapCallback callback) {
        BackgroundExecutors.getInstance().executeFileLoaderImmediate(() -> {
            Bitmap bitmap = NativeCacheManager.this.decodeFile(filePath);
            new Handler(Looper.getMainLooper()).post(() -> callback.onBitmap(bitmap));
        });
    }

    /**
     * Does nothing with the list.
     */
    @Override
    @Deprecated
    public void removeAll(ArrayList<String> filePathList) {
    }

    /**
     * Same lookup as getEntry, but returns the entry's File, or null when no usable cached file
     * exists.
     */
    @Override
    @Deprecated
    public File getFile(long fileId, long conversationId) {
        AttachedFile message = MessageManager.getInstance().getFileInfo(conversationId, fileId);
        File cachedFile = null;
        if (message != null && message.hasCachedPath()) {
            MediaFile entry = MediaFile.fromPath(
                    message.getCachedPath(), MediaFile.StorageAction.CACHE);
            if (entry.isReady() && entry.exists()) {
                cachedFile = entry.getFile();
            }
        }
        return cachedFile;
    }

    /**
     * Clears the shared area that importFile writes into, not the cache location cleared by
     * release.
     */
    @Override
    public void reset() {
        boolean removed = MediaFile.share().clearShared();
        Logger.debug(LOG_TAG, "All files are removed from cache : " + removed);
    }

    /**
     * Writes one bitmap into the image cache, records it with MessageManager, then runs the trim
     * check. primaryId and secondaryId take the two ids in the order save and saveThumbnail pass
     * them, and buildFileName and the MessageManager calls use them as named.
     */
    private class BitmapWriteTask implements Runnable {
        private long primaryId;
        private long secondaryId;
        private Bitmap bitmap;
        private boolean overwrite;
        private MediaFile entry; // bitmap cache file
        /**
         * Set by createEntry; when true, run skips writing and recording but still trims.
         */
        private boolean alreadyExists;

        public BitmapWriteTask(Bitmap bitmap, long primaryId, long secondaryId) {
            this.primaryId = primaryId;
            this.secondaryId = secondaryId;
            this.bitmap = bitmap;
            overwrite = false;
        }

        public BitmapWriteTask(Bitmap bitmap, long primaryId, long secondaryId, boolean overwrite) {
            this.primaryId = primaryId;
            this.secondaryId = secondaryId;
            this.bitmap = bitmap;
            this.overwrite = overwrite;
        }

        /**
         * Builds primaryId, an underscore, secondaryId and a dot plus the record's extension, for
         * example 12_345.jpg, or 12_345 when there is no extension. It returns null when
         * getFileInfo finds no record, which stops the task.
         */
        private String buildFileName() {
            AttachedFile message = MessageManager.getInstance().getFileInfo(
                    secondaryId, primaryId);
            if (message == null) {
                return null;
            }
            String fileExtension = message.getFileExtension();
            fileExtension = TextUtils.isEmpty(fileExtension) ? "" : "." + fileExtension;
            return primaryId + SEPARATOR + secondaryId + fileExtension;
        }

        /**
         * Returns false, so run writes nothing, when the pair is already cached, no record exists,
         * or the image entry is not ready. On success, entry is set and alreadyExists records
         * whether a file was already present after release.
         */
        private boolean createEntry() {
            // When isFileCached returns true, nothing is written and the trim below is skipped.
            if (MessageManager.getInstance().isFileCached(secondaryId, primaryId)) {
                return false;
            }
            String fileName = buildFileName();
            if (fileName == null) return false;
            entry = MediaFile.of(
                    MediaFile.StorageAction.CACHE, MediaFile.MediaType.IMAGE, fileName);
            if (!entry.isReady()) {
                bitmap = null;
                return false;
            }
            entry.release();
            alreadyExists = entry.exists();
            return true;
        }

        /**
         * The bitmap reference is cleared in finally and on the early return, so the task does not
         * keep the image alive after it finishes. trimIfOverLimit(false) runs whenever createEntry
         * succeeded, even if the write failed or the file already existed.
         */
        @Override
        public void run() {
            if (!createEntry()) {
                bitmap = null;
                return;
            }
            if (!alreadyExists) {
                try {
                    // saveAttachment is reached only after putBitmap reports success, so a failed
                    // write leaves MessageManager unchanged and is only logged.
                    boolean isWritten = entry.putBitmap(bitmap);
                    if (isWritten) {
                        boolean recordWasSaved = MessageManager.getInstance().saveAttachment(
                                secondaryId,
                                primaryId,
                                entry.getName(),
                                entry.getTimestamp(),
                                System.currentTimeMillis(),
                                overwrite);
                        if (!recordWasSaved) {
                            // Validity also removes the file.
                            entry.isValid();
                        }
                    } else {
                        Logger.logError(LOG_TAG, LogSection.General,
                                "CacheImageFileRunnable.run() write Bitmap to file is failed!");
                    }
                } finally {
                    bitmap = null;
                }
            }
            trimIfOverLimit(false);
        }
    }

    /**
     * Downloads one attachment through TaskDispatcher, stores it as a document cache entry,
     * records it with MessageManager, and reports the outcome once on the main thread.
     */
    private static class DocumentWriteTask implements Runnable {
        private LoadCallback callback;
        private AttachedFile message;
        private Context context;
        private Handler handler;
        private AtomicBoolean cancelFlag;

        public DocumentWriteTask(Context context, AttachedFile message,
                                 LoadCallback callback, @Nullable AtomicBoolean cancelFlag) {
            this.callback = callback;
            this.message = message;
            this.context = context;
            // The Handler is built in the constructor from the context's main looper, so a null
            // context throws here rather than in run.
            this.handler = new Handler(this.context.getMainLooper());
            this.cancelFlag = cancelFlag;
        }

        /**
         * Returns false for a null record, an IOException, a null byte stream, an entry that is
         * not ready, a failed write, or a record that saveAttachment refuses. Only a written file
         * with a saved record gives true.
         */
        private boolean writeDocument() {
            if (message == null) {
                return false;
            }
            ByteArrayOutputStream baos;
            try {
                // Request the file content.
                long memberId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
                GetFileRequest getFileRequest = new GetFileRequest();
                getFileRequest.setMemberId(memberId);
                // The message was checked for null at the start of this method.
                getFileRequest.setConversationId(message.getConversationId());
                getFileRequest.setFileId(message.getFileId());
                // The cancel flag is null when the task comes from fetch.
                getFileRequest.setCancelFlag(cancelFlag);
                baos = TaskDispatcher.getInstance().downloadFileBytes(context, getFileRequest);

            } catch (IOException e) {
                Logger.errorWithException(LOG_TAG, "Error loading file", e);
                return false;
            }
            if (baos == null) {
                return false;
            }

            // Save byte array in a file
            // First, create metadata
            boolean fileWritten;
            MediaFile entry = MediaFile.of(MediaFile.StorageAction.CACHE,
                            MediaFile.MediaType.DOCUMENT, message.getFileName());

            if (!entry.isReady()) return false;

            entry.release();
            if (entry.exists()) entry.isValid();
            fileWritten = entry.writeBytes(baos);

            // Unlike BitmapWriteTask, overwrite is always true here, and a refused record turns a
            // successful write into a failure.
            if (fileWritten) {
                // Bytes were written to file. Now store file path in DB.
                boolean recordSaved = MessageManager.getInstance().saveAttachment(
                        message.getConversationId(),
                        message.getFileId(),
                        entry.getName(),
                        entry.getTimestamp(),
                        System.currentTimeMillis(),
                        true);
                if (!recordSaved) {
                    // Validity also removes the file.
                    entry.isValid();
                    fileWritten = false;
                }
            }

            return fileWritten;
        }

        /**
         * The callback and handler are copied to locals before posting because the fields are
         * nulled right after post, before the posted lambda runs. onSuccess always receives null.
         */
        @Override
        public void run() {
            boolean isFailed = !writeDocument();
            Handler postHandler = handler;
            LoadCallback loadCallback = callback;
            postHandler.post(() -> {
                if (isFailed) {
                    loadCallback.onFailure();
                } else {
                    loadCallback.onSuccess(null);
                }
            });
            // Clearing these fields drops the task's references to the context and callback once
            // the result has been posted.
            handler = null;
            context = null;
            callback = null;
        }
    }

    /**
     * Copies the content behind a URI into the MediaFile prepared by importFile, then reports
     * onPicked or onCancelled on the main thread, each with that entry.
     */
    private static class FileCopyTask implements Runnable {
        private Uri fileUri; // source file URI
        private MediaFile cacheEntry; // temporary file for working with document
        private Context context;
        private Handler handler;
        private PickCallback callback;

        public FileCopyTask(Context context, Uri fileUri, MediaFile cacheEntry,
                            @NonNull PickCallback callback) {
            this.fileUri = fileUri;
            this.cacheEntry = cacheEntry;
            this.context = context;
            this.handler = new Handler(this.context.getMainLooper());
            this.callback = callback;
        }

        /**
         * Any exception from opening or writing yields false with a warning. The stream is closed
         * in finally whenever it was opened, and a close failure is only logged without changing
         * the result.
         */
        private boolean copyUriToFile() {
            InputStream inputStream = null;
            boolean result;
            try {
                inputStream = context.getContentResolver().openInputStream(fileUri);
                result = cacheEntry.writeStream(inputStream);
            } catch (Exception e) {
                result = false;
                Logger.logWarning(LOG_TAG, LogSection.Message,
                        "Error copying file from URI to" +
                                " temporary file: " + e.getClass().getSimpleName() +
                                ".Message=" + e.getMessage());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.logWarning(LOG_TAG, LogSection.Message,
                                "Error closing input stream on copying file from URI: " +
                                        e.getMessage());
                    }
                }
            }
            return result;
        }

        /**
         * Locals hold the handler and callback because the fields are cleared after posting;
         * cacheEntry is not cleared because the posted lambda reads it.
         */
        @Override
        public void run() {
            boolean fileCopied = copyUriToFile();
            Handler postHandler = handler;
            PickCallback pickCallback = callback;
            postHandler.post(() -> {
                if (fileCopied) {
                    pickCallback.onPicked(cacheEntry);
                } else {
                    pickCallback.onCancelled(cacheEntry);
                }
            });
            handler = null;
            callback = null;
            context = null;
        }
    }

    /**
     * Shrinks the cache by removing children until the reported size is at or below
     * OVERFLOW_LIMIT.
     */
    private static class OverflowCheckTask implements Runnable {
        MediaFile cache = null;

        /**
         * MediaFile.cache() and refreshFileFromLocation run on the thread that creates the task,
         * before it is queued; run then works on that object on the caching executor.
         */
        public OverflowCheckTask() {
            cache = MediaFile.cache();
            cache.refreshFileFromLocation();
        }

        @Override
        public void run() {
            // A cache that is not ready is only logged; the size check below still runs.
            if (!cache.isReady()) {
                Logger.error(LOG_TAG, "File operation is not allowed for check native cache on overflow.");
            }

            long totalSize = cache.getSize(); // kb

            Logger.debug(LOG_TAG, totalSize + " kb");

            // The limit is tested before each child, so the child that brings the total down is
            // the last one removed. With totalSize 6000 and children reporting 512000 and 600000,
            // the first is removed (6000 > 5120, difference 500), then the second (5500 > 5120,
            // difference 1085), and the loop returns at a third child since 4915 is not above
            // 5120.
            if (totalSize > OVERFLOW_LIMIT) {
                // Remove cached files until the size is within the overflow limit.
                ArrayList<ImageCacheEntry> children = cache.getChildren();
                long differenceSize = 0;

                for (ImageCacheEntry child : children) {
                    // Convert to kilobytes
                    long childByteSize = child.getTimestamp() / 1024;
                    if ((totalSize - differenceSize) > OVERFLOW_LIMIT) {
                        child.isValid();
                        differenceSize += childByteSize;
                    } else return;
                }
            }
        }
    }
}
