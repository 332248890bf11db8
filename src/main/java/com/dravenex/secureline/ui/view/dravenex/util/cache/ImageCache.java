/*
 * Keeps image thumbnails and downloaded documents as files in the app's internal storage and cache
 * directory, with a record for each cached file kept through MessageManager. setup must run first,
 * because it builds the two folder paths, ending in a separator, that the save and load tasks
 * append file names to. ImageSaveTask writes bitmaps as PNG on the caching executor. FileLoadTask
 * downloads documents on the file-loader executor and posts its result to the main thread. Several
 * lookup methods read a record and then test, load or delete its file, and size limits are counted
 * in kilobytes.
 */
package com.dravenex.secureline.ui.view.dravenex.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.request.GetFileRequest;
import app.common.util.AppPreferences;
import app.messages.response.AttachedFile;
import app.log.Logger;
import app.data.manager.MessageManager;
import app.contacts.model2.LogSection;
import app.messaging.tasks.TaskDispatcher;
import app.cache.bitmap.MediaFile;
import app.file.stream.FileHandle;
import app.file.stream.FileOutputHandle;

import com.dravenex.secureline.executive.service.BackgroundExecutors;
import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;
import com.dravenex.secureline.ui.view.dravenex.util.cache2.CacheFileUtils;
import com.dravenex.sl2_bb.CTAppExtension;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton store for cached image files and documents kept in internal storage.
 */
@Deprecated
public class ImageCache implements MediaHelper {

    public static final String LOG_TAG = "j";

    private static final String NAME_SEPARATOR = "_";

    private static final String CACHED_FILES_DIR = "cached_files";
    private static final String CACHED_DOCS_DIR = "cached_docs";

    /**
     * 30720 KB; isLocked compares the projected document total against this value.
     */
    private static final int MAX_CACHE_SIZE_KB = 30 * 1024;
    /**
     * 5120 KB; CacheTrimTask starts deleting only above this size and stops once the projected
     * size is at or below it.
     */
    private static final int TRIM_TARGET_KB = 5 * 1024;

    /**
     * 20480 KB; trimCache compares the value from getLatestTimestamp against this.
     */
    private static final int MAX_DOCS_SIZE_KB = 20 * 1024;

    /**
     * 10240 KB; isSaved accepts only records whose content length, in whole KB, is below this.
     */
    public static final int MAX_ENTRY_SIZE_KB = 10 * 1024;

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ImageCache instance;

    private ImageCache() {
    }

    /**
     * Writes one bitmap as a PNG file into the cached files folder, registers it through
     * saveAttachment and then calls trimCache(false). It runs on the caching executor, so the
     * bitmap must stay valid until run executes.
     */
    private class ImageSaveTask implements Runnable {

        /**
         * Passed unchanged to saveAttachment. The constructor without this flag sets it to false.
         */
        private boolean overwrite;
        /**
         * Set by prepareTarget; when it is true, run writes nothing and leaves the existing file
         * as it is.
         */
        private boolean targetExists;
        private File targetFile;
        private long fileId;
        private long sourceId;
        /**
         * Set to null on every exit from run, so the task keeps no reference to the image
         * afterwards.
         */
        private Bitmap bitmap;

        public ImageSaveTask(Bitmap bitmap, long fileId, long sourceId) {
            this.fileId = fileId;
            this.sourceId = sourceId;
            this.bitmap = bitmap;
            this.overwrite = false;
        }

        public ImageSaveTask(Bitmap bitmap, long fileId, long sourceId, boolean overwrite) {
            this.fileId = fileId;
            this.sourceId = sourceId;
            this.bitmap = bitmap;
            this.overwrite = overwrite;
        }

        /**
         * Example: fileId 7, sourceId 3 and extension "png" give "7_3.png", and an empty extension
         * gives "7_3". Returns null when MessageManager has no record, which makes prepareTarget
         * fail.
         */
        private String buildFileName() {
            AttachedFile attachedFile;
            attachedFile = MessageManager.getInstance().getFileInfo(sourceId, fileId);
            if (attachedFile != null) {
                String ext = attachedFile.getFileExtension();
                return fileId + NAME_SEPARATOR + sourceId + (TextUtils.isEmpty(ext) ? "" : ("." + ext));
            }
            return null;
        }

        /**
         * Returns true only when the pair is not already cached, a record exists, setup has run
         * and the name stays inside the folder. As a side effect it sets targetFile and
         * targetExists, which run then uses.
         */
        private boolean prepareTarget() {
            if (MessageManager.getInstance().isFileCached(sourceId, fileId)) {
                return false;
            }
            String name = buildFileName();
            if (name != null) {
                // A null path means setup has not been called. The exception is thrown and caught
                // at once only so that a stack trace is logged.
                if (cachedFilesPath != null) {
                    targetFile = new FileHandle(cachedFilesPath + name).file;
                    // Canonical paths are compared, so a name from the record that resolves
                    // elsewhere, for example through "..", is refused.
                    if (!isInsideDirectory(cachedFilesPath, targetFile)) {
                        Logger.warn(LOG_TAG, "Saving image: file name does not resolve inside the cache folder");
                        return false;
                    }
                    targetExists = targetFile.exists();
                    return true;
                } else {
                    bitmap = null;
                    try {
                        throw new Exception("Internal storage path was not initialized. You should call #init(Context) method before.");
                    } catch (Exception e) {
                        Logger.errorWithException(LOG_TAG, "Saving image", e);
                    }
                }
            }
            return false;
        }

        @Override
        public void run() {
            // When preparation fails, the method returns before trimCache, so no trim happens.
            if (!prepareTarget()) {
                bitmap = null;
                return;
            }
            OutputStream fos = null;
            try {
                // only a newly created file is written, an existing one is left untouched
                if (!targetExists && targetFile.createNewFile()) {
                    fos = new FileOutputHandle(targetFile).outputStream;
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    // If the record cannot be saved, the new file is deleted so that no file stays
                    // on disk without a record.
                    if (!MessageManager.getInstance().saveAttachment(sourceId, fileId, targetFile.getAbsolutePath(),
                            targetFile.length(), System.currentTimeMillis(), overwrite)) {
                        targetFile.delete();
                    }
                }
            } catch (IOException e) {
                Logger.errorWithException(LOG_TAG, "Saving image", e);
            } finally {
                bitmap = null;
                // Flushed before it is closed, and each step logs its own failure, so a failing
                // flush does not stop the close.
                if (fos != null) {
                    try {
                        fos.flush();
                    } catch (IOException e) {
                        Logger.logError(LOG_TAG, LogSection.General, "CacheImageFileRunnable.run() fos.flush() exception: " + e.getMessage());
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Logger.logError(LOG_TAG, LogSection.General, "CacheImageFileRunnable.run() fos.close() exception: " + e.getMessage());
                    }
                }

            }
            // Runs after every attempt that got past preparation, even when the file already
            // existed or writing threw.
            trimCache(false);
        }
    }

    /**
     * A separator is appended to the canonical base so that a sibling such as "cached_files2"
     * cannot pass the prefix test for "cached_files". A null dirPath becomes the text "null"
     * through String.valueOf. An IOException returns false, which callers treat as a refusal.
     */
    private boolean isInsideDirectory(String dirPath, File file) {
        try {
            String base = new File(String.valueOf(dirPath)).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            Logger.errorWithException(LOG_TAG, "Resolving cache file path", e);
            return false;
        }
    }

    /**
     * Deletes only the direct children and logs each result. File.delete fails on a non-empty
     * subfolder, so such subfolders remain. A path that does not exist, or is not a directory, is
     * ignored.
     */
    private void clearDirectory(String path) {
        final File file = new FileHandle(path).file;
        if (file.exists() && file.isDirectory()) {
            for (String child : file.list()) {
                Logger.debug(LOG_TAG, "Removed file " + child + " : " + new FileHandle(file, child).file.delete());
            }
        }
    }

    /**
     * Shrinks a folder tree by deleting files oldest first, ordered by last-modified time, until
     * the projected size falls to TRIM_TARGET_KB.
     */
    private class CacheTrimTask implements Runnable {

        private final String path;

        public CacheTrimTask(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            // The size is measured once, before any deletion, and counted in floored KB per file,
            // so any file under 1024 bytes counts as zero.
            long size = directorySizeKb(new FileHandle(path).file);
            Logger.debug(LOG_TAG, size + " kb");
            if (size > TRIM_TARGET_KB) {
                ArrayList<File> files = collectFilesByAge(new FileHandle(path).file);
                long totalReleased = 0;
                for (File f : files) {
                    long fSize = f.length() / 1024;
                    // Example: size 6000 with oldest files of 700 and 500 KB. 6000 > 5120, so the
                    // first is deleted (released 700). 5300 > 5120, so the second is deleted
                    // (released 1200). 4800 is not above the target, so the loop stops.
                    long projectedSize = size - totalReleased;
                    if (projectedSize > TRIM_TARGET_KB) {
                        f.delete();
                        totalReleased += fSize;
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * At most one entry is removed per call. It is the one getOldestFileInfo returns for the same
     * flag, and it goes only when the value from getLatestTimestamp exceeds MAX_DOCS_SIZE_KB
     * (20480). Its file and its record are dropped together.
     */
    private void trimCache(boolean inDocs) {
        long used = MessageManager.getInstance().getLatestTimestamp(inDocs);
        if (used > MAX_DOCS_SIZE_KB) {
            AttachedFile attachedFile = MessageManager.getInstance().getOldestFileInfo(inDocs);
            deleteEntry(attachedFile);
        }
    }

    /**
     * Empties a directory tree, deleting each subfolder after its contents; the directory passed
     * in is itself kept. Returns false for a path that does not exist, and otherwise true only if
     * every deletion succeeded. The argument must be a directory, because listFiles returns null
     * for a plain file.
     */
    private boolean deleteRecursively(File fileOrDirectory) {
        boolean result = false;
        if (fileOrDirectory.exists()) {
            result = true;
            for (File child : fileOrDirectory.listFiles()) {
                boolean otherResult;
                if (child.isFile()) {
                    otherResult = child.delete();
                } else {
                    otherResult = deleteRecursively(child);
                    otherResult &= child.delete();
                }
                result &= otherResult;
            }
        }
        return result;
    }

    /**
     * Ascending by lastModified, so the oldest file comes first.
     */
    private Comparator<File> fileAgeComparator = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            return Long.compare(lhs.lastModified(), rhs.lastModified());
        }
    };

    /**
     * Flattens the tree into a list of plain files. Each recursive level sorts its own list, and
     * the final sort orders the whole result oldest first.
     */
    private ArrayList<File> collectFilesByAge(File element) {
        final ArrayList<File> files = new ArrayList<>();
        for (File child : element.listFiles()) {
            if (child.isFile()) {
                files.add(child);
            } else {
                files.addAll(collectFilesByAge(child));
            }
        }
        Collections.sort(files, fileAgeComparator);
        return files;
    }

    /**
     * A null record returns false and touches nothing on disk.
     */
    private boolean deleteEntry(@Nullable AttachedFile attachedFile) {
        if (attachedFile != null) {
            return deleteFile(attachedFile.getCachedPath(), attachedFile.getConversationId(), attachedFile.getFileId());
        }
        return false;
    }

    /**
     * The record is removed only when the file existed and its deletion succeeded. A missing file
     * leaves the record and returns false. A null path returns true without touching the record.
     */
    private boolean deleteFile(@Nullable String cachedPath, long conversationId, long fileId) {
        boolean result;
        if (cachedPath != null) {
            final File file = new FileHandle(cachedPath).file;
            result = false;
            if (file.exists()) {
                result = file.delete();
            }
            if (result) {
                MessageManager.getInstance().removeAttachment(conversationId, fileId);
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Uses the same per-file rounding down as CacheTrimTask: two files of 1500 bytes each count as
     * 1 + 1 = 2 KB.
     */
    private long directorySizeKb(File file) {
        long total = 0;
        for (File child : file.listFiles()) {
            if (child.isFile()) {
                total += child.length() / 1024;
            } else {
                total += directorySizeKb(child);
            }
        }
        return total;
    }

    public static ImageCache getInstance() {
        if (instance == null) instance = new ImageCache();
        return instance;
    }

    // [BEGIN] methods belonging to MediaHelper

    private String cachedFilesPath;
    /**
     * Both folder paths get a trailing separator in setup, after their folders are created.
     */
    private String cachedDocsPath;
    /**
     * The app cache directory, kept without a trailing separator; getPathFor and CacheTrimTask
     * work under it.
     */
    private String cacheDirPath;

    @Override
    public void reset() {
        // there is nothing to do here...
    }

    /**
     * Clears both internal folders, then everything under the cache directory. The three
     * directories themselves remain, and no records are removed.
     */
    @Override
    public void release() {
        clearDirectory(cachedFilesPath);
        clearDirectory(cachedDocsPath);
        deleteRecursively(new File(cacheDirPath));
    }

    /**
     * Looks up the record for the pair and deletes its file and record through deleteEntry,
     * returning that result.
     */
    @Override
    public boolean isInRange(long fileId, long sourceId) {
        AttachedFile attachedFile = MessageManager.getInstance().getFileInfo(sourceId, fileId);
        return deleteEntry(attachedFile);
    }

    /**
     * Deletes the entry that getOldestFileInfo(true) returns and reports whether deleteEntry
     * succeeded; no record gives false.
     */
    @Override
    public boolean isReady() {
        AttachedFile attachedFile = MessageManager.getInstance().getOldestFileInfo(true);
        return deleteEntry(attachedFile);
    }

    /**
     * Checks that the file exists before loading, so a missing file gives null without calling
     * CacheFileUtils.
     */
    @Override
    public Bitmap decodeFile(String path) {
        FileHandle handle = new FileHandle(path);
        if (handle.file.exists()) {
            return CacheFileUtils.loadBitmapFromCache(path);
        }
        return null;
    }

    /**
     * Returns null when there is no record, the record has no cached path, or the file is gone
     * from disk.
     */
    @Override
    public Bitmap getThumbnail(long fileId, long sourceId) {
        AttachedFile attachedFile = MessageManager.getInstance().getFileInfo(sourceId, fileId);
        if (attachedFile != null && attachedFile.hasCachedPath()) {
            FileHandle handle = new FileHandle(attachedFile.getCachedPath());
            if (handle.file.exists()) {
                return CacheFileUtils.loadBitmapFromCache(attachedFile.getCachedPath());
            }
        }
        return null;
    }

    @Override
    public void decodeAsync(String path, @NonNull BitmapCallback callback) {
    }

    @Override
    public String getDirectory() {
        // Returns the file name of the getOldestFileInfo(true) record, or "" when there is none.
        AttachedFile attachedFile = MessageManager.getInstance().getOldestFileInfo(true);
        if (attachedFile != null) {
            return attachedFile.getFileName();
        }
        Logger.debug(LOG_TAG, "File info not found for first cached document");
        return "";
    }

    /**
     * True only when the record has a cached path and that file still exists. A record whose file
     * was removed gives false.
     */
    @Override
    public boolean isCached(long fileId, long sourceId) {
        AttachedFile attachedFile = MessageManager.getInstance().getFileInfo(sourceId, fileId);
        if (attachedFile != null && attachedFile.hasCachedPath()) {
            FileHandle handle = new FileHandle(attachedFile.getCachedPath());
            return handle.file.exists();
        }
        return false;
    }

    @Override
    public boolean allExist(ArrayList<String> paths) {
        return true;
    }

    /**
     * Integer division floors the length. Example: 10,485,759 bytes gives 10239 < 10240, so true;
     * 10,485,760 bytes gives 10240, so false. No record also gives false.
     */
    @Override
    public boolean isSaved(long fileId) {
        AttachedFile attachedFile = MessageManager.getInstance().getFileForMessage(fileId);
        return attachedFile != null && attachedFile.getContentLength() / 1024 < MAX_ENTRY_SIZE_KB;
    }

    /**
     * Returns at once; the bitmap is compressed later on the caching executor, and overwrite is
     * forwarded to saveAttachment.
     */
    @Override
    public void saveThumbnail(Bitmap thumbnail, long targetId, long conversationId, boolean overwrite) {
        BackgroundExecutors.getInstance().executeCaching(new ImageSaveTask(thumbnail, targetId, conversationId, overwrite));
    }

    /**
     * Decodes the source through BitmapUtils.decodeSampledBitmap with 300 by 300, encodes it to
     * PNG in memory, then writes the bytes to a file that CacheFileUtils creates under
     * cacheDirPath. Returns that file's absolute path, or null when the source is missing,
     * decoding gives null or writing fails. A null cacheFile reaches the NullPointerException
     * handler.
     */
    @Override
    public String getPathFor(File sourceFile) {
        String result = null;
        File cacheFile;
        OutputStream fos = null;
        if (sourceFile.exists()) {
            cacheFile = CacheFileUtils.createCacheFile(cacheDirPath, sourceFile);
            try {
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(sourceFile.getAbsolutePath(), 300, 300);
                if (bitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    fos = new FileOutputHandle(cacheFile).outputStream;
                    fos.write(byteArray);
                    result = cacheFile.getAbsolutePath();
                } else {
                    Logger.warn(LOG_TAG, "Caching file in native cache failed on creating thumb");
                }
            } catch (IOException e) {
                Logger.errorWithException(LOG_TAG, "Caching file in native cache", e);
            } catch (NullPointerException e) {
                Logger.errorWithException(LOG_TAG, "Caching file in native cache - cacheFile is NULL", e);
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                    } catch (IOException e) {
                        Logger.logError(LOG_TAG, LogSection.General, "saveImageThumbToCacheDirectory() fos.flush() exception: " + e.getMessage());
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Logger.logError(LOG_TAG, LogSection.General, "saveImageThumbToCacheDirectory() fos.close() exception: " + e.getMessage());
                    }
                }
            }
        }
        // Queued on every call, even when the source did not exist or nothing was written.
        BackgroundExecutors.getInstance().executeCaching(new CacheTrimTask(cacheDirPath));
        return result;
    }

    /**
     * Same as saveThumbnail with overwrite set to false.
     */
    @Override
    public void save(Bitmap thumbnail, long targetId, long conversationId) {
        BackgroundExecutors.getInstance().executeCaching(new ImageSaveTask(thumbnail, targetId, conversationId));
    }

    /**
     * The record is looked up by message id. A null record is still queued, and the task then
     * reports onFailure.
     */
    @Override
    public void load(Context context, final long targetId, LoadCallback callback, @Nullable AtomicBoolean cancel) {
        AttachedFile fileInfo = MessageManager.getInstance().getFileForMessage(targetId);
        BackgroundExecutors.getInstance().executeFileLoaderImmediate(new FileLoadTask(context, fileInfo, callback, cancel));
    }

    /**
     * Deletes the file and record found for the message id and returns deleteEntry's result.
     */
    @Override
    public boolean isDeleted(long targetId) {
        AttachedFile attachedFile = MessageManager.getInstance().getFileForMessage(targetId);
        return deleteEntry(attachedFile);
    }

    @Nullable
    @Override
    public String importFile(Context context, Uri uri, String tmpName, PickCallback callback) {
        return null;
    }

    /**
     * Looks up the record by conversation and file id and passes no cancel flag.
     */
    @Override
    public void fetch(Context context, long targetId, long sourceId, LoadCallback callback) {
        AttachedFile fileInfo = MessageManager.getInstance().getFileInfo(sourceId, targetId);
        BackgroundExecutors.getInstance().executeFileLoaderImmediate(new FileLoadTask(context, fileInfo, callback, null));
    }

    /**
     * Must run before any save or load, because the tasks build file paths from these fields.
     */
    @Override
    public void setup(Context context) {
        this.cachedFilesPath = context.getFilesDir().getAbsolutePath() + File.separator + CACHED_FILES_DIR;
        this.cachedDocsPath = context.getFilesDir().getAbsolutePath() + File.separator + CACHED_DOCS_DIR;
        this.cacheDirPath = context.getCacheDir().getAbsolutePath();

        FileHandle documentsFile = new FileHandle(cachedFilesPath);
        if (!documentsFile.file.exists()) documentsFile.file.mkdirs();

        File attachmentsFile = new File(cachedDocsPath);
        if (!attachmentsFile.exists()) attachmentsFile.mkdirs();

        // The separator is added after mkdirs, so later concatenations such as cachedFilesPath +
        // name produce paths inside the folders.
        cachedFilesPath += File.separator;
        cachedDocsPath += File.separator;
    }

    @Override
    public File getFile(long fileId, long sourceId) {
        AttachedFile attachedFile = MessageManager.getInstance().getFileInfo(sourceId, fileId);
        if (attachedFile != null && attachedFile.hasCachedPath()) {
            File file = new File(attachedFile.getCachedPath());
            if (file.exists()) return file;
        }
        return null;
    }

    @Nullable
    @Override
    public MediaFile getEntry(long fileId, long sourceId) {
        return null;
    }

    /**
     * True when no record exists, or when the current total plus the file's floored KB stays below
     * 30720. Example: 20000 used plus 11,000,000 bytes (10742 KB) gives 30742, so false.
     */
    @Override
    public boolean isLocked(long fileId) {
        long used = MessageManager.getInstance().getLatestTimestamp(true);
        AttachedFile attachedFile = MessageManager.getInstance().getFileForMessage(fileId);
        return attachedFile == null || used + attachedFile.getContentLength() / 1024 < ImageCache.MAX_CACHE_SIZE_KB;
    }

    /**
     * Null entries and missing files are skipped. Only files are deleted; records are left
     * unchanged.
     */
    @Override
    public void removeAll(ArrayList<String> paths) {
        File result;
        for (String path : paths) {
            if (path != null) {
                result = new FileHandle(path).file;
                if (result.exists()) result.delete();
            }
        }
    }

    /**
     * Downloads one document's bytes, writes them into the documents folder under the record's
     * file name and saves the record with overwrite set. It then posts onSuccess(null) or
     * onFailure to the main thread.
     */
    private class FileLoadTask implements Runnable {

        private Handler handler;
        private LoadCallback callback;
        private Context context;
        private AttachedFile fileInfo;
        private AtomicBoolean cancelFlag;

        public FileLoadTask(Context context, AttachedFile fileInfo, LoadCallback callback, @Nullable AtomicBoolean cancelFlag) {
            this.callback = callback;
            this.fileInfo = fileInfo;
            this.context = context;
            // The Handler is bound to the main looper, so results reach the main thread whichever
            // thread runs the task.
            this.handler = new Handler(context.getMainLooper());
            this.cancelFlag = cancelFlag;
        }

        /**
         * Posts one main-thread message per chunk written.
         */
        private void reportProgress(int progress, LoadCallback callback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // progress updates are currently ignored
                }
            });
        }

        /**
         * Returns null when the record's file name resolves outside the documents folder, which
         * makes loadFile return false.
         */
        private File getTargetFile() {
            File target = new File(cachedDocsPath + fileInfo.getFileName());
            if (!isInsideDirectory(cachedDocsPath, target)) {
                Logger.warn(LOG_TAG, "Error loading file: file name does not resolve inside the documents folder");
                return null;
            }
            return target;
        }

        private boolean loadFile() {
            if (fileInfo == null) {
                return false;
            }
            ByteArrayOutputStream stream;
            try {
                // The value read by getCachedTimestamp is sent as the member id of the request.
                long memberId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
                final GetFileRequest fileRequest = new GetFileRequest();
                fileRequest.setMemberId(memberId);
                fileRequest.setConversationId(fileInfo.getConversationId());
                fileRequest.setFileId(fileInfo.getFileId());
                // The caller's cancel flag goes into the request; fetch passes null here.
                fileRequest.setCancelFlag(cancelFlag);
                stream = TaskDispatcher.getInstance().downloadFileBytes(context, fileRequest);
            } catch (IOException e) {
                Logger.errorWithException(LOG_TAG, "Error loading file", e);
                return false;
            }

            // A null result from downloadFileBytes counts as a failed load.
            if (stream == null) {
                return false;
            }

            File saveFile = getTargetFile();
            boolean saved = false;
            if (saveFile != null && stream != null) {
                saved = writeToFile(stream, saveFile);
            }
            return saved;
        }

        /**
         * Copies the bytes in 1024-byte chunks. Progress is total * 100 / size; for 2500 bytes the
         * chunks 1024, 1024 and 452 give 40, 81 and 100. An empty stream never enters the loop, so
         * size zero is never used as a divisor.
         */
        private boolean writeToFile(ByteArrayOutputStream baos, File file) {
            if (baos == null) return false;
            int size = baos.size();
            LoadCallback callback = this.callback;

            ByteArrayInputStream inputStream = null;
            OutputStream output = null;

            try {
                inputStream = new ByteArrayInputStream(baos.toByteArray());
                output = new FileOutputStream(file);
                byte[] data = new byte[1024];
                int count;
                long percent;
                long total = 0;
                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    percent = total * 100 / size;
                    reportProgress((int) percent, callback);
                    output.write(data, 0, count);
                }

                // If the record cannot be saved, the written file is deleted and the load fails.
                if (!MessageManager.getInstance().saveAttachment(fileInfo.getConversationId(), fileInfo.getFileId(), file.getAbsolutePath(),
                        file.length(), System.currentTimeMillis(), true)) {
                    file.delete();
                    return false;
                }
                return true;
            } catch (FileNotFoundException e) {
                Logger.errorWithException(LOG_TAG, "Error creating File. File Not Found.", e);
                return false;
            } catch (IOException e) {
                Logger.errorWithException(LOG_TAG, "Error creating File. IO Exception.", e);
                return false;
            } finally {
                // Each stream is closed in its own try, so one failing close does not skip the
                // others.
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        Logger.logError(LOG_TAG, LogSection.General, "writeToFile() baos.close() exception: " + e.getMessage());
                    }
                }
                if (output != null) {
                    try {
                        output.flush();
                    } catch (IOException e) {
                        Logger.logError(LOG_TAG, LogSection.General, "writeToFile() output.flush() exception: " + e.getMessage());
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        Logger.logError(LOG_TAG, LogSection.General, "writeToFile() output.close() exception: " + e.getMessage());
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.logError(LOG_TAG, LogSection.General, "writeToFile() input.close() exception: " + e.getMessage());
                    }
                }
            }
        }

        @Override
        public void run() {
            // Runs on the executor thread; only the callback is posted to the main thread.
            final boolean loaded = loadFile();
            final LoadCallback callback = this.callback;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loaded) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure();
                    }
                }
            });
            // Cleared after posting. The posted Runnable keeps its own copies of loaded and
            // callback, so it is unaffected.
            this.handler = null;
            this.context = null;
            this.callback = null;
        }
    }

    // [END] methods belonging to MediaHelper

}
