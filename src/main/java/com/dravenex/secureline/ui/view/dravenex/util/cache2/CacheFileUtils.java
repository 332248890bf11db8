/*
 * Static helpers for files used by the app: creating an empty file under a directory, copying a
 * stream into the app cache, copying a content URI into a temporary file on external storage,
 * decoding a cached bitmap, logging the app data tree with sizes, building a timestamp string, and
 * checking by name whether a path is an image. The class keeps no state beyond its constants. Most
 * failures are logged rather than thrown and show up as a null result, or as a file that may be
 * empty.
 */
package com.dravenex.secureline.ui.view.dravenex.util.cache2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.contacts.model2.LogSection;
import app.file.stream.FileHandle;
import app.file.stream.FileInputHandle;
import app.file.stream.FileOutputHandle;
import app.log.Logger;
import app.message.manager.MessageManager;

import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CacheFileUtils {
    private static final String TAG = "e";

    // Download dirs
    private static final String DOCUMENTS_DIR_NAME = "DraveNexDocuments";
    private static final String IMAGES_DIR_NAME = "DraveNexImages";
    private static final String DOT_REGEX = "\\.";

    /**
     * Only the file's name is used; its own parent path is ignored. An existing file is deleted
     * and recreated empty. If the delete fails, the old file is returned with its content after a
     * debug log. An IOException is logged and gives null.
     */
    public static File createCacheFile(String directoryRoot, File file) {
        try {
            String fullPath = directoryRoot + File.separator;
            File dir = new FileHandle(fullPath).file;
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File mediaFile = new FileHandle(fullPath, file.getName()).file;
            if (mediaFile.exists()) {
                if (mediaFile.delete()) {
                    mediaFile.createNewFile();
                } else {
                    Logger.debug(TAG, "Error in deleting cache file");
                }
            } else {
                mediaFile.createNewFile();
            }
            return mediaFile;
        } catch (IOException iOException) {
            Logger.errorWithException(TAG, "Caching file in native cache", iOException);
        }
        return null;
    }

    /**
     * Walks depth-first, so a subdirectory's contents are logged before its own "Dir" line. A null
     * from listFiles (the path is not a directory, or it cannot be read) ends that branch quietly.
     */
    private static void logDirectoryContents(String path) {
        File directory = new File(path);
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                logDirectoryContents(file.getAbsolutePath());
                Logger.debug("INTERNALFILES", "Dir :" + file.getAbsoluteFile());
            } else {
                long length = file.length();
                // Sizes under 1024 stay in bytes, and larger ones are shown with two decimals and
                // locale grouping: 1023 gives "1023 bytes", 1536 gives "1.50 Kb", and 2097152
                // gives "2.00 Mb".
                String newLength = length < 1024 ? length + " bytes" :
                        length < 1024 * 1024 ? String.format("%1$,.2f", (double) length / 1024) + " Kb" :
                                String.format("%1$,.2f", (double) length / (1024 * 1024)) + " Mb";
                Logger.debug("INTERNALFILES", "File:" + file.getAbsoluteFile() + ". Size=" + newLength);
            }
        }
    }

    /**
     * Starts from the cache directory's parent, so the whole app data directory is logged, not
     * just the cache.
     */
    public static void logCacheDirectory(Context ctx) {
        File cacheDir = ctx.getCacheDir();
        logDirectoryContents(cacheDir.getParent());
    }

    /**
     * Returns null when the file is missing or when BitmapFactory cannot decode it. The stream is
     * closed in every case that opened it.
     */
    public static Bitmap loadBitmapFromCache(String filePath) {
        File cacheFile = new FileHandle(filePath).file;
        Bitmap bmp = null;
        InputStream fis = null;
        try {
            fis = new FileInputHandle(cacheFile).inputStream;
            bmp = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException ex) {
            // imagen no encontrada en cache
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    Logger.logError(TAG, LogSection.General, "getBitmapForCachedFile() fis.close() exception: " + ex.getMessage());
                }
            }
        }
        return bmp;
    }

    /**
     * Any attachment type other than Document maps to the images folder.
     */
    @Deprecated
    public static File getDownloadDirectory(MessageManager.AttachmentType type) {
        return new File(Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DOWNLOADS + File.separator
                + (type == MessageManager.AttachmentType.Document ? DOCUMENTS_DIR_NAME : IMAGES_DIR_NAME));
    }

    /**
     * With the year first and every field zero-padded, these strings sort in time order. The
     * default time zone and locale are used.
     */
    public static String getTimestampString() {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

        return sdf.format(now.getTime());
    }

    /**
     * Returns the absolute path of the cached copy, or null if copying failed. An IOException from
     * creating the file is not caught and reaches the caller. A file with the same name is
     * replaced.
     */
    @Nullable
    public static String saveStreamToCache(Context ctx, InputStream input, String name) throws IOException {
        String result;
        File cacheDir = new FileHandle(ctx.getCacheDir().getAbsolutePath()).file;
        if (cacheDir.exists() == false) {
            cacheDir.mkdirs();
        }

        File file = new FileHandle(cacheDir, name).file;
        result = file.getAbsolutePath();
        // if there exist, delete and create
        if (file.exists()) {
            if (file.delete()) {
                file.createNewFile();
            } else {
                Logger.debug(TAG, "Error in deleting avatar");
            }
        } else {
            file.createNewFile();
        }

        OutputStream output = null;
        try {
            output = new FileOutputHandle(file).outputStream;
            final byte[] buffer = new byte[1024];
            int size = 0;
            // Copies in 1024-byte chunks until read signals end of stream with -1.
            while ((size = input.read(buffer)) > 0) {
                output.write(buffer, 0, size);
            }

            output.close();
            // Both streams are closed here, and again in the finally block on any outcome.
            input.close();
        } catch (Exception ex) {
            // Any exception, not only IOException, turns the result into null. The partly written
            // file is left in the cache.
            Logger.warn(AppUtils.class.getSimpleName(), "Error copy file to temporary folder");
            result = null;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ex) {
                    Logger.logError(TAG, LogSection.General, "saveStreamToCache() output.close() exception: " + ex.getMessage());
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    Logger.logError(TAG, LogSection.General, "saveStreamToCache() input.close() exception: " + ex.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Decides from the file name alone and never reads the content. For example, "photo.png" gives
     * "image/png", whose first part "image" returns true. A name with no known extension gives a
     * null type and returns false.
     */
    public static boolean isImageFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            String mimeType = URLConnection.guessContentTypeFromName(filePath);
            if (mimeType != null) {
                String typeStr = mimeType.split("/")[0];
                return typeStr.equals("image");
            }
        }
        return false;
    }

    public static File copyUriToTempFile(Context ctx, String filePath, Uri uri) {
        String extension = FilenameUtils.getExtension(filePath);
        // Only the extension of filePath is kept. For example, "a/b.jpg" at millisecond 1000
        // becomes "<external storage>/temp1000.jpg". An empty extension leaves a trailing dot.
        String tempFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp" + Calendar.getInstance().getTimeInMillis() + "." + extension;
        File file = new FileHandle(tempFilePath).file;
        InputStream iStream = null;
        OutputStream os = null;
        try {
            file.createNewFile();

            iStream = ctx.getContentResolver().openInputStream(uri);

            // The whole URI content is read into memory before anything is written.
            byte[] sourceBuffer = BitmapUtils.readAllBytes(iStream);

            os = new FileOutputHandle(file).outputStream;
            os.write(sourceBuffer);
            os.flush();
            os.close();
        } catch (IOException exception) {
            // The error is only logged, and the file is still returned, possibly empty.
            Logger.errorWithException(TAG, "Exception processFile:", exception);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                    Logger.logError(TAG, LogSection.General, "processFile() os.close() exception: " + ex.getMessage());
                }
            }
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (IOException ex) {
                    Logger.logError(TAG, LogSection.General, "processFile() iStream.close() exception: " + ex.getMessage());
                }
            }
        }
        return file;
    }
}
