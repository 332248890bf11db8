/*
 * Reads and writes image and data files for the bitmap cache, choosing per call between
 * FileInputHandle/FileOutputHandle streams for AccessMode.SECURE and plain file streams otherwise.
 * Loading either decodes a whole file at once, or decodes it twice: first for its bounds, then at
 * a computed sample size, rotating plain files by their EXIF orientation. The write helpers copy a
 * bitmap, a byte buffer, an input stream or a string into a file and report success as a boolean,
 * logging I/O errors instead of throwing them. Streams opened here are closed on both success and
 * failure paths, and the two copy helpers also close the stream passed in. suffixWithIndex stands
 * apart from the stream code and builds indexed file names.
 */
package app.cache.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.LogSection;

import app.file.stream.FileInputHandle;
import app.file.stream.FileOutputHandle;

import app.log.Logger;

import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

class BitmapFileIo {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "g";

    /**
     * Appends "(index)" to the name part before the last extension, or to the whole name
     * when it has no extension.
     */
    static String suffixWithIndex(String name, int index) {
        // split takes a regex, so the dot is escaped. Trailing empty parts are dropped, so "file."
        // yields a single part and falls to the else branch, giving "file.(3)" for index 3.
        String[] parts = name.split("\\.");
        int i = 0;
        int length = parts.length;
        if (length > 1) {
            // The second-to-last part is the name just before the final extension: "a.b.c" with
            // index 3 becomes "a.b(3).c". ".hidden" becomes "(3).hidden" because its first part is
            // empty.
            int target = length - 2;
            parts[target] = parts[target] + "(" + index + ")";
            String result = "";
            // Rejoins the parts with single dots, adding none after the last part.
            while (i < length) {
                result = result + parts[i];
                if (i < length - 1) {
                    result = result + ".";
                }
                i++;
            }
            return result;
        } else {
            return name + "(" + index + ")";
        }
    }

    /**
     * Decodes the whole file at full size with no options. Returns null when the file cannot be
     * opened; otherwise it returns whatever BitmapFactory gives, which is itself null for data it
     * cannot decode.
     */
    @Nullable
    static Bitmap loadBitmap(File file, MediaFile.AccessMode accessMode) {
        Bitmap bitmap;
        InputStream inputStream = null;
        try {
            try {
                if (accessMode.equals(MediaFile.AccessMode.SECURE)) {
                    inputStream = new FileInputHandle(file).inputStream;
                } else {
                    inputStream = new FileInputStream(file);
                }
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (FileNotFoundException e) {
                Logger.logError(TAG, LogSection.General, "getBitmapFromFile() FileNotFoundException: " + e.getMessage());
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException closeError) {
                        Logger.logError(TAG, LogSection.General, "getBitmapFromFile() fis.close() exception: " + closeError.getMessage());
                    }
                }
                return null;
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    Logger.logError(TAG, LogSection.General, "getBitmapFromFile() fis.close() exception: " + closeError.getMessage());
                }
            }
            return bitmap;
        } catch (Throwable t) {
            // Any other error, including unchecked ones from decoding, closes the stream and is
            // rethrown unchanged to the caller.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    Logger.logError(TAG, LogSection.General, "getBitmapFromFile() fis.close() exception: " + closeError.getMessage());
                }
            }
            throw t;
        }
    }

    /**
     * Decodes a downsampled copy sized for reqWidth by reqHeight. Returns null when the file does
     * not exist or nothing could be decoded.
     */
    @Nullable
    static Bitmap loadSampledBitmap(File file, MediaFile.AccessMode accessMode, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        if (file.exists()) {
            BufferedInputStream inputStreamForOptions = null;
            BufferedInputStream inputStream = null;
            try {
                if (accessMode.equals(MediaFile.AccessMode.SECURE)) {
                    inputStreamForOptions = new BufferedInputStream(new FileInputHandle(file).inputStream);
                } else {
                    inputStreamForOptions = new BufferedInputStream(new FileInputStream(file));
                }
                // The first stream only reads the bounds, to compute the sample size for the real decode
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                BitmapFactory.decodeStream(inputStreamForOptions, null, options);
                // calculateInSampleSize turns the bounds just read, plus the requested size, into
                // the subsampling factor used by the second decode.
                options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;
                options.inPreferQualityOverSpeed = true;
                // The first stream has already been read through for the bounds, so a second
                // stream is opened on the same file for the pixel decode.
                if (accessMode.equals(MediaFile.AccessMode.SECURE)) {
                    inputStream = new BufferedInputStream(new FileInputHandle(file).inputStream);
                } else {
                    inputStream = new BufferedInputStream(new FileInputStream(file));
                }
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                // result starts as the decoded bitmap and is replaced only when an EXIF branch
                // below rotates it.
                Bitmap result = bitmap;
                // Plain files are rotated according to their EXIF orientation
                if (!accessMode.equals(MediaFile.AccessMode.SECURE)) {
                    // The tag is read by absolute path. A missing tag gives the default 0, which
                    // leaves result unchanged.
                    int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt("Orientation", 0);
                    if (orientation != 0) {
                        // Values pair up by angle: 1 and 2 give 0 degrees, 3 and 4 give 180, 5 and
                        // 6 give 90, and 7 and 8 give 270. Any other value leaves the bitmap as
                        // decoded.
                        if (orientation == 1) {
                            result = BitmapUtils.rotateBitmap(bitmap, 0.0f);
                        } else if (orientation == 2) {
                            result = BitmapUtils.rotateBitmap(bitmap, 0.0f);
                        } else if (orientation == 3) {
                            result = BitmapUtils.rotateBitmap(bitmap, 180.0f);
                        } else if (orientation == 4) {
                            result = BitmapUtils.rotateBitmap(bitmap, 180.0f);
                        } else if (orientation == 5) {
                            result = BitmapUtils.rotateBitmap(bitmap, 90.0f);
                        } else if (orientation == 6) {
                            result = BitmapUtils.rotateBitmap(bitmap, 90.0f);
                        } else if (orientation == 7) {
                            result = BitmapUtils.rotateBitmap(bitmap, 270.0f);
                        } else if (orientation == 8) {
                            result = BitmapUtils.rotateBitmap(bitmap, 270.0f);
                        }
                    }
                }
                // Both streams are closed here on success. A close failure is only logged and does
                // not discard the result.
                try {
                    inputStreamForOptions.close();
                } catch (IOException closeError) {
                    Logger.logError(TAG, LogSection.General, "inputStreamForOptions.close() exception: " + closeError.getMessage());
                }
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    Logger.logError(TAG, LogSection.General, "inputStream.close() exception: " + closeError.getMessage());
                }
                return result;
            } catch (IOException e) {
                // An IOException, for example from opening either stream or from reading EXIF,
                // returns whatever was decoded so far: null before the second decode, or the
                // unrotated bitmap after it.
                Logger.errorWithException(TAG, "Caching file in native cache", e);
                if (inputStreamForOptions != null) {
                    try {
                        inputStreamForOptions.close();
                    } catch (IOException closeError) {
                        Logger.logError(TAG, LogSection.General, "inputStreamForOptions.close() exception: " + closeError.getMessage());
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException closeError) {
                        Logger.logError(TAG, LogSection.General, "inputStream.close() exception: " + closeError.getMessage());
                    }
                }
                return bitmap;
            } catch (Throwable t) {
                // Unchecked errors close whichever streams were opened and are rethrown.
                if (inputStreamForOptions != null) {
                    try {
                        inputStreamForOptions.close();
                    } catch (IOException closeError) {
                        Logger.logError(TAG, LogSection.General, "inputStreamForOptions.close() exception: " + closeError.getMessage());
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException closeError) {
                        Logger.logError(TAG, LogSection.General, "inputStream.close() exception: " + closeError.getMessage());
                    }
                }
                throw t;
            }
        }
        // Reached only when the file does not exist, so bitmap is still null.
        return bitmap;
    }

    /**
     * Encodes the bitmap as PNG into the target file; PNG is lossless, so compress ignores the
     * quality of 100. The result is compress's return value, or false when opening the stream
     * throws.
     */
    static boolean writeBitmapToFile(Bitmap bitmap, File file, MediaFile.AccessMode accessMode) {
        OutputStream outputStream = null;
        try {
            try {
                if (accessMode.equals(MediaFile.AccessMode.SECURE)) {
                    outputStream = new FileOutputHandle(file).outputStream;
                } else {
                    outputStream = new FileOutputStream(file);
                }
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } catch (IOException e) {
                Logger.errorWithException(TAG, "Write File From Bitmap=", e);
                return false;
            }
        } finally {
            // The finally block runs after compress has produced the return value, so flush and
            // close failures are logged but cannot turn a true result into false.
            if (outputStream != null) {
                try {
                    outputStream.flush();
                } catch (IOException e) {
                    Logger.logError(TAG, LogSection.General, "Write File From Bitmap fos.flush() exception: " + e.getMessage());
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.logError(TAG, LogSection.General, "Write File From Bitmap fos.close() exception: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Copies a snapshot of the buffer's bytes to the file in 1024-byte chunks. Returns true unless
     * opening or writing throws an IOException.
     */
    static boolean writeStreamToFile(@NonNull ByteArrayOutputStream byteArrayOutputStream, MediaFile.AccessMode accessMode, File file) {
        ByteArrayInputStream byteArrayInputStream = null;
        OutputStream outputStream = null;
        try {
            // toByteArray copies the current contents, so later writes to the caller's buffer are
            // not included.
            byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            if (accessMode.equals(MediaFile.AccessMode.SECURE)) {
                outputStream = new FileOutputHandle(file).outputStream;
            } else {
                outputStream = new FileOutputStream(file);
            }
            byte[] buffer = new byte[1024];
            while (true) {
                int read = byteArrayInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            Logger.errorWithException(TAG, "Error writing to file", e);
            return false;
        } catch (IOException e) {
            Logger.errorWithException(TAG, "Error writing to file", e);
            return false;
        } finally {
            // The caller's buffer is closed here too. Closing a ByteArrayOutputStream has no
            // effect, so its bytes stay readable afterwards.
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    Logger.errorWithException(TAG, "Error closing ByteArrayOutputStream", e);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.flush();
                } catch (IOException e) {
                    Logger.errorWithException(TAG, "Error flushing OutputStream", e);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.errorWithException(TAG, "Error closing OutputStream", e);
                }
            }
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException e) {
                    Logger.errorWithException(TAG, "Error closing InputStream", e);
                }
            }
        }
        // Reached after the finally block; flush and close failures there are only logged and
        // leave the result true.
        return true;
    }

    /**
     * Streams the caller's input into the file until read returns -1, which returns true from
     * inside the loop. The finally block then closes both streams on success and on failure, so
     * the caller must not reuse inputStream afterwards.
     */
    static boolean copyStreamToFile(@NonNull InputStream inputStream, MediaFile.AccessMode accessMode, File file) {
        OutputStream outputStream = null;
        try {
            try {
                if (accessMode.equals(MediaFile.AccessMode.SECURE)) {
                    outputStream = new FileOutputHandle(file).outputStream;
                } else {
                    outputStream = new FileOutputStream(file);
                }
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        return true;
                    }
                    outputStream.write(buffer, 0, read);
                }
            } catch (FileNotFoundException e) {
                Logger.errorWithException(TAG, "Error writing to file", e);
                return false;
            } catch (IOException e) {
                Logger.errorWithException(TAG, "Error writing to file", e);
                return false;
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                } catch (IOException e) {
                    Logger.errorWithException(TAG, "Error flushing OutputStream", e);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.errorWithException(TAG, "Error closing OutputStream", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.errorWithException(TAG, "Error closing InputStream", e);
                }
            }
        }
    }

    /**
     * Writes the string using OutputStreamWriter's default charset. For plain files,
     * FileOutputStream replaces any existing contents.
     */
    static boolean writeStringToFile(String content, MediaFile.AccessMode accessMode, File file) {
        OutputStreamWriter outputStreamWriter = null;
        OutputStream outputStream = null;
        try {
            if (accessMode.equals(MediaFile.AccessMode.SECURE)) {
                outputStream = new FileOutputHandle(file).outputStream;
            } else {
                outputStream = new FileOutputStream(file);
            }
            outputStreamWriter = new OutputStreamWriter(outputStream);
            outputStreamWriter.append(content);
            outputStreamWriter.flush();
        } catch (IOException e) {
            // Only opening and writing failures return false. A null content is appended as the
            // text "null" by Writer.append rather than failing.
            Logger.error(TAG, "File write failed: " + e.toString());
            return false;
        } finally {
            // The buffered characters were already flushed above; the writer is closed before the
            // stream itself is handled.
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                } catch (IOException e) {
                    Logger.debug(TAG, "Error closing OSW: " + e.getMessage());
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    Logger.debug(TAG, "Error closing FOS: " + e.getMessage());
                }
            }
        }
        // Errors in the finally block are logged at debug level only and do not affect this
        // result.
        return true;
    }
}
